package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class MyMonthlyCard {
    /**
     * Values for cardStatus, once parsed.
     */
    public static final int CARD_STATUS_EXPIRING = 0;
    public static final int CARD_STATUS_EXPIRED = 1;
    public static final int CARD_STATUS_OK = 2;

    public static final int NOT_CAN_RECHARGE = 0;
    /**
     * Values for canRecharge.
     */
    public static final int CAN_RECHARGE = 1;     // 是否可续费 1表示可续费 0表示不可续费

    @JSONField(name = "park_id")
    public String parkID;

    @JSONField(name = "carpark_name")
    public String parkingLotName;

    @JSONField(name = "expire_time")
    public String expireTime;

    @JSONField(name = "car_status")
    public int carStatus;

    @JSONField(name = "is_can_recharge")
    public int canRecharge;

    @JSONField(name = "car_id")
    public String carID;

    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "license_front_url")
    public String frontCoverUrl;

    @JSONField(name = "license_back_url")
    public String backCoverUrl;

    /**
     * Holds auth_status as a string: the card's state, one of the CARD_STATUS values once parsed.
     * The car's certification is carStatus.
     */
    @JSONField(name = "auth_status")  //0 未认证 1 认证中 2 认证通过 3认证失败
    public String cardStatus;

    @JSONField(name = "is_wanke")
    public int isWanke;

    @JSONField(name = "is_need_wanke_auth")
    public int isNeedWankeAuth;

    /**
     * Only exactly 1 counts as true; 0 or any other value reads false.
     */
    public boolean isWanke() {
        return isWanke == 1;
    }

    /**
     * Same rule: only 1 means auth is needed.
     */
    public boolean needWankeAuth() {
        return isNeedWankeAuth == 1;
    }
}
