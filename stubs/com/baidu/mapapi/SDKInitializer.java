// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context that the other
// map stand-ins (BitmapDescriptorFactory) need; there is no native engine to start.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    private static final String TAG = "SDKInitializer";

    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.d(TAG, "initialize()");
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
