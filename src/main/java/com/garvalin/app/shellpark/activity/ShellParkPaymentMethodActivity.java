/*
 * Shows the details of one pending parking order and pays it through the WeChat or Alipay SDK.
 * onCreate reads the order from the intent (a temporary-parking payment or a monthly price item,
 * picked by "order_type"), fills the summary views and copies order type and amount into
 * UserSession. Tapping pay sends a place-order request with the selected payType, and a successful
 * reply is handed to the matching SDK. The Alipay result comes back from a worker thread through
 * PayResultHandler and opens the Alipay result screen with the original extras. Back and the title
 * back button both ask for confirmation before finishing.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.HexUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog0;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentResponse;
import com.garvalin.app.shellpark.vo.PlaceOrderRequest;
import com.garvalin.app.shellpark.vo.PlaceOrderResponse;
import com.garvalin.app.shellpark.vo.PriceItem;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.Response;

public class ShellParkPaymentMethodActivity extends ShellParkNormalBaseActivity {

    private static final String LOG_TAG = ShellParkPaymentMethodActivity.class.getSimpleName();
    private View weixinRadioBtn;
    private View alipayRadioBtn;

    private View goPayBtn;

    private TextView orderTypeTv;
    private TextView plateNumberTv;
    private TextView enterTimeTv;
    private TextView parkingDurationTv;
    private TextView monthlyCardTv;
    private TextView endDateTv;
    private TextView payFeeTv;
    private View enterTimeLayout;
    private View parkingDurationLayout;
    private View monthlyCardLayout;
    private View endDateLayout;
    /**
     * Raw "order_type" extra: 1 marks a monthly order, 2 a temporary one, and it is copied to
     * UserSession unchanged, including 0 when the extra is missing.
     */
    private int orderType;
    private boolean isTemporaryOrder;
    private String carNum;
    /**
     * Exactly one of monthlyOrder and temporaryPayment is loaded, chosen by isTemporaryOrder; the
     * other stays null and is never read.
     */
    private PriceItem monthlyOrder;
    private GetTemporaryPaymentResponse temporaryPayment;
    private String parkingLotsName;
    private ShellParkNormalDialog0 confirmDialog;
    /**
     * Shared by the single leave-confirmation dialog, which is created at most once.
     */
    private ShellParkNormalDialog0.OnDialogBtnClickListener dialogListener = new DialogCloseListener();
    private PayMethodClickListener clickListener = new PayMethodClickListener();
    // 支付方式：5 微信，6 支付宝
    private int payType;
    /**
     * Built during field initialisation on the thread constructing the activity, so Alipay results
     * posted from the pay thread are handled on that thread and may touch views.
     */
    private PayResultHandler payResultHandler = new PayResultHandler();
    /**
     * Created on the first WeChat payment from that reply's appID and reused for later WeChat
     * payments.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before readIntentExtras so that any order_type other than 1, such as a missing extra
        // read as 0, is treated as temporary.
        isTemporaryOrder = true;
        readIntentExtras();
        setTitleText(R.string.pp_order_confirm);
        // Must run after readIntentExtras, because showOrderInfo reads the order fields it loads.
        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_payment_method_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The hardware back key does not finish directly; only the dialog's confirm button does.
        showLeaveDialog();
    }

    @Override
    protected void onBackClick() {
        showLeaveDialog();
    }

    private void showLeaveDialog() {
        // The dialog and its texts are set up once and shown again on later back presses.
        if (this.confirmDialog == null) {
            this.confirmDialog = new ShellParkNormalDialog0(this);
            confirmDialog.setDialogListener(dialogListener);
            this.confirmDialog.setTextId(R.string.pp_not_finish_pay_tips,R.string.pp_confirm,R.string.pp_cancel);
        }
        this.confirmDialog.show();
    }

    /**
     * 处理微信支付
     */
    private void handleWeixinPay(PlaceOrderResponse placeOrderResponse) {
        String wxAppId = placeOrderResponse.appID;
        if (this.wxApi == null) {
            this.wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
            this.wxApi.registerApp(wxAppId);
        }
        // Stored before the install check, so the appID is saved even when no pay request is sent.
        UserSession.getInstance().setWxAppId(wxAppId);
        // When isWXAppInstalled() returns false, a toast is shown and no pay request is sent.
        if (!this.wxApi.isWXAppInstalled()) {
            ToastUtils.showToast(this, this.getString(R.string.pp_not_install_wechat));
            return;
        }
        // Every field except the fixed packageValue is copied from the place-order reply.
        PayReq payReq = new PayReq();
        payReq.appId = wxAppId;
        payReq.nonceStr = placeOrderResponse.nonceStr;
        payReq.prepayId = placeOrderResponse.prepayID;
        payReq.partnerId = placeOrderResponse.merchantID;
        payReq.timeStamp = placeOrderResponse.timeStamp;
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = placeOrderResponse.sign;
        this.wxApi.sendReq(payReq);
    }

    /**
     * 处理支付宝支付
     */
    private void handleAlipayPay(PlaceOrderResponse placeOrderResponse) {
        String sign = placeOrderResponse.alipaySign;
        // With no Alipay sign in the reply nothing happens, and the user gets no message.
        if (TextUtils.isEmpty(sign)) {
            return;
        }
        try {
            // The server sends the order string as hex; it is turned back into bytes and read as
            // UTF-8 text, which is passed unchanged to payV2.
            final String signInfo = new String(HexUtils.hexToBytes(sign),"UTF-8");
            Logger.debug(LOG_TAG, "alipaySign = " +  signInfo);
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(ShellParkPaymentMethodActivity.this);
                    // payV2 blocks until the Alipay flow ends and returns its result as a string
                    // map.
                    Map<String, String> result = alipay.payV2(signInfo, true);

                    Message msg = new Message();
                    // The handler acts only on this same what value.
                    msg.what = 0x1001;
                    msg.obj = result;
                    payResultHandler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void readIntentExtras() {
        Intent intent = this.getIntent();
        // A missing extra reads as 0.
        this.orderType = intent.getIntExtra("order_type", 0);
        // Any value other than 1 or 2 keeps the flag set in onCreate, so it loads as temporary.
        if (this.orderType == 1) {
            this.isTemporaryOrder = false;
        } else if (this.orderType == 2) {
            this.isTemporaryOrder = true;
        }
        loadOrderFromIntent(intent, this.isTemporaryOrder);
    }

    private void loadOrderFromIntent(Intent intent, boolean isTemporaryOrder) {
        if (isTemporaryOrder) {
            // Also stored in UserSession alongside the local field.
            this.temporaryPayment = (GetTemporaryPaymentResponse) intent.getSerializableExtra("temporarypaymentresponse");
            UserSession.getInstance().setTemporaryPayment(this.temporaryPayment);
        } else {
            // A monthly order needs three separate extras, because the price item alone does not
            // carry the plate or lot name.
            this.carNum = intent.getStringExtra("car_num");
            this.monthlyOrder = (PriceItem) intent.getSerializableExtra("order");
            this.parkingLotsName = intent.getStringExtra("parking_lots_name");
        }

    }

    private void initViews() {

        this.weixinRadioBtn = this.findViewById(R.id.payment_method_weixin_radio_btn);
        weixinRadioBtn.setOnClickListener(clickListener);
        this.alipayRadioBtn = this.findViewById(R.id.payment_method_alipay_radio_btn);
        this.alipayRadioBtn.setOnClickListener(clickListener);
        // 默认选中支付宝
        this.payType = 6;
        this.alipayRadioBtn.setSelected(true);

        this.goPayBtn = this.findViewById(R.id.payment_method_go_pay_btn);
        goPayBtn.setOnClickListener(clickListener);

        orderTypeTv = (TextView) this.findViewById(R.id.payment_method_order_type_tv);
        this.plateNumberTv = (TextView) this.findViewById(R.id.payment_method_plate_number_tv);
        this.enterTimeTv = (TextView) this.findViewById(R.id.payment_method_enter_time_tv);
        this.parkingDurationTv = (TextView) this.findViewById(R.id.payment_method_parking_duration_tv);
        this.monthlyCardTv = (TextView) this.findViewById(R.id.payment_method_parking_lots_pay_monthly_card_tv);
        this.endDateTv = (TextView) this.findViewById(R.id.payment_method_parking_lots_end_date_tv);
        this.payFeeTv = (TextView) this.findViewById(R.id.payment_method_pay_fee_tv);
        this.enterTimeLayout = this.findViewById(R.id.payment_method_enter_time_layout);
        this.parkingDurationLayout = this.findViewById(R.id.payment_method_parking_duration_layout);
        this.monthlyCardLayout = this.findViewById(R.id.payment_method_pay_monthly_card_layout);
        this.endDateLayout = this.findViewById(R.id.payment_method_end_date_layout);
        // Called last, since it writes into the views bound above.
        showOrderInfo();
    }

    /**
     * 显示账单信息
     */
    private void showOrderInfo() {
        // A temporary order shows the entry time and duration rows and hides the monthly-card and
        // end-date rows. A monthly order hides the first two and leaves the last two at their
        // layout visibility. Both branches push orderType and the amount shown into UserSession.
        if (this.isTemporaryOrder) {
            // The title joins lot name, two spaces and the label, e.g. "Lot A" becomes "Lot A  "
            // followed by the parking-payment string.
            String orderTypeString = temporaryPayment.parkingLotsName + "  " + getResources().getString(R.string.pp_parking_payment);
            this.payFeeTv.setText(temporaryPayment.actualFee);
            this.orderTypeTv.setText(orderTypeString);
            this.plateNumberTv.setText(temporaryPayment.carNum);
            this.enterTimeLayout.setVisibility(View.VISIBLE);
            this.enterTimeTv.setText(temporaryPayment.enterTime);
            this.parkingDurationLayout.setVisibility(View.VISIBLE);
            this.parkingDurationTv.setText(temporaryPayment.parkingDuration);
            this.monthlyCardLayout.setVisibility(View.GONE);
            this.endDateLayout.setVisibility(View.GONE);
            UserSession.getInstance().setOrderType(this.orderType);
            UserSession.getInstance().setPayAmount(temporaryPayment.actualFee);
        } else {
            String orderTypeString = this.parkingLotsName + "  " + getResources().getString(R.string.pp_monthly_payment);
            this.orderTypeTv.setText(orderTypeString);
            this.payFeeTv.setText(monthlyOrder.money);
            this.plateNumberTv.setText(this.carNum);
            this.enterTimeLayout.setVisibility(View.GONE);
            this.parkingDurationLayout.setVisibility(View.GONE);
            this.monthlyCardTv.setText(monthlyOrder.display);
            this.endDateTv.setText(monthlyOrder.endDate);
            UserSession.getInstance().setOrderType(this.orderType);
            UserSession.getInstance().setPayAmount(monthlyOrder.money);
        }
    }

    /**
     * The radio buttons only change payType and the selection. The pay button places the order
     * with the payType current at the tap, and its reply is paid with that same type.
     */
    private class PayMethodClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener serves both radio buttons and the pay button, told apart by view ID.
            int id = v.getId();
            if (id == R.id.payment_method_weixin_radio_btn) {
                payType = 5;
                weixinRadioBtn.setSelected(true);
                alipayRadioBtn.setSelected(false);

            } else if (id == R.id.payment_method_go_pay_btn) {

                // orderNum, parkID and secret come from whichever order object was loaded, so the
                // request matches the order on screen.
                PlaceOrderRequest placeOrderRequest = new PlaceOrderRequest();
                placeOrderRequest.payType = String.valueOf(payType);
                if (isTemporaryOrder) {
                    placeOrderRequest.orderNum = temporaryPayment.orderNum;
                    placeOrderRequest.parkID = temporaryPayment.parkingLotsID;
                    placeOrderRequest.secret = temporaryPayment.secret;
                } else {
                    placeOrderRequest.orderNum = monthlyOrder.orderNum;
                    placeOrderRequest.parkID = monthlyOrder.parkID;
                    placeOrderRequest.secret = monthlyOrder.secret;
                }
                // Each tap builds a fresh callback, so two quick taps send two orders, each bound
                // to the payType of its own tap.
                ParkApi.placeOrder(UserSession.getInstance().getToken(),placeOrderRequest, new PlaceOrderCallback());
            } else if (id == R.id.payment_method_alipay_radio_btn) {
                payType = 6;
                weixinRadioBtn.setSelected(false);
                alipayRadioBtn.setSelected(true);
            }
        }
    }

    private class DialogCloseListener implements ShellParkNormalDialog0.OnDialogBtnClickListener {

        @Override
        public void onConfirmBtnClick() {
            // Cancel does nothing here, so the activity stays open.
            finish();
        }

        @Override
        public void onCancelBtnClick() {

        }
    }

    private class PayResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x1001) {
                // The cast matches the map that the pay runnable puts in obj.
                Map<String, String> result = (Map<String, String>) msg.obj;
                String resultStatus = result.get("resultStatus");
                String memo = result.get("memo");
                String resultString = result.get("result");
                Logger.debug(LOG_TAG, "alipay status = " + resultStatus);
                Logger.debug(LOG_TAG, "alipay result = " + resultString);
                Logger.debug(LOG_TAG, "alipay desc = " + memo);
                Intent intent = new Intent();
                // The order's extras go along, so "pay again" can reopen this screen with them.
                intent.putExtras(getIntent());
                intent.putExtra("resultStatus", resultStatus);
                intent.putExtra("memo", memo);
                intent.putExtra("result", resultString);
                // The result screen gets the three Alipay strings plus every extra this activity
                // was started with.
                intent.setClass(ShellParkPaymentMethodActivity.this, ShellParkAlipayResultActivity.class);
                ActivityUtils.startActivity(ShellParkPaymentMethodActivity.this, intent);
            }
        }
    }

    /**
     * 下单的回调
     */
    private class PlaceOrderCallback extends HttpCallback<PlaceOrderResponse> {
        /** The payType the order was placed with; the radio buttons may have changed payType since. */
        private final int orderPayType = payType;

        @Override
        protected void onFailure(IOException e) {
            // Network and HTTP failures are only logged; the screen stays as it was, and the user
            // may tap pay again.
            Logger.debug(LOG_TAG, "onFailure() e = " + e.getMessage());
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(LOG_TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
        }

        @Override
        protected void onResponseSuccess(Response okResponse,
                ResponseResult baseResponse, PlaceOrderResponse data) {
            Logger.debug(LOG_TAG, "onResponseSuccess() json = " + baseResponse.message);
            // Dispatches on the payType the order was placed with. Values other than 5 and 6 do
            // nothing, and a non-zero respCode shows respDesc as a toast.
            if (baseResponse.respCode == 0) {
                if (orderPayType == 5) {
                    handleWeixinPay(data);
                } else if (orderPayType == 6) {
                    handleAlipayPay(data);
                }
            } else {
                String errorMsg = baseResponse.respDesc;
                ToastUtils.showToast(ShellParkPaymentMethodActivity.this, errorMsg);
            }
        }
    }
}
