package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garvalin.app.libcommon.util.EncryptUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.activity.ShellParkAlipayResultActivity;
import com.garvalin.app.shellpark.activity.ShellParkConfirmOrderActivity;
import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;
import com.garvalin.app.shellpark.activity.ShellParkPaymentMethodActivity;
import com.garvalin.app.shellpark.activity.ShellParkQueryFeeActivity;
import com.garvalin.app.shellpark.activity.ShellParkTempPaymentActivity;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentRequest;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentResponse;
import com.garvalin.app.shellpark.vo.LoginRequest;
import com.garvalin.app.shellpark.vo.LoginResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.Response;

/** J10 looking up a temporary fee, J11 paying it, and the fee rules and error paths they rest on. */
public class PaymentTest extends AppTest {

    static LoginResponse login(String phone, String password) {
        final LoginResponse[] got = new LoginResponse[1];
        LoginRequest request = new LoginRequest();
        request.phoneNum = phone;
        request.password = EncryptUtils.encode(password, "UTF-8");
        ParkApi.login(request, new Answer<LoginResponse>(got) { });
        waitFor(() -> got[0] != null);
        UserSession.getInstance().setLoginResponse(got[0]);
        return got[0];
    }

    /** Keeps the data of a successful answer in got[0]; made as an anonymous subclass, so its T is known. */
    static class Answer<T> extends HttpCallback<T> {
        private final T[] got;

        Answer(T[] got) {
            this.got = got;
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, T data) {
            got[0] = data;
        }

        @Override
        protected void onResponseFailure(int code) {
        }

        @Override
        protected void onFailure(IOException e) {
        }
    }

    /** The message of the dialog showing now, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.dialog_tips_tv) : null;
        return tips == null ? null : tips.getText().toString();
    }

    /**
     * Waits for the activity to start another one, checks its type and starts it with that intent
     * (the launcher's runtime-permission requests, queued alongside, are passed over).
     */
    static <T extends Activity> T follow(final Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null && next[0].getComponent() != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return start(type, next[0]);
    }

    private static void query(ShellParkTempPaymentActivity temp, String plate) {
        ((EditText) temp.findViewById(R.id.temp_payment_car_num_etv)).setText(plate);
        click(temp, R.id.temp_payment_query_btn);
    }

    private static View feeRow(ShellParkQueryFeeActivity fee) {
        ListView list = (ListView) fee.findViewById(R.id.lv_base_content_lv);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** From the home tab to the fee of 粤B12345 (135 minutes at P001: 5 + 2 x 3 yuan). */
    private ShellParkQueryFeeActivity lookUpParkedCar() {
        ShellParkNewMainActivity main = start(ShellParkNewMainActivity.class);
        click(main, R.id.new_main_temp_payment_btn);
        ShellParkTempPaymentActivity temp = follow(main, ShellParkTempPaymentActivity.class);
        click(temp, R.id.temp_payment_province_tv);
        GridView provinces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_province_gv);
        provinces.performItemClick(null, 0, 0);  // 京
        idle();
        assertEquals("京", text(temp, R.id.temp_payment_province_tv));

        query(temp, "123456");
        assertEquals(temp.getString(R.string.pp_car_num_invalid), toast());
        query(temp, "B12345");
        waitFor(() -> dialogText() != null);
        assertEquals("未查询到该车辆的停车信息", dialogText());   // 京B12345 is not parked
        ShadowDialog.getLatestDialog().dismiss();

        click(temp, R.id.temp_payment_province_tv);
        provinces.performItemClick(null, 18, 0);  // 粤
        query(temp, "B12345");
        return follow(temp, ShellParkQueryFeeActivity.class);
    }

    @Test
    public void j10LooksUpTheFeeOfAParkedPlate() {
        login("13800138000", "123456");
        final ShellParkQueryFeeActivity fee = lookUpParkedCar();
        View row = feeRow(fee);
        assertTrue(text(row, R.id.query_fee_item_parking_lots_name_tv).contains("深圳湾科技生态园停车场"));
        assertTrue(text(row, R.id.query_fee_item_car_num_tv).contains("粤B12345"));
        assertTrue(text(row, R.id.query_fee_item_enter_time_tv).matches(".*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(row, R.id.query_fee_item_duration_tv).length() > 0);
        assertEquals("临时车", text(row, R.id.query_fee_item_car_type_tv));
        assertEquals("11.00元", text(row, R.id.query_fee_item_fee_tv));
        assertTrue(shown(row.findViewById(R.id.query_fee_item_pay_btn)));

        ListView list = (ListView) fee.findViewById(R.id.lv_base_content_lv);
        final Object before = list.getAdapter();
        fee.onRefresh();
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
        assertEquals("\uffe511.00", text(confirm, R.id.confirm_order_total_fee_tv));
        assertEquals("\uffe50.00", text(confirm, R.id.confirm_order_payment_fee_tv));
        assertEquals("\uffe511.00", text(confirm, R.id.confirm_order_should_pay_tv));
        click(confirm, R.id.monthly_card_confirm_order_btn);

        ShellParkPaymentMethodActivity method = follow(confirm, ShellParkPaymentMethodActivity.class);
        assertEquals("\uffe511.00", text(method, R.id.payment_method_pay_fee_tv));
        View alipay = method.findViewById(R.id.payment_method_alipay_radio_btn);
        View weixin = method.findViewById(R.id.payment_method_weixin_radio_btn);
        assertTrue(alipay.isSelected());
        click(method, R.id.payment_method_weixin_radio_btn);
        assertTrue(weixin.isSelected() && !alipay.isSelected());
        click(method, R.id.payment_method_go_pay_btn);
        waitFor(() -> method.getString(R.string.pp_not_install_wechat).equals(toast()));

        click(method, R.id.payment_method_alipay_radio_btn);
        assertTrue(alipay.isSelected() && !weixin.isSelected());
        click(method, R.id.payment_method_go_pay_btn);
        ShellParkAlipayResultActivity failed = follow(method, ShellParkAlipayResultActivity.class);
        assertEquals(failed.getString(R.string.pp_pay_failure), text(failed, R.id.pp_pay_success_result_tv));
        assertEquals(failed.getString(R.string.pp_re_payment), text(failed, R.id.pay_success_finish_btn));
        click(failed, R.id.pay_success_finish_btn);
        assertEquals(ShellParkNewMainActivity.class.getName(), nextStarted(failed).getComponent().getClassName());

        PayTask.answerNextPaymentForTest("9000", "", "{}");
        click(method, R.id.payment_method_go_pay_btn);
        ShellParkAlipayResultActivity paid = follow(method, ShellParkAlipayResultActivity.class);
        assertEquals(paid.getString(R.string.pp_pay_success), text(paid, R.id.pp_pay_success_result_tv));
        assertEquals("\uffe511.00", text(paid, R.id.pay_success_amount_of_money_tv));
        click(paid, R.id.pay_success_finish_btn);
        assertEquals(ShellParkNewMainActivity.class.getName(), nextStarted(paid).getComponent().getClassName());
    }

    /** The fee rule's branches as the query screen shows them: free time, first period, full day and cap, monthly pass. */
    @Test
    public void feeFollowsTheLotsRules() {
        login("13800138000", "123456");
        ShellParkTempPaymentActivity temp = start(ShellParkTempPaymentActivity.class);
        String[][] cases = {
                {"A0000X", "临时车", null},        // 10 min at P004: within the 15 free minutes
                {"B88888", "临时车", "8.00元"},    // 50 min at P002: past 30 free, the first hour's 8
                {"B77777", "临时车", "76.00元"},   // a big car 1600 min at P003: a day capped at 60, then 8 + 2 x 4
                {"B6789A", "月卡车", null}};       // 300 min at P004, where it has a valid pass
        for (String[] c : cases) {
            query(temp, c[0]);
            View row = feeRow(follow(temp, ShellParkQueryFeeActivity.class));
            assertEquals(c[0], c[1], text(row, R.id.query_fee_item_car_type_tv));
            assertEquals(c[0], c[2] != null, shown(row.findViewById(R.id.query_fee_item_pay_btn)));
            assertEquals(c[0], c[2] == null, shown(row.findViewById(R.id.query_fee_item_no_fee_tv)));
            if (c[2] != null) {
                assertEquals(c[2], text(row, R.id.query_fee_item_fee_tv));
            }
        }
    }

    /** An order with nothing left to pay ("￥0.00") cannot be confirmed. */
    @Test
    public void nothingToPayDisablesConfirming() {
        login("13800138000", "123456");
        GetTemporaryPaymentRequest request = new GetTemporaryPaymentRequest();
        request.carNum = "粤A0000X";
        request.parkingLotsID = "P004";
        final GetTemporaryPaymentResponse[] got = new GetTemporaryPaymentResponse[1];
        ParkApi.getTemporaryPayment(UserSession.getInstance().getToken(), request, new Answer<GetTemporaryPaymentResponse>(got) { });
        waitFor(() -> got[0] != null);
        ShellParkConfirmOrderActivity confirm = start(ShellParkConfirmOrderActivity.class,
                new Intent().putExtra("order_type", 2).putExtra("temporarypaymentresponse", got[0]));
        assertEquals("\uffe50.00", got[0].actualFee);
        assertFalse(shown(confirm.findViewById(R.id.confirm_order_should_pay_tv)));
        assertFalse(confirm.findViewById(R.id.monthly_card_confirm_order_btn).isEnabled());
    }

    /** Without a valid token the lookup asks to log in again, and confirming opens Login. */
    @Test
    public void refusedTokenLeadsToLogin() {
        ShellParkTempPaymentActivity temp = start(ShellParkTempPaymentActivity.class);
        query(temp, "B12345");
        waitFor(() -> temp.getString(R.string.pp_invalid_token_re_login).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        idle();
        assertEquals(ShellParkLoginActivity.class.getName(), nextStarted(temp).getComponent().getClassName());
    }
}
