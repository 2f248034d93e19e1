/*
 * Lets a user reset a forgotten password with a phone number, an SMS verification code and a new
 * password. Three TextWatchers set the shared phoneValid, codeValid and pwdValid flags, and the
 * confirm button is enabled when the watcher that turns its own flag true sees the other two
 * already true; any of them turning false disables it. Requesting a code checks the phone number,
 * starts a PeriodicTask that counts down on the code button and posts the request. Confirming
 * checks the phone and password again, encodes the password and posts the change. A reply with
 * respCode 0 finishes the screen, and onDestroy stops the countdown if it is still running.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.garvalin.app.shellpark.vo.ModifyPwdRequest;
import com.garvalin.app.shellpark.vo.VerificationCodeRequest;

import java.io.IOException;

import okhttp3.Response;

/**
 * 找回密码
 */
public class ShellParkFindPwdActivity extends ShellParkBaseFullScreenActivity implements View.OnClickListener {

    private static final String TAG = ShellParkFindPwdActivity.class.getSimpleName();

    /**
     * onClick reads the three input fields below, and each field has its own TextWatcher, attached
     * in initViews.
     */
    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText pwdEditText;

    private View deleteAccountButton;
    private View deletePwdButton;
    private View deleteCodeButton;
    private View confirmButton;
    private View switchPwdVisibilityButton;
    private TextView getCodeButton;
    /**
     * initViews creates this timer from countdownRunnable and 1000L. startCountdown uses it
     * without a null check, so initViews must run first, as it does in onCreate.
     */
    private PeriodicTask countDownTimer;

    /**
     * Records which input type and eye drawable toggleVisiblePwd applied last. It starts false, so
     * the first toggle shows the password.
     */
    private boolean pwdVisible = false;
    /**
     * Only the three watchers set and clear these flags, and together they decide whether the
     * confirm button is enabled.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    private boolean pwdValid = false;
    /**
     * Shared by startCountdown, which resets it, and countDownTimer, which runs it. It keeps the
     * number of elapsed ticks from one tick to the next.
     */
    private CountdownRunnable countdownRunnable = new CountdownRunnable();
    private SendCodeCallback sendCodeCallback = new SendCodeCallback();
    private ChangePwdCallback changePwdCallback = new ChangePwdCallback();


    @Override
    protected void onCreate(@Nullable Bundle savesInstanceState) {
        super.onCreate(savesInstanceState);

        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_find_pwd;
    }
    
    @Override
    protected int getBackgroundResId() {
        return R.drawable.shellpark_login_blur_bg;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps the runnable from updating getCodeButton after the screen
        // is gone. The null check covers a destroy that happens before initViews has assigned the
        // timer.
        if (countDownTimer != null && countDownTimer.isRunning()) {
            countDownTimer.stop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_pwd_back_btn:
                finish();
                break;
            case R.id.change_pwd_get_verification_code_btn:
                String phone = phoneEditText.getText().toString();
                boolean validPhone = ValidateUtils.isPhoneNumber(phone);
                // The countdown starts before the request is sent, and SendCodeCallback only logs.
                // So the button stays disabled for the whole countdown, whatever the server
                // answers.
                if (validPhone) {
                    startCountdown();
                    VerificationCodeRequest request = new VerificationCodeRequest();
                    request.phoneNum = phone;
                    request.type = "appModifyPWD";
                    ParkApi.sendSmsCode(request, sendCodeCallback);
                } else {
                    ToastUtils.showToast(this, getText(R.string.pp_invalid_phonenum));
                }
                break;
            case R.id.change_pwd_confirm_btn:
                phone = phoneEditText.getText().toString();
                String pwd = pwdEditText.getText().toString();
                String code = codeEditText.getText().toString();
                // The phone and password are checked again here because the watchers only look at
                // lengths: an 11-character entry passes PhoneTextWatcher but can still fail
                // isPhoneNumber. The code is sent as typed, with no second check.
                boolean validPhoneConfirm = ValidateUtils.isPhoneNumber(phone);
                if (validPhoneConfirm) {
                	boolean validPassword = AlphanumericValidator.isAlphanumeric(pwd);
                	if (validPassword){
                            ModifyPwdRequest modifyPwdRequest = new ModifyPwdRequest();
                            modifyPwdRequest.phoneNum = phone;
                            // Only the encoded form of the password goes into the request; the raw
                            // text stays in pwdEditText.
                            modifyPwdRequest.newPassword = EncryptUtils.encode(pwd, "UTF-8");
                            modifyPwdRequest.verificationCode = code;
                            ParkApi.modifyPassword(modifyPwdRequest, changePwdCallback);
                	}else {
                        ToastUtils.showToast(this, getText(R.string.pp_invalid_password));
                	}
                } else {
                    ToastUtils.showToast(this, getText(R.string.pp_invalid_phonenum));
                }
                break;
            case R.id.change_pwd_switch_visible_pwd_btn:
                toggleVisiblePwd();
                break;
            case R.id.change_pwd_delete_account_btn:
                EditTextUtils.clearText(phoneEditText);
                break;
            case R.id.change_pwd_delete_code_btn:
                EditTextUtils.clearText(codeEditText);
                break;
            case R.id.change_pwd_delete_pwd_btn:
                EditTextUtils.clearText(pwdEditText);
                break;
        }
    }

    /**
     * 点击背景
     */
    @Override
    protected boolean isRootClickable() {
        return true;
    }

    @Override
    protected void onRootClick(View v) {
        // Because isRootClickable returns true, a tap on the background arrives here and toggles
        // the soft keyboard.
        toggleSoftInput();
    }

    private void toggleVisiblePwd() {
        if (!pwdVisible) {
            switchPwdVisibilityButton.setBackgroundResource(R.drawable.shellpark_eye_visible_btn);
            pwdVisible = true;
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            switchPwdVisibilityButton.setBackgroundResource(R.drawable.shellpark_eye_btn);
            pwdVisible = false;
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // After the input type changes, the cursor is put back after the last character; for a
        // six-character password the selection becomes 6.
        Selection.setSelection(pwdEditText.getText(), pwdEditText.getText().length());
    }

    private void startCountdown() {
        // A tap while the timer is running is ignored. resetCountdown sets the count back to 0, so
        // a later round starts again from 0 instead of the 61 left by the previous round.
        if (!countDownTimer.isRunning()) {
            countDownTimer.start();
            countdownRunnable.resetCountdown();
            getCodeButton.setEnabled(false);
        }
    }

   
    
    
    private void initViews() {
        phoneEditText = (EditText) findViewById(R.id.change_pwd_account_etv);
        codeEditText = (EditText) findViewById(R.id.change_pwd_code_etv);
        pwdEditText = (EditText) findViewById(R.id.change_pwd_pwd_etv);
        phoneEditText.addTextChangedListener(new PhoneTextWatcher());
        codeEditText.addTextChangedListener(new CodeTextWatcher());
        pwdEditText.addTextChangedListener(new PwdTextWatcher());
        findViewById(R.id.change_pwd_back_btn).setOnClickListener(this);
        confirmButton = findViewById(R.id.change_pwd_confirm_btn);
        confirmButton.setOnClickListener(this);
        deleteAccountButton = findViewById(R.id.change_pwd_delete_account_btn);
        deleteAccountButton.setOnClickListener(this);
        // Each clear button starts hidden, and its field's watcher shows it once text is entered.
        deleteAccountButton.setVisibility(View.INVISIBLE);
        deletePwdButton = findViewById(R.id.change_pwd_delete_pwd_btn);
        deletePwdButton.setOnClickListener(this);
        deletePwdButton.setVisibility(View.INVISIBLE);
        deleteCodeButton = findViewById(R.id.change_pwd_delete_code_btn);
        deleteCodeButton.setOnClickListener(this);
        deleteCodeButton.setVisibility(View.INVISIBLE);
        switchPwdVisibilityButton = findViewById(R.id.change_pwd_switch_visible_pwd_btn);
        switchPwdVisibilityButton.setOnClickListener(this);
        getCodeButton = (TextView) findViewById(R.id.change_pwd_get_verification_code_btn);
        getCodeButton.setOnClickListener(this);
        // The timer is only built here. startCountdown starts it when a code is requested.
        countDownTimer = new PeriodicTask(countdownRunnable, 1000L);
    }
    
    private class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            // count > 0 means characters were inserted, and before > 0 means some were removed.
            // codeValid becomes true only when an insertion makes the length exactly 4, and false
            // when a deletion leaves 3 or 0. Other lengths keep the flag as it was: typing a fifth
            // digit after four leaves it true, and pasting five digits into an empty field leaves
            // it false.
            if (length == 4 && count > 0) {
                codeValid = true;
                if (pwdValid && phoneValid) {
                    confirmButton.setEnabled(true);
                }
            } else if (length == 3 && before > 0) {
                codeValid = false;
                confirmButton.setEnabled(false);
            } else if (length == 0 && before > 0) {
                codeValid = false;
                confirmButton.setEnabled(false);
                deleteCodeButton.setVisibility(View.INVISIBLE);
            }
            // Any insertion that leaves text in the field shows the clear button. The button is
            // hidden again only when a deletion empties the field.
            if (length > 0 && count > 0) {
                deleteCodeButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            // The phone field follows the same scheme with 11 as the valid length: typing the
            // eleventh character sets phoneValid, and deleting back to 10 or 0 characters clears
            // it.
            if (length == 11 && count > 0) {
                phoneValid = true;
                if (pwdValid && codeValid) {
                    confirmButton.setEnabled(true);
                }
            } else if (length == 10 && before > 0) {
                phoneValid = false;
                confirmButton.setEnabled(false);
            } else if (length == 0 && before > 0) {
                phoneValid = false;
                confirmButton.setEnabled(false);
                deleteAccountButton.setVisibility(View.INVISIBLE);
            }
            if (length > 0 && count > 0) {
                deleteAccountButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private class PwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            // The password uses a minimum instead of an exact length. Any insertion that leaves 6
            // or more characters sets pwdValid, and only deleting down to exactly 5 or 0 clears
            // it.
            if (length >= 6 && count > 0) {
                pwdValid = true;
                if (phoneValid && codeValid) {
                    confirmButton.setEnabled(true);
                }
            } else if (length == 5 && before > 0) {
                pwdValid = false;
                confirmButton.setEnabled(false);
            } else if (length == 0 && before > 0) {
                pwdValid = false;
                confirmButton.setEnabled(false);
                deletePwdButton.setVisibility(View.INVISIBLE);
            }
            if (length > 0 && count > 0) {
                deletePwdButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * This callback only logs, so the countdown keeps running whether the code was sent or not.
     */
    private class SendCodeCallback extends HttpCallback<Object>{

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, Object object) {
            Logger.debug(TAG, "onResponseSuccess()");
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() " + e.getMessage());
        }

        @Override
        protected void onResponseFailure(int code) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + code);
        }
    }

    private class ChangePwdCallback extends HttpCallback<Object>{

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, Object object) {
            Logger.debug(TAG, "onResponseSuccess()");
            // A respCode of 0 closes the screen. Any other code shows the server's respDesc and
            // leaves the form as it is.
            if (result.respCode == 0) {
                finish();
            } else {
                String errorMessage = result.respDesc;
                ToastUtils.showToast(ShellParkFindPwdActivity.this, errorMessage);
            }
            // dismissLoading runs on each of the three outcomes: here after finish or the toast,
            // and in the failure paths before the error dialog.
            dismissLoading();
        }

        @Override
        protected void onFailure(IOException exception) {
            Logger.debug(TAG, "onFailure() " + exception.getMessage());
            // 网络有问题
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int code) {
            Logger.debug(TAG, "onResponseFailure() " + code);
            dismissLoading();
            // The HTTP status is passed into pp_data_error as a string; for example, a status of
            // 500 becomes the argument "500".
            String errMessage = getString(R.string.pp_data_error, String.valueOf(code));
            showErrorDialog(errMessage);
        }
    }

    private class CountdownRunnable implements Runnable {

        private int countdownSeconds = 0;

        public CountdownRunnable() {
        }

        @Override
        public void run() {
            // Each tick shows 60 minus the ticks so far. The first tick shows 60, and the
            // sixty-first shows 0 and raises the count to 61.
            getCodeButton.setText(getString(R.string.pp_send_verification_code_delay,
                    String.valueOf(60 - countdownSeconds)));
            countdownSeconds++;
            // Once the count reaches 61, the timer stops and the button gets its normal label back
            // and is enabled again. startCountdown resets the count when the next round begins.
            if (countdownSeconds > 60) {
                countDownTimer.stop();
                getCodeButton.setText(R.string.pp_get_verification_code);
                getCodeButton.setEnabled(true);
            }
        }

        public void resetCountdown() {
            this.countdownSeconds = 0;
        }
    }
}
