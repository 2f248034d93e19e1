package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One page (20 rows, from 1) of a lot's buildings; building_name is an optional keyword.
 */
public class WankeBuildingRequest {
    @JSONField(name = "page_num")
    public int pageNum;

    @JSONField(name = "park_id")
    public String parkingLotsID;

    @JSONField(name = "building_name")
    public String building_name;
}
