/*
 * Shows a "system message" list of exactly five rows, each inflated from one row layout with no
 * data bound to it. The list frame and title come from ShellParkListViewBaseActivity. The title is
 * set once in onCreate, but the adapter is rebuilt and set again on every onResume.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvalin.app.shellpark.R;

public class ShellParkMessageActivity extends ShellParkListViewBaseActivity
        implements View.OnClickListener
{
    private final static String logTag = ShellParkMessageActivity.class
            .getSimpleName();

    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setListTitle(R.string.pp_system_message);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, so each return swaps in a fresh adapter.
        initViews();
    }

    private void initViews()
    {
        messageAdapter = new MessageAdapter(this);

        setAdapter(messageAdapter);
    }

    private class MessageAdapter
            extends BaseAdapter
    {
        private LayoutInflater inflater;

        public MessageAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // A fixed count: the list always shows five identical rows.
            return 5;
        }

        @Override
        public Object getItem(int position)
        {
            // Rows carry no data, so there is no item to return and every id is 0.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is returned unchanged, since nothing in it depends on the position.
            if (null == convertView)
            {
                convertView = inflater.inflate(
                        R.layout.layout_system_message_item, parent, false);
            }
            return convertView;
        }

    }
}
