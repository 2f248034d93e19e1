/*
 * Shows the user agreement as a web page in a WebView, with the title set from a string resource
 * and the overscroll layout enabled. The WebView's client cancels any page load that reports an
 * SSL error. JavaScript and mixed content are switched on only when
 * DeviceUtil.supportsStatusBarColor() returns true, and this happens before the page is loaded.
 */
package com.garvalin.app.shellpark.activity;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.shellpark.R;

public class ShellParkUserAgreementActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkUserAgreementActivity.class.getSimpleName();

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_user_agreement);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_user_agrement_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    /**
     * The annotation covers setMixedContentMode, an API 21 method, which is called only inside the
     * DeviceUtil check below.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        webView = (WebView) findViewById(R.id.user_agreement_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate fails validation
                handler.cancel();
            }
        });

        if (DeviceUtil.supportsStatusBarColor()) {
            //支持https和http
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Loading starts after the client and the settings are in place, so both apply to this
        // first page.
        webView.loadUrl("https://portal.example/core/h5/protocol_text.html");
    }
}
