/*
 * Request to bind a car by its plate number, sent along with a remark.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class BindCarRequest {

    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "remark")
    public String remark;
}
