/*
 * Shows the operating-instructions page: it fills the base frame with its instructions content
 * layout, uses the scrolling base layout and sets the title.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvalin.app.shellpark.R;

/**
 * 操作说明界面
 */
public class ShellParkOpenInstructionsActivity extends ShellParkNormalBaseActivity {
    private static final String TAG = ShellParkOpenInstructionsActivity.class.getSimpleName();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_open_instruction);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_open_instructions_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        // Picks the overscroll base layout, so content longer than the screen can be scrolled.
        return true;
    }
}
