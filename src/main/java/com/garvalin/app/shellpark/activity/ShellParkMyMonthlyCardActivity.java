/*
 * Shows the user's monthly cards from ParkApi.getMonthCard in a list, with an empty-state view
 * when none come back, and a button that opens the car binding screen. Cards are fetched in
 * onCreate and again in every later onResume. The needsRefresh flag skips the first onResume so
 * the initial load is not requested twice. Each successful reply clears the adapter and refills
 * it. Network and HTTP failures are only logged and leave the list as it was.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.view.MyMonthlyCardItemView;
import com.garvalin.app.shellpark.vo.MyMonthlyCardResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class ShellParkMyMonthlyCardActivity extends ShellParkNormalBaseActivity {
    private final static String TAG = ShellParkMyMonthlyCardActivity.class.getSimpleName();

    private MonthlyCardCallback cardsCallback = new MonthlyCardCallback();

    private BindCardClickListener bindClickListener = new BindCardClickListener();

    private View noCardView;

    private View noCardTipsView;

    private ListView cardListView;

    private MonthlyCardAdapter cardAdapter;

    private View bindCarButton;

    /**
     * False until the first onResume has run, so that onResume skips the request onCreate has just
     * sent.
     */
    private boolean needsRefresh = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_my_monthly_recharge_card);

        initViews();

        String token = UserSession.getInstance().getToken();
        ParkApi.getMonthCard(token, cardsCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: when the activity opens, onCreate requests once and onResume skips because the
        // flag is false, then sets it true. Returning from the binding screen runs onResume again,
        // which requests a fresh list.
        if (needsRefresh) {
            String token = UserSession.getInstance().getToken();
            ParkApi.getMonthCard(token, cardsCallback);
        }
        needsRefresh = true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_monthly_card_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    private void initViews() {
        noCardView = findViewById(R.id.monthly_card_no_card_view);
        noCardTipsView = findViewById(R.id.monthly_card_tips_tv);
        cardListView = (ListView) findViewById(R.id.monthly_card_card_lv);

        bindCarButton = findViewById(R.id.monthly_card_bind_car_btn);
        bindCarButton.setOnClickListener(bindClickListener);
        bindCarButton.setEnabled(true);

        // The adapter is created only if absent, so it survives a repeated call to initViews.
        if (cardAdapter == null) {
            cardAdapter = new MonthlyCardAdapter(this);
        }

        cardListView.setAdapter(cardAdapter);
    }

    private void startBindCarActivity() {
        ActivityUtils.startActivity(this, ShellParkBindCarActivity.class);
    }


    private class BindCardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.monthly_card_bind_car_btn) {
                startBindCarActivity();
            }
        }
    }

    private class MonthlyCardCallback extends HttpCallback<MyMonthlyCardResponse[]> {

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() e = " + e.getMessage());
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
        }

        @Override
        protected void onResponseSuccess(Response call, ResponseResult result, MyMonthlyCardResponse[] data) {
            Logger.debug(TAG, "onResponseSuccess() json = " + result.message);
            /** 0.先清空列表 */
            cardAdapter.clearCards();
            // Example: two cards hide both empty views and show two rows; null or zero cards show
            // both empty views over an empty list.
            if (data != null && data.length > 0) {
                cardAdapter.addCards(data);
                noCardView.setVisibility(View.GONE);
                noCardTipsView.setVisibility(View.GONE);
                cardAdapter.notifyDataSetChanged();
                cardListView.requestLayout();
            }
            /** 1.没有信息提示 */
            else {
                noCardView.setVisibility(View.VISIBLE);
                noCardTipsView.setVisibility(View.VISIBLE);
            }
        }
    }


    private class MonthlyCardAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<MyMonthlyCardResponse> cards;

        public MonthlyCardAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            cards = new ArrayList<MyMonthlyCardResponse>();
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Rows are MyMonthlyCardItemView instances built in code, not inflated. A recycled
            // view is rebound to its new card through bindResponse.
            if (convertView == null) {
                view = new MyMonthlyCardItemView(ShellParkMyMonthlyCardActivity.this);
            } else {
                view = convertView;
            }
            MyMonthlyCardResponse card = cards.get(position);

            ((MyMonthlyCardItemView) view).bindResponse(position, card);
            return view;
        }

        /**
         * Appends rather than replaces, so callers clear first, as the callback does; a null array
         * adds nothing.
         */
        public void addCards(MyMonthlyCardResponse[] cs) {
            if (cs != null) {
                cards.addAll(Arrays.asList(cs));
            }
        }

        /**
         * Notifies immediately, so the list view does not keep drawing rows for cards that are
         * gone.
         */
        public void clearCards() {
            cards.clear();
            notifyDataSetChanged();
        }


    }
}
