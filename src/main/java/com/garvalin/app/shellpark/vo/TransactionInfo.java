/*
 * Transaction record read by fastjson. Each field is filled from the key named in its JSONField
 * annotation, not from the Java name, so parkName, carPlate, tranMoney, parkTime and
 * rechargePeriod depend on the annotation alone. Every field is a String, numeric codes included.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 交易记录，通过intent传给订单详情，所以要Serializable。
 */
public class TransactionInfo implements Serializable {
    // 0 临停缴费 1 月卡缴费，必须是整数文本
    @JSONField(name = "type")
    public String type;

    @JSONField(name = "carpark_name")
    public String parkName;

    @JSONField(name = "car_no")
    public String carPlate;

    @JSONField(name = "transaction_code")
    public String transaction_code;

    @JSONField(name = "transaction_time")
    public String transaction_time;

    // 0 现金 2 ETC卡 3 银联卡 4 其他 5 微信 6 支付宝，必须是整数文本
    @JSONField(name = "transaction_method")
    public String transaction_method;

    @JSONField(name = "tran_money")
    public String tranMoney;

    // 临停
    @JSONField(name = "enter_time")
    public String enter_time;

    @JSONField(name = "park_time")
    public String parkTime;

    // 月卡
    @JSONField(name = "recharge_period")
    public String rechargePeriod;

    @JSONField(name = "end_date")
    public String end_date;
}
