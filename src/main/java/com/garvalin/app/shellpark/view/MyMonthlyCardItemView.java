/*
 * Renders one car's monthly cards as a vertical block in a list: a car number row, a placeholder
 * shown when the car has no cards, then one row per card. bindResponse stores the response and
 * calls refreshCards, which reuses or inflates card rows and lets bindCardView set each row's
 * status text, expiry, warning and pay button from the card's car status and card status. Clicks
 * on a pay button or a card row read the stored response to pick the card. They then open another
 * activity, show a dialog, or send a monthly card order request whose result reaches the shared
 * OrderRequestCallback. A token error from that request shows a dialog whose confirm, routed back
 * through onDialogConfirmButtonClick, logs the user out.
 */
package com.garvalin.app.shellpark.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.activity.ShellParkCarVerificationActivity;
import com.garvalin.app.shellpark.activity.ShellParkRechargeMonthlyCardActivity;
import com.garvalin.app.shellpark.activity.ShellParkSelectBuildingActivity;
import com.garvalin.app.shellpark.activity.ShellParkVerificationDetailActivity;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog0;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.CarInfo;
import com.garvalin.app.shellpark.vo.MyMonthlyCard;
import com.garvalin.app.shellpark.vo.MyMonthlyCardResponse;
import com.garvalin.app.shellpark.vo.SelectMonthlyCardOrderRequest;
import com.garvalin.app.shellpark.vo.SelectMonthlyCardOrderResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 我的月卡界面列表Item View
 */

public class MyMonthlyCardItemView extends LinearLayout implements View.OnClickListener,ShellParkNormalDialog1.DialogButtonClickListener {

    private static final String TAG = MyMonthlyCardItemView.class.getSimpleName();

    private Context context;
    /**
     * Card whose row asked for supplementary info; set just before the supplement dialog is shown
     * and read when its confirm button is pressed, so it refers to the most recent such click.
     */
    private MyMonthlyCard pendingCard;
    /**
     * List position passed to bindResponse; only used in the debug log of bindCardView.
     */
    private int position;
    /**
     * Last bound response; refreshCards and onClick both read carNum and monthlyCards from it, so
     * a click uses whatever was bound most recently.
     */
    private MyMonthlyCardResponse response;
    private TextView carNumText;
    private View noQueryCardView;
    private LayoutInflater inflater;
    /**
     * Card rows only, in array order: row i shows monthlyCards[i]. Rows are never removed, only
     * hidden, so the list length is the largest card count bound so far.
     */
    private List<View> cardViews;
    /**
     * 选择月卡订单返回回调
     */
    private OrderRequestCallback orderCallback = new OrderRequestCallback();
    /**
     * One dialog shared by showDialog and showExpiredDialog, created on first use.
     */
    private ShellParkNormalDialog1 alertDialog;

    /**
     * Stored as each card row's tag so bindCardView and onClick reach the row's widgets directly;
     * payButton's own tag holds the row's index into monthlyCards.
     */
    private class CardViewHolder {
        public View parkingLotsInfoLayout;
        public TextView parkingLotsNameText;
        public TextView expirationTimeText;
        public TextView cardStatusText;
        public View payButton;
        public View warningLayout;
        public TextView warningTipsText;
    }

    /**
     * One instance serves every order request this view sends, so its carNum field is overwritten
     * by each new request before the call is made.
     */
    private class OrderRequestCallback extends HttpCallback<SelectMonthlyCardOrderResponse>{

        /** The car number of the request sent last, for the recharge page. */
        private String carNum;

        /**
         * 选择月卡订单网络请求成功，解析返回数据失败后回调
         *
         * @param e Exception
         */
        @Override
        protected void onParseError(Exception e) {
            // Dialog id 0 with no listener only informs; onDialogConfirmButtonClick acts on 39321
            // alone.
            showDialog(0,context.getString(R.string.pp_json_parse_failure),null);
        }

        /**
         * 选择月卡订单返回数据成功，处理返回结果
         *
         * @param call                         Call
         * @param rawResponse                  原始返回数据
         * @param selectMonthlyCardOrderResponse 解析返回数据
         */
        @Override
        protected void onResponseSuccess(Response call, ResponseResult rawResponse, SelectMonthlyCardOrderResponse selectMonthlyCardOrderResponse) {
            if (rawResponse != null) {
                Logger.debug(TAG, "onResponseSuccess() json = " + rawResponse.message);
                int rawResponseCode = rawResponse.respCode;
                // Code 0 opens the recharge page with the parsed order, 40002 means the token is
                // no longer valid and leads to a logout dialog, and any other code shows the
                // server's respDesc.
                if (rawResponseCode == 0) {
                    Intent intent = new Intent(context, ShellParkRechargeMonthlyCardActivity.class);
                    intent.putExtra("get_monthly_payment", selectMonthlyCardOrderResponse);
                    // The car number is the one the request was sent for, even if the row was
                    // rebound to another car meanwhile.
                    intent.putExtra("car_num", carNum);
                    ActivityUtils.startActivity(context, intent);
                } else if (rawResponseCode == 40002) {
                    // token失效，提示重新登录
                    showDialog(39321, context
                            .getString(R.string.pp_invalid_token_re_login), MyMonthlyCardItemView.this);
                } else {
                    showDialog(0,rawResponse.respDesc,null);
                }
            } else {
                // A null raw result is reported as missing data without looking at the parsed
                // object.
                showDialog(0, context.getString(R.string.pp_return_data_null),null);
            }
        }

        /**
         * 选择月卡订单网络请求失败后回调
         *
         * @param httpResponseCode 失败code
         */
        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            // The HTTP status is formatted into the message, e.g. a 500 shows the pp_data_error
            // text with 500 filled in.
            showDialog(0, context.getString(R.string.pp_data_error, String.valueOf(httpResponseCode)),null);
        }

        /**
         * 选择月卡订单网络请求失败后回调
         *
         * @param e IOException
         */
        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() message = " + e.getMessage());
            showDialog(0, context.getString(R.string.pp_network_bad),null);
        }
    }

    /**
     * Created on the first showSupplementDialog call; its listener reads pendingCard only when a
     * button is pressed.
     */
    private ShellParkNormalDialog0 supplementDialog;
    private ShellParkNormalDialog0.OnDialogBtnClickListener supplementDialogListener = new MyMonthlyCardItemView.DialogBtnHandler();

    private class DialogBtnHandler implements ShellParkNormalDialog0.OnDialogBtnClickListener{

        /**
         * Opens building selection for pendingCard's parking lot and car; onClick sets pendingCard
         * right before showing this dialog.
         */
        @Override
        public void onConfirmBtnClick() {
            Intent intent = new Intent();
            intent.setClass(context,ShellParkSelectBuildingActivity.class);
            intent.putExtra("parking_lots_id",pendingCard.parkID);
            intent.putExtra("car_num",pendingCard.carNum);
            context.startActivity(intent);
        }

        @Override
        public void onCancelBtnClick() {
            if (supplementDialog!=null){
                supplementDialog.cancel();
            }
        }
    }

    public MyMonthlyCardItemView(Context context) {
        super(context);
        // Vertical so the car number row, placeholder and card rows stack in the order they are
        // added.
        setOrientation(LinearLayout.VERTICAL);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setBackgroundColor(getResources().getColor(R.color.colorWhite));
        LayoutInflater inflater = LayoutInflater.from(context);
        // 添加“车牌号” item
        View carInfoItem = inflater.inflate(R.layout.layout_my_monthly_card_car_info_item,this,false);
        this.carNumText = (TextView) carInfoItem.findViewById(R.id.my_monthly_card_car_num_tv);
        // Rows are inflated with attachToRoot false and added explicitly, so child order follows
        // the addView calls: car number row first.
        addView(carInfoItem);
        // “不显示月卡”添加至队尾
        View noQueryCardView = inflater.inflate(R.layout.layout_my_monthly_card_no_query_card_item,this,false);
        // Added before any card row, so rows later inflated by refreshCards are appended after
        // this placeholder.
        addView(noQueryCardView);
        this.noQueryCardView = noQueryCardView;
        this.cardViews = new ArrayList<>();
        // Kept so refreshCards can inflate more card rows later.
        this.inflater = inflater;
    }

    private void showSupplementDialog(){
        // Built and wired once; later calls only show the same dialog again.
        if (supplementDialog==null){
            supplementDialog = new ShellParkNormalDialog0(context);
            supplementDialog.setTextId(R.string.pp_supplement_info_tips,R.string.pp_supplement_info,R.string.pp_cancel);
            supplementDialog.setDialogListener(supplementDialogListener);
        }
        supplementDialog.show();
    }

    private void showExpiredDialog(){
        if (alertDialog==null){
            alertDialog = new ShellParkNormalDialog1(context);
        }
        // Reuses the shared dialog and replaces its text.
        alertDialog.setDialogContentText(context.getString(R.string.pp_not_support_pay_expired_monthly_card));
        alertDialog.show();
    }

    /**
     * 共用提示框
     * @param dialogId 提示框ID，确认时回传给listener
     * @param message internal message
     * @param listener DialogButtonClickListener
     */
    private void showDialog(int dialogId, String message, ShellParkNormalDialog1.DialogButtonClickListener listener){
        if (alertDialog==null) {
            alertDialog = new ShellParkNormalDialog1(context);
        }
        // Listener and id are set on every call because the dialog is shared; the id is the value
        // later handed to the listener on confirm.
        alertDialog.setDialogButtonClickListener(listener);
        alertDialog.setDialogContentText(dialogId, message);
        alertDialog.show();
    }

    /**
     * 绑定网络请求返回数据至views，同时更新GUI
     */
    public void bindResponse(int position, MyMonthlyCardResponse response) {
        this.position = position;
        this.response = response;
        // Binding and redraw happen together; onClick also needs a bound response, since it reads
        // carNum and monthlyCards from it.
        refreshCards();
    }

    /**
     * 获取月卡数量
     * @return 月卡数量
     */
    private int getCardsSize(){
        // Returns 0 when the response or its card array is null, so refreshCards then shows the
        // placeholder.
        return response!=null&&response.monthlyCards!=null?response.monthlyCards.length:0;
    }

    /**
     * 获取列表中的月卡对象
     * @param position 月卡位置
     * @return 月卡对象
     */
    public MyMonthlyCard getCard(int position){
        // The index must be below getCardsSize(); refreshCards only asks for indices in that
        // range.
        return response!=null&&response.monthlyCards!=null?response.monthlyCards[position]:null;
    }

    /**
     * 刷新月卡views
     */
    public void refreshCards(){
        final List<View> cardViews = this.cardViews;
        int currentChildCounts = cardViews.size();
        int cardsCount = getCardsSize();
        // Enough rows already: the first cardsCount rows are rebound and shown, the rest hidden.
        // E.g. 3 rows and 1 card: row 0 shows card 0, rows 1 and 2 go GONE.
        if (currentChildCounts >= cardsCount) {
            for (int position = 0; position < currentChildCounts; position++) {
                View childView = cardViews.get(position);
                if (position<cardsCount){
                    MyMonthlyCard card = getCard(position);
                    childView.setVisibility(VISIBLE);
                    bindCardView(childView,card);
                } else {
                    childView.setVisibility(GONE);
                }
            }
        } else {
            // Too few rows: existing rows are rebound and the missing ones inflated. E.g. 2 rows
            // and 3 cards: rows 0 and 1 are rebound, row 2 is inflated and appended.
            for (int position = 0; position < cardsCount; position++) {
                MyMonthlyCard card = getCard(position);
                View childView;
                if (position< currentChildCounts) {
                    childView = cardViews.get(position);
                    childView.setVisibility(VISIBLE);
                } else {
                    childView = inflater.inflate(R.layout.layout_my_monthly_card_card_info_item,this,false);
                    CardViewHolder holder = new CardViewHolder();
                    holder.parkingLotsInfoLayout = childView.findViewById(R.id.my_monthly_card_parking_lots_info_layout);
                    holder.expirationTimeText = (TextView) childView.findViewById(R.id.my_monthly_card_expiration_time_tv);
                    holder.parkingLotsNameText = (TextView) childView.findViewById(R.id.my_monthly_card_parking_lots_name_tv);
                    holder.cardStatusText = (TextView) childView.findViewById(R.id.my_monthly_card_info_card_status_tv);
                    holder.payButton = childView.findViewById(R.id.my_monthly_card_info_pay_btn);
                    holder.warningLayout = childView.findViewById(R.id.my_monthly_card_info_warning_layout);
                    holder.warningTipsText = (TextView) childView.findViewById(R.id.my_monthly_card_info_warning_tips_tv);
                    childView.setTag(holder);
                    // The row and its pay button both route to onClick, which tells them apart by
                    // view id.
                    childView.setOnClickListener(MyMonthlyCardItemView.this);
                    // The index is fixed when the row is created; it stays correct because rows
                    // are reused only at the same position.
                    holder.payButton.setTag(position);
                    holder.payButton.setOnClickListener(MyMonthlyCardItemView.this);
                    cardViews.add(childView);
                    addView(childView);
                }
                requestLayout();
                bindCardView(childView, card);
            }
        }
        // The placeholder shows only when there are no cards, e.g. a null or empty array.
        if (cardsCount==0){
            noQueryCardView.setVisibility(VISIBLE);
        } else {
            noQueryCardView.setVisibility(GONE);
        }
        carNumText.setText(response.carNum);
    }

    public void bindCardView(View view,MyMonthlyCard card) {
        CardViewHolder holder = (CardViewHolder) view.getTag();
        // cardStatus arrives as a string and must hold an integer; anything else makes parseInt
        // throw NumberFormatException.
        int cardStatus = Integer.parseInt(card.cardStatus);
        holder.parkingLotsNameText.setText(card.parkingLotName);
        Resources resources = context.getResources();
        // Only cars in certification or certified get card details; any other car status falls to
        // default and shows a verification warning instead.
        switch (card.carStatus){ // 车牌认证状态
            case CarInfo.IN_CERTIFICATION:
            case CarInfo.CERTIFIED_SUCCESS:
                // A normal card that still needs the extra auth info shows a warning and a
                // disabled pay button; the expired and expiring branches check the same condition.
                if (cardStatus==MyMonthlyCard.CARD_STATUS_OK&&card.needWankeAuth()){
                    holder.cardStatusText.setVisibility(INVISIBLE);
                    holder.expirationTimeText.setVisibility(INVISIBLE);
                    holder.warningLayout.setVisibility(VISIBLE);
                    holder.warningTipsText.setText(R.string.pp_complete_info_can_buy_monthly_card);
                    holder.payButton.setEnabled(false);
                    break;
                }
                // Pay is enabled for normal and expiring cards and disabled for expired ones;
                // expired gets a gray badge, expiring an orange one.
                if (cardStatus==MyMonthlyCard.CARD_STATUS_OK){ // 正常
                    holder.cardStatusText.setVisibility(INVISIBLE);
                    holder.expirationTimeText.setVisibility(VISIBLE);
                    holder.expirationTimeText.setText(resources.getString(R.string.pp_expiration_time,card.expireTime));
                    holder.payButton.setEnabled(true);
                    holder.warningLayout.setVisibility(INVISIBLE);
                } else if (cardStatus==MyMonthlyCard.CARD_STATUS_EXPIRED){ // 过期
                    if (card.needWankeAuth()){
                        holder.cardStatusText.setVisibility(INVISIBLE);
                        holder.expirationTimeText.setVisibility(INVISIBLE);
                        holder.warningLayout.setVisibility(VISIBLE);
                        holder.warningTipsText.setText(R.string.pp_complete_info_can_buy_monthly_card);
                        holder.payButton.setEnabled(false);
                        break;
                    }

                    holder.cardStatusText.setVisibility(VISIBLE);
                    holder.cardStatusText.setText(R.string.pp_expired);
                    holder.expirationTimeText.setVisibility(VISIBLE);
                    holder.expirationTimeText.setText(resources.getString(R.string.pp_expiration_time,card.expireTime));
                    holder.cardStatusText.setBackgroundResource(R.drawable.pp_small_gray_solid_bg);
                    holder.payButton.setEnabled(false);
                    holder.warningLayout.setVisibility(INVISIBLE);
                } else if (cardStatus==MyMonthlyCard.CARD_STATUS_EXPIRING){ // 即将过期
                    if (card.needWankeAuth()){
                        holder.cardStatusText.setVisibility(INVISIBLE);
                        holder.expirationTimeText.setVisibility(INVISIBLE);
                        holder.warningLayout.setVisibility(VISIBLE);
                        holder.warningTipsText.setText(R.string.pp_complete_info_can_buy_monthly_card);
                        holder.payButton.setEnabled(false);
                        break;
                    }

                    holder.cardStatusText.setVisibility(VISIBLE);
                    holder.cardStatusText.setText(R.string.pp_expiration);
                    holder.expirationTimeText.setVisibility(VISIBLE);
                    holder.expirationTimeText.setText(resources.getString(R.string.pp_expiration_time,card.expireTime));
                    holder.cardStatusText.setBackgroundResource(R.drawable.pp_small_orange_solid_bg);
                    holder.payButton.setEnabled(true);
                    holder.warningLayout.setVisibility(INVISIBLE);
                }
                break;
            default:
                // Logs this item's list position, not the card index.
                Logger.debug(TAG, "updateChildrenView() position = " +position);
                holder.cardStatusText.setVisibility(INVISIBLE);
                holder.expirationTimeText.setVisibility(INVISIBLE);
                holder.payButton.setEnabled(false);
                holder.warningLayout.setVisibility(VISIBLE);
                holder.warningTipsText.setText(R.string.pp_verified_can_buy_monthly_card);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both branches read the currently bound response.
        String carNumber = response.carNum;
        MyMonthlyCard[] cards = response.monthlyCards;
        if (viewId==R.id.my_monthly_card_info_pay_btn){
            // The pay button's tag is the card index set when its row was inflated.
            int tag = (int) view.getTag();
            MyMonthlyCard card = cards[tag];
            SelectMonthlyCardOrderRequest request = new SelectMonthlyCardOrderRequest();
            request.carNum = carNumber;
            request.parkingLotsID = card.parkID;
            // Recorded before sending so the callback can pass this car number to the recharge
            // page.
            orderCallback.carNum = carNumber;
            ParkApi.selectMonthlyCardOrder(UserSession.getInstance().getToken(), request, orderCallback);
        } else {
            // Row clicks land here; the row's holder gives the card index through its pay button's
            // tag.
            CardViewHolder holder = (CardViewHolder) view.getTag();
            int tag = (int) holder.payButton.getTag();
            MyMonthlyCard card = cards[tag];
            // Nothing else happens unless the clicked view has this id.
            if (viewId==R.id.my_monthly_card_card_info_btn){
                // 车牌认证状态 carStatus
                switch (card.carStatus){
                    case CarInfo.CERTIFIED_SUCCESS:
                        // 认证成功
                        if (card.needWankeAuth()){
                            // Extra info is needed first: the card is remembered for the dialog's
                            // confirm handler.
                            pendingCard = card;
                            showSupplementDialog();
                        } else {
                            int cardStatus = Integer.parseInt(card.cardStatus);
                            // Expired cards get a dialog instead; any other card status sends the
                            // same order request as the pay button.
                            if (cardStatus==MyMonthlyCard.CARD_STATUS_EXPIRED){
                                showExpiredDialog();
                            } else {
                                SelectMonthlyCardOrderRequest request = new SelectMonthlyCardOrderRequest();
                                request.carNum = carNumber;
                                request.parkingLotsID = card.parkID;
                                orderCallback.carNum = carNumber;
                                ParkApi.selectMonthlyCardOrder(UserSession.getInstance().getToken(), request, orderCallback);
                            }
                        }
                        break;
                    case CarInfo.NOT_CERTIFIED:
                        // 未认证,去车牌认证界面
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ShellParkCarVerificationActivity.class);
                        intent.putExtra("car_num",carNumber);
                        intent.putExtra("car_id",card.carID);
                        ActivityUtils.startActivity(context, intent);
                        break;
                    // Any other car status, e.g. in certification, opens the detail page with the
                    // card's photo URLs.
                    default:
                        // 其他状态,去车辆认证详情页面
                        ShellParkVerificationDetailActivity.start(context,card.carID,carNumber, card.carStatus,
                                card.frontCoverUrl,card.backCoverUrl);
                        break;
                }
            }
        }
    }

    @Override
    public void onDialogConfirmButtonClick(int dialogId) {
        // 39321 is the id the token-error dialog was shown with; confirms of dialogs shown with id
        // 0 are ignored.
        if (dialogId == 39321) {
            AccountUtils.logout(context);
        }
    }
}
