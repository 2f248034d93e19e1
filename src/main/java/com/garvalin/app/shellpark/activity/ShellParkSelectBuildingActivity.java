/*
 * Shows a paged list of buildings for the parking lot named in the launching intent, and forwards
 * the chosen building to the room-number screen. loadPage sends page 1 through RefreshCallback,
 * which replaces the adapter's rows, and sends later pages through LoadMoreCallback, which appends
 * to them. The pageNum field holds the last page loaded. onLoadMore reads it to ask for the next
 * page, and the two callbacks set it or advance it. The parking-lot id and car number are passed
 * on unchanged to the next screen and to the search screen.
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
import com.garvalin.app.shellpark.vo.WankeBuildingRequest;
import com.garvalin.app.shellpark.vo.WankeBuildingResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class ShellParkSelectBuildingActivity extends ShellParkWankeBaseListViewActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = ShellParkSelectBuildingActivity.class.getSimpleName();
    private BuildingAdapter adapter;
    /**
     * Each callback object is created once and reused for every request, so a response is routed
     * by which object was passed, not by its page number.
     */
    private RefreshCallback refreshCallback = new RefreshCallback();
    private LoadMoreCallback loadMoreCallback = new LoadMoreCallback();
    private String parkingLotsId;
    private String carNum;
    /**
     * Starts at 0 and becomes 1 only after a refresh succeeds. A load-more before that asks for
     * page 1 and so takes the refresh path.
     */
    private int pageNum;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras(savedInstanceState);
        initList();
        // The first page is requested at once, and the list stays empty until RefreshCallback
        // fills it.
        loadPage(1);
    }

    /**
     * Values come only from the launching intent, and the bundle argument is not read.
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        Intent intent=this.getIntent();
        parkingLotsId=intent.getStringExtra("parking_lots_id");
        carNum=intent.getStringExtra("car_num");
    }

    private void initList() {
        if(adapter == null){
            adapter = new BuildingAdapter(this);
        }
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    private void loadPage(int pageNum) {
        WankeBuildingRequest request=new WankeBuildingRequest();
        request.pageNum=pageNum;
        request.parkingLotsID=parkingLotsId;
        // Page 1 replaces the list and any other page appends, so the callback chosen here decides
        // whether the existing rows are kept.
        if(pageNum==1){
            ParkApi.getWankeBuilding(request, UserSession.getInstance().getToken(),refreshCallback);
        }else {
            ParkApi.getWankeBuilding(request,UserSession.getInstance().getToken(),loadMoreCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's list directly, so the code comes from the same
        // element that bindView displayed in that row.
        String buildingCode = ((WankeBuildingResponse) adapter.getItem(position)).buildingCode;
        Intent intent = new Intent(this,ShellParkSelectRoomNumActivity.class);
        intent.putExtra("parking_lots_id",parkingLotsId);
        intent.putExtra("building_code",buildingCode);
        intent.putExtra("car_num",carNum);
        startActivity(intent);
    }

    /**
     * Holds the buildings in the order they were loaded, one row per element showing the building
     * name. The list grows only through addBuildings and empties only through clearBuildings.
     */
    private class BuildingAdapter extends BaseAdapter{

        private List<WankeBuildingResponse> buildings;
        private LayoutInflater inflater;

        public BuildingAdapter(Context context){
            super();
            inflater = LayoutInflater.from(context);
            buildings = new ArrayList<WankeBuildingResponse>();
        }

        @Override
        public int getCount() {
            return buildings==null ? 0 : buildings.size();
        }

        @Override
        public Object getItem(int position) {
            return buildings==null ? null : buildings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                // A recycled row is reused as it is, and bindView overwrites its text on every
                // call, so no stale name survives.
                convertView = inflater.inflate(R.layout.layout_select_building_item, parent, false);
            }
            bindView(convertView, position);
            return convertView;
        }

        public void addBuildings(WankeBuildingResponse[] array) {
            // A null page is ignored without notifying the list.
            if(array != null){
                buildings.addAll(Arrays.asList(array));
                notifyDataSetChanged();
            }
        }

        public void clearBuildings(){
            this.buildings.clear();
            notifyDataSetChanged();
        }

        private void bindView(View convertView, int position) {
            WankeBuildingResponse wankeBuildingResponse = buildings.get(position);
            String buildingName = wankeBuildingResponse.buildingName;
            TextView buildingNameTV = (TextView) convertView.findViewById(R.id.select_building_tv);
            buildingNameTV.setText(buildingName);
        }
    }

    private class RefreshCallback extends HttpCallback<WankeBuildingResponse[]>{
        @Override
        protected void onResponseSuccess(Response request, ResponseResult result, WankeBuildingResponse[] data){
            Logger.debug(TAG,"onResponseSuccess()");
            // Only response code 0 replaces the rows and resets pageNum. Any other code leaves the
            // old rows and the page counter untouched.
            if (result.respCode==0){
                adapter.clearBuildings();
                adapter.addBuildings(data);
                pageNum=1;
            }
            // The spinner is stopped on success, on HTTP failure and on I/O failure alike.
            setRefreshing(false);
        }

        @Override
        protected void onResponseFailure(int httpResponseCode){
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
            setRefreshing(false);
        }

        @Override
        protected void onFailure(IOException e){
            Logger.debug(TAG, "onFailure() e = " + e.getMessage());
            setRefreshing(false);
        }


    }

    private class LoadMoreCallback extends HttpCallback<WankeBuildingResponse[]>{
        @Override
        protected void onResponseSuccess(Response request, ResponseResult result, WankeBuildingResponse[] data){
            Logger.debug(TAG, "onResponseSuccess() json = " + result.message);
            // Code 0 appends and advances the page, so pageNum 2 becomes 3 once page 3 arrives.
            // Code 30018 only switches the footer text, and any other code does nothing.
            switch (result.respCode){
                case 0:
                    adapter.addBuildings(data);
                    pageNum++;
                    break;
                case 30018:
                    setLoadMoreText(R.string.pp_no_more_data);
                    break;
            }
        }

        @Override
        protected void onResponseFailure(int httpResponseCode){
            // Failures only log and leave pageNum as it was, so the next load-more asks for the
            // same page again.
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + httpResponseCode);
        }

        @Override
        protected void onFailure(IOException e){
            Logger.debug(TAG, "onFailure() message = " + e.getMessage());
        }


    }

    @Override
    protected int getTitleRes() {
        return R.string.pp_select_building;
    }

    @Override
    protected void onSearchClick() {
        Intent intent = new Intent();
        intent.setClass(this,ShellParkWankeBuildingSearchActivity.class);
        // The search screen receives the same values under its own extra keys.
        intent.putExtra("mParkingLotsID",parkingLotsId);
        intent.putExtra("mCarNum",carNum);
        startActivity(intent);
    }

    @Override
    protected void onLoadMore() {
        Logger.debug(TAG,"onLoadMore()");
        int nextPageNum = pageNum + 1;
        loadPage(nextPageNum);
    }

    @Override
    public void onRefresh() {
        // The footer text is reset first, so a list whose footer said there was no more data shows
        // the load-more text again.
        setLoadMoreText(R.string.pp_load_more);
        loadPage(1);
    }
}
