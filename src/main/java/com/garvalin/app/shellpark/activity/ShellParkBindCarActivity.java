/*
 * Lets the user enter a plate and a remark and bind the car to the signed-in account. A tap on the
 * province label opens a reused picker whose choice replaces the label text. The confirm button
 * builds the plate, checks it, posts the bind request with the session token and shows a loading
 * state. BindCarCallback runs on the main thread through HttpCallback and clears that state. It
 * then closes the screen, or offers a re-login dialog whose confirmation returns to
 * onDialogConfirmButtonClick, or shows an error dialog.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.app.libcommon.text.CarNumTransformationMethod;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libcommon.util.ValidateUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.dialog.ShellParkSelectProvinceDialog;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.BindCarRequest;
import com.garvalin.app.shellpark.vo.BindCarResponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * Binds a car to the account: the chosen province joined with the typed plate, and a remark.
 * Closes once the car is bound.
 */
public class ShellParkBindCarActivity extends ShellParkNormalBaseActivity implements ShellParkNormalDialog1.DialogButtonClickListener {

    private final static String TAG = ShellParkBindCarActivity.class.getSimpleName();

    private TextView provinceView;
    private EditText carNumEdit;
    private EditText remarkEdit;

    private ShellParkSelectProvinceDialog provinceDialog;

    /**
     * Both listeners are created once per activity; the callback is reused for every request, so
     * its data type is resolved only once.
     */
    private ClickListener clickListener = new ClickListener();
    private BindCarCallback bindCarCallback = new BindCarCallback();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_bind_car);

        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_bind_car_content;
    }

    private void initViews() {
        provinceView = (TextView) findViewById(R.id.bind_car_province_tv);
        // A default province is shown so a plate can be built without opening the picker.
        provinceView.setText(R.string.pp_default_car_province);
        provinceView.setOnClickListener(clickListener);

        carNumEdit = (EditText) findViewById(R.id.bind_car_plate_et);
        carNumEdit.setTransformationMethod(new CarNumTransformationMethod());
        remarkEdit = (EditText) findViewById(R.id.bind_car_remark_et);

        findViewById(R.id.bind_car_confirm_btn).setOnClickListener(clickListener);
    }

    private void bindCar() {
        // The transformation only changes the display, so the typed text is upper-cased here.
        String plate = provinceView.getText().toString() + carNumEdit.getText().toString().toUpperCase();

        // Example: province 京 and typed a12345 give 京A12345, which is what isCarPlate checks; a
        // failed check only shows a toast and sends nothing.
        if (ValidateUtils.isCarPlate(plate)) {
            BindCarRequest request = new BindCarRequest();
            request.carNum = plate;
            // The remark is sent exactly as typed and may be empty.
            request.remark = remarkEdit.getText().toString();

            ParkApi.bindCar(UserSession.getInstance().getToken(), request, bindCarCallback);
            // No callback can dismiss the loading state before showLoading runs, because
            // HttpCallback posts every outcome to this same main thread.
            showLoading();
        } else {
            ToastUtils.showToast(this, getString(R.string.pp_car_num_invalid));
        }
    }

    @Override
    public void onDialogConfirmButtonClick(int type) {
        // 39321 is the type passed to showDialogWithButtons for the re-login prompt below; any
        // other type is ignored here.
        if (type == 39321) {
            AccountUtils.logout(this);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.bind_car_province_tv) {
                // The dialog is created on the first tap and reused afterward, so its listener is
                // attached only once.
                if (provinceDialog == null) {
                    provinceDialog = new ShellParkSelectProvinceDialog(ShellParkBindCarActivity.this);
                    provinceDialog.setDialogBtnClickListener(new ShellParkSelectProvinceDialog.OnDialogBtnClickListener() {
                        @Override
                        public void onClick(String province) {
                            // The chosen province replaces the label text, which bindCar reads as
                            // the plate prefix.
                            provinceView.setText(province);
                        }
                    });
                }
                provinceDialog.show();
            } else if (id == R.id.bind_car_confirm_btn) {
                bindCar();
            }
        }
    }

    private class BindCarCallback extends HttpCallback<BindCarResponse> {

        @Override
        protected void onFailure(IOException e) {
            // Every outcome dismisses the loading state first, matching the single showLoading in
            // bindCar.
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int code) {
            dismissLoading();
            // The HTTP status is shown inside the pp_data_error message.
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
        }

        @Override
        protected void onResponseSuccess(Response rawResponse, ResponseResult responseResult, BindCarResponse response) {
            dismissLoading();
            Logger.debug(TAG, "onResponseSuccess() respCode = " + responseResult.respCode);

            // Only respCode 0 counts as bound; the parsed BindCarResponse is never read, so a null
            // data field does not matter here.
            if (responseResult.respCode == 0) {
                ToastUtils.showToast(ShellParkBindCarActivity.this, getString(R.string.pp_success));
                finish();
            } else if (responseResult.respCode == 40002) {
                showDialogWithButtons(39321, getString(R.string.pp_invalid_token_re_login),
                        ShellParkBindCarActivity.this);
            } else {
                // Any other code shows the server's respDesc text as given.
                showErrorDialog(responseResult.respDesc);
            }
        }

        @Override
        protected void onParseError(Exception e) {
            // Replaces the base logging: the user sees a parse-failure dialog and nothing is
            // logged.
            dismissLoading();
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }
    }
}
