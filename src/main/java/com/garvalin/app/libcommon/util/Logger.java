/*
 * Static log gate: each method writes only when the fixed level is greater than that method's
 * threshold.
 */
package com.garvalin.app.libcommon.util;

import android.util.Log;

public class Logger {

    private static final String TAG = Logger.class.getSimpleName();
    /**
     * At 6 every method logs, since 6 exceeds DEBUG 2, INFO 3 and ERROR 5. A level of 3, by
     * contrast, would keep debug but silence info and error.
     */
    private static int level = 6;
    private static int VERBOSE = 1;
    private static int DEBUG = 2;
    private static int INFO = 3;
    private static int WARN = 4;
    private static int ERROR = 5;


    public static void debug(String TAG, String msg) {
        if (level > DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void info(String TAG, String msg) {
        if (level > INFO) {
            Log.v(TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {
        if (level > ERROR) {
            Log.e(TAG, msg);
        }
    }

    private Logger() {
    }
}
