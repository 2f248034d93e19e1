/*
 * Temporary-parking bill for one stay: the entry time, duration, fee breakdown, order number and
 * accepted payment methods, with every amount kept as a string.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GetTemporaryPaymentResponse implements Serializable{
    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "park_id")
    public String parkingLotsID;

    @JSONField(name = "carpark_name")
    public String parkingLotsName;

    @JSONField(name = "enter_time")
    public String enterTime;

    @JSONField(name = "time")
    public String createTime;

    /**
     * PlaceOrderRequest has matching secret, park_id and order_no keys.
     */
    @JSONField(name = "secret")
    public String secret;

    @JSONField(name = "park_time_length")
    public String parkingDuration;

    @JSONField(name = "should_charge")
    public String receivableFee;

    /**
     * The JSON key is spelled disount_fee, and the mapping only fills this field while it keeps
     * that exact spelling.
     */
    @JSONField(name = "disount_fee")
    public String discountFee;

    @JSONField(name = "already_paid")
    public String alreadyPayFee;

    @JSONField(name = "actual_charge")
    public String actualFee;

    /**
     * A string, so parse it to int before testing for -1, the no-limit value.
     */
    @JSONField(name = "max_leave_minutes")     //离场时间 以分钟为单位 -1不限制
    public String maximumStopDuration;

    @JSONField(name = "order_no")
    public String orderNum;             //订单号

    @JSONField(name = "pay_support_list")
    public String[] supportList;
}
