/*
 * Runs the account journeys through real activities against the gateway that AppTest starts. These
 * cover sign-in from the saved login at start, password and SMS login, registration, password
 * reset and change, logout, and how refusals and unreadable answers appear on screen. Static
 * helpers type into views and tap them by id, read the saved login from the app's
 * SharedPreferences and fetch the SMS codes the gateway recorded. UserSession is the shared state
 * that each test inspects; setLoginResponse(null) clears it to stand for a new start of the app.
 * Answers arrive asynchronously, so every step that depends on the server goes through waitFor
 * instead of asserting at once.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.DesUtils;
import com.garvalin.app.libcommon.util.EncryptUtils;
import com.garvalin.app.shellpark.activity.*;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;
import com.garvalin.app.shellpark.vo.LoginResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J1–J6: auto-login, password and SMS login, register, reset/change password, logout and re-login. */
public class AccountTest extends AppTest {

    /**
     * The account that most journeys use: per the assertions below, the password 123456 logs in
     * and 654321 is refused.
     */
    static final String PHONE = "13800138000";

    static UserSession session() {
        return UserSession.getInstance();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The view is asserted to be enabled before the click, so a test fails if it presses a button
     * the user could not press; click alone does not check this.
     */
    static void tap(Activity activity, int id) {
        assertTrue(activity.findViewById(id).isEnabled());
        click(activity, id);
    }

    /**
     * A field counts as masked only while its transformation method is a
     * PasswordTransformationMethod; any other method, or none, counts as visible.
     */
    static boolean hidden(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    /** A text field, so that the soft keyboard types into it. */
    static boolean textField(Activity activity, int id) {
        // Only the class bits of the input type are compared: TYPE_CLASS_TEXT combined with a
        // password variation still passes, while TYPE_CLASS_NUMBER fails.
        return (((EditText) activity.findViewById(id)).getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
    }

    /** The app's saved login (SpUtils file = package name). */
    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Fills both fields and taps confirm without waiting, so callers can wait either for the
     * screen to finish or for an error to show.
     */
    private static ShellParkLoginActivity loginScreen(String phone, String password) {
        ShellParkLoginActivity login = start(ShellParkLoginActivity.class);
        type(login, R.id.login_account_etv, phone);
        type(login, R.id.login_pwd_etv, password);
        tap(login, R.id.login_confirm_btn);
        return login;
    }

    /** Logs in on the login screen. */
    static void loginWith(String phone, String password) {
        // A successful login is recognised by the login screen finishing.
        waitFor(loginScreen(phone, password)::isFinishing);
    }

    /**
     * Taps the get-code button, then polls the gateway until it has recorded a code for this phone
     * and type (appRegist, appLogin or appModifyPWD). The code is returned so the test can type it
     * like a user who received the SMS.
     */
    private String requestCode(Activity activity, int phoneId, int buttonId, String phone, String type) {
        type(activity, phoneId, phone);
        tap(activity, buttonId);
        waitFor(() -> gateway.lastSmsCode(phone, type) != null);
        return gateway.lastSmsCode(phone, type);
    }

    @Test
    public void j1SavedLoginSignsInAtStartAndTabsLoad() {
        loginWith(PHONE, "123456");
        // The saved login in the preferences stays, so the next start of the main screen must sign
        // in from it.
        session().setLoginResponse(null);   // the next start of the app

        ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);
        // The nickname appears on the personal tab only after the sign-in from the saved login has
        // succeeded.
        waitFor(() -> text(main, R.id.personal_center_account_tv).equals("深圳车主"));
        // The pending flag must be cleared once that sign-in has finished.
        assertFalse(session().isPending());
        ViewPager cars = (ViewPager) main.findViewById(R.id.main_page_parking_info_viewpager);
        // The car pager fills only after login; this account is expected to have three entries.
        waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 3);
        WebView page = (WebView) main.findViewById(R.id.one_day_insurance_webview);
        // The insurance tab's web page loads and is visible only for a logged-in user.
        waitFor(() -> page.getUrl() != null);
        assertTrue(page.getUrl().endsWith("/pages/yitian.html"));
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void refusedOrUnreachableSavedLoginLeavesTabsLoggedOut() {
        loginWith(PHONE, "123456");
        session().setLoginResponse(null);
        // The saved login is "phone,encodedPassword" encrypted with the default key, in the layout
        // asserted at the end of j2. Replacing the password part with "changed" makes the
        // automatic sign-in fail at the gateway.
        prefs().edit().putString("login_key", DesUtils.encryptWithDefaultKey(PHONE + ",changed")).commit();
        ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);
        // The gateway's wrong-password message arrives as a toast, and the tabs fall back to their
        // logged-out state.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        waitFor(() -> shown(main.findViewById(R.id.one_day_insurance_login_btn)));
        assertFalse(session().isPending());
        assertEquals(main.getString(R.string.pp_please_login), text(main, R.id.personal_center_account_tv));

        // With the gateway stopped, the automatic sign-in fails while connecting. The screen shows
        // the network dialog instead of a toast and still clears the pending flag.
        gateway.stop();
        ShellParkNewMainActivity offline = start(ShellParkNewMainActivity.class);
        waitFor(() -> offline.getString(R.string.pp_network_bad).equals(dialogText()));
        assertFalse(session().isPending());
        assertTrue(shown(offline.findViewById(R.id.one_day_insurance_login_btn)));
    }

    @Test
    public void savedLoginThatDoesNotDecryptLeavesTabsLoggedOut() {
        loginWith(PHONE, "123456");
        session().setLoginResponse(null);
        // encrypted with another key; cut short so that it is not even Base64
        for (String stored : new String[]{DesUtils.encryptString(PHONE + ",x", "another key"), "x"}) {
            prefs().edit().putString("login_key", stored).commit();
            ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);
            // Waiting for the login button makes sure the start has finished handling the stored
            // value before the session is checked.
            waitFor(() -> shown(main.findViewById(R.id.one_day_insurance_login_btn)));
            assertFalse(session().isPending());
            assertEquals(main.getString(R.string.pp_please_login), text(main, R.id.personal_center_account_tv));
        }
    }

    @Test
    public void aRefusedSavedLoginBroadcastsAFailureAndAnUnusableOneShowsNoLoading() {
        // The receiver records the action of each login broadcast; the list fills while waitFor
        // runs the main looper.
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("login_success");
        filter.addAction("login_failure");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        // With auto_login on and a saved password the gateway refuses, only a login_failure
        // broadcast is expected and no login_success.
        prefs().edit().putBoolean("auto_login", true).putString("login_key", DesUtils.encryptWithDefaultKey(PHONE + ",changed")).commit();
        start(ShellParkNewMainActivity.class);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[login_failure]", heard.toString());
        // The loading dialog must not be left showing after the refusal.
        assertFalse(showing(ShellParkLoadingDialog.class));

        // Without a comma and password part the value cannot be used, so no request is started.
        // The checks run right after start, without waiting, because pending must never be set and
        // no loading dialog shown.
        prefs().edit().putString("login_key", DesUtils.encryptWithDefaultKey(PHONE)).commit();   // no password in it
        start(ShellParkNewMainActivity.class);
        assertFalse(session().isPending());
        assertFalse(showing(ShellParkLoadingDialog.class));
    }

    @Test
    public void j2PasswordLoginRulesEyeAndReturn() {
        // from_activity_name tells the login screen where to return after success; the return
        // intent is checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellParkLoginActivity.class)
                .putExtra("from_activity_name", ShellParkSettingActivity.class.getName());
        ShellParkLoginActivity login = start(ShellParkLoginActivity.class, intent);
        // A number starting with 12 is rejected on the device; the toast is there at once because
        // no request is made.
        type(login, R.id.login_account_etv, "12800138000");
        type(login, R.id.login_pwd_etv, "123456");
        tap(login, R.id.login_confirm_btn);
        assertEquals(login.getString(R.string.pp_invalid_phonenum), toast());

        type(login, R.id.login_account_etv, PHONE);
        // A password containing an underscore is refused locally with the invalid-password toast.
        type(login, R.id.login_pwd_etv, "123_456");
        tap(login, R.id.login_confirm_btn);
        assertEquals(login.getString(R.string.pp_invalid_password), toast());

        assertTrue(hidden(login, R.id.login_pwd_etv));
        // The eye button toggles masking, so two presses return the field to hidden. While visible
        // it must stay a text field.
        click(login, R.id.login_switch_visible_pwd_btn);
        assertFalse(hidden(login, R.id.login_pwd_etv));
        assertTrue(textField(login, R.id.login_pwd_etv));
        click(login, R.id.login_switch_visible_pwd_btn);
        assertTrue(hidden(login, R.id.login_pwd_etv));

        type(login, R.id.login_pwd_etv, "123456");
        tap(login, R.id.login_confirm_btn);
        waitFor(session()::isLoggedIn);
        // After success the login screen returns to the named activity. FLAG_ACTIVITY_CLEAR_TOP
        // must be among the flags, which is checked by masking and comparing.
        Intent back = nextStarted(login);
        assertEquals(ShellParkSettingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(prefs().getBoolean("auto_login", false));
        // The saved login is the phone, a comma and the encoded password, encrypted with the
        // default key; other tests forge this layout.
        assertEquals(PHONE + "," + EncryptUtils.encode("123456", "UTF-8"),
                DesUtils.decryptWithDefaultKey(prefs().getString("login_key", null)));
    }

    @Test
    public void j2UnreadableLoginAnswerSaysSoAndClosesTheLoading() {
        // The gateway answers the next login with status 200 and a body that is not JSON. The
        // screen must show the parse-failure dialog, close the loading dialog and stay logged out.
        gateway.answerNext("/core/app/public/userLogin.do", 200, "not json");
        ShellParkLoginActivity login = loginScreen(PHONE, "123456");
        waitFor(() -> login.getString(R.string.pp_json_parse_failure).equals(dialogText()));
        assertFalse(showing(ShellParkLoadingDialog.class));
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void j3SmsLoginWithTheSixtySecondCountdown() {
        ShellParkSMSLoginActivity sms = start(ShellParkSMSLoginActivity.class);
        TextView getCode = (TextView) sms.findViewById(R.id.sms_login_get_verification_code_btn);
        String code = requestCode(sms, R.id.sms_login_account_etv, R.id.sms_login_get_verification_code_btn, PHONE, "appLogin");
        // Right after a code is sent, the button shows a 60-second countdown and is disabled.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // Advancing the main looper by 59 seconds keeps the button disabled; 2 more seconds (61 in
        // all) end the countdown, restoring the text and enabling the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(sms.getString(R.string.pp_get_verification_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(sms, R.id.sms_login_code_etv, code);
        tap(sms, R.id.sms_login_confirm_btn);
        waitFor(sms::isFinishing);
        // An SMS login for this account gives the same nickname as the password and saved logins.
        assertEquals("深圳车主", session().getNickName());
    }

    @Test
    public void j4RegisterThenLogIn() {
        ShellParkRegisterActivity reg = start(ShellParkRegisterActivity.class);
        // A number other than PHONE is used, because registering PHONE is refused as already taken
        // (see the last test).
        String code = requestCode(reg, R.id.register_account_etv, R.id.register_get_verification_code_btn, "13700137000", "appRegist");
        type(reg, R.id.register_code_etv, code);
        type(reg, R.id.register_pwd_etv, "pass99");
        click(reg, R.id.register_switch_visible_pwd_btn);
        assertFalse(hidden(reg, R.id.register_pwd_etv));
        assertTrue(textField(reg, R.id.register_pwd_etv));
        // The agreement link starts the agreement screen; starting it from that intent checks that
        // its web view gets a URL.
        click(reg, R.id.register_agree_agreement_btn);
        WebView agreement = (WebView) start(ShellParkUserAgreementActivity.class, nextStarted(reg))
                .findViewById(R.id.user_agreement_webview);
        assertNotNull(agreement.getUrl());

        // Confirming before the agreement box is ticked is refused with a toast. After ticking,
        // registration succeeds and the screen finishes.
        tap(reg, R.id.register_confirm_btn);
        assertEquals(reg.getString(R.string.pp_invalid_agreement), toast());
        click(reg, R.id.register_agree_agreement_cb);
        tap(reg, R.id.register_confirm_btn);
        waitFor(reg::isFinishing);

        loginWith("13700137000", "pass99");
        // Per this assertion, a new account's nickname is its phone number.
        assertEquals("13700137000", session().getNickName());
    }

    @Test
    public void anUnreadableAnswerEndsTheLoadingOfSmsLoginAndRegister() {
        // SMS login posts to the same userLogin.do path, so the queued unreadable answer reaches
        // it. Registration gets its own answer on userRegister.do.
        gateway.answerNext("/core/app/public/userLogin.do", 200, "not json");
        ShellParkSMSLoginActivity sms = start(ShellParkSMSLoginActivity.class);
        type(sms, R.id.sms_login_account_etv, PHONE);
        type(sms, R.id.sms_login_code_etv, "1234");
        tap(sms, R.id.sms_login_confirm_btn);
        waitFor(() -> sms.getString(R.string.pp_json_parse_failure).equals(dialogText()));
        assertFalse(showing(ShellParkLoadingDialog.class));

        gateway.answerNext("/core/app/public/userRegister.do", 200, "not json");
        ShellParkRegisterActivity reg = start(ShellParkRegisterActivity.class);
        type(reg, R.id.register_account_etv, "13700137000");
        type(reg, R.id.register_code_etv, "1234");
        type(reg, R.id.register_pwd_etv, "pass99");
        click(reg, R.id.register_agree_agreement_cb);
        tap(reg, R.id.register_confirm_btn);
        waitFor(() -> reg.getString(R.string.pp_json_parse_failure).equals(dialogText()));
        assertFalse(showing(ShellParkLoadingDialog.class));
    }

    /**
     * Both forgetting and changing the password use the appModifyPWD code on this screen; success
     * is the screen finishing.
     */
    private void resetPassword(ShellParkFindPwdActivity find, String password) {
        String code = requestCode(find, R.id.change_pwd_account_etv, R.id.change_pwd_get_verification_code_btn, PHONE, "appModifyPWD");
        type(find, R.id.change_pwd_code_etv, code);
        type(find, R.id.change_pwd_pwd_etv, password);
        tap(find, R.id.change_pwd_confirm_btn);
        waitFor(find::isFinishing);
    }

    @Test
    public void j5ResetAndChangePasswordThenLogIn() {
        ShellParkLoginActivity login = start(ShellParkLoginActivity.class);
        // The forgot-password link opens the same screen that the settings page opens to change
        // the password.
        click(login, R.id.login_forget_pwd_btn);
        ShellParkFindPwdActivity find = start(ShellParkFindPwdActivity.class, nextStarted(login));
        click(find, R.id.change_pwd_switch_visible_pwd_btn);
        assertFalse(hidden(find, R.id.change_pwd_pwd_etv));
        assertTrue(textField(find, R.id.change_pwd_pwd_etv));
        resetPassword(find, "reset1");
        loginWith(PHONE, "reset1");

        ShellParkSettingActivity settings = start(ShellParkSettingActivity.class);
        click(settings, R.id.setting_change_pwd_btn);
        resetPassword(start(ShellParkFindPwdActivity.class, nextStarted(settings)), "change2");
        // Dropping the session makes the next login go to the gateway and check the new password.
        session().setLoginResponse(null);
        loginWith(PHONE, "change2");
        assertTrue(session().isLoggedIn());
    }

    @Test
    public void j6LogoutAndReLoginDialog() {
        loginWith(PHONE, "123456");
        LoginResponse old = session().getLoginResponse();
        ShellParkSettingActivity settings = start(ShellParkSettingActivity.class);
        tap(settings, R.id.setting_logout_btn);
        waitFor(() -> !session().isLoggedIn());
        Intent toLogin = nextStarted(settings);
        assertEquals(ShellParkLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Logout opens the login screen with quit_login set, turns auto_login off and removes
        // login_info.
        assertTrue(toLogin.getBooleanExtra("quit_login", false));
        assertFalse(prefs().getBoolean("auto_login", true));
        assertNull(prefs().getString("login_info", null));

        // The old token is put back to act as a screen still holding it. The gateway refuses it,
        // and confirming the dialog leads to the login screen with the session cleared.
        session().setLoginResponse(old);    // a screen still holding the old token
        ShellParkPersonalInfoActivity info = start(ShellParkPersonalInfoActivity.class);
        waitFor(() -> info.getString(R.string.pp_invalid_token_re_login).equals(dialogText()));
        confirmDialog();
        assertEquals(ShellParkLoginActivity.class.getName(), started(info));
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void wrongPasswordWrongCodeAndTakenPhoneAreRefused() {
        // A wrong password shows a toast, leaves the screen open and sets neither the session nor
        // auto_login.
        ShellParkLoginActivity login = loginScreen(PHONE, "654321");
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(session().isLoggedIn());
        assertFalse(prefs().getBoolean("auto_login", false));

        ShellParkSMSLoginActivity sms = start(ShellParkSMSLoginActivity.class);
        String code = requestCode(sms, R.id.sms_login_account_etv, R.id.sms_login_get_verification_code_btn, PHONE, "appLogin");
        // Chooses a code sure to differ from the one sent: 0000, or 1111 if 0000 was the code
        // sent.
        type(sms, R.id.sms_login_code_etv, "0000".equals(code) ? "1111" : "0000");
        tap(sms, R.id.sms_login_confirm_btn);
        waitFor(() -> "验证码错误或已过期".equals(dialogText()));
        assertFalse(session().isLoggedIn());

        ShellParkRegisterActivity reg = start(ShellParkRegisterActivity.class);
        type(reg, R.id.register_account_etv, PHONE);
        // The expected refusal is the taken-phone message, so the screen stays open whatever code
        // is typed.
        type(reg, R.id.register_code_etv, "1234");
        type(reg, R.id.register_pwd_etv, "abc123");
        click(reg, R.id.register_agree_agreement_cb);
        tap(reg, R.id.register_confirm_btn);
        waitFor(() -> "该手机号已注册".equals(dialogText()));
        assertFalse(reg.isFinishing());
    }
}
