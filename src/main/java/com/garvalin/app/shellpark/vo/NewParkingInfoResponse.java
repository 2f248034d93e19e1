/*
 * Tells whether one of the user's cars is parked now and, if so, where it is, since when and for
 * how long.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class NewParkingInfoResponse {
    /**
     * Compare isParking against this string, since ParkingLotsListResponse keeps its own
     * is_parking as an int 1 instead.
     */
    public static final String POSITIVE = "1";

    @JSONField(name = "is_parking")
    public String isParking;

    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "car_id")
    public String carID;

    @JSONField(name = "park_id")
    public String parkingID;

    @JSONField(name = "carpark_name")
    public String parkingLotsName;

    @JSONField(name = "enter_time")
    public String enterTime;

    @JSONField(name = "parking_duration")
    public String parkingDuration;

    @JSONField(name = "alipay_secret_payment")
    public String freePasswordStatus;
}
