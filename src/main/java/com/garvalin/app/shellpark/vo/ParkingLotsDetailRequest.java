/*
 * Requests the full details of one parking lot by its id.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class ParkingLotsDetailRequest {

    @JSONField(name = "park_id")
    public String parkID;
}
