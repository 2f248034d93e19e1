/*
 * Login request carrying the phone number along with both a password field and an SMS code field.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class LoginRequest {
    @JSONField(name = "phone_number")
    public String phoneNum;

    @JSONField(name = "password")
    public String password;

    @JSONField(name = "sms_authcode")
    public String verificationCode;
}
