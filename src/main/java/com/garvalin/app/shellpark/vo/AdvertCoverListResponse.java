/*
 * Wraps advert covers; mCovers has no JSONField, so its JSON key follows fastjson's default
 * naming.
 */
package com.garvalin.app.shellpark.vo;

public class AdvertCoverListResponse {
    public AdvertCover[] mCovers;
}
