/*
 * Asks for monthly-card payment details for one plate at one parking lot.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class GetMonthlyPaymentRequest {
    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "park_id")
    public String parkingLotsID;
}
