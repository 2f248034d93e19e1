package com.garvalin.app.shellpark.vo;

/**
 * 新增地址返回数据；调用方只看respCode，不读取任何字段
 */
public class InsertAddressResponse {
}
