/*
 * One monthly-card price option, together with the plate, lot, order number and secret it belongs
 * to. It is Serializable, unlike RechargePrice, which shares index, period, money, end_date and
 * unit but maps display to prescription.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PriceItem implements Serializable{
    @JSONField(name = "index")
    public String index;

    @JSONField(name = "period")
    public String period;        // 时长:1 -半年 2 - 一年 3 -两年

    @JSONField(name = "display")
    public String display;

    @JSONField(name = "money")
    public String money;

    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "park_id")
    public String parkID;

    @JSONField(name = "end_date")
    public String endDate;

    @JSONField(name = "order_no")
    public String orderNum;

    @JSONField(name = "unit")
    public String unit;

    @JSONField(name = "secret")
    public String secret;
}
