/*
 * Shows the signed-in user's saved addresses in a list and lets the user add, edit or delete them.
 * The address list is fetched with the session token in onCreate and again in every onResume, and
 * AddressListCallback replaces the adapter contents on each successful reply. Each row's edit
 * button opens the add/edit screen with the address id. Each row's delete button records the row
 * in selectedAddress and shows a confirm dialog. Confirming sends a delete request, and
 * DeleteAddressCallback removes selectedAddress from the adapter. A footer below the rows holds
 * the add button, and an empty view appears whenever the server returns no addresses.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog0;
import com.garvalin.app.shellpark.vo.AddressListResponse;
import com.garvalin.app.shellpark.vo.DeleteAddressRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class ShellParkCommonAddressListActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkCommonAddressListActivity.class.getSimpleName();

    private AddressAdapter adapter;
    private ListView listView;
    private View emptyView;
    private TextView emptyTipsView;
    /**
     * One callback instance serves every list request, so each reply, from onCreate or from any
     * onResume, goes through the same clear-then-fill path.
     */
    private AddressListCallback listCallback = new AddressListCallback();
    private DeleteAddressCallback deleteCallback = new DeleteAddressCallback();
    private View addAddressButton;
    private boolean shouldReload = false;
    /**
     * Written by showDeleteDialog before the dialog opens. DeleteDialogListener reads it for the
     * request id, and DeleteAddressCallback reads it for the row to remove, so it must still hold
     * the confirmed row when the reply arrives.
     */
    private AddressListResponse selectedAddress;
    /**
     * Created on the first delete tap and reused afterwards, so its texts and listener are set
     * only once.
     */
    private ShellParkNormalDialog0 deleteDialog;
    private ShellParkNormalDialog0.OnDialogBtnClickListener dialogListener
            = new DeleteDialogListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_address);
        initViews();
        // Every branch of AddressListCallback calls dismissLoading, so the spinner shown here
        // always ends when this request finishes or fails.
        showLoading();
        ParkApi.selectUserAddress(
                UserSession.getInstance().getToken(),
                listCallback
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This requests the list each time the screen returns to the front, so changes made on the
        // add/edit screen show up. The success handler clears the adapter before adding, so
        // repeated replies replace the rows instead of appending to them.
        shouldReload = true;
        if (shouldReload) {
            ParkApi.selectUserAddress(
                    UserSession.getInstance().getToken(),
                    listCallback
            );
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.no_common_adress_view);
        emptyTipsView = (TextView) findViewById(R.id.no_common_address_tips_tv);
        listView = (ListView) findViewById(R.id.common_address_lv);
        emptyView = findViewById(R.id.no_common_adress_view);
        emptyTipsView = (TextView) findViewById(R.id.no_common_address_tips_tv);
        View footView = LayoutInflater.from(this)
                .inflate(R.layout.layout_add_address_btn, null, false);
        // The footer is added before setAdapter, which older ListView versions require. It holds
        // the add button, so the button sits after the last row and scrolls with the list.
        listView.addFooterView(footView);
        addAddressButton = footView.findViewById(R.id.add_address_btn);
        // The activity itself is the listener, and the click is routed by view id in onClick
        // below.
        addAddressButton.setOnClickListener(this);
        addAddressButton.setEnabled(true);
        if (adapter == null) {
            adapter = new AddressAdapter(this);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_common_address_list_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_address_btn:
                ActivityUtils
                        .startActivity(this, ShellParkUpdateOrAddAddressActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Backs the ListView with an in-memory list that the callbacks fill and trim. getItemId
     * returns the position, so ids are not stable across reloads or deletions.
     */
    private class AddressAdapter extends BaseAdapter {

        private List<AddressListResponse> list;
        private LayoutInflater inflater;

        public AddressAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            list = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the row and its holder only when there is no recycled view. Binding runs on
         * every call, so a recycled row always gets the text and click targets of the address now
         * at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView =
                        inflater.inflate(R.layout.layout_my_common_address_item, parent, false);
                AddressViewHolder holder = new AddressViewHolder();
                holder.addressText = (TextView) convertView.findViewById(R.id.my_address_tv);
                holder.editButton = (ImageButton) convertView.findViewById(R.id.edit_address_ib);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.del_address_ib);
                convertView.setTag(holder);
            }
            AddressViewHolder holder = (AddressViewHolder) convertView.getTag();
            AddressListResponse addressItem = list.get(position);
            bindAddressItem(holder, addressItem);
            return convertView;
        }

        /**
         * A null array is ignored. The adapter is not notified here, so the caller calls
         * notifyDataSetChanged afterwards.
         */
        public void addAll(AddressListResponse[] datas) {
            if (datas != null) {
                list.addAll(Arrays.asList(datas));
            }
        }

        /**
         * Removal relies on the list's contains/remove, which compare with
         * AddressListResponse.equals. If no entry matches, a delete-failure dialog is shown and
         * the list stays as it was.
         */
        public void removeAddress(AddressListResponse address) {
            if (list != null && list.contains(address)) {
                list.remove(address);
            } else {
                showErrorDialog(getString(R.string.pp_delete_failure));
            }
        }

        public void clearAll() {
            list.clear();
            notifyDataSetChanged();
        }
    }

    private static class AddressViewHolder {
        public TextView addressText;
        public ImageButton editButton;
        public ImageButton deleteButton;
    }

    private class AddressListCallback extends HttpCallback<AddressListResponse[]> {

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult responseResult,
                                         AddressListResponse[] data) {
            dismissLoading();
            Logger.debug(TAG, "onResponseSuccess() data = " + data);
            // Only respCode 0 counts as success. clearAll runs first so the reply replaces
            // whatever an earlier load put in the adapter.
            if (responseResult.respCode == 0) {
                // 请求成功
                adapter.clearAll();
                // A null or zero-length array empties the list and shows both empty views. The
                // footer with the add button is still part of the ListView.
                if (data == null || data.length <= 0) {
                    selectedAddress = new AddressListResponse();
                    emptyTipsView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter.addAll(data);
                    adapter.notifyDataSetChanged();
                    listView.requestLayout();
                    emptyTipsView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                // On a non-zero respCode, the server's description is shown and the empty views
                // appear. The adapter is not cleared, so rows from an earlier load stay in it.
                showErrorDialog(responseResult.respDesc);
                emptyTipsView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class DeleteAddressCallback extends HttpCallback<Object> {

        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(httpResponseCode)));
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult responseResult, Object data) {
            Logger.debug(TAG, "onResponseSuccess() data = " + data);
            dismissLoading();
            // On respCode 0, the confirmed row is removed and the list redrawn. Once the last row
            // is gone (getCount 0), the empty views are shown again.
            if (responseResult.respCode == 0) {
                // 请求成功
                adapter.removeAddress(selectedAddress);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0) {
                    emptyTipsView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                ToastUtils.showToast(ShellParkCommonAddressListActivity.this, "删除成功");
            } else {
                showErrorDialog(responseResult.respDesc);
            }
        }
    }

    private void editAddress(AddressListResponse address) {
        Intent intent = new Intent(this, ShellParkUpdateOrAddAddressActivity.class);
        String id = address.id;
        // The id extra is added only when the address has an id. Without it, the intent carries no
        // extras, the same as the launch from the footer add button.
        if (id != null) {
            intent.putExtra("update_address_id", id);
        }
        startActivity(intent);
    }

    private void showDeleteDialog(AddressListResponse address) {
        selectedAddress = address;
        if (deleteDialog == null) {
            deleteDialog = new ShellParkNormalDialog0(this);
            deleteDialog.setTextId(
                    R.string.pp_del_address_tips, R.string.pp_confirm0, R.string.pp_cancel);
            deleteDialog.setDialogListener(dialogListener);
        }
        deleteDialog.show();
    }

    private void bindAddressItem(AddressViewHolder holder, final AddressListResponse address) {
        if (address != null && holder != null) {
            String addressText = formatAddress(address);
            holder.addressText.setText(addressText);
            // New listeners are created on each bind and capture this row's address, so a recycled
            // view never acts on the address it showed before.
            holder.editButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editAddress(address);
                        }
                    }
            );
            holder.deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(address);
                        }
                    }
            );
        }
    }

    private String formatAddress(AddressListResponse address) {
        // The four parts are joined with no separator, for example "A", "B", "C" and "D" give
        // "ABCD". A null part appears as the text "null", by Java string concatenation.
        return address.province
                + address.city
                + address.district
                + address.address;
    }

    private class DeleteDialogListener implements ShellParkNormalDialog0.OnDialogBtnClickListener {

        @Override
        public void onConfirmBtnClick() {
            // The id comes from selectedAddress, which showDeleteDialog set. The dialog is
            // dismissed before the loading text appears, and deleteCallback dismisses the loading
            // on every outcome.
            DeleteAddressRequest request = new DeleteAddressRequest();
            request.addressID = selectedAddress.id;
            deleteDialog.dismiss();
            showLoadingWithText(getString(R.string.pp_is_loading_delete));
            ParkApi.deleteUserAddress(
                    UserSession.getInstance().getToken(),
                    request,
                    deleteCallback
            );
        }

        @Override
        public void onCancelBtnClick() {
            deleteDialog.dismiss();
        }
    }
}
