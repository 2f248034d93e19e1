/*
 * One row of a parking lot's fee schedule; it is Serializable, as is ParkingLotsDetailResponse,
 * which holds arrays of it.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 收费标准的Item
 */
public class CarCostItem implements Serializable{
    /**
     * Values for costType; that field is an int, so it can be compared with these directly,
     * without parsing.
     */
    public static final int COST_TYPE_FIRST_HOUR = 0;
    public static final int COST_TYPE_AFTER_FIRST_HOUR = 1;

    @JSONField(name = "car_type")
    public int carType;    //1小车 2大车

    @JSONField(name = "cost_info")
    public String cost;   //费用 单位为元

    @JSONField(name = "cost_time")
    public String time;  //时长（分钟）

    @JSONField(name = "cost_type")
    public int costType; // 0首时收费 1时长收费

    /**
     * Kept as a string, so parse it before treating zero as no cap.
     */
    @JSONField(name = "max_cost")
    public String maxCost; //最大费用 0 没有最大费用
}
