package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 停车记录。Every field is a String so MyParkRecordResponse stays Serializable.
 */
public class RecordInfo implements Serializable {
    @JSONField(name = "carpark_name")
    public String carpark_name;

    @JSONField(name = "pass_plate_number")
    public String pass_plate_number;

    @JSONField(name = "enter_time")
    public String enter_time;

    @JSONField(name = "exit_time")
    public String exit_time;

    @JSONField(name = "park_time")
    public String parkTime;

    @JSONField(name = "exit_practice_charge")
    public String exit_practice_charge;

    // 支付方式 0 现金 2 ETC卡 3 银联卡 4 其他 5 微信 6 支付宝；null 按现金显示
    @JSONField(name = "exit_pay_type")
    public String exit_pay_type;
}
