package com.garvalin.app.shellpark;

import static com.garvalin.app.shellpark.PaymentTest.dialogText;
import static com.garvalin.app.shellpark.PaymentTest.follow;
import static com.garvalin.app.shellpark.PaymentTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.app.shellpark.activity.ShellParkAlipayResultActivity;
import com.garvalin.app.shellpark.activity.ShellParkCarVerificationActivity;
import com.garvalin.app.shellpark.activity.ShellParkCompleteInfoActivity;
import com.garvalin.app.shellpark.activity.ShellParkFinishCompleteInfoActivity;
import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkConfirmOrderActivity;
import com.garvalin.app.shellpark.activity.ShellParkMyMonthlyCardActivity;
import com.garvalin.app.shellpark.activity.ShellParkPaymentMethodActivity;
import com.garvalin.app.shellpark.activity.ShellParkRechargeMonthlyCardActivity;
import com.garvalin.app.shellpark.activity.ShellParkSelectBuildingActivity;
import com.garvalin.app.shellpark.activity.ShellParkSelectRoomNumActivity;
import com.garvalin.app.shellpark.activity.ShellParkWankeBuildingSearchActivity;
import com.garvalin.app.shellpark.activity.ShellParkWankeHouseSearchActivity;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J15 my monthly cards and renewing one, J16 the owner details a pass asks for. */
public class MonthlyCardTest extends AppTest {

    private static void layOut(View view) {
        idle();
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The list's row at position, scrolled into view and laid out. */
    static View row(ListView list, int position) {
        for (int i = 0; i < 3 && !(position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()); i++) {
            layOut(list);   // data that came since the last frame first, else it overrides the selection
            list.setSelection(position);
            layOut(list);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A card view of a car's row: the children after the car line and the no-card line. */
    private static View card(ListView list, int position, int card) {
        return ((ViewGroup) row(list, position)).getChildAt(2 + card);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private ActivityController<ShellParkMyMonthlyCardActivity> cardsScreen;

    private ShellParkMyMonthlyCardActivity openCards() {
        ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);
        click(main, R.id.new_main_monthly_payment_btn);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(main)) != null && next[0].getComponent() != null);
        cardsScreen = Robolectric.buildActivity(ShellParkMyMonthlyCardActivity.class, next[0]).setup();
        final ShellParkMyMonthlyCardActivity cards = cardsScreen.get();
        final ListView list = (ListView) cards.findViewById(R.id.monthly_card_card_lv);
        waitFor(() -> list.getAdapter().getCount() == 3);
        idle();
        return cards;
    }

    @Test
    public void j15ListsThePassesAndRenewsOne() {
        login("13800138000", "123456");
        ShellParkMyMonthlyCardActivity cards = openCards();
        ListView list = (ListView) cards.findViewById(R.id.monthly_card_card_lv);
        assertEquals("粤B12345", text(row(list, 0), R.id.my_monthly_card_car_num_tv));
        View expired = card(list, 0, 0);
        assertEquals("海岸城购物中心停车场", text(expired, R.id.my_monthly_card_parking_lots_name_tv));
        assertEquals(cards.getString(R.string.pp_expired), text(expired, R.id.my_monthly_card_info_card_status_tv));
        assertFalse(expired.findViewById(R.id.my_monthly_card_info_pay_btn).isEnabled());
        View normal = card(list, 0, 1);
        assertFalse(shown(normal.findViewById(R.id.my_monthly_card_info_card_status_tv)));
        assertTrue(text(normal, R.id.my_monthly_card_expiration_time_tv).matches("到期时间：\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(normal.findViewById(R.id.my_monthly_card_info_pay_btn).isEnabled());
        View needsOwner = card(list, 1, 0);
        assertEquals(cards.getString(R.string.pp_complete_info_can_buy_monthly_card),
                text(needsOwner, R.id.my_monthly_card_info_warning_tips_tv));
        assertFalse(needsOwner.findViewById(R.id.my_monthly_card_info_pay_btn).isEnabled());
        View expiring = card(list, 1, 1);
        assertTrue(shown(expiring.findViewById(R.id.my_monthly_card_info_card_status_tv)));
        assertEquals(cards.getString(R.string.pp_expiration), text(expiring, R.id.my_monthly_card_info_card_status_tv));
        assertTrue(expiring.findViewById(R.id.my_monthly_card_info_pay_btn).isEnabled());
        View unverified = card(list, 2, 0);
        assertEquals(cards.getString(R.string.pp_verified_can_buy_monthly_card),
                text(unverified, R.id.my_monthly_card_info_warning_tips_tv));

        card(list, 0, 1).findViewById(R.id.my_monthly_card_info_pay_btn).performClick();
        ShellParkRechargeMonthlyCardActivity recharge = follow(cards, ShellParkRechargeMonthlyCardActivity.class);
        assertEquals("华强北赛格广场停车场", text(recharge, R.id.recharge_monthly_card_parking_lots_name_tv));
        assertEquals("粤B12345", text(recharge, R.id.recharge_monthly_card_car_num_tv));
        View half = recharge.findViewById(R.id.recharge_monthly_card_period0);
        View year = recharge.findViewById(R.id.recharge_monthly_card_period1);
        assertEquals("一年", ((TextView) year).getText().toString());
        assertFalse(shown(recharge.findViewById(R.id.recharge_monthly_card_period2)));
        assertTrue(half.isSelected());
        assertEquals("\uffe52700.00", text(recharge, R.id.recharge_monthly_card_parking_total_fee_tv));
        click(recharge, R.id.recharge_monthly_card_period1);
        assertTrue(year.isSelected() && !half.isSelected());
        assertEquals("\uffe55000.00", text(recharge, R.id.recharge_monthly_card_parking_total_fee_tv));
        String end = text(recharge, R.id.recharge_monthly_card_parking_period_tv);
        click(recharge, R.id.recharge_monthly_card_confirm_btn);

        ShellParkConfirmOrderActivity confirm = follow(recharge, ShellParkConfirmOrderActivity.class);
        assertEquals(confirm.getString(R.string.pp_monthly_payment), text(confirm, R.id.confirm_order_card_type_tv));
        assertEquals("一年", text(confirm, R.id.confirm_order_monthly_card_recharge_period_tv));
        assertEquals(end, text(confirm, R.id.confirm_order_period_of_end_date_tv));
        assertEquals("\uffe55000.00", text(confirm, R.id.confirm_order_total_fee_tv));
        click(confirm, R.id.monthly_card_confirm_order_btn);

        ShellParkPaymentMethodActivity method = follow(confirm, ShellParkPaymentMethodActivity.class);
        assertEquals("一年", text(method, R.id.payment_method_parking_lots_pay_monthly_card_tv));
        assertEquals("\uffe55000.00", text(method, R.id.payment_method_pay_fee_tv));
        click(method, R.id.payment_method_go_pay_btn);
        ShellParkAlipayResultActivity failed = follow(method, ShellParkAlipayResultActivity.class);
        assertEquals(failed.getString(R.string.pp_pay_failure), text(failed, R.id.pp_pay_success_result_tv));
        click(failed, R.id.pay_success_finish_btn);
        // "Pay again" opens the payment screen with the same order.
        ShellParkPaymentMethodActivity again = follow(failed, ShellParkPaymentMethodActivity.class);
        assertEquals("\uffe55000.00", text(again, R.id.payment_method_pay_fee_tv));
        assertEquals(end, text(again, R.id.payment_method_parking_lots_end_date_tv));
    }

    /** Scrolls the list to its end and lays it out (HasLoadMoreListView then asks for more); the footer's text. */
    private static String scrollToEnd(ListView list) {
        row(list, list.getCount() - 2);   // the last item: the footer cannot be selected
        return ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString();
    }

    private static <T extends Activity> T pick(Activity from, ListView list, int position, Class<T> next) {
        list.performItemClick(row(list, position), position, 0);
        return follow(from, next);
    }

    @Test
    public void j16CompletesTheOwnerDetailsOfAPass() {
        login("13800138000", "123456");
        ShellParkMyMonthlyCardActivity cards = openCards();
        ListView list = (ListView) cards.findViewById(R.id.monthly_card_card_lv);
        card(list, 1, 0).performClick();
        assertEquals(cards.getString(R.string.pp_supplement_info_tips), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        ShellParkSelectBuildingActivity buildings = follow(cards, ShellParkSelectBuildingActivity.class);
        final ListView buildingList = buildings.getListView();
        waitFor(() -> buildingList.getAdapter().getCount() == 21);   // 20 and the footer
        scrollToEnd(buildingList);
        waitFor(() -> buildingList.getAdapter().getCount() == 27);
        String noMore = buildings.getString(R.string.pp_no_more_data);
        waitFor(() -> scrollToEnd(buildingList).equals(noMore));   // a page past the end: 30018

        click(buildings, R.id.lv_base_search_btn);
        ShellParkWankeBuildingSearchActivity buildingSearch = follow(buildings, ShellParkWankeBuildingSearchActivity.class);
        final ListView found = (ListView) buildingSearch.findViewById(R.id.search_result_lv);
        idle();
        assertEquals(1, found.getCount());   // nothing but the footer before a word is typed
        ((EditText) buildingSearch.findViewById(R.id.search_content_etv)).setText("2栋");
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 4);   // 2, 12, 22 and the footer
        ShellParkSelectRoomNumActivity rooms = pick(buildingSearch, found, 0, ShellParkSelectRoomNumActivity.class);
        final ListView roomList = rooms.getListView();
        waitFor(() -> roomList.getAdapter().getCount() == 21);
        scrollToEnd(roomList);
        waitFor(() -> roomList.getAdapter().getCount() == 25);   // 24 rooms: a short second page ends it
        assertEquals(noMore, scrollToEnd(roomList));

        click(rooms, R.id.lv_base_search_btn);
        ShellParkWankeHouseSearchActivity roomSearch = follow(rooms, ShellParkWankeHouseSearchActivity.class);
        final ListView foundRooms = (ListView) roomSearch.findViewById(R.id.search_result_lv);
        ((EditText) roomSearch.findViewById(R.id.search_content_etv)).setText("205");
        waitFor(() -> foundRooms.getAdapter() != null && foundRooms.getAdapter().getCount() == 2);
        ShellParkCompleteInfoActivity info = pick(roomSearch, foundRooms, 0, ShellParkCompleteInfoActivity.class);
        assertEquals("2栋 205", text(info, R.id.complete_info_house_name_tv));

        click(info, R.id.complete_info_commit_btn);
        assertEquals(info.getString(R.string.pp_invalid_phonenum), toast());
        ((EditText) info.findViewById(R.id.complete_info_phone_num_etv)).setText("1380013800");
        click(info, R.id.complete_info_commit_btn);
        assertEquals(info.getString(R.string.pp_invalid_phonenum), toast());
        ((EditText) info.findViewById(R.id.complete_info_phone_num_etv)).setText("13800138001");
        click(info, R.id.complete_info_commit_btn);
        assertEquals(info.getString(R.string.pp_username_can_not_null), toast());
        click(info, R.id.complete_info_re_select_btn);
        Intent reselect = nextStarted(info);
        assertEquals("P003", reselect.getStringExtra("parking_lots_id"));
        assertEquals("粤B6789A", reselect.getStringExtra("car_num"));
        ((EditText) info.findViewById(R.id.complete_info_owner_name_etv)).setText("王业主");
        click(info, R.id.complete_info_commit_btn);

        ShellParkFinishCompleteInfoActivity done = follow(info, ShellParkFinishCompleteInfoActivity.class);
        click(done, R.id.finish_complete_info_confirm_btn);
        ShellParkRechargeMonthlyCardActivity recharge = follow(done, ShellParkRechargeMonthlyCardActivity.class);
        assertEquals("万科云城停车场", text(recharge, R.id.recharge_monthly_card_parking_lots_name_tv));
        assertEquals("两年", text(recharge, R.id.recharge_monthly_card_period2));

        cardsScreen.pause().stop().restart().resume();   // back on my monthly cards: the pass asks no more
        waitFor(() -> card(list, 1, 0).findViewById(R.id.my_monthly_card_info_pay_btn).isEnabled());
        View pass = card(list, 1, 0);
        assertFalse(shown(pass.findViewById(R.id.my_monthly_card_info_warning_layout)));
        assertTrue(shown(pass.findViewById(R.id.my_monthly_card_expiration_time_tv)));
    }

    /** A card's own click: expired is refused, an unverified car goes to verification; a refused token asks to log in. */
    @Test
    public void cardClicksFollowTheCardsState() {
        login("13800138000", "123456");
        ShellParkMyMonthlyCardActivity cards = openCards();
        ListView list = (ListView) cards.findViewById(R.id.monthly_card_card_lv);
        card(list, 0, 0).performClick();
        assertEquals(cards.getString(R.string.pp_not_support_pay_expired_monthly_card), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        card(list, 2, 0).performClick();
        Intent verify = nextStarted(cards);
        assertEquals(ShellParkCarVerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("粤BD0001", verify.getStringExtra("car_num"));
        assertEquals("1003", verify.getStringExtra("car_id"));

        UserSession.getInstance().getLoginResponse().token = "refused";
        card(list, 1, 1).findViewById(R.id.my_monthly_card_info_pay_btn).performClick();
        waitFor(() -> cards.getString(R.string.pp_invalid_token_re_login).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        idle();
        assertEquals(ShellParkLoginActivity.class.getName(), nextStarted(cards).getComponent().getClassName());
    }
}
