/*
 * Holds the owner details sent to link a user's house and car to a parking lot. Each public field
 * is written under the JSON key named in its annotation, so the Java name and the wire name can
 * differ, for example projectName goes out as project_code.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 补充业主信息。projectName carries the house's project code.
 */
public class WankeAuthRequest {
    @JSONField(name = "user_name")
    public String userName;

    @JSONField(name = "phone_number")
    public String phoneNum;

    @JSONField(name = "building_code")
    public String buildingCode;

    @JSONField(name = "house_code")
    public String houseCode;

    @JSONField(name = "project_code")
    public String projectName;

    @JSONField(name = "car_no")
    public String parkingCarNum;

    @JSONField(name = "park_id")
    public String parkingLotsID;
}
