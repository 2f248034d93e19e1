/*
 * Thin wrappers over SharedPreferences in private mode; each call takes the file name and the key,
 * so callers can address any preferences file. Writes go through commit(), which blocks until the
 * change is written to disk and returns whether the write succeeded.
 */
package com.garvalin.app.libcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static final String TAG = SpUtils.class.getSimpleName();

    private SpUtils() {
    }

    /**
     * 写入
     */
    public static boolean putString(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putBoolean(Context context, String fileName, String key,
                                     boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 读取
     */
    public static String getString(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return sp.getString(key, null);
    }

    public static boolean getBoolean(Context context, String fileName, String key,
                                      boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // Returns defValue when the key is absent.
        return sp.getBoolean(key, defValue);
    }


    /**
     * 移除
     */
    public static boolean remove(Context context, String fileName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE).edit();
        // Also returns true when the key did not exist, since commit() reports whether the write
        // succeeded, not whether anything was removed.
        editor.remove(key);
        return editor.commit();
    }
}
