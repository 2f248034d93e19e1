/*
 * Shows the FAQ screen: it gives the normal base activity activity_shellpark_help as its content
 * layout, sets the pp_faq title in onCreate and returns true from isOverscrollLayout, while
 * onDestroy adds nothing to the base class.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvalin.app.shellpark.R;

/**
 * FAQ
 */
public class ShellParkFAQActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkFAQActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savesInstanceState) {
        super.onCreate(savesInstanceState);
        setTitleText(R.string.pp_faq);
    }
    
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_help;
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }
}
