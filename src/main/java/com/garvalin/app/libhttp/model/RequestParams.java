/*
 * Request envelope serialized by fastjson under each @JSONField name; RequestSigner fills the
 * fields, while os keeps its default of 1.
 */
package com.garvalin.app.libhttp.model;

import com.alibaba.fastjson.annotation.JSONField;

public class RequestParams {
    
    //data
    @JSONField(name="data")
    public String data;
    
    //time
    @JSONField(name="time")
    public long time;
    
    //Token
    @JSONField(name="token")
    public String token;
    
    
    //Version
    @JSONField(name="version")
    public String version;
    
    //sign
    @JSONField(name="sign")
    public String sign;
    
    //nonce
    @JSONField(name="nonce")
    public String nonce;
    
    /**
     * Sent as req_id; computeSign reads it with String.valueOf, so a null id signs as the text
     * null.
     */
    @JSONField(name="req_id")
    public String reqId;
    
    /***客户端OS：1=android*/
    @JSONField(name="os")
    public int os = 1;
}
