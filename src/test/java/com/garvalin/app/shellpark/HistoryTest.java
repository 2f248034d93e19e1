/*
 * Drives the order-history and parking-record screens against the local gateway and checks what
 * their lists, footers and dialogs show. Each test logs in, with an existing account or a freshly
 * registered one, and starts a screen. It then waits for the adapter count to reach a known value
 * and calls onRefresh until the footer reads the no-more-data text and one more pull adds nothing.
 * The error tests redirect the gateway property, corrupt the session token or queue an unparseable
 * answer, then check the dialog text, the empty view and the loading dialog.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.EncryptUtils;
import com.garvalin.app.shellpark.activity.ShellParkMyOrderActivity;
import com.garvalin.app.shellpark.activity.ShellParkOrderDetailActivity;
import com.garvalin.app.shellpark.activity.ShellParkParkingRecordActivity;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;
import com.garvalin.app.shellpark.vo.RegisterRequest;
import com.garvalin.app.shellpark.vo.VerificationCodeRequest;

import org.junit.Test;

/** J23 my orders and their detail, J24 parking records: paging, its end, an empty history. */
public class HistoryTest extends AppTest {

    /** A new user (no cars, no history), registered with its SMS code and logged in. */
    private void logInNewUser() {
        // Registration needs a code sent first, and the code is read back from the gateway by
        // phone number and type, so both calls must use the same "appRegist" type.
        VerificationCodeRequest sms = new VerificationCodeRequest();
        sms.phoneNum = "13700137000";
        sms.type = "appRegist";
        Reply<Object> reply = new Reply<>();
        ParkApi.sendSmsCode(sms, reply);
        // Each reply is awaited before the next step, because the code must exist before it is
        // read and the account must exist before login.
        reply.await();
        RegisterRequest register = new RegisterRequest();
        register.phoneNum = sms.phoneNum;
        // The password is sent encoded here while login takes the plain text, so both places must
        // keep the same "123456".
        register.password = EncryptUtils.encode("123456", "UTF-8");
        register.verificationCode = gateway.lastSmsCode(sms.phoneNum, "appRegist");
        reply = new Reply<>();
        ParkApi.register(register, reply);
        reply.await();
        login(sms.phoneNum, "123456");
    }

    /**
     * Builds a fresh row view from the adapter, with no recycled view, and reads one of its text
     * views, so a row can be checked whether or not it is on screen.
     */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void ordersPageToTheEndAndARowOpensItsDetail() {
        login("13800138000", "123456");
        ShellParkMyOrderActivity activity = start(ShellParkMyOrderActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_base_lv);
        waitFor(() -> list.getAdapter().getCount() == 11);                    // 10 rows + the footer
        // The footer is the adapter's last item, position 10 after a page of ten, and this same
        // TextView is read again after the next page, so its text is updated in place.
        TextView footer = (TextView) list.getAdapter().getView(10, null, list);
        assertEquals(activity.getString(R.string.pp_load_more), footer.getText().toString());

        activity.onRefresh();                                                   // pull: the next page
        // 13 items means ten rows, two from the second page and the footer, which now shows the
        // no-more-data text.
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals(activity.getString(R.string.pp_no_more_data), footer.getText().toString());
        activity.onRefresh();                                                   // the end: nothing more
        // Running pending work lets any request started by the pull land before the count is
        // checked, so a count still at 13 shows the end holds.
        idle();
        assertEquals(13, list.getAdapter().getCount());

        // Row 0 is a temporary-fee order, and its amount and payment time are kept to compare with
        // the detail screen.
        assertEquals(activity.getString(R.string.pp_temp_fee), row(list, 0, R.id.my_order_parking_mode_tv));
        String amount = row(list, 0, R.id.my_order_amount_of_money_tv);
        // The click passes no view, so the list's handler works from the position alone.
        list.performItemClick(null, 0, 0);
        ShellParkOrderDetailActivity temp = follow(activity, ShellParkOrderDetailActivity.class);
        assertEquals(temp.getString(R.string.pp_temp_fee), text(temp, R.id.order_detail_type_tv));
        assertEquals(amount, text(temp, R.id.order_detail_tranMoney_tv));
        assertEquals(temp.getString(R.string.pp_payment_method) + temp.getString(R.string.pp_alipay),
                text(temp, R.id.order_detail_payMethod_tv));
        // The detail's pay time is its label followed by the row's time text, so both screens must
        // format the time the same way.
        assertEquals(temp.getString(R.string.pp_payTime) + row(list, 0, R.id.my_order_payment_time_tv),
                text(temp, R.id.order_detail_payTime_temp_tv));
        // Only the minutes and seconds of the entry time are fixed by the data, so only that
        // suffix is compared.
        assertTrue(text(temp, R.id.order_detail_enterTime_tv).endsWith(":55:00"));

        // Position 11 is the last of the twelve orders, just before the footer at 12.
        list.performItemClick(null, 11, 11);                                   // a monthly card order
        ShellParkOrderDetailActivity month = start(ShellParkOrderDetailActivity.class, nextStarted(activity));
        assertEquals(month.getString(R.string.pp_month_cast_fee), text(month, R.id.order_detail_type_tv));
        assertEquals(month.getString(R.string.pp_rechargePeriod) + "半年", text(month, R.id.order_detail_rechargePeriod_tv));
        // The monthly-card detail hides the entry-time view that the temporary-fee detail filled
        // in.
        assertFalse(shown(month.findViewById(R.id.order_detail_enterTime_tv)));
    }

    @Test
    public void recordsPageToTheEnd() {
        login("13800138000", "123456");
        ShellParkParkingRecordActivity activity = start(ShellParkParkingRecordActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_base_lv);
        // One page of ten records plus the footer.
        waitFor(() -> list.getAdapter().getCount() == 11);
        TextView footer = (TextView) list.getAdapter().getView(10, null, list);
        assertEquals(activity.getString(R.string.pp_load_more), footer.getText().toString());
        assertEquals(activity.getString(R.string.pp_alipay), row(list, 0, R.id.parking_record_pay_method_tv));
        // Row 0 left at 18:00:00, and its duration reads as 9 hours 5 minutes.
        assertTrue(row(list, 0, R.id.parking_record_out_time_tv).endsWith(" 18:00:00"));
        assertEquals("9小时5分钟", row(list, 0, R.id.parking_record_duration_tv));

        activity.onRefresh();
        // The second page adds three records, giving 13 rows plus the footer.
        waitFor(() -> list.getAdapter().getCount() == 14);
        assertEquals(activity.getString(R.string.pp_no_more_data), footer.getText().toString());
        activity.onRefresh();
        idle();
        assertEquals(14, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyHistoryShowsItsMessage() {
        // A freshly registered account has no parking records.
        logInNewUser();
        ShellParkParkingRecordActivity records = start(ShellParkParkingRecordActivity.class);
        // An empty history shows both the no-record view and a dialog with the null-data message.
        waitFor(() -> shown(records.findViewById(R.id.no_record_view)));
        assertEquals(records.getString(R.string.pp_no_record), text(records, R.id.no_record_tv));
        assertEquals(records.getString(R.string.pp_return_data_null), dialogText());
    }

    @Test
    public void serverErrorsShowTheirCodeOrMessage() {
        login("13800138000", "123456");
        // A gateway path that is not served makes the request fail with HTTP 404, and the dialog
        // formats pp_data_error with that code.
        System.setProperty("shellpark.gateway", "http://127.0.0.1:" + gateway.port() + "/missing");
        ShellParkMyOrderActivity orders = start(ShellParkMyOrderActivity.class);
        waitFor(() -> shown(orders.findViewById(R.id.no_record_view)));
        assertEquals(orders.getString(R.string.pp_data_error, "404"), dialogText());

        // Restores the gateway address so later screens reach it again.
        System.setProperty("shellpark.gateway", "http://127.0.0.1:" + gateway.port());
        // Overwriting the session token in place makes the next request be refused, and the dialog
        // shows the gateway's message asking the user to log in again.
        UserSession.getInstance().getLoginResponse().token = "expired";
        ShellParkParkingRecordActivity records = start(ShellParkParkingRecordActivity.class);
        waitFor(() -> shown(records.findViewById(R.id.no_record_view)));
        assertEquals("登录已失效，请重新登录", dialogText());
    }

    @Test
    public void anUnreadableAnswerEndsTheLoading() {
        login("13800138000", "123456");
        // Only the next answer on this path is replaced, by a 200 whose body is not JSON.
        gateway.answerNext("/core/app/private/userTransaction.do", 200, "not json");
        ShellParkMyOrderActivity orders = start(ShellParkMyOrderActivity.class);
        waitFor(() -> orders.getString(R.string.pp_json_parse_failure).equals(dialogText()));
        assertTrue(shown(orders.findViewById(R.id.no_record_view)));
        // The parse failure must also dismiss the loading dialog, or it would stay over the empty
        // view.
        assertFalse(showing(ShellParkLoadingDialog.class));

        ShellParkParkingRecordActivity records = start(ShellParkParkingRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lv_base_lv);
        waitFor(() -> list.getAdapter().getCount() == 11);
        // The first page loads normally before the bad answer is queued, so only the second-page
        // request fails.
        gateway.answerNext("/core/app/private/userParkRecord.do", 200, "not json");
        records.onRefresh();                                                    // pull: the next page
        waitFor(() -> records.getString(R.string.pp_json_parse_failure).equals(dialogText()));
        assertFalse(showing(ShellParkLoadingDialog.class));
        // A failed next page keeps the rows already shown: ten rows plus the footer.
        assertEquals(11, list.getAdapter().getCount());
    }
}
