package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.DesUtils;
import com.garvalin.app.libcommon.util.EncryptUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.activity.ShellParkFindPwdActivity;
import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;
import com.garvalin.app.shellpark.activity.ShellParkPersonalInfoActivity;
import com.garvalin.app.shellpark.activity.ShellParkRegisterActivity;
import com.garvalin.app.shellpark.activity.ShellParkSMSLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkSettingActivity;
import com.garvalin.app.shellpark.activity.ShellParkUserAgreementActivity;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.LoginRequest;
import com.garvalin.app.shellpark.vo.LoginResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import okhttp3.Response;

/** J1–J6: auto-login, password and SMS login, register, reset/change password, logout and re-login. */
public class AccountTest extends AppTest {

    private static final String PHONE = "13800138000";

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        assertTrue(activity.findViewById(id).isEnabled());
        click(activity, id);
    }

    static TextView dialogView(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && text.equals(dialogView(R.id.dialog_tips_tv).getText().toString());
    }

    /** The app's saved login (SpUtils file = package name). */
    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Logs in through ParkApi.login and puts the answer into the session. */
    static LoginResponse logIn(String phone, String password) {
        LoginRequest request = new LoginRequest();
        request.phoneNum = phone;
        request.password = EncryptUtils.encode(password, "UTF-8");
        final LoginResponse[] got = new LoginResponse[1];
        ParkApi.login(request, new HttpCallback<LoginResponse>() {
            @Override
            protected void onResponseSuccess(Response response, ResponseResult result, LoginResponse data) {
                got[0] = data;
            }

            @Override
            protected void onResponseFailure(int code) {
            }

            @Override
            protected void onFailure(IOException e) {
            }
        });
        waitFor(() -> got[0] != null);
        UserSession.getInstance().setLoginResponse(got[0]);
        return got[0];
    }

    private ShellParkLoginActivity loginScreen(String phone, String password) {
        ShellParkLoginActivity login = start(ShellParkLoginActivity.class);
        type(login, R.id.login_account_etv, phone);
        type(login, R.id.login_pwd_etv, password);
        return login;
    }

    private void loginWith(String phone, String password) {
        ShellParkLoginActivity login = loginScreen(phone, password);
        tap(login, R.id.login_confirm_btn);
        waitFor(login::isFinishing);
    }

    @Test
    public void j1SavedLoginSignsInAgainAtStartAndTheTabsLoad() {
        loginWith(PHONE, "123456");
        UserSession.getInstance().setLoginResponse(null);   // the next start of the app

        ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);
        waitFor(() -> text(main, R.id.personal_center_account_tv).equals("深圳车主"));
        assertFalse(UserSession.getInstance().isPending());
        ViewPager cars = (ViewPager) main.findViewById(R.id.main_page_parking_info_viewpager);
        waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 3);
        WebView page = (WebView) main.findViewById(R.id.one_day_insurance_webview);
        waitFor(() -> page.getUrl() != null);
        assertTrue(page.getUrl().endsWith("/pages/yitian.html"));
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void j2PasswordLoginChecksItsRulesShowsThePasswordAndReturnsToTheCaller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellParkLoginActivity.class)
                .putExtra("from_activity_name", ShellParkSettingActivity.class.getName());
        ShellParkLoginActivity login = start(ShellParkLoginActivity.class, intent);
        EditText password = (EditText) login.findViewById(R.id.login_pwd_etv);
        type(login, R.id.login_account_etv, "12800138000");
        type(login, R.id.login_pwd_etv, "123456");
        tap(login, R.id.login_confirm_btn);
        assertEquals(login.getString(R.string.pp_invalid_phonenum), toast());

        type(login, R.id.login_account_etv, PHONE);
        type(login, R.id.login_pwd_etv, "123_456");
        tap(login, R.id.login_confirm_btn);
        assertEquals(login.getString(R.string.pp_invalid_password), toast());

        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.login_switch_visible_pwd_btn);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.login_switch_visible_pwd_btn);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, R.id.login_pwd_etv, "123456");
        tap(login, R.id.login_confirm_btn);
        waitFor(UserSession.getInstance()::isLoggedIn);
        Intent back = nextStarted(login);
        assertEquals(ShellParkSettingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(prefs().getBoolean("auto_login", false));
        assertEquals(PHONE + "," + EncryptUtils.encode("123456", "UTF-8"),
                DesUtils.decryptWithDefaultKey(prefs().getString("login_key", null)));
    }

    static boolean hidden(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    private String requestCode(Activity activity, int phoneId, int buttonId, String phone, String type) {
        type(activity, phoneId, phone);
        tap(activity, buttonId);
        waitFor(() -> gateway.lastSmsCode(phone, type) != null);
        return gateway.lastSmsCode(phone, type);
    }

    @Test
    public void j3SmsLoginWithTheSixtySecondCountdown() {
        ShellParkSMSLoginActivity sms = start(ShellParkSMSLoginActivity.class);
        TextView getCode = (TextView) sms.findViewById(R.id.sms_login_get_verification_code_btn);
        String code = requestCode(sms, R.id.sms_login_account_etv, R.id.sms_login_get_verification_code_btn, PHONE, "appLogin");
        assertEquals("60秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(sms.getString(R.string.pp_get_verification_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(sms, R.id.sms_login_code_etv, code);
        tap(sms, R.id.sms_login_confirm_btn);
        waitFor(sms::isFinishing);
        assertEquals("深圳车主", UserSession.getInstance().getNickName());
    }

    @Test
    public void j4RegisterWithCodeAndAgreementThenLogInWithThatPassword() {
        ShellParkRegisterActivity reg = start(ShellParkRegisterActivity.class);
        String code = requestCode(reg, R.id.register_account_etv, R.id.register_get_verification_code_btn, "13700137000", "appRegist");
        type(reg, R.id.register_code_etv, code);
        type(reg, R.id.register_pwd_etv, "pass99");
        click(reg, R.id.register_switch_visible_pwd_btn);
        assertFalse(hidden(reg, R.id.register_pwd_etv));
        click(reg, R.id.register_agree_agreement_btn);
        WebView agreement = (WebView) start(ShellParkUserAgreementActivity.class, nextStarted(reg))
                .findViewById(R.id.user_agreement_webview);
        assertNotNull(agreement.getUrl());

        tap(reg, R.id.register_confirm_btn);
        assertEquals(reg.getString(R.string.pp_invalid_agreement), toast());
        click(reg, R.id.register_agree_agreement_cb);
        tap(reg, R.id.register_confirm_btn);
        waitFor(reg::isFinishing);

        loginWith("13700137000", "pass99");
        assertEquals("13700137000", UserSession.getInstance().getNickName());
    }

    private void resetPassword(ShellParkFindPwdActivity find, String password) {
        String code = requestCode(find, R.id.change_pwd_account_etv, R.id.change_pwd_get_verification_code_btn, PHONE, "appModifyPWD");
        type(find, R.id.change_pwd_code_etv, code);
        type(find, R.id.change_pwd_pwd_etv, password);
        tap(find, R.id.change_pwd_confirm_btn);
        waitFor(find::isFinishing);
    }

    @Test
    public void j5ResetFromLoginAndChangeFromSettingsThenLogInWithTheNewPassword() {
        ShellParkLoginActivity login = start(ShellParkLoginActivity.class);
        click(login, R.id.login_forget_pwd_btn);
        ShellParkFindPwdActivity find = start(ShellParkFindPwdActivity.class, nextStarted(login));
        click(find, R.id.change_pwd_switch_visible_pwd_btn);
        assertFalse(hidden(find, R.id.change_pwd_pwd_etv));
        resetPassword(find, "reset1");
        loginWith(PHONE, "reset1");

        ShellParkSettingActivity settings = start(ShellParkSettingActivity.class);
        click(settings, R.id.setting_change_pwd_btn);
        resetPassword(start(ShellParkFindPwdActivity.class, nextStarted(settings)), "change2");
        UserSession.getInstance().setLoginResponse(null);
        loginWith(PHONE, "change2");
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void j6LogoutClearsTheSavedLoginAndTheRefusedTokensDialogOpensLogin() {
        loginWith(PHONE, "123456");
        LoginResponse old = UserSession.getInstance().getLoginResponse();
        ShellParkSettingActivity settings = start(ShellParkSettingActivity.class);
        tap(settings, R.id.setting_logout_btn);
        waitFor(() -> !UserSession.getInstance().isLoggedIn());
        Intent toLogin = nextStarted(settings);
        assertEquals(ShellParkLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra("quit_login", false));
        assertFalse(prefs().getBoolean("auto_login", true));
        assertNull(prefs().getString("login_info", null));

        UserSession.getInstance().setLoginResponse(old);    // a screen still holding the old token
        ShellParkPersonalInfoActivity info = start(ShellParkPersonalInfoActivity.class);
        waitFor(() -> dialogShows(info.getString(R.string.pp_invalid_token_re_login)));
        dialogView(R.id.dialog_confirm_btn).performClick();
        idle();
        assertEquals(ShellParkLoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void aWrongPasswordAWrongCodeAndATakenPhoneGetTheGatewaysMessage() {
        ShellParkLoginActivity login = loginScreen(PHONE, "654321");
        tap(login, R.id.login_confirm_btn);
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(prefs().getBoolean("auto_login", false));

        ShellParkSMSLoginActivity sms = start(ShellParkSMSLoginActivity.class);
        String code = requestCode(sms, R.id.sms_login_account_etv, R.id.sms_login_get_verification_code_btn, PHONE, "appLogin");
        type(sms, R.id.sms_login_code_etv, "0000".equals(code) ? "1111" : "0000");
        tap(sms, R.id.sms_login_confirm_btn);
        waitFor(() -> dialogShows("验证码错误或已过期"));
        assertFalse(UserSession.getInstance().isLoggedIn());

        ShellParkRegisterActivity reg = start(ShellParkRegisterActivity.class);
        type(reg, R.id.register_account_etv, PHONE);
        type(reg, R.id.register_code_etv, "1234");
        type(reg, R.id.register_pwd_etv, "abc123");
        click(reg, R.id.register_agree_agreement_cb);
        tap(reg, R.id.register_confirm_btn);
        waitFor(() -> dialogShows("该手机号已注册"));
        assertFalse(reg.isFinishing());
    }
}
