/*
 * Request to delete one bound car, identified by its id.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class DeleteCarRequest {
    @JSONField(name = "id")
    public String carID;
}
