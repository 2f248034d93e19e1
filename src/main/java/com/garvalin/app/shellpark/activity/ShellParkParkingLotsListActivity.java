/*
 * Lists parking lots on two tabs, a price-sorted fragment first and a list fragment second, shown
 * through a ViewPager tied to a TabLayout. Unlike the normal pages it inflates its own full
 * layout, with its own back button, and applies the status-bar padding and dark blue background
 * itself. The lots are read from the shared ParkingLotsCache when the page is created. Tapping the
 * search field opens the search page for a result. A confirmed search choice is passed back to the
 * caller and the page closes, and both the back and nav buttons close the page.
 */
package com.garvalin.app.shellpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.adapter.SortPagerAdapter;
import com.garvalin.app.shellpark.api.ParkingLotsCache;
import com.garvalin.app.shellpark.fragment.ParkingLotsListFragment;
import com.garvalin.app.shellpark.fragment.ParkingLotsPriceFragment;
import com.garvalin.app.shellpark.vo.ParkingLotsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车场列表界面
 */
public class ShellParkParkingLotsListActivity extends ShellParkBaseActivity {
    private static final String TAG = ShellParkParkingLotsListActivity.class.getSimpleName();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SortPagerAdapter pagerAdapter;
    /**
     * A single listener handles the back button, the search field and the nav button by switching
     * on the view id.
     */
    private ParkingLotsListClickListener clickListener = new ParkingLotsListClickListener();

    private ParkingLotsInfo[] parkingLots;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the process-wide cache instead of the Intent, so it reflects whatever was
        // last stored there.
        parkingLots = ParkingLotsCache.getInstance().getParkingLots();
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup baseLayout = (ViewGroup) inflater.inflate(R.layout.activity_shellpark_parking_lots_list, null, false);
        // Without a translucent status bar the layout is used unpadded, with its own background.
        if (DeviceUtil.supportsTranslucentStatus()) {
            baseLayout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            baseLayout.setBackgroundResource(R.color.colorDarkerBlue);
        }
        setContentView(baseLayout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4106: search page request code
        if (requestCode == 4106) {
            // Cancelled searches do nothing, so the user stays on the list.
            if (resultCode == Activity.RESULT_OK) {
                // The list has no map: the chosen place goes back to the map, which opened this
                // page with the same request code and centres on it.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void initViews() {
        // Builds the fragments and adapter only once for this activity instance.
        if (pagerAdapter == null) {
            List<Fragment> fragments = new ArrayList<Fragment>();
            fragments.add(new ParkingLotsPriceFragment());
            fragments.add(new ParkingLotsListFragment());
            // Fragment order sets tab order: index 0 is the price tab and index 1 is the list tab.
            pagerAdapter = new SortPagerAdapter(ShellParkParkingLotsListActivity.this, getSupportFragmentManager(), fragments);
        }
        viewPager = (ViewPager) findViewById(R.id.parking_lots_list_viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.parking_lots_list_tab_layout);
        // The tabs take their titles and count from the pager adapter, so the adapter must be set
        // before this call.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.normal_base_back_btn).setOnClickListener(clickListener);
        findViewById(R.id.parking_lots_list_search_content_etv).setOnClickListener(clickListener);
        findViewById(R.id.parking_lots_list_nav_btn).setOnClickListener(clickListener);
    }

    private class ParkingLotsListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.parking_lots_list_search_content_etv:
                    // Uses the same request code that onActivityResult checks, so the two values
                    // must stay equal.
                    ActivityUtils.startActivityForResult(4106, ShellParkParkingLotsListActivity.this, ShellParkSearchActivity.class);
                    break;

                case R.id.normal_base_back_btn:
                    finish();
                    break;

                case R.id.parking_lots_list_nav_btn:
                    // The nav button also just closes the page, which leaves the user on the
                    // screen that opened it.
                    finish();
                    break;
            }
        }
    }
}
