/*
 * Fragment pager adapter with two fixed tabs, price first at position 0 and distance first at
 * position 1, each showing the caller's fragment at the same position.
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
 * 按价格/距离排序的页面适配器
 */
public class SortPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = SortPagerAdapter.class.getSimpleName();
    private List<String> titles;
    private List<Fragment> fragments;

    public SortPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        Resources res = context.getResources();
        List<String> titles = new ArrayList<>();
        titles.add(res.getString(R.string.pp_price_first));
        titles.add(res.getString(R.string.pp_distance_first));
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // There are always two pages whatever the list size, so the fragment list needs at least
        // two entries, in title order.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
