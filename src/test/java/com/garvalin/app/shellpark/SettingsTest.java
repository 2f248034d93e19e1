/*
 * Drives the settings, About, FAQ, user agreement and customer service screens through the AppTest
 * helpers and the gateway field, checking what each button opens and how the update check behaves.
 * The static helpers are shared by every test: checkUpdate starts About, presses the version check
 * and waits until the latest dialog shows its confirm button, while shownDialog and progressDialog
 * read Robolectric's dialog records. The update tests reach their other paths by changing the
 * published release on the gateway before checking, or by stopping the gateway between the check
 * and the confirm.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.garvalin.app.shellpark.activity.ShellParkAboutActivity;
import com.garvalin.app.shellpark.activity.ShellParkCustomerServiceActivity;
import com.garvalin.app.shellpark.activity.ShellParkFAQActivity;
import com.garvalin.app.shellpark.activity.ShellParkFindPwdActivity;
import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;
import com.garvalin.app.shellpark.activity.ShellParkSettingActivity;
import com.garvalin.app.shellpark.activity.ShellParkUserAgreementActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J25 settings, about with the update check and download, FAQ, user agreement; J26 customer service. */
public class SettingsTest extends AppTest {

    /**
     * True only when the latest dialog is showing and the view with that id inside it is shown,
     * which is how the tests tell whether a cancel button is offered. A dialog must already have
     * been shown, since the latest dialog is dereferenced without a null check.
     */
    private static boolean shownDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() && shown(dialog.findViewById(id));
    }

    /** Opens About and checks for an update; the update dialog is up. */
    private static ShellParkAboutActivity checkUpdate() {
        ShellParkAboutActivity about = start(ShellParkAboutActivity.class);
        click(about, R.id.about_check_version_btn);
        // Waiting on the confirm button rather than on a text lets one helper serve the
        // new-version, forced and no-update dialogs alike.
        waitFor(() -> shownDialog(R.id.dialog_confirm_btn));
        return about;
    }

    /**
     * Scans every dialog shown so far, not just the latest, because an error dialog can follow the
     * progress dialog. Returns the first ProgressDialog found and fails the test when none was
     * ever shown.
     */
    private static ProgressDialog progressDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return (ProgressDialog) dialog;
            }
        }
        throw new AssertionError("no progress dialog");
    }

    @Test
    public void settingsEntriesFollowTheLoginStateAndLeadToFaqAboutAndTheAgreement() {
        // Without a login, the password and logout entries stay hidden, but the FAQ entry still
        // opens its screen.
        ShellParkSettingActivity guest = start(ShellParkSettingActivity.class);
        assertFalse(shown(guest.findViewById(R.id.setting_change_pwd_btn)));
        assertFalse(shown(guest.findViewById(R.id.setting_logout_btn)));
        click(guest, R.id.setting_faq_btn);
        ShellParkFAQActivity faq = follow(guest, ShellParkFAQActivity.class);
        assertEquals(faq.getString(R.string.pp_faq), text(faq, R.id.normal_base_title_tv));

        // A fresh settings screen is started after login, because the guest screen was laid out
        // for the logged-out state.
        login("13800138000", "123456");
        ShellParkSettingActivity settings = start(ShellParkSettingActivity.class);
        assertTrue(shown(settings.findViewById(R.id.setting_change_pwd_btn)));
        assertTrue(shown(settings.findViewById(R.id.setting_logout_btn)));
        click(settings, R.id.setting_change_pwd_btn);
        // Only the target class of the started intent is checked; the password screen itself is
        // never opened.
        assertEquals(ShellParkFindPwdActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.setting_about_btn);
        ShellParkAboutActivity about = follow(settings, ShellParkAboutActivity.class);
        assertEquals("停车 V1.1.1", text(about, R.id.about_app_version_tv));
        click(about, R.id.about_user_protocol_btn);
        ShellParkUserAgreementActivity agreement = follow(about, ShellParkUserAgreementActivity.class);
        WebView web = (WebView) agreement.findViewById(R.id.user_agreement_webview);
        assertEquals("https://portal.example/core/h5/protocol_text.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() {
        ShellParkAboutActivity about = checkUpdate();
        assertEquals(about.getString(R.string.pp_find_new_version), dialogText());
        assertTrue(shownDialog(R.id.dialog_cancel_btn));                     // not forced: "not now" is offered

        // Confirming starts the download. Its progress dialog is titled with the offered version,
        // and once it closes at 100 the APK is handed to the installer.
        confirmDialog();
        ProgressDialog progress = progressDialog();
        assertEquals("停车 V1.2.0", shadowOf(progress).getTitle().toString());
        waitFor(() -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        Intent started = nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        File apk = new File(about.getCacheDir(), "停车1.2.0.apk");            // the app's own folder
        // The installer gets a content URI from the app's file provider under the update path,
        // with the file name encoded by Uri.encode, and read access granted through the intent
        // flag.
        assertEquals("content://com.garvalin.app.shellpark.fileprovider/update/" + Uri.encode(apk.getName()), started.getData().toString());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(262144, apk.length());
    }

    @Test
    public void aForcedUpdateHasNoWayOutAndTheSameVersionOnlyTellsSo() {
        // A forced release offers no cancel button, and pressing back on its dialog leaves the
        // dialog showing.
        gateway.publishRelease("1.3.0", true);
        ShellParkAboutActivity about = checkUpdate();
        assertEquals(about.getString(R.string.pp_find_new_version), dialogText());
        assertFalse(shownDialog(R.id.dialog_cancel_btn));
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        gateway.publishRelease("1.1.1", false);                             // the installed version
        ShellParkAboutActivity latest = checkUpdate();
        assertEquals(latest.getString(R.string.pp_nofind_new_version), dialogText());
        assertFalse(shownDialog(R.id.dialog_cancel_btn));
        // The dialog is kept so identity can be compared afterwards: a download would have made a
        // new progress dialog the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        confirmDialog();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);                // no download starts
    }

    @Test
    public void aFailedDownloadSaysSoAndClosesItsProgress() {
        ShellParkAboutActivity about = checkUpdate();
        // Stopping the gateway after the check but before the confirm makes only the download
        // fail.
        gateway.stop();
        confirmDialog();
        waitFor(() -> about.getString(R.string.pp_network_bad).equals(dialogText()));
        // progressDialog still finds the closed progress dialog among those shown. It must no
        // longer be showing, and no installer intent may follow.
        assertFalse(progressDialog().isShowing());
        assertNull(nextStarted(about));
    }

    @Test
    public void customerServiceOpensWebsiteAndWeiboAndCallsThePhone() {
        ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);   // the user grants what the launcher asks
        // The launcher's last permission request is granted application-wide, so the phone
        // button's call intent can start on the service screen opened next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        ShellParkCustomerServiceActivity service = start(ShellParkCustomerServiceActivity.class);
        // The three arrays line up by index: the button, its expected action and its expected URI.
        int[] buttons = {R.id.customer_service_website_btn, R.id.customer_service_weibo_btn, R.id.customer_service_phone_btn};
        String[] actions = {Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_CALL};
        String[] uris = {"http://www.example.com", "http://weibo.com", "tel:4000000000"};
        for (int i = 0; i < 3; i++) {
            click(service, buttons[i]);
            Intent intent = nextStarted(service);
            assertEquals(actions[i], intent.getAction());
            assertEquals(uris[i], intent.getDataString());
        }
    }
}
