/*
 * Shows the signed-in user's nickname, car counts and avatar from UserSession and routes taps to
 * the account screens. onCreate fills the views from the cached session; each later resume while
 * logged in re-fetches user info and redraws through LoginCallback. Most buttons open their screen
 * only when logged in and otherwise open the login screen. A server reply of 40002 opens a
 * two-button dialog whose confirm, returned with code 39321, calls AccountUtils.logout.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.libimage.ImageLoaderHelper;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.LoginResponse;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkPersonalCenterActivity extends ShellParkBaseActivity
        implements View.OnClickListener, ShellParkNormalDialog1.DialogButtonClickListener {

    private static final String LOG_TAG = ShellParkPersonalCenterActivity.class.getSimpleName();
    private TextView accountTv;
    private TextView certifiedCountTv;
    private TextView notCertifiedCountTv;
    private ImageView headPortrait;
    private LoginCallback loginCallback = new LoginCallback();
    /**
     * False until the first onResume, which lets that first resume skip a refresh that would
     * repeat what onCreate just drew.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so top padding can be added before it becomes the content
        // view.
        ViewGroup layout = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.activity_shellpark_personal_center, null, false);
        if (DeviceUtil.supportsTranslucentStatus()) {
            // With a translucent status bar the content would start under it, so the bar's height
            // is used as top padding and the dark background fills that strip.
            int padding = ScreenUtil.getStatusBarHeight(this);
            layout.setPadding(0, padding, 0, 0);
            layout.setBackgroundResource(R.color.colorDarkerBlue);
        }
        setContentView(layout);
        bindViews();
        updateUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the screen runs onResume once and only sets the flag; coming back from, say,
        // settings while logged in sends one refresh request.
        if (resumed && UserSession.getInstance().isLoggedIn()) {
            ParkApi.refreshUserInfo(UserSession.getInstance().getToken(),loginCallback);
        } else {
            resumed = true;
        }
    }

    @Override
    public void onDialogConfirmButtonClick(int code) {
        // Only the code passed to showDialogWithButtons in LoginCallback leads to logout; any
        // other code is ignored.
        if (code == 39321) {
            AccountUtils.logout(this);
        }
    }

    private void updateUserInfo() {
        UserSession session = UserSession.getInstance();
        String nickName = session.getNickName();
        String certifiedCarCount = session.getCarCount();
        String notCertifiedCarCount = session.getNotCertifiedCarCount();
        String url = session.getHeadUrl();
        // Logged-in state is judged by a cached login response. Without one the counts are made
        // INVISIBLE, not GONE, so the header keeps its height.
        if (session.getLoginResponse() != null) {
            accountTv.setText(nickName);
            certifiedCountTv.setText(getString(R.string.pp_certified_car_count,certifiedCarCount));
            notCertifiedCountTv.setText(getString(R.string.pp_not_certified_car_count,notCertifiedCarCount));
            certifiedCountTv.setVisibility(View.VISIBLE);
            notCertifiedCountTv.setVisibility(View.VISIBLE);
        } else {
            accountTv.setText(R.string.pp_please_login);
            certifiedCountTv.setVisibility(View.INVISIBLE);
            notCertifiedCountTv.setVisibility(View.INVISIBLE);
        }

        // With an empty URL the avatar is left as it was, with no placeholder set.
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderHelper.getInstance().displayImage(headPortrait, url);
        }
    }

    private void bindViews() {
        // Every button routes to onClick below, so a new button needs both a listener here and a
        // case there.
        this.findViewById(R.id.personal_center_my_car_btn).setOnClickListener(this);
        this.findViewById(R.id.personal_center_my_order_btn).setOnClickListener(this);
        this.findViewById(R.id.personal_center_parking_record_btn).setOnClickListener(this);
        this.findViewById(R.id.personal_center_customer_service_btn).setOnClickListener(this);
        this.findViewById(R.id.personal_center_head_portrait_iv).setOnClickListener(this);
        this.findViewById(R.id.personal_center_setting_btn).setOnClickListener(this);
        this.findViewById(R.id.personal_center_back_btn).setOnClickListener(this);
        this.findViewById(R.id.personal_center_free_pwd_payment_btn).setOnClickListener(this);

        this.accountTv = (TextView) this.findViewById(R.id.personal_center_account_tv);
        this.certifiedCountTv = (TextView) this.findViewById(R.id.personal_center_certified_count_tv);
        this.notCertifiedCountTv = (TextView) this.findViewById(R.id.personal_center_not_certified_count_tv);
        // The same view is the avatar image and the button that opens personal info or login.
        this.headPortrait = (ImageView) this.findViewById(R.id.personal_center_head_portrait_iv);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.personal_center_back_btn:
                this.finish();
                break;
            case R.id.personal_center_setting_btn:
                ActivityUtils.startActivity(this, ShellParkSettingActivity.class);
                break;
            case R.id.personal_center_customer_service_btn:
                ActivityUtils.startActivity(this, ShellParkCustomerServiceActivity.class);
                break;
            case R.id.personal_center_head_portrait_iv:
                // Five destinations (personal info, my car, my order, parking record,
                // free-password payment) need a login; settings and customer service open without
                // one.
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(this, ShellParkPersonalInfoActivity.class);
                } else {
                    ActivityUtils.startActivity(this, ShellParkLoginActivity.class);
                }
                break;
            case R.id.personal_center_my_car_btn:
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(this, ShellParkMyCarActivity.class);
                } else {
                    ActivityUtils.startActivity(this, ShellParkLoginActivity.class);
                }
                break;
            case R.id.personal_center_my_order_btn:
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(this, ShellParkMyOrderActivity.class);
                } else {
                    ActivityUtils.startActivity(this, ShellParkLoginActivity.class);
                }

                break;
            case R.id.personal_center_parking_record_btn:
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(this, ShellParkParkingRecordActivity.class);
                } else {
                    ActivityUtils.startActivity(this, ShellParkLoginActivity.class);
                }

                break;
            case R.id.personal_center_free_pwd_payment_btn:
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(this, ShellParkFreePwdPaymentActivity.class);
                } else {
                    ActivityUtils.startActivity(this, ShellParkLoginActivity.class);
                }

                break;

        }
    }

    /**
     * A single instance is reused by every refresh from onResume.
     */
    private class LoginCallback extends HttpCallback<LoginResponse> {

        @Override
        protected void onFailure(IOException e) {
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int responseCode) {
            // The HTTP status code is shown inside the error text, e.g. a 500 reply puts "500"
            // into the data-error message.
            showErrorDialog(getString(R.string.pp_data_error,String.valueOf(responseCode)));
        }

        @Override
        protected void onResponseSuccess(Response response,
                                         ResponseResult baseResponse, LoginResponse data) {
            if (baseResponse != null) {
                Logger.debug(LOG_TAG, "onResponseSuccess() json = " + baseResponse.message);
                int respCode = baseResponse.respCode;
                // The new data is stored in the session first, because updateUserInfo reads only
                // the session and not the callback data.
                if(respCode == 0) {
                    UserSession.getInstance().setLoginResponse(data);
                    updateUserInfo();
                } else if (respCode == 40002) {
                    // The activity is its own dialog listener, so a confirm on this dialog returns
                    // 39321 to onDialogConfirmButtonClick.
                    showDialogWithButtons(39321, getString(R.string.pp_invalid_token_re_login), ShellParkPersonalCenterActivity.this);
                } else {
                    String errorMsg = baseResponse.respDesc;
                    showErrorDialog(errorMsg);
                }
            } else {
                // A success call without a parsed base response is reported as empty data and
                // leaves the session unchanged.
                showErrorDialog(getString(R.string.pp_return_data_null));
            }
        }

        @Override
        protected void onParseError(Exception e) {
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }
    }
}
