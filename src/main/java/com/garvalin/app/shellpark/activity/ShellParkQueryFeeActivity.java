/*
 * Shows the temporary parking fee for one car and lets the user pay it. The first result arrives
 * serialized in the launching intent and is shown as a single row. A refresh queries the fee again
 * by the same plate number and swaps in a new adapter with the answer. The pay button asks the
 * server for a temporary payment order and, on success, opens the order confirmation screen with
 * it. A token-expired reply to a refresh opens a dialog whose confirm logs the user out.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentRequest;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentResponse;
import com.garvalin.app.shellpark.vo.QueryTempFeeRequest;
import com.garvalin.app.shellpark.vo.QueryTempFeeResponse;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkQueryFeeActivity extends ShellParkListViewBaseActivity implements ShellParkNormalDialog1.DialogButtonClickListener {
    private static final String TAG = ShellParkQueryFeeActivity.class.getSimpleName();
    private QueryCallback queryCallback = new QueryCallback();
    /**
     * Plate number taken from the initial result and reused by every refresh.
     */
    private String carNum;

    private PaymentCallback paymentCallback = new PaymentCallback();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadQueryResult();
        setListTitle(R.string.pp_temp_payment);
        setupListView();
    }

    @Override
    public void onDialogConfirmButtonClick(int id) {
        // 0x9999 is the id QueryCallback gives the token-expired dialog, so only that dialog's
        // confirm logs out.
        if (id == 0x9999) {
            // 需要在这里退出登录
            AccountUtils.logout(this);
        }
    }

    private void setupListView() {
        ListView listView = getListView();
        // Removing the divider drawable while keeping a divider height leaves a plain gap of
        // pp_40px between rows. The padding insets the list on all four sides.
        listView.setDivider(null);
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.pp_40px);
        listView.setDividerHeight(dividerHeight);
        int padding = getResources().getDimensionPixelOffset(R.dimen.pp_22px);
        listView.setPadding(padding, padding, padding, padding);
    }

    private void loadQueryResult() {
        Intent intent = getIntent();
        // The initial fee result is read from the "query_temp_fee" extra, and its plate number is
        // kept for later refreshes.
        QueryTempFeeResponse feeInfoResponse = (QueryTempFeeResponse) intent.getSerializableExtra("query_temp_fee");
        FeeAdapter adapter = new FeeAdapter(this, feeInfoResponse);
        carNum = feeInfoResponse.carNum;
        setAdapter(adapter);
    }

    /**
     * Re-queries the fee by the stored plate number. QueryCallback replaces the adapter and stops
     * the refresh indicator.
     */
    @Override
    public void onRefresh() {
        QueryTempFeeRequest request = new QueryTempFeeRequest();
        request.carNum = carNum;
        ParkApi.queryTempFee(UserSession.getInstance()
                                        .getToken(), request, queryCallback);
    }

    /**
     * Caches one row's views in the row's tag, so a recycled row is rebound without repeated
     * lookups.
     */
    private static class ViewHolder {
        public TextView noFeeTv;
        public TextView durationTv;
        public TextView enterTimeTv;
        public TextView carNumTv;
        public TextView parkingLotsNameTv;
        public TextView carTypeTv;
        public TextView feeTv;
        public View payBtn;
        public TextView feeNameTv;
    }

    /**
     * Adapter over a single fee result: one row when the result is present, none when it is null.
     * getItem and getItemId return fixed values. It also serves as the pay button's listener, so a
     * click uses the same result the row shows.
     */
    private class FeeAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater inflater;
        private QueryTempFeeResponse feeInfo;

        public FeeAdapter(Context context, QueryTempFeeResponse info) {
            inflater = LayoutInflater.from(context);
            this.feeInfo = info;
        }

        @Override
        public int getCount() {
            return feeInfo == null ? 0 : 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_query_fee_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.parkingLotsNameTv = (TextView) convertView.findViewById(R.id.query_fee_item_parking_lots_name_tv);
                holder.carNumTv = (TextView) convertView.findViewById(R.id.query_fee_item_car_num_tv);
                holder.carTypeTv = (TextView) convertView.findViewById(R.id.query_fee_item_car_type_tv);
                holder.durationTv = (TextView) convertView.findViewById(R.id.query_fee_item_duration_tv);
                holder.enterTimeTv = (TextView) convertView.findViewById(R.id.query_fee_item_enter_time_tv);
                holder.feeTv = (TextView) convertView.findViewById(R.id.query_fee_item_fee_tv);
                holder.noFeeTv = (TextView) convertView.findViewById(R.id.query_fee_item_no_fee_tv);
                holder.payBtn = convertView.findViewById(R.id.query_fee_item_pay_btn);
                holder.feeNameTv = (TextView) convertView.findViewById(R.id.query_fee_item_fee_name_tv);
                // Set once per inflated row; a recycled row keeps its listener.
                holder.payBtn.setOnClickListener(this);
                convertView.setTag(holder);
            }
            bindItem(position, (ViewHolder) convertView.getTag());
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The pay request takes the plate number and parking lot id from this adapter's
            // result. The loading indicator stays up until PaymentCallback answers.
            int id = view.getId();
            if (id == R.id.query_fee_item_pay_btn) {
                showLoading();
                GetTemporaryPaymentRequest request = new GetTemporaryPaymentRequest();
                request.carNum = feeInfo.carNum;
                request.parkingLotsID = feeInfo.parkingID;
                ParkApi.getTemporaryPayment(UserSession.getInstance()
                                                       .getToken(), request, paymentCallback);
            }
        }

        private void bindItem(int position, ViewHolder holder) {
            // The position is not used, since the adapter has at most one row.
            QueryTempFeeResponse info = feeInfo;

            holder.parkingLotsNameTv.setText(getString(R.string.pp_parking_lots_name, info.parkingLotsName));
            holder.enterTimeTv.setText(getString(R.string.pp_enter_time_format, info.enterTime));
            holder.durationTv.setText(getString(R.string.pp_parking_duration_format, info.duration));
            holder.carNumTv.setText(getString(R.string.pp_car_num, info.carNum));
            holder.feeTv.setText(getString(R.string.pp_yuan, info.actualFee));
            holder.carTypeTv.setText(info.parkType);

            // feeType "2" and "0" show the amount, its label and the pay button; "3" and "1" show
            // the no-fee text and hide the rest. INVISIBLE keeps the hidden views' space, so the
            // row does not shift. Any other feeType leaves the visibilities as they already were.
            if (TextUtils.equals("2", info.feeType)) { // 有费用
                holder.feeTv.setVisibility(View.VISIBLE);
                holder.feeNameTv.setVisibility(View.VISIBLE);
                holder.noFeeTv.setVisibility(View.INVISIBLE);
                holder.payBtn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(info.feeType, "0")) {
                holder.feeTv.setVisibility(View.VISIBLE);
                holder.feeNameTv.setVisibility(View.VISIBLE);
                holder.noFeeTv.setVisibility(View.INVISIBLE);
                holder.payBtn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(info.feeType, "3")) { // 无费用
                holder.feeTv.setVisibility(View.INVISIBLE);
                holder.feeNameTv.setVisibility(View.INVISIBLE);
                holder.noFeeTv.setVisibility(View.VISIBLE);
                holder.payBtn.setVisibility(View.INVISIBLE);
            } else if (TextUtils.equals(info.feeType, "1")) {
                holder.feeTv.setVisibility(View.INVISIBLE);
                holder.feeNameTv.setVisibility(View.INVISIBLE);
                holder.noFeeTv.setVisibility(View.VISIBLE);
                holder.payBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Answers the pay request, and every path hides the loading indicator. Success needs code 0
     * and a parsed body, which is passed with order_type 2 to the confirmation screen. Otherwise
     * the server's description or an error message is shown.
     */
    private class PaymentCallback extends HttpCallback<GetTemporaryPaymentResponse> {
        @Override
        protected void onParseError(Exception e) {
            showErrorDialog(getString(R.string.pp_json_parse_failure));
            dismissLoading();
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure1 = " + e.getMessage());
            showErrorDialog(getString(R.string.pp_network_bad));
            dismissLoading();
        }

        @Override
        protected void onResponseFailure(int code) {
            Logger.debug(TAG, "onResponseFailure1 = " + code);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
            dismissLoading();
        }

        @Override
        protected void onResponseSuccess(Response call, ResponseResult response, GetTemporaryPaymentResponse temporaryPaymentResponse) {
            dismissLoading();
            if (response != null) {
                Logger.debug(TAG, "onResponseSuccess() json = " + response.data);
                int respCode = response.respCode;
                if (respCode == 0 && temporaryPaymentResponse != null) { // 成功
                    Intent intent = new Intent(context, ShellParkConfirmOrderActivity.class);
                    intent.putExtra("order_type", 2);
                    intent.putExtra("temporarypaymentresponse", temporaryPaymentResponse);
                    startActivity(intent);
                } else {
                    String respDesc = response.respDesc;
                    showErrorDialog(respDesc);
                }
            } else {
                showErrorDialog(getString(R.string.pp_return_data_null));
            }
        }
    }

    /**
     * Answers a refresh, and every path ends the refresh indicator. Code 0 rebuilds the adapter
     * with the new result; 40002 opens the re-login dialog with id 0x9999.
     */
    private class QueryCallback extends HttpCallback<QueryTempFeeResponse> {

        @Override
        protected void onFailure(IOException e) {
            showErrorDialog(getString(R.string.pp_network_bad));
            setRefreshing(false);
        }

        @Override
        protected void onResponseFailure(int code) {
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
            setRefreshing(false);
        }

        @Override
        protected void onResponseSuccess(Response call, ResponseResult response, QueryTempFeeResponse tempResponse) {
            if (response != null) {
                Logger.debug(TAG, "onResponseSuccess() json = " + response.data);
                int respCode = response.respCode;
                if (respCode == 0) {
                    // A null body gives an adapter with zero rows.
                    FeeAdapter adapter = new FeeAdapter(ShellParkQueryFeeActivity.this, tempResponse);
                    setAdapter(adapter);
                } else if (respCode == 40002) {
                    showDialogWithButtons(0x9999, getString(R.string.pp_invalid_token_re_login),
                            ShellParkQueryFeeActivity.this);
                } else {
                    String respDesc = response.respDesc;
                    showErrorDialog(respDesc);
                }
            } else {
                showErrorDialog(getString(R.string.pp_return_data_null));
            }
            setRefreshing(false);
        }

        @Override
        protected void onParseError(Exception e) {
            showErrorDialog(getString(R.string.pp_json_parse_failure));
            setRefreshing(false);
        }
    }
}
