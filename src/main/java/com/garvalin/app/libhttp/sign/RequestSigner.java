/*
 * Builds signed RequestParams: buildParams serializes the payload to JSON, stamps the current
 * time, a random UUID nonce, the token, version and request id, then hands the filled object to
 * computeSign. The signature is a digest of the values sorted as strings and joined with commas,
 * so the order of fields never changes it. sid enters the digest but is never stored in the
 * params.
 */
package com.garvalin.app.libhttp.sign;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garvalin.app.libcommon.util.DigestUtil;
import com.garvalin.app.libhttp.model.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 根据请求参数计算sign
 */
public class RequestSigner {
    private static final String TAG = RequestSigner.class.getSimpleName();
    
    private RequestSigner(){}
    
    /**
     * A null data leaves params.data null, which computeSign then skips; the sign is computed
     * last, once every other field is set, with an empty extra value.
     */
    public static RequestParams buildParams(Object data,String sid,String token,String version,String reqId){
        RequestParams params = new RequestParams();
        if(data!=null){
            params.data = JSON.toJSONString(data);
        }
        params.time = System.currentTimeMillis();
        params.token =token;
        params.version =version;
        params.nonce =UUID.randomUUID().toString();
        params.reqId = reqId;
        params.sign = computeSign(sid, params, "");
        return params;
    }
    
    /**
     * 计算sign：各参数排序后以逗号拼接，再做摘要
     */
    public static String computeSign(String sid,RequestParams params,String sign) {
        
        if( params == null ) return null;
        
        String s = null;
        
        List<String> list = new ArrayList<String>();
        
        // sid and the caller's sign argument join the list, but params.sign itself is never added,
        // so recomputing over params that already carry a sign gives the same result.
        list.add(sid);
        list.add(sign);
        list.add(String.valueOf(params.os));
        
        // An empty data or token is left out of the list entirely, whereas nonce, version and time
        // are always added.
        if( !TextUtils.isEmpty(params.data) ) 
            list.add(params.data);
        list.add(params.nonce);
        
        list.add(String.valueOf(params.reqId));
        list.add(params.version);
        if( !TextUtils.isEmpty(params.token) ) 
            list.add(params.token);
        list.add(String.valueOf(params.time));
        
        // Natural String order puts an empty sign first, so the joined text then starts with a
        // comma: values "b", "", "1" sort to "", "1", "b" and join to ",1,b".
        Collections.sort(list);
        StringBuilder builder = new StringBuilder();
        for (int i = 0, length = list.size(); i < length; i++) {
            builder.append(list.get(i));
            if (i < length - 1)
                builder.append(",");
        }
        try {
            // If the digest throws, the trace is printed and null is returned.
            s = DigestUtil.digest(builder.toString(),"UTF-8");
            Log.d(TAG, "result:" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
