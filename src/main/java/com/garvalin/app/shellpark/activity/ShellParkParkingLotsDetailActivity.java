/*
 * Shows a parking lot's details: name, type, address, space counts, free minutes, top fees and
 * hourly price lists for small and large cars. The detail object and the start and destination
 * coordinates arrive in the Intent, and they are saved to and restored from the instance state
 * under the same keys. Three buttons share one click listener: route planning and the
 * surrounding-area map each open another activity with both coordinates, and navigation opens a
 * two-button dialog. In that dialog the first button hands off to Baidu Map and the second to Amap
 * (Gaode), or it shows a tip dialog when the chosen app is missing.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libthirdparty.map.baidu.NavigationUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog2;
import com.garvalin.app.shellpark.vo.CarCostItem;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailResponse;

/**
 * 停车场详情界面，包括停车场类型,停车费用等信息
 */
public class ShellParkParkingLotsDetailActivity extends ShellParkNormalBaseActivity {
    private static final String TAG = ShellParkParkingLotsDetailActivity.class.getSimpleName();
    private TextView parkNameText;
    private TextView typeText;
    private TextView smallCarTopFeeText;
    private TextView bigCarTopFeeText;
    private TextView locationText;
    private TextView totalParkingText;
    private TextView spaceParkingText;
    private TextView freeTimeText;
    private View freePwdIconView;
    private View onlinePayIconView;
    private ListView smallCarListView;
    private ListView bigCarListView;
    /**
     * One listener instance serves all three action buttons and tells them apart by view id.
     */
    private ClickListener clickListener = new ClickListener();
    private LatLng srcLatLng;
    private LatLng dstLatLng;
    private ParkingLotsDetailResponse detailResponse;
    /**
     * The dialogs are created on first use and then reused, so repeated taps show the same
     * instance.
     */
    private ShellParkNormalDialog2 navigationDialog;
    private ShellParkNormalDialog1 contentDialog;
    private ShellParkNormalDialog2.OnDialogButtonClickListener dialogListener = new DialogListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews and bindDetail, which both read detailResponse.
        readIntentExtras();
        setTitleText(R.string.pp_parking_lots_detail);
        initViews();
        bindDetail(detailResponse);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_parking_lots_detail_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the same ones the Intent extras and onRestoreInstanceState use, so all
        // three places must stay in sync.
        outState.putParcelable("src_latlng", srcLatLng);
        outState.putParcelable("dst_latlng", dstLatLng);
        outState.putSerializable("parking_lots_detail", detailResponse);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the fields before calling super; the values come from onSaveInstanceState
        // above.
        srcLatLng = savedInstanceState.getParcelable("src_latlng");
        dstLatLng = savedInstanceState.getParcelable("dst_latlng");
        detailResponse = (ParkingLotsDetailResponse) savedInstanceState.getSerializable("parking_lots_detail");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showNavigationDialog() {
        if (navigationDialog == null) {
            navigationDialog = new ShellParkNormalDialog2(this);
            navigationDialog.setDialogListener(dialogListener);
            // The order of the labels sets which button is which: button 0 is Baidu Map and button
            // 1 is Gaode, matching onButton0Click and onButton1Click in DialogListener.
            navigationDialog.setButtonText(R.string.pp_baidu_map, R.string.pp_gaode_map);
        }
        navigationDialog.show();
    }

    private void showContentDialog(int strId) {

        if (contentDialog == null) {
            contentDialog = new ShellParkNormalDialog1(this);
        }
        // The text is set on every call, because the single reused dialog shows different tips for
        // Baidu and Gaode.
        contentDialog.setDialogContentText(getString(strId));
        contentDialog.show();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // The detail and the coordinates are read only when both coordinate extras are present;
        // otherwise all three fields keep their current values.
        if (intent != null && intent.hasExtra("src_latlng") && intent.hasExtra("dst_latlng")) {
            detailResponse = (ParkingLotsDetailResponse) intent.getSerializableExtra("parking_lots_detail");

            srcLatLng = intent.getParcelableExtra("src_latlng");
            dstLatLng = intent.getParcelableExtra("dst_latlng");
        }
    }

    private void initViews() {
        findViewById(R.id.parking_lots_detail_route_btn).setOnClickListener(clickListener);
        findViewById(R.id.parking_lots_detail_navigation_btn).setOnClickListener(clickListener);
        findViewById(R.id.parking_lots_detail_around_info_btn).setOnClickListener(clickListener);

        parkNameText = (TextView) findViewById(R.id.parking_lots_detail_name_tv);
        typeText = (TextView) findViewById(R.id.parking_lots_detail_type_tv);
        locationText = (TextView) findViewById(R.id.parking_lots_detail_location_tv);
        totalParkingText = (TextView) findViewById(R.id.parking_lots_detail_total_parking_tv);
        spaceParkingText = (TextView) findViewById(R.id.parking_lots_detail_space_parking_tv);
        freeTimeText = (TextView) findViewById(R.id.parking_lots_detail_free_time_tv);
        smallCarTopFeeText = (TextView) findViewById(R.id.parking_lots_detail_small_car_top_fee_tv);
        bigCarTopFeeText = (TextView) findViewById(R.id.parking_lots_detail_big_car_top_fee_tv);

        freePwdIconView = findViewById(R.id.parking_lots_detail_free_pwd_icon_view);
        onlinePayIconView = findViewById(R.id.parking_lots_detail_online_pay_icon_view);

        smallCarListView = (ListView) findViewById(R.id.parking_lots_detail_small_car_lv);
        bigCarListView = (ListView) findViewById(R.id.parking_lots_detail_big_car_lv);

        CarCostItem[] bigCarItems = detailResponse.bigCostList;
        CarCostItem[] smallCarItems = detailResponse.smallCostList;

        // A null cost list leaves that ListView without an adapter, so it shows nothing.
        if (bigCarItems != null) {
            bigCarListView.setAdapter(new CarCostAdapter(this, bigCarItems));
        }

        if (smallCarItems != null) {
            smallCarListView.setAdapter(new CarCostAdapter(this, smallCarItems));
        }

    }

    private void bindDetail(ParkingLotsDetailResponse item) {
        parkNameText.setText(item.parkName);
        // The detail values are passed as format arguments to localized strings, e.g. a maxCostBig
        // of 10 fills the pp_yuan template.
        typeText.setText(getString(R.string.pp_parking_lot_type, item.parkingLotsType));
        bigCarTopFeeText.setText(getString(R.string.pp_yuan, item.maxCostBig));
        smallCarTopFeeText.setText(getString(R.string.pp_yuan, item.maxCostSmall));
        locationText.setText(item.address);
        totalParkingText.setText(getString(R.string.pp_ge, item.totalCount));
        spaceParkingText.setText(getString(R.string.pp_ge, item.spaceCount));
        freeTimeText.setText(getString(R.string.pp_minutes, item.freeTimeMinutes));

        // The online-pay icon is checked when either Alipay or WeChat payment equals SUPPORT;
        // free-password payment looks at Alipay only.
        if (item.isSupportAlibabaPayment == ParkingLotsDetailResponse.SUPPORT
                || item.isSupportWXPayment == ParkingLotsDetailResponse.SUPPORT) {
            onlinePayIconView.setBackgroundResource(R.drawable.shellpark_icon_checked);
        } else {
            onlinePayIconView.setBackgroundResource(R.drawable.garvalin_cb_unchecked);
        }

        if (item.isSupportAlibabaFreePwdPayment == ParkingLotsDetailResponse.SUPPORT) {
            freePwdIconView.setBackgroundResource(R.drawable.shellpark_icon_checked);
        } else {
            freePwdIconView.setBackgroundResource(R.drawable.garvalin_cb_unchecked);
        }
    }

    /**
     * Adapts a fixed array of cost items to list rows, using the standard view-holder pattern so
     * recycled rows skip findViewById.
     */
    private class CarCostAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private CarCostItem[] costItems;

        public CarCostAdapter(Context context, CarCostItem[] costItems) {
            this.costItems = costItems;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null array counts as empty, so the list shows no rows instead of throwing.
            return costItems == null ? 0 : costItems.length;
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
            CostViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_parking_lots_detai_item, parent, false);

                holder = new CostViewHolder();
                holder.periodText = (TextView) convertView.findViewById(R.id.parking_lots_detail_item_period_tv);
                holder.firstHourText = (TextView) convertView.findViewById(R.id.parking_lots_detail_item_first_hour_tv);
                holder.costText = (TextView) convertView.findViewById(R.id.parking_lots_detail_item_cost_tv);

                convertView.setTag(holder);
            }
            // A new row uses the holder just built; a recycled row gets its holder back from the
            // tag set when it was first inflated.
            bindItem(holder == null ? (CostViewHolder) convertView.getTag() : holder, costItems[position]);

            return convertView;
        }

        private void bindItem(CostViewHolder holder, CarCostItem item) {
            holder.periodText.setText(item.time);

            final int costType = item.costType;

            //0 first hour 1 after first hour
            if (costType == CarCostItem.COST_TYPE_FIRST_HOUR) {
                holder.firstHourText.setText(R.string.pp_first_hour);
            } else if (costType == CarCostItem.COST_TYPE_AFTER_FIRST_HOUR) {
                holder.firstHourText.setText(R.string.pp_after_first_hour);
            }
            // Cost is put into an hourly template, e.g. a cost of 5 fills pp_cost_per_hour with 5.
            holder.costText.setText(getString(R.string.pp_cost_per_hour, item.cost));
        }
    }


    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.parking_lots_detail_route_btn) {
                Intent intent = new Intent();
                intent.setClass(ShellParkParkingLotsDetailActivity.this, ShellParkPathPlanActivity.class);
                intent.putExtra("src_latlng", srcLatLng);
                intent.putExtra("dst_latlng", dstLatLng);
                // Route planning and the around-info map get the same pair of coordinates, under
                // the keys this activity also reads.
                ActivityUtils.startActivity(ShellParkParkingLotsDetailActivity.this, intent);
            } else if (viewId == R.id.parking_lots_detail_navigation_btn) {
                showNavigationDialog();
            } else if (viewId == R.id.parking_lots_detail_around_info_btn) {
                Intent intent = new Intent();
                intent.setClass(ShellParkParkingLotsDetailActivity.this, ShellParkParkingLotsMapActivity.class);
                intent.putExtra("src_latlng", srcLatLng);
                intent.putExtra("dst_latlng", dstLatLng);
                ActivityUtils.startActivity(ShellParkParkingLotsDetailActivity.this, intent);
            }
        }
    }

    private class DialogListener  implements ShellParkNormalDialog2.OnDialogButtonClickListener{

        @Override
        public void onButton0Click() {
            if (NavigationUtils.isBaiduMapInstalled(ShellParkParkingLotsDetailActivity.this)) {
                // Opening Baidu navigation can throw, so a failure shows an error message and logs
                // the exception instead of crashing the page.
                try {
                    NavigationUtils.openBaiduNavi(ShellParkParkingLotsDetailActivity.this, srcLatLng, dstLatLng);
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.pp_open_baidu_map_fail));
                    Logger.error(TAG, "Exception e = " + e.getMessage());
                }
            } else {
                showContentDialog(R.string.pp_uninstalled_baidu_map_tips);
            }
        }

        @Override
        public void onButton1Click() {
            if (NavigationUtils.isAmapInstalled(ShellParkParkingLotsDetailActivity.this)) {
                // Gaode navigation receives only the destination's latitude and longitude; the
                // start point is not passed.
                NavigationUtils.openAmapNavi(ShellParkParkingLotsDetailActivity.this, dstLatLng.latitude, dstLatLng.longitude);
            } else {
                showContentDialog(R.string.pp_uninstalled_gaode_map_tips);
            }
        }

        @Override
        public void onCancelClick() {

        }
    }

    /**
     * Holds one row's text views; the adapter stores it as the row view's tag.
     */
    public static class CostViewHolder {
        public TextView periodText;
        public TextView firstHourText;
        public TextView costText;
    }
}
