package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Asks for an SMS code; type is appRegist, appLogin or appModifyPWD.
 */
public class VerificationCodeRequest {
    @JSONField(name = "phone_number")
    public String phoneNum;

    @JSONField(name = "type")
    public String type;
}
