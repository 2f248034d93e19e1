package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Registers a phone number with an encoded password and the appRegist SMS code.
 */
public class RegisterRequest {
    @JSONField(name = "phone_number")
    public String phoneNum;

    @JSONField(name = "password")
    public String password;

    @JSONField(name = "sms_authcode")
    public String verificationCode;
}
