/*
 * Collects the owner's name and phone number for a house chosen earlier and submits them with that
 * earlier context as an authentication request. readIntentExtras copies the parking lot, project,
 * building, house and car values from the launching intent into fields, and the submit handler
 * later packs those fields into the request. Two text watchers show or hide a clear button beside
 * each input. One click listener handles clearing, submitting and going back to building
 * selection. A successful reply opens the finish screen, and a failed one shows a toast or an
 * error dialog.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libcommon.util.ValidateUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.WankeAuthRequest;
import com.garvalin.app.shellpark.vo.WankeAuthResponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * 补充信息页面
 */
public class ShellParkCompleteInfoActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkCompleteInfoActivity.class.getSimpleName();

    private TextView houseNameView;
    private EditText ownerNameEdit;
    private EditText phoneNumEdit;
    private View deletePhoneNumButton;
    private View deleteOwnerNameButton;
    private ButtonClickListener clickListener = new ButtonClickListener();
    private OwnerNameTextWatcher ownerNameWatcher = new OwnerNameTextWatcher();
    private PhoneNumTextWatcher phoneNumWatcher = new PhoneNumTextWatcher();
    /**
     * parkingLotsId and carNum are passed on to both the building-selection screen and the finish
     * screen. The other intent values go only into the auth request.
     */
    private String parkingLotsId;
    private String projectCode;
    private String buildingCode;
    private String carNum;
    private String houseCode;
    private AuthCallback authCallback = new AuthCallback();
    private String houseName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which puts houseName into its view. The bundle argument is
        // not read, so the values always come from the launching intent.
        readIntentExtras(savedInstanceState);
        setTitleText(R.string.pp_supplement_info);
        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_complete_info_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    private void initViews() {
        ownerNameEdit = (EditText) findViewById(R.id.complete_info_owner_name_etv);
        phoneNumEdit = (EditText) findViewById(R.id.complete_info_phone_num_etv);
        deleteOwnerNameButton = findViewById(R.id.complete_info_delete_owner_name_btn);
        deletePhoneNumButton = findViewById(R.id.complete_info_delete_phone_num_name_btn);
        // Clear buttons start hidden. The text watchers show them once text is typed, pasted or
        // restored.
        deleteOwnerNameButton.setVisibility(View.INVISIBLE);
        deletePhoneNumButton.setVisibility(View.INVISIBLE);
        deletePhoneNumButton.setOnClickListener(clickListener);
        deleteOwnerNameButton.setOnClickListener(clickListener);
        findViewById(R.id.complete_info_commit_btn).setOnClickListener(clickListener);
        findViewById(R.id.complete_info_re_select_btn).setOnClickListener(clickListener);
        houseNameView = (TextView) findViewById(R.id.complete_info_house_name_tv);
        houseNameView.setText(houseName);
        ownerNameEdit.addTextChangedListener(ownerNameWatcher);
        phoneNumEdit.addTextChangedListener(phoneNumWatcher);
    }

    private void readIntentExtras(Bundle bundle) {
        Intent intent = getIntent();
        parkingLotsId = intent.getStringExtra("parking_lots_id");
        projectCode = intent.getStringExtra("project_code");
        buildingCode = intent.getStringExtra("building_code");
        carNum = intent.getStringExtra("car_num");
        houseCode = intent.getStringExtra("house_code");
        houseName = intent.getStringExtra("house_name");
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.complete_info_delete_owner_name_btn) {
                // Setting empty text fires the matching watcher with length 0, which hides this
                // clear button again.
                ownerNameEdit.setText("");

            } else if (id == R.id.complete_info_delete_phone_num_name_btn) {
                phoneNumEdit.setText("");

            } else if (id == R.id.complete_info_commit_btn) {
                String ownerName = ownerNameEdit.getText().toString();
                String phoneNumber = phoneNumEdit.getText().toString();
                // The phone number is checked before the name. If both are invalid, only the
                // phone-number toast appears and nothing is sent.
                if (!ValidateUtils.isPhoneNumber(phoneNumber)) {
                    // 手机号码格式不正确
                    ToastUtils.showToast(
                            ShellParkCompleteInfoActivity.this,
                            getString(R.string.pp_invalid_phonenum));
                    return;
                }
                if (TextUtils.isEmpty(ownerName)) {
                    // 用户名不能是空
                    ToastUtils.showToast(
                            ShellParkCompleteInfoActivity.this,
                            getString(R.string.pp_username_can_not_null)
                    );
                    return;
                }

                WankeAuthRequest request = new WankeAuthRequest();
                request.userName = ownerName;
                request.buildingCode = buildingCode;
                request.houseCode = houseCode;
                request.parkingCarNum = carNum;
                // The request's projectName field is filled from the project_code extra.
                request.projectName = projectCode;
                request.parkingLotsID = parkingLotsId;
                request.phoneNum = phoneNumber;
                // No loading indicator is shown, so repeated taps can send several requests, each
                // answered through the shared authCallback.
                ParkApi.authWanke(
                        request,
                        UserSession.getInstance().getToken(),
                        authCallback
                );

            } else if (id == R.id.complete_info_re_select_btn) {
                // Only the parking lot id and car number are forwarded, so building and house are
                // chosen again from scratch.
                ActivityUtils.startActivity(
                        ShellParkCompleteInfoActivity.this,
                        new Intent(ShellParkCompleteInfoActivity.this, ShellParkSelectBuildingActivity.class)
                                .putExtra("parking_lots_id", parkingLotsId).putExtra("car_num", carNum));
            }
        }
    }

    /**
     * Empty text hides the clear button. Any insertion (count > 0), whether typed, pasted or
     * restored, shows it. Deleting "ab" down to "a" has count 0, so the button, already visible,
     * is left alone.
     */
    private class OwnerNameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            if (length <= 0) {
                deleteOwnerNameButton.setVisibility(View.INVISIBLE);
            } else {
                if (count > 0) {
                    deleteOwnerNameButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Applies the same show/hide rule as the owner-name watcher, to the phone field's clear
     * button.
     */
    private class PhoneNumTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            if (length <= 0) {
                deletePhoneNumButton.setVisibility(View.INVISIBLE);
            } else {
                if (count > 0) {
                    deletePhoneNumButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Transport failures and HTTP status failures show an error dialog.
     */
    private class AuthCallback extends HttpCallback<WankeAuthResponse> {

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() e = " + e.getMessage());
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult responseResult,
                                         WankeAuthResponse data) {
            Logger.debug(TAG, "onResponseSuccess()");
            // On respCode 0, the finish screen opens with the parking lot id and car number. Any
            // other code shows the server's description as a toast instead of a dialog.
            if (responseResult.respCode == 0) {
                ActivityUtils
                        .startActivity(
                                ShellParkCompleteInfoActivity.this,
                                new Intent(ShellParkCompleteInfoActivity.this, ShellParkFinishCompleteInfoActivity.class)
                                        .putExtra("parking_lots_id", parkingLotsId).putExtra("car_num", carNum));
            } else {
                String respDesc = responseResult.respDesc;
                ToastUtils.showToast(ShellParkCompleteInfoActivity.this, respDesc);
            }
        }
    }
}
