/*
 * Reports whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as absent.
 */
package com.garvalin.app.libcommon.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    private static final String TAG = PackageUtil.class.getSimpleName();

    private PackageUtil() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 requests only basic info; the returned object is discarded, and only whether
            // the call throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
