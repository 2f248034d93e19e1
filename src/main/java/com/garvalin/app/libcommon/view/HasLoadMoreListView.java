/*
 * ListView that acts as its own scroll listener and calls LoadMoreEventListener when the last row
 * comes into view. It remembers the item count at the last notification, so it fires again only
 * after the count changes.
 */
package com.garvalin.app.libcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑动到底部时通知加载更多的ListView
 */
public class HasLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private LoadMoreEventListener loadMoreEventListener;
    /**
     * -1 never equals a real item count, so the first time the bottom is reached it always
     * notifies.
     */
    private int notifiedCount = -1;

    public HasLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLoadMoreEventListener(LoadMoreEventListener listener) {
        this.loadMoreEventListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 每个列表长度只通知一次，数据增加后到底部再通知；只有页脚（还没有数据）时不算到底
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != notifiedCount && loadMoreEventListener != null) {
            // Example: 0 headers, 1 footer and 21 items in total; first 15 plus 6 visible reaches
            // 21, so it notifies and stores 21. Further scrolls at 21 stay quiet until the adapter
            // grows the count to, say, 41.
            notifiedCount = totalItemCount;
            loadMoreEventListener.onLoadMore();
        }
    }

    public interface LoadMoreEventListener {
        void onLoadMore();
    }
}
