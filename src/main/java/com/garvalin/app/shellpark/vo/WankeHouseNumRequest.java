package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One page (20 rows, from 1) of a building's houses; house_name is an optional keyword.
 */
public class WankeHouseNumRequest {
    @JSONField(name = "page_num")
    public int pageNum;

    @JSONField(name = "park_id")
    public String parkingLotsID;

    @JSONField(name = "building_code")
    public String buildingCode;

    @JSONField(name = "house_name")
    public String house_name;
}
