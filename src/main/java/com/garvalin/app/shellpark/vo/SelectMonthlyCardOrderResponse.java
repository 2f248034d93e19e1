package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Passed on in an intent, so it and PriceItem stay Serializable. priceList has at least one entry.
 */
public class SelectMonthlyCardOrderResponse implements Serializable {
    @JSONField(name = "carpark_name")
    public String parkingLotsName;

    @JSONField(name = "start_date")
    public String startTime;

    @JSONField(name = "price_list")
    public PriceItem[] priceList;
}
