/*
 * Exercises the car flows against the gateway field: the Home pager with one page per bound car,
 * the per-car pay-without-password switch on Home and in My Cars, the account-level switch screen,
 * and listing, deleting, binding and verifying cars. The instance fields hold the current Home
 * activity and pager and the My Cars controller, activity and list. openHome and openMyCars set
 * them, so the page, row and switch helpers work only after those calls. Dialogs are answered by
 * their text through answer, and started intents are checked with assertStarts; a started screen
 * opens only when a test passes its intent to start. gateway.answerNext overrides the reply to one
 * path for its next call, which is how the error cases are reached.
 */
package com.garvalin.app.shellpark.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvalin.app.shellpark.AppTest;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.activity.ShellParkBindCarActivity;
import com.garvalin.app.shellpark.activity.ShellParkCarVerificationActivity;
import com.garvalin.app.shellpark.activity.ShellParkConfirmOrderActivity;
import com.garvalin.app.shellpark.activity.ShellParkFreePwdInstructionActivity;
import com.garvalin.app.shellpark.activity.ShellParkFreePwdPaymentActivity;
import com.garvalin.app.shellpark.activity.ShellParkFreePwdUnbindActivity;
import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyCarActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyMonthlyCardActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyOrderActivity;
import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;
import com.garvalin.app.shellpark.activity.ShellParkOpenInstructionsActivity;
import com.garvalin.app.shellpark.activity.ShellParkParkingLotsDetailActivity;
import com.garvalin.app.shellpark.activity.ShellParkSelectPhotoActivity;
import com.garvalin.app.shellpark.activity.ShellParkTempPaymentActivity;
import com.garvalin.app.shellpark.activity.ShellParkVerificationDetailActivity;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;
import com.garvalin.app.shellpark.fragment.HomeFragment;
import com.garvalin.app.shellpark.vo.LoginResponse;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

/**
 * Issue 7, the cars: J7 the Home tab's cars, J8 a car's "pay without password" switch (Home and My
 * Cars), J9 the account-level one, J12 My Cars, J13 binding a car, J14 verifying one.
 */
public class CarsTest extends AppTest {
    /**
     * The exact texts the app shows when pausing a car's switch and when deleting a car; answer
     * compares them with equals.
     */
    private static final String PAUSE = "确定暂停自动缴费吗？";
    private static final String DELETE = "确定删除该车辆吗？";

    private ShellParkNewMainActivity main;
    private ViewPager pager;
    /**
     * Kept so backToMyCars can drive the activity through pause, stop, restart, start and resume,
     * the path taken when returning from another screen.
     */
    private ActivityController<ShellParkMyCarActivity> myCarsController;
    private ShellParkMyCarActivity myCars;
    private ListView list;

    /** Waits for an app dialog with that text and presses its confirm (or cancel) button. */
    private static void answer(String text, boolean confirm) {
        // Waits for the text rather than for any dialog, because a loading dialog can be the
        // latest one before the question appears. idle then lets the button's work run.
        waitFor(() -> text.equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.dialog_confirm_btn : R.id.dialog_cancel_btn).performClick();
        idle();
    }

    /** Waits until no dialog (the loading one included) shows. */
    private static void awaitNoDialog() {
        // Passes both before any dialog exists and once the latest one has been dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static Intent assertStarts(Activity activity, Class<?> type) {
        Intent intent = awaitStarted(activity);
        // An implicit intent has no component; mapping that to null turns a mismatch into an
        // assertion failure rather than a NullPointerException.
        assertEquals(type.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private void openHome() {
        main = start(ShellParkNewMainActivity.class);
        pager = (ViewPager) main.findViewById(R.id.main_page_parking_info_viewpager);
        // Drains every intent started so far, so later assertStarts and nextStarted calls see only
        // intents from the test's own clicks.
        while (nextStarted(main) != null) {
            // drops the runtime permission request
        }
    }

    /** Pull to refresh, then wait for the new pages. */
    private void refresh() {
        // Refreshing replaces the adapter, so a different adapter instance shows the new pages
        // have arrived. A refresh that kept the same adapter would never end this wait.
        PagerAdapter before = pager.getAdapter();
        ((HomeFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitFor(() -> pager.getAdapter() != before);
    }

    /** Swipes page by page, as a user does. */
    private void swipeTo(int position) {
        // Moves one page per step with idle in between, so the pager lays out neighbouring pages
        // as a swipe would. For example, going from 0 to 2 sets 1, idles, then sets 2.
        while (pager.getCurrentItem() != position) {
            pager.setCurrentItem(pager.getCurrentItem() + (position > pager.getCurrentItem() ? 1 : -1));
            idle();
        }
    }

    /** The shown Home page of that plate (parked or not). */
    private View page(String plate) {
        // Searches the pager's child views, which exist only near the current page, so swipe close
        // to a page before asking for it. A parked car matches on the prefixed plate in the
        // parking layout, and an unparked one on the bare plate in the empty layout. Because &&
        // binds tighter than ||, each plate check is paired with its own layout's visibility, so
        // text left in a hidden layout never matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text(page, R.id.main_car_num_tv).equals("车牌号：" + plate) && shown(page.findViewById(R.id.main_parking_info_layout))
                    || text(page, R.id.main_no_parking_car_num_tv).equals(plate) && shown(page.findViewById(R.id.main_no_parking_info_layout))) {
                return page;
            }
        }
        throw new AssertionError("no page shows " + plate);
    }

    private void openMyCars(int rows) {
        // setup runs the activity up to resumed, and the controller is kept for backToMyCars.
        // Waiting on the child count means the given number of rows must fit on screen at once.
        myCarsController = Robolectric.buildActivity(ShellParkMyCarActivity.class).setup();
        myCars = myCarsController.get();
        list = (ListView) myCars.findViewById(R.id.my_car_list_view);
        waitFor(() -> list.getChildCount() == rows);
    }

    /** Back to My Cars from another screen: it loads the list again. */
    private void backToMyCars(int rows) {
        // A one-element array lets the anonymous observer set a flag the lambda can read. The
        // observer is registered before the lifecycle calls so the reload's change notice is not
        // missed.
        boolean[] loaded = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        myCarsController.pause().stop().restart().start().resume();
        waitFor(() -> loaded[0]);
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** The My Cars row, scrolled into view. */
    private View row(int position) {
        // setSelection scrolls the row into view, and idle lets the list lay it out. The child
        // index is the position minus the first visible one: position 3 with row 1 first visible
        // is child 2.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tapRow(int position) {
        // performItemClick hands the list's item listener the row view and its position, as a tap
        // would.
        list.performItemClick(row(position), position, 0);
        idle();
    }

    /** A long press on the row opens its menu; the user picks "删除". */
    private void deleteRow(int position) {
        // Calls the long-click listener directly with the scrolled-in row. The menu is the latest
        // AlertDialog, and its first item must read 删除 before it is clicked.
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, 0);
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        idle();
    }

    private SwitchButton homeSwitch(String plate) {
        return (SwitchButton) page(plate).findViewById(R.id.main_auto_payment_btn);
    }

    private SwitchButton rowSwitch(int position) {
        return (SwitchButton) row(position).findViewById(R.id.my_car_item_switch_button);
    }

    /** A tap on the switch. */
    private static void flip(SwitchButton button) {
        // toggle flips the checked state, and idle then runs whatever the app posts in reaction.
        button.toggle();
        idle();
    }

    @Test
    public void homeShowsEachBoundCarsParkingStateRefreshesAndItsButtonsOpenTheirScreens() {
        // Once logged in, Home shows one page per bound car. The parked car's page shows its lot,
        // an entry time in yyyy-MM-dd HH:mm:ss form and its duration.
        login("13800138000", "123456");
        openHome();
        waitFor(() -> shown(pager));
        assertEquals(3, pager.getAdapter().getCount());
        View parked = page("粤B12345");
        assertEquals("停车场：深圳湾科技生态园停车场", text(parked, R.id.main_parking_lots_name_tv));
        assertTrue(text(parked, R.id.main_parking_enter_time_tv).matches("入场时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("停车时长：2小时15分钟", text(parked, R.id.main_parking_duration_tv));
        swipeTo(2);
        page("粤BD0001");

        openMyCars(3);   // a car deleted meanwhile goes after a pull to refresh
        // Deleting the third car in My Cars leaves Home's pager at three pages until a refresh
        // replaces its adapter.
        deleteRow(2);
        answer(DELETE, true);
        waitFor(() -> list.getAdapter().getCount() == 2);
        refresh();
        assertEquals(2, pager.getAdapter().getCount());
        swipeTo(0);
        page("粤B12345").findViewById(R.id.main_detail_of_charge_btn).performClick();
        // The detail button passes the lot id as an extra and the fee button an order_type of 2.
        // The default of 0 is returned when the extra is missing, so the check cannot pass by
        // accident.
        assertEquals("P001", assertStarts(main, ShellParkParkingLotsDetailActivity.class).getStringExtra("parking_lots_id"));
        page("粤B12345").findViewById(R.id.main_query_park_fee_btn).performClick();
        assertEquals(2, assertStarts(main, ShellParkConfirmOrderActivity.class).getIntExtra("order_type", 0));
        click(main, R.id.new_main_temp_payment_btn);
        assertStarts(main, ShellParkTempPaymentActivity.class);
        click(main, R.id.new_main_monthly_payment_btn);
        assertStarts(main, ShellParkMyMonthlyCardActivity.class);
        click(main, R.id.new_main_payment_record_btn);
        assertStarts(main, ShellParkMyOrderActivity.class);
    }

    @Test
    public void aLotsDetailAnsweredWithoutABodyOnHomeShowsNoData() {
        login("13800138000", "123456");
        openHome();
        waitFor(() -> shown(pager));
        // The next carParkInfo call answers success with no data, which the app reports with a
        // toast and without starting a screen.
        gateway.answerNext("/core/app/public/carParkInfo.do", 200, "{\"resp_code\":0,\"resp_des\":\"成功\"}");
        page("粤B12345").findViewById(R.id.main_detail_of_charge_btn).performClick();
        waitFor(() -> main.getString(R.string.pp_return_data_null).equals(toast()));
        assertNull(nextStarted(main));
    }

    @Test
    public void loggedOutHomeShowsTheEmptyStateAndItsGuardedButtonsOpenLogin() {
        openHome();
        waitFor(() -> shown(main.findViewById(R.id.new_main_no_parking_info_layout)));
        assertFalse(shown(pager));
        assertNull(dialogText());
        // The bind-car, monthly and record buttons are guarded and open login, while temporary
        // payment opens its screen without a login.
        for (int button : new int[]{R.id.new_main_bind_car_btn, R.id.new_main_monthly_payment_btn, R.id.new_main_payment_record_btn}) {
            click(main, button);
            assertStarts(main, ShellParkLoginActivity.class);
        }
        click(main, R.id.new_main_temp_payment_btn);
        assertStarts(main, ShellParkTempPaymentActivity.class);
    }

    @Test
    public void aRefusedTokenOnHomeAsksToLogInAgain() {
        // The session carries a token the gateway refuses, so Home's first request fails. The app
        // asks to log in again, opens login and clears the session.
        LoginResponse stale = new LoginResponse();
        stale.token = "0123456789abcdef";
        UserSession.getInstance().setLoginResponse(stale);
        openHome();
        answer(main.getString(R.string.pp_invalid_token_re_login), true);
        assertStarts(main, ShellParkLoginActivity.class);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void pausingACarOnHomeAndInMyCarsTurnsItOffAndCancelKeepsItOn() {
        login("13800138000", "123456");
        openHome();
        waitFor(() -> shown(pager));
        // Turning a car off asks for confirmation; once the change is sent, the refreshed page
        // shows the switch off.
        flip(homeSwitch("粤B12345"));
        answer(PAUSE, true);
        awaitNoDialog();
        refresh();
        assertFalse(homeSwitch("粤B12345").isChecked());

        flip(homeSwitch("粤B12345"));   // on again: the account-level one is open
        awaitNoDialog();
        refresh();
        assertTrue(homeSwitch("粤B12345").isChecked());
        // Cancelling the pause leaves the switch on, with no refresh needed.
        flip(homeSwitch("粤B12345"));
        answer(PAUSE, false);
        awaitNoDialog();
        assertTrue(homeSwitch("粤B12345").isChecked());

        // My Cars switches act on the same cars: row 0 is 粤B12345 and row 1 is 粤B6789A, as the
        // Home checks after the refresh confirm.
        openMyCars(3);
        flip(rowSwitch(0));
        answer(PAUSE, true);
        awaitNoDialog();
        flip(rowSwitch(1));   // another car on, after the confirmed turn-off
        awaitNoDialog();
        refresh();
        assertFalse(homeSwitch("粤B12345").isChecked());
        assertTrue(homeSwitch("粤B6789A").isChecked());
    }

    @Test
    public void aFailedSwitchInMyCarsGoesBackAndASentOneStaysOnWhenTheRowsAreBoundAgain() {
        String path = "/core/app/private/carSecretPayment.do";
        login("13800138000", "123456");
        openMyCars(3);
        // The override covers only the next call to that path. A 500 reply shows the data-error
        // dialog with the code, and the switch goes back off.
        gateway.answerNext(path, 500, "");
        flip(rowSwitch(1));   // on: HTTP error
        waitFor(() -> myCars.getString(R.string.pp_data_error, "500").equals(dialogText()));
        confirmDialog();
        assertFalse(rowSwitch(1).isChecked());
        // A body that is not JSON gives the parse-failure dialog, and the switch returns to its
        // old state, on.
        gateway.answerNext(path, 200, "not json");
        flip(rowSwitch(0));   // off, confirmed: the answer cannot be parsed
        answer(PAUSE, true);
        waitFor(() -> myCars.getString(R.string.pp_json_parse_failure).equals(dialogText()));
        confirmDialog();
        assertTrue(rowSwitch(0).isChecked());

        flip(rowSwitch(1));   // sent again; a delete then binds the rows again
        // Waits for the request's loading dialog to close before deleting, so that the rows
        // rebound by the delete reflect the saved state.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShellParkLoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        deleteRow(2);
        answer(DELETE, true);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1 keeps its on state both when the delete rebinds the rows and after a full reload
        // on return.
        assertTrue(rowSwitch(1).isChecked());
        backToMyCars(2);
        assertTrue(rowSwitch(1).isChecked());
    }

    @Test
    public void cancellingAPauseOnHomeTurnsNothingOnAndOpensNothing() {
        login("13800138000", "123456");
        // With the account-level flag closed in the session, cancelling a pause must not start the
        // account screen.
        UserSession.getInstance().setAlipayFreePwdOpen(false);
        openHome();
        waitFor(() -> shown(pager));
        flip(homeSwitch("粤B12345"));
        answer(PAUSE, false);
        assertTrue(homeSwitch("粤B12345").isChecked());
        assertNull(nextStarted(main));
    }

    @Test
    public void aCarsSwitchTurnsOnOnlyWhileTheAccountLevelOneIsOpen() {
        login("13800138000", "123456");
        UserSession.getInstance().setAlipayFreePwdOpen(false);
        openHome();
        waitFor(() -> shown(pager));
        // While the account-level switch is closed, turning a car on opens the account screen
        // instead of sending. The car's switch falls back off without any dialog.
        flip(homeSwitch("粤B6789A"));
        assertStarts(main, ShellParkFreePwdPaymentActivity.class);
        waitFor(() -> !homeSwitch("粤B6789A").isChecked());
        assertNull(dialogText());

        // The second account has a single car, so My Cars shows one row.
        login("13900139000", "abc123");
        openMyCars(1);
        flip(rowSwitch(0));
        assertStarts(myCars, ShellParkFreePwdPaymentActivity.class);
        waitFor(() -> !rowSwitch(0).isChecked());
        assertNull(dialogText());

        // back from the account screen with a session that says open while the gateway's flag is closed
        UserSession.getInstance().setAlipayFreePwdOpen(true);
        backToMyCars(1);
        flip(rowSwitch(0));
        // Although the session now says open, the switch is refused with a dialog, because the
        // gateway's closed flag decides.
        waitFor(() -> "请先开通支付宝免密支付".equals(dialogText()));
    }

    @Test
    public void accountLevelOneShowsItsStateOnEveryStartClosesAndOpensThroughTheAlipayLink() throws Exception {
        login("13800138000", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no Alipay app here
        // Built with a controller so the screen can go through the restart path after unbinding,
        // where it must show the new state again.
        ActivityController<ShellParkFreePwdPaymentActivity> controller =
                Robolectric.buildActivity(ShellParkFreePwdPaymentActivity.class).setup();
        ShellParkFreePwdPaymentActivity screen = controller.get();
        waitFor(() -> shown(screen.findViewById(R.id.free_pwd_payment_binded_tv)));
        assertFalse(shown(screen.findViewById(R.id.free_pwd_payment_add_bind_layout)));
        click(screen, R.id.free_pwd_payment_instruction_tv);
        assertStarts(screen, ShellParkFreePwdInstructionActivity.class);
        click(screen, R.id.normal_base_right_tv);
        assertStarts(screen, ShellParkOpenInstructionsActivity.class);

        click(screen, R.id.free_pwd_payment_unbind_tv);
        // The unbind screen is started with the exact intent the click produced, so it receives
        // the same extras.
        ShellParkFreePwdUnbindActivity unbind = start(ShellParkFreePwdUnbindActivity.class,
                assertStarts(screen, ShellParkFreePwdUnbindActivity.class));
        click(unbind, R.id.free_pwd_unbind_btn);
        answer(unbind.getString(R.string.pp_unbind_success), true);
        // Returning reloads the state: the add-bind layout shows, the bound text hides and the
        // session flag is cleared.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> shown(screen.findViewById(R.id.free_pwd_payment_add_bind_layout)));
        assertFalse(shown(screen.findViewById(R.id.free_pwd_payment_binded_tv)));
        assertFalse(UserSession.getInstance().isAlipayFreePwdOpen());

        click(screen, R.id.free_pwd_payment_add_bind_btn);
        // With activity checking on and no handler for the link, opening it fails, and the app
        // shows its failure dialog.
        waitFor(() -> screen.getString(R.string.pp_open_alipay_fail).equals(dialogText()));
        // the link itself, as an installed Alipay app would get it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(screen, R.id.free_pwd_payment_add_bind_btn);
        Intent link = awaitStarted(screen);
        // The link carries an encoded URL after a fixed prefix. Once decoded, it must end with the
        // agreement page and the logged-in phone as a parameter.
        String prefix = "alipays://platformapi/startapp?appId=20000067&url=";
        assertTrue(link.getDataString().startsWith(prefix));
        assertTrue(URLDecoder.decode(link.getDataString().substring(prefix.length()), "UTF-8")
                .endsWith("/pages/alipay-agreement.html?phone=13800138000"));
    }

    /**
     * Reads which drawable resource the status icon's background came from, which tells the
     * verified and unverified icons apart.
     */
    private int rowIcon(int position) {
        return shadowOf(row(position).findViewById(R.id.my_car_item_status_icon_view).getBackground()).getCreatedFromResId();
    }

    @Test
    public void myCarsListsEachCarsStatusOpensVerificationOrDetailAndDeletesAfterAConfirm() {
        login("13800138000", "123456");
        openMyCars(3);
        assertEquals("粤B12345", text(row(0), R.id.my_car_item_license_plate_tv));
        assertEquals("认证成功", text(row(0), R.id.my_car_item_status_tv));
        assertEquals(R.drawable.shellpark_icon_has_verification, rowIcon(0));
        assertEquals("未认证", text(row(2), R.id.my_car_item_status_tv));
        assertEquals(R.drawable.shellpark_icon_verification, rowIcon(2));

        // Tapping an unverified car opens verification with the car's id and plate as string
        // extras.
        tapRow(2);
        Intent verify = assertStarts(myCars, ShellParkCarVerificationActivity.class);
        assertEquals("1003", verify.getStringExtra("car_id"));
        assertEquals("粤BD0001", verify.getStringExtra("car_num"));

        // A cancelled delete keeps all three rows. The loop then deletes row 0 three times, each
        // time waiting for the count to drop to left.
        deleteRow(0);
        answer(DELETE, false);
        assertEquals(3, list.getAdapter().getCount());
        for (int rows = 2; rows >= 0; rows--) {
            // Copied into an effectively final local so the lambda can read it.
            int left = rows;
            deleteRow(0);
            answer(DELETE, true);
            waitFor(() -> list.getAdapter().getCount() == left);
            idle();
            assertNull(dialogText());   // the rows below moved up without asking anything
        }
        // After the last delete, the reload returns no cars and the empty tip shows.
        backToMyCars(0);
        assertTrue(shown(myCars.findViewById(R.id.my_car_no_my_car_tips_tv)));
    }

    @Test
    public void aCarBeingCertifiedIsNotDeleted() {
        login("13900139000", "abc123");
        openMyCars(1);
        // A car being certified cannot be deleted: the app answers with a dialog, and the reload
        // still lists the car.
        assertEquals("认证中", text(row(0), R.id.my_car_item_status_tv));
        deleteRow(0);
        answer(myCars.getString(R.string.pp_can_not_delete_certification_car_plate), true);
        backToMyCars(1);
    }

    @Test
    public void aBoundPlateShowsInMyCarsAndOnHome() {
        login("13800138000", "123456");
        openMyCars(3);
        click(myCars, R.id.my_car_bind_car_btn);
        ShellParkBindCarActivity bind = start(ShellParkBindCarActivity.class, assertStarts(myCars, ShellParkBindCarActivity.class));
        for (int province : new int[]{0, 18}) {   // 京, then back to 粤
            click(bind, R.id.bind_car_province_tv);
            ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_province_gv)).performItemClick(null, province, 0);
            idle();
            assertEquals(province == 0 ? "京" : "粤", text(bind.getWindow().getDecorView(), R.id.bind_car_province_tv));
        }
        ((EditText) bind.findViewById(R.id.bind_car_plate_et)).setText("a0000x");   // parked in the seed
        ((EditText) bind.findViewById(R.id.bind_car_remark_et)).setText("新车");
        // The lower-case input is shown upper-cased after the picked province, so 粤 with a0000x
        // lists as 粤A0000X, still unverified.
        click(bind, R.id.bind_car_confirm_btn);
        waitFor(bind::isFinishing);
        assertEquals(bind.getString(R.string.pp_success), toast());

        backToMyCars(4);
        assertEquals("粤A0000X", text(row(3), R.id.my_car_item_license_plate_tv));
        assertEquals("未认证", text(row(3), R.id.my_car_item_status_tv));
        openHome();
        // Home now has four pages, and the new plate's page shows the lot where the gateway's data
        // has it parked.
        waitFor(() -> shown(pager) && pager.getAdapter().getCount() == 4);
        swipeTo(3);   // its page reuses the first one's view
        assertEquals("停车场：福田会展中心停车场", text(page("粤A0000X"), R.id.main_parking_lots_name_tv));
        assertNull(dialogText());
    }

    @Test
    public void bindingRefusesABadPlateATakenPlateAndARefusedToken() {
        login("13800138000", "123456");
        ShellParkBindCarActivity bind = start(ShellParkBindCarActivity.class);
        EditText plate = (EditText) bind.findViewById(R.id.bind_car_plate_et);
        // A five-character plate is refused locally with a toast, while B12345 is already bound,
        // so the server answers with a dialog.
        plate.setText("B1234");
        click(bind, R.id.bind_car_confirm_btn);
        assertEquals(bind.getString(R.string.pp_car_num_invalid), toast());

        plate.setText("B12345");
        click(bind, R.id.bind_car_confirm_btn);
        answer("该车牌已被绑定", true);

        UserSession.getInstance().getLoginResponse().token = "0123456789abcdef";   // logged out elsewhere
        plate.setText("B24680");
        click(bind, R.id.bind_car_confirm_btn);
        answer(bind.getString(R.string.pp_invalid_token_re_login), true);
        assertStarts(bind, ShellParkLoginActivity.class);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    /** Upload button, photo screen, its gallery answered with a PNG of that size, and back. */
    private static void pickPhoto(Activity verification, int button, int width, int height) throws Exception {
        // The width goes into the file name so the two photos do not overwrite each other:
        // photo40.png and photo80.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(verification, button);
        // The intent to the photo screen is kept so its result can be returned to the verification
        // screen later.
        Intent toPhotos = awaitStarted(verification);
        ShellParkSelectPhotoActivity photos = start(ShellParkSelectPhotoActivity.class, toPhotos);
        click(photos, R.id.select_photo_from_album_btn);
        Intent gallery = awaitStarted(photos);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result is delivered to the photo screen by hand. The photo screen's result
        // code and intent are then forwarded to the verification screen, as if it had finished.
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        shadowOf(verification).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        idle();
    }

    @Test
    public void verifyingACarUploadsBothLicencePhotosAndItsDetailShowsThem() throws Exception {
        login("13800138000", "123456");
        openMyCars(3);
        tapRow(2);
        ShellParkCarVerificationActivity verification = start(ShellParkCarVerificationActivity.class,
                assertStarts(myCars, ShellParkCarVerificationActivity.class));
        View commit = verification.findViewById(R.id.car_verification_commit_btn);
        // Commit stays disabled until both the front and the back photo are picked.
        pickPhoto(verification, R.id.car_verification_upload_front_btn, 40, 30);
        assertFalse(commit.isEnabled());
        pickPhoto(verification, R.id.car_verification_upload_reverse_btn, 80, 60);
        assertTrue(commit.isEnabled());

        View fullScreen = verification.findViewById(R.id.car_verification_fullscreen_photo_view);
        click(verification, R.id.car_verification_front_iv);
        assertTrue(shown(fullScreen));
        // Back first closes the full-screen photo and leaves the screen open.
        verification.onBackPressed();
        idle();
        assertFalse(shown(fullScreen));
        assertFalse(verification.isFinishing());
        click(verification, R.id.car_verification_commit_btn);
        waitFor(verification::isFinishing);

        backToMyCars(3);
        assertEquals("认证中", text(row(2), R.id.my_car_item_status_tv));
        tapRow(2);
        ShellParkVerificationDetailActivity detail = start(ShellParkVerificationDetailActivity.class,
                assertStarts(myCars, ShellParkVerificationDetailActivity.class));
        assertEquals("认证中", text(detail.getWindow().getDecorView(), R.id.shellpark_verification_detail_status_tv));
        ImageView front = (ImageView) detail.findViewById(R.id.verification_detail_front_iv);
        ImageView back = (ImageView) detail.findViewById(R.id.verification_detail_behind_iv);
        waitFor(() -> front.getDrawable() != null && back.getDrawable() != null);
        // The detail images come from the uploads, so their widths, 40 and 80, tell the front and
        // back apart.
        assertEquals(40, front.getDrawable().getIntrinsicWidth());
        assertEquals(80, back.getDrawable().getIntrinsicWidth());
    }
}
