/*
 * Holds one building row from the gateway, read from the building_code and building_name keys.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 楼宇
 */
public class WankeBuildingResponse {
    @JSONField(name = "building_code")
    public String buildingCode;

    @JSONField(name = "building_name")
    public String buildingName;
}
