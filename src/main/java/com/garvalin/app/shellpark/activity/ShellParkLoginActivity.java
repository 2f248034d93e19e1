/*
 * Logs a user in with a phone number and a password. Two TextWatchers track whether the phone
 * field has reached 11 characters and the password 6 or more, and turn on the confirm button once
 * both flags are true. They also show or hide each clear button. On confirm, the phone and the
 * alphanumeric password are checked, the password is encoded, an encrypted key is built from both
 * and ParkApi.login is called. On success LoginCallback saves the response, the key and
 * auto_login=true to shared preferences and sets UserSession. It then returns to the activity
 * named in the intent or finishes. Transport, HTTP and parse failures each set auto_login back to
 * false and show an error dialog.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.DesUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.SpUtils;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libcommon.util.ValidateUtils;
import com.garvalin.app.libcommon.util.EncryptUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.util.AlphanumericValidator;
import com.garvalin.app.shellpark.vo.LoginRequest;
import com.garvalin.app.shellpark.vo.LoginResponse;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkLoginActivity extends ShellParkBaseFullScreenActivity implements View.OnClickListener {
    private static final String TAG = ShellParkLoginActivity.class.getSimpleName();
    /**
     * Fully qualified class name of the screen that opened login. After a successful login it
     * decides where to go, and it is passed on when the user switches to SMS login.
     */
    private String fromActivityName;
    private boolean quitLogin;

    private EditText accountInput;
    private EditText passwordInput;

    /**
     * Hidden while an input is tapped. onBackPressed and onRootClick show it again, and
     * onBackPressed uses its visibility to decide whether to leave.
     */
    private View logoView;
    private View confirmButton;
    private View eyeButton;
    private View clearAccountButton;
    private View clearPasswordButton;
    private boolean passwordVisible = false;
    private boolean phoneValid = false;
    /**
     * Written only by the two watchers. Confirm is enabled by whichever watcher sets its own flag
     * while the other flag is already true.
     */
    private boolean phoneComplete = false;
    private boolean passwordComplete = false;
    /**
     * Encrypted "phone,encodedPassword" string built in onClick and saved under login_key only
     * after the server accepts the login.
     */
    private String loginKey;
    private LoginCallback loginCallback = new LoginCallback();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();
        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_login;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.shellpark_login_bg;
    }

    @Override
    public void onBackPressed() {
        // While the logo is hidden, the first back press only brings it back and the second one
        // leaves the screen.
        if (logoView.getVisibility() != View.VISIBLE) {
            logoView.setVisibility(View.VISIBLE);
        } else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back_btn:
                finish();
                break;
            case R.id.login_account_etv:
            // Tapping either input hides the logo. It stays hidden until a back press or a root
            // click.
            case R.id.login_pwd_etv:
                logoView.setVisibility(View.GONE);
                break;
            case R.id.login_delete_account_btn:
                clearAccount();
                break;
            case R.id.login_delete_pwd_btn:
                clearPassword();
                break;
            case R.id.login_switch_visible_pwd_btn:
                togglePasswordVisible();
                break;
            case R.id.login_by_short_message_btn: {
                Intent intent = new Intent();
                intent.setClass(this, ShellParkSMSLoginActivity.class);
                intent.putExtra("from_activity_name", fromActivityName);
                ActivityUtils.startActivity(this, intent);
                break;
            }
            case R.id.login_forget_pwd_btn:
                ActivityUtils.startActivity(this, ShellParkFindPwdActivity.class);
                break;
            case R.id.login_confirm_btn: {
                String phoneNum = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                // The phone is checked before the password, so if both are invalid only the phone
                // toast appears.
                if (ValidateUtils.isPhoneNumber(phoneNum)) {
                    if (AlphanumericValidator.isAlphanumeric(password)) {
                        // Loading is shown only after both checks pass. Each LoginCallback handler
                        // dismisses it.
                        showLoading();
                        LoginRequest request = new LoginRequest();
                        request.phoneNum = phoneNum;
                        request.password = EncryptUtils.encode(password, "UTF-8");
                        // For phone p and encoded password e, the text before encryption is "p,e".
                        // It is encrypted with DesUtils' default key and kept until the reply
                        // arrives.
                        StringBuilder builder = new StringBuilder();
                        builder.append(phoneNum).append(",").append(request.password);
                        loginKey = DesUtils.encryptWithDefaultKey(builder.toString());
                        ParkApi.login(request, loginCallback);
                    } else {
                        ToastUtils.showToast(this, getText(R.string.pp_invalid_password));
                    }
                } else {
                    ToastUtils.showToast(this, getText(R.string.pp_invalid_phonenum));
                }
                break;
            }
            case R.id.login_register_btn:
                ActivityUtils.startActivity(this, ShellParkRegisterActivity.class);
                break;
        }
    }

    @Override
    protected boolean isRootClickable() {
        return false;
    }

    @Override
    protected void onRootClick(View v) {
        toggleSoftInput();
        logoView.setVisibility(View.VISIBLE);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // With no intent, fromActivityName stays null and a successful login simply finishes.
        if (intent != null) {
            fromActivityName = intent.getStringExtra("from_activity_name");
            quitLogin = intent.getBooleanExtra("quit_login", false);
        }
    }

    private void initViews() {
        findViewById(R.id.login_back_btn).setOnClickListener(this);

        clearAccountButton = findViewById(R.id.login_delete_account_btn);
        clearAccountButton.setOnClickListener(this);

        clearPasswordButton = findViewById(R.id.login_delete_pwd_btn);
        clearPasswordButton.setOnClickListener(this);

        eyeButton = findViewById(R.id.login_switch_visible_pwd_btn);
        eyeButton.setOnClickListener(this);

        findViewById(R.id.login_by_short_message_btn).setOnClickListener(this);
        findViewById(R.id.login_forget_pwd_btn).setOnClickListener(this);
        findViewById(R.id.login_confirm_btn).setOnClickListener(this);
        findViewById(R.id.login_register_btn).setOnClickListener(this);

        accountInput = (EditText) findViewById(R.id.login_account_etv);
        passwordInput = (EditText) findViewById(R.id.login_pwd_etv);

        passwordInput.setOnClickListener(this);

        accountInput.addTextChangedListener(new PhoneWatcher());
        passwordInput.addTextChangedListener(new PasswordWatcher());

        accountInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);

        confirmButton = findViewById(R.id.login_confirm_btn);

        logoView = findViewById(R.id.login_logo_view);

        // passwordVisible starts false, so at startup this picks the closed-eye icon. The branch
        // keeps the icon matched to the field's input type.
        if (passwordVisible) {
            eyeButton.setBackgroundResource(R.drawable.shellpark_eye_visible_btn);
        } else {
            eyeButton.setBackgroundResource(R.drawable.shellpark_eye_btn);
        }

        // Both clear buttons start hidden. The watchers show them as soon as text is inserted.
        clearAccountButton.setVisibility(View.INVISIBLE);
        clearPasswordButton.setVisibility(View.INVISIBLE);
    }

    private void clearAccount() {
        accountInput.setText("");
    }

    private void clearPassword() {
        passwordInput.setText("");
    }

    private void togglePasswordVisible() {
        // Each call flips passwordVisible and sets the input type and the icon together, so the
        // three stay in step.
        if (!passwordVisible) {
            eyeButton.setBackgroundResource(R.drawable.shellpark_eye_visible_btn);
            passwordVisible = true;
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            eyeButton.setBackgroundResource(R.drawable.shellpark_eye_btn);
            passwordVisible = false;
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the cursor to the end after the input type change, so typing carries on after the
        // existing characters.
        Selection.setSelection(passwordInput.getText(), passwordInput.getText().length());
    }

    private class PhoneWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            // count > 0 means characters were inserted. Typing the 11th digit sets the flag.
            // Pasting 12 digits into an empty field gives length 12, so the flag stays false.
            if (length == 11 && count > 0) {
                phoneComplete = true;
                if (passwordComplete) {
                    confirmButton.setEnabled(true);
                }
            } else if (length == 10 && before > 0) {
                phoneComplete = false;
                confirmButton.setEnabled(false);
            } else if (length == 0 && before > 0) {
                phoneComplete = false;
                confirmButton.setEnabled(false);
                clearAccountButton.setVisibility(View.INVISIBLE);
            }
            // Any insertion that leaves text shows the clear button, including the 11-character
            // case above.
            if (length > 0 && count > 0) {
                clearAccountButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            // Six or more characters after an insertion mark the password complete. Confirm is
            // enabled here only if the phone is already complete; PhoneWatcher covers the opposite
            // order.
            if (length >= 6 && count > 0) {
                passwordComplete = true;
                if (phoneComplete) {
                    confirmButton.setEnabled(true);
                }
            } else if (length == 5 && before > 0) {
                passwordComplete = false;
                confirmButton.setEnabled(false);
            } else if (length == 0 && before > 0) {
                passwordComplete = false;
                confirmButton.setEnabled(false);
                clearPasswordButton.setVisibility(View.INVISIBLE);
            }
            if (length > 0 && count > 0) {
                clearPasswordButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class LoginCallback extends HttpCallback<LoginResponse> {
        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode =  " + httpResponseCode);
            dismissLoading();
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
            // The stored auto_login flag is set false here and in the other two failure handlers.
            // Only a zero respCode sets it true.
            SpUtils.putBoolean(ShellParkLoginActivity.this, getPackageName(),
                    "auto_login", false);
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() " + e.getMessage());
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
            SpUtils.putBoolean(ShellParkLoginActivity.this, getPackageName(),
                    "auto_login", false);
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult responseResult, LoginResponse loginResponse) {
            int respCode = responseResult.respCode;
            String respDesc = responseResult.respDesc;
            // Only a zero respCode counts as logged in. Any other code leaves the stored
            // preferences and the session untouched.
            if (respCode == 0) {
                // save the login_response to sharedpreferences
                SpUtils.putString(ShellParkLoginActivity.this, getPackageName(),
                        "login_info", JSON.toJSONString(loginResponse));
                // Saves the encrypted key built in onClick next to the serialized response. Both
                // are written before UserSession is updated.
                SpUtils.putString(ShellParkLoginActivity.this, getPackageName(),
                        "login_key", loginKey);
                SpUtils.putBoolean(ShellParkLoginActivity.this, getPackageName(),
                        "auto_login", true);
                // The in-memory session is set after the preferences, so both hold the same
                // response when navigation starts.
                UserSession.getInstance().setLoginResponse(loginResponse);
                if (!TextUtils.isEmpty(fromActivityName)) {
                    Class<?> fromActivityClass = null;
                    try {
                        // The caller is looked up by name through reflection. An unknown name goes
                        // to the catch, which only finishes this screen.
                        fromActivityClass = Class.forName(fromActivityName);
                        Intent intent = new Intent();
                        intent.setClass(ShellParkLoginActivity.this, fromActivityClass);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the caller and
                        // removes the activities above it in the task, which is why finish is not
                        // called on this path.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityUtils.startActivity(ShellParkLoginActivity.this, intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                // A non-zero respCode keeps the user on this screen with the server's message.
                // auto_login keeps its previous stored value.
                ToastUtils.showToast(ShellParkLoginActivity.this, respDesc);
            }
            // Reached after both the success and the error branch, so loading is dismissed either
            // way, even after finish was called.
            dismissLoading();
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_json_parse_failure));
            SpUtils.putBoolean(ShellParkLoginActivity.this, getPackageName(),
                    "auto_login", false);
        }
    }
}
