package com.garvalin.app.shellpark.vo;

/**
 * The caller only checks respCode; no field is read.
 */
public class WankeAuthResponse {
}
