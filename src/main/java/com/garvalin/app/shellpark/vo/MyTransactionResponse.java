/*
 * One page of transactions, with a nextId that fits the same-named key of MyTransactionRequest.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MyTransactionResponse implements Serializable {
    @JSONField(name = "nextId")
    public String nextRecordId;

    @JSONField(name = "transaction_list")
    public TransactionInfo[] transactionList;
}
