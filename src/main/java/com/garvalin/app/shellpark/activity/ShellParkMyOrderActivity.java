/*
 * Shows the signed-in user's transaction history as a paged list, and opens a detail screen when a
 * row is tapped. onCreate binds the adapter and asks for the first page of 10 through
 * RefreshCallback. Later pages are asked for through LoadMoreCallback with the nextRecordId kept
 * from the last response that had rows. Both callbacks append rows to the same OrderAdapter and
 * update the shared lastResponse and hasMore fields. Those two fields decide whether onLoadMore
 * and onRefresh send another request.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.MyTransactionRequest;
import com.garvalin.app.shellpark.vo.MyTransactionResponse;
import com.garvalin.app.shellpark.vo.TransactionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class ShellParkMyOrderActivity extends ShellParkWankeBaseListViewActivity implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = ShellParkMyOrderActivity.class.getSimpleName();

    /**
     * Created once by initViews. It holds every row fetched so far, across all pages, in arrival
     * order.
     */
    private OrderAdapter orderAdapter;

    private RefreshCallback refreshCallback = new RefreshCallback();

    private LoadMoreCallback loadMoreCallback = new LoadMoreCallback();

    /**
     * The paging cursor. It is replaced only when a response carries at least one row, so an empty
     * or failed page keeps the previous nextRecordId. Before any page is stored, the guards in
     * onLoadMore and onRefresh see the nextRecordId of a freshly built response.
     */
    private MyTransactionResponse lastResponse = new MyTransactionResponse();

    /**
     * Starts true. showNoMoreData sets it false when a page comes back with fewer than 10 rows or
     * fails. A full page sets it back to true.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadFirstPage();

    }

    /**
     * Asks for the first page. The nextRecordId is empty here, while requestNextPage sends the
     * cursor taken from the previous response. The answer goes to refreshCallback, which on an
     * empty or failed result also shows the no-record view. Results are appended to whatever rows
     * the adapter already holds.
     */
    private void loadFirstPage() {
        MyTransactionRequest mtr = new MyTransactionRequest();
        mtr.pageSize = "10";
        mtr.nextRecordId = "";

        showLoading();
        ParkApi.getUserTransaction(mtr, UserSession.getInstance().getToken(), refreshCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks for the page after nextRecordId with the same page size of 10 as loadFirstPage. The
     * answer goes to loadMoreCallback, which appends rows but never shows the no-record view.
     */
    private void requestNextPage(String nextRecordId) {
        MyTransactionRequest mtr = new MyTransactionRequest();
        mtr.pageSize = "10";
        mtr.nextRecordId = nextRecordId;

        String token = UserSession.getInstance().getToken();
        Logger.debug(LOG_TAG, "accessToken:" + token);
        showLoading();
        ParkApi.getUserTransaction(mtr, token, loadMoreCallback);
    }

    @Override
    protected void onLoadMore() {
        Logger.debug(LOG_TAG, "onLoadMore()");
        // A next page is requested only while hasMore is true and the stored cursor is non-empty.
        // Otherwise the call does nothing.
        if (hasMore && lastResponse.nextRecordId != null && !lastResponse.nextRecordId.isEmpty()) {
            requestNextPage(lastResponse.nextRecordId);
        }
    }

    @Override
    public void onRefresh() {
        Logger.debug(LOG_TAG, "onRefresh");
        // Uses the same guard as onLoadMore and also asks for the next page, not the first. When
        // no request is sent, the refreshing state is cleared here, because no callback will clear
        // it.
        if (hasMore && lastResponse.nextRecordId != null && !lastResponse.nextRecordId.isEmpty()) {
            requestNextPage(lastResponse.nextRecordId);
        } else {
            setRefreshing(false);
        }
    }

    @Override
    public void onSecondRefresh() {
        // The second refresh gesture is the one path that re-requests the first page. It goes
        // through RefreshCallback, which clears the second-refresh state when it finishes.
        loadFirstPage();
    }

    public void setLastResponse(MyTransactionResponse response) {
        this.lastResponse = response;
    }

    /**
     * Besides changing the footer text, this turns off further paging through hasMore until a full
     * page arrives again.
     */
    private void showNoMoreData() {
        setLoadMoreText(R.string.pp_no_more_data);
        hasMore = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        //将 BaseAdapter ，ListView 和 ListView 的子 view 绑定到一起
        if (orderAdapter == null) {
            orderAdapter = new OrderAdapter(this);
        }
        //为 ListView 赋值渲染
        setAdapter(orderAdapter);
        // The activity itself receives row taps and handles them in onItemClick.
        setOnItemClickListener(this);//为 ListView 赋上点击事件

        //隐藏搜索按钮
        findViewById(R.id.lv_base_search_btn).setVisibility(View.GONE);

    }


    @Override
    protected int getTitleRes() {
        return R.string.pp_my_order;
    }

    /**
     * Handles the first-page response. Unlike LoadMoreCallback, each of its failure paths also
     * shows the no-order view and clears the second-refresh state.
     */
    private class RefreshCallback extends HttpCallback<MyTransactionResponse> {

        @Override
        protected void onResponseSuccess(Response call, ResponseResult result, MyTransactionResponse data) {
            Logger.debug(LOG_TAG, "onResponseSuccess() json = " + result.message);
            dismissLoading();

            // A respCode of 0 marks success in the body. Any other code ends paging and shows
            // respDesc from the server.
            if (result.respCode == 0) {
                // A null body or a page with zero rows counts as no data. Paging stops, and the
                // error dialog reports an empty return.
                if (data != null && data.transactionList.length > 0) {
                    orderAdapter.addOrders(data.transactionList);
                    setLastResponse(data);
                    // The threshold of 10 matches the pageSize sent in the request. For example,
                    // 10 rows means more pages may follow, while 7 rows means this was the last
                    // page and the footer shows no more data.
                    int pageSize = Integer.parseInt("10");
                    if (data.transactionList.length >= pageSize) {
                        setLoadMoreText(R.string.pp_load_more);
                        hasMore = true;
                    } else {
                        showNoMoreData();
                    }
                    // The list layout is shown only on the branch where rows arrived. The other
                    // branches show the no-record view instead.
                    showRefreshLayout();
                } else {
                    showNoMoreData();
                    showNoRecord(R.string.pp_no_order);
                    showErrorDialog(getString(R.string.pp_return_data_null));
                }
            } else {
                showNoMoreData();
                showNoRecord(R.string.pp_no_order);
                showErrorDialog(result.respDesc);
            }

            // Both refresh indicators are cleared on every success path, whichever branch ran.
            setRefreshing(false);
            setSecondRefreshing(false);
        }

        /**
         * The three failure callbacks below leave hasMore and lastResponse unchanged, so a later
         * gesture may retry with the same cursor.
         */
        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            setSecondRefreshing(false);
            showNoRecord(R.string.pp_no_order);
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            dismissLoading();
            setSecondRefreshing(false);
            showNoRecord(R.string.pp_no_order);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            setSecondRefreshing(false);
            showNoRecord(R.string.pp_no_order);
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }

    }

    /**
     * Handles next-page responses. Its success logic matches RefreshCallback, except that it never
     * shows the no-record view, so rows already in the list stay visible.
     */
    private class LoadMoreCallback extends HttpCallback<MyTransactionResponse> {

        @Override
        protected void onResponseSuccess(Response call, ResponseResult result, MyTransactionResponse data) {

            Logger.debug(LOG_TAG, "onResponseSuccess() json = " + result.message);
            dismissLoading();

            if (result.respCode == 0) {
                if (data != null && data.transactionList.length > 0) {
                    orderAdapter.addOrders(data.transactionList);
                    setLastResponse(data);
                    int pageSize = Integer.parseInt("10");
                    // As on the first page, a page of 10 or more rows keeps paging on, and a
                    // shorter page ends it.
                    if (data.transactionList.length >= pageSize) {
                        setLoadMoreText(R.string.pp_load_more);
                        hasMore = true;
                    } else {
                        showNoMoreData();
                    }
                } else {
                    showNoMoreData();
                    showErrorDialog(getString(R.string.pp_return_data_null));
                }
            } else {
                showNoMoreData();
                showErrorDialog(result.respDesc);
            }
            // Only the normal refreshing state is cleared here. The second-refresh state belongs
            // to RefreshCallback.
            setRefreshing(false);

        }

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            setRefreshing(false);
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            dismissLoading();
            setRefreshing(false);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            setRefreshing(false);
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes straight into the adapter's accumulated list. The TransactionInfo
        // is passed whole, as a Serializable, under "key_order_detail" for the detail screen to
        // read.
        TransactionInfo orderInfo = (TransactionInfo) orderAdapter.getItem(position);
        Intent i = new Intent(this, ShellParkOrderDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("key_order_detail", orderInfo);
        i.putExtras(b);

        startActivity(i);
    }

    /**
     * Backs the ListView with one growing list of TransactionInfo. Rows are only ever appended,
     * through addOrders, and each append triggers a redraw.
     */
    private class OrderAdapter extends BaseAdapter {
        private List<TransactionInfo> orders;

        //呈现出布局（即实例化后的 View）
        private LayoutInflater inflater;

        public OrderAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            orders = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            // get throws IndexOutOfBoundsException for a position outside 0..size-1.
            return orders == null ? null : orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //initial list item
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder orderViewHolder = null;
            // A new row view is inflated only when there is no recycled one. Its six TextViews are
            // looked up once and cached in the tag, so recycled rows skip findViewById.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.layout_my_order_item, parent, false);
                orderViewHolder = new OrderViewHolder();
                orderViewHolder.licensePlateTv = (TextView) convertView.findViewById(R.id.my_order_license_plate_tv);
                orderViewHolder.parkingModeTv = (TextView) convertView.findViewById(R.id.my_order_parking_mode_tv);
                orderViewHolder.amountTv = (TextView) convertView.findViewById(R.id.my_order_amount_of_money_tv);
                orderViewHolder.depotNameTv = (TextView) convertView.findViewById(R.id.my_order_depot_name_tv);
                orderViewHolder.parkingDurationTv = (TextView) convertView.findViewById(R.id.my_order_parking_duration_tv);
                orderViewHolder.paymentTimeTv = (TextView) convertView.findViewById(R.id.my_order_payment_time_tv);
                convertView.setTag(orderViewHolder);

            } else {
                // A recycled view already carries the holder set in the branch above.
                orderViewHolder = (OrderViewHolder) convertView.getTag();
            }
            if (orders != null) {
                if (orderViewHolder != null){
                    Logger.debug(LOG_TAG,"holder:"+orderViewHolder.amountTv.getText());
                    bindHolder(orderViewHolder,orders.get(position));
                }
            }
            return convertView;
        }

        /**
         * A null array is ignored. Otherwise the rows are appended in array order after the
         * existing ones, and the list is notified so it redraws.
         */
        public void addOrders(TransactionInfo[] newOrders) {
            if (newOrders != null) {
                orders.addAll(Arrays.asList(newOrders));
                notifyDataSetChanged();
            }
        }

        private void bindHolder(OrderViewHolder holder, TransactionInfo orderData) {
            holder.amountTv.setText(orderData.tranMoney);
            holder.depotNameTv.setText(orderData.parkName);
            holder.parkingDurationTv.setText(orderData.parkTime);
            holder.paymentTimeTv.setText(orderData.transaction_time);
            holder.licensePlateTv.setText(orderData.carPlate);
            // type must be a decimal integer string. 0 shows the temporary-fee text and 1 shows
            // the monthly-fee text. Any other number leaves the mode text as it already was on
            // this view.
            switch (Integer.parseInt(orderData.type)) {
                case 0:
                    holder.parkingModeTv.setText(R.string.pp_temp_fee);
                    break;
                case 1:
                    holder.parkingModeTv.setText(R.string.pp_month_cast_fee);
                    break;
            }
        }
    }

    private static class OrderViewHolder {
        public TextView licensePlateTv;//车牌号
        public TextView parkingModeTv;//停车模式
        public TextView amountTv;//支付金额
        public TextView depotNameTv;//停车场
        public TextView parkingDurationTv;//停车时长
        public TextView paymentTimeTv;//支付时间
    }
}
