/*
 * Wraps DigestUtil.digest so callers get a string or null instead of checked exceptions.
 */
package com.garvalin.app.libcommon.util;

public class EncryptUtils {

    private static final String TAG = EncryptUtils.class.getSimpleName();

    private EncryptUtils() {
    }

    /** 密码摘要：注册、找回密码和登录发送同一个字符串 */
    public static String encode(String src, String charset) {
        try {
            return DigestUtil.digest(src, charset);
        } catch (Exception e) {
            Logger.error(TAG, "encode failed: " + e.getMessage());
            return null;
        }
    }
}
