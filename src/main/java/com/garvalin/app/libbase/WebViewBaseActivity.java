/*
 * Activity that shows a fixed web-view layout and inherits BaseActivity's portrait lock,
 * status-bar setup, lifecycle logging and analytics reporting.
 */
package com.garvalin.app.libbase;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class WebViewBaseActivity extends BaseActivity {

    private static final String TAG = WebViewBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
