/*
 * Session and profile data returned on login, including the access token and its lifetime in
 * seconds.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class LoginResponse {
    /**
     * An int response code, unlike POSITIVE and NEGATIVE, which are string values.
     */
    public static final int RESPONSE_CODE_USERNAME_PWD_ERROR = 30009;
    /**
     * String flag values, matching string fields such as isOpenAlipayFreePwd rather than the int
     * counts below.
     */
    public static final String POSITIVE = "1";
    public static final String NEGATIVE = "0";

    @JSONField(name = "access_token")
    public String token;

    @JSONField(name = "phone")
    public String phoneNum;

    @JSONField(name = "expire_time")
    public int expireTimeInSeconds;

    @JSONField(name = "nickname")
    public String nickName;

    @JSONField(name = "head_img_url")
    public String headUrl;

    @JSONField(name = "sex")
    public String sex;

    @JSONField(name = "birthday")
    public String birthday;

    @JSONField(name = "car_count")
    public int carCount;

    @JSONField(name = "unauth_car_count")
    public int notCertifiedCarCount;

    @JSONField(name = "alipay_secret_payment")
    public String isOpenAlipayFreePwd;
}
