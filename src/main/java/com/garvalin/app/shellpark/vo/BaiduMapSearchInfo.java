/*
 * Search history entry mapped by fastjson. Equality covers all four fields, and hashCode is built
 * from the same fields, so equal entries always hash alike.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 地图搜索历史的一项，以JSON保存在SharedPreferences中。
 */
public class BaiduMapSearchInfo {
    @JSONField(name = "name")
    public String name;

    @JSONField(name = "address")
    public String address;

    @JSONField(name = "latitude")
    public double latitude;

    @JSONField(name = "longitude")
    public double longitude;

    /**
     * Same name, address and location count as one place, so the history list can drop repeats.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BaiduMapSearchInfo)) {
            return false;
        }
        BaiduMapSearchInfo other = (BaiduMapSearchInfo) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, the same split
        // doubleToLongBits gives hashCode.
        return same(name, other.name) && same(address, other.address)
                && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // A null string contributes 0, and each later field is added after multiplying the running
        // result by 31.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        long bits = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern into an int by XORing its high and low halves.
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }

    private static boolean same(String a, String b) {
        // Two nulls match; a null against a non-null does not.
        return a == null ? b == null : a.equals(b);
    }
}
