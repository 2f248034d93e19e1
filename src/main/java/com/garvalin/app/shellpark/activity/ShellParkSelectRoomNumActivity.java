/*
 * Shows a paged list of rooms for the parking lot and building named in the launching intent. The
 * chosen room, with its house code, project code and name, is forwarded to the info-completion
 * screen. loadPage sends page 1 through RefreshCallback, which replaces the rows, and sends later
 * pages through LoadMoreCallback, which appends. A page shorter than 20 rows, or an empty one,
 * clears hasMore, and onLoadMore then sends no request until a refresh that brings data sets it
 * again. pageNum holds the last page loaded and is shared by onLoadMore and both callbacks.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.WankeHouseNumRequest;
import com.garvalin.app.shellpark.vo.WankeHouseNumResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class ShellParkSelectRoomNumActivity extends ShellParkWankeBaseListViewActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = ShellParkSelectRoomNumActivity.class.getSimpleName();
    private RoomNumAdapter adapter = null;
    private RefreshCallback refreshCallback = new RefreshCallback();
    private LoadMoreCallback loadMoreCallback = new LoadMoreCallback();
    /**
     * Starts true so that the first load-more is allowed. Only RefreshCallback sets it back to
     * true.
     */
    private boolean hasMore = true;
    private String parkingLotsId;//停车场ID
    private String buildingCode;//楼宇ID
    private String carNum;
    /**
     * Starts at 0 and is set to 1 by a refresh that brings data. Load-more asks for pageNum + 1.
     */
    private int pageNum;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras(savedInstanceState);
        initList();
        loadPage(1);
    }
    @Override
    protected int getTitleRes() {
        return R.string.pp_select_room_number;
    }

    @Override
    protected void onLoadMore() {
        // While hasMore is false no request is sent, so the footer keeps its no-more text until a
        // refresh.
        if(hasMore){
            int nextPageNum = pageNum + 1;
            loadPage(nextPageNum);
        }
    }

    @Override
    public void onRefresh() {
        // The footer text is reset here, but hasMore itself is restored only when the refresh
        // response brings rows.
        setLoadMoreText(R.string.pp_load_more);
        loadPage(1);
    }

    @Override
    protected void onSearchClick() {
        Intent intent = new Intent();
        intent.setClass(this,ShellParkWankeHouseSearchActivity.class);
        // The search screen receives the same values under its own extra keys.
        intent.putExtra("park_id",parkingLotsId);
        intent.putExtra("buildingcode",buildingCode);
        intent.putExtra("mCarNum",carNum);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view returns the adapter's element at this position.
        WankeHouseNumResponse wankeHouseNumResponse = (WankeHouseNumResponse) parent.getItemAtPosition(position);
        Intent intent = new Intent(this,ShellParkCompleteInfoActivity.class);
        intent.putExtra("parking_lots_id",parkingLotsId);
        intent.putExtra("car_num",carNum);
        intent.putExtra("building_code",buildingCode);
        intent.putExtra("house_code",wankeHouseNumResponse.houseCode);
        intent.putExtra("project_code",wankeHouseNumResponse.projectCode);
        intent.putExtra("house_name",wankeHouseNumResponse.houseName);
        startActivity(intent);
    }

    private class RoomNumAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<WankeHouseNumResponse> houses;
        public RoomNumAdapter(Context context){
            super();
            inflater = LayoutInflater.from(context);
            houses = new ArrayList<WankeHouseNumResponse>();
        }
        @Override
        public int getCount() {
            return houses==null ? 0 : houses.size();
        }

        @Override
        public Object getItem(int position) {
            return houses==null ? null : houses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0, and selection relies on position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = inflater.inflate(R.layout.layout_select_room_number_item, parent, false);
            }
            bindView(convertView, position);
            return convertView;
        }

        public void addHouses(WankeHouseNumResponse[] housePage){
            // A null page is ignored and no change is signalled.
            if(housePage != null){
                this.houses.addAll(Arrays.asList(housePage));
                notifyDataSetChanged();
            }
        }

        public void clearHouses(){
            this.houses.clear();
            notifyDataSetChanged();
        }
        private void bindView(View convertView, int position) {
            WankeHouseNumResponse wankeHouseNumResponse = houses.get(position);
            String house = wankeHouseNumResponse.houseName;
            TextView roomNumTV = (TextView) convertView.findViewById(R.id.select_room_number_tv);
            roomNumTV.setText(house);
        }
    }
    private void initList() {
        if(adapter == null){
            adapter = new RoomNumAdapter(this);
        }
        setAdapter(adapter);
        setOnItemClickListener(this);
    }
    private void loadPage(int pageNum){
        WankeHouseNumRequest request = new WankeHouseNumRequest();
        request.pageNum = pageNum;
        request.parkingLotsID = parkingLotsId;
        request.buildingCode = buildingCode;
        if(pageNum == 1){
            ParkApi.getWankeHouse(request, UserSession.getInstance().getToken(),refreshCallback);
        }else {
            ParkApi.getWankeHouse(request, UserSession.getInstance().getToken(),loadMoreCallback);
        }
    }
    private class RefreshCallback extends HttpCallback<WankeHouseNumResponse[]> {
        @Override
        protected void onResponseSuccess(Response request, ResponseResult result, WankeHouseNumResponse[] data) {
            Logger.debug(TAG, "onResponseSuccess()");
            // The refresh never looks at the response code and decides from the data array alone.
            if(data != null && data.length > 0){
                Logger.debug(TAG, "length:" + data.length);
                adapter.clearHouses();
                adapter.addHouses(data);
                // The adapter is set on the list again after its data changes.
                setAdapter(adapter);
                pageNum = 1;
                hasMore = true;
                // 20 is treated as the page size. A page of exactly 20 rows keeps paging on, while
                // a page of 13 marks this as the last page and changes the footer.
                if(data.length < 20){
                    hasMore = false;
                    setLoadMoreText(R.string.pp_no_more_data);
                }
            }else{
                // An empty or null first page clears any rows from an earlier load and stops
                // paging.
                adapter.clearHouses();
                setAdapter(adapter);
                hasMore = false;

                setLoadMoreText(R.string.pp_no_more_data);
            }
           // The spinner is stopped on success and on both failure paths.
           setRefreshing(false);

        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            setRefreshing(false);

        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() e = " + e.getMessage());
            setRefreshing(false);

        }
    }
    private class LoadMoreCallback extends HttpCallback<WankeHouseNumResponse[]> {
        @Override
        protected void onResponseSuccess(Response request, ResponseResult result, WankeHouseNumResponse[] data) {
            Logger.debug(TAG, "onResponseSuccess()");
            if(data != null && data.length > 0){
                adapter.addHouses(data);
                // For example, after a refresh pageNum is 1, so load-more requests page 2, and
                // success here makes pageNum 2.
                pageNum++;
                if(data.length < 20){
                    hasMore = false;
                    setLoadMoreText(R.string.pp_no_more_data);
                }
            }else{
                // An empty page here means the previous page held exactly 20 rows. Paging stops
                // and the list is left unchanged.
                hasMore = false;
                setLoadMoreText(R.string.pp_no_more_data);
            }
            setRefreshing(false);

        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            // Failures only log and leave pageNum and hasMore as they were, so the next load-more
            // retries the same page.
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() e = " + e.getMessage());
        }
    }

    /**
     * Values come only from the launching intent, and the bundle argument is not read. A missing
     * extra stays null and is copied as null into each request and into the next screen's intent.
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        parkingLotsId = intent.getStringExtra("parking_lots_id");
        buildingCode = intent.getStringExtra("building_code");
        carNum = intent.getStringExtra("car_num");
    }
}
