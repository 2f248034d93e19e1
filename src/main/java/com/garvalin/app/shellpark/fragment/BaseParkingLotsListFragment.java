/*
 * Hosts a padded ListView and lazily built loading and error dialogs for the parking-lot list
 * tabs. onCreateView inflates the layout and configures the list, after which subclasses hand in
 * an adapter through setListAdapter. onAttach and onDetach keep the shared context field, which
 * subclass callbacks read, set only while the fragment is attached.
 */
package com.garvalin.app.shellpark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvalin.app.libbase.BaseFragment;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;

public class BaseParkingLotsListFragment extends BaseFragment
{
    private static final String TAG = BaseParkingLotsListFragment.class.getSimpleName();
    private ListView                    listView;
    /**
     * Set in onAttach and cleared to null in onDetach, so it is non-null only between those two
     * calls.
     */
    protected Context                   context;
    private ShellParkLoadingDialog      loadingDialog;
    private ShellParkNormalDialog1      errorDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view =inflater.inflate(R.layout.fragment_base_parking_lots_list, container, false);
        initListView(view);
        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach()
    {
        this.context = null;
        super.onDetach();
    }

    private void initListView(View view)
    {
        this.listView = (ListView) view.findViewById(R.id.base_fragment_lv);
        //set padding and divider
        // The same pp_20px value sets the padding on all four sides and the gap between rows.
        int padding = getResources().getDimensionPixelOffset(R.dimen.pp_20px);
        listView.setPadding(padding, padding, padding, padding);
        listView.setDividerHeight(padding);
    }

    /**
     * listView is assigned only in onCreateView, so this must run after the view exists.
     */
    public void setListAdapter(ListAdapter listAdapter)
    {
        listView.setAdapter(listAdapter);
    }

    public ListView getListView()
    {
        return listView;
    }

    /**
     * The dialog is built on first use and reused afterwards, so repeated calls show the same
     * instance.
     */
    public void showLoadingDialog()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new ShellParkLoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog()
    {
        // Does nothing when no loading dialog was ever shown.
        if (loadingDialog != null)
        {
            loadingDialog.cancel();
        }
    }

    /**
     * One error dialog is reused; each call replaces its text before showing it again.
     */
    public void showErrorDialog(String text)
    {
        if (errorDialog == null)
        {
            errorDialog = new ShellParkNormalDialog1(getContext());
        }
        errorDialog.setDialogContentText(text);
        errorDialog.show();
    }
}
