/*
 * Shows a screen whose content is the dialog_shellpark_normal0 layout, set in onCreate before
 * initViews runs; for new intents it keeps the base activity's behaviour and adds nothing else.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.shellpark.R;

public class ShellParkDialog0Activity extends BaseActivity {

    private static final String TAG = ShellParkDialog0Activity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savesInstanceState) {
        super.onCreate(savesInstanceState);
        setContentView(R.layout.dialog_shellpark_normal0);

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initViews() {
    }

}
