/*
 * Shows the settings screen, whose about, FAQ, change-password and logout entries are all handled
 * by one shared ClickListener that switches on the view id. The change-password entry and the
 * logout button are shown only if UserSession reports a logged-in user when the screen is created.
 * Logout shows a loading indicator and sends ParkApi.logOut with the session token. LogoutCallback
 * hides the indicator in every outcome. On respCode 0 it clears the stored login info, turns off
 * auto login, empties the session and opens the login screen; otherwise it shows an error dialog.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.SpUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkSettingActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkSettingActivity.class.getSimpleName();

    /**
     * The listener and the callback are created once in the constructor and shared by all buttons
     * and by every logout request.
     */
    private ClickListener clickListener;
    private LogoutCallback logoutCallback;

    public ShellParkSettingActivity() {
        clickListener = new ClickListener();
        logoutCallback = new LogoutCallback();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_setting);

        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_setting_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    private void initViews() {
        findViewById(R.id.setting_about_btn).setOnClickListener(clickListener);

        // The change-password row is cast to FrameLayout so its visibility can be set below
        // together with the logout button.
        FrameLayout changePwdLayout = (FrameLayout) findViewById(R.id.setting_change_pwd_btn);
        changePwdLayout.setOnClickListener(clickListener);
        findViewById(R.id.setting_faq_btn).setOnClickListener(clickListener);
        Button logoutButton = (Button) findViewById(R.id.setting_logout_btn);
        logoutButton.setOnClickListener(clickListener);

        // This is checked only once, in onCreate, so logging in or out while this screen stays
        // open does not update the two entries.
        if (UserSession.getInstance().isLoggedIn()) {
            changePwdLayout.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            changePwdLayout.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }
    }

    private void openFaq() {
        ActivityUtils.startActivity(this, ShellParkFAQActivity.class);
    }

    private void openAbout() {
        ActivityUtils.startActivity(this, ShellParkAboutActivity.class);
    }

    /**
     * The change-password entry opens the find-password screen.
     */
    private void openFindPwd() {
        ActivityUtils.startActivity(this, ShellParkFindPwdActivity.class);
    }


    /**
     * The loading indicator stays up until one of LogoutCallback's four handlers calls
     * dismissLoading.
     */
    private void logout() {
        showLoading();

        ParkApi.logOut(UserSession.getInstance().getToken(), logoutCallback);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Ids not handled here fall into default and do nothing.
            switch (id) {
                case R.id.setting_about_btn:
                    openAbout();
                    break;

                case R.id.setting_faq_btn:
                    openFaq();
                    break;

                case R.id.setting_change_pwd_btn:
                    openFindPwd();
                    break;

                case R.id.setting_logout_btn:
                    logout();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * With Object as the type parameter, the parsed body is not used; only respCode and respDesc
     * of the ResponseResult decide the outcome.
     */
    private class LogoutCallback extends HttpCallback<Object> {

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();

            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int code) {
            dismissLoading();

            // The error code is formatted into the pp_data_error message, so code 500 gives that
            // string with "500" filled in.
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
        }

        @Override
        protected void onResponseSuccess(Response rawResponse, ResponseResult baseResponse, Object response) {
            dismissLoading();

            if (baseResponse != null) {

                // A respCode of 0 is the only success; any other code shows the server's respDesc
                // text.
                if (baseResponse.respCode == 0) {

                    Intent intent = new Intent();
                    intent.setClass(ShellParkSettingActivity.this, ShellParkLoginActivity.class);
                    // These extras tell the login screen which activity sent the user and that the
                    // user chose to quit.
                    intent.putExtra("from_activity_name", ShellParkSettingActivity.this.getClass().getName());
                    intent.putExtra("quit_login", true);

                    // The preferences file is named after the package. Removing login_info,
                    // setting auto_login to false and nulling the session's login response all
                    // happen before the login screen starts. This activity does not finish itself
                    // here.
                    SpUtils.remove(ShellParkSettingActivity.this, ShellParkSettingActivity.this.getPackageName(), "login_info");
                    SpUtils.putBoolean(ShellParkSettingActivity.this, ShellParkSettingActivity.this.getPackageName(), "auto_login", false);
                    UserSession.getInstance().setLoginResponse(null);

                    startActivity(intent);

                } else {
                    String errorMsg = baseResponse.respDesc;

                    showErrorDialog(errorMsg);
                }

            } else {
                // A null ResponseResult on a successful response gets its own message, separate
                // from parse errors.
                showErrorDialog(getString(R.string.pp_return_data_null));
            }


        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();

            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }
    }
}
