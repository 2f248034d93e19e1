/*
 * Full detail of one parking lot: its location, space counts, free minutes, separate fee schedules
 * for small and large cars, and which online payments it accepts. It is Serializable, as are its
 * CarCostItem entries.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 机动车泊位详情的返回数据
 */
public class ParkingLotsDetailResponse implements Serializable{

    /**
     * Values for the three int payment-support fields, whereas the counts, the lot type and the
     * free minutes stay strings.
     */
    public static final int SUPPORT = 1;
    public static final int NOT_SUPPORT = 0;

    @JSONField(name = "park_id")
    public String parkID; //车场Id

    @JSONField(name = "carpark_name")
    public String parkName;  //车场名称

    @JSONField(name = "province")
    public String province; //! 省份

    @JSONField(name = "city")
    public String city;//! 城市

    @JSONField(name = "district")
    public String district; //! 区县

    @JSONField(name = "address")
    public String address; //! 详细地址

    /**
     * The coordinates are doubles, while the space counts arrive as strings and must be parsed
     * before any arithmetic.
     */
    @JSONField(name = "longitude")
    public double longitude;  //经度

    @JSONField(name = "latitude")
    public double latitude;   //纬度

    @JSONField(name = "total_space_count")
    public String totalCount;  //总车位

    @JSONField(name = "remain_space_count")
    public String spaceCount;  //剩余车位

    @JSONField(name = "park_type")
    public String parkingLotsType;    //车场类型 1 路外 2 路内

    @JSONField(name = "free_time_minute")
    public String freeTimeMinutes;       //免费时间 (分钟为单位)

    /**
     * Each row is a CarCostItem, and its costType tells first-hour pricing apart from pricing by
     * duration.
     */
    @JSONField(name = "small_cost_list")
    public CarCostItem[] smallCostList; //小车收费标准

    @JSONField(name = "big_cost_list")
    public CarCostItem[] bigCostList;     // 大车收费标准

    @JSONField(name = "max_cost_big")
    public String maxCostBig;

    @JSONField(name = "max_cost_small")
    public String maxCostSmall;

    /**
     * These keys are spelled onlie, and the mappings only match the JSON while they keep that
     * spelling.
     */
    @JSONField(name = "weixin_onlie_pay")
    public int isSupportWXPayment;

    @JSONField(name = "alipay_onlie_pay")
    public int isSupportAlibabaPayment;

    @JSONField(name = "alipay_free_secret")
    public int isSupportAlibabaFreePwdPayment;

}
