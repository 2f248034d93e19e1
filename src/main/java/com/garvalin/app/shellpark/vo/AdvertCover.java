/*
 * Carries one advert cover image URL and the link URL it opens, as read from JSON.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class AdvertCover {
    @JSONField(name = "img_url")
    public String imgUrl;

    @JSONField(name = "link_url")
    public String linkUrl;
}
