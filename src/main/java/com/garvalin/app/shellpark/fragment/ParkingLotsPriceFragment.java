/*
 * Lists the cached parking lots with the cheapest first-hour cost first and opens a detail screen
 * for the one tapped. onResume builds ParkingLotsAdapter once, when ParkingLotsCache first has
 * data. The adapter sorts a copy of the cached array with CostComparator, draws each row through a
 * ViewHolder and, on a tap, shows the loading dialog and asks ParkApi for that lot's details.
 * ParkingLotsDetailCallback then hides the dialog and either starts
 * ShellParkParkingLotsDetailActivity or shows an error dialog.
 */
package com.garvalin.app.shellpark.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.activity.ShellParkParkingLotsDetailActivity;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.ParkingLotsCache;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailRequest;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailResponse;
import com.garvalin.app.shellpark.vo.ParkingLotsInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.Response;

public class ParkingLotsPriceFragment extends BaseParkingLotsListFragment
{

    private static final String TAG = ParkingLotsPriceFragment.class.getSimpleName();
    private ParkingLotsDetailCallback detailCallback = new ParkingLotsDetailCallback();
    private ParkingLotsAdapter adapter;

    /**
     * Acts as both adapter and item-click listener, so a clicked position indexes infos directly.
     */
    private class ParkingLotsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        private LayoutInflater inflater;
        private ParkingLotsInfo[] infos;
        private CostComparator comparator = new CostComparator();

        public ParkingLotsAdapter(Context context)
        {
            this.inflater = LayoutInflater.from(context);
            // Sorts a copy of the cached array, which the map and the distance tab share. onResume
            // checks it is non-null before construction.
            ParkingLotsInfo[] infos = ParkingLotsCache.getInstance().getParkingLots().clone();
            // A non-numeric, non-empty firstCost makes the comparator's parseDouble throw
            // NumberFormatException, which propagates out of this constructor to onResume.
            Arrays.sort(infos, comparator);
            this.infos = infos;
        }

        @Override
        public int getCount()
        {
            return infos == null ? 0 : infos.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null; rows and clicks read infos by position, not through getItem.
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
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows skip the findViewById calls.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.layout_parking_lots_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.map_parking_lot_name_tv);
                holder.spacesView = (TextView) convertView.findViewById(R.id.map_parking_lot_parking_spaces_count_tv);
                holder.feeView = (TextView) convertView.findViewById(R.id.map_parking_lot_first_hour_fee_tv);
                holder.payIconView = convertView.findViewById(R.id.map_parking_lot_pay_online_icon_view);
                holder.distanceView = (TextView) convertView.findViewById(R.id.map_parking_lot_distance_tv);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            bindView(holder, infos[position]);
            return convertView;
        }

        private void bindView(ViewHolder holder, ParkingLotsInfo info)
        {
            holder.nameView.setText(info.parkingLotsName);
            // The row shows distance too, even though this tab orders by cost.
            holder.distanceView.setText(getString(R.string.pp_metre, String.valueOf(info.distance)));
            // firstCost is a string passed into pp_yuan unchanged, including when it is empty.
            holder.feeView.setText(getString(R.string.pp_yuan, info.firstCost));
            holder.spacesView.setText(getString(R.string.pp_ge, info.remainSpaceCount));
            // The checked icon appears only when isSupportOnlinePay is exactly 1.
            holder.payIconView.setBackgroundResource(info.isSupportOnlinePay == 1
                    ? R.drawable.shellpark_icon_checked : R.drawable.garvalin_cb_unchecked);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The loading dialog stays visible until ParkingLotsDetailCallback hides it.
            showLoadingDialog();
            ParkingLotsDetailRequest request = new ParkingLotsDetailRequest();
            request.parkID = infos[position].parkingLotsID;
            ParkApi.getParkingLotDetail(request, detailCallback);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Once built, the adapter is kept, so later cache changes are not re-sorted into this
        // list; a null cache leaves the list empty until some later resume.
        if (adapter == null && ParkingLotsCache.getInstance().getParkingLots() != null)
        {
            adapter = new ParkingLotsAdapter(getContext());
            getListView().setOnItemClickListener(adapter);
            setListAdapter(adapter);
        }
    }

    /**
     * Orders lots by numeric first-hour cost, lowest first, with empty costs last.
     */
    private class CostComparator implements Comparator
    {
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareFirstCost((ParkingLotsInfo) lhs, (ParkingLotsInfo) rhs);
        }

        public int compareFirstCost(ParkingLotsInfo lhs, ParkingLotsInfo rhs)
        {
            // Identical references and any null entry compare as 0, so null elements never reach
            // the field reads below.
            if (lhs == rhs || lhs == null || rhs == null)
                return 0;
            // An empty firstCost sorts after every cost, and ties only with another empty one.
            if (TextUtils.isEmpty(lhs.firstCost) || TextUtils.isEmpty(rhs.firstCost))
                return Boolean.compare(TextUtils.isEmpty(lhs.firstCost), TextUtils.isEmpty(rhs.firstCost));
            // Worked case: "8" against "12.5" parses to 8.0 and 12.5, 8.0 - 12.5 < 0, so the
            // result is -1 and the 8 lot sorts first. With "5" against "", the Boolean.compare
            // above gives compare(false, true) = -1, so the priced lot also comes first.
            double d1 = Double.parseDouble(lhs.firstCost);
            double d2 = Double.parseDouble(rhs.firstCost);
            if (d1 - d2 < 0)
            {
                return -1;
            }
            else if (d1 == d2)
                return 0;
            else
                return 1;
        }

    }

    private class ViewHolder
    {
        public TextView nameView;
        public View payIconView;
        public TextView spacesView;
        public TextView feeView;
        public TextView distanceView;
    }

    /**
     * Same flow as the distance tab's callback: every path cancels the loading dialog, and only
     * code 0 with a body opens the detail screen.
     */
    private class ParkingLotsDetailCallback extends HttpCallback<ParkingLotsDetailResponse>
    {

        @Override
        protected void onFailure(IOException e)
        {
            showErrorDialog(getString(R.string.pp_network_bad));
            hideLoadingDialog();
        }

        @Override
        protected void onResponseFailure(int code)
        {
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
            hideLoadingDialog();
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, ParkingLotsDetailResponse data)
        {
            // Cancelled before branching, so neither the error dialog nor the new activity appears
            // while the loading dialog is still up.
            hideLoadingDialog();
            // Code 0 without a body counts as no data.
            if (result == null || result.respCode == 0 && data == null)
            {
                showErrorDialog(getString(R.string.pp_return_data_null));
                return;
            }
            Logger.debug(TAG, "onResponseSuccess()");
            if (result.respCode == 0)
            {
                // The extras carry the detail object, its parkID, the session location as the
                // source point and a LatLng built from the lot's coordinates as the destination.
                Intent intent = new Intent();
                intent.setClass(context, ShellParkParkingLotsDetailActivity.class);
                intent.putExtra("parking_lots_detail", data);
                intent.putExtra("parking_lots_id", data.parkID);
                intent.putExtra("src_latlng", UserSession.getInstance().getLocation());
                intent.putExtra("dst_latlng", new LatLng(data.latitude, data.longitude));
                ActivityUtils.startActivity(context, intent);
            }
            else
            {
                // Any nonzero respCode shows the server-supplied respDesc.
                showErrorDialog(result.respDesc);
            }
        }
    }
}
