/*
 * Nearby parking lots, plus the user's current parking notes and flags for parking and binding.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class ParkingLotsListResponse {
    /**
     * Both flags are compared with their int fields; any value other than 1 counts as not set.
     */
    public static final int IS_PARKING = 1;
    public static final int IS_CAN_BIND = 1;

    @JSONField(name = "car_count")
    public int parkingLotsCount;

    @JSONField(name = "is_parking")
    public int isParking;

    @JSONField(name = "is_can_bind")
    public int isCanBind;

    @JSONField(name = "car_park_list")
    public ParkingLotsInfo[] parkingLotsList;

    @JSONField(name = "user_car_park_list")
    public ParkingNoteInfo[] parkingNotesList;
}
