/*
 * Shows a web page fetched for the logged-in user, or a login prompt in its place. onResume
 * chooses between the two from UserSession: while login is pending or absent it shows the prompt;
 * otherwise it calls ParkApi.getYitianHome, and OneDayInsuranceCallback loads the returned URL
 * into the WebView. If login was still pending when the view was made, a broadcast receiver waits
 * for the login result and, on success, swaps the prompt for the WebView and repeats the request.
 * The receiverRegistered flag ties registration in onCreateView to exactly one unregister, in
 * either onResume or onDestroyView.
 */
package com.garvalin.app.shellpark.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.OneDayInsuranceResponse;

import java.io.IOException;

import okhttp3.Response;

public class OneDayInsuranceFragment extends BaseDialogFragment
{

    private static final String TAG = OneDayInsuranceFragment.class.getSimpleName();
    private Context                  context;
    private Button loginButton;
    private TextView loginTipsView;
    private View notLoginBgView;
    private WebView                  webView;
    /**
     * A single callback instance serves both the onResume request and the one sent after a
     * login_success broadcast.
     */
    private OneDayInsuranceCallback insuranceCallback = new OneDayInsuranceCallback();
    private LoginStatusReceiver      loginStatusReceiver = new LoginStatusReceiver();
    private LoginClickListener       loginClickListener = new LoginClickListener();
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered; true only between registration and the matching unregister.
     */
    private boolean                  receiverRegistered = false;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_shellpark_oneday_insurance, container, false);
        initViews(view);
        Logger.debug(TAG, "onCreateView()");
        // The receiver is registered only while the session is still pending, since only then is a
        // login result still awaited.
        if (UserSession.getInstance().isPending())
        {
            //register for status changed
            IntentFilter filter = new IntentFilter();
            filter.addAction("login_failure");
            filter.addAction("login_success");
            context.registerReceiver(loginStatusReceiver, filter);
            receiverRegistered = true;
        }
        return view;
    }

    @Override
    public void onDestroyView()
    {
        if (receiverRegistered)
        {
            context.unregisterReceiver(loginStatusReceiver);
            receiverRegistered = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.debug(TAG, "onResume()");
        // Pending or logged out: the prompt views are shown, the WebView is hidden, and no request
        // is sent.
        if (UserSession.getInstance().isPending() || !UserSession.getInstance().isLoggedIn())
        {
            notLoginBgView.setVisibility(View.VISIBLE);
            loginTipsView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return;
        }
        // Settled and logged in: the login broadcast is no longer awaited.
        if (receiverRegistered)
        {
            context.unregisterReceiver(loginStatusReceiver);
            receiverRegistered = false;
        }
        // Sent on every resume that finds the user logged in, so coming back to this screen
        // requests the page URL again.
        ParkApi.getYitianHome(UserSession.getInstance().getToken(), insuranceCallback);
        notLoginBgView.setVisibility(View.GONE);
        loginTipsView.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * setMixedContentMode needs API 21, hence the Lollipop requirement, which onCreateView repeats
     * because it calls this method.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initViews(View view)
    {
        WebView webView = (WebView) view.findViewById(R.id.one_day_insurance_webview);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Any SSL error cancels the load instead of proceeding, so a page with a
                // certificate error is not displayed.
                handler.cancel();
            }

        });
        // JavaScript and mixed HTTP/HTTPS content are enabled only on debuggable builds; other
        // builds keep the WebView defaults.
        if (DeviceUtil.isDebuggable())
        {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        this.webView = webView;
        Button loginButton = (Button) view.findViewById(R.id.one_day_insurance_login_btn);
        loginButton.setOnClickListener(loginClickListener);
        this.loginButton = loginButton;
        this.loginTipsView = (TextView) view.findViewById(R.id.one_day_insurance_login_tips_tv);
        this.notLoginBgView = view.findViewById(R.id.one_day_insurance_not_login_bg_view);
    }

    /**
     * Handles the getYitianHome reply: I/O, response and parse failures each end in a toast, while
     * a parsed reply switches on respCode.
     */
    private class OneDayInsuranceCallback extends HttpCallback<OneDayInsuranceResponse>
    {

        @Override
        protected void onFailure(IOException e)
        {
            ToastUtils.showToast(context, context.getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int code)
        {
            ToastUtils.showToast(context, context.getString(R.string.pp_data_error, String.valueOf(code)));
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, OneDayInsuranceResponse data)
        {
            // A missing result envelope is ignored silently, leaving the views as onResume set
            // them.
            if (result == null)
            {
                return;
            }
            int resultCode = result.respCode;
            Logger.debug(TAG, "onResponseSuccess() json = " + result.message);
            switch (resultCode)
            {
                // Code 0 loads data.url, but only when both the WebView and the payload are
                // non-null.
                case 0:
                    //加载url
                    if (webView != null && data != null)
                    {
                        webView.loadUrl(data.url);
                    }
                    break;
                // Code 40002 restores the same login-prompt layout that onResume uses for a
                // logged-out user; any other code changes nothing.
                case 40002:
                    notLoginBgView.setVisibility(View.VISIBLE);
                    loginTipsView.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        protected void onParseError(Exception e)
        {
            ToastUtils.showToast(context, context.getString(R.string.pp_json_parse_failure));
        }
    }

    private class LoginClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Only the login button's id is acted on, so the listener ignores clicks from any
            // other view it might be attached to.
            if (v.getId() == R.id.one_day_insurance_login_btn)
            {
                AccountUtils.logout(context);
            }
        }
    }

    private class LoginStatusReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The actions compared below are the two added to the IntentFilter in onCreateView.
            String action = intent.getAction();
            // On success the prompt is hidden, the WebView shown and the page requested again with
            // the token now held by UserSession.
            if (TextUtils.equals(action, "login_success"))
            {
                notLoginBgView.setVisibility(View.GONE);
                loginTipsView.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                ParkApi.getYitianHome(UserSession.getInstance().getToken(), insuranceCallback);
            }
            else if (TextUtils.equals(action, "login_failure"))
            {

            }
        }
    }
}
