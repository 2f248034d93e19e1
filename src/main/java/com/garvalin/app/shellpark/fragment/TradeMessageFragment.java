/*
 * Fills the inherited list in the message center with trade-message rows through a private
 * adapter. The adapter is created once per fragment instance and attached again on each
 * onViewCreated, so it outlives view recreation. Rows are built only from the item layout and the
 * trade icon; no per-position data is read.
 */
package com.garvalin.app.shellpark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvalin.app.shellpark.ItemViewHolder;
import com.garvalin.app.shellpark.R;

/**
 * 消息中心：交易消息
 */
public class TradeMessageFragment extends MessageListFragment {

    private static final String TAG = TradeMessageFragment.class.getSimpleName();

    private View noDataView;

    private ListAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        // The null check keeps one adapter across view recreation, so a second onViewCreated does
        // not build a new one.
        if (adapter == null) {
            adapter = new TradeMessageAdapter(getContext());
        }
        // Each new view has a new ListView, which gets the kept adapter.
        setListAdapter(adapter);
        noDataView = view.findViewById(R.id.base_fragment_no_data_view);
    }

    private class TradeMessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TradeMessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count is fixed at six. getItem and getItemId give the same answer for every
            // position, so rows differ only in position.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a newly inflated row gets a holder and the icon. A recycled convertView already
            // has both, so it is returned unchanged.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_new_message_lv_item, parent, false);
                ItemViewHolder holder = new ItemViewHolder();
                holder.root = convertView.findViewById(R.id.new_message_item_type_view);
                holder.title = (TextView) convertView.findViewById(R.id.new_message_item_content_tv);
                holder.subtitle = (TextView) convertView.findViewById(R.id.new_message_item_content_tv);
                holder.detail = (TextView) convertView.findViewById(R.id.new_message_item_date_tv);
                holder.badge = convertView.findViewById(R.id.new_message_item_has_read_view);
                // The trade icon on the type view is what makes these rows look different from the
                // notice rows, which use the same layout.
                holder.root.setBackgroundResource(R.drawable.shellpark_icon_trade);
                // The holder is stored on the row so that its child views can be reached later
                // without another findViewById.
                convertView.setTag(holder);
            }
            return convertView;
        }
    }

}
