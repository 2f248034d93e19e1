package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Asks for the recharge prices of one car's pass at one parking lot.
 */
public class SelectMonthlyCardOrderRequest {
    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "park_id")
    public String parkingLotsID;
}
