// Stand-in for the Umeng analytics SDK's MobclickAgent: there is no analytics service here, so
// every call is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Nothing is sent or stored: UMAnalyticsConfig only holds its arguments, and the Context and
 * isCrashEnable are dropped, unlike the SDK, which reports sessions, pages and crashes to its
 * service.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channelId;
        final EScenarioType scenarioType;
        final boolean isCrashEnable;

        public UMAnalyticsConfig(Context context, String appKey, String channelId,
                                 EScenarioType scenarioType, boolean isCrashEnable) {
            this.appKey = appKey;
            this.channelId = channelId;
            this.scenarioType = scenarioType;
            this.isCrashEnable = isCrashEnable;
        }
    }

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode(" + debug + ")");
    }

    public static void openActivityDurationTrack(boolean open) {
        Log.d(TAG, "openActivityDurationTrack(" + open + ")");
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
        Log.d(TAG, "setCatchUncaughtExceptions(" + enable + ")");
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "startWithConfigure() appKey = " + config.appKey + ", channel = " + config.channelId
                + ", scenario = " + config.scenarioType);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume() " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause() " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "onPageStart() " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "onPageEnd() " + pageName);
    }
}
