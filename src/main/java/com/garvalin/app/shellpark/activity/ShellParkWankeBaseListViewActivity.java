/*
 * Builds a list screen from a layout it inflates itself and turns pull, end-of-list and button
 * events into hook methods that do nothing until overridden. Two swipe-refresh layouts share one
 * slot: showRefreshLayout shows the first and hides the second, and showNoRecord does the reverse
 * and sets the no-record text. Pulls on the first layout go to the activity's own onRefresh. Pulls
 * on the second go through a separate listener object to onSecondRefresh, and end-of-list events
 * go through another to onLoadMore. Footer text and spinners change only when a caller uses the
 * public setters.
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
import android.widget.TextView;

import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.libcommon.view.HasLoadMoreListView;
import com.garvalin.app.shellpark.R;

/**
 * Base screen for a titled list with pull-to-refresh, a load-more footer and an empty-state
 * layout. Subclasses fill it in by overriding getTitleRes, onSearchClick, onRefresh, onLoadMore
 * and onSecondRefresh; by default all of these do nothing.
 */
public class ShellParkWankeBaseListViewActivity extends ShellParkBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG            = ShellParkWankeBaseListViewActivity.class.getSimpleName();
    private TextView            titleView;
    private View                searchButton;
    private HasLoadMoreListView listView;
    private SwipeRefreshLayout  refreshLayout;

    private TextView            loadMoreText;

    private View                noRecordView;
    private TextView            noRecordText;

    private SwipeRefreshLayout  secondRefreshLayout;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Inflating without attaching hands back the root view on its own, so its padding and
        // background can be set before setContentView. The cast needs the layout's root to be a
        // ViewGroup.
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_shellpark_wanke_lv, null, false);
        // With a translucent status bar the content would start under it. A top padding equal to
        // the bar's height pushes the content down, and the dark background fills the strip above.
        if (DeviceUtil.supportsTranslucentStatus()) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
            view.setPadding(0, statusBarHeight, 0, 0);
            view.setBackgroundResource(R.color.colorDarkerBlue);
        }

        setContentView(view);

        // Must follow setContentView, since initViews looks up every view by id in the content
        // just set.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Read once in initViews, so an override must return its string resource id by then; a later
     * change is not shown.
     */
    protected int getTitleRes() {
        return R.string.pp_official_qq;
    }

    protected void onSearchClick() {

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.lv_base_title_tv);
        titleView.setText(getTitleRes());

        findViewById(R.id.lv_base_back_btn).setOnClickListener(this);
        searchButton = findViewById(R.id.lv_base_search_btn);
        searchButton.setOnClickListener(this);
        listView = (HasLoadMoreListView) findViewById(R.id.lv_base_lv);
        // Reaching the end of the list calls loadMoreListener, which forwards to onLoadMore.
        listView.setLoadMoreEventListener(loadMoreListener);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lv_base_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        secondRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.lv_base_refresh_layout2);
        secondRefreshLayout.setOnRefreshListener(secondRefreshListener);

        // The footer layout's root must be a TextView for the cast below. Passing false to
        // addFooterView keeps taps on it from reaching the item-click listener.
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_load_more, listView, false);
        loadMoreText = (TextView) footerView;
        listView.addFooterView(footerView, null, false);


        noRecordView = findViewById(R.id.no_record_view);
        noRecordText = (TextView) findViewById(R.id.no_record_tv);

        // The screen starts on the list; a subclass calls showNoRecord when it has nothing to
        // show.
        showRefreshLayout();

    }

    public void showRefreshLayout() {
        refreshLayout.setVisibility(View.VISIBLE);
        secondRefreshLayout.setVisibility(View.GONE);
    }

    public void showNoRecord(int stringId) {
        refreshLayout.setVisibility(View.GONE);
        secondRefreshLayout.setVisibility(View.VISIBLE);
        noRecordText.setText(stringId);
    }

    public void setLoadMoreText(int stringId) {
        loadMoreText.setText(stringId);
    }

    /**
     * Only the back and search buttons have this activity as their click listener, so other ids
     * fall through.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lv_base_back_btn:
                finish();
                break;
            case R.id.lv_base_search_btn:
                onSearchClick();
                break;
            default:
                break;
        }
    }

    public HasLoadMoreListView getListView() {
        return listView;
    }

    public void setAdapter(final ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

    /**
     * Called when the first layout is pulled; its spinner keeps turning until setRefreshing(false)
     * is called.
     */
    public void onRefresh() {

    }

    private LoadMoreListener loadMoreListener = new LoadMoreListener();

    protected void onLoadMore() {
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void setSecondRefreshing(boolean refreshing) {
        secondRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * A second listener object is needed because the activity's own onRefresh already serves the
     * first layout and cannot tell which layout called it.
     */
    private SecondRefreshListener secondRefreshListener = new SecondRefreshListener();

    private class SecondRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            onSecondRefresh();
        }
    }

    public void onSecondRefresh() {

    }

    public class LoadMoreListener implements HasLoadMoreListView.LoadMoreEventListener {
        @Override
        public void onLoadMore() {
            // Qualified with the outer class: an unqualified onLoadMore() here would call this
            // same method again, endlessly.
            ShellParkWankeBaseListViewActivity.this.onLoadMore();
        }
    }
}
