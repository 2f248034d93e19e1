/*
 * Shows the outcome of an Alipay payment passed in as intent extras, filling the amount, text,
 * icon and button views of ShellParkPayResultActivity. The finish button routes by the order type
 * kept in UserSession. readIntentExtras must run before updateResultView, which reads
 * resultStatus.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.UserSession;

public class ShellParkAlipayResultActivity extends ShellParkPayResultActivity {

    private static final String TAG = ShellParkAlipayResultActivity.class.getSimpleName();

    private String resultStatus;
    private String result;
    private String memo;

    private boolean paySuccess = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        updateResultView();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        resultStatus = intent.getStringExtra("resultStatus");
        result = intent.getStringExtra("result");
        memo = intent.getStringExtra("memo");
    }

    private void updateResultView() {
        // Only the status "9000" counts as success; any other value, or a missing extra (null,
        // which TextUtils.equals accepts), shows the failure state.
        if (TextUtils.equals(resultStatus, "9000")) {
            amountText.setText(UserSession.getInstance().getPayAmount());
            resultText.setText(R.string.pp_pay_success);
            resultIcon.setBackgroundResource(R.drawable.shellpark_pay_success);
            finishButton.setText(R.string.pp_finish);
            paySuccess = true;
        } else {
            amountText.setVisibility(View.GONE);
            resultText.setText(R.string.pp_pay_failure);
            resultIcon.setBackgroundResource(R.drawable.shellpark_icon_pay_fail);
            finishButton.setText(R.string.pp_re_payment);
            paySuccess = false;
        }
    }

    @Override
    protected void onFinishClicked() {
        // Order type 1 goes to the monthly card screen on success or back to payment on failure.
        // Type 2 goes to the main screen either way. Any other type leaves this screen open
        // without navigating.
        int orderType = UserSession.getInstance().getOrderType();
        if (paySuccess) {
            if (orderType == 1) {
                ActivityUtils.startActivityClearTop(ShellParkAlipayResultActivity.this, ShellParkMyMonthlyCardActivity.class);
            } else if (orderType == 2) {
                ActivityUtils.startActivityClearTop(ShellParkAlipayResultActivity.this, ShellParkNewMainActivity.class);
            }
        } else {
            // setFlags replaces every flag copied from this screen's intent, so only CLEAR_TOP
            // applies when the payment screen is restarted.
            if (orderType == 1) {
                // The payment screen reads the order from its extras, which came along to this one.
                startActivity(new Intent(getIntent()).setClass(this, ShellParkPaymentMethodActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if (orderType == 2) {
                ActivityUtils.startActivityClearTop(ShellParkAlipayResultActivity.this, ShellParkNewMainActivity.class);
            }
        }
    }

}
