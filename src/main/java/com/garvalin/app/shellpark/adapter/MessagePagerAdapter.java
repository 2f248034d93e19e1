/*
 * Fragment pager adapter for the message screen with two fixed tabs, system messages then recharge
 * messages, each showing the caller's fragment at the same position.
 */
package com.garvalin.app.shellpark.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garvalin.app.shellpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息页面适配器
 */
public class MessagePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = MessagePagerAdapter.class.getSimpleName();
    private List<String> titles;
    private List<Fragment> fragments;

    public MessagePagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        Resources res = context.getResources();
        List<String> titles = new ArrayList<>();
        titles.add(res.getString(R.string.pp_system_message));
        titles.add(res.getString(R.string.pp_recharge_message));
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count is fixed at two whatever the list size, so the fragment list must hold at
        // least two entries, in title order.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
