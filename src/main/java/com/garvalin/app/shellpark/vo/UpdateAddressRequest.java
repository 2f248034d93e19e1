/*
 * Request body serialized by fastjson; each String field is written under the key in its JSONField
 * annotation, and four of those keys are shared with InsertAddressRequest.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 修改常用地址：InsertAddressRequest的字段加上要修改的地址id
 */
public class UpdateAddressRequest {
    @JSONField(name = "id")
    public String id;

    @JSONField(name = "province")
    public String province;

    @JSONField(name = "city")
    public String city;

    @JSONField(name = "district")
    public String district;

    @JSONField(name = "address")
    public String address;
}
