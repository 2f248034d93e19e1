/*
 * Lists the user's cars, lets a car be deleted by swiping its row left, and turns each car's
 * password-free payment switch on or off. Each onStart fetches the list through ParkApi with the
 * session token, and MyCarListCallback fills CarListAdapter and shows or hides the empty view. The
 * adapter is also the row-click, swipe-menu, dialog and switch listener, so the shared confirm
 * dialog reports back to it by ID. ID 4097 sends a delete request answered by DeleteCarCallback,
 * and ID 4098 sends a switch-off request answered by SwitchPwdCallback. The fields deletePosition,
 * switchPosition, pendingSwitch and switchBusy carry state from a user action through its dialog
 * to the network reply.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog0;
import com.garvalin.app.shellpark.vo.CarInfo;
import com.garvalin.app.shellpark.vo.DeleteCarRequest;
import com.garvalin.app.shellpark.vo.MyCarListResponse;
import com.garvalin.app.shellpark.vo.SwitchFreePwdPaymentRequest;
import com.garvalin.app.shellpark.vo.SwitchFreePwdPaymentResponse;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Response;

public class ShellParkMyCarActivity extends ShellParkNormalBaseActivity {
    private final static String TAG = ShellParkMyCarActivity.class.getSimpleName();

    private SwipeMenuListView carListView;
    private View noCarIconView;

    private View noCarTipsView;

    /**
     * Created on first use by showConfirmDialog and then reused for both the delete prompt and the
     * switch-off prompt; its button listener is the adapter.
     */
    private ShellParkNormalDialog0 dialog;

    private BindCarClickListener bindCarClickListener = new BindCarClickListener();

    private CarListAdapter carAdapter;

    /**
     * Each callback is created once and reused for every request of its kind, so each reply
     * reaches the same adapter instance.
     */
    private MyCarListCallback myCarListCallback = new MyCarListCallback();

    private DeleteCarCallback deleteCarCallback = new DeleteCarCallback();

    private SwitchPwdCallback switchPwdCallback = new SwitchPwdCallback();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_my_car);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloading here, and not only in onCreate, makes the list pick up cars that were bound or
        // verified in other screens when the user comes back.
        loadMyCars();
        // switchBusy stays true after a switch has sent the user to the password-free payment
        // screen; clearing it here lets switches send requests again once the user returns.
        carAdapter.resetSwitchBusy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_my_car_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    /**
     * The reply goes to MyCarListCallback, which replaces the adapter's whole list rather than
     * merging into it.
     */
    private void loadMyCars() {
        String token = UserSession.getInstance().getToken();
        ParkApi.getUserCar(token, myCarListCallback);
    }

    /**
     * Must run in onCreate before onStart, because loadMyCars' callback and resetSwitchBusy both
     * use carAdapter.
     */
    private void initViews() {
        carAdapter = new CarListAdapter(this);

        noCarIconView = findViewById(R.id.my_car_no_my_car_icon_view);
        noCarTipsView = findViewById(R.id.my_car_no_my_car_tips_tv);
        View bindCarBtn = findViewById(R.id.my_car_bind_car_btn);
        carListView = (SwipeMenuListView) findViewById(R.id.my_car_list_view);

        bindCarBtn.setOnClickListener(bindCarClickListener);

        // Each row gets exactly one menu item, so the menu index passed to onMenuItemClick always
        // refers to delete, and the adapter ignores it.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.colorRed);
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.pp_118px));
                deleteItem.setTitle(R.string.pp_delete);
                deleteItem.setTitleColor(R.color.colorTextWhite);

                deleteItem.setIcon(R.drawable.shellpark_icon_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        carListView.setMenuCreator(creator);

        // The adapter handles both swipe-menu clicks and plain row clicks, so both kinds of event
        // look up the car by list position in the same list.
        carListView.setOnMenuItemClickListener(carAdapter);
        // 左滑显示菜单
        carListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        carListView.setAdapter(carAdapter);
        carListView.setOnItemClickListener(carAdapter);

        // Both empty-state views stay hidden until the first reply decides whether the list is
        // empty.
        noCarTipsView.setVisibility(View.GONE);
        noCarIconView.setVisibility(View.GONE);
    }

    private void startBindCarActivity() {
        ActivityUtils.startActivity(this, ShellParkBindCarActivity.class);
    }

    private void showEmptyView() {
        noCarTipsView.setVisibility(View.VISIBLE);
        noCarIconView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        noCarTipsView.setVisibility(View.GONE);
        noCarIconView.setVisibility(View.GONE);
    }

    /**
     * ID travels with the dialog and comes back in onConfirmBtnClick or onCancelBtnClick, which
     * picks the action from it. Because one instance is shared, setTextId overwrites the ID and
     * texts of the previous prompt.
     */
    private void showConfirmDialog(int ID, int contentId, int confirmId, int cancelId) {
        if (dialog == null) {
            dialog = new ShellParkNormalDialog0(this);
            dialog.setDialogWithIDListener(carAdapter);
        }
        dialog.setTextId(ID, contentId, confirmId, cancelId);
        dialog.show();
    }

    private class BindCarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.my_car_bind_car_btn) {
                startBindCarActivity();
            }
        }
    }

    private class MyCarListCallback extends HttpCallback<MyCarListResponse> {

        @Override
        protected void onResponseSuccess(Response call, ResponseResult result, MyCarListResponse data) {
            // A null result only shows an error and leaves the list and empty views unchanged.
            if (result != null) {
                Logger.debug(TAG, "onResponseSuccess() dataJson = " + result.message);
                if (result.respCode == 0) {
                    // Example: respCode 0 with three cars hides the empty view and shows three
                    // rows; respCode 0 with a null or zero-length carInfo clears the rows and
                    // shows the empty view.
                    if (data != null && data.carInfo != null && data.carInfo.length > 0) {
                        hideEmptyView();
                        carAdapter.addCars(data.carInfo);
                        carAdapter.notifyDataSetChanged();
                    } else {
                        showEmptyView();
                        carAdapter.clearCars();
                        carAdapter.notifyDataSetChanged();
                    }

                } else {
                    // A non-zero code shows the empty view and the server's respDesc, but leaves
                    // the adapter's rows as they were.
                    showEmptyView();
                    String msg = result.respDesc;
                    showErrorDialog(msg);
                }

            } else {
                showErrorDialog(getString(R.string.pp_return_data_null));
            }
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() message = " + e.getMessage());
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }
    }

    /**
     * Backs the car list and also receives row clicks, swipe-menu clicks, dialog buttons and
     * switch changes. The fields below carry a pending action from one of these events to the
     * next.
     */
    private class CarListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            SwipeMenuListView.OnMenuItemClickListener, ShellParkNormalDialog0.OnDialogBtnClickWithIDListener,
            SwitchButton.OnCheckedChangeListener {
        private LayoutInflater inflater;

        /** 记录被删除项的位置 */
        private int deletePosition;

        /** 记录被switch button点击时的item位置 */
        private int switchPosition;

        /** 记录正在切换免密支付的switch button */
        private SwitchButton pendingSwitch;

        /** 记录免密支付按钮是否正在操作 */
        private boolean switchBusy = false;

        private List<CarInfo> cars;

        private Handler handler;

        /**
         * Handler() binds to the looper of the constructing thread; initViews runs on the main
         * thread, so posted runnables touch the views on the UI thread.
         */
        public CarListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            cars = new LinkedList<CarInfo>();
            handler = new Handler();
        }

        public void resetSwitchBusy() {
            switchBusy = false;
        }

        /** Sets the pending switch back to its state before the user's change, silently. */
        public void restoreSwitch() {
            pendingSwitch.setEnableEffect(false);
            pendingSwitch.setChecked(!pendingSwitch.isChecked());
            pendingSwitch.setEnableEffect(true);
        }

        /** Saves the pending switch's state in its car, so a later rebind of the rows shows it. */
        public void keepSwitch() {
            // Uses switchPosition, the row of the last switch change. Example: a checked switch
            // stores "1", which bindItem later shows as checked.
            cars.get(switchPosition).alipayFeePwdStatus = pendingSwitch.isChecked() ? "1" : "0";
        }

        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public Object getItem(int position) {
            return cars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0, so all handlers here look cars up by position rather than by
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up and the switch listener is attached only when a row is
            // first inflated; recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_my_car_lv_item, parent, false);
                CarItemHolder holder = new CarItemHolder();
                holder.nameTv = (TextView) convertView.findViewById(R.id.my_car_item_name_tv);
                holder.statusIcon = convertView.findViewById(R.id.my_car_item_status_icon_view);
                holder.licensePlateTv = (TextView) convertView.findViewById(R.id.my_car_item_license_plate_tv);
                holder.statusTv = (TextView) convertView.findViewById(R.id.my_car_item_status_tv);
                holder.switchButton = (SwitchButton) convertView.findViewById(R.id.my_car_item_switch_button);
                holder.switchButton.setOnCheckedChangeListener(this);

                convertView.setTag(holder);
            }

            CarItemHolder holder = (CarItemHolder) convertView.getTag();
            bindItem(position, holder);
            return convertView;
        }

        private void bindItem(int position, CarItemHolder holder) {
            CarInfo car = cars.get(position);
            holder.nameTv.setText(car.remarks);
            holder.licensePlateTv.setText(car.carNum);
            // Rewritten on every bind because a recycled switch can move to another row;
            // onCheckedChanged reads it to find its car.
            holder.switchButton.setTag(position);

            // authStatus must hold a decimal integer string. A value matching none of the cases
            // below leaves the icon and label as they were set earlier.
            int authStatus = Integer.parseInt(car.authStatus);

            // 0待认证 1认证中 2认证成功 3认证失败 4失效 5赎回认证 6赎回失败 7重新认证

            // On a laid-out switch setChecked animates and then reports the change as a tap would;
            // without the effect it changes silently, so a recycled row asks nothing.
            holder.switchButton.setEnableEffect(false);
            // Only the exact string "1" shows as checked; "0", null or any other value shows
            // unchecked, because TextUtils.equals accepts null.
            if (TextUtils.equals("1", car.alipayFeePwdStatus)) {
                holder.switchButton.setChecked(true);

            } else {
                holder.switchButton.setChecked(false);
            }
            holder.switchButton.setEnableEffect(true);

            // Each status sets an icon, a label, a text colour and a background. For example,
            // CERTIFIED_SUCCESS gets white text on solid blue, and CAR_INVALID gets orange text on
            // an orange outline.
            switch (authStatus) {
                case CarInfo.NOT_CERTIFIED:
                    holder.statusIcon.setBackgroundResource(R.drawable.shellpark_icon_verification);
                    holder.statusTv.setText(R.string.pp_not_certified);
                    holder.statusTv.setTextColor(getResources().getColor(R.color.colorButtonBlue));
                    holder.statusTv.setBackgroundResource(R.drawable.pp_small_blue_stroke_bg);
                    break;
                case CarInfo.IN_CERTIFICATION:
                    holder.statusIcon.setBackgroundResource(R.drawable.shellpark_icon_verification);
                    holder.statusTv.setText(R.string.pp_in_certification);
                    holder.statusTv.setTextColor(getResources().getColor(R.color.colorButtonBlue));
                    holder.statusTv.setBackgroundResource(R.drawable.pp_small_blue_stroke_bg);
                    break;
                case CarInfo.CERTIFIED_SUCCESS:
                    holder.statusIcon.setBackgroundResource(R.drawable.shellpark_icon_has_verification);
                    holder.statusTv.setText(R.string.pp_certified_success);
                    holder.statusTv.setTextColor(getResources().getColor(R.color.colorTextWhite));
                    holder.statusTv.setBackgroundResource(R.drawable.pp_small_blue_solid_bg);
                    break;
                case CarInfo.CERTIFIED_FAILURE:
                    holder.statusIcon.setBackgroundResource(R.drawable.shellpark_icon_invalid);
                    holder.statusTv.setText(R.string.pp_certified_failure);
                    holder.statusTv.setTextColor(getResources().getColor(R.color.colorTextWhite));
                    holder.statusTv.setBackgroundResource(R.drawable.pp_small_orange_solid_bg);
                    break;
                case CarInfo.CAR_INVALID:
                    holder.statusIcon.setBackgroundResource(R.drawable.shellpark_icon_invalid);
                    holder.statusTv.setText(R.string.pp_car_invalid);
                    holder.statusTv.setTextColor(getResources().getColor(R.color.colorOrange));
                    holder.statusTv.setBackgroundResource(R.drawable.pp_small_orange_stroke_bg);
                    break;
                case CarInfo.REDEEM_CERTIFICATION:
                    holder.statusIcon.setBackgroundResource(R.drawable.shellpark_icon_invalid);
                    holder.statusTv.setText(R.string.pp_redeem_certification);
                    holder.statusTv.setTextColor(getResources().getColor(R.color.colorOrange));
                    holder.statusTv.setBackgroundResource(R.drawable.pp_small_orange_stroke_bg);
                    break;
                case CarInfo.REDEEM_FAILURE:
                    holder.statusIcon.setBackgroundResource(R.drawable.shellpark_icon_invalid);
                    holder.statusTv.setText(R.string.pp_redeem_failure);
                    holder.statusTv.setTextColor(getResources().getColor(R.color.colorTextWhite));
                    holder.statusTv.setBackgroundResource(R.drawable.pp_small_orange_solid_bg);
                    break;
                case CarInfo.RE_CERTIFICATION:
                    holder.statusIcon.setBackgroundResource(R.drawable.shellpark_icon_invalid);
                    holder.statusTv.setText(R.string.pp_re_certification);
                    holder.statusTv.setTextColor(getResources().getColor(R.color.colorButtonBlue));
                    holder.statusTv.setBackgroundResource(R.drawable.pp_small_blue_stroke_bg);
                    break;
            }
        }

        public void clearCars() {
            cars.clear();
        }

        /**
         * Replaces the contents rather than appending, so a null or empty array leaves the list
         * empty. The caller must call notifyDataSetChanged afterwards.
         */
        public void addCars(CarInfo[] cars) {
            this.cars.clear();
            if (cars != null && cars.length > 0) {
                this.cars.addAll(Arrays.asList(cars));
            }
        }

        public void removeCarAt(int position) {
            cars.remove(position);
        }

        /**
         * Uses the position stored by onMenuItemClick; DeleteCarCallback calls this only after the
         * server has accepted the delete.
         */
        public void removeSelectedCar() {
            removeCarAt(deletePosition);
            notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // NOT_CERTIFIED opens the verification screen with the car number and id as extras.
            // Every other status opens the detail screen with the status and both cover URLs.
            CarInfo car = cars.get(position);
            int authStatus = Integer.parseInt(car.authStatus);

            switch (authStatus) {
                case CarInfo.NOT_CERTIFIED:
                    Intent intent = new Intent();
                    intent.setClass(ShellParkMyCarActivity.this, ShellParkCarVerificationActivity.class);
                    intent.putExtra("car_num", car.carNum);
                    intent.putExtra("car_id", car.carID);
                    ActivityUtils.startActivity(ShellParkMyCarActivity.this, intent);
                    break;
                default:
                    ShellParkVerificationDetailActivity.start(ShellParkMyCarActivity.this,
                            car.carID,
                            car.carNum,
                            authStatus,
                            car.frontCoverUrl,
                            car.backCoverUrl);
                    break;
            }
        }

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            CarInfo car = cars.get(position);
            try {
                if (Integer.parseInt(car.authStatus) == CarInfo.IN_CERTIFICATION) {
                    showErrorDialog(getString(R.string.pp_can_not_delete_certification_car_plate));
                    return true;
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception e = " + e.getMessage());
            }

            switchBusy = false;

            // 4097: 删除车辆对话框
            showConfirmDialog(4097,
                    R.string.pp_confirm_delete_tips,
                    R.string.pp_confirm,
                    R.string.pp_no_thanks);

            // Stored for onConfirmBtnClick, which runs later when the user taps confirm.
            deletePosition = position;
            return true;
        }

        @Override
        public void onConfirmBtnClick(int id) {
            // 删除车辆
            if (id == 4097) {
                DeleteCarRequest data = new DeleteCarRequest();
                data.carID = cars.get(deletePosition).carID;
                ParkApi.deleteCar(UserSession.getInstance().getToken(), data,
                        deleteCarCallback);

                // 关闭免密支付
            } else if (id == 4098) {
                switchBusy = true;
                CarInfo car = cars.get(switchPosition);
                SwitchFreePwdPaymentRequest data = new SwitchFreePwdPaymentRequest();
                data.carID = car.carID;
                data.isOpen = "0";
                ParkApi.switchFreePwdPayment(UserSession.getInstance().getToken(), data,
                        switchPwdCallback);

                showLoading();
            }
        }

        @Override
        public void onCancelBtnClick(int id) {

            // 取消关闭免密支付，恢复switch button状态
            if (id == 4098 && pendingSwitch != null) {
                restoreSwitch();
                switchBusy = false;
            }
        }

        /** 免密支付切换回调 */
        @Override
        public void onCheckedChanged(final SwitchButton view, boolean isChecked) {
            Logger.debug(TAG, "onCheckedChanged()");

            // The tag is set in bindItem. Example: a switch bound for row 2 returns 2 here, and
            // the car at position 2 is the one changed.
            int position = (Integer) view.getTag();
            CarInfo car = cars.get(position);
            switchPosition = position;

            if (!isChecked) {
                // 某项车辆关闭免密支付
                if (!switchBusy) {
                    pendingSwitch = view;
                    // 4098: 关闭免密支付对话框
                    showConfirmDialog(4098,
                            R.string.pp_confirm_pause_auto_payment,
                            R.string.pp_confirm,
                            R.string.pp_cancel);
                }

            } else {
                if (!switchBusy) {

                    if (!UserSession.getInstance().isAlipayFreePwdOpen()) {
                        // 延后一个Runnable来复位switch button
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.toggle();
                            }
                        });

                        switchBusy = true;
                        Intent intent = new Intent();
                        intent.setClass(ShellParkMyCarActivity.this, ShellParkFreePwdPaymentActivity.class);
                        ActivityUtils.startActivity(ShellParkMyCarActivity.this, intent);
                        return;
                    }

                    // Recorded so SwitchPwdCallback can keep the new state or set the switch back.
                    pendingSwitch = view;
                    showLoading();
                    // 某项车辆开启免密支付
                    SwitchFreePwdPaymentRequest data = new SwitchFreePwdPaymentRequest();
                    data.carID = car.carID;
                    data.isOpen = "1";
                    ParkApi.switchFreePwdPayment(UserSession.getInstance().getToken(), data,
                            switchPwdCallback);

                    showLoading();
                }
            }
        }
    }

    /**
     * A reply with respCode 0 removes the car at deletePosition and refreshes the list. Any other
     * code, or a null result, shows an error and leaves the list unchanged.
     */
    private class DeleteCarCallback extends HttpCallback<DeleteCarRequest> {

        @Override
        protected void onResponseSuccess(Response call, ResponseResult result, DeleteCarRequest data) {
            // 回调结果
            if (result != null) {
                Logger.debug(TAG, "onResponseSuccess() json = " + result.message);
                int code = result.respCode;
                String message = result.respDesc;
                if (code == 0) {
                    // 刷新列表显示
                    carAdapter.removeSelectedCar();
                } else {

                    showErrorDialog(message);
                }
            } else {

                showErrorDialog(getString(R.string.pp_return_data_null));
            }
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() msg = " + e.getMessage());
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }
    }

    /**
     * Every outcome of the request clears switchBusy, so the next switch change is sent. A success
     * saves the switch's state in its car; a refusal or failure sets the switch back. Every path
     * dismisses the loading indicator that the switch handlers showed.
     */
    private class SwitchPwdCallback extends HttpCallback<SwitchFreePwdPaymentResponse> {

        @Override
        protected void onResponseSuccess(Response call, ResponseResult result, SwitchFreePwdPaymentResponse data) {
            Logger.debug(TAG, "onResponseSuccess() json = " + (result != null ? result.message : null));
            carAdapter.resetSwitchBusy();
            if (result != null) {
                int respCode = result.respCode;
                if (respCode != 0) {
                    // Example: the user turned a switch on and the server refuses, so the switch
                    // goes back to off without asking again.
                    carAdapter.restoreSwitch();
                    String msg = result.respDesc;
                    showErrorDialog(msg);
                } else {
                    // Rows are rebound when the list scrolls or refreshes, so the car's
                    // alipayFeePwdStatus must match the switch or a rebind would show the old
                    // state.
                    carAdapter.keepSwitch();
                }
            } else {
                carAdapter.restoreSwitch();
                showErrorDialog(getString(R.string.pp_return_data_null));
            }

            dismissLoading();
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() message = " + e.getMessage());
            carAdapter.resetSwitchBusy();
            carAdapter.restoreSwitch();
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            carAdapter.resetSwitchBusy();
            carAdapter.restoreSwitch();
            dismissLoading();
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }

        @Override
        protected void onParseError(Exception e) {
            carAdapter.resetSwitchBusy();
            carAdapter.restoreSwitch();
            showErrorDialog(getString(R.string.pp_json_parse_failure));
            dismissLoading();
        }
    }

    /**
     * Stored in each row view's tag by getView, so rebinding skips findViewById.
     */
    private static class CarItemHolder {

        public TextView nameTv;
        public TextView licensePlateTv;
        public TextView statusTv;
        public View statusIcon;
        public SwitchButton switchButton;
    }
}
