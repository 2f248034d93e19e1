/*
 * Password reset request carrying the phone number, the SMS code and the new password under
 * snake_case keys.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class ModifyPwdRequest {
    @JSONField(name = "phone_number")
    public String phoneNum;

    @JSONField(name = "sms_authcode")
    public String verificationCode;

    @JSONField(name = "new_password")
    public String newPassword;
}
