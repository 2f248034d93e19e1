/*
 * Request to delete one saved address, identified by its id.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class DeleteAddressRequest {
    @JSONField(name = "id")
    public String addressID;
}
