/*
 * Order placement request with the secret, lot id and order number, matching the keys of the
 * payment responses, plus the chosen pay type.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class PlaceOrderRequest {
    @JSONField(name = "secret")
    public String secret;

    @JSONField(name = "park_id")
    public String parkID;

    @JSONField(name = "order_no")
    public String orderNum;

    @JSONField(name = "pay_type")
    public String payType;
}
