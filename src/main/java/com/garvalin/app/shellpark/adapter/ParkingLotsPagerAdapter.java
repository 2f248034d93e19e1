/*
 * Pager adapter showing one card per parking lot, with name, spaces left, first-hour fee and an
 * online-pay mark, drawn on three reused card views. Tapping a card shows a loading dialog and
 * requests that lot's details. The shared callback hides the loading dialog, then either opens the
 * detail screen with the user's and the lot's coordinates or shows an error dialog. The tapped
 * position is kept in a field between the click and the response.
 */
package com.garvalin.app.shellpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.activity.ShellParkParkingLotsDetailActivity;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.ParkingLotsCache;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailRequest;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailResponse;
import com.garvalin.app.shellpark.vo.ParkingLotsInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

/**
 * 停车场列表页面适配器
 */
public class ParkingLotsPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private static final String TAG = ParkingLotsPagerAdapter.class.getSimpleName();
    private int count = 0;
    private Context context;
    private ParkingLotsInfo[] lots;
    private ShellParkLoadingDialog loadingDialog;
    private ShellParkNormalDialog1 systemDialog;
    /**
     * A single callback instance serves every request and reads cursor to know which lot was
     * tapped.
     */
    private DetailResponseCallback detailCallback = new DetailResponseCallback();
    private List<View> views;
    /**
     * Position of the last tapped lot. Each click overwrites it, so a response uses the lot of the
     * most recent click.
     */
    private int cursor;

    public ParkingLotsPagerAdapter(Context context, ParkingLotsInfo[] lots) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.count = lots == null ? 0 : lots.length;
        this.lots = lots;
        List<View> views = new ArrayList<>();
        ParkingLotHolder holder;
        // Three card views are built once. Each keeps its ParkingLotHolder as its tag, so binding
        // repeats no view lookups.
        for (int i = 0, len = 3; i < len; ++i) {
            View view = inflater.inflate(R.layout.layout_parking_lots_info_layout, null, false);
            view.setOnClickListener(this);
            holder = new ParkingLotHolder();
            holder.nameText = (TextView) view.findViewById(R.id.map_parking_lot_name_tv);
            holder.spacesText = (TextView) view.findViewById(R.id.map_parking_lot_parking_spaces_count_tv);
            holder.feeText = (TextView) view.findViewById(R.id.map_parking_lot_first_hour_fee_tv);
            holder.onlinePayView = view.findViewById(R.id.map_parking_lot_support_online_view);
            view.setTag(holder);
            views.add(view);
        }
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adjacent positions land on different cards: for example, positions 3, 4 and 5 use cards
        // 0, 1 and 2, so the shown page and one page on each side never share a view. The lot
        // itself is read from lots by the full position.
        int index = position % 3;
        View view = views.get(index);
        ParkingLotHolder holder = (ParkingLotHolder) view.getTag();
        bindView(holder, lots[position], position);
        // destroyItem leaves cards attached, so a recycled card is detached from its container
        // before being added again.
        if (view.getParent() != null) {
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public void onClick(View view) {
        // bindView stores the lot position on the name text view's tag, not on the card, because
        // the card's own tag holds the holder.
        int position = (int) view.findViewById(R.id.map_parking_lot_name_tv).getTag();
        cursor = position;
        showLoading();
        ParkingLotsDetailRequest req = new ParkingLotsDetailRequest();
        req.parkID = lots[position].parkingLotsID;
        ParkApi.getParkingLotDetail(req, detailCallback);
    }

    /**
     * One error dialog is created lazily and reused, and its text is replaced on each call.
     */
    private void showDialog(String text) {
        if (systemDialog == null) {
            systemDialog = new ShellParkNormalDialog1(context);
        }
        systemDialog.setDialogContentText(text);
        systemDialog.show();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ShellParkLoadingDialog(context);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if the loading dialog was never created.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    private void bindView(ParkingLotHolder holder, ParkingLotsInfo item, int position) {
        holder.nameText.setText(item.parkingLotsName);
        holder.nameText.setTag(position);
        // Fee and space count are shown as numbers with a suffix; for example, a first cost of 5
        // shows as 5元.
        holder.feeText.setText(item.firstCost + "元");
        holder.spacesText.setText(item.remainSpaceCount + "个");
        // Only the value 1 counts as supporting online pay; any other value shows the unchecked
        // mark.
        boolean isSupportOnlinePay = item.isSupportOnlinePay == 1;
        if (isSupportOnlinePay) {
            holder.onlinePayView.setBackgroundResource(R.drawable.shellpark_icon_checked);
        } else {
            holder.onlinePayView.setBackgroundResource(R.drawable.garvalin_cb_unchecked);
        }
    }

    private class ParkingLotHolder {
        public TextView nameText;
        public TextView spacesText;
        public TextView feeText;
        public View onlinePayView;
    }

    //停车场详情回调
    private class DetailResponseCallback extends HttpCallback<ParkingLotsDetailResponse> {

        /**
         * Every callback path hides the loading dialog before showing anything else.
         */
        @Override
        protected void onFailure(IOException e) {
            hideLoading();
            showDialog(context.getString(R.string.pp_network_bad));
        }

        /**
         * The response code is placed into the error text, so the user sees which code came back.
         */
        @Override
        protected void onResponseFailure(int code) {
            hideLoading();
            showDialog(context.getString(R.string.pp_data_error, String.valueOf(code)));
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, ParkingLotsDetailResponse data) {
            hideLoading();
            // The detail page opens only when a result exists and respCode is 0. Otherwise the
            // server's respDesc, or a no-data message (also for code 0 without a body), is shown.
            if (result != null && (result.respCode != 0 || data != null)) {
                Logger.debug(TAG, "onResponseSuccess() json = " + result.message);
                if (result.respCode == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, ShellParkParkingLotsDetailActivity.class);
                    // The detail screen receives the session's user location under src_latlng, the
                    // detail data, and the tapped lot's coordinates under dst_latlng.
                    intent.putExtra("src_latlng", UserSession.getInstance().getLocation());
                    //获取用户选择的停车场数据
                    ParkingLotsInfo selected = lots[cursor];
                    //将停车场数据缓存在停车场缓存类中
                    ParkingLotsCache.getInstance().setParkingLots(Arrays.copyOf(lots, lots.length));
                    // The cache received a fresh array holding the same lot objects, so replacing
                    // entries in one array leaves the other unchanged. The tapped lot's latitude
                    // and longitude form the destination point.
                    LatLng dstLatLng = new LatLng(selected.latitude, selected.longitude);
                    intent.putExtra("parking_lots_detail", data);
                    intent.putExtra("dst_latlng", dstLatLng);
                    ActivityUtils.startActivity(context, intent);
                } else {
                    showDialog(result.respDesc);
                }
            } else {
                showDialog(context.getString(R.string.pp_return_data_null));
            }
        }

        /**
         * JSON that cannot be parsed gets its own message, separate from network and server
         * errors.
         */
        @Override
        protected void onParseError(Exception e) {
            hideLoading();
            showDialog(context.getString(R.string.pp_json_parse_failure));
        }
    }
}
