/*
 * Runs a screen with one unbind button. Tapping it sends a free-password payment switch request
 * through ParkApi, with isOpen set to "0" and the current session token. The reply goes to
 * UnbindCallback. A zero respCode opens a reusable confirmation dialog with the success text. Any
 * other code shows the server's description in an error dialog. Transport and HTTP failures are
 * only logged, so the user sees no message for them.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.vo.UserSwitchFreePasswordPaymentRequest;

import java.io.IOException;

import okhttp3.Response;

/**
 * 解绑设置免密支付页面
 */
public class ShellParkFreePwdUnbindActivity extends ShellParkNormalBaseActivity implements View.OnClickListener {
    private static final String TAG = ShellParkFreePwdUnbindActivity.class.getSimpleName();
    /**
     * Created on first use in showDialogContent and reused after that, so every success on this
     * screen shows the same dialog instance.
     */
    private ShellParkNormalDialog1 confirmDialog;
    /**
     * One callback instance serves every unbind request from this screen, including repeated taps
     * made before an earlier reply arrives.
     */
    private UnbindCallback unbindCallback = new UnbindCallback();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_free_pwd_payment);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_free_pwd_unbind_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    /**
     * The text is set on each call before show, so a reused dialog shows the message passed in
     * this time, not the one from an earlier call.
     */
    private void showDialogContent(int contentId) {
        if (confirmDialog == null) {
            confirmDialog = new ShellParkNormalDialog1(this);
        }
        confirmDialog.setDialogContentTextID(contentId);
        confirmDialog.show();
    }


    private void initViews() {
        findViewById(R.id.free_pwd_unbind_btn).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.free_pwd_unbind_btn:
                // Only isOpen is filled in on the request. The token is read from UserSession at
                // tap time, so a token that changed after onCreate is still the one sent.
                UserSwitchFreePasswordPaymentRequest reqData = new UserSwitchFreePasswordPaymentRequest();
                reqData.isOpen = "0";
                ParkApi.switchAliFreePwdPayment(UserSession.getInstance().getToken(), reqData, unbindCallback);
                break;
            default:
                // Ids other than the unbind button go to the base class handler.
                super.onClick(v);
                break;
        }
    }

    /**
     * The type parameter is the request class, so the parsed data arrives as that type, but
     * onResponseSuccess never reads it.
     */
    private class UnbindCallback extends HttpCallback<UserSwitchFreePasswordPaymentRequest> {
        @Override
        protected void onFailure(IOException e) {
            Logger.error(TAG, "onFailure() e = " + e.getMessage());
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult
                responseResult, UserSwitchFreePasswordPaymentRequest data) {
            // A null result is dropped with no feedback. Only a non-null result with respCode 0
            // reaches the success dialog.
            if (responseResult != null) {
                int respCode = responseResult.respCode;
                String respDesc = responseResult.respDesc;
                if (respCode == 0) {
                    showDialogContent(R.string.pp_unbind_success);
                } else {
                    // The server's respDesc is passed to the error dialog as it is.
                    showErrorDialog(respDesc);
                }
            }
        }
    }

}
