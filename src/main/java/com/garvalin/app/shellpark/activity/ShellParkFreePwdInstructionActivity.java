/*
 * Shows the password-free payment instructions as a static page: it gives the normal base activity
 * activity_shellpark_free_pwd_instruction_content as its content layout, sets the
 * pp_free_pwd_payment_instruction title in onCreate and returns true from isOverscrollLayout.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvalin.app.shellpark.R;

/**
 * 免密支付使用说明
 */
public class ShellParkFreePwdInstructionActivity extends ShellParkNormalBaseActivity{

    private static final String TAG = ShellParkFreePwdInstructionActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savesInstanceState) {
        super.onCreate(savesInstanceState);
        setTitleText(R.string.pp_free_pwd_payment_instruction);
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_free_pwd_instruction_content;
    }


    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }
}
