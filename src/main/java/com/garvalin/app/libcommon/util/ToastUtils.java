/*
 * Shows a short-duration toast with the given text on the supplied context.
 */
package com.garvalin.app.libcommon.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static final String TAG = ToastUtils.class.getSimpleName();

    private ToastUtils() {
    }

    /**
     * 短时间
     */
    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
