/*
 * Payment parameters returned for an order: WeChat Pay style fields such as prepay_id, nonce_str
 * and mch_id, plus an alipay string.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class PlaceOrderResponse {
    @JSONField(name = "appid")
    public String appID;

    @JSONField(name = "prepay_id")
    public String prepayID;

    @JSONField(name = "nonce_str")
    public String nonceStr;

    @JSONField(name = "mch_id")
    public String merchantID;

    @JSONField(name = "timeStamp")
    public String timeStamp;   //yyyyMMddHHmmss

    /**
     * sign belongs with the WeChat Pay style fields, while the Alipay payload is held in
     * alipaySign.
     */
    @JSONField(name = "sign")
    public String sign;

    @JSONField(name = "alipay")
    public String alipaySign;

    @JSONField(name = "body")
    public String body;

    @JSONField(name = "out_trade_no")
    public String orderNum;

    /**
     * The total is a string amount, so parse it before doing any arithmetic.
     */
    @JSONField(name = "total_fee")
    public String totalFen;

    @JSONField(name = "spbill_create_ip")
    public String createIP;

    @JSONField(name = "notify_url")
    public String notifyUrl;

    @JSONField(name = "trade_type")
    public String tradeType;

    @JSONField(name = "time_start")
    public String startTime;

    @JSONField(name = "time_expire")
    public String expireTime;
}
