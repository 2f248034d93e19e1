/*
 * Describes one car bound to the user: its plate, its certification state, its licence photo URLs,
 * a remark and a payment flag.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class CarInfo {
    /**
     * Values for authStatus; that field is a String, so parse it to int before comparing, for
     * example "2" becomes 2 and then matches CERTIFIED_SUCCESS.
     */
    public static final int NOT_CERTIFIED = 0;
    public static final int IN_CERTIFICATION = 1;
    public static final int CERTIFIED_SUCCESS = 2;
    public static final int CERTIFIED_FAILURE = 3;
    public static final int CAR_INVALID = 4;
    public static final int REDEEM_CERTIFICATION = 5;
    public static final int REDEEM_FAILURE = 6;
    public static final int RE_CERTIFICATION = 7;

    @JSONField(name = "id")
    public String carID;

    @JSONField(name = "car_no")
    public String carNum;

    // 认证状态 0 未认证 1 认证中 2 认证通过 3 认证失败 4 等待换证 5 补领成功 6 补领失败 7重新上传车证
    @JSONField(name = "auth_status")
    public String authStatus;

    @JSONField(name = "user_id")
    public String userID;

    /**
     * The front and back licence image URLs, as the server returns them.
     */
    @JSONField(name = "license_front_url")
    public String frontCoverUrl;

    @JSONField(name = "license_back_url")
    public String backCoverUrl;

    @JSONField(name = "remark")
    public String remarks;

    @JSONField(name = "auth_time")
    public String authTime;

    @JSONField(name = "alipay_secret_payment")
    public String alipayFeePwdStatus;  //支付宝免密支付开通状态字段 0 关闭 1 开启
}
