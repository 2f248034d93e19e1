/*
 * Summary of one nearby parking lot for a list: its name, position, distance, free time, remaining
 * spaces and first-charge pricing. It is Serializable.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ParkingLotsInfo implements Serializable {
    @JSONField(name = "park_id")
    public String parkingLotsID;

    @JSONField(name = "carpark_name")
    public String parkingLotsName;

    @JSONField(name = "address")
    public String address;

    @JSONField(name = "latitude")
    public double latitude;

    @JSONField(name = "longitude")
    public double longitude;

    /**
     * A double here, while ParkingLotsListRequest sends its distance as an int.
     */
    @JSONField(name = "distance")
    public double distance;

    @JSONField(name = "free_time_minute")
    public String freeInMinute;

    @JSONField(name = "remain_space_count")
    public String remainSpaceCount;

    @JSONField(name = "first_charge_minute")
    public String firstChargeInMinute;

    @JSONField(name = "first_charge_fee")
    public String firstCost;

    /**
     * An int flag, in the same form as the fields that ParkingLotsDetailResponse.SUPPORT, which is
     * 1, is compared with.
     */
    @JSONField(name = "is_online_payment")
    public int isSupportOnlinePay;

    @JSONField(name = "max_fee")
    public double maxCost;
}
