/*
 * Lets the user pick a front and a reverse photo for the car given by the car_id extra, preview
 * either one full screen, and upload both through ParkApi.uploadLicense. Each upload button opens
 * ShellParkSelectPhotoActivity with its own request code. onActivityResult decodes the returned
 * file into frontBitmap or reverseBitmap and enables commit once both sides are picked. Tapping a
 * thumbnail zooms it into a PhotoView; tapping that view or pressing back animates it back and
 * hides it. UploadCallback closes the screen on success and otherwise re-enables commit.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bm.library.Info;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.BitmapUtils;
import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.util.AccountUtils;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkCarVerificationActivity extends ShellParkBaseActivity {

    private static final String TAG = ShellParkCarVerificationActivity.class.getSimpleName();

    private TextView plateNumText;

    private String carId;

    private String carNum;

    private ImageView reverseImageView;

    private ImageView frontImageView;

    private PhotoView photoView;

    private CarClickListener clickListener = new CarClickListener();

    private View commitButton;

    /**
     * Position of the thumbnail the full-screen view opened from; the tap handler and
     * onBackPressed both animate back to it.
     */
    private Info attacher;

    private HidePhotoViewTask hidePhotoViewTask = new HidePhotoViewTask();

    private UploadCallback uploadCallback = new UploadCallback();

    private boolean uploadSuccess = false;

    private Bitmap frontBitmap;

    private Bitmap reverseBitmap;

    /**
     * Set whenever a picker returns for that side, even if decoding produced no bitmap.
     */
    private boolean frontPhotoSelected = false;

    private boolean reversePhotoSelected = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.activity_shellpark_car_verification, null, false);

        // With a translucent status bar the layout would start beneath it, so it is padded down by
        // the status bar height and given a background that fills that strip.
        if (DeviceUtil.supportsTranslucentStatus()) {
            layout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            layout.setBackgroundResource(R.color.colorDarkerBlue);
        }

        setContentView(layout);

        initViews();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The picked image's file path comes back under this extra key.
            String compPath = data.getStringExtra("head_image.jpg");
            Logger.debug(TAG, "compressPath:" + compPath);

            // Request code 4104 marks the front picker and 4105 the reverse one, matching
            // openFrontPicker and openReversePicker.
            if (requestCode == 4104) {
                frontPhotoSelected = true;
                // BitmapFactory.decodeFile returns null for a missing or undecodable file; the
                // commit click's null check on both bitmaps catches that case.
                frontBitmap = BitmapFactory.decodeFile(compPath);
                frontImageView.setImageBitmap(frontBitmap);
                if (reversePhotoSelected == true) {
                    commitButton.setEnabled(true);
                }
            } else if (requestCode == 4105) {
                reversePhotoSelected = true;
                reverseBitmap = BitmapFactory.decodeFile(compPath);
                reverseImageView.setImageBitmap(reverseBitmap);
                if (frontPhotoSelected == true) {
                    commitButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a photo is shown full screen, back shrinks it to its thumbnail instead of leaving
        // the screen.
        if (photoView.getVisibility() == View.VISIBLE) {
            photoView.animaTo(attacher, hidePhotoViewTask);
        } else {
            super.onBackPressed();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        carId = intent.getStringExtra("car_id");
        carNum = intent.getStringExtra("car_num");
    }

    private void initViews() {
        reverseImageView = (ImageView) findViewById(R.id.car_verification_reverse_iv);
        frontImageView = (ImageView) findViewById(R.id.car_verification_front_iv);
        plateNumText = (TextView) findViewById(R.id.car_verification_plate_num_tv);

        reverseImageView.setOnClickListener(clickListener);
        frontImageView.setOnClickListener(clickListener);

        photoView = (PhotoView) findViewById(R.id.car_verification_fullscreen_photo_view);
        photoView.enable();
        photoView.setOnClickListener(clickListener);

        findViewById(R.id.car_verification_upload_front_btn).setOnClickListener(clickListener);
        findViewById(R.id.car_verification_upload_reverse_btn).setOnClickListener(clickListener);
        findViewById(R.id.car_verification_commit_btn).setOnClickListener(clickListener);
        // Commit stays disabled until onActivityResult has seen both sides picked.
        findViewById(R.id.car_verification_commit_btn).setEnabled(false);
        commitButton = findViewById(R.id.car_verification_commit_btn);
        findViewById(R.id.normal_base_back_btn).setOnClickListener(clickListener);

        plateNumText.setText(carNum);

    }

    private void openFrontPicker() {
        ActivityUtils.startActivityForResult(4104, this,
                ShellParkSelectPhotoActivity.class);
    }

    private void openReversePicker() {
        ActivityUtils.startActivityForResult(4105, this
                , ShellParkSelectPhotoActivity.class);
    }

    private void showFrontFullscreen() {
        Drawable drawable = frontImageView.getDrawable();
        photoView.setImageDrawable(drawable);
        // The thumbnail's geometry is captured before the view appears, so animaFrom grows the
        // photo from the thumbnail's place on screen.
        attacher = PhotoView.getImageViewInfo(frontImageView);
        photoView.setVisibility(View.VISIBLE);
        photoView.animaFrom(attacher);
    }

    private void showReverseFullscreen() {
        Drawable drawable = reverseImageView.getDrawable();
        photoView.setImageDrawable(drawable);
        attacher = PhotoView.getImageViewInfo(reverseImageView);
        photoView.setVisibility(View.VISIBLE);
        photoView.animaFrom(attacher);
    }

    private void uploadCarImages() {
        showLoading();

        // Each side is written to a file path derived from carId before the upload, so photos of
        // different cars do not share files.
        String frontPath = AccountUtils.getFrontImagePath(
                ShellParkCarVerificationActivity.this, carId);
        String backPath = AccountUtils.getBackImagePath(
                ShellParkCarVerificationActivity.this, carId);

        ParkApi.uploadLicense(BitmapUtils.saveBitmap(frontPath, frontBitmap)
                , BitmapUtils.saveBitmap(backPath, reverseBitmap), uploadCallback);

    }

    private class CarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.normal_base_back_btn:
                    finish();
                    break;
                case R.id.car_verification_upload_front_btn:
                    openFrontPicker();
                    break;
                case R.id.car_verification_upload_reverse_btn:
                    openReversePicker();
                    break;
                case R.id.car_verification_commit_btn:
                    if (frontBitmap == null
                            || reverseBitmap == null) {
                        ToastUtils.showToast(ShellParkCarVerificationActivity.this
                            , getString(R.string.pp_select_photo_tips));

                    } else {
                        uploadCarImages();
                        // Disabled once the upload starts, to prevent a second submit; every
                        // UploadCallback path enables it again.
                        v.setEnabled(false);
                    }
                    break;
                case R.id.car_verification_fullscreen_photo_view:
                    photoView.animaTo(attacher, hidePhotoViewTask);
                    break;
                case R.id.car_verification_reverse_iv:
                    showReverseFullscreen();
                    break;
                case R.id.car_verification_front_iv:
                    showFrontFullscreen();
                    break;
            }
        }
    }

    /**
     * Passed to animaTo and run when the shrink animation ends, so the full-screen view disappears
     * only after reaching the thumbnail.
     */
    private class HidePhotoViewTask implements Runnable {

        @Override
        public void run() {
            photoView.setVisibility(View.GONE);
        }
    }

    private class UploadCallback extends HttpCallback<Object> {

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
            commitButton.setEnabled(true);
        }

        @Override
        protected void onResponseFailure(int code) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
            commitButton.setEnabled(true);
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult responseResult, Object o) {
            dismissLoading();
            if (responseResult != null) {
                // respCode 0 means success and closes the screen. Any other code shows the
                // server's respDesc and keeps the photos for another try.
                if (responseResult.respCode == 0) {
                    uploadSuccess = true;
                    if (uploadSuccess) {
                        // 上传成功，退出
                        finish();
                    }
                } else {
                    String responseMsg = responseResult.respDesc;
                    showErrorDialog(responseMsg);
                }
            } else {
                // A response without a result object is reported as empty data.
                showErrorDialog(getString(R.string.pp_return_data_null));
            }
            // Also runs after finish(); it only matters when the screen stays open.
            commitButton.setEnabled(true);
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_json_parse_failure));
            commitButton.setEnabled(true);
        }
    }
}
