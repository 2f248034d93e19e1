package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Opens ("1") or closes ("0") Alipay password-free payment for the account.
 */
public class UserSwitchFreePasswordPaymentRequest {
    @JSONField(name = "is_open")
    public String isOpen;
}
