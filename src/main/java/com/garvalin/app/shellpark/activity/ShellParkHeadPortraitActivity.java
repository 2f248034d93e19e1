/*
 * Shows the user's avatar from the session head URL and lets the user pick a new one through
 * ShellParkSelectPhotoActivity. When the picker returns RESULT_OK with a path under the
 * "head_image.jpg" extra, Glide shows that file right away and the file is uploaded with the
 * session token. UploadCallback then either finishes with the same extra in the result or shows a
 * toast with the network error, the HTTP code or the server description. imagePath links the
 * picker result to the upload reply, so it has to be set before the upload starts.
 */
package com.garvalin.app.shellpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.libimage.ImageLoaderHelper;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * 头像详情页面
 */
public class ShellParkHeadPortraitActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = ShellParkHeadPortraitActivity.class.getSimpleName();
    private ImageView avatarView;
    /**
     * Set from the picker result in onActivityResult and read back in UploadCallback to build the
     * result intent for the caller.
     */
    private String imagePath;
    private boolean uploaded = false;
    private UploadCallback uploadCallback = new UploadCallback();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so its padding and background can be adjusted before it becomes
        // the content view.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.activity_shellpark_head_portrait, null, false);
        // With a translucent status bar the layout would draw under the bar. Top padding equal to
        // the bar height pushes the content below it, and the background colour fills the strip
        // behind the bar.
        if (DeviceUtil.supportsTranslucentStatus()) {
            contentView.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            contentView.setBackgroundResource(R.color.colorDarkerBlue);
        }
        setContentView(contentView);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.error(TAG, "onActivityResult():" + data);
        // A cancelled pick or a null intent leaves the current avatar and starts no upload.
        // requestCode is not checked, so any result with RESULT_OK and data is treated as a picked
        // image.
        if (resultCode == Activity.RESULT_OK && data != null) {
            imagePath = data.getStringExtra("head_image.jpg");
            Logger.debug(TAG, "compressPath:" + imagePath);
            // The local file is shown before the upload outcome is known, so a failed upload still
            // leaves the new picture on screen until the activity closes.
            Glide.with(this).load(imagePath).into(avatarView);
            // Uploaded once per pick; the caller gets the picture only when the upload succeeds.
            File file = new File(imagePath);
            ParkApi.uploadUserImg(UserSession.getInstance().getToken(), file, uploadCallback);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_head_portrait_back_btn:
                finish();
                break;
            case R.id.personal_head_portrait_more_btn:
                // Started for result so the picked path comes back through onActivityResult under
                // the "head_image.jpg" key.
                ActivityUtils.startActivityForResult(4103,
                        this, new Intent(this, ShellParkSelectPhotoActivity.class));
                break;
            default:
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.personal_head_portrait_back_btn).setOnClickListener(this);
        findViewById(R.id.personal_head_portrait_more_btn).setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.head_portrait_detail_photo_iv);
        // TextUtils.isEmpty covers both null and "", so with no stored head URL the image view
        // keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(UserSession.getInstance().getHeadUrl())) {
            ImageLoaderHelper.getInstance()
                    .displayImage(avatarView, UserSession.getInstance().getHeadUrl());
        }
    }

    private class UploadCallback extends HttpCallback<Object> {

        @Override
        protected void onFailure(IOException e) {
            Logger.error(TAG, "onFailure() e = " + e.getMessage());
            // Transport failures show the generic bad-network text. The activity stays open, so
            // the user can pick again.
            ToastUtils.showToast(ShellParkHeadPortraitActivity.this, getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            // The HTTP status code is formatted into pp_data_error as a string argument.
            ToastUtils.showToast(ShellParkHeadPortraitActivity.this,
                    getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult responseResult, Object data) {
            // responseResult is read without a null check, unlike the unbind screen. Only respCode
            // 0 counts as a successful upload.
            int respCode = responseResult.respCode;
            String respDesc = responseResult.respDesc;
            if (respCode == 0) {
                uploaded = true;
                if (uploaded) {
                    // The result uses the same extra key the picker used, so the caller reads the
                    // uploaded path under "head_image.jpg".
                    setResult(Activity.RESULT_OK, new Intent().putExtra("head_image.jpg", imagePath));
                    finish();
                }
            } else {
                ToastUtils.showToast(ShellParkHeadPortraitActivity.this, respDesc);
            }
        }
    }
}
