// Stand-in for the Baidu map SDK's BaiduMapNavigation, which hands navigation to the Baidu Maps
// app. That app is another program and is not present here, so every request fails with an
// unchecked exception; the callers check NavigationUtils.isBaiduMapInstalled first and catch
// Exception around the call.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.util.Log;

public class BaiduMapNavigation {
    private static final String TAG = "BaiduMapNavigation";

    private BaiduMapNavigation() {
    }

    public static void openBaiduMapNavi(NaviParaOption para, Context context) {
        Log.w(TAG, "openBaiduMapNavi(): the Baidu Maps app is not installed");
        throw new IllegalStateException("Baidu Maps app is not installed");
    }
}
