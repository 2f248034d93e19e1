/*
 * Searches the buildings of one parking lot as the user types. Each non-empty edit of the search
 * box requests page 1 for the whole text, and reaching the end of the list requests the page after
 * currentPage. Page-1 replies go to FirstBuildingCallback, which replaces the adapter's rows and
 * resets currentPage; later pages go to MoreBuildingCallback, which appends rows and advances it.
 * Each callback keeps the text it was sent for and drops a reply once the box holds other text.
 * Tapping a row opens ShellParkSelectRoomNumActivity with the intent's parking lot id and car
 * number plus the row's building code.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.view.HasLoadMoreListView;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.vo.WankeBuildingRequest;
import com.garvalin.app.shellpark.vo.WankeBuildingResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class ShellParkWankeBuildingSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = ShellParkWankeBuildingSearchActivity.class.getSimpleName();

    private HasLoadMoreListView resultList;
    private View hintLayout;
    private View cleanView;
    private EditText searchEdit;
    private TextView cancelText;
    /**
     * Length of a full page: a reply with fewer rows, e.g. 12, is treated as the last one. This
     * value is only compared with reply lengths and is not set on the request here.
     */
    private static final int PAGE_SIZE = 20;
    private TextView footerText;
    private LoadMoreListener loadMoreListener = new LoadMoreListener();

    private String carNum;
    private String keyword;
    /**
     * Number of the last page shown. A page-1 reply sets it to 1 and each non-empty later page
     * adds one, so a failed request leaves it as it is.
     */
    private int currentPage = 1;
    private boolean hasMore = true;
    private BuildingAdapter adapter;
    private String parkingLotsId;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shellpark_wanke_search);
        // An absent extra gives null, which is passed unchanged into every request and into the
        // next screen's intent.
        parkingLotsId = getIntent().getStringExtra("mParkingLotsID");
        carNum = getIntent().getStringExtra("mCarNum");
        Logger.debug(TAG, "mParkingLotsID = " + parkingLotsId);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        resultList = (HasLoadMoreListView) findViewById(R.id.search_result_lv);

        hintLayout = findViewById(R.id.search_hint_layout);
        cancelText = (TextView) findViewById(R.id.search_cancel_tv);
        cancelText.setOnClickListener(this);

        cleanView = findViewById(R.id.search_clean_view);
        cleanView.setVisibility(View.GONE);
        cleanView.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.search_content_etv);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_load_more, resultList, false);
        footerText = (TextView) footerView;
        // Blank until the first reply sets it to the load-more or no-more text.
        footerText.setText("");
        resultList.addFooterView(footerView, null, false);
        resultList.setLoadMoreEventListener(loadMoreListener);
        // Created once; it holds the rows for the current text across all loaded pages.
        if (adapter == null) {
            adapter = new BuildingAdapter(this);
        }
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Fires on every edit, so typing "ab" sends one page-1 request for "a" and one for "ab". Only
     * the reply whose text still matches the box is used.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (null == s || s.length() <= 0) {
            footerText.setText("");
            cleanView.setVisibility(View.INVISIBLE);
            hintLayout.setVisibility(View.VISIBLE);
            hasMore = true;
            // Detaching the adapter empties the list on screen, but its rows stay in memory until
            // a later page-1 callback clears them and attaches it again.
            resultList.setAdapter(null);
        } else {
            hintLayout.setVisibility(View.INVISIBLE);
            cleanView.setVisibility(View.VISIBLE);
            keyword = s.toString();
            // keyword must be set before loadPage, because both the request and the new callback's
            // saved text read it.
            loadPage(1);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The callback is created here, so it saves the keyword as it stands when this page is asked
     * for.
     */
    private void loadPage(int page) {
        WankeBuildingRequest request = new WankeBuildingRequest();
        request.pageNum = page;
        request.parkingLotsID = parkingLotsId;
        request.building_name = keyword;
        if (1 == page) {
            ParkApi.getWankeBuilding(request, UserSession.getInstance().getToken(), new FirstBuildingCallback());
        } else {
            ParkApi.getWankeBuilding(request, UserSession.getInstance().getToken(), new MoreBuildingCallback());
        }
    }

    /**
     * No header is added and the footer is not selectable, so position is a row index into the
     * adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WankeBuildingResponse building = (WankeBuildingResponse) adapter.getItem(position);
        String buildingCode = building.buildingCode;
        // The extras are put under different keys from the ones read in onCreate.
        Intent intent = new Intent(this,ShellParkSelectRoomNumActivity.class);
        intent.putExtra("parking_lots_id",parkingLotsId);
        intent.putExtra("building_code",buildingCode);
        intent.putExtra("car_num",carNum);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_clean_view:
                // Setting empty text runs onTextChanged, which does the full reset.
                searchEdit.setText("");
                break;
            case R.id.search_cancel_tv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Always asks for currentPage + 1: after page 1 and one more page, currentPage is 2 and page 3
     * is requested.
     */
    private class LoadMoreListener implements HasLoadMoreListView.LoadMoreEventListener {
        @Override
        public void onLoadMore() {
            int newPage = currentPage + 1;
            loadPage(newPage);

        }
    }

    private class MoreBuildingCallback extends HttpCallback<WankeBuildingResponse[]> {
        /** The text this page was asked for; a reply that comes after the text changed is dropped. */
        private final String sentKeyword = keyword;

        /**
         * A failure of a later page does nothing. currentPage is unchanged, so the next
         * end-of-list event asks for the same page again.
         */
        @Override
        protected void onFailure(IOException ex) {

        }

        @Override
        protected void onResponseFailure(int respCode) {
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, WankeBuildingResponse[] buildingPage) {
            Logger.debug(TAG, "onResponseSuccess():" + result.respCode);
            if (!sentKeyword.equals(searchEdit.getText().toString())) {
                return;
            }
            if (buildingPage != null && buildingPage.length > 0) {
                Logger.debug(TAG, "length:" + buildingPage.length);
                adapter.addItems(buildingPage);
                // Advanced only after rows arrive, so the page number tracks what is actually
                // shown.
                currentPage++;
                // A full page of 20 leaves the footer as it is; 13 rows marks the end.
                if (buildingPage.length < PAGE_SIZE) {
                    footerText.setText(R.string.pp_no_more_data);
                    hasMore = false;
                }
            } else {
                footerText.setText(R.string.pp_no_more_data);
                hasMore = false;
            }
        }
    }

    /**
     * Handles page 1 and so owns resetting the list whenever a new text is searched.
     */
    private class FirstBuildingCallback extends HttpCallback<WankeBuildingResponse[]> {
        /** The text this page was asked for; a reply that comes after the text changed is dropped. */
        private final String sentKeyword = keyword;

        @Override
        protected void onFailure(IOException ex) {
            Logger.debug(TAG, "onFailure() e = " + ex.getMessage());
            // Clears only when the box still holds the text this request was for, so a stale
            // failure leaves newer results alone.
            if (sentKeyword.equals(searchEdit.getText().toString())) {
                adapter.clearItems();   // the previous text's rows do not match this one
            }
        }

        @Override
        protected void onResponseFailure(int respCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + respCode);
            if (sentKeyword.equals(searchEdit.getText().toString())) {
                adapter.clearItems();   // the previous text's rows do not match this one
            }
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, WankeBuildingResponse[] buildingPage) {
            Logger.debug(TAG, "onResponseSuccess():" + result.respCode);
            if (!sentKeyword.equals(searchEdit.getText().toString())) {
                return;
            }
            if (buildingPage != null && buildingPage.length > 0) {
                Logger.debug(TAG, "length:" + buildingPage.length);
                // clearItems also attaches the adapter to the list again, undoing the detach done
                // when the text was emptied.
                adapter.clearItems();
                adapter.addItems(buildingPage);
                resultList.setAdapter(adapter);
                // Reset so that the next end-of-list event asks for page 2.
                currentPage = 1;
                // Kept only if the check below does not replace it: 20 rows keep load-more, fewer
                // switch to no-more.
                footerText.setText(R.string.pp_load_more);
                if (buildingPage.length < PAGE_SIZE) {
                    footerText.setText(R.string.pp_no_more_data);
                    hasMore = false;
                }

            } else {
                // An empty or null first page leaves the list empty with the no-more text.
                footerText.setText(R.string.pp_no_more_data);
                adapter.clearItems();
                resultList.setAdapter(adapter);
                hasMore = false;
            }
        }
    }

    /**
     * Holds the rows for the current text in reply order, so positions map straight to list rows.
     */
    private class BuildingAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WankeBuildingResponse> items;

        public BuildingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<WankeBuildingResponse>();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and rebound each time, so no stale name is left on it.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_select_building_item, parent, false);
            }
            bindView(view, position);
            return view;
        }

        /**
         * A null page is ignored. Otherwise its elements are copied onto the end of the list and
         * the list view is told to redraw.
         */
        public void addItems(WankeBuildingResponse[] buildingPage) {
            if (buildingPage != null) {
                items.addAll(Arrays.asList(buildingPage));
                notifyDataSetChanged();
            }
        }

        public void clearItems() {
            items.clear();
            // Attaching here reverses the setAdapter(null) done for an emptied text. It always
            // attaches the activity's single adapter, which is this object.
            resultList.setAdapter(adapter);
            notifyDataSetChanged();
        }

        /**
         * Shows only the building name in the row layout's text view.
         */
        private void bindView(View view, int position) {
            WankeBuildingResponse building = items.get(position);
            String name = building.buildingName;

            TextView nameText = (TextView) view.findViewById(R.id.select_building_tv);
            nameText.setText(name);

        }
    }
}
