/*
 * Response envelope read by fastjson from resp_code, resp_desc and data; message has no
 * @JSONField, so it maps under its own field name.
 */
package com.garvalin.app.libhttp.model;

import com.alibaba.fastjson.annotation.JSONField;

public class ResponseResult {
    
    //响应码
    @JSONField(name="resp_code")
    public int respCode;

    //返回描述
    @JSONField(name="resp_des")
    public String respDesc;
    
    //data
    @JSONField(name="data")
    public String data;
    
    public String message;
}
