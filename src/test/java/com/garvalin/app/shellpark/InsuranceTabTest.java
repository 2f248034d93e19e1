/*
 * Checks the one-day insurance tab of the main screen when logged out, logged in, with an expired
 * token, and with a login still pending when the tab is built. insuranceTab finds the tab among
 * the main activity's fragments. prompts() requires the tip and login button shown with the
 * WebView hidden, and page() reads the last URL the WebView loaded through its Robolectric shadow.
 * A pending login is finished by logging in, clearing the pending flag and sending or resuming.
 * After that the tab must load the insurance page, and once the activity is destroyed no receiver
 * for "login_success" may remain.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.fragment.OneDayInsuranceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J19: the one-day insurance tab shows a login prompt, or the stand-in's page in its WebView. */
public class InsuranceTabTest extends AppTest {

    /**
     * Returns the root view of the first insurance fragment found, and throws an AssertionError
     * when the main screen holds none.
     */
    private static View insuranceTab(ShellParkNewMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OneDayInsuranceFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no insurance tab");
    }

    private static boolean prompts(View tab) {
        return shown(tab.findViewById(R.id.one_day_insurance_login_tips_tv)) && shown(tab.findViewById(R.id.one_day_insurance_login_btn))
                && !shown(tab.findViewById(R.id.one_day_insurance_webview));
    }

    private String page(View tab) {
        // The WebView shadow records loaded URLs without rendering, so the tab is judged by the
        // URL it loaded.
        return shadowOf((WebView) tab.findViewById(R.id.one_day_insurance_webview)).getLastLoadedUrl();
    }

    private String yitianUrl() {
        // The insurance page is served by the local gateway on its own port.
        return "http://127.0.0.1:" + gateway.port() + "/pages/yitian.html";
    }

    @Test
    public void loggedOutPromptsToLogInAndLoggedInShowsTheInsurancePage() {
        ShellParkNewMainActivity guest = start(ShellParkNewMainActivity.class);
        View tab = insuranceTab(guest);
        assertTrue(prompts(tab));
        tab.findViewById(R.id.one_day_insurance_login_btn).performClick();
        // The login button starts the login screen and names the main screen in
        // from_activity_name.
        Intent login = nextStarted(guest);
        assertEquals(ShellParkLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ShellParkNewMainActivity.class.getName(), login.getStringExtra("from_activity_name"));

        login("13800138000", "123456");
        // A new main activity after login, so the tab is built already logged in.
        View page = insuranceTab(start(ShellParkNewMainActivity.class));
        waitFor(() -> yitianUrl().equals(page(page)));
        assertFalse(prompts(page));
        assertTrue(shown(page.findViewById(R.id.one_day_insurance_webview)));
    }

    @Test
    public void anInvalidTokenPromptsAgainAndALoginThatWasPendingShowsThePage() {
        login("13800138000", "123456");
        UserSession.getInstance().getLoginResponse().token = "expired";
        View expired = insuranceTab(start(ShellParkNewMainActivity.class));
        // The prompt comes back asynchronously after the expired token is used, so the test waits
        // for it rather than asserting at once.
        waitFor(() -> prompts(expired));

        // With no login and the pending flag set, the tab starts with the prompt and must switch
        // to the page without a restart.
        UserSession.getInstance().setLoginResponse(null);
        UserSession.getInstance().setPending(true);
        ShellParkNewMainActivity activity = start(ShellParkNewMainActivity.class);
        View tab = insuranceTab(activity);
        assertTrue(prompts(tab));
        login("13800138000", "123456");
        UserSession.getInstance().setPending(false);
        // The broadcast is sent only after the session holds the new login and pending is cleared,
        // so the tab finds a valid login when it reacts.
        activity.sendBroadcast(new Intent("login_success"));
        waitFor(() -> yitianUrl().equals(page(tab)));
        assertTrue(shown(tab.findViewById(R.id.one_day_insurance_webview)));
    }

    @Test
    public void aLoginThatWasPendingLeavesNoReceiverBehind() {
        UserSession.getInstance().setPending(true);
        ActivityController<ShellParkNewMainActivity> main = Robolectric.buildActivity(ShellParkNewMainActivity.class).setup();
        login("13800138000", "123456");
        UserSession.getInstance().setPending(false);
        // The login completes while the screen is paused, and resuming it stands for returning to
        // the tabs.
        main.pause().resume();   // back on the tabs, logged in
        View tab = insuranceTab(main.get());
        waitFor(() -> yitianUrl().equals(page(tab)));
        main.pause().stop().destroy();
        // Destroying the activity must unregister the login_success receiver set up while the
        // login was pending.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("login_success")));
    }
}
