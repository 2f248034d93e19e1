/*
 * Accepts only strings of 6 to 30 ASCII letters or digits; null or empty input gives false, and
 * "abc12" fails for being five characters long.
 */
package com.garvalin.app.shellpark.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class AlphanumericValidator {
    private static final String TAG = AlphanumericValidator.class.getSimpleName();
    private static final Pattern PATTERN = Pattern.compile("^[a-zA-Z0-9]{6,30}$");

    private AlphanumericValidator() {
    }

    public static boolean isAlphanumeric(String str) {
        return TextUtils.isEmpty(str) ? false : PATTERN.matcher(str).matches();
    }
}
