/*
 * Holds one saved address entry as fastjson maps it from the JSON keys id, province, city,
 * district and address.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 地址列表返回数据
 */
public class AddressListResponse {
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

    /**
     * equals keeps Object identity, so two entries with the same address are unequal even though
     * hashCode gives them the same value.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Hashes by address only; a null address hashes as 0.
     */
    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
