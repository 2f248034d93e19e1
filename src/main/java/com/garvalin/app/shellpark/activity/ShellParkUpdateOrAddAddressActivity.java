/*
 * Edits one address or creates a new one, depending on whether the starting intent carries an
 * update_address_id. The area comes from a city picker, whose callback stores province, city and
 * district and shows the combined text; the street part is typed. The right title text submits and
 * the left title text closes the screen. submit builds an insert or update request from these
 * fields, sends it with the session token and shows a loading indicator. The matching callback
 * hides the indicator, then shows a success toast and finishes on respCode 0, or shows an error
 * dialog otherwise.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.garvalin.app.libcommon.util.CityPicker;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.InsertAddressRequest;
import com.garvalin.app.shellpark.vo.InsertAddressResponse;
import com.garvalin.app.shellpark.vo.UpdateAddressRequest;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkUpdateOrAddAddressActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkUpdateOrAddAddressActivity.class.getSimpleName();

    private EditText addressEdit;
    private TextView addressText;
    /**
     * Null when the intent has no update_address_id, which makes submit insert a new address
     * instead of updating one.
     */
    private String addressId;//修改时需要

    /**
     * These three stay null until the picker reports a selection, and are copied as they are into
     * either request.
     */
    private String province;//省
    private String city;//市
    private String district;//区

    private OptionsPickerView pickerView;

    private ClickListener clickListener;
    /**
     * Starts true and is set to false when the area button opens the picker.
     */
    private boolean pickerAutoShow;
    private PickerCallback pickerCallback;
    private InsertCallback insertCallback;
    private UpdateCallback updateCallback;

    public ShellParkUpdateOrAddAddressActivity() {
        clickListener = new ClickListener();
        pickerAutoShow = true;
        pickerCallback = new PickerCallback();
        insertCallback = new InsertCallback();
        updateCallback = new UpdateCallback();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_address);

        setupViews();
        readAddressId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_common_address_content;
    }

    private void setupViews() {
        findViewById(R.id.common_address_select_local_area_btn).setOnClickListener(clickListener);
        findViewById(R.id.normal_base_right_tv).setOnClickListener(clickListener);
        findViewById(R.id.normal_base_left_tv).setOnClickListener(clickListener);

        addressEdit = (EditText) findViewById(R.id.common_address_address_etv);
        addressText = (TextView) findViewById(R.id.common_address_address_tv);

        // One picker is created per activity and reused on each tap of the area button.
        pickerView = CityPicker.createCityPicker(this, pickerCallback);

        // Shows the base layout's right and left title texts and hides its back control. The click
        // handlers below make the right text submit and the left text finish.
        showRightText();
        showLeftTextHideBack();
    }

    public String readAddressId() {
        // Stores the extra in addressId and also returns it; onCreate ignores the return value. It
        // runs right after setupViews, still inside onCreate.
        return addressId = getIntent().getStringExtra("update_address_id");
    }

    private void submit() {


        //传递给服务端
        String address = addressEdit.getText().toString().trim();// 街道 门牌号等
        String area=addressText.getText().toString().trim();

        // Both the trimmed street text and the displayed area text must be non-empty; otherwise
        // only a toast appears and nothing is sent.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(area)) {

            if (addressId == null) {
                InsertAddressRequest insertAddressRequest = buildInsertRequest(address);
                sendInsert(insertAddressRequest);

            } else {
                UpdateAddressRequest updateAddressRequest = buildUpdateRequest(address);
                sendUpdate(updateAddressRequest);

            }

            // The loading indicator is shown after either request is handed to ParkApi, and the
            // first handler of the matching callback hides it.
            showLoading();

        } else {

            ToastUtils.showToast(this, getString(R.string.pp_entry_address));
        }
    }

    private void sendUpdate(UpdateAddressRequest updateAddressRequest) {
        ParkApi.updateUserAddress(UserSession.getInstance().getToken(), updateAddressRequest, updateCallback);
    }

    private void sendInsert(InsertAddressRequest insertAddressRequest) {
        ParkApi.insertUserAddress(UserSession.getInstance().getToken(), insertAddressRequest, insertCallback);
    }

    /**
     * The update request carries the same fields as the insert request, plus the id of the address
     * being edited.
     */
    private UpdateAddressRequest buildUpdateRequest(String address) {
        UpdateAddressRequest request = new UpdateAddressRequest();
        request.id = addressId;
        request.address = address;
        request.province = province;
        request.city = city;
        request.district = district;
        return request;
    }

    private InsertAddressRequest buildInsertRequest(String address) {
        InsertAddressRequest request = new InsertAddressRequest();
        request.address = address;
        request.province = province;
        request.city = city;
        request.district = district;
        return request;
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            if (id == R.id.common_address_select_local_area_btn) {
                pickerAutoShow = false;

                pickerView.show();

            } else if (id == R.id.normal_base_left_tv) {

                finish();

            } else if (id == R.id.normal_base_right_tv) {

                submit();
            }
        }
    }

    private class PickerCallback implements OptionsPickerView.OnOptionsSelectListener {

        @Override
        public void onOptionsSelect(int provinceIndex, int cityIndex, int districtIndex) {
            // The three indexes must stay within the nested lists. They pick
            // provinces[provinceIndex], cities[provinceIndex][cityIndex] and
            // areas[provinceIndex][cityIndex][districtIndex].
            String area = CityPicker.getAddress(provinceIndex, cityIndex, districtIndex);

            // The displayed area text is built by CityPicker.getAddress, while the three parts are
            // kept separately for the request fields.
            province=CityPicker.provinces.get(provinceIndex);
            city = CityPicker.cities.get(provinceIndex).get(cityIndex);
            district= CityPicker.areas.get(provinceIndex).get(cityIndex).get(districtIndex);

            addressText.setText(area);


        }
    }

    private class InsertCallback extends HttpCallback<InsertAddressResponse> {

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();

            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int errorCode) {
            dismissLoading();

            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(errorCode)));
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }

        @Override
        protected void onResponseSuccess(Response rawResponse, ResponseResult baseResponse, InsertAddressResponse response) {
            dismissLoading();

            // The ResponseResult is read directly, and respCode 0 is the only success; any other
            // code shows the server's respDesc.
            if (baseResponse.respCode == 0) {
                //若添加成功，直接结束

                ToastUtils.showToast(ShellParkUpdateOrAddAddressActivity.this, getString(R.string.pp_success));
                ShellParkUpdateOrAddAddressActivity.this.finish();

            } else {
                showErrorDialog(baseResponse.respDesc);
            }

        }
    }


    /**
     * With Object as the type parameter, only respCode and respDesc of the ResponseResult are
     * used.
     */
    private class UpdateCallback extends HttpCallback<Object> {

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();

            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int errorCode) {
            dismissLoading();

            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(errorCode)));
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }

        @Override
        protected void onResponseSuccess(Response rawResponse, ResponseResult baseResponse, Object response) {
            dismissLoading();

            // On success the toast is shown and the screen closes, the same as after an insert.
            if (baseResponse.respCode == 0) {

                ToastUtils.showToast(ShellParkUpdateOrAddAddressActivity.this, getString(R.string.pp_success));
                ShellParkUpdateOrAddAddressActivity.this.finish();

            } else {
                showErrorDialog(baseResponse.respDesc);
            }

        }
    }
}
