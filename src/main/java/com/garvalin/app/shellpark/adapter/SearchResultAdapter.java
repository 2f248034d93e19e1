/*
 * List adapter for map point-of-interest search results, showing each result's name and address in
 * a reused row layout. It works directly on the list it is given, so removeItem changes the
 * caller's list and then refreshes the view.
 */
package com.garvalin.app.shellpark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.garvalin.app.shellpark.R;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private static final String TAG = SearchResultAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private List<PoiInfo> poiList;

    public SearchResultAdapter(Context context, List<PoiInfo> poiList) {
        this.inflater = LayoutInflater.from(context);
        this.poiList = poiList;
    }

    public void removeItem(int index) {
        // The index must lie within the list, and the list must not be null here, unlike in
        // getCount.
        poiList.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiList == null ? 0 : poiList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PoiInfo getItemAt(int position) {
        // Positions at or past the end give null instead of throwing; for example, position 3 in a
        // three-item list returns null.
        if (position >= getCount()) {
            return null;
        }
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound as it is. A new row is inflated with the parent's layout
        // params but not attached.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_search_result_item, parent, false);
        }
        bindItem(convertView, poiList.get(position));
        return convertView;
    }

    private void bindItem(View item, PoiInfo entity) {

        TextView infoText = (TextView) item.findViewById(R.id.search_result_item_tv);
        TextView addressText = (TextView) item.findViewById(R.id.search_result_item_dis_tv);
        infoText.setText(entity.name);
        addressText.setText(entity.address);
    }
}
