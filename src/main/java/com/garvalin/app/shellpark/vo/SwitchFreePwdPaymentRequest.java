package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Turns one car's password-free payment on ("1") or off ("0").
 */
public class SwitchFreePwdPaymentRequest {
    @JSONField(name = "car_id")
    public String carID;

    @JSONField(name = "is_open")
    public String isOpen;
}
