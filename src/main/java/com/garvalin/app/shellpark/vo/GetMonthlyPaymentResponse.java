/*
 * Monthly-card payment details: the lot, the card's start and expiry dates, the accepted payment
 * methods, price options and an order number.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GetMonthlyPaymentResponse implements Serializable {
    @JSONField(name = "park_id")
    public String parkingLotsID;

    @JSONField(name = "carpark_name")
    public String parkingLotsName;

    @JSONField(name = "start_date")
    public String startTime;

    @JSONField(name = "expire_time")
    public String expireTime;

    /**
     * These string arrays are filled from JSON, and either one stays null when its key is absent.
     */
    @JSONField(name = "pay_support_list")
    public String[] supportList;

    @JSONField(name = "price_list")
    public String[] priceList;

    @JSONField(name = "order_no")
    public String orderNum;
}
