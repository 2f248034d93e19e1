/*
 * One page of parking records, plus a nextId that fits the nextId key of MyParkRecordRequest.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MyParkRecordResponse implements Serializable{
    @JSONField(name = "nextId")
    public String nextRecordId;

    @JSONField(name = "record_list")
    public RecordInfo[] recordList;
}
