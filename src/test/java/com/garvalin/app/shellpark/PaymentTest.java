/*
 * Drives the temporary-parking payment screens end to end, using the UI helpers inherited from
 * AppTest. A plate is chosen on the temporary payment screen, the fee screen lists its parking
 * row, and the pay button leads through order confirmation and payment method to the Alipay result
 * screen. lookUpParkedCar is shared by the J10 and J11 tests, so both start from the same 11.00
 * yuan row. The fee rule cases query several plates from one screen, one test calls ParkApi
 * directly to build a zero-fee order, and the last test runs without logging in.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garvalin.app.shellpark.activity.*;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentRequest;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J10 looking up a temporary fee, J11 paying it, and the fee rules and error paths they rest on. */
public class PaymentTest extends AppTest {

    /**
     * Joins the shownItem value of each button's right-hand compound drawable, Alipay's first.
     * Index 2 is the right one in left, top, right, bottom order. The assertions therefore read "0
     * 1" with Alipay checked and "1 0" with WeChat checked.
     */
    private static String marks(View alipay, View weixin) {
        return shownItem(((TextView) alipay).getCompoundDrawables()[2]) + " " + shownItem(((TextView) weixin).getCompoundDrawables()[2]);
    }

    /**
     * Types only the plate's remaining characters, since the province prefix comes from the
     * province picker dialog. Callers pick a province first or rely on what the screen already
     * shows.
     */
    private static void query(ShellParkTempPaymentActivity temp, String plate) {
        ((EditText) temp.findViewById(R.id.temp_payment_car_num_etv)).setText(plate);
        click(temp, R.id.temp_payment_query_btn);
    }

    /**
     * The first child of the result list is the single parking row each query is expected to
     * produce.
     */
    private static View feeRow(ShellParkQueryFeeActivity fee) {
        return ((ListView) fee.findViewById(R.id.lv_base_content_lv)).getChildAt(0);
    }

    /** From the home tab to the fee of 粤B12345 (135 minutes at P001: 5 + 2 x 3 yuan). */
    private ShellParkQueryFeeActivity lookUpParkedCar() {
        ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);
        click(main, R.id.new_main_temp_payment_btn);
        ShellParkTempPaymentActivity temp = follow(main, ShellParkTempPaymentActivity.class);
        click(temp, R.id.temp_payment_province_tv);
        GridView provinces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_province_gv);
        // Item 0 of the province grid sets 京, as the next assertion checks.
        provinces.performItemClick(null, 0, 0);
        idle();
        assertEquals("京", text(temp, R.id.temp_payment_province_tv));
        query(temp, "123456");
        // Six digits with no letter are rejected on the device with a toast, before any request is
        // sent.
        assertEquals(temp.getString(R.string.pp_car_num_invalid), toast());
        query(temp, "B12345");
        // The lookup goes to the server, so the test polls until the not-found dialog appears,
        // then dismisses it to free the screen.
        waitFor(() -> "未查询到该车辆的停车信息".equals(dialogText()));   // 京B12345 is not parked
        ShadowDialog.getLatestDialog().dismiss();

        click(temp, R.id.temp_payment_province_tv);
        // Item 18 of the province grid gives the 粤 prefix that the fee row later shows.
        provinces.performItemClick(null, 18, 0);
        query(temp, "B12345");
        return follow(temp, ShellParkQueryFeeActivity.class);
    }

    @Test
    public void j10LooksUpTheFeeOfAParkedPlate() {
        login("13800138000", "123456");
        ShellParkQueryFeeActivity fee = lookUpParkedCar();
        View row = feeRow(fee);
        String shows = text(row, R.id.query_fee_item_parking_lots_name_tv) + "|" + text(row, R.id.query_fee_item_car_num_tv)
                + "|" + text(row, R.id.query_fee_item_enter_time_tv) + "|" + text(row, R.id.query_fee_item_duration_tv)
                + "|" + text(row, R.id.query_fee_item_car_type_tv) + "|" + text(row, R.id.query_fee_item_fee_tv);
        // The pattern fixes the lot name, the plate, a time of day for entry, any non-empty
        // duration, the temporary car type and 11.00元. The leading .* allows labels ahead of each
        // value, and the full text is the failure message.
        assertTrue(shows, shows.matches(".*深圳湾科技生态园停车场\\|.*粤B12345\\|.*\\d\\d:\\d\\d:\\d\\d\\|.+\\|临时车\\|11.00元"));
        assertTrue(shown(row.findViewById(R.id.query_fee_item_pay_btn)));

        ListView list = (ListView) fee.findViewById(R.id.lv_base_content_lv);
        Object before = list.getAdapter();
        fee.onRefresh();
        // onRefresh reloads the list and installs a new adapter, so an adapter instance different
        // from the one held before shows the reload has finished. idle then lets the list lay out
        // the new row before it is read.
        waitFor(() -> list.getAdapter() != before);
        idle();
        assertEquals("11.00元", text(feeRow(fee), R.id.query_fee_item_fee_tv));
    }

    @Test
    public void j11PaysTheFeeWithAlipayOrWeChat() {
        login("13800138000", "123456");
        ShellParkQueryFeeActivity fee = lookUpParkedCar();
        feeRow(fee).findViewById(R.id.query_fee_item_pay_btn).performClick();
        ShellParkConfirmOrderActivity confirm = follow(fee, ShellParkConfirmOrderActivity.class);
        assertEquals("粤B12345", text(confirm, R.id.confirm_order_plate_number_tv));
        // The three amounts read 11.00 total, 0.00 in the payment fee field and 11.00 to pay, so
        // nothing is subtracted.
        assertEquals("￥11.00 ￥0.00 ￥11.00", text(confirm, R.id.confirm_order_total_fee_tv) + " "
                + text(confirm, R.id.confirm_order_payment_fee_tv) + " " + text(confirm, R.id.confirm_order_should_pay_tv));
        click(confirm, R.id.monthly_card_confirm_order_btn);

        ShellParkPaymentMethodActivity method = follow(confirm, ShellParkPaymentMethodActivity.class);
        assertEquals("￥11.00", text(method, R.id.payment_method_pay_fee_tv));
        View alipay = method.findViewById(R.id.payment_method_alipay_radio_btn);
        View weixin = method.findViewById(R.id.payment_method_weixin_radio_btn);
        assertEquals("0 1", marks(alipay, weixin));   // Alipay checked by default
        click(method, R.id.payment_method_weixin_radio_btn);
        assertEquals("1 0", marks(alipay, weixin));
        click(method, R.id.payment_method_go_pay_btn);
        // Paying with WeChat only yields the not-installed toast on the test device, and the test
        // stays on the method screen.
        waitFor(() -> method.getString(R.string.pp_not_install_wechat).equals(toast()));

        click(method, R.id.payment_method_alipay_radio_btn);
        assertEquals("0 1", marks(alipay, weixin));
        click(method, R.id.payment_method_go_pay_btn);
        // Without a scripted answer the Alipay attempt fails, and the result screen offers to pay
        // again.
        ShellParkAlipayResultActivity failed = follow(method, ShellParkAlipayResultActivity.class);
        assertEquals("支付失败 重新支付", text(failed, R.id.pp_pay_success_result_tv) + " " + text(failed, R.id.pay_success_finish_btn));
        click(failed, R.id.pay_success_finish_btn);
        // Even after a failure, the result screen's button leads back to the main screen.
        assertEquals(ShellParkNewMainActivity.class.getName(), started(failed));

        // Scripts the next PayTask answer with status 9000 and an empty JSON result. The same
        // method screen then pays again and reaches the success screen showing 11.00.
        PayTask.answerNextPaymentForTest("9000", "", "{}");
        click(method, R.id.payment_method_go_pay_btn);
        ShellParkAlipayResultActivity paid = follow(method, ShellParkAlipayResultActivity.class);
        assertEquals(paid.getString(R.string.pp_pay_success) + " ￥11.00", text(paid, R.id.pp_pay_success_result_tv)
                + " " + text(paid, R.id.pay_success_amount_of_money_tv));
        click(paid, R.id.pay_success_finish_btn);
        assertEquals(ShellParkNewMainActivity.class.getName(), started(paid));
    }

    /** The fee rule's branches as the query screen shows them: free time, first period, a capped day, monthly pass. */
    @Test
    public void feeFollowsTheLotsRules() {
        login("13800138000", "123456");
        ShellParkTempPaymentActivity temp = start(ShellParkTempPaymentActivity.class);
        // Each row holds the plate characters, the expected car type, and the fee text, or null
        // where the row should show no fee.
        String[][] cases = {
                {"A0000X", "临时车", null},        // 10 min at P004: within the 15 free minutes
                {"B88888", "临时车", "8.00元"},    // 50 min at P002: past 30 free, the first hour's 8
                {"B77777", "临时车", "76.00元"},   // a big car 1600 min at P003: a day capped at 60, then 8 + 2 x 4
                {"B6789A", "月卡车", null}};       // 300 min at P004, where it has a valid pass
        for (String[] c : cases) {
            query(temp, c[0]);
            // Every query opens a new fee screen, and follow takes the latest one started from
            // temp.
            View row = feeRow(follow(temp, ShellParkQueryFeeActivity.class));
            assertEquals(c[0], c[1], text(row, R.id.query_fee_item_car_type_tv));
            // Exactly one of the pay button and the no-fee label shows, keyed by whether a fee is
            // expected.
            assertEquals(c[0], c[2] != null, shown(row.findViewById(R.id.query_fee_item_pay_btn)));
            assertEquals(c[0], c[2] == null, shown(row.findViewById(R.id.query_fee_item_no_fee_tv)));
            // The fee text is compared only when a fee is expected.
            assertTrue(c[0], c[2] == null || c[2].equals(text(row, R.id.query_fee_item_fee_tv)));
        }
    }

    /** An order with nothing left to pay ("￥0.00") cannot be confirmed. */
    @Test
    public void nothingToPayDisablesConfirming() {
        login("13800138000", "123456");
        // Asks the fee API directly for 粤A0000X at P004, the free-minutes case above, so the
        // response's actualFee is ￥0.00.
        GetTemporaryPaymentRequest request = new GetTemporaryPaymentRequest();
        request.carNum = "粤A0000X";
        request.parkingLotsID = "P004";
        // The empty braces make an anonymous subclass, so the Reply's type argument stays recorded
        // in its class.
        Reply<GetTemporaryPaymentResponse> reply = new Reply<GetTemporaryPaymentResponse>() {
        };
        ParkApi.getTemporaryPayment(UserSession.getInstance().getToken(), request, reply);
        // await blocks until the callback delivers the response.
        GetTemporaryPaymentResponse got = reply.await();
        assertEquals("￥0.00", got.actualFee);
        // order_type 2 with the response extra opens the confirm screen for this temporary order
        // without going through the query screens.
        ShellParkConfirmOrderActivity confirm = start(ShellParkConfirmOrderActivity.class,
                new Intent().putExtra("order_type", 2).putExtra("temporarypaymentresponse", got));
        assertFalse(shown(confirm.findViewById(R.id.confirm_order_should_pay_tv)));
        assertFalse(confirm.findViewById(R.id.monthly_card_confirm_order_btn).isEnabled());
    }

    /** Without a valid token the lookup asks to log in again, and confirming opens Login. */
    @Test
    public void refusedTokenLeadsToLogin() {
        // No login happens first, so the lookup is sent without a valid token and the server
        // refuses it.
        ShellParkTempPaymentActivity temp = start(ShellParkTempPaymentActivity.class);
        query(temp, "B12345");
        waitFor(() -> temp.getString(R.string.pp_invalid_token_re_login).equals(dialogText()));
        confirmDialog();
        assertEquals(ShellParkLoginActivity.class.getName(), started(temp));
    }
}
