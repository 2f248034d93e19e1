/*
 * Exercises the personal tab, the profile editor with its nickname, sex, birthday and avatar
 * sub-screens, and the common address list. Most screens are opened through an ActivityController,
 * and results are passed back by hand. open, forResult and answer stand in for the framework's
 * start-for-result round trip: forResult captures the intent the caller started and opens that
 * screen with it, and answer later delivers the finished screen's result to the caller. backAgain
 * replays leaving and returning, so screens reload on resume. Scripted gateway answers force
 * upload, save and address failures, to check the toasts, dialogs and loading indicator they leave
 * behind.
 */
package com.garvalin.app.shellpark;

import static com.garvalin.app.shellpark.AccountTest.PHONE;
import static com.garvalin.app.shellpark.AccountTest.loginWith;
import static com.garvalin.app.shellpark.AccountTest.session;
import static com.garvalin.app.shellpark.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;
import com.garvalin.app.libcommon.util.CityPicker;
import com.garvalin.app.shellpark.activity.*;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** J20–J22: the personal tab, editing the profile, common addresses. */
public class ProfileTest extends AppTest {

    /**
     * setup takes the screen through create, start and resume. idle then runs the work those steps
     * posted, such as first requests, before the test looks at the screen.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Clicks the button and opens the screen it started for a result. */
    private static <T extends Activity> ActivityController<T> forResult(Activity from, int button, Class<T> type) {
        click(from, button);
        // Robolectric records the start instead of launching it, so the recorded intent is used to
        // build the target. answer later needs that same intent back.
        return open(type, shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    private static void answer(Activity from, Activity done) {
        // A screen answers only once it has called finish, so this guards against delivering a
        // result the screen never set.
        assertTrue(done.isFinishing());
        // receiveResult is given the intent the done screen was opened with, which ties the answer
        // to the request that started it. It also gets the code and data that screen set.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    private static void backAgain(ActivityController<?> controller) {
        // Replays leaving and coming back (onStop, then onRestart and onResume), the lifecycle
        // point where screens refresh their data.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    @Test
    public void j20PersonalTabUserEntriesAndReLoginDialog() {
        ActivityController<ShellParkNewMainActivity> controller = open(ShellParkNewMainActivity.class, null);
        ShellParkNewMainActivity main = controller.get();
        // While logged out, the account line asks for login, the counts are hidden, and the my car
        // entry leads to Login instead.
        assertEquals(main.getString(R.string.pp_please_login), text(main, R.id.personal_center_account_tv));
        assertFalse(shown(main.findViewById(R.id.personal_center_certified_count_tv)));
        click(main, R.id.personal_center_my_car_btn);
        assertEquals(ShellParkLoginActivity.class.getName(), started(main));

        loginWith(PHONE, "123456");
        // After logging in, the main screen only picks up the session once it resumes.
        backAgain(controller);
        waitFor(() -> text(main, R.id.personal_center_account_tv).equals("深圳车主"));
        assertEquals("已认证车辆2辆", text(main, R.id.personal_center_certified_count_tv));
        assertEquals("未认证车辆1辆", text(main, R.id.personal_center_not_certified_count_tv));
        // screens and entries are parallel arrays: clicking entries[i] must start screens[i]. For
        // example, the head portrait opens personal info.
        Class<?>[] screens = {ShellParkPersonalInfoActivity.class, ShellParkMyCarActivity.class, ShellParkMyOrderActivity.class,
                ShellParkParkingRecordActivity.class, ShellParkFreePwdPaymentActivity.class, ShellParkSettingActivity.class,
                ShellParkCustomerServiceActivity.class};
        int[] entries = {R.id.personal_center_head_portrait_iv, R.id.personal_center_my_car_btn, R.id.personal_center_my_order_btn,
                R.id.personal_center_parking_record_btn, R.id.personal_center_free_pwd_payment_btn,
                R.id.personal_center_setting_btn, R.id.personal_center_customer_service_btn};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), started(main));
        }

        // Corrupting the saved token makes the next refresh fail at the server.
        session().getLoginResponse().token = "stale";
        backAgain(controller);
        waitFor(() -> main.getString(R.string.pp_invalid_token_re_login).equals(dialogText()));
        confirmDialog();
        assertEquals(ShellParkLoginActivity.class.getName(), started(main));
        // Confirming the re-login dialog also ends the session.
        assertFalse(session().isLoggedIn());
    }

    /** Back on the launcher, the user leaves it before the tabs' refreshes answer: the answers find no page. */
    @Test
    public void j20AnswersAfterTheUserLeftTheLauncherAreDropped() throws Exception {
        // Once logged in, each resume sends the tabs' refresh requests.
        loginWith(PHONE, "123456");
        ActivityController<ShellParkNewMainActivity> controller = open(ShellParkNewMainActivity.class, null);
        controller.pause().stop().restart().start().resume().pause().stop().destroy();   // no idle: the answers wait
        // The test has no assertion, so it passes as long as the late answers throw nothing.
        awaitReplies();   // the answers run here; with no page to show them on, they change nothing
    }

    @Test
    public void j21EditProfileAndSaveOnBack() throws Exception {
        loginWith(PHONE, "123456");
        // Kept to prove that the avatar URL changes after the upload.
        String oldHead = session().getHeadUrl();
        ShellParkPersonalInfoActivity info = open(ShellParkPersonalInfoActivity.class, null).get();
        waitFor(() -> text(info, R.id.personal_info_nickname_tv).equals("深圳车主"));
        assertEquals("女", text(info, R.id.personal_info_sex_tv));
        assertEquals("1988-08-08", text(info, R.id.personal_info_date_of_birth_tv));

        // The nickname and sex screens are started for a result, and each finishes on save or on a
        // choice. answer feeds the value back to the info screen, which shows it at once.
        ShellParkNickNameActivity nick = forResult(info, R.id.personal_info_nickname_btn, ShellParkNickNameActivity.class).get();
        assertEquals("深圳车主", text(nick, R.id.nickname_content_etv));
        type(nick, R.id.nickname_content_etv, "停车达人");
        click(nick, R.id.nickname_save_btn);
        answer(info, nick);
        ShellParkSelectSexActivity sex = forResult(info, R.id.personal_info_sex_btn, ShellParkSelectSexActivity.class).get();
        click(sex, R.id.select_sex_male_btn);
        answer(info, sex);
        click(info, R.id.personal_info_date_of_birth_btn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2000, 0, 2) is 2 January 2000, shown as 2000-01-02
        // below.
        picker.updateDate(2000, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ActivityController<ShellParkHeadPortraitActivity> preview =
                forResult(info, R.id.personal_info_head_portrait_btn, ShellParkHeadPortraitActivity.class);
        ShellParkHeadPortraitActivity head = preview.get();
        ShellParkSelectPhotoActivity pick =
                forResult(head, R.id.personal_head_portrait_more_btn, ShellParkSelectPhotoActivity.class).get();
        click(pick, R.id.select_photo_from_album_btn);
        // The picker asks the system gallery with ACTION_PICK. The test plays the gallery by
        // returning the Uri of a real 64x48 PNG written to the cache directory.
        Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = new File(pick.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker screen finishes with the picture's path in the "head_image.jpg" extra, and
        // answer passes it on to the preview.
        answer(head, pick);
        ImageView portrait = (ImageView) head.findViewById(R.id.head_portrait_detail_photo_iv);
        // Layer 1 of a TransitionDrawable is the incoming image, so that is the layer checked.
        waitFor(() -> {   // the picked picture, before the upload (cross-faded in when the old head showed first)
            Drawable drawable = portrait.getDrawable();
            return (drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable) instanceof GlideBitmapDrawable;
        });
        // The bytes of the file the picker handed on are kept, to compare with what the server
        // later serves.
        byte[] picked = Files.readAllBytes(new File(shadowOf(pick).getResultIntent().getStringExtra("head_image.jpg")).toPath());
        waitFor(head::isFinishing);  // the picked picture is uploaded, then the preview closes
        answer(info, head);
        View avatar = info.findViewById(R.id.personal_info_head_portrait_iv);   // a RoundedImageView wraps what Glide sets
        waitFor(() -> ((Request) avatar.getTag()).isComplete());                // Glide's request for the picked picture

        assertEquals("停车达人", text(info, R.id.personal_info_nickname_tv));
        assertEquals("男", text(info, R.id.personal_info_sex_tv));
        assertEquals("2000-01-02", text(info, R.id.personal_info_date_of_birth_tv));
        // Pressing back with unsaved edits asks whether to save. Confirming sends the edits, and
        // the screen finishes once the answer comes.
        info.onBackPressed();
        idle();
        assertEquals(info.getString(R.string.pp_save_user_info_tips), dialogText());
        confirmDialog();
        waitFor(info::isFinishing);

        // A fresh info screen loads from the server, so the values shown prove they were stored
        // and not only displayed.
        ShellParkPersonalInfoActivity again = open(ShellParkPersonalInfoActivity.class, null).get();
        waitFor(() -> text(again, R.id.personal_info_nickname_tv).equals("停车达人"));
        assertEquals("男", text(again, R.id.personal_info_sex_tv));
        assertEquals("2000-01-02", text(again, R.id.personal_info_date_of_birth_tv));
        String newHead = session().getHeadUrl();
        assertNotEquals(oldHead, newHead);
        // Fetching the new URL and comparing bytes proves the uploaded file reached the server
        // unchanged.
        try (InputStream served = new URL(newHead).openStream()) {
            assertArrayEquals(picked, served.readAllBytes());
        }
        again.onBackPressed();      // nothing changed: leaves without asking
        assertTrue(again.isFinishing());
    }

    @Test
    public void j21FailedAvatarUploadSaysSoAndHandsNoPictureBack() throws Exception {
        login(PHONE, "123456");
        ShellParkHeadPortraitActivity head = open(ShellParkHeadPortraitActivity.class, null).get();
        click(head, R.id.personal_head_portrait_more_btn);
        File photo = new File(head.getCacheDir(), "picked.png");
        // A small file stands in for the picked picture, and the gateway's scripted answer decides
        // the upload's outcome.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The next call to the upload path gets HTTP 500 with an empty body.
        gateway.answerNext("/core/file/uploadUserImg.do", 500, "");
        // Answers the intent the more button started for a result directly, as if the picker had
        // returned the file path under "head_image.jpg".
        shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("head_image.jpg", photo.getPath()));
        // The error toast carries the status code.
        waitFor(() -> head.getString(R.string.pp_data_error, "500").equals(toast()));
        // On failure the preview stays open, and leaving it returns RESULT_CANCELED with no
        // picture.
        assertFalse(head.isFinishing());
        click(head, R.id.personal_head_portrait_back_btn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(head).getResultCode());
    }

    @Test
    public void j21SavingShowsTheLoadingAndAnUnreadableAnswerEndsIt() {
        login(PHONE, "123456");
        ShellParkPersonalInfoActivity info = open(ShellParkPersonalInfoActivity.class, null).get();
        waitFor(() -> text(info, R.id.personal_info_nickname_tv).equals("深圳车主"));
        ((TextView) info.findViewById(R.id.personal_info_nickname_tv)).setText("停车达人");
        // The save request gets a 200 whose body cannot be parsed as JSON.
        gateway.answerNext("/core/app/private/modifyUserInfo.do", 200, "not json");
        info.onBackPressed();
        confirmDialog();
        waitFor(() -> info.getString(R.string.pp_json_parse_failure).equals(dialogText()));
        // The loading dialog was shown during the save but is gone once the error dialog appears,
        // and the screen stays open.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(ShellParkLoadingDialog.class::isInstance));
        assertFalse(showing(ShellParkLoadingDialog.class));
        assertFalse(info.isFinishing());
    }

    @Test
    public void j21APhotoPickedWhileItsScreenIsRecreatedComesBack() throws Exception {
        ActivityController<ShellParkSelectPhotoActivity> controller = open(ShellParkSelectPhotoActivity.class, null);
        click(controller.get(), R.id.select_photo_from_album_btn);
        // The request code is kept because the answer must reach the recreated screen, which did
        // not start the request itself.
        int request = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        // recreate replaces the screen, as a configuration change would, before the gallery
        // answers.
        ShellParkSelectPhotoActivity pick = controller.recreate().get();
        File photo = new File(pick.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // callOnActivityResult calls the new instance directly with the original request code.
        shadowOf(pick).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(pick.isFinishing());
        // The result carries a path under "head_image.jpg", and that file exists.
        assertTrue(new File(shadowOf(pick).getResultIntent().getStringExtra("head_image.jpg")).exists());
    }

    /**
     * Scans only the rows currently laid out, skipping rows without an address label, such as the
     * add button row. Returns null when no laid-out row has exactly that text.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView address = (TextView) row.findViewById(R.id.my_address_tv);
            if (address != null && text.equals(address.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Picks 广东省 / 深圳市 / 福田区 in the region picker's three lists, types the street and saves. */
    private static void saveAddress(ShellParkUpdateOrAddAddressActivity screen, String street) {
        // Each pick opens the next level's list dialog, so each click is followed by idle before
        // the latest dialog is read again.
        click(screen, R.id.common_address_select_local_area_btn);
        int p = CityPicker.provinces.indexOf("广东省");
        int c = CityPicker.cities.get(p).indexOf("深圳市");
        // Indices come from CityPicker's nested lists. areas is indexed by province, then city, so
        // areas.get(p).get(c) holds the districts of 深圳市.
        for (int index : new int[]{p, c, CityPicker.areas.get(p).get(c).indexOf("福田区")}) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
            idle();
        }
        // The label joins the three picks, which gives FUTIAN.
        assertEquals(FUTIAN, text(screen, R.id.common_address_address_tv));
        type(screen, R.id.common_address_address_etv, street);
        click(screen, R.id.normal_base_right_tv);
        // The screen finishes asynchronously after saving, so the test polls for it.
        waitFor(screen::isFinishing);
    }

    /**
     * Saved addresses appear in the list as this prefix followed by the typed street.
     */
    private static final String FUTIAN = "广东省深圳市福田区";

    @Test
    public void j22CommonAddresses() {
        loginWith(PHONE, "123456");
        ActivityController<ShellParkCommonAddressListActivity> controller = open(ShellParkCommonAddressListActivity.class, null);
        ShellParkCommonAddressListActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.common_address_lv);
        // The seeded address shows once the list's first load has been answered.
        waitFor(() -> row(list, "广东省深圳市南山区科苑路15号科兴科学园") != null);

        // The add button lives inside the list, so it is found through the list view.
        list.findViewById(R.id.add_address_btn).performClick();
        // nextStarted gives the intent the list screen started, and opening the editor with it
        // keeps any extras the list passed.
        ShellParkUpdateOrAddAddressActivity add = open(ShellParkUpdateOrAddAddressActivity.class, nextStarted(screen)).get();
        // Saving with no address shows the entry-address toast, and the screen stays open.
        click(add, R.id.normal_base_right_tv);
        assertEquals(add.getString(R.string.pp_entry_address), toast());
        assertFalse(add.isFinishing());
        saveAddress(add, "深南大道1号");
        // The list reloads only on resume, so backAgain is what brings up the new row.
        backAgain(controller);
        waitFor(() -> row(list, FUTIAN + "深南大道1号") != null);

        row(list, FUTIAN + "深南大道1号").findViewById(R.id.edit_address_ib).performClick();
        saveAddress(open(ShellParkUpdateOrAddAddressActivity.class, nextStarted(screen)).get(), "深南大道2号");
        backAgain(controller);
        waitFor(() -> row(list, FUTIAN + "深南大道2号") != null);
        // Editing replaces the address instead of adding a second one.
        assertNull(row(list, FUTIAN + "深南大道1号"));

        row(list, FUTIAN + "深南大道2号").findViewById(R.id.del_address_ib).performClick();
        idle();
        // Deleting asks first, and confirming sends the delete.
        confirmDialog();
        waitFor(() -> "删除成功".equals(toast()));
        // idle lets the list drop the row after the success toast.
        idle();
        assertNull(row(list, FUTIAN + "深南大道2号"));
        backAgain(controller);
        waitFor(() -> list.getAdapter().getCount() == 3);    // the two seeded rows and the add button
    }

    @Test
    public void j22AnEditAnsweredWithDataSavesAndAnUnreadableAddAnswerEndsTheLoading() {
        loginWith(PHONE, "123456");
        // The update_address_id extra opens the screen in edit mode for address A1.
        Intent edit = new Intent().putExtra("update_address_id", "A1");
        // The update answer is scripted as a success carrying data "1", which yields the 操作成功
        // toast.
        gateway.answerNext("/core/app/private/updateUserAddress.do", 200, "{\"resp_code\":0,\"resp_des\":\"成功\",\"data\":\"1\"}");
        saveAddress(open(ShellParkUpdateOrAddAddressActivity.class, edit).get(), "深南大道3号");
        assertEquals("操作成功", toast());

        ShellParkUpdateOrAddAddressActivity add = open(ShellParkUpdateOrAddAddressActivity.class, null).get();
        click(add, R.id.common_address_select_local_area_btn);
        // Picks the first entry at each of the three levels, since only having some region chosen
        // matters here.
        for (int i = 0; i < 3; i++) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
        }
        type(add, R.id.common_address_address_etv, "深南大道4号");
        // The insert answer is scripted as unreadable, so the screen shows the parse-failure
        // dialog and ends the loading dialog.
        gateway.answerNext("/core/app/private/insertUserAddress.do", 200, "not json");
        click(add, R.id.normal_base_right_tv);
        waitFor(() -> add.getString(R.string.pp_json_parse_failure).equals(dialogText()));
        assertFalse(showing(ShellParkLoadingDialog.class));
    }
}
