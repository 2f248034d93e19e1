/*
 * Shows a list whose adapter comes from the caller: onCreateView inflates the layout and keeps its
 * ListView, and setListAdapter gives the adapter to that list. setListAdapter must be called after
 * the view is created, since listView stays null until bindViews runs.
 */
package com.garvalin.app.shellpark.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvalin.app.libbase.BaseFragment;
import com.garvalin.app.shellpark.R;

public class MessageListFragment extends BaseFragment {
    private static final String TAG = MessageListFragment.class.getSimpleName();

    private ListView listView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_message_list, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.base_fragment_lv);
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
