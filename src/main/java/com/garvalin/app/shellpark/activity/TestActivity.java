/*
 * Shows the test layout and nothing more; it holds no state and handles no input.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.shellpark.R;

public class TestActivity extends BaseActivity{

    private static final String TAG = TestActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything on screen comes from this layout resource.
        setContentView(R.layout.activity_test);


    }
}
