/*
 * Shows a customer service page with three buttons: the official website, the official Weibo page
 * and a phone call. Each button hands a string resource to an ActivityUtils helper. One click
 * listener routes each button by view id to a small method.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.shellpark.R;

/**
 * 客服中心页面
 */
public class ShellParkCustomerServiceActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkCustomerServiceActivity.class.getSimpleName();

    private ServiceClickListener clickListener = new ServiceClickListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_customer_service);
        initViews();
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_customer_service;
    }

    private void initViews() {
        findViewById(R.id.customer_service_website_btn).setOnClickListener(clickListener);
        findViewById(R.id.customer_service_weibo_btn).setOnClickListener(clickListener);
        findViewById(R.id.customer_service_phone_btn).setOnClickListener(clickListener);
    }

    private class ServiceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any id other than the three registered buttons is ignored.
            switch (v.getId()) {
                case R.id.customer_service_website_btn:
                    openWebsite();
                    break;
                case R.id.customer_service_weibo_btn:
                    openWeibo();
                    break;
                case R.id.customer_service_phone_btn:
                    callPhone();
                    break;
                default:
                    break;
            }
        }
    }

    private void openWebsite() {
        // The URL comes from a string resource, so the target can change without touching this
        // code.
        ActivityUtils.openUrl(
                this, getResources().getString(R.string.pp_official_website));
    }

    private void openWeibo() {
        ActivityUtils.openUrl(
                this, getResources().getString(R.string.pp_official_weibo));
    }

    private void callPhone() {
        // The number is read from a string resource and passed to ActivityUtils.callPhone together
        // with this activity.
        ActivityUtils.callPhone(
                this, getResources().getString(R.string.pp_official_phone));
    }
}
