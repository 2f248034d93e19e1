/*
 * Asks for the current parking fee of one plate.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class QueryTempFeeRequest {
    @JSONField(name = "car_no")
    public String carNum;
}
