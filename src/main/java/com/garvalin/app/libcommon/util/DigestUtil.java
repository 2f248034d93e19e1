/*
 * Produces an MD5 hex string of text encoded in a chosen charset. An unknown charset or a missing
 * algorithm throws to the caller, while EncryptUtils converts those failures into null.
 */
package com.garvalin.app.libcommon.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    private static final String TAG = DigestUtil.class.getSimpleName();
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private DigestUtil() {
    }

    /** 以charset编码后做MD5摘要，返回小写十六进制 */
    public static String digest(String src, String charset)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] bytes = MessageDigest.getInstance("MD5").digest(src.getBytes(charset));
        // MD5 always yields 16 bytes, so the result is always 32 characters.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // For byte -1 (0xff), b >> 4 sign-extends to -1, and masking with 0x0f leaves 15,
            // giving "ff"; without the mask a negative byte would index out of the table.
            builder.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }
}
