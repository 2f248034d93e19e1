/*
 * Shows the recharge-card screen by setting its layout in onCreate; it holds no further logic, and
 * onDestroy only runs the superclass teardown.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.shellpark.R;

public class ShellParkRechargeCardActivity extends BaseActivity {
    private static final String TAG = ShellParkRechargeCardActivity.class.getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shellpark_recharge_card);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
