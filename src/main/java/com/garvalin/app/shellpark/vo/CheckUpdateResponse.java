/*
 * Version check result from the server; every field, including version_code and force_update,
 * arrives as a string.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 检查更新版本
 */
public class CheckUpdateResponse implements Serializable{


    @JSONField(name = "id")
    public String id;

    @JSONField(name = "os")
    public String os;    //1=Android 2=IOS 3=Wap

    /**
     * Parse this before comparing versions, because the strings compare character by character and
     * "99" would sort above "100".
     */
    @JSONField(name = "version_code")
    public String version_code;    //版本号：如100

    @JSONField(name = "version_name")
    public String version_name;     //版本名称：如1.00

    @JSONField(name = "update_info")
    public String update_info; //更新内容简介

    @JSONField(name = "resource_path")
    public String resource_path; //apk地址：

    @JSONField(name = "force_update")
    public String force_update; //是否强制更新 1=强制更新 0=不强制更新
}
