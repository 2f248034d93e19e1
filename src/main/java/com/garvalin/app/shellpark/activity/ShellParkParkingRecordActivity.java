/*
 * Lists the signed-in user's parking records page by page from the park API. loadFirstPage and
 * loadNextPage both send a ten-record request with the session token. They differ only in the
 * nextRecordId cursor and in which callback gets the reply. Each callback appends the records to
 * RecordAdapter and keeps the reply in lastResponse, so its nextRecordId drives the next request.
 * A full page sets hasMore, and a short or failed one clears it. onLoadMore and onRefresh fetch
 * the next page, and onSecondRefresh fetches the first page again. Each row is bound from a
 * RecordInfo, with its pay-type code turned into a localized label.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.view.HasLoadMoreListView;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.MyParkRecordRequest;
import com.garvalin.app.shellpark.vo.MyParkRecordResponse;
import com.garvalin.app.shellpark.vo.RecordInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class ShellParkParkingRecordActivity extends ShellParkWankeBaseListViewActivity implements AdapterView.OnItemClickListener {

    private static final String logTag = ShellParkParkingRecordActivity.class.getSimpleName();

    /**
     * Created once in setupListView and kept for the life of the activity; every page is appended
     * to it.
     */
    private RecordAdapter adapter;
    /**
     * One callback object per kind of request, reused for every call; they differ in which refresh
     * indicators they clear and whether an empty reply shows the empty state.
     */
    private FirstPageCallback firstPageCallback = new FirstPageCallback();
    private NextPageCallback nextPageCallback = new NextPageCallback();
    /**
     * Starts as an empty response so onLoadMore and onRefresh can read nextRecordId before any
     * page has arrived.
     */
    private MyParkRecordResponse lastResponse = new MyParkRecordResponse();
    /**
     * Stays true until a page comes back with fewer than ten records, comes back empty, or has a
     * non-zero respCode.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupListView();
        loadFirstPage();
    }

    private void loadFirstPage(){
        //加载第一页，数据为10条
        MyParkRecordRequest recordRequest = new MyParkRecordRequest();
        recordRequest.pageSize = "10";
        // The empty cursor is the only difference between this request and the one built in
        // loadNextPage.
        recordRequest.nextRecordId = "";
        // Every branch of both callbacks calls dismissLoading, so each showLoading here is matched
        // once the reply or error arrives.
        showLoading();

        ParkApi.getUserParkRecord(recordRequest, UserSession.getInstance().getToken(), firstPageCallback);
    }

    private void loadNextPage(String nextRecordId){
        MyParkRecordRequest recordRequest = new MyParkRecordRequest();
        recordRequest.pageSize = "10";
        recordRequest.nextRecordId = nextRecordId;
        showLoading();

        ParkApi.getUserParkRecord(recordRequest, UserSession.getInstance().getToken(), nextPageCallback);
    }


    @Override
    protected void onLoadMore() {
        Logger.debug(logTag, "onLoadMore()");
        // Example: a full page of 10 with nextRecordId "A" leads to a request with cursor "A";
        // after a page of 7, hasMore is false and nothing is sent.
        if (hasMore) {
            String nextRecordId = lastResponse.nextRecordId;
            if (nextRecordId != null && !nextRecordId.isEmpty())  {
                loadNextPage(nextRecordId);
            }
        }
    }

    @Override
    public void onRefresh() {
        Logger.debug(logTag, "onRefresh");
        String nextRecordId = lastResponse.nextRecordId;
        // Same test as onLoadMore. When nothing is sent, no callback will clear the refresh
        // indicator, so it is cleared here.
        if (hasMore && nextRecordId != null && !nextRecordId.isEmpty())  {
            loadNextPage(nextRecordId);
        } else {
            setRefreshing(false);
        }
    }

    @Override
    public void onSecondRefresh() {
        // Reloads from the start; FirstPageCallback also clears the second-refresh indicator that
        // this gesture turns on.
        loadFirstPage();
    }

    private void setupListView(){

        if (adapter == null) {
            adapter = new RecordAdapter(this);
        }

        HasLoadMoreListView listView = getListView();
        // The divider is fully transparent, so it only adds a gap the height of pp_20px between
        // the rows.
        listView.setDivider(new ColorDrawable(0x00000000));
        listView.setDividerHeight((int)getResources().getDimension(R.dimen.pp_20px));
        setAdapter(adapter);
        setOnItemClickListener(this);

        // The base list layout has a search button that this screen does not use.
        findViewById(R.id.lv_base_search_btn).setVisibility(View.GONE);

    }

    /**
     * Called from both callbacks with each non-empty page, which moves the cursor forward.
     */
    public void setLastResponse(MyParkRecordResponse response){
        this.lastResponse = response;
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected int getTitleRes() {
        return R.string.pp_park_record;
    }

    private void showNoMoreData(){
        setLoadMoreText(R.string.pp_no_more_data);
        // Once false, onLoadMore and onRefresh request nothing until a full page sets it back to
        // true.
        hasMore = false;
    }

    private static class RecordViewHolder {
        public TextView depotNameText;
        public TextView plateNumberText;
        public TextView payMethodText;
        public TextView enterTimeText;
        public TextView exitTimeText;
        public TextView durationText;
        public TextView sumText;
    }

    private String payTypeLabel(String payType) {
        // A null code is treated as 0, which is cash.
        int payTypeInt = payType != null ? Integer.parseInt(payType) : 0;
        // Cash is also the label for any code without a case, such as 1 or 7.
        String result = getString(R.string.pp_cash_payment);
        switch (payTypeInt) {
            case 0: {
                result = getString(R.string.pp_cash_payment);
                break;
            }
            case 2: { // ETC卡
                result = getString(R.string.pp_etc_payment);
                break;
            }
            case 3: { // 银联卡
                result = getString(R.string.pp_unionpay);
                break;
            }
            case 4: { // 其他
                result = getString(R.string.pp_other_payment);
                break;
            }
            case 5: { // 微信支付
                result = getString(R.string.pp_we_chat);
                break;
            }
            case 6: { // 支付宝支付
                result = getString(R.string.pp_alipay);
                break;
            }
        }
        return result;
    }

    private class RecordAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<RecordInfo> records;

        public RecordAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
            records = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // records is set in the constructor, so the null checks here only guard the empty case
            // before the first page arrives.
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return records == null ? null : records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            // A new row is inflated and its seven views are looked up once, then cached as the
            // row's tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_parking_record_item, parent, false);
                holder = new RecordViewHolder();
                holder.depotNameText = (TextView) convertView.findViewById(R.id.parking_record_depot_name_tv);
                holder.plateNumberText = (TextView) convertView.findViewById(R.id.parking_record_plate_number_tv);
                holder.payMethodText = (TextView) convertView.findViewById(R.id.parking_record_pay_method_tv);
                holder.enterTimeText = (TextView) convertView.findViewById(R.id.parking_record_enter_time_tv);
                holder.exitTimeText = (TextView) convertView.findViewById(R.id.parking_record_out_time_tv);
                holder.durationText = (TextView) convertView.findViewById(R.id.parking_record_duration_tv);
                holder.sumText = (TextView) convertView.findViewById(R.id.parking_record_sum_tv);
                convertView.setTag(holder);
            }
            else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            if (records != null && holder != null) {
                // position indexes the appended list directly, so rows follow the order the pages
                // arrived in.
                RecordInfo record = records.get(position);
                bindRecord(holder, record);
            }

            return convertView;
        }

        private void bindRecord(RecordViewHolder holder, RecordInfo record) {
            // The RecordInfo strings are shown as the server sent them, with no formatting.
            holder.sumText.setText(record.exit_practice_charge);
            holder.durationText.setText(record.parkTime);
            holder.exitTimeText.setText(record.exit_time);
            holder.enterTimeText.setText(record.enter_time);
            holder.depotNameText.setText(record.carpark_name);
            holder.plateNumberText.setText(record.pass_plate_number);

            String payMethod = payTypeLabel(record.exit_pay_type);
            holder.payMethodText.setText(payMethod);
        }

        /**
         * Appends rather than replaces, and ignores a null array; notifyDataSetChanged makes the
         * list redraw with the new count.
         */
        public void addRecords(RecordInfo[] records){
            if (records != null) {
                this.records.addAll(Arrays.asList(records));
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles replies to loadFirstPage; on any failure the list shows the empty-record state along
     * with an error dialog.
     */
    private class FirstPageCallback extends HttpCallback<MyParkRecordResponse>{

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            // First-page loads are started by onSecondRefresh, so that indicator is cleared on
            // every outcome.
            setSecondRefreshing(false);
            showNoRecord(R.string.pp_no_record);
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int statusCode) {
            dismissLoading();
            setSecondRefreshing(false);
            showNoRecord(R.string.pp_no_record);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(statusCode)));
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            setSecondRefreshing(false);
            showNoRecord(R.string.pp_no_record);
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }


        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, MyParkRecordResponse data) {
            dismissLoading();
            // A respCode of 0 is the only case treated as success; any other code shows the
            // server's respDesc.
            if (result.respCode == 0) {
                // A non-null data is expected to carry a non-null recordList, because its length
                // is read directly.
                if (data != null && data.recordList.length > 0){
                    adapter.addRecords(data.recordList);
                    Logger.debug(logTag, "data.transactionList = " + data.recordList.length);
                    setLastResponse(data);

                    // Must match the "10" sent in the request. A full page of 10 keeps paging on,
                    // and a page of, say, 6 calls showNoMoreData.
                    int pageSize = Integer.parseInt("10");
                    if (data.recordList.length >= pageSize){
                        setLoadMoreText(R.string.pp_load_more);
                        hasMore = true;

                    }else {
                        showNoMoreData();
                    }
                    // The list layout is shown only once at least one record has arrived.
                    showRefreshLayout();
                } else {
                    // An empty first page shows the empty state.
                    showNoMoreData();
                    showNoRecord(R.string.pp_no_record);
                    showErrorDialog(getString(R.string.pp_return_data_null));
                }
            } else {
                showNoMoreData();
                showNoRecord(R.string.pp_no_record);
                showErrorDialog(result.respDesc);
            }
            // Both indicators are cleared on every success-path outcome, because a first-page load
            // may come from either refresh gesture.
            setRefreshing( false);
            setSecondRefreshing(false);
        }
    }

    /**
     * Handles replies to loadNextPage. Transport and parse failures leave hasMore and lastResponse
     * unchanged, so a later load-more retries the same cursor.
     */
    private class NextPageCallback extends HttpCallback<MyParkRecordResponse>{

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            setRefreshing(false);
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int statusCode) {
            dismissLoading();
            setRefreshing(false);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(statusCode)));
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            setRefreshing(false);
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, MyParkRecordResponse data) {
            dismissLoading();
            if (result.respCode == 0) {
                if (data != null && data.recordList.length > 0){
                    adapter.addRecords(data.recordList);
                    Logger.debug(logTag, "data.transactionList = " + data.recordList.length);
                    setLastResponse(data);

                    int pageSize = Integer.parseInt("10");
                    if (data.recordList.length >= pageSize){
                        setLoadMoreText(R.string.pp_load_more);
                        hasMore = true;
                    }else {
                        showNoMoreData();
                    }

                } else {
                    // An empty next page ends paging but keeps the records already shown, with no
                    // empty-state view.
                    showNoMoreData();
                    showErrorDialog(getString(R.string.pp_return_data_null));
                }
            } else {
                showNoMoreData();
                showErrorDialog(result.respDesc);
            }
            // Only this indicator is cleared, because next-page loads come from onLoadMore and
            // onRefresh.
            setRefreshing( false);
        }
    }
}
