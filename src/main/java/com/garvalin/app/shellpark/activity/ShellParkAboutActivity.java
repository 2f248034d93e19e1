/*
 * Shows the app name and version, and on request asks the server for the latest release, offers it
 * in a dialog, then downloads and installs it. A tap on the check button shows the loading dialog
 * and calls ParkApi.checkUpdate. CheckUpdateCallback stores the reply in latestResponse,
 * applyUpdateResponse derives hasNewVersion and forceUpdate from it, and showUpdateDialog picks
 * the dialog text. Confirming an offered update hands latestResponse.resource_path to
 * ParkApi.enqueue, and ApkDownloadCallback drives the progress dialog and starts the installer. A
 * download can only follow a check that filled latestResponse, since getApkFile reads its version
 * name.
 */
package com.garvalin.app.shellpark.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.AppUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.DownloadCallback;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog0;
import com.garvalin.app.shellpark.vo.CheckUpdateResponse;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class ShellParkAboutActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkAboutActivity.class.getSimpleName();

    private ViewClickListener viewClickListener = new ViewClickListener();

    private TextView versionText;

    private CheckUpdateCallback checkUpdateCallback = new CheckUpdateCallback();

    private ShellParkNormalDialog0 updateDialog;

    /**
     * Last reply from the update check; the confirm handler reads it, and getApkFile uses it to
     * name the downloaded file.
     */
    private CheckUpdateResponse latestResponse;

    /**
     * Starts true and changes only when the server sends force_update "1" or "0"; any other value
     * keeps the previous setting.
     */
    private boolean forceUpdate = true;

    /**
     * Recomputed on each successful check; it decides which dialog text appears and whether
     * confirm starts a download.
     */
    private boolean hasNewVersion = true;

    private ShellParkNormalDialog0.OnDialogBtnClickListener dialogListener = new UpdateDialogListener();

    private ApkDownloadCallback downloadCallback = new ApkDownloadCallback();

    /**
     * Created anew for each confirmed download and updated by every download callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_about_shellpark);
        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_about;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    private void checkForUpdate() {
        showLoading();
        ParkApi.checkUpdate(checkUpdateCallback);

    }

    /**
     * The dialog is built once and reused, so its texts, listener and buttons are set again on
     * every call. For a new version, forceUpdate hides the cancel button and blocks closing by
     * back or outside taps, which leaves confirm as the only choice.
     */
    private void showUpdateDialog(boolean hasNewVersion) {
        if (updateDialog == null) {
            updateDialog = new ShellParkNormalDialog0(this);
        }

        if (hasNewVersion) {
            updateDialog.setTextId(R.string.pp_find_new_version, R.string.pp_need_update, R.string.pp_noneed_update);
            updateDialog.setDialogListener(dialogListener);
            updateDialog.show();
            if (forceUpdate) {
                updateDialog.hideCancelBtn();
                updateDialog.setCancelable(false);
            } else {
                updateDialog.showCancelBtn();
            }
        } else {
            // With no new version only the confirm button remains visible.
            updateDialog.setTextId(R.string.pp_nofind_new_version, R.string.pp_confirm0, R.string.pp_cancel);
            updateDialog.setDialogListener(dialogListener);
            updateDialog.show();
            updateDialog.hideCancelBtn();
        }
    }

    private void applyUpdateResponse(CheckUpdateResponse response) {
        if (response == null) {
            return;
        }
        // 当前版本
        String versionName = AppUtils.getVersionName(ShellParkAboutActivity.this);
        String latestName = response.version_name;
        String force = response.force_update;
        // Names are compared as text, not ordered, so any difference counts as new: local "2.1"
        // against server "2.0" also sets hasNewVersion.
        hasNewVersion = !versionName.equals(latestName);

        Logger.debug(TAG, "force_update = " + force);
        switch (response.force_update) {
            case "1":
                forceUpdate = true;
                break;
            case "0":
                forceUpdate = false;
                break;
            default:
                break;
        }
    }

    private void openUserAgreement() {
        ActivityUtils.startActivity(this, ShellParkUserAgreementActivity.class);
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.about_app_version_tv);
        findViewById(R.id.about_check_version_btn).setOnClickListener(viewClickListener);
        findViewById(R.id.about_user_protocol_btn).setOnClickListener(viewClickListener);

        String appName = AppUtils.getAppName(this);
        String versionName = AppUtils.getVersionName(this);
        // For example, an app named Park at version 2.1 reads "Park V2.1".
        String version = appName + " V" + versionName;
        versionText.setText(version);
    }

    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.about_check_version_btn:
                    checkForUpdate();
                    break;
                case R.id.about_user_protocol_btn:
                    openUserAgreement();
                    break;
            }
        }
    }

    private class CheckUpdateCallback extends HttpCallback<CheckUpdateResponse> {

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int code) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult responseResult, CheckUpdateResponse checkUpdateResponse) {
            dismissLoading();
            // A successful call without a body still ends in the error dialog, showing the
            // server's respDesc, and latestResponse becomes an empty object.
            if (checkUpdateResponse != null) {
                latestResponse = checkUpdateResponse;
                applyUpdateResponse(checkUpdateResponse);
                if (hasNewVersion) {
                    showUpdateDialog(true);
                } else {
                    showUpdateDialog(false);
                }

            } else {
                latestResponse = new CheckUpdateResponse();
                showErrorDialog(responseResult.respDesc);
            }
        }
    }

    private class UpdateDialogListener implements ShellParkNormalDialog0.OnDialogBtnClickListener {

        @Override
        public void onConfirmBtnClick() {
            // Starts a download only when the last check found a different version; otherwise this
            // handler takes no action.
            if (latestResponse != null && hasNewVersion) {

                ParkApi.enqueue(latestResponse.resource_path, downloadCallback);
                progressDialog = new ProgressDialog(ShellParkAboutActivity.this);
                String appName = AppUtils.getAppName(ShellParkAboutActivity.this);

                progressDialog.setTitle(appName + " V" + latestResponse.version_name);
                progressDialog.setIcon(R.mipmap.ic_launcher);
                progressDialog.setMessage(latestResponse.update_info);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                // Not cancelable, so the user stays on the progress dialog until the download
                // succeeds or fails.
                progressDialog.setCancelable(false);
            }
        }

        @Override
        public void onCancelBtnClick() {
            updateDialog.dismiss();
        }
    }

    private class ApkDownloadCallback extends DownloadCallback {

        /**
         * installApk calls this again, so the same name is derived each time: app Park at version
         * 2.1 gives Park2.1.apk in the cache directory.
         */
        @Override
        public File getApkFile() {
            String appName = AppUtils.getAppName(ShellParkAboutActivity.this);
            String versionName = latestResponse.version_name;
            // Kept in this app's own folder, where no other app can replace it before the install.
            return new File(getCacheDir(), appName + versionName + ".apk");
        }

        @Override
        public void installApk() {
            Logger.debug(TAG, "onDownloadSuccess");
            progressDialog.setProgress(100);
            progressDialog.dismiss();
            // The installer runs as another app: it may read the file, not write it. From Android 7
            // on, a file: uri may not leave the app, so the installer gets a content: uri granted to it.
            getApkFile().setReadable(true, false);
            // The authority packageName + ".fileprovider" must match a FileProvider declared for
            // this app, and the cache directory must be among its shared paths, or getUriForFile
            // throws IllegalArgumentException.
            Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(ShellParkAboutActivity.this, getPackageName() + ".fileprovider", getApkFile())
                    : Uri.fromFile(getApkFile());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // The grant flag lets the installer open the content: uri; for a file: uri it has no
            // effect, and the world-readable bit set above is what gives access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }

        @Override
        public void onDownloadProgress(int progress) {
            Logger.debug(TAG, "onDownloading:" + progress);
            // ProgressDialog's maximum defaults to 100, so progress is taken as a percentage.
            progressDialog.setProgress(progress);
        }

        @Override
        public void onDownloadFailed(Exception e) {
            // On failure the progress dialog closes and the network error dialog is shown instead.
            progressDialog.dismiss();
            showErrorDialog(getString(R.string.pp_network_bad));
        }
    }



}
