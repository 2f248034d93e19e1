/*
 * Shows the message center as two pages in a ViewPager with a TabLayout. Page 0 is a
 * NoticeMessageFragment under the system-message title, and page 1 is a TradeMessageFragment under
 * the recharge-message title. Each tab uses the same custom layout, and the count TextViews of the
 * two tabs are kept in fields.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.adapter.MessagePagerAdapter;
import com.garvalin.app.shellpark.fragment.NoticeMessageFragment;
import com.garvalin.app.shellpark.fragment.TradeMessageFragment;

import java.util.ArrayList;
import java.util.List;

public class ShellParkNewMessageActivity extends ShellParkNormalBaseActivity {

    private static final String LOG_TAG = ShellParkNewMessageActivity.class.getSimpleName();

    //标签容器
    private TabLayout tabLayout;

    private ViewPager messagePager;

    private MessagePagerAdapter pagerAdapter;

    /**
     * These are the count views inside tab 0 (system) and tab 1 (recharge). They are assigned in
     * initViews.
     */
    private TextView systemCountTv, rechargeCountTv;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_message);
        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_new_message_content;
    }

    private void initViews(){
        tabLayout = (TabLayout) findViewById(R.id.new_message_tab_layout);
        messagePager = (ViewPager) findViewById(R.id.new_message_viewpager);
        // The fragment order must match the tab titles set below. Index 0 is the notice page shown
        // as system messages, and index 1 is the trade page shown as recharge messages.
        if (pagerAdapter == null){
            //获取fragment列表
            List<Fragment> fragments = new ArrayList<>();
            fragments.add(new NoticeMessageFragment());
            fragments.add(new TradeMessageFragment());

            pagerAdapter = new MessagePagerAdapter(this, getSupportFragmentManager(), fragments);
        }

        messagePager.setAdapter(pagerAdapter);

        // The tabs are created from the adapter's two pages. getTabAt(0) and getTabAt(1) below
        // depend on this call running first.
        tabLayout.setupWithViewPager(messagePager);

        LayoutInflater inflater = LayoutInflater.from(this);
        View tabView;

        // The same layout is inflated separately for each tab. Each tab therefore gets its own
        // title and count views, even though their ids are the same.
        tabView = inflater.inflate(R.layout.layout_message_tab, null, false);
        TextView titleTv = (TextView) tabView.findViewById(R.id.message_tab_title_tv);
        titleTv.setText(R.string.pp_system_message);
        systemCountTv = (TextView) tabView.findViewById(R.id.message_tab_count_tv);
        tabLayout.getTabAt(0).setCustomView(tabView);

        tabView = inflater.inflate(R.layout.layout_message_tab, null, false);
        titleTv = (TextView) tabView.findViewById(R.id.message_tab_title_tv);
        titleTv.setText(R.string.pp_recharge_message);
        rechargeCountTv = (TextView) tabView.findViewById(R.id.message_tab_count_tv);
        tabLayout.getTabAt(1).setCustomView(tabView);
    }

}
