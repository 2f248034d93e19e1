/*
 * One current parking stay of the user: the plate, the lot, the entry time and the duration.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class ParkingNoteInfo {
    /**
     * Compare alipay_secret_payment with this string; a null field never equals it.
     */
    public static final String IS_OPEN_ALIPAY_FREE_PAYMENT = "1";
    @JSONField(name = "car_no")
    public String car_no;

    @JSONField(name = "park_id")
    public String park_id;

    @JSONField(name = "enter_time")
    public String enterTime;

    @JSONField(name = "parking_duration")
    public String duration;

    @JSONField(name = "carpark_name")
    public String carpark_name;

    @JSONField(name = "alipay_secret_payment")
    public String alipay_secret_payment;
}
