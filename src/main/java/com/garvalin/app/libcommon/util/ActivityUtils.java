/*
 * Static helpers that build Intents and pass them to Context.startActivity or
 * Activity.startActivityForResult. The result variants take requestCode first and require an
 * Activity, because only an Activity receives onActivityResult with that code. callPhone is the
 * only helper that checks a permission; it reports the outcome as a boolean and does not request
 * the permission.
 */
package com.garvalin.app.libcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

/*
 * 启动Activity时的工具类
 *
 */
public class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getSimpleName();

    private ActivityUtils() {
    }

    /**
     * Builds an explicit intent for the given class; the parameter type accepts any Context
     * subclass, not just activities.
     */
    public static void startActivity(Context context, Class<? extends Context> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void startActivityForResult(int requestCode, Activity activity, Class<? extends Context> clazz) {
        Intent intent = new Intent(activity, clazz);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(int requestCode, Activity activity, Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResultWithExtra(int requestCode, Activity activity, Class<? extends Context> clazz,
                                                       String extraKey, String extraValue) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(extraKey, extraValue);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * An implicit ACTION_VIEW intent lets the system pick an app by the URI's scheme, such as a
     * browser for an http URI. If no app matches, startActivity throws ActivityNotFoundException.
     */
    public static void openUrl(Context context, String url) {
        Uri u = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(u);
        context.startActivity(intent);
    }

    /**
     * Places the call directly through ACTION_CALL; for example, number "123" becomes the URI
     * tel:123. Returns false without starting anything when CALL_PHONE is not granted, leaving the
     * caller to request the permission.
     */
    public static boolean callPhone(Context context, String number) {
        boolean flag = true;

        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            //判断权限
            flag = false;
        else
            context.startActivity(intent);
        return flag;
    }



    /** 若栈顶存在，则清除其上面的Activity **/
    public static void startActivityClearTop(Context context, Class<? extends Context> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
