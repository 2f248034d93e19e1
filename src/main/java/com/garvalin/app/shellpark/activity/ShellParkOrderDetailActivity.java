/*
 * Shows one parking payment transaction from a TransactionInfo passed in the Intent. onCreate must
 * run in this order: the base class inflates the content layout, bindViews looks up the text
 * views, the transaction is read, and initViews chooses a layout. A type value of 0 shows the
 * temporary-parking rows (entry time, park time, pay time). Any other value shows the monthly rows
 * (recharge period, end date, pay time). The matching fill method writes the shared fields and the
 * fields for its mode, and payment codes are turned into labels by getPaymentMethodName.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.vo.TransactionInfo;

/**
 * 订单详情界面，包含临时缴费及包月费缴费
 */
public class ShellParkOrderDetailActivity extends ShellParkNormalBaseActivity {
    private static final String TAG = ShellParkOrderDetailActivity.class.getSimpleName();

    private TextView parkNameText;
    private TextView typeText;
    private TextView tranMoneyText;
    private TextView carPlateText;
    private TextView codeText;
    private TextView payMethodText;
    private TextView rechargePeriodText;
    private TextView endDateText;
    private TextView enterTimeText;
    private TextView parkTimeText;
    private TextView payTimeTempText;
    private TextView payTimeMonthText;
    private TransactionInfo transactionInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Safe to call here because super.onCreate has already found the title view.
        setTitleText(R.string.pp_order_detail);
        bindViews();
        // Must come before initViews, which reads transactionInfo.type straight away.
        transactionInfo = getTransactionInfoFromIntent();
        initViews();
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    private void initViews() {
        // The type arrives as a string: "0" selects the temporary layout and "1" or any other
        // number selects the monthly one; a non-numeric string makes parseInt throw.
        if (Integer.parseInt(transactionInfo.type) == 0) {
            showTempLayout();
        } else {
            showMonthLayout();
        }
    }



    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_order_detail_content;
    }

    /**
     * Both modes' views are looked up here once; the show methods only switch their visibility.
     */
    private void bindViews() {
        //params fixed
        typeText = (TextView) findViewById(R.id.order_detail_type_tv);
        parkNameText = (TextView) findViewById(R.id.order_detail_parkName_tv);
        codeText = (TextView) findViewById(R.id.order_detail_code_tv);
        carPlateText = (TextView) findViewById(R.id.order_detail_carPlate_tv);

        //params vary
        enterTimeText = (TextView) findViewById(R.id.order_detail_enterTime_tv);
        rechargePeriodText = (TextView) findViewById(R.id.order_detail_rechargePeriod_tv);
        payTimeTempText = (TextView) findViewById(R.id.order_detail_payTime_temp_tv);
        endDateText = (TextView) findViewById(R.id.order_detail_endDate_tv);
        parkTimeText = (TextView) findViewById(R.id.order_detail_parkTime_tv);
        payTimeMonthText = (TextView) findViewById(R.id.order_detail_payTime_month_tv);
        payMethodText = (TextView) findViewById(R.id.order_detail_payMethod_tv);
        tranMoneyText = (TextView) findViewById(R.id.order_detail_tranMoney_tv);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden monthly rows take no space and the visible
     * rows close up.
     */
    private void showTempLayout() {
        enterTimeText.setVisibility(View.VISIBLE);
        rechargePeriodText.setVisibility(View.GONE);
        payTimeTempText.setVisibility(View.VISIBLE);
        endDateText.setVisibility(View.GONE);
        parkTimeText.setVisibility(View.VISIBLE);
        payTimeMonthText.setVisibility(View.GONE);
        fillTempFields();
    }

    private void showMonthLayout() {
        enterTimeText.setVisibility(View.GONE);
        rechargePeriodText.setVisibility(View.VISIBLE);
        payTimeTempText.setVisibility(View.GONE);
        endDateText.setVisibility(View.VISIBLE);
        parkTimeText.setVisibility(View.GONE);
        payTimeMonthText.setVisibility(View.VISIBLE);
        fillMonthFields();
    }


    private void fillTempFields() {
        // Each label is built by joining a localized prefix with the raw field value, e.g. the
        // car-plate prefix followed by transactionInfo.carPlate.
        typeText.setText(Integer.parseInt(transactionInfo.type) == 0 ? R.string.pp_temp_fee : R.string.pp_month_cast_fee);
        parkNameText.setText(transactionInfo.parkName);
        codeText.setText(getString(R.string.pp_transactionCode) + transactionInfo.transaction_code);
        carPlateText.setText(getString(R.string.pp_carPlate) + transactionInfo.carPlate);

        enterTimeText.setText(getString(R.string.pp_enterTime) + transactionInfo.enter_time);
        payTimeTempText.setText(getString(R.string.pp_payTime) + transactionInfo.transaction_time);
        parkTimeText.setText(getString(R.string.pp_parkTime) + transactionInfo.parkTime);
        payMethodText.setText(getString(R.string.pp_payment_method) + getPaymentMethodName(transactionInfo.transaction_method));
        // The amount is shown as given, with no prefix or formatting.
        tranMoneyText.setText(transactionInfo.tranMoney);
    }

    private void fillMonthFields() {
        typeText.setText(Integer.parseInt(transactionInfo.type) == 0 ? R.string.pp_temp_fee : R.string.pp_month_cast_fee);
        parkNameText.setText(transactionInfo.parkName);
        codeText.setText(getString(R.string.pp_transactionCode) + transactionInfo.transaction_code);
        carPlateText.setText(getString(R.string.pp_carPlate) + transactionInfo.carPlate);

        rechargePeriodText.setText(getString(R.string.pp_rechargePeriod) + transactionInfo.rechargePeriod);
        endDateText.setText(getString(R.string.pp_endDate) + transactionInfo.end_date);
        payTimeMonthText.setText(getString(R.string.pp_payTime) + transactionInfo.transaction_time);
        payMethodText.setText(getString(R.string.pp_payment_method) + getPaymentMethodName(transactionInfo.transaction_method));
        tranMoneyText.setText(transactionInfo.tranMoney);
    }

    //0 cash  2 etc 3 unionPay  4 others 5 weChat 6 alipay
    private String getPaymentMethodName(String transaction_method) {
        // Codes not handled by a case, such as 1 or 7, keep the cash label set on the next line.
        // For example, "5" maps to the WeChat label.
        int index = Integer.parseInt(transaction_method);
        String transManner = getString(R.string.pp_cash_payment);
        switch (index) {

            case 0:
                transManner = getString(R.string.pp_cash_payment);
                break;
            case 2:
                transManner = getString(R.string.pp_etc_payment);
                break;
            case 3:
                transManner = getString(R.string.pp_unionpay);
                break;
            case 4:
                transManner = getString(R.string.pp_other_payment);
                break;
            case 5:
                transManner = getString(R.string.pp_we_chat);
                break;
            case 6:
                transManner = getString(R.string.pp_alipay);
                break;
        }
        return transManner;
    }

    private TransactionInfo getTransactionInfoFromIntent() {
        // The key must match the one the launching screen used to store the TransactionInfo.
        return (TransactionInfo) getIntent().getSerializableExtra("key_order_detail");
    }
}
