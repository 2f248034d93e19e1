/*
 * Drives a phone-number and SMS-code login screen. Two text watchers track whether the phone field
 * holds 11 characters and the code field holds 4, and the confirm button is enabled only when both
 * hold. Requesting a code starts a once-per-second countdown that keeps the request button
 * disabled for about a minute. A successful login response is saved to shared preferences and to
 * UserSession, and the screen then reopens the activity named in the launching intent or simply
 * finishes.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.PeriodicTask;
import com.garvalin.app.libcommon.util.SpUtils;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libcommon.util.ValidateUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.LoginRequest;
import com.garvalin.app.shellpark.vo.LoginResponse;
import com.garvalin.app.shellpark.vo.VerificationCodeRequest;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkSMSLoginActivity extends ShellParkBaseFullScreenActivity implements View.OnClickListener
{
	private static final String logTag = ShellParkSMSLoginActivity.class.getSimpleName();
	private EditText phoneEditText;
	private EditText codeEditText;
	/**
	 * These two flags change only on the specific length transitions handled in the text watchers,
	 * and the confirm button is switched on only when both are true.
	 */
	private boolean phoneValid = false;
	private boolean codeValid = false;
	private View confirmButton;
	private View deleteAccountButton;
	private View deleteCodeButton;
	private TextView getCodeButton;
	private PeriodicTask countDownTimer;
	/**
	 * One runnable instance serves every countdown; startCountDown resets its counter so that each
	 * new countdown starts again from 60.
	 */
	private CountDownRunnable countDownRunnable = new CountDownRunnable();
	/**
	 * Fully qualified class name taken from the "from_activity_name" extra; after a successful
	 * login it is loaded by reflection and started again.
	 */
	private String fromActivityName;
	private LoginCallback loginCallback = new LoginCallback();
	private SendCodeCallback sendCodeCallback = new SendCodeCallback();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		readIntentExtras();
		initViews();
	}

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.activity_shellpark_sms_login;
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
		// Stopping the timer here keeps the runnable from touching getCodeButton after the
		// activity has been destroyed.
		if (countDownTimer != null)
		{
			if (countDownTimer.isRunning())
			{
				countDownTimer.stop();
			}
		}
		super.onDestroy();
	}

	@Override
	protected boolean isRootClickable()
	{
		return true;
	}

	@Override
	protected void onRootClick(View rootView)
	{
		toggleSoftInput();
	}

	private void readIntentExtras()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			fromActivityName = intent.getStringExtra("from_activity_name");
		}
	}

	private void initViews()
	{
		phoneEditText = (EditText) findViewById(R.id.sms_login_account_etv);
		codeEditText = (EditText) findViewById(R.id.sms_login_code_etv);
		PhoneTextWatcher phoneTextWatcher = new PhoneTextWatcher();
		phoneEditText.addTextChangedListener(phoneTextWatcher);
		CodeTextWatcher codeTextWatcher = new CodeTextWatcher();
		codeEditText.addTextChangedListener(codeTextWatcher);

		findViewById(R.id.sms_login_back_btn).setOnClickListener(this);
		confirmButton = findViewById(R.id.sms_login_confirm_btn);
		confirmButton.setOnClickListener(this);
		deleteAccountButton = findViewById(R.id.sms_login_delete_account_btn);
		deleteAccountButton.setOnClickListener(this);
		deleteAccountButton.setVisibility(View.INVISIBLE);
		deleteCodeButton = findViewById(R.id.sms_login_delete_code_btn);
		deleteCodeButton.setOnClickListener(this);
		deleteCodeButton.setVisibility(View.INVISIBLE);
		getCodeButton = (TextView) findViewById(R.id.sms_login_get_verification_code_btn);
		getCodeButton.setOnClickListener(this);

		// ticks once per second
		countDownTimer = new PeriodicTask(countDownRunnable, 1000L);
	}

	private void startCountDown()
	{
		// The guard keeps extra taps during a running countdown from restarting it. The button is
		// also disabled until the runnable re-enables it.
		if (countDownTimer.isRunning() == false)
		{
			countDownTimer.start();
			countDownRunnable.resetCounter();
			getCodeButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.sms_login_back_btn:
			{
				finish();
				break;
			}
			case R.id.sms_login_confirm_btn:
			{
				String phoneNum = phoneEditText.getText().toString();
				String verificationCode = codeEditText.getText().toString();
				// Only the phone number's format is checked here; the verification code is sent
				// exactly as typed.
				if (ValidateUtils.isPhoneNumber(phoneNum))
				{
					showLoading();
					LoginRequest loginRequest = new LoginRequest();
					loginRequest.phoneNum = phoneNum;
					loginRequest.verificationCode = verificationCode;
					ParkApi.login(loginRequest, loginCallback);
				}
				else
				{
					ToastUtils.showToast(this, getText(R.string.pp_invalid_phonenum));
				}
				break;
			}
			case R.id.sms_login_delete_account_btn:
			{
				clearPhoneInput();
				break;
			}
			case R.id.sms_login_delete_code_btn:
			{
				clearCodeInput();
				break;
			}
			case R.id.sms_login_get_verification_code_btn:
			{
				String phoneNum = phoneEditText.getText().toString();
				if (ValidateUtils.isPhoneNumber(phoneNum))
				{
					// The countdown starts before the request is sent, and SendCodeCallback only
					// logs. So the button stays disabled for the whole countdown even when sending
					// fails.
					startCountDown();
					VerificationCodeRequest verificationCodeRequest = new VerificationCodeRequest();
					verificationCodeRequest.phoneNum = phoneNum;
					verificationCodeRequest.type = "appLogin";
					ParkApi.sendSmsCode(verificationCodeRequest, sendCodeCallback);
				}
				else
				{
					ToastUtils.showToast(this, getText(R.string.pp_invalid_phonenum));
				}
				break;
			}
		}
	}

	private void clearPhoneInput()
	{
		phoneEditText.setText("");
	}

	private void clearCodeInput()
	{
		codeEditText.setText("");
	}

	private class PhoneTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			int textLength = s.length();
			// The checks look at the resulting length together with whether characters were added
			// (count) or removed (before). Typing the 11th digit marks the phone valid, and
			// deleting back to 10 clears it. A paste that jumps straight past these lengths
			// changes nothing.
			if ((textLength == 11) && (count > 0))
			{
				phoneValid = true;
				if (codeValid)
				{
					confirmButton.setEnabled(true);
				}
			}
			else if ((textLength == 10) && (before > 0))
			{
				phoneValid = false;
				confirmButton.setEnabled(false);
			}
			else if ((textLength == 0) && (before > 0))
			{
				phoneValid = false;
				confirmButton.setEnabled(false);
				deleteAccountButton.setVisibility(View.INVISIBLE);
			}
			else if ((textLength == 1) && (count > 0))
			{
				// The delete button appears when the first character is typed and hides again when
				// the field is emptied.
				deleteAccountButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private class CodeTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			int textLength = s.length();
			// Same scheme as the phone watcher, with a 4-character code: reaching length 4 by
			// adding sets codeValid, and dropping to 3 by deleting clears it.
			if ((textLength == 4) && (count > 0))
			{
				codeValid = true;
				if (phoneValid)
				{
					confirmButton.setEnabled(true);
				}
			}
			else if ((textLength == 3) && (before > 0))
			{
				codeValid = false;
				confirmButton.setEnabled(false);
			}
			else if ((textLength == 0) && (before > 0))
			{
				codeValid = false;
				confirmButton.setEnabled(false);
				deleteCodeButton.setVisibility(View.INVISIBLE);
			}
			else if ((textLength == 1) && (count > 0))
			{
				deleteCodeButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private class LoginCallback extends HttpCallback<LoginResponse>
	{
		@Override
		protected void onFailure(IOException e)
		{
			dismissLoading();
			showErrorDialog(getString(R.string.pp_network_bad));
		}

		@Override
		protected void onResponseFailure(int httpResponseCode)
		{
			dismissLoading();
			showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
		}

		@Override
		protected void onParseError(final Exception e)
		{
			dismissLoading();
			showErrorDialog(getString(R.string.pp_json_parse_failure));
		}

		@Override
		protected void onResponseSuccess(Response httpResponse, ResponseResult responseResult, final LoginResponse loginResponse)
		{
			// A respCode of 0 means the server accepted the login. Any other value shows the
			// server's respDesc in an error dialog.
			if (responseResult.respCode == 0)
			{
				// 保存登录信息
				SpUtils.putString(ShellParkSMSLoginActivity.this, getPackageName(), "login_info",
						JSON.toJSONString(loginResponse));
				// The response is kept both in preferences under "login_info" (as JSON) and in the
				// in-memory UserSession.
				UserSession.getInstance().setLoginResponse(loginResponse);
				if (!TextUtils.isEmpty(fromActivityName))
				{
					try
					{
						Class<?> clazz = Class.forName(fromActivityName);
						Intent intent = new Intent();
						intent.setClass(ShellParkSMSLoginActivity.this, clazz);
						// CLEAR_TOP brings back an existing instance of the target activity and
						// removes the activities above it, this login screen included.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ActivityUtils.startActivity(ShellParkSMSLoginActivity.this, intent);
					}
					catch (ClassNotFoundException e)
					{
						e.printStackTrace();
						// If the named class cannot be loaded, the screen just closes, the same as
						// when no name was passed.
						finish();
					}
				}
				else
				{
					finish();
				}
			}
			else
			{
				showErrorDialog(responseResult.respDesc);
			}
			// The loading indicator is dismissed after either branch, so a rejected login also
			// hides it.
			dismissLoading();
		}
	}

	private class SendCodeCallback extends HttpCallback<Object>
	{
		@Override
		protected void onFailure(IOException e)
		{
			Logger.debug(logTag, "onFailure() " + e.getMessage());
		}

		@Override
		protected void onResponseFailure(int httpResponseCode)
		{
			Logger.debug(logTag, "onResponseFailure() httpResponseCode = " + httpResponseCode);
		}

		@Override
		protected void onResponseSuccess(Response httpResponse, ResponseResult responseResult, Object o)
		{
			Logger.debug(logTag, "onResponseSuccess()");
		}
	}

	// shows the remaining seconds on the button and re-enables it after 60 seconds
	private class CountDownRunnable implements Runnable
	{
		private int secondsElapsed = 0;

		@Override
		public void run()
		{
			// The button shows 60 minus the ticks done so far. The first tick shows 60, the 61st
			// shows 0 and raises secondsElapsed to 61, which passes the check below and ends the
			// countdown.
			String delayedString = getString(R.string.pp_send_verification_code_delay,
					String.valueOf(60 - secondsElapsed));
			getCodeButton.setText(delayedString);
			++secondsElapsed;
			if (secondsElapsed > 60)
			{
				countDownTimer.stop();
				// Restores the original label and re-enables the button so the user can ask for a
				// new code.
				getCodeButton.setText(R.string.pp_get_verification_code);
				getCodeButton.setEnabled(true);
			}
		}

		public void resetCounter()
		{
			secondsElapsed = 0;
		}
	}
}
