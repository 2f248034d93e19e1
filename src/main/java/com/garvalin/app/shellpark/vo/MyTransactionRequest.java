/*
 * Page request for transactions, with the nextId cursor and the page size both sent as strings.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class MyTransactionRequest {
    @JSONField(name = "nextId")
    public String nextRecordId;

    @JSONField(name = "pageSize")
    public String pageSize;
}
