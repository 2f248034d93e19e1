/*
 * Shows the result of a payment. The title depends on the order type in the user session, and
 * initViews looks up the amount text, result text, result icon and finish button. A click on the
 * finish button calls onFinishClicked, which is empty here. Subclasses can override it and use the
 * protected view fields to fill in the result.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.UserSession;

public class ShellParkPayResultActivity extends ShellParkNormalBaseActivity{

    private static final String logTag = ShellParkPayResultActivity.class.getSimpleName();

    protected View resultIcon;

    protected TextView resultText;

    protected TextView amountText;

    protected TextView finishButton;

    private FinishButtonListener finishListener = new FinishButtonListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order type 1 shows the monthly card recharge title. Any other type shows parking payment.
        if (UserSession.getInstance().getOrderType() == 1){
            setTitleText(R.string.pp_recharge_monthly_card);
        }else {
            setTitleText(R.string.pp_parking_payment);
        }

        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_pay_result_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        // Returning true makes the base activity use its overscroll layout for this screen.
        return true;
    }

    private void initViews(){
        amountText = (TextView) findViewById(R.id.pay_success_amount_of_money_tv);

        finishButton = (TextView) findViewById(R.id.pay_success_finish_btn);
        finishButton.setOnClickListener(finishListener);

        resultText = (TextView)findViewById(R.id.pp_pay_success_result_tv);
        resultIcon = findViewById(R.id.pp_pay_result_icon_view);

    }

    /**
     * An empty hook, so by default the finish button does nothing.
     */
    protected void onFinishClicked(){

    }

    private class FinishButtonListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The id check means the listener only responds to the finish button, even if it is
            // attached to other views.
            if (v.getId() == R.id.pay_success_finish_btn){
                ShellParkPayResultActivity.this.onFinishClicked();
            }
        }
    }
}
