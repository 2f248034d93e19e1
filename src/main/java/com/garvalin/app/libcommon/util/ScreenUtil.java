/*
 * Reads the platform status bar height in pixels from the system resources.
 */
package com.garvalin.app.libcommon.util;

import android.content.Context;

public class ScreenUtil {

    private static final String TAG = ScreenUtil.class.getSimpleName();

    private ScreenUtil() {
    }

    /** 状态栏高度（像素） */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is not found, so the method then returns 0
        // instead of throwing.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
