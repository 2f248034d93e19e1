/*
 * Reads this app's display label and version name through the context's own PackageManager.
 */
package com.garvalin.app.libcommon.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    private AppUtils() {
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught; it is logged and null is returned, so callers
            // must accept a null version name.
            Logger.error(TAG, "getVersionName: " + e.getMessage());
            return null;
        }
    }
}
