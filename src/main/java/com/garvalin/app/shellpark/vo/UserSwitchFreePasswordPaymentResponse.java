package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class UserSwitchFreePasswordPaymentResponse {
    /**
     * Hex of the UTF-8 bytes of the text appended to the Alipay start URL.
     */
    @JSONField(name = "alipay_long_string")
    public String alipayLongString;
}
