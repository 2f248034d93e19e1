/*
 * The car record returned after binding; every field is kept as a JSON string.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class BindCarResponse {
    @JSONField(name = "id")
    public String carID;

    @JSONField(name = "car_no")
    public String carNum;

    /**
     * A string here, so it must be parsed to int before comparing it with CarInfo's status
     * constants.
     */
    @JSONField(name = "auth_status")
    public String authStatus;

    @JSONField(name = "user_id")
    public String userID;

    @JSONField(name = "created_time")
    public String createTime;

    @JSONField(name = "uploaded")
    public String isUploaded;

    @JSONField(name = "deleted")
    public String deleted;
}
