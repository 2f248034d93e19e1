/*
 * Shows a screen for supplementary information whose confirm button fetches the monthly pass order
 * for the car and parking lot named in the starting Intent, then opens the recharge screen. The
 * button's listener builds a SelectMonthlyCardOrderRequest from the car_num and parking_lots_id
 * extras and sends it with the session token. PricesCallback then either starts
 * ShellParkRechargeMonthlyCardActivity with the response and the car number, or toasts the
 * server's description.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.SelectMonthlyCardOrderRequest;
import com.garvalin.app.shellpark.vo.SelectMonthlyCardOrderResponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * 补充信息
 */
public class ShellParkFinishCompleteInfoActivity extends ShellParkNormalBaseActivity{

    private static final String TAG = ShellParkFinishCompleteInfoActivity.class.getSimpleName();
    /**
     * Created along with the activity. It only reads pricesCallback when clicked, and by then
     * every field, including the one declared below, is initialized.
     */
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
                    // This screen is not finished here, so Back returns to it. The recharge screen
                    // reads the pass's prices, so they are fetched first.
                    SelectMonthlyCardOrderRequest request = new SelectMonthlyCardOrderRequest();
                    // A missing extra goes into the request as null. PricesCallback passes the
                    // same car_num extra on to the next screen.
                    request.carNum = getIntent().getStringExtra("car_num");
                    request.parkingLotsID = getIntent().getStringExtra("parking_lots_id");
                    ParkApi.selectMonthlyCardOrder(UserSession.getInstance().getToken(), request, pricesCallback);
                    break;
            }
        }
    }

    private final PricesCallback pricesCallback = new PricesCallback();

    private class PricesCallback extends HttpCallback<SelectMonthlyCardOrderResponse> {
        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, SelectMonthlyCardOrderResponse data) {
            // The success path needs both a zero respCode and a non-null body. A zero code with no
            // body also ends in the toast with respDesc.
            if (result.respCode == 0 && data != null) {
                Intent intent = new Intent(ShellParkFinishCompleteInfoActivity.this, ShellParkRechargeMonthlyCardActivity.class);
                // The whole response object is handed to the recharge screen under the key
                // get_monthly_payment.
                intent.putExtra("get_monthly_payment", data);
                intent.putExtra("car_num", getIntent().getStringExtra("car_num"));
                ActivityUtils.startActivity(ShellParkFinishCompleteInfoActivity.this, intent);
            } else {
                ToastUtils.showToast(ShellParkFinishCompleteInfoActivity.this, result.respDesc);
            }
        }

        /** Transport and HTTP failures only log, as on the screen before this one. */
        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() e = " + e.getMessage());
        }
    }
}
