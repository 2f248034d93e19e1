/*
 * Asks for the temporary parking fee of one plate at one parking lot.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class GetTemporaryPaymentRequest {
    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "park_id")
    public String parkingLotsID;
}
