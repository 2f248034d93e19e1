/*
 * Searches for parking lots around a latitude and longitude, within a distance given as an int.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class ParkingLotsListRequest {
    @JSONField(name = "latitude")
    public double latitude;

    @JSONField(name = "longitude")
    public double longitude;

    @JSONField(name = "distance")
    public int distance;
}
