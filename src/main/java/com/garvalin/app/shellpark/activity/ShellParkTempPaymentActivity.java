/*
 * Lets the user enter a plate and query its temporary parking fee; the plate is a province prefix
 * chosen in a picker dialog plus the typed remainder. CarNumTextWatcher enables the query button.
 * queryTempFee joins and validates the plate, then sends ParkApi.queryTempFee with the session
 * token. QueryCallback either opens the fee screen with the parsed response or shows an error. A
 * respCode of 40002 instead shows a two-button dialog tagged 39321, and this activity, as that
 * dialog's listener, logs out through AccountUtils when the confirm button reports the same tag.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.app.libcommon.text.CarNumTransformationMethod;
import com.garvalin.app.libcommon.util.ActivityUtils;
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
import com.garvalin.app.shellpark.vo.QueryTempFeeRequest;
import com.garvalin.app.shellpark.vo.QueryTempFeeResponse;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkTempPaymentActivity extends ShellParkNormalBaseActivity implements ShellParkNormalDialog1.DialogButtonClickListener {

    private final static String TAG = ShellParkTempPaymentActivity.class.getSimpleName();


    private TextView provinceView;
    private EditText carNumEdit;
    private Button queryButton;

    /**
     * The dialog is built on the first tap on the province label and then reused, so its listener
     * is attached only once.
     */
    private ShellParkSelectProvinceDialog provinceDialog;

    private ClickListener clickListener;
    private ProvinceSelectListener provinceSelectListener;
    private QueryCallback queryCallback;

    public ShellParkTempPaymentActivity() {
        clickListener = new ClickListener();
        provinceSelectListener = new ProvinceSelectListener();
        queryCallback = new QueryCallback();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_temp_payment);


        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_temp_payment_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    private void initViews() {
        provinceView = (TextView) findViewById(R.id.temp_payment_province_tv);
        // The label starts with a default province, so the plate has a prefix even before the
        // dialog is opened.
        provinceView.setText(R.string.pp_default_car_province);
        provinceView.setOnClickListener(clickListener);

        carNumEdit = (EditText) findViewById(R.id.temp_payment_car_num_etv);
        carNumEdit.setTransformationMethod(new CarNumTransformationMethod());
        // Queries depend on the button's enabled state, which this watcher sets from the typed
        // length.
        carNumEdit.addTextChangedListener(new CarNumTextWatcher());
        queryButton = (Button) findViewById(R.id.temp_payment_query_btn);
        queryButton.setOnClickListener(clickListener);

        // The delete button clears only the typed part and leaves the province prefix. Clearing
        // the field to empty also disables the query button through the watcher.
        findViewById(R.id.temp_payment_delete_car_num_btn).setOnClickListener(clickListener);
    }

    private void queryTempFee() {
        String province = provinceView.getText().toString();
        String carNum = carNumEdit.getText().toString();

        // The plate is the province label text followed directly by the field text, with no
        // separator. A one-character prefix and "AB123" give a six-character string, which is then
        // checked by ValidateUtils.isCarPlate.
        String plate = province + carNum;


        if (ValidateUtils.isCarPlate(plate)) {

            QueryTempFeeRequest queryTempFeeRequest = new QueryTempFeeRequest();
            queryTempFeeRequest.carNum = plate;

            // The request is sent before showLoading is called, and every QueryCallback handler
            // ends by calling dismissLoading.
            ParkApi.queryTempFee(UserSession.getInstance().getToken(), queryTempFeeRequest, queryCallback);

            showLoading();

        } else {
            // An invalid plate only shows a toast; no request is made and no loading indicator
            // appears.
            ToastUtils.showToast(this, getString(R.string.pp_car_num_invalid));
        }
    }

    @Override
    public void onDialogConfirmButtonClick(int type) {

        // Only the confirm button of the dialog opened with this same tag in QueryCallback
        // triggers logout; other dialog types are ignored.
        if (type == 39321) {

            AccountUtils.logout(this);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.temp_payment_province_tv) {

                if (provinceDialog == null) {
                    provinceDialog = new ShellParkSelectProvinceDialog(ShellParkTempPaymentActivity.this);
                    provinceDialog.setDialogBtnClickListener(provinceSelectListener);
                }

                provinceDialog.show();

            } else if (id == R.id.temp_payment_query_btn) {

                queryTempFee();

            } else if(id == R.id.temp_payment_delete_car_num_btn){
                carNumEdit.setText("");
            }
        }
    }

    private class ProvinceSelectListener implements ShellParkSelectProvinceDialog.OnDialogBtnClickListener {

        @Override
        public void onClick(String province) {
            // The chosen province replaces the label text and becomes the prefix of the next
            // query.
            provinceView.setText(province);
        }
    }

    private class QueryCallback extends HttpCallback<QueryTempFeeResponse> {

        @Override
        protected void onFailure(IOException e) {
            showErrorDialog(getString(R.string.pp_network_bad));

            dismissLoading();
        }

        @Override
        protected void onResponseFailure(int code) {
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));

            dismissLoading();
        }

        @Override
        protected void onResponseSuccess(Response rawResponse, ResponseResult responseResult, QueryTempFeeResponse response) {

            // A null ResponseResult skips the logging and respCode checks and shows the empty-data
            // message.
            if (responseResult != null) {

                Logger.debug(TAG, "onResponseSuccess() json = " + responseResult.message);

                int respCode = responseResult.respCode;

                if (respCode == 0) {
                    Intent intent = new Intent();
                    intent.setClass(ShellParkTempPaymentActivity.this, ShellParkQueryFeeActivity.class);
                    // The parsed response is passed whole to the fee screen under the
                    // query_temp_fee key.
                    intent.putExtra("query_temp_fee", response);

                    ActivityUtils.startActivity(ShellParkTempPaymentActivity.this, intent);

                } else if (respCode == 40002) {//Token无效  需要重新登陆

                    // The dialog type passed here is the value onDialogConfirmButtonClick checks,
                    // and this activity receives the dialog's button clicks.
                    showDialogWithButtons(39321,
                            getString(R.string.pp_invalid_token_re_login),
                            ShellParkTempPaymentActivity.this);

                } else {
                    String errorMsg = responseResult.respDesc;

                    showErrorDialog(errorMsg);
                }

            } else {

                showErrorDialog(getString(R.string.pp_return_data_null));
            }

            // This runs after every branch, so the indicator is hidden whether the fee screen
            // opens or an error dialog shows.
            dismissLoading();
        }

        @Override
        protected void onParseError(Exception e) {
            showErrorDialog(getString(R.string.pp_json_parse_failure));

            dismissLoading();
        }
    }

    private class CarNumTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // Only an empty field disables the button, and only more than five characters enables
            // it. Lengths one to five keep the button's current state, so deleting from seven
            // characters down to three leaves it enabled.
            int length = s.length();

            if (length == 0) {
                queryButton.setEnabled(false);
            } else if (length > 5) {
                queryButton.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
