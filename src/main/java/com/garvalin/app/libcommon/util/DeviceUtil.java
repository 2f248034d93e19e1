/*
 * Static API-level and build-type checks against Build. Each version method compares SDK_INT with
 * a named version code, so its result is fixed for the life of the process.
 */
package com.garvalin.app.libcommon.util;

import android.os.Build;

public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    private DeviceUtil() {
    }

    /** 4.4起状态栏可以透明，内容需要为状态栏留出高度 */
    public static boolean supportsTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** 5.0起可以直接设置状态栏颜色 */
    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** 调试版本（eng/userdebug系统） */
    public static boolean isDebuggable() {
        // Any Build.TYPE other than exactly "user" returns true, including a null type, because
        // "user".equals(null) is false.
        return !"user".equals(Build.TYPE);
    }
}
