/*
 * Page request for parking records, where nextId is the cursor taken from the previous response.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class MyParkRecordRequest {
    @JSONField(name = "nextId")
    public String nextRecordId;

    @JSONField(name = "pageSize")
    public String pageSize;
}
