/*
 * Tests the monthly-card list and the renewal and owner-detail flows it leads to. openCards logs
 * in and opens the card screen from the main screen's monthly payment button. It keeps that
 * screen's ActivityController and list in fields, so tests can later pause and resume the same
 * screen and read its rows again. Each list row is one car, holding a car line, a no-card line and
 * then one view per card. shows() sums up a card as its state label, its expiry text with digits
 * and dashes removed, its warning and whether Pay is enabled, joined by "|". Rows are read by
 * scrolling them into view, since reaching the end of a list makes it load its next page.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.app.shellpark.activity.*;
import com.garvalin.app.shellpark.view.MyMonthlyCardItemView;
import com.garvalin.app.shellpark.vo.MyMonthlyCardResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J15 my monthly cards and renewing one, J16 the owner details a pass asks for. */
public class MonthlyCardTest extends AppTest {

    /**
     * Set by openCards or by a test before use, then driven through pause, stop, restart and
     * resume to stand for returning to this screen.
     */
    private ActivityController<ShellParkMyMonthlyCardActivity> cardsScreen;
    private ListView cardList;

    /**
     * Runs pending work, then forces measure and layout at the view's current size, so adapter
     * changes and selections reach the children without a real frame.
     */
    private static void layOut(View view) {
        idle();
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The list's row at position, scrolled into view (HasLoadMoreListView asks for more at the end). */
    private static View row(ListView list, int position) {
        // Tries up to ten times and stops once the position lies in the visible range; if it never
        // does, the child index below is out of range and getChildAt returns null.
        for (int i = 0; i < 10 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); i++) {
            layOut(list);   // first the data that came since the last frame, else it overrides the selection
            list.setSelection(position);
            layOut(list);
        }
        // Children are indexed from the first visible position, so row 5 with position 3 first
        // visible is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The last item scrolled into view; the footer's text (read from the footer the screen added, not from the layout). */
    private static String scrollToEnd(ListView list) {
        row(list, list.getCount() - 2);   // the footer itself cannot be selected
        return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString();
    }

    private static <T extends Activity> T pick(Activity from, ListView list, int position, Class<T> next) {
        // Clicks with the real row view, so the handler gets the view as well as the position.
        list.performItemClick(row(list, position), position, 0);
        return follow(from, next);
    }

    /** A card of a car's row (after the car line and the no-card line). */
    private View card(int car, int card) {
        // For example card(1, 0) is child 2 of car 1's row.
        return ((ViewGroup) row(cardList, car)).getChildAt(2 + card);
    }

    /** What a card shows: its state label, its warning, whether Pay is on (empty where hidden or off). */
    private String shows(int car, int card) {
        View v = card(car, card);
        // Digits and dashes are stripped from the expiry, so the expected strings keep only the
        // label and do not depend on dates.
        return show(v, R.id.my_monthly_card_info_card_status_tv) + "|" + show(v, R.id.my_monthly_card_expiration_time_tv)
                .replaceAll("[0-9-]", "") + "|" + show(v, R.id.my_monthly_card_info_warning_tips_tv) + "|"
                + (v.findViewById(R.id.my_monthly_card_info_pay_btn).isEnabled() ? "pay" : "");
    }

    private static String show(View card, int id) {
        // A hidden view counts as empty, so "||x|" means no label, no expiry, warning x and Pay
        // off.
        return shown(card.findViewById(id)) ? text(card, id) : "";
    }

    private ShellParkMyMonthlyCardActivity openCards() {
        login("13800138000", "123456");
        ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);
        click(main, R.id.new_main_monthly_payment_btn);
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda store the intent, and the wait ends at the first
        // started intent that names a component.
        waitFor(() -> (next[0] = nextStarted(main)) != null && next[0].getComponent() != null);
        // Built from the intent the button fired and kept as a controller, so tests can drive its
        // lifecycle later.
        cardsScreen = Robolectric.buildActivity(ShellParkMyMonthlyCardActivity.class, next[0]).setup();
        cardList = (ListView) cardsScreen.get().findViewById(R.id.monthly_card_card_lv);
        // The account has three cars, one row each.
        waitFor(() -> cardList.getAdapter().getCount() == 3);
        return cardsScreen.get();
    }

    @Test
    public void j15ListsThePassesAndRenewsOne() {
        ShellParkMyMonthlyCardActivity cards = openCards();
        assertEquals("粤B12345", text(row(cardList, 0), R.id.my_monthly_card_car_num_tv));
        // Car 0's first card has expired and cannot be paid, while its second card is current and
        // payable.
        assertEquals("已过期|到期时间：||", shows(0, 0));
        assertEquals("|到期时间：||pay", shows(0, 1));
        // Car 1's first card lacks owner details and car 2 is not verified, so each shows its
        // warning and no Pay.
        assertEquals("||完善信息后才能购买月卡|", shows(1, 0));
        assertEquals("即将过期|到期时间：||pay", shows(1, 1));
        assertEquals("||车辆认证后才能购买月卡|", shows(2, 0));

        card(0, 1).findViewById(R.id.my_monthly_card_info_pay_btn).performClick();
        ShellParkRechargeMonthlyCardActivity recharge = follow(cards, ShellParkRechargeMonthlyCardActivity.class);
        assertEquals("华强北赛格广场停车场 粤B12345", text(recharge, R.id.recharge_monthly_card_parking_lots_name_tv)
                + " " + text(recharge, R.id.recharge_monthly_card_car_num_tv));
        View half = recharge.findViewById(R.id.recharge_monthly_card_period0);
        View year = recharge.findViewById(R.id.recharge_monthly_card_period1);
        // Only two periods are offered for this lot, so the third option stays hidden.
        assertEquals("一年 false", ((TextView) year).getText() + " " + shown(recharge.findViewById(R.id.recharge_monthly_card_period2)));
        // The half-year option starts selected at 2700.00, and choosing a year swaps the
        // backgrounds from "0 1" to "1 0" and sets the total to 5000.00.
        assertEquals("0 1", shownItem(half.getBackground()) + " " + shownItem(year.getBackground()));
        assertEquals("￥2700.00", text(recharge, R.id.recharge_monthly_card_parking_total_fee_tv));
        click(recharge, R.id.recharge_monthly_card_period1);
        assertEquals("1 0", shownItem(half.getBackground()) + " " + shownItem(year.getBackground()));
        assertEquals("￥5000.00", text(recharge, R.id.recharge_monthly_card_parking_total_fee_tv));
        // The end date for the chosen period is kept to compare on the confirm and payment
        // screens.
        String end = text(recharge, R.id.recharge_monthly_card_parking_period_tv);
        click(recharge, R.id.recharge_monthly_card_confirm_btn);

        ShellParkConfirmOrderActivity confirm = follow(recharge, ShellParkConfirmOrderActivity.class);
        assertEquals("月卡缴费 一年 " + end + " ￥5000.00", text(confirm, R.id.confirm_order_card_type_tv) + " "
                + text(confirm, R.id.confirm_order_monthly_card_recharge_period_tv) + " "
                + text(confirm, R.id.confirm_order_period_of_end_date_tv) + " " + text(confirm, R.id.confirm_order_total_fee_tv));
        click(confirm, R.id.monthly_card_confirm_order_btn);

        ShellParkPaymentMethodActivity method = follow(confirm, ShellParkPaymentMethodActivity.class);
        assertEquals("一年 ￥5000.00", text(method, R.id.payment_method_parking_lots_pay_monthly_card_tv) + " "
                + text(method, R.id.payment_method_pay_fee_tv));
        click(method, R.id.payment_method_go_pay_btn);
        // Payment fails here, so the result screen shows the failure text.
        ShellParkAlipayResultActivity failed = follow(method, ShellParkAlipayResultActivity.class);
        assertEquals("支付失败", text(failed, R.id.pp_pay_success_result_tv));
        click(failed, R.id.pay_success_finish_btn);   // pay again: the payment screen with the same order
        ShellParkPaymentMethodActivity again = follow(failed, ShellParkPaymentMethodActivity.class);
        // The retry screen keeps the order's end date and amount.
        assertEquals(end + " ￥5000.00", text(again, R.id.payment_method_parking_lots_end_date_tv) + " "
                + text(again, R.id.payment_method_pay_fee_tv));
    }

    @Test
    public void j15ARowRecycledWhileItsOrderIsAskedForRenewsTheCarItAskedFor() {
        ShellParkMyMonthlyCardActivity cards = openCards();
        // Keeps this row view so it can be rebound while the order request is still out.
        MyMonthlyCardItemView first = (MyMonthlyCardItemView) row(cardList, 0);
        card(0, 1).findViewById(R.id.my_monthly_card_info_pay_btn).performClick();
        MyMonthlyCardResponse other = new MyMonthlyCardResponse();
        other.carNum = "粤B6789A";
        // Rebinding position 0 to another car stands for the list recycling the row before the
        // answer arrives.
        first.bindResponse(0, other);   // the list shows another car in this row before the answer comes
        ShellParkRechargeMonthlyCardActivity recharge = follow(cards, ShellParkRechargeMonthlyCardActivity.class);
        // The recharge screen must use the car the row showed when Pay was clicked, not the row's
        // later binding.
        assertEquals("粤B12345", text(recharge, R.id.recharge_monthly_card_car_num_tv));
    }

    @Test
    public void cardsThatArriveOnReturnHideTheNoCardTips() {
        login("13800138000", "123456");
        // The first answer is an empty card list, with data given as a JSON string.
        gateway.answerNext("/core/app/private/monthCard.do", 200, "{\"resp_code\":0,\"resp_des\":\"成功\",\"data\":\"[]\"}");
        cardsScreen = Robolectric.buildActivity(ShellParkMyMonthlyCardActivity.class).setup();
        View tips = cardsScreen.get().findViewById(R.id.monthly_card_tips_tv);
        waitFor(() -> shown(tips));
        // The restart fetches again, and this time the gateway's normal three-car answer arrives.
        cardsScreen.pause().stop().restart().resume();   // back from binding a car
        ListView list = (ListView) cardsScreen.get().findViewById(R.id.monthly_card_card_lv);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertFalse(shown(tips));
    }

    @Test
    public void j16CompletesTheOwnerDetailsOfAPass() {
        ShellParkMyMonthlyCardActivity cards = openCards();
        // Clicking car 1's first card asks for owner details in a dialog, and confirming opens the
        // building list.
        card(1, 0).performClick();
        assertEquals(cards.getString(R.string.pp_supplement_info_tips), dialogText());
        confirmDialog();
        ShellParkSelectBuildingActivity buildings = follow(cards, ShellParkSelectBuildingActivity.class);
        ListView buildingList = buildings.getListView();
        waitFor(() -> buildingList.getCount() == 21);   // 20 and the footer
        scrollToEnd(buildingList);
        // 26 buildings plus the footer after the second page.
        waitFor(() -> buildingList.getCount() == 27);
        String noMore = buildings.getString(R.string.pp_no_more_data);
        waitFor(() -> scrollToEnd(buildingList).equals(noMore));   // a page past the end: 30018

        click(buildings, R.id.lv_base_search_btn);
        ShellParkWankeBuildingSearchActivity buildingSearch = follow(buildings, ShellParkWankeBuildingSearchActivity.class);
        ListView found = (ListView) buildingSearch.findViewById(R.id.search_result_lv);
        assertEquals(1, found.getCount());   // nothing but the footer before a word is typed
        ((EditText) buildingSearch.findViewById(R.id.search_content_etv)).setText("2栋");
        waitFor(() -> found.getCount() == 4);   // 2, 12, 22 and the footer
        // Picks the first found building, which opens its room list.
        ShellParkSelectRoomNumActivity rooms = pick(buildingSearch, found, 0, ShellParkSelectRoomNumActivity.class);
        ListView roomList = rooms.getListView();
        waitFor(() -> roomList.getCount() == 21);
        scrollToEnd(roomList);
        waitFor(() -> roomList.getCount() == 25);   // 24 rooms: a short second page ends it
        assertEquals(noMore, scrollToEnd(roomList));

        click(rooms, R.id.lv_base_search_btn);
        ShellParkWankeHouseSearchActivity roomSearch = follow(rooms, ShellParkWankeHouseSearchActivity.class);
        ListView foundRooms = (ListView) roomSearch.findViewById(R.id.search_result_lv);
        ((EditText) roomSearch.findViewById(R.id.search_content_etv)).setText("205");
        waitFor(() -> foundRooms.getCount() == 2);
        ShellParkCompleteInfoActivity info = pick(roomSearch, foundRooms, 0, ShellParkCompleteInfoActivity.class);
        assertEquals("2栋 205", text(info, R.id.complete_info_house_name_tv));

        String[] phones = {"", "1380013800", "13800138001"};   // the owner's name left empty
        int[] messages = {R.string.pp_invalid_phonenum, R.string.pp_invalid_phonenum, R.string.pp_username_can_not_null};
        // Each pass types phones[i], commits and expects messages[i]. Empty and ten-digit phones
        // are refused as invalid, and the valid eleven-digit phone then fails on the empty owner
        // name.
        for (int i = 0; i < phones.length; i++) {
            ((EditText) info.findViewById(R.id.complete_info_phone_num_etv)).setText(phones[i]);
            click(info, R.id.complete_info_commit_btn);
            assertEquals(info.getString(messages[i]), toast());
        }
        click(info, R.id.complete_info_re_select_btn);
        // Re-selecting passes the lot id and car number on to the next screen.
        Intent reselect = nextStarted(info);
        assertEquals("P003 粤B6789A", reselect.getStringExtra("parking_lots_id") + " " + reselect.getStringExtra("car_num"));
        ((EditText) info.findViewById(R.id.complete_info_owner_name_etv)).setText("王业主");
        // With the owner name typed and the valid phone left from the loop's last pass, the commit
        // succeeds.
        click(info, R.id.complete_info_commit_btn);

        ShellParkFinishCompleteInfoActivity done = follow(info, ShellParkFinishCompleteInfoActivity.class);
        click(done, R.id.finish_complete_info_confirm_btn);
        ShellParkRechargeMonthlyCardActivity recharge = follow(done, ShellParkRechargeMonthlyCardActivity.class);
        // After the details are complete, the recharge screen for this lot offers a two-year
        // period.
        assertEquals("万科云城停车场 两年", text(recharge, R.id.recharge_monthly_card_parking_lots_name_tv) + " "
                + text(recharge, R.id.recharge_monthly_card_period2));

        cardsScreen.pause().stop().restart().resume();   // back on my monthly cards: the pass asks no more
        // The refetch is asynchronous, so the test waits until the card loses its warning and Pay
        // is enabled.
        waitFor(() -> shows(1, 0).equals("|到期时间：||pay"));
    }

    /** The owner-detail searches: a reply for a text since cleared is dropped; a new text pages anew; a next page keeps the scroll. */
    @Test
    public void ownerDetailSearchesFollowTheirText() throws Exception {
        login("13800138000", "123456");
        // The same extras serve both search screens: lot, park, building code and car.
        Intent extras = new Intent().putExtra("mParkingLotsID", "P003").putExtra("park_id", "P003")
                .putExtra("buildingcode", "P003-B02").putExtra("mCarNum", "粤B6789A");
        ShellParkWankeBuildingSearchActivity buildings = start(ShellParkWankeBuildingSearchActivity.class, extras);
        ListView found = (ListView) buildings.findViewById(R.id.search_result_lv);
        EditText text = (EditText) buildings.findViewById(R.id.search_content_etv);
        text.setText("2栋");
        text.setText("");   // cleared before the reply comes
        // After all replies have landed the list still holds only the footer, so the "2栋" answer
        // was dropped.
        awaitReplies();
        assertEquals(1, found.getCount());
        text.setText("栋");
        // "栋" fills a first page of 20 plus the footer, and reaching the end loads six more.
        waitFor(() -> found.getCount() == 21);
        scrollToEnd(found);
        waitFor(() -> found.getCount() == 27);
        // A layout pass makes the first visible position reflect the appended page before it is
        // checked.
        layOut(found);
        assertTrue(found.getFirstVisiblePosition() > 0);   // the next page keeps the scroll

        ShellParkWankeHouseSearchActivity rooms = start(ShellParkWankeHouseSearchActivity.class, extras);
        ListView foundRooms = (ListView) rooms.findViewById(R.id.search_result_lv);
        EditText roomText = (EditText) rooms.findViewById(R.id.search_content_etv);
        roomText.setText("205");
        roomText.setText("");
        awaitReplies();
        assertEquals(1, foundRooms.getCount());
        roomText.setText("205");
        waitFor(() -> foundRooms.getCount() == 2);   // a short page: no more pages for "205"
        // A new text restarts paging from the first page, replacing the "205" result.
        roomText.setText("2栋");
        waitFor(() -> foundRooms.getCount() == 21);
        scrollToEnd(foundRooms);
        waitFor(() -> foundRooms.getCount() == 25);   // but "2栋" has a second page
    }

    /** A card's own click: an expired one is refused, an unverified car's goes to verification. */
    @Test
    public void cardClicksFollowTheCardsState() {
        ShellParkMyMonthlyCardActivity cards = openCards();
        card(0, 0).performClick();
        // An expired card is refused with a dialog and starts nothing.
        assertEquals(cards.getString(R.string.pp_not_support_pay_expired_monthly_card), dialogText());
        card(2, 0).performClick();
        // An unverified car's card starts car verification with that car's number and id.
        Intent verify = nextStarted(cards);
        assertEquals(ShellParkCarVerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("粤BD0001 1003", verify.getStringExtra("car_num") + " " + verify.getStringExtra("car_id"));
    }
}
