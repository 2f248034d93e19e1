/*
 * Holds one house row from the gateway; its project_code value is what WankeAuthRequest sends back
 * under that key.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 房号
 */
public class WankeHouseNumResponse {
    @JSONField(name = "house_code")
    public String houseCode;

    @JSONField(name = "house_name")
    public String houseName;

    @JSONField(name = "project_code")
    public String projectCode;
}
