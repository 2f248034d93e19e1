package com.garvalin.app.shellpark.vo;

/**
 * Callers only check respCode; no field is read.
 */
public class SwitchFreePwdPaymentResponse {
}
