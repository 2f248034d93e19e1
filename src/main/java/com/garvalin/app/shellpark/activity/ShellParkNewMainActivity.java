/*
 * Hosts the app's three main pages (home, one-day insurance and personal center) in a ViewPager
 * driven by a bottom TabLayout. On creation it asks for any missing runtime permissions, applies
 * status-bar padding, builds the tabs, and may start an automatic login. Auto-login runs only when
 * the session is neither logged in nor pending and the saved auto_login flag is on. The request
 * goes through LoginCallback, which updates UserSession and announces the outcome with a
 * "login_success" or "login_failure" broadcast. Back presses go through MainHandler, which resets
 * a flag so that leaving needs two presses within three seconds.
 */
package com.garvalin.app.shellpark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.DesUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.libcommon.util.SpUtils;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.fragment.HomeFragment;
import com.garvalin.app.shellpark.fragment.OneDayInsuranceFragment;
import com.garvalin.app.shellpark.fragment.PersonalCenterFragment;
import com.garvalin.app.shellpark.vo.LoginRequest;
import com.garvalin.app.shellpark.vo.LoginResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 主界面
 */
public class ShellParkNewMainActivity extends ShellParkBaseActivity {

    private static final String LOG_TAG = ShellParkNewMainActivity.class.getSimpleName();

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private MainPagerAdapter pagerAdapter;

    /**
     * True between a first back press and the delayed handler message that clears it.
     */
    private boolean backPressedOnce = false;

    /**
     * Bound to the thread that creates the activity, which is the main thread. Its only job is to
     * clear backPressedOnce after a delay.
     */
    private Handler handler = new MainHandler();

    private LoginCallback loginCallback = new LoginCallback();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so the permission prompt is issued as soon as the
        // activity is created.
        requestRuntimePermissions();

        ViewGroup rootLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_shellpark_new_main, null, false);
        if (DeviceUtil.supportsTranslucentStatus()){
            // When translucent status is supported, the content is pushed down by the status-bar
            // height, and the space behind the status bar is filled with the dark blue background.
            rootLayout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            rootLayout.setBackgroundResource(R.color.colorDarkerBlue);
        }

        setContentView(rootLayout);

        initTabs();

        autoLogin();
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and arms the flag for 3000 ms. For example, presses
        // at t=0 and t=1500 ms exit, but a second press at t=3500 ms arrives after the reset and
        // starts the cycle again.
        if (backPressedOnce) {

            super.onBackPressed();
        } else {
            ToastUtils.showToast(this, getString(R.string.pp_re_press_back_button));
            handler.sendEmptyMessageDelayed(MainHandler.WHAT_DELAY_BACK_PRESS, 3000);
            backPressedOnce = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions() {
        // Runtime permissions exist only from Android M onward. Earlier versions skip this whole
        // block.
        if (DeviceUtil.isMarshmallowOrLater()) {
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_NOTIFICATION_POLICY) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }

            // Only the permissions not yet granted are requested, all in one call. When all five
            // are already granted, no dialog appears.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            }
        }
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.main_bottom_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // The fragment list is built once. Their order fixes the tab order: 0 home, 1 insurance, 2
        // personal center.
        if (pagerAdapter == null) {
            List<Fragment> fragments = new ArrayList<>();
            fragments.add(new HomeFragment());
            fragments.add(new OneDayInsuranceFragment());
            fragments.add(new PersonalCenterFragment());
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        }
        //设置页面保持数量为3（不包括自身）
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab for each adapter page. The getTabAt(0..2) calls below
        // rely on this having run first, with exactly three pages.
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflater = LayoutInflater.from(this);
        View tabView;
        tabView = inflater.inflate(R.layout.layout_main_bottom_tab0, null, false);
        tabLayout.getTabAt(0).setCustomView(tabView);
        tabView = inflater.inflate(R.layout.layout_main_bottom_tab1, null, false);
        tabLayout.getTabAt(1).setCustomView(tabView);
        tabView = inflater.inflate(R.layout.layout_main_bottom_tab2, null, false);
        tabLayout.getTabAt(2).setCustomView(tabView);


    }

    /**
     * 自动使用默认保存账号密码登录app
     */
    private void autoLogin() {
        // Skips the request if a login already succeeded or another one is in flight, which avoids
        // sending duplicate login requests. It also skips it unless the user turned on auto login.
        if (!UserSession.getInstance().isLoggedIn() && !UserSession.getInstance().isPending() &&
                SpUtils.getBoolean(this, this.getPackageName(), "auto_login", false)) {
            String loginRawInfo = DesUtils.decryptWithDefaultKey(SpUtils.getString(this, getPackageName(), "login_key"));
            // The decrypted value is expected to be "phone,password". Text without a comma is
            // ignored. With more than one comma, only the first two fields are used.
            if (! TextUtils.isEmpty(loginRawInfo) && loginRawInfo.contains(",")) {
                String[] userData = loginRawInfo.split(",");
                showLoadingWithText(getString(R.string.pp_is_auto_login));

                LoginRequest lr = new LoginRequest();
                lr.phoneNum = userData[0];
                lr.password = userData[1];
                ParkApi.login(lr, loginCallback);
                // The pending flag is set once the request is queued. Every LoginCallback path
                // clears it again.
                UserSession.getInstance().setPending(true);
                showLoading();
            }
        }
    }

    private static class MainPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // get throws IndexOutOfBoundsException for a position outside the list.
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    private class MainHandler extends Handler {
        /**
         * The only message code this handler reacts to. Any other code is ignored.
         */
        public static final int WHAT_DELAY_BACK_PRESS = 0x1001;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DELAY_BACK_PRESS:
                    backPressedOnce = false;
                    break;
                default:
                    break;
            }
        }
    }

    private class LoginCallback extends HttpCallback<LoginResponse> {
        @Override
        protected void onResponseSuccess(Response call, ResponseResult result, LoginResponse data) {
            // A null result is treated as an empty response. On respCode 0 the login data is saved
            // as JSON under "login_info" and stored in the session. Any other code only shows
            // respDesc in a toast.
            if (result != null) {
                if (result.respCode == 0) {
                    SpUtils.putString(ShellParkNewMainActivity.this, getPackageName(), "login_info", JSON.toJSONString
                            (data));
                    UserSession.getInstance().setLoginResponse(data);
                } else {
                    ToastUtils.showToast(ShellParkNewMainActivity.this, result.respDesc);
                }
            } else {
                showErrorDialog(getString(R.string.pp_return_data_null));
            }
            dismissLoading();
            UserSession.getInstance().setPending(false);
            // The broadcast follows the session's state after this response, not just the
            // respCode. So a rejected login while already logged in would still send
            // "login_success".
            Intent loginResultIntent = new Intent(UserSession.getInstance().isLoggedIn() ? "login_success" : "login_failure");
            sendBroadcast(loginResultIntent);
        }

        @Override
        protected void onResponseFailure(int httpCode) {
            Logger.debug(LOG_TAG, "onResponseFailure() httpResponseCode =  " + httpCode);
            dismissLoading();
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpCode)));
            UserSession.getInstance().setPending(false);
            Intent loginFailedIntent = new Intent("login_failure");
            sendBroadcast(loginFailedIntent);
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(LOG_TAG, "onFailure() " + e.getMessage());
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
            UserSession.getInstance().setPending(false);
            Intent loginFailedIntent = new Intent("login_failure");
            sendBroadcast(loginFailedIntent);
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_json_parse_failure));
            UserSession.getInstance().setPending(false);
            Intent loginFailedIntent = new Intent("login_failure");
            sendBroadcast(loginFailedIntent);
        }

    }

}
