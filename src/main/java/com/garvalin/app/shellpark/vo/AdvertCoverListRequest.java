/*
 * Request body naming the advert type, sent under the advert_type key.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class AdvertCoverListRequest {
    @JSONField(name = "advert_type")
    public String type;
}
