/*
 * Base screen for list pages. It inflates a shared layout holding a title, a back button and a
 * ListView inside a SwipeRefreshLayout, and exposes setters so subclasses supply the title, the
 * adapter and the refresh indicator state. Item clicks are forwarded to onListItemClick and
 * pull-to-refresh to onRefresh; both are empty here, so subclasses override them to react.
 * initViews runs inside onCreate, so the setters and getListView work only after super.onCreate
 * has returned.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.shellpark.R;

public class ShellParkListViewBaseActivity extends ShellParkBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ListView listView;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The one item listener only forwards to onListItemClick, so subclasses override that method
     * and do not register a listener of their own.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.activity_shellpark_listview, null, false);
        // Pads the top by the status bar height when the bar is translucent, so the title row is
        // not drawn under it, and colours the strip behind the bar.
        if (DeviceUtil.supportsTranslucentStatus()) {
            contentView.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            contentView.setBackgroundResource(R.color.colorDarkerBlue);
        }
        setContentView(contentView);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.lv_base_title_tv);
        findViewById(R.id.lv_base_back_btn).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_base_content_lv);
        listView.setOnItemClickListener(itemClickListener);
        // The swipe gesture turns the spinner on by itself and reports through onRefresh on this
        // activity.
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.lv_base_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_base_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses call this with false when their load finishes, because nothing in this class
     * turns the spinner off after a swipe.
     */
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void setListTitle(int titleID) {
        titleView.setText(titleID);
    }

    /**
     * The list starts with no adapter, so it shows nothing until a subclass calls this.
     */
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ListView getListView() {
        return listView;
    }

    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subclasses override to handle item clicks.
    }

    /**
     * Empty by default. After a swipe the spinner keeps spinning until a subclass overrides this
     * and later calls setRefreshing(false).
     */
    @Override
    public void onRefresh() {

    }

    private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick(parent, view, position, id);
        }
    }

}
