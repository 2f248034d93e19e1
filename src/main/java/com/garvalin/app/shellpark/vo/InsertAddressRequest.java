/*
 * Request body serialized by fastjson, which writes each of its four String fields under the key
 * given in its JSONField annotation.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 新增常用地址，与AddressListResponse同名的字段，但没有id
 */
public class InsertAddressRequest {
    @JSONField(name = "province")
    public String province;

    @JSONField(name = "city")
    public String city;

    @JSONField(name = "district")
    public String district;

    @JSONField(name = "address")
    public String address;
}
