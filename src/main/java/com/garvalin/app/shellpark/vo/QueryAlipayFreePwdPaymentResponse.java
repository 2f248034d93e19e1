/*
 * Reports whether Alipay password-free payment is open; compare status with the isOpen string.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class QueryAlipayFreePwdPaymentResponse {
    public static final String isOpen ="1";
    //1是开通状态
    @JSONField(name = "alipay_secret_payment")
    public String status;

}
