/*
 * Shows a read-only summary of an order before payment, in one of two modes chosen by the
 * order_type extra. readIntent sets isTemporary and loads either a temporary-parking response or a
 * monthly PriceItem with the car number and lot name. bindOrderInfo then fills the shared labels
 * and values and hides the rows that do not apply to that mode. The confirm button forwards the
 * same order_type and order data to the payment-method screen. The calls in onCreate must run in
 * order: views first, then intent data, then binding.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentResponse;
import com.garvalin.app.shellpark.vo.PriceItem;

/**
 * 订单确认页面
 */
public class ShellParkConfirmOrderActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkConfirmOrderActivity.class.getSimpleName();

    private PaymentClickListener clickListener = new PaymentClickListener();
    /**
     * 1 selects the monthly-card order and 2 selects temporary parking. A missing or other value
     * leaves isTemporary at its default of true.
     */
    private int orderType;
    private TextView cardTypeView;
    private TextView plateNumberView;
    private TextView parkingLotNameView;
    private TextView validityPeriodView;
    private TextView rechargePeriodView;
    private TextView endDateView;
    private TextView totalFeeView;
    private TextView paymentFeeView;
    private TextView expireTimeView;
    private TextView payDateView;
    private TextView hasPayView;
    private Button confirmButton;
    private PriceItem priceItem;
    private String carNum;
    private String parkingLotName;
    /**
     * Starts as true, so any order_type other than 1 is handled as temporary parking.
     */
    private boolean isTemporary = true;
    private GetTemporaryPaymentResponse temporaryPaymentResponse;
    private TextView merchantReduceView;
    private TextView shouldPayView;
    private View endDateLayout;
    private View merchantReduceLayout;
    private View shouldPayLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_order_confirm);
        initViews();
        readIntent();
        bindOrderInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_confirm_order_content;
    }

    private void initViews() {
        cardTypeView = (TextView) findViewById(R.id.confirm_order_card_type_tv);
        plateNumberView = (TextView) findViewById(R.id.confirm_order_plate_number_tv);
        parkingLotNameView = (TextView) findViewById(R.id.confirm_order_parking_lot_name_tv);
        validityPeriodView = (TextView) findViewById(R.id.confirm_order_period_of_validity0_tv);
        rechargePeriodView = (TextView) findViewById(R.id.confirm_order_monthly_card_recharge_period_tv);
        endDateView = (TextView) findViewById(R.id.confirm_order_period_of_end_date_tv);
        totalFeeView = (TextView) findViewById(R.id.confirm_order_total_fee_tv);
        paymentFeeView = (TextView) findViewById(R.id.confirm_order_payment_fee_tv);
        expireTimeView = (TextView) findViewById(R.id.confirm_order_expire_time);
        payDateView = (TextView) findViewById(R.id.confirm_order_pay_date);
        hasPayView = (TextView) findViewById(R.id.confirm_order_has_pay);
        merchantReduceView = (TextView) findViewById(R.id.confirm_order_merchant_reduce_tv);
        shouldPayView = (TextView) findViewById(R.id.confirm_order_should_pay_tv);
        endDateLayout = findViewById(R.id.confirm_order_end_date_fl);
        merchantReduceLayout = findViewById(R.id.confirm_order_merchant_reduce_fl);
        shouldPayLayout = findViewById(R.id.confirm_order_should_pay_fl);
        confirmButton = (Button) findViewById(R.id.monthly_card_confirm_order_btn);
        confirmButton.setOnClickListener(clickListener);
    }

    private void bindOrderInfo() {
        // In temporary mode, the same views get different labels and values. The validity slot
        // shows the entry time, the recharge slot shows the parking duration, the end-date row is
        // hidden, and the discount and amount-due rows are shown.
        if (isTemporary) {
            // 临停车
            cardTypeView.setText(R.string.pp_parking_payment);
            plateNumberView.setText(temporaryPaymentResponse.carNum);
            parkingLotNameView.setText(temporaryPaymentResponse.parkingLotsName);
            expireTimeView.setText(R.string.pp_enter_time);
            rechargePeriodView.setText(temporaryPaymentResponse.parkingDuration);
            payDateView.setText(R.string.pp_parking_duration);
            validityPeriodView.setText(temporaryPaymentResponse.enterTime);
            endDateLayout.setVisibility(View.GONE);
            // 总价
            totalFeeView.setText(temporaryPaymentResponse.receivableFee);
            hasPayView.setText(R.string.pp_payed);
            // 以支付金额
            paymentFeeView.setText(temporaryPaymentResponse.alreadyPayFee);
            merchantReduceLayout.setVisibility(View.VISIBLE);
            merchantReduceView.setText(temporaryPaymentResponse.discountFee);
            shouldPayLayout.setVisibility(View.VISIBLE);
            shouldPayView.setText(temporaryPaymentResponse.actualFee);
            // When actualFee matches the literal compared here (ending in 0.00), the amount-due
            // value is hidden and the confirm button is disabled, so nothing is left to pay.
            if ("\uffe50.00".equals(temporaryPaymentResponse.actualFee)) {
                shouldPayView.setVisibility(View.INVISIBLE);
                confirmButton.setEnabled(false);
            }
        } else {
            cardTypeView.setText(R.string.pp_monthly_payment);
            plateNumberView.setText(carNum);
            parkingLotNameView.setText(parkingLotName);
            expireTimeView.setText(R.string.pp_period_of_validity0);
            payDateView.setText(R.string.pp_monthly_card_recharge);
            // 应付金额
            hasPayView.setText(R.string.pp_payment_fee);
            shouldPayLayout.setVisibility(View.GONE);
            merchantReduceLayout.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.VISIBLE);
            // 有效期段
            validityPeriodView.setText(priceItem.period);
            // 充值周期
            rechargePeriodView.setText(priceItem.display);
            // 结束日期
            endDateView.setText(priceItem.endDate);
            // 总价
            totalFeeView.setText(priceItem.money);
            // 以支付金额
            paymentFeeView.setText(priceItem.money);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        orderType = intent.getIntExtra("order_type", 0);
        if (orderType == 1) {
            isTemporary = false;
        } else if (orderType == 2) {
            isTemporary = true;
        }
        readOrderData(intent, isTemporary);
    }

    /**
     * Only the fields for the chosen mode are filled. The other mode's fields stay null, and
     * bindOrderInfo reads only the ones for the current mode.
     */
    private void readOrderData(Intent intent, boolean isTemporary) {
        if (isTemporary) {
            // 临停车
            temporaryPaymentResponse =
                    (GetTemporaryPaymentResponse) intent
                            .getSerializableExtra("temporarypaymentresponse");

        } else {
            priceItem = (PriceItem) intent.getSerializableExtra("order");
            carNum = intent.getStringExtra("car_num");
            parkingLotName = intent.getStringExtra("parking_lots_name");
        }
    }

    private class PaymentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.monthly_card_confirm_order_btn) {
                Intent intent = new Intent();
                intent.setClass(ShellParkConfirmOrderActivity.this,
                        ShellParkPaymentMethodActivity.class);
                // The temporary response is attached only when it is not null. The monthly branch
                // forwards its three values unchecked.
                if (isTemporary) {
                    intent.putExtra("order_type", 2);
                    if (temporaryPaymentResponse != null) {
                        intent.putExtra(
                                "temporarypaymentresponse", temporaryPaymentResponse);
                    }
                } else {
                    intent.putExtra("order_type", 1);
                    intent.putExtra("car_num", carNum);
                    intent.putExtra("order", priceItem);
                    intent.putExtra("parking_lots_name", parkingLotName);
                }
                ActivityUtils.startActivity(ShellParkConfirmOrderActivity.this, intent);
            }
        }
    }
}
