/*
 * Builds the parking home tab: it loads the user's cars from the home endpoint and shows each one
 * as a swipeable page with dot indicators, or shows an empty layout when there are none. A load
 * starts from onResume, from pull-to-refresh, or from the login_success broadcast when the session
 * was still pending as the view was created. ParkingInfoCallback passes the result to
 * showParkingInfo, which builds a new ParkingInfoPagerAdapter. That adapter handles each page's
 * buttons and free-password switch and sends fee, lot-detail and switch requests. Their callbacks
 * close the loading dialog, then open the next screen or show the server's message.
 */
package com.garvalin.app.shellpark.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.activity.ShellParkConfirmOrderActivity;
import com.garvalin.app.shellpark.activity.ShellParkFreePwdPaymentActivity;
import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyCarActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyMonthlyCardActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyOrderActivity;
import com.garvalin.app.shellpark.activity.ShellParkParkingLotsDetailActivity;
import com.garvalin.app.shellpark.activity.ShellParkTempPaymentActivity;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog0;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentRequest;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentResponse;
import com.garvalin.app.shellpark.vo.NewParkingInfoResponse;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailRequest;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailResponse;
import com.garvalin.app.shellpark.vo.SwitchFreePwdPaymentRequest;
import com.garvalin.app.shellpark.vo.SwitchFreePwdPaymentResponse;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/*
    车牌列表


 */
public class HomeFragment extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ShellParkNormalDialog1.DialogButtonClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Set in onAttach, which Android runs before onCreateView, so it is ready for the receiver
     * registration there and for the toasts and dialogs in the callbacks.
     */
    private Context context;

    private ViewPager viewPager;
    /**
     * Replaced by each non-empty load in showParkingInfo; the switch callback and the confirm
     * dialog act on whichever adapter is current.
     */
    private ParkingInfoPagerAdapter adapter;
    /**
     * One dot per car, rebuilt by each adapter's constructor and recoloured by onPageSelected, so
     * its length matches that adapter's getCount().
     */
    private View[] indicatorViews;

    private LinearLayout indicatorLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Created on first use in showConfirmDialog and kept for the fragment's life.
     */
    private ShellParkNormalDialog0 confirmDialog;
    private ParkingInfoCallback parkingInfoCallback = new ParkingInfoCallback();
    private ParkingLotsDetailCallback parkingLotsDetailCallback = new ParkingLotsDetailCallback();
    private TemporaryPaymentCallback temporaryPaymentCallback = new TemporaryPaymentCallback();
    private SwitchFreePwdCallback switchFreePwdCallback = new SwitchFreePwdCallback();
    /**
     * Used to post the switch roll-back in onCheckedChanged so it runs after the current change
     * has been delivered.
     */
    private Handler handler = new Handler();

    private LoginStatusReceiver loginStatusReceiver = new LoginStatusReceiver();

    private View noParkingInfoLayout, hasMessageView;
    /**
     * Lets onDestroyView unregister only what onCreateView registered; unregistering a receiver
     * that was never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume()");

        // While login is pending there is no usable token yet, so the load is left to
        // LoginStatusReceiver, which onCreateView registers when the session is pending at that
        // time.
        if (!UserSession.getInstance().isPending()) {
            ParkApi.getHome(UserSession.getInstance().getToken(), parkingInfoCallback);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shellpark_main_page, container, false);
        bindViews(view);

        // wait for the login result before loading the parking info
        if (UserSession.getInstance().isPending()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("login_failure");
            filter.addAction("login_success");
            // Both outcomes are listened for, but only login_success leads to a load. The receiver
            // stays registered until onDestroyView, so a late success still loads; after a failure
            // the three areas hidden by bindViews stay hidden.
            context.registerReceiver(loginStatusReceiver, filter);
            receiverRegistered = true;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (receiverRegistered) {
            context.unregisterReceiver(loginStatusReceiver);
            receiverRegistered = false;
        }
        super.onDestroyView();
        Logger.debug(TAG, "onDestroyView()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_message_btn:
                // The message and scan buttons only show a not-available notice.
                showDialog(getString(R.string.pp_function_not_available));
                break;
            case R.id.main_scan_btn:
                showDialog(getString(R.string.pp_function_not_available));
                break;
            case R.id.new_main_bind_car_btn:
                // Car binding, monthly cards and payment records need a logged-in session and send
                // the user to login otherwise; the temporary payment button opens its screen
                // without that check.
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(getContext(), ShellParkMyCarActivity.class);
                } else {
                    ActivityUtils.startActivity(getContext(), ShellParkLoginActivity.class);
                }
                break;
            case R.id.new_main_temp_payment_btn:
                ActivityUtils.startActivity(getContext(), ShellParkTempPaymentActivity.class);
                break;
            case R.id.new_main_monthly_payment_btn:
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(getContext(), ShellParkMyMonthlyCardActivity.class);
                } else {
                    ActivityUtils.startActivity(getContext(), ShellParkLoginActivity.class);
                }
                break;
            case R.id.new_main_payment_record_btn:
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(getContext(), ShellParkMyOrderActivity.class);
                } else {
                    ActivityUtils.startActivity(getContext(), ShellParkLoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void onDialogConfirmButtonClick(int requestCode) {
        switch (requestCode) {
            // request code of the invalid-token dialog
            case 39321:
                // Reached when the user confirms the re-login dialog that ParkingInfoCallback
                // raises for code 40002.
                AccountUtils.logout(getContext());
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Unlike onResume, this does not check isPending() first. The spinner is stopped by every
        // outcome path in ParkingInfoCallback.
        ParkApi.getHome(UserSession.getInstance().getToken(), parkingInfoCallback);
    }

    /**
     * Looks up the views once per created view and starts with the pager, dots and empty layout
     * all invisible, so nothing shows until the first load answers.
     */
    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.main_page_parking_info_viewpager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.main_page_indicator_layout);
        hasMessageView = view.findViewById(R.id.main_has_message_view);
        noParkingInfoLayout = view.findViewById(R.id.new_main_no_parking_info_layout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_page_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        view.findViewById(R.id.main_message_btn).setOnClickListener(this);
        view.findViewById(R.id.main_scan_btn).setOnClickListener(this);

        view.findViewById(R.id.new_main_temp_payment_btn).setOnClickListener(this);
        view.findViewById(R.id.new_main_monthly_payment_btn).setOnClickListener(this);
        view.findViewById(R.id.new_main_payment_record_btn).setOnClickListener(this);
        view.findViewById(R.id.new_main_bind_car_btn).setOnClickListener(this);

        noParkingInfoLayout.setVisibility(View.INVISIBLE);
        indicatorLayout.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
    }

    /**
     * Null or empty input shows the empty layout. Otherwise a new adapter is built for the array,
     * which also rebuilds the dots, and it replaces the old one in the pager.
     */
    private void showParkingInfo(NewParkingInfoResponse[] parkingInfos) {
        if (parkingInfos == null || parkingInfos.length == 0) {
            viewPager.setVisibility(View.INVISIBLE);
            indicatorLayout.setVisibility(View.INVISIBLE);
            noParkingInfoLayout.setVisibility(View.VISIBLE);
        } else {

            viewPager.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.VISIBLE);
            adapter = new ParkingInfoPagerAdapter(getContext(), parkingInfos);
            viewPager.setAdapter(adapter);
            // The adapter is also the page-change listener, so it can recolour the dots.
            viewPager.setOnPageChangeListener(adapter);

            noParkingInfoLayout.setVisibility(View.INVISIBLE);
        }
    }


    private void showConfirmDialog(int requestCode, int messageResId, int confirmResId, int cancelResId) {
        // The dialog is created once and reused. Its listener is the adapter shown now (each load
        // makes a new one), and each show supplies its own request code and texts.
        if (confirmDialog == null) {
            confirmDialog = new ShellParkNormalDialog0(context);
        }
        confirmDialog.setDialogWithIDListener(adapter);

        // The request code given here is what onConfirmBtnClick and onCancelBtnClick receive back,
        // e.g. 4097 from the switch.
        confirmDialog.setTextId(requestCode, messageResId, confirmResId, cancelResId);
        confirmDialog.show();
    }

    /**
     * Per-page view holder stored as the page view's tag, so bindItem can refill a reused page
     * without looking its views up again.
     */
    private static class ParkingItemViews {
        public TextView carNumText;
        public SwitchButton freePwdSwitch;
        public TextView parkingLotsNameText;
        public TextView durationText;
        public TextView enterTimeText;
        public View detailButton;
        public View queryFeeButton;
        public TextView noParkingCarNumText;
        public View parkingInfoLayout, noParkingInfoLayout;
    }

    /**
     * Serves one page per NewParkingInfoResponse and handles every control on those pages: fee and
     * detail buttons, the free-password switch and the pause confirmation. Each control carries
     * its page position as a tag, set in bindItem, and that position indexes parkingInfos.
     */
    private class ParkingInfoPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener,
            ShellParkNormalDialog0.OnDialogBtnClickWithIDListener, SwitchButton.OnCheckedChangeListener {

        /**
         * Position of the switch changed last; onConfirmBtnClick uses it to find the car to pause.
         */
        private int selectedIndex;
        /**
         * When true, switch changes are not acted on. It is set when a switch is rolled back in
         * onCheckedChanged and cleared by onCancelBtnClick or resetSwitchGuard; each new adapter
         * starts with false.
         */
        private boolean ignoreSwitchChange = false;
        private List<View> pageViews;
        private NewParkingInfoResponse[] parkingInfos;
        /**
         * Switch that was turned off and waits for the pause confirmation; onCancelBtnClick turns
         * it back on.
         */
        private SwitchButton pendingSwitch;

        /**
         * Writes the fragment's indicatorLayout and indicatorViews, so it needs bindViews to have
         * run first.
         */
        public ParkingInfoPagerAdapter(Context context, NewParkingInfoResponse[] parkingInfos) {
            this.pageViews = new ArrayList<View>();
            this.parkingInfos = parkingInfos;
            LayoutInflater factory = LayoutInflater.from(context);

            // three page views are recycled for all positions
            for (int i = 0; i < 3; i++) {
                // Inflated without a parent; instantiateItem adds it to the pager when a position
                // needs it.
                View view = factory.inflate(R.layout.layout_new_main_center_panel, null, false);
                pageViews.add(view);

                ParkingItemViews holder = new ParkingItemViews();
                holder.carNumText = (TextView) view.findViewById(R.id.main_car_num_tv);
                holder.freePwdSwitch = (SwitchButton) view.findViewById(R.id.main_auto_payment_btn);
                holder.detailButton = view.findViewById(R.id.main_detail_of_charge_btn);
                holder.detailButton.setOnClickListener(this);
                holder.parkingLotsNameText = (TextView) view.findViewById(R.id.main_parking_lots_name_tv);
                holder.durationText = (TextView) view.findViewById(R.id.main_parking_duration_tv);
                holder.enterTimeText = (TextView) view.findViewById(R.id.main_parking_enter_time_tv);
                holder.noParkingInfoLayout = view.findViewById(R.id.main_no_parking_info_layout);
                holder.parkingInfoLayout = view.findViewById(R.id.main_parking_info_layout);
                holder.noParkingCarNumText = (TextView) view.findViewById(R.id.main_no_parking_car_num_tv);
                view.setTag(holder);

                holder.queryFeeButton = view.findViewById(R.id.main_query_park_fee_btn);
                holder.queryFeeButton.setOnClickListener(this);

                holder.freePwdSwitch.setOnCheckedChangeListener(this);
            }

            // add point on bottom center
            int size = getCount();
            // Done in the constructor, so each new adapter clears the old dots and makes one per
            // car.
            indicatorViews = new View[size];
            indicatorLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(getContext());
                // Each dot is a square of the pp_20px size, and each dot after the first is offset
                // by that same size, so dots and gaps are equal; with 3 cars the row is 5 dot
                // widths long.
                int padding = getResources().getDimensionPixelSize(R.dimen.pp_20px);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(padding, padding);
                if (i != 0) {
                    lp.leftMargin = padding;
                }

                imageView.setLayoutParams(lp);
                indicatorViews[i] = imageView;
                // The first dot starts selected because a newly set pager shows position 0.
                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.iv_point);
                } else {
                    imageView.setBackgroundResource(R.drawable.iv_point_normal);
                }

                indicatorLayout.addView(imageView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // By default ViewPager keeps the current page and one page on each side, so at most
            // three adjacent positions are live at once, and those map to different views; e.g.
            // positions 3, 4 and 5 use views 0, 1 and 2.
            int index = position % 3;
            View view = pageViews.get(index);

            // Because destroyItem leaves views attached, a reused view may still sit in the
            // container under its old position, so it is detached before being refilled and added
            // again.
            if (view.getParent() != null) {
                container.removeView(view);
            }
            // The position indexes parkingInfos directly; the view index only chooses which of the
            // three views is reused.
            bindItem(position, view, parkingInfos[position]);
            container.addView(view);
            return view;
        }

        /**
         * Pages are never removed here; instantiateItem detaches a view when it is reused.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // do nothing
        }

        @Override
        public int getCount() {
            return parkingInfos == null ? 0 : parkingInfos.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Logger.debug(TAG, "onPageSelected() position = " + position);
            // Marks only the dot at position as selected; e.g. selecting 1 of 3 cars leaves dots 0
            // and 2 normal.
            int size = getCount();
            for (int i = 0; i < size; i++) {
                if (position != i) {
                    indicatorViews[i].setBackgroundResource(R.drawable.iv_point_normal);
                } else {
                    indicatorViews[position].setBackgroundResource(R.drawable.iv_point);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_query_park_fee_btn:
                    // The tag is the page position set in bindItem, so the request uses that
                    // page's car.
                    int feePosition = (int) view.getTag();
                    NewParkingInfoResponse feeInfo = parkingInfos[feePosition];

                    // The fee query sends the car number and its parking lot ID with the session
                    // token; TemporaryPaymentCallback closes the loading dialog.
                    GetTemporaryPaymentRequest request = new GetTemporaryPaymentRequest();
                    request.carNum = feeInfo.carNum;
                    request.parkingLotsID = feeInfo.parkingID;
                    ParkApi.getTemporaryPayment(UserSession.getInstance().getToken(), request, temporaryPaymentCallback);

                    showLoadingDialog();
                    break;
                case R.id.main_detail_of_charge_btn:
                    int detailPosition = (int) view.getTag();
                    NewParkingInfoResponse parkingInfo = parkingInfos[detailPosition];
                    ParkingLotsDetailRequest detailRequest = new ParkingLotsDetailRequest();
                    // Lot detail needs only the lot ID and no token; ParkingLotsDetailCallback
                    // closes the loading dialog and opens the detail screen.
                    detailRequest.parkID = parkingInfo.parkingID;

                    ParkApi.getParkingLotDetail(detailRequest, parkingLotsDetailCallback);
                    showLoadingDialog();
                    break;
            }
        }

        @Override
        public void onConfirmBtnClick(int requestCode) {
            switch (requestCode) {
                // request code of the pause-auto-payment dialog
                case 4097:
                    // selectedIndex was set in onCheckedChanged when the switch went off, so it is
                    // the page whose pause is being confirmed.
                    int position = selectedIndex;
                    NewParkingInfoResponse parkingInfo = parkingInfos[position];
                    SwitchFreePwdPaymentRequest request = new SwitchFreePwdPaymentRequest();
                    request.carID = parkingInfo.carID;
                    // Sends the off state. The switch already shows off; if the server refuses,
                    // SwitchFreePwdCallback clears the guard and shows the message without moving
                    // the switch.
                    request.isOpen = "0";
                    ParkApi.switchFreePwdPayment(UserSession.getInstance().getToken(), request, switchFreePwdCallback);
                    showLoadingDialog();
                    break;
            }
        }

        @Override
        public void onCancelBtnClick(int requestCode) {

            switch (requestCode) {
                case 4097:
                    // Cancel sets the switch back to its checked state silently (as bindItem does),
                    // so no turn-on is handled, and re-enables handling of switch changes.
                    if (pendingSwitch != null) {
                        pendingSwitch.setEnableEffect(false);
                        pendingSwitch.setChecked(true);
                        pendingSwitch.setEnableEffect(true);
                        ignoreSwitchChange = false;
                    }
                    break;
            }
        }

        /**
         * Fills a reused page for one car and tags its fee, detail and switch controls with the
         * page position that onClick and onCheckedChanged read back.
         */
        private void bindItem(int pageIndex, View view, NewParkingInfoResponse parkingInfo) {
            ParkingItemViews holder = (ParkingItemViews) view.getTag();

            holder.queryFeeButton.setTag(pageIndex);
            holder.detailButton.setTag(pageIndex);
            holder.freePwdSwitch.setTag(pageIndex);
            // A parked car shows its lot, entry time and duration; any other isParking value shows
            // only the car number in the other layout.
            if (TextUtils.equals(parkingInfo.isParking, NewParkingInfoResponse.POSITIVE)) {
                holder.parkingInfoLayout.setVisibility(View.VISIBLE);
                holder.noParkingInfoLayout.setVisibility(View.INVISIBLE);
                holder.carNumText.setText(getString(R.string.pp_car_num, parkingInfo.carNum));
                // The switch is checked only when freePasswordStatus is exactly "1". Null or any
                // other value leaves it unchecked. Without the effect setChecked changes a reused
                // page's switch silently (with it, it reports the change as a tap would).
                holder.freePwdSwitch.setEnableEffect(false);
                if (TextUtils.equals(parkingInfo.freePasswordStatus, NewParkingInfoResponse.POSITIVE)) {
                    holder.freePwdSwitch.setChecked(true);
                } else {
                    holder.freePwdSwitch.setChecked(false);
                }
                holder.freePwdSwitch.setEnableEffect(true);

                holder.parkingLotsNameText.setText(getString(R.string.pp_parking_lots_name, parkingInfo.parkingLotsName));
                holder.enterTimeText.setText(getString(R.string.pp_enter_time_format, parkingInfo.enterTime));
                holder.durationText.setText(getString(R.string.pp_parking_duration_format, parkingInfo.parkingDuration));
            } else {
                holder.parkingInfoLayout.setVisibility(View.INVISIBLE);
                holder.noParkingInfoLayout.setVisibility(View.VISIBLE);
                holder.noParkingCarNumText.setText(parkingInfo.carNum);

            }
        }


        /**
         * Called by SwitchFreePwdCallback when the server refuses the change or sends no body, so
         * later switch taps are handled again.
         */
        public void resetSwitchGuard() {
            ignoreSwitchChange = false;
        }

        @Override
        public void onCheckedChanged(final SwitchButton view, boolean isChecked) {
            // The position comes from the tag set in bindItem.
            int position = (int) view.getTag();
            NewParkingInfoResponse parkingInfo = parkingInfos[position];
            selectedIndex = position;
            // Turning off asks for confirmation first; the request is sent only from
            // onConfirmBtnClick with code 4097.
            if (!isChecked) {
                if (!ignoreSwitchChange) {
                    pendingSwitch = view;
                    showConfirmDialog(4097, R.string.pp_confirm_pause_auto_payment,
                            R.string.pp_confirm, R.string.pp_cancel);
                }
            } else {
                if (!ignoreSwitchChange) {
                    // If the session shows Alipay free-password payment is not set up, turning on
                    // sends no request: the switch is turned back off and the setup screen opens.
                    if (!UserSession.getInstance().isAlipayFreePwdOpen()) {
                        // Posted so the toggle runs after this change has been delivered; the
                        // toggle calls onCheckedChanged again with false.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.toggle();
                            }
                        });
                        // Set before that posted toggle runs, so its false change raises no pause
                        // dialog. The flag then stays set on this adapter; a reload on return
                        // (onResume when the session is not pending) builds a new adapter with it
                        // cleared.
                        ignoreSwitchChange = true;
                        Intent intent = new Intent();
                        intent.setClass(context, ShellParkFreePwdPaymentActivity.class);
                        ActivityUtils.startActivity(context, intent);
                    } else {
                        // Free-password payment is set up, so the on state is sent at once;
                        // SwitchFreePwdCallback closes the loading dialog.
                        SwitchFreePwdPaymentRequest request = new SwitchFreePwdPaymentRequest();
                        request.carID = parkingInfo.carID;
                        request.isOpen = "1";
                        ParkApi.switchFreePwdPayment(UserSession.getInstance().getToken(), request, switchFreePwdCallback);
                        showLoadingDialog();
                    }
                }
            }
        }
    }

    /**
     * Receives the home endpoint's car list and passes it to showParkingInfo.
     */
    private class ParkingInfoCallback extends HttpCallback<NewParkingInfoResponse[]> {

        @Override
        protected void onResponseSuccess(Response call, ResponseResult json, NewParkingInfoResponse[] data) {
            // A null json counts as no data. The empty layout is shown and a toast is raised.
            // Every path ends by stopping the refresh spinner. An answer that comes after the tab
            // has left its activity (e.g. the user left the app meanwhile) is dropped, here and in
            // the other outcomes.
            if (!isAdded()) {
                return;
            }
            if (json != null) {
                // Code 0 shows the cars; 40002 raises the re-login dialog with request code 39321,
                // which comes back to onDialogConfirmButtonClick; any other code shows the
                // server's description.
                if (json.respCode == 0) {
                    showParkingInfo(data);
                } else if (json.respCode == 40002) {
                    // access token rejected: ask the user to log in again
                    showDialogWithListener(39321,
                            getString(R.string.pp_invalid_token_re_login),
                            HomeFragment.this);
                } else {
                    showDialog(json.respDesc);
                }
                // Runs for every code, so the pager or empty layout is rebuilt from whatever data
                // came back, even after an error message.
                showParkingInfo(data);
            } else {
                ToastUtils.showToast(context, getString(R.string.pp_return_data_null));
                showParkingInfo(null);
            }
            refreshLayout.setRefreshing(false);
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            if (!isAdded()) {
                return;
            }
            ToastUtils.showToast(context, getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
            refreshLayout.setRefreshing(false);
            // HTTP errors, like the network and parse failures below, clear the page to the empty
            // layout.
            showParkingInfo(null);
        }

        @Override
        protected void onFailure(IOException e) {
            if (!isAdded()) {
                return;
            }
            ToastUtils.showToast(context, getString(R.string.pp_network_bad));
            refreshLayout.setRefreshing(false);
            showParkingInfo(null);
        }

        @Override
        protected void onParseError(Exception e) {
            if (!isAdded()) {
                return;
            }
            // Parse failures here raise a dialog, while the other outcomes use a toast.
            showDialog(getString(R.string.pp_json_parse_failure));
            refreshLayout.setRefreshing(false);
            showParkingInfo(null);
        }
    }

    /**
     * Handles the answer to a free-password on or off request. Code 0 needs no action because the
     * switch already shows the new state; a refused or empty answer clears the adapter's switch
     * guard and shows the reason. Every outcome closes the loading dialog.
     */
    private class SwitchFreePwdCallback extends HttpCallback<SwitchFreePwdPaymentResponse> {

        @Override
        protected void onResponseSuccess(Response call, ResponseResult json, SwitchFreePwdPaymentResponse data) {

            if (json != null) {
                Logger.debug(TAG, "onResponseSuccess() json = " + json.message);
                if (json.respCode != 0) {
                    adapter.resetSwitchGuard();
                    showDialog(json.respDesc);
                }
            } else {
                ToastUtils.showToast(context, getString(R.string.pp_return_data_null));
                adapter.resetSwitchGuard();
            }
            hideLoadingDialog();
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            // HTTP, network and parse failures only report the error; the switch guard is left as
            // it is.
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            ToastUtils.showToast(context, getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
            hideLoadingDialog();
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() message = " + e.getMessage());
            ToastUtils.showToast(context, getString(R.string.pp_network_bad));

            hideLoadingDialog();
        }

        @Override
        protected void onParseError(Exception e) {
            Logger.debug(TAG, "onResponseParseFailure()");
            ToastUtils.showToast(context, getString(R.string.pp_json_parse_failure));
            hideLoadingDialog();
        }
    }

    /**
     * Handles the lot-detail request sent by a page's detail button.
     */
    private class ParkingLotsDetailCallback extends HttpCallback<ParkingLotsDetailResponse> {

        @Override
        protected void onFailure(IOException e) {
            ToastUtils.showToast(context, getString(R.string.pp_network_bad));
            hideLoadingDialog();
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            ToastUtils.showToast(context, getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
            hideLoadingDialog();
        }

        @Override
        protected void onResponseSuccess(Response call, ResponseResult json, ParkingLotsDetailResponse data) {
            // The loading dialog is hidden first so it closes whatever the result. Code 0 without
            // a body counts as no data.
            hideLoadingDialog();
            if (json != null && (json.respCode != 0 || data != null)) {
                Logger.debug(TAG, "onResponseSuccess() json = " + json.message);
                if (json.respCode == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, ShellParkParkingLotsDetailActivity.class);
                    // The detail screen receives the whole response, the lot ID, the location
                    // stored in the session as src_latlng and the lot's latitude and longitude as
                    // dst_latlng.
                    intent.putExtra("parking_lots_detail", data);
                    intent.putExtra("parking_lots_id", data.parkID);
                    intent.putExtra("src_latlng", UserSession.getInstance().getLocation());
                    intent.putExtra("dst_latlng", new LatLng(data.latitude, data.longitude));
                    ActivityUtils.startActivity(context, intent);
                } else {
                    showDialog(json.respDesc);
                }
            } else {
                ToastUtils.showToast(context, getString(R.string.pp_return_data_null));
            }
        }
    }

    /**
     * Handles the fee query sent by a page's fee button; every outcome closes the loading dialog.
     */
    private class TemporaryPaymentCallback extends HttpCallback<GetTemporaryPaymentResponse> {

        @Override
        protected void onParseError(Exception e) {
            ToastUtils.showToast(context, getString(R.string.pp_json_parse_failure));
            hideLoadingDialog();
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure1 = " + e.getMessage());
            ToastUtils.showToast(context, getString(R.string.pp_network_bad));
            hideLoadingDialog();
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure1 = " + httpResponseCode);
            ToastUtils.showToast(context, getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
            hideLoadingDialog();
        }

        @Override
        protected void onResponseSuccess(Response call, ResponseResult json, GetTemporaryPaymentResponse data) {
            hideLoadingDialog();
            if (json != null) {
                Logger.debug(TAG, "onResponseSuccess() json = " + json.message);

                // Code 0 with a body opens order confirmation; code 0 without a body falls to the
                // dialog branch and shows respDesc.
                if (json.respCode == 0 && data != null) {
                    Intent intent = new Intent(context, ShellParkConfirmOrderActivity.class);
                    intent.putExtra("order_type", 2);
                    intent.putExtra("temporarypaymentresponse", data);
                    startActivity(intent);
                } else {
                    showDialog(json.respDesc);
                }

            } else {
                ToastUtils.showToast(context, getString(R.string.pp_return_data_null));
            }
        }
    }

    /**
     * Registered only when the session was pending as the view was created.
     */
    private class LoginStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // login_success loads the home data with the new token; login_failure is received but
            // changes nothing.
            if (TextUtils.equals(action, "login_success")) {
                ParkApi.getHome(UserSession.getInstance().getToken(), parkingInfoCallback);
            } else if (TextUtils.equals(action, "login_failure")) {

            }

        }
    }
}
