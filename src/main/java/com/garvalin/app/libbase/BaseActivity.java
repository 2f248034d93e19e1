/*
 * Base for the app's activities: onCreate locks portrait, records the runtime class name and makes
 * the status bar see-through, and then each lifecycle callback logs under that name. onResume and
 * onPause report the screen to Analytics as a page start and a page end, both keyed by the same
 * class name. A subclass that overrides these callbacks must still call super, or those reports
 * stop coming in pairs.
 */
package com.garvalin.app.libbase;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libsupport.Analytics;

public class BaseActivity extends FragmentActivity {
    /**
     * Holds this activity itself and is set in onCreate, so it is null until then.
     */
    public Context context;
    private String className;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getClass() gives the concrete subclass, so log tags and analytics page names carry the
        // subclass name rather than BaseActivity.
        className = getClass().getName();
        context = this;

        Window window = getWindow();

        // 设置Activity全屏，全透明
        if (DeviceUtil.supportsTranslucentStatus()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // When both checks pass, this branch undoes the translucent flag set just above and lets
        // content draw under a transparent status bar instead. The translucent flag therefore
        // stays set only on devices that pass the first check but fail this one.
        if (DeviceUtil.supportsStatusBarColor()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        Logger.debug(className,"onCreate()");
    }

    @Override
    protected void onDestroy() {
        Logger.debug(className,"onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(className,"onSaveInstanceState()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug(className,"onRestoreInstanceState()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(className,"onStart()");
    }

    @Override
    protected void onStop() {
        Logger.debug(className,"onStop()");
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same className, so each resume can be
        // matched with the pause that follows it.
        Analytics.onResume(this);
        Analytics.onPageStart(className);
        Logger.debug(className,"onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
        Analytics.onPageEnd(className);
        Logger.debug(className,"onPause()");
    }

}
