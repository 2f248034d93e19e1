/*
 * Regex checks for phone numbers and vehicle plates; null or empty input returns false before any
 * matching.
 */
package com.garvalin.app.libcommon.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidateUtils {

    private static final String TAG = ValidateUtils.class.getSimpleName();
    /**
     * Eleven digits in total: a three-digit prefix such as 13x, 18x, 15x other than 154, 145, 147,
     * 170, 177 or 178, then 8 more digits.
     */
    private static final Pattern PHONE_PATTERN
            = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[5,7])|(17[0,7-8]))\\d{8}$");
    /**
     * One character from the bracketed set, then an uppercase letter, then 5 or 6 digits or
     * uppercase letters, for 7 or 8 characters in all.
     */
    private static final Pattern PLATE_PATTERN
            = Pattern.compile("^[京,津,渝,沪,冀,晋,辽,吉,黑,苏,浙,皖,闽,赣,鲁,豫,鄂,湘,粤,琼,川,贵,云,陕,秦,甘,陇,青,台,内蒙古,桂,宁,新,藏,澳,军,海,航,警][A-Z][0-9,A-Z]{5,6}$");

    private ValidateUtils() {
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && PHONE_PATTERN.matcher(phoneNumber).matches();
    }

    public static boolean isCarPlate(String platNumber) {
        return !TextUtils.isEmpty(platNumber) && PLATE_PATTERN.matcher(platNumber).matches();
    }
}
