/*
 * The monthly cards held for one plate, each described by a MyMonthlyCard entry.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class MyMonthlyCardResponse {
    @JSONField(name = "car_no")
    public String carNum;

    @JSONField(name = "month_card_list")
    public MyMonthlyCard[] monthlyCards;
}
