/*
 * Process-wide singleton that holds the logged-in user's LoginResponse and global values set
 * elsewhere: WeChat app id, pay amount, order type, map location, temporary payment and a pending
 * flag. Whether loginResponse is set is the login state. The profile getters read through that
 * object and return null while no one is logged in, and setAlipayFreePwdOpen writes back into it.
 */
package com.garvalin.app.shellpark.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentResponse;
import com.garvalin.app.shellpark.vo.LoginResponse;

/**
 * 存储用户会话数据和全局数据。
 */
public class UserSession {
    private static final String TAG = UserSession.class.getSimpleName();
    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a half-constructed instance.
     */
    private static volatile UserSession instance;

    private LoginResponse loginResponse = null;

    private Bitmap avatar = null;

    private String wxAppId;
    private String payAmount;

    /**
     * Stays 1 until setOrderType replaces it.
     */
    private int orderType = 1;

    private LatLng location;

    private GetTemporaryPaymentResponse temporaryPayment;

    private UserSession() {
    }

    public static UserSession getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check, made
        // under the class lock, stops two threads that both saw null from each creating an
        // instance.
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public boolean isLoggedIn() {
        // Login state depends only on whether a LoginResponse was stored, so
        // setLoginResponse(null) acts as logout.
        return loginResponse != null;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public String getToken() {
        // Null when logged out; ParkApi methods pass whatever this returns straight into the
        // signed request.
        return loginResponse == null ? null : loginResponse.token;
    }

    public String getNickName() {
        return loginResponse == null ? null : loginResponse.nickName;
    }

    public String getHeadUrl() {
        return loginResponse == null ? null : loginResponse.headUrl;
    }

    public String getSex() {
        return loginResponse == null ? null : loginResponse.sex;
    }

    public String getCarCount() {
        // Formatted with String.valueOf, so a logged-out session yields null rather than "0".
        return loginResponse == null ? null : String.valueOf(loginResponse.carCount);
    }

    public String getNotCertifiedCarCount() {
        return loginResponse == null ? null : String.valueOf(loginResponse.notCertifiedCarCount);
    }

    public String getBirthday() {
        return loginResponse == null ? null : loginResponse.birthday;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }

    public boolean isAlipayFreePwdOpen() {
        // TextUtils.equals accepts a null flag, so a missing value reads as closed, the same
        // result as being logged out.
        return loginResponse == null ? false : TextUtils.equals(loginResponse.isOpenAlipayFreePwd, LoginResponse.POSITIVE);
    }

    public void setAlipayFreePwdOpen(boolean open){
        // Only the cached LoginResponse is updated, and nothing happens when logged out.
        if(loginResponse != null){
            loginResponse.isOpenAlipayFreePwd = open ? LoginResponse.POSITIVE : LoginResponse.NEGATIVE;
        }
    }


    public void setTemporaryPayment(GetTemporaryPaymentResponse temporaryPayment) {
        this.temporaryPayment = temporaryPayment;
    }

    private boolean pending = false;

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }
}
