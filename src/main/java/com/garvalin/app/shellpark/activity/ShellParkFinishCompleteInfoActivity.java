package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.shellpark.R;

/**
 * 补充信息
 */
public class ShellParkFinishCompleteInfoActivity extends ShellParkNormalBaseActivity{

    private static final String TAG = ShellParkFinishCompleteInfoActivity.class.getSimpleName();
    private ConfirmClickListener confirmListener = new ConfirmClickListener();
    
    @Override
    protected void onCreate(@Nullable Bundle savesInstanceState) {
        super.onCreate(savesInstanceState);
        setTitleText(R.string.pp_supplement_info);
        initViews();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_finish_complete_info_content;
    }


    private void initViews() {
        findViewById(R.id.finish_complete_info_confirm_btn).setOnClickListener(confirmListener);
    }
    
    private class ConfirmClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.finish_complete_info_confirm_btn:
                    // This screen is not finished here, so Back returns to it.
                    ActivityUtils.startActivity(ShellParkFinishCompleteInfoActivity.this, ShellParkRechargeMonthlyCardActivity.class);
                    break;
            }
        }
    }
}
