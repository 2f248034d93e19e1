/*
 * Carries the one URL the server returns under the yitian_url key.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class OneDayInsuranceResponse {
    @JSONField(name = "yitian_url")
    public String url;
}
