/*
 * Shows the signed-in user's nickname, certified and uncertified car counts and avatar, and opens
 * feature screens on tap. Most entries send a logged-out user to login instead; settings and
 * customer service do not. updateUserInfo draws everything from the UserSession singleton.
 * onCreateView calls it once, and each later onStart calls ParkApi.refreshUserInfo, whose callback
 * stores the new login response and redraws. While the session is pending at view creation, a
 * receiver for "login_success" and "login_failure" is registered on the attached context for the
 * life of the view. A token-expired reply opens a dialog of type 39321, and confirming it logs the
 * user out.
 */
package com.garvalin.app.shellpark.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.libimage.ImageLoaderHelper;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.activity.ShellParkCustomerServiceActivity;
import com.garvalin.app.shellpark.activity.ShellParkFreePwdPaymentActivity;
import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyCarActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyOrderActivity;
import com.garvalin.app.shellpark.activity.ShellParkParkingRecordActivity;
import com.garvalin.app.shellpark.activity.ShellParkPersonalInfoActivity;
import com.garvalin.app.shellpark.activity.ShellParkSettingActivity;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.LoginResponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * The fragment is its own click listener and dialog listener, and it passes itself when it shows
 * the relogin dialog.
 */
public class PersonalCenterFragment extends BaseDialogFragment implements View
		.OnClickListener, ShellParkNormalDialog1.DialogButtonClickListener {

	private static final String TAG = PersonalCenterFragment.class.getSimpleName();

	/**
	 * The receiver must be unregistered on the same context it was registered on, so this context
	 * is kept for both calls and for the toasts.
	 */
	private Context attachedContext;

	/**
	 * Stays false from view creation until the first onStart, which lets that onStart skip the
	 * refresh because onCreateView has just drawn the current state.
	 */
	private boolean startedBefore = false;// 是否执行onStart()方法
	/**
	 * A single callback instance is reused for every refresh request.
	 */
	private LoginResponseCallback loginCallback = new LoginResponseCallback();// 刷新用户信息回调
	private LoginStateReceiver loginReceiver = new LoginStateReceiver();// 用户状态广播接收者
	/**
	 * Guards onDestroyView, because unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;// 用户状态广播接收者是否注册

	// 根据当前用户的登录状态更新下面控件
	private TextView accountTv;// 账号
	private TextView nameTv;// 姓名
	private TextView certifiedCountTv;// 已认证车辆
	private TextView notCertifiedCountTv;// 未认证车辆
	private ImageView headPortraitIv;// 头像

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attachedContext = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shellpark_personal_center_page, container,
				false);
		// Must run before updateUserInfo, which writes into the views bound here.
		bindViews(view);
		// 根据用户的登录状态显示不同的界面
		updateUserInfo();
		startedBefore = false;// 加载新的Fragment页面，对应新的生命周期，重置状态
		// The receiver is only needed while a login is still pending, so that the page can redraw
		// when it finishes.
		if (UserSession.getInstance().isPending()) {// 注册用户状态广播
			IntentFilter filter = new IntentFilter();
			filter.addAction("login_failure");
			filter.addAction("login_success");
			attachedContext.registerReceiver(loginReceiver, filter);
			receiverRegistered = true;
		}
		Logger.debug(TAG, "onCreateView()");
		return view;
	}

	@Override
	public void onDestroyView() {
		Logger.debug(TAG, "onDestroyView()");
		super.onDestroyView();
		// Resets the flag so that the next view's first onStart skips the refresh as well.
		startedBefore = false;
		if (receiverRegistered) {
			attachedContext.unregisterReceiver(loginReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.debug(TAG, "onStart()");
		// Example: the view is created, and the first onStart only sets the flag. The user opens
		// My Car and comes back, so the next onStart sees true and refreshes, or redraws the
		// logged-out state.
		if (startedBefore) {// 首次启动时不刷新
			if (UserSession.getInstance().isLoggedIn()) {// 已登录才去刷新数据
				ParkApi.refreshUserInfo(UserSession.getInstance().getToken(), loginCallback);
			} else {
				updateUserInfo();// 用户未登录，隐藏车辆个数
			}
		} else {
			startedBefore = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.debug(TAG, "onStop()");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Context context = getContext();
		if (id == R.id.personal_center_back_btn) {
			// 返回按钮不做处理
		} else if (id == R.id.personal_center_setting_btn) {
			ActivityUtils.startActivity(getContext(), ShellParkSettingActivity.class);
		} else if (id == R.id.personal_center_head_portrait_iv) {
			// The same check comes before each of the next four entries: a logged-in user goes to
			// the feature, and anyone else goes to the login screen.
			if (UserSession.getInstance().isLoggedIn()) {
				ActivityUtils.startActivity(context, ShellParkPersonalInfoActivity.class);
			} else {
				ActivityUtils.startActivity(context, ShellParkLoginActivity.class);
			}
		} else if (id == R.id.personal_center_my_car_btn) {
			if (UserSession.getInstance().isLoggedIn()) {
				ActivityUtils.startActivity(context, ShellParkMyCarActivity.class);
			} else {
				ActivityUtils.startActivity(context, ShellParkLoginActivity.class);
			}
		} else if (id == R.id.personal_center_my_order_btn) {
			if (UserSession.getInstance().isLoggedIn()) {
				ActivityUtils.startActivity(context, ShellParkMyOrderActivity.class);
			} else {
				ActivityUtils.startActivity(context, ShellParkLoginActivity.class);
			}
		} else if (id == R.id.personal_center_parking_record_btn) {
			if (UserSession.getInstance().isLoggedIn()) {
				ActivityUtils.startActivity(context, ShellParkParkingRecordActivity.class);
			} else {
				ActivityUtils.startActivity(context, ShellParkLoginActivity.class);
			}
		} else if (id == R.id.personal_center_free_pwd_payment_btn) {
			if (UserSession.getInstance().isLoggedIn()) {
				ActivityUtils.startActivity(context, ShellParkFreePwdPaymentActivity.class);
			} else {
				ActivityUtils.startActivity(context, ShellParkLoginActivity.class);
			}
		} else if (id == R.id.personal_center_customer_service_btn) {// 客服可不登录
			ActivityUtils.startActivity(context, ShellParkCustomerServiceActivity.class);
		}
	}

	@Override
	public void onDialogConfirmButtonClick(int type) {
		// 39321 is the type given to the token-expired dialog in onResponseSuccess. Confirms from
		// dialogs of any other type are ignored.
		if (type == 39321) {
			AccountUtils.logout(getContext());
		}
	}

	// 更新用户当前的登录状态
	private void updateUserInfo() {
		UserSession session = UserSession.getInstance();
		String nickName = session.getNickName();// 昵称
		String carCount = session.getCarCount();// 已认证车辆（个）
		String notCertifiedCarCount = session.getNotCertifiedCarCount();// 未认证车辆
		String headUrl = session.getHeadUrl();// 头像
		// Login is judged by a stored login response. Without one, the name shows a login prompt
		// and the car counts are hidden. INVISIBLE keeps their space in the layout.
		if (session.getLoginResponse() != null) {// 已登录
			nameTv.setText(nickName);
			certifiedCountTv.setVisibility(View.VISIBLE);
			notCertifiedCountTv.setVisibility(View.VISIBLE);
			certifiedCountTv.setText(getString(R.string.pp_certified_car_count, carCount));
			notCertifiedCountTv.setText(getString(R.string.pp_not_certified_car_count, notCertifiedCarCount));
		} else {// 未登录
			nameTv.setText(R.string.pp_please_login);
			certifiedCountTv.setVisibility(View.INVISIBLE);
			notCertifiedCountTv.setVisibility(View.INVISIBLE);
		}

		// 更新头像
		if (!TextUtils.isEmpty(headUrl)) {// 有网络图片，从网络加载图片
			ImageLoaderHelper.getInstance().displayImage(headPortraitIv, headUrl);
		} else {// 加载本地图片
			headPortraitIv.setImageResource(R.drawable.shellpark_portrait);
		}
	}

	private void bindViews(View view) {
		// TITLE
		view.findViewById(R.id.personal_center_setting_btn).setOnClickListener(this);// 设置

		// CONTENT
		view.findViewById(R.id.personal_center_head_portrait_iv).setOnClickListener(this);// 头像
		accountTv = (TextView) view.findViewById(R.id.personal_center_account_tv);// 手机号
		view.findViewById(R.id.personal_center_my_car_btn).setOnClickListener(this);// 我的车辆
		view.findViewById(R.id.personal_center_my_order_btn).setOnClickListener(this);// 我的订单
		view.findViewById(R.id.personal_center_parking_record_btn).setOnClickListener(this);// 停车记录
		view.findViewById(R.id.personal_center_free_pwd_payment_btn).setOnClickListener(this);// 免密支付
		view.findViewById(R.id.personal_center_customer_service_btn).setOnClickListener(this);// 客服中心

		nameTv = (TextView) view.findViewById(R.id.personal_center_account_tv);// 姓名
		certifiedCountTv = (TextView) view.findViewById(R.id.personal_center_certified_count_tv);// 已认证车辆
		notCertifiedCountTv = (TextView) view.findViewById(R.id.personal_center_not_certified_count_tv);// 未认证车辆
		headPortraitIv = (ImageView) view.findViewById(R.id.personal_center_head_portrait_iv);// 头像
	}

	/**
	 * 用户状态广播接收者
	 */
	private class LoginStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// TextUtils.equals tolerates a null action, which then matches neither branch.
			if (TextUtils.equals(action, "login_success")) {
				updateUserInfo();
			} else if (TextUtils.equals(action, "login_failure")) {
				// 登录失败不做处理
			}
		}
	}

	/**
	 * Handles refreshUserInfo results. Network, server and parse failures only show a toast, and
	 * the displayed state stays as it was. A result that comes after the page has left its
	 * activity (e.g. the user left the app meanwhile) is dropped.
	 */
	private class LoginResponseCallback extends HttpCallback<LoginResponse> {
		@Override
		protected void onFailure(IOException e) {
			// Results can arrive after the fragment has left its activity. getString would then
			// throw IllegalStateException, so every callback method returns early.
			if (!isAdded()) {// 页面已离开
				return;
			}
			// 网络错误
			ToastUtils.showToast(attachedContext, getString(R.string.pp_network_bad));
		}

		@Override
		protected void onResponseFailure(int code) {
			if (!isAdded()) {// 页面已离开
				return;
			}
			// 服务器错误
			ToastUtils.showToast(attachedContext, getString(R.string.pp_data_error, String.valueOf(code)));
		}

		@Override
		protected void onResponseSuccess(Response call, ResponseResult json, LoginResponse response) {
			if (!isAdded()) {// 页面已离开
				return;
			}
			// A null result wrapper only shows a toast; the session is not touched.
			if (json != null) {
				Logger.debug(TAG, "onResponseSuccess() json = " + json.message);
				// Code 0 saves the new profile and redraws. Code 40002 asks the user to log in
				// again. Any other code shows the server's description in the shared dialog.
				if (json.respCode == 0) {// 成功
					UserSession.getInstance().setLoginResponse(response);// 保存用户信息
					updateUserInfo();// 更新用户的登录状态
				} else if (json.respCode == 40002) {// token失效，重新登录
					// Passing the fragment as the listener routes the confirm click to
					// onDialogConfirmButtonClick with type 39321.
					showDialogWithListener(39321,
							getString(R.string.pp_invalid_token_re_login), PersonalCenterFragment.this);
				} else {
					showDialog(json.respDesc);
				}
			} else {
				ToastUtils.showToast(attachedContext, getString(R.string.pp_return_data_null));
			}
		}

		@Override
		protected void onParseError(Exception e) {
			if (!isAdded()) {// 页面已离开
				return;
			}
			// 解析错误
			ToastUtils.showToast(attachedContext, getString(R.string.pp_json_parse_failure));
		}
	}
}
