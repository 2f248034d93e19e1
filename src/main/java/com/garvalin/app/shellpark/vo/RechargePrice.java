/*
 * One monthly-card renewal option: the period, display text, amount, resulting end date and unit.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class RechargePrice {
    @JSONField(name = "index")
    public String index;

    @JSONField(name = "period")
    public String period;        // 时长:1 -半年 2 - 一年 3 -两年

    /**
     * The display key fills prescription here, whereas PriceItem keeps it in a field named
     * display.
     */
    @JSONField(name = "display")
    public String prescription;

    @JSONField(name = "money")
    public String money;

    @JSONField(name = "end_date")
    public String endDate;

    @JSONField(name = "unit")
    public String unit;
}
