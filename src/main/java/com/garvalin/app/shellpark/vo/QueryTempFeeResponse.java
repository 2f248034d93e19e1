/*
 * Current parking fee for one plate: the lot, entry time, duration and amount, plus a fee type
 * that tells temporary parking from monthly parking.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class QueryTempFeeResponse implements Serializable{

    /**
     * Values for feeType, compared as strings; they split temporary and monthly parking each into
     * a fee-due case and a no-fee case.
     */
    public static final String TYPE_TEMP_HAS_FEE = "0";
    public static final String TYPE_TEMP_NO_FEE = "1";
    public static final String TYPE_MONTHLY_HAS_FEE = "2";
    public static final String TYPE_MONTHLY_NO_FEE = "3";

    @JSONField(name = "car_no")
    public String carNum; //车牌号

    @JSONField(name = "park_id")
    public String parkingID;  //车场id

    @JSONField(name = "carpark_name")
    public String parkingLotsName; // 车场名

    @JSONField(name = "enter_time")
    public String enterTime;

    @JSONField(name = "actual_charge")
    public String actualFee;

    @JSONField(name = "actual_charge_type")
    public String feeType;

    @JSONField(name = "parking_duration")
    public String duration;

    @JSONField(name = "pass_type_name")
    public String parkType;
}
