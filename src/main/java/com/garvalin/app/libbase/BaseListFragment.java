/*
 * Fragment whose view is a fixed list layout: onCreateView inflates it and keeps a reference to
 * the ListView found by id.
 */
package com.garvalin.app.libbase;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class BaseListFragment extends BaseFragment {

    private static final String TAG = BaseListFragment.class.getSimpleName();
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_base_list, container, false);
        initListView(contentView);
        return contentView;
    }

    private void initListView(View contentView) {
        // If the layout has no view with this id, findViewById returns null and the field stays
        // null.
        listView = (ListView) contentView.findViewById(R.id.base_fragment_lv);
    }
}
