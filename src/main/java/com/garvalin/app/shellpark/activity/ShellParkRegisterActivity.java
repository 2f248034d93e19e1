/*
 * Runs a phone-number registration form with phone, SMS code and password fields, an agreement
 * checkbox and a confirm button. Three TextWatchers keep phoneValid, codeValid and pwdValid up to
 * date, enable confirm only once all three are true, and show or hide each field's clear button.
 * Requesting a code starts a one-second PeriodicTask that counts the code button down while
 * keeping it disabled, then sends the SMS request. Confirm rechecks the phone, password and
 * agreement, shows a loading state and sends the register request with an encoded password.
 * RegisterCallback dismisses the loading state on each outcome and closes the screen when the
 * server returns respCode 0.
 */
package com.garvalin.app.shellpark.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.EditTextUtils;
import com.garvalin.app.libcommon.util.EncryptUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.PeriodicTask;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libcommon.util.ValidateUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.util.AlphanumericValidator;
import com.garvalin.app.shellpark.vo.RegisterRequest;
import com.garvalin.app.shellpark.vo.VerificationCodeRequest;

import java.io.IOException;

import okhttp3.Response;

/**
 * 注册界面
 */
public class ShellParkRegisterActivity extends ShellParkBaseFullScreenActivity implements View.OnClickListener
{
	private static final String LOG_TAG = ShellParkRegisterActivity.class.getSimpleName();
	private View deletePwdBtn, deleteCodeBtn, deleteAccountBtn;
	private EditText phoneEdit, codeEdit, pwdEdit;
	// 发送验证码按钮
	private TextView getCodeBtn, agreementBtn;
	// 切换密码的可见与不可见状态的按钮
	private View togglePwdVisibilityBtn;
	private View confirmBtn, agreementCheckBox;
	// 注册账号、验证码、密码校验成功标致
	private boolean phoneValid = false, codeValid = false, pwdValid = false, agreed = false;
	// 密码切换状态标志，为true时密码以明文显示
	private boolean pwdVisible = false;
	/**
	 * Built in initViews with a 1000 ms period around countdownTask; startCountdown starts it and
	 * CountdownTask stops it when the count ends.
	 */
	private PeriodicTask countdownTimer;
	private VerificationCodeCallback verificationCodeCallback = new VerificationCodeCallback(); 
	private RegisterCallback registerCallback = new RegisterCallback();
	private CountdownTask countdownTask = new CountdownTask();

	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	protected int getContentLayoutId()
	{
		return R.layout.activity_shellpark_register;
	}
	
	@Override
	protected int getBackgroundResId()
	{
		return R.drawable.shellpark_login_blur_bg;
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the countdown so the task no longer updates getCodeBtn once the screen is
		// destroyed.
		if (countdownTimer != null)
		{
			countdownTimer.stop();
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean isRootClickable()
	{
		return true;
	}

	@Override
	protected void onRootClick(View v)
	{
		toggleSoftInput();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.register_back_btn:
				finish();
				break;
			case R.id.register_delete_account_btn:
				EditTextUtils.clearText(phoneEdit);
				break;
			case R.id.register_delete_code_btn:
				EditTextUtils.clearText(codeEdit);
				break;
			case R.id.register_get_verification_code_btn:
				String phoneStr = phoneEdit.getText().toString();
				if (ValidateUtils.isPhoneNumber(phoneStr))
				{
					// 手机号码合理才获取验证码
					startCountdown();
					VerificationCodeRequest requestVo = new VerificationCodeRequest();
					requestVo.phoneNum = phoneStr;
					requestVo.type = "appRegist";
					ParkApi.sendSmsCode(requestVo, verificationCodeCallback);
				}
				else
				{
					ToastUtils.showToast(this, getText(R.string.pp_invalid_phonenum));
					return;
				}
				break;
			case R.id.register_delete_pwd_btn:
				EditTextUtils.clearText(pwdEdit);
				break;
			case R.id.register_switch_visible_pwd_btn:
				togglePwdVisibility();
				break;
			case R.id.register_agree_agreement_cb:
				toggleAgreement();
				break;
			case R.id.register_agree_agreement_btn:
				ActivityUtils.startActivity(this, ShellParkUserAgreementActivity.class);
				break;
			case R.id.register_confirm_btn:
				// Reuses phoneStr from the earlier case, since all cases of a Java switch share
				// one scope.
				phoneStr = phoneEdit.getText().toString();
				String pwdStr = pwdEdit.getText().toString();
				String codeStr = codeEdit.getText().toString();
				// These checks run whatever state the watchers left the button in, so a request is
				// only sent when the phone, password and agreement pass here.
				if (!ValidateUtils.isPhoneNumber(phoneStr))
				{
					ToastUtils.showToast(this, getText(R.string.pp_invalid_phonenum));
					return;
				}
				if (!AlphanumericValidator.isAlphanumeric(pwdStr))
				{
					ToastUtils.showToast(this, getText(R.string.pp_invalid_password));
					return;
				}
				// The checkbox's selected state, flipped by toggleAgreement, decides this check
				// rather than the agreed field.
				if (!agreementCheckBox.isSelected())
				{
					ToastUtils.showToast(this, getText(R.string.pp_invalid_agreement));
					return;
				}
				// Each RegisterCallback path calls dismissLoading, so the loading state ends with
				// the request.
				showLoading();
				RegisterRequest requestVo = new RegisterRequest();
				requestVo.phoneNum = phoneStr;
				// The request carries the output of EncryptUtils.encode, not the typed password.
				requestVo.password = EncryptUtils.encode(pwdStr, "UTF-8");
				requestVo.verificationCode = codeStr;
				ParkApi.register(requestVo, registerCallback);
				break;
		}
	}
	
	
	/**
	 * <p> 切换密码的 可见 与 不可见 选择状态</p>
	 */
	private void togglePwdVisibility()
	{
		if (!pwdVisible)
		{
			togglePwdVisibilityBtn.setBackgroundResource(R.drawable.shellpark_eye_visible_btn);
			pwdVisible = true;
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		else
		{
			togglePwdVisibilityBtn.setBackgroundResource(R.drawable.shellpark_eye_btn);
			pwdVisible = false;
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Changing the input type can move the cursor, so it is put back at the end of the text
		// and typing continues after the last character.
		Selection.setSelection(pwdEdit.getText(), pwdEdit.getText().length());
	}
	
	private void toggleAgreement()
	{
		// agreed and the checkbox's selected state flip together, so they stay equal.
		if (agreed)
		{
			agreementCheckBox.setSelected(false);
			agreed = false;
		}
		else
		{
			agreementCheckBox.setSelected(true);
			agreed = true;
		}
	}
	
	
	private void initViews()
	{
		findViewById(R.id.register_back_btn).setOnClickListener(this);
		findViewById(R.id.register_confirm_btn).setOnClickListener(this);
		deleteAccountBtn = findViewById(R.id.register_delete_account_btn);
		deleteAccountBtn.setOnClickListener(this);
		deleteCodeBtn = findViewById(R.id.register_delete_code_btn);
		deleteCodeBtn.setOnClickListener(this);
		deletePwdBtn = findViewById(R.id.register_delete_pwd_btn);
		deletePwdBtn.setOnClickListener(this);
		togglePwdVisibilityBtn = findViewById(R.id.register_switch_visible_pwd_btn);
		togglePwdVisibilityBtn.setOnClickListener(this);
		agreementCheckBox = findViewById(R.id.register_agree_agreement_cb);
		agreementCheckBox.setOnClickListener(this);
		getCodeBtn = (TextView) findViewById(R.id.register_get_verification_code_btn);
		getCodeBtn.setOnClickListener(this);
		confirmBtn = findViewById(R.id.register_confirm_btn);
		
		phoneEdit = (EditText) findViewById(R.id.register_account_etv);
		codeEdit = (EditText) findViewById(R.id.register_code_etv);
		pwdEdit = (EditText) findViewById(R.id.register_pwd_etv);
		phoneEdit.addTextChangedListener(new PhoneWatcher());
		codeEdit.addTextChangedListener(new CodeWatcher());
		pwdEdit.addTextChangedListener(new PasswordWatcher());
		// Created here but not started; startCountdown starts it only when it is not already
		// running.
		countdownTimer = new PeriodicTask(countdownTask, 1000L);
		
		agreementBtn = (TextView) findViewById(R.id.register_agree_agreement_btn);
		agreementBtn.setOnClickListener(this);
		// Underlines the agreement link text.
		agreementBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	
	
	// 启动倒计时
	private void startCountdown()
	{
		// 1.检测定时任务是否已经启动
		if (!countdownTimer.isRunning())
		{
			// 2.启动定时任务
			countdownTimer.start();
			// 3.重置倒计时
			countdownTask.resetCountdown();
			// 4.设置发送验证码按钮为不可点击状态
			getCodeBtn.setEnabled(false);
		}
	}
	
	
	
	//-----------------------
	//     内部类
	//-----------------------
	private class PhoneWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count, int after)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count)
		{
			// 判断注册号码输入框的文本输入情况
			int length = cs.length();
			// In TextWatcher, count is how many characters were just inserted and before how many
			// were just removed. Example: typing the 11th digit gives length 11 and count 1, so
			// phoneValid becomes true, and confirm turns on if the code and password are already
			// valid.
			if (length == 11 && count > 0)
			{
				// 文本达到11位长度且在文本输入功能正常
				phoneValid = true;
				// 1.启用确认按钮
				if (pwdValid && codeValid)
				{
					confirmBtn.setEnabled(true);
				}
			}
			else if (length == 10 && before > 0)
			{
				// 文本长度已经减小到10，且在文本删除功能正常
				phoneValid = false;
				// 1.禁用确认按钮
				confirmBtn.setEnabled(false);
			}
			else if (length == 0 && before > 0)
			{
				// 文本长度已经删除到0，且在文本删除功能正常
				phoneValid = false;
				// 1.禁用确认按钮
				confirmBtn.setEnabled(false);
				// 2.隐藏取消输入的功能按钮
				deleteAccountBtn.setVisibility(View.INVISIBLE);
			}
			else if (length == 1 && count > 0)
			{
				// 长度=1并且是增加文本操作
				deleteAccountBtn.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}
	
	// 校验密码
	private class PasswordWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count, int after)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count)
		{
			// 判断密码输入框的文本输入情况
			int length = cs.length();
			// Any insertion that leaves six or more characters marks the password valid; typing
			// the sixth character of "abcdef" gives length 6 and count 1.
			if (length >= 6 && count > 0)
			{
				pwdValid = true;
				// 1.启用确认按钮
				if (codeValid && phoneValid)
				{
					confirmBtn.setEnabled(true);
				}
			}
			else if (length == 5 && before > 0)
			{
				// 文本长度由6减小到5，且不为0
				pwdValid = false;
				// 1.禁用确认按钮
				confirmBtn.setEnabled(false);
			}
			else if (length == 0 && before > 0)
			{
				// 文本长度减小到0，且不为0
				pwdValid = false;
				// 1.禁用确认按钮
				confirmBtn.setEnabled(false);
				// 2.隐藏取消输入的功能按钮
				deletePwdBtn.setVisibility(View.INVISIBLE);
			}
			else if (length == 1 && count > 0)
			{
				// 长度由0变为1
				deletePwdBtn.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}
	
	// 校验验证码
	private class CodeWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count, int after)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count)
		{
			int length = cs.length();
			// The code is marked valid only when an insertion leaves exactly four characters.
			if (length == 4 && count > 0)
			{
				codeValid = true;
				if (pwdValid && phoneValid)
				{
					confirmBtn.setEnabled(true);
				}
			}
			else if (length == 3 && before > 0)
			{
				// 文本长度由4减小到3，且不为0
				codeValid = false;
				// 1.禁用确认按钮
				confirmBtn.setEnabled(false);
			}
			else if (length == 0 && before > 0)
			{
				// 文本长度减小到0，且不为0
				codeValid = false;
				// 1.禁用确认按钮
				confirmBtn.setEnabled(false);
				// 2.隐藏取消输入的功能按钮
				deleteCodeBtn.setVisibility(View.INVISIBLE);
			}
			else if (length == 1 && count > 0)
			{
				// 长度由0变为1
				deleteCodeBtn.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}
	
	private class CountdownTask implements Runnable
	{
		/**
		 * Ticks since the last resetCountdown; at 0 the button shows 60.
		 */
		private int secondsElapsed = 0;
		@Override
		public void run()
		{
			// 2.设置发送验证码按钮的文本显示验证码倒计时
			getCodeBtn.setText(getString(R.string.pp_send_verification_code_delay, String.valueOf(60 - secondsElapsed)));
			secondsElapsed++;
			// The 61st tick shows 0 and raises secondsElapsed to 61, so the timer stops and the
			// button gets back its original text and is enabled again, about a minute after the
			// request.
			if (secondsElapsed > 60)
			{
				countdownTimer.stop();
				getCodeBtn.setText(R.string.pp_get_verification_code);
				getCodeBtn.setEnabled(true);
			}
		}
		
		public void resetCountdown()
		{
			this.secondsElapsed = 0;
		}
	}
	
	// 获取验证码
	private class VerificationCodeCallback extends HttpCallback<Object>
	{

		@Override
		protected void onFailure(IOException e)
		{
			// Failures are only logged; the user sees no message and the countdown keeps running.
			Logger.error(LOG_TAG, e.getMessage());
		}

		@Override
		protected void onResponseFailure(int httpResponseCode)
		{
			Logger.debug(LOG_TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
		}

		@Override
		protected void onResponseSuccess(Response response, ResponseResult responseResult, Object data)
		{
			Logger.debug(LOG_TAG, "onResponseSuccess() response = " + response);
		}
	}
	
	
	private class RegisterCallback extends HttpCallback<Object>
	{
		@Override
		protected void onFailure(IOException e)
		{
			Logger.debug(LOG_TAG, "onFailure() message = " + e.getMessage());
			dismissLoading();
			showErrorDialog(getString(R.string.pp_network_bad));
		}

		@Override
		protected void onResponseFailure(int httpResponseCode)
		{
			Logger.debug(LOG_TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
			dismissLoading();
			showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
		}
		
		@Override
		protected void onResponseSuccess(Response response, ResponseResult responseResult, Object data)
		{
			Logger.debug(LOG_TAG, "onResponseSuccess() = " + responseResult);
			if (responseResult != null)
			{
				// respCode 0 means the account was created and closes the screen; any other code
				// shows the server's respDesc text.
				if (responseResult.respCode == 0)
				{
					finish();
				}
				else
				{
					String message = responseResult.respDesc;
					showErrorDialog(message);
				}
			}
			else // 服务器返回的数据为null，显示数据为空的提示
			{
				showErrorDialog(getString(R.string.pp_return_data_null));
			}
			// Runs after finish or the error dialog in each branch, so the loading state always
			// ends.
			dismissLoading();
		}

		@Override
		protected void onParseError(Exception e)
		{
			// A response that cannot be parsed gets its own message, separate from the network and
			// HTTP error dialogs.
			dismissLoading();
			showErrorDialog(getString(R.string.pp_json_parse_failure));
		}
	}
}
