/*
 * Shows whether Alipay password-free payment is open for the signed-in user, and lets the user
 * open it or go to the unbind screen. Every onStart queries the current state with the session
 * token. Until the answer arrives, the bound text, the unbind link and the add-bind area stay
 * hidden; then showBoundState or showUnboundState reveals one set and stores the flag in
 * UserSession. Opening sends a switch request, and a successful reply carries a hex string that is
 * decoded to text and launched as an alipays link. The right-hand text in the title bar opens the
 * opening instructions.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.HexUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.QueryAlipayFreePwdPaymentResponse;
import com.garvalin.app.shellpark.vo.UserSwitchFreePasswordPaymentRequest;
import com.garvalin.app.shellpark.vo.UserSwitchFreePasswordPaymentResponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * 免密支付
 */
public class ShellParkFreePwdPaymentActivity extends ShellParkNormalBaseActivity{

    private static final String TAG = ShellParkFreePwdPaymentActivity.class.getSimpleName();
    private TextView tipTextView;
    private TextView bindedTextView;
    private TextView unbindTextView;
    private View addBindLayout;
    private View addBindButton;
    /**
     * The three handlers are created once and reused for every click and request.
     */
    private ClickHandler clickListener = new ClickHandler();
    private SwitchPaymentCallback switchCallback = new SwitchPaymentCallback();
    private QueryPaymentCallback queryCallback = new QueryPaymentCallback();

    @Override
    protected void onCreate(@Nullable Bundle savesInstanceState) {
        super.onCreate(savesInstanceState);
        setTitleText(R.string.pp_free_pwd_payment);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Querying in onStart, not in onCreate, refreshes the view each time the screen comes
        // back, for example after the unbind screen or Alipay closes.
        ParkApi.querySecretPayment(UserSession.getInstance().getToken(), queryCallback);
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_free_pwd_payment;
    }


    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }
    
    /**
     * Tapping the right-hand title text, which initViews sets up, opens the opening instructions.
     */
    @Override
    protected void onRightButtonClick() {
        ActivityUtils.startActivity(this, ShellParkOpenInstructionsActivity.class);
    }


    private void initViews() {
        findViewById(R.id.free_pwd_payment_instruction_tv).setOnClickListener(clickListener);
        addBindButton = findViewById(R.id.free_pwd_payment_add_bind_btn);
        addBindButton.setOnClickListener(clickListener);

        tipTextView = (TextView) findViewById(R.id.free_pwd_payment_tip_tv);
        unbindTextView = (TextView) findViewById(R.id.free_pwd_payment_unbind_tv);
        unbindTextView.setOnClickListener(clickListener);
        addBindLayout = findViewById(R.id.free_pwd_payment_add_bind_layout);
        addBindButton.setOnClickListener(clickListener);
        bindedTextView = (TextView) findViewById(R.id.free_pwd_payment_binded_tv);
        bindedTextView.setOnClickListener(clickListener);
        
        showRightText();
        setRightText(R.string.pp_open_instruction);

        // 查询结果返回前全部隐藏
        bindedTextView.setVisibility(View.INVISIBLE);
        addBindLayout.setVisibility(View.INVISIBLE);
        unbindTextView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Besides switching the views, both state methods write the result into UserSession, so the
     * session holds the last state this screen received.
     */
    private void showBoundState() {
        bindedTextView.setVisibility(View.VISIBLE);
        addBindLayout.setVisibility(View.INVISIBLE);
        unbindTextView.setVisibility(View.VISIBLE);
        UserSession.getInstance().setAlipayFreePwdOpen(true);
    }

    private void showUnboundState() {
        bindedTextView.setVisibility(View.INVISIBLE);
        addBindLayout.setVisibility(View.VISIBLE);
        unbindTextView.setVisibility(View.INVISIBLE);
        UserSession.getInstance().setAlipayFreePwdOpen(false);
    }
    
    private class QueryPaymentCallback extends HttpCallback<QueryAlipayFreePwdPaymentResponse> {

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() e = " + e.getMessage());
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, QueryAlipayFreePwdPaymentResponse responseData) {
            // A null result is ignored. With respCode 0, a status of "1" means bound, and any
            // other value, null included, means unbound. A zero code with a null body changes
            // nothing, so all three views stay hidden.
            if (result != null) {
                Logger.debug(TAG, "onResponse() json = " + result.message);
                if (result.respCode == 0) {
                    if (responseData != null) {
                        String status = responseData.status;
                        if (TextUtils.equals(status, "1")) {
                            showBoundState();
                        } else {
                            showUnboundState();
                        }
                    }
                } else {
                    String errorMessage = result.respDesc;
                    // A nonzero respCode shows the server's description in an error dialog, and
                    // the views stay hidden.
                    showErrorDialog(errorMessage);
                }
            }
        }
    }

    private class SwitchPaymentCallback extends HttpCallback<UserSwitchFreePasswordPaymentResponse> {

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, UserSwitchFreePasswordPaymentResponse object) {
            Logger.debug(TAG, "onResponseSuccess() json = " + result.message);
            if (result.respCode == 0) {
                try {
                    // The link arrives as hex: the bytes are decoded as UTF-8 and appended to the
                    // alipays URL. Any exception on the way, such as one from a null body, from
                    // the decoding or from starting the Intent, ends in the pp_open_alipay_fail
                    // dialog.
                    String longAlipayCodeHex = object.alipayLongString;
                    byte[] longAlipayCodeBytes = HexUtils.hexToBytes(longAlipayCodeHex);
                    String longAlipayCode = new String(longAlipayCodeBytes, "UTF-8");
                    String url = "alipays://platformapi/startapp?appId=20000067&url=" + longAlipayCode;
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ActivityUtils.startActivity(ShellParkFreePwdPaymentActivity.this, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(getString(R.string.pp_open_alipay_fail));
                }
            } else {
                String errorMessage = result.respDesc;
                // A nonzero respCode only toasts respDesc. The bound state is not changed here;
                // the next onStart query reads it again.
                ToastUtils.showToast(ShellParkFreePwdPaymentActivity.this, errorMessage);
            }
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.error(TAG, "onFailure() e = " + e.getMessage());
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
        }
    }
    
    private class ClickHandler implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.free_pwd_payment_instruction_tv:
                    ActivityUtils.startActivity(ShellParkFreePwdPaymentActivity.this, ShellParkFreePwdInstructionActivity.class);
                    break;
                case R.id.free_pwd_payment_unbind_tv:
                    ActivityUtils.startActivity(ShellParkFreePwdPaymentActivity.this, ShellParkFreePwdUnbindActivity.class);
                    break;
                case R.id.free_pwd_payment_add_bind_btn:
                    UserSwitchFreePasswordPaymentRequest request = new UserSwitchFreePasswordPaymentRequest();
                    // 1 表示开启
                    request.isOpen = "1";
                    // SwitchPaymentCallback handles the reply. The bound and unbound views change
                    // only after a later query, not on this reply.
                    ParkApi.switchAliFreePwdPayment(UserSession.getInstance().getToken(), request, switchCallback);
                    break;
            }
        }
    }
}
