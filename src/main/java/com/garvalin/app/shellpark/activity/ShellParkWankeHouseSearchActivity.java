/*
 * Searches the houses in one building of a parking lot as the user types. Each non-empty edit
 * requests page 1 for the whole text, and the end of the list requests the page after currentPage
 * while hasMore is true. FirstHouseCallback replaces the adapter's rows and uses the page size to
 * decide whether paging may go on. MoreHouseCallback appends rows, advances currentPage and can
 * stop paging. Both callbacks keep the text they were sent for and ignore replies once the box has
 * changed. A tapped row opens ShellParkCompleteInfoActivity with the intent's lot, building and
 * car values and the house's own codes and name.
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
import com.garvalin.app.shellpark.vo.WankeHouseNumRequest;
import com.garvalin.app.shellpark.vo.WankeHouseNumResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class ShellParkWankeHouseSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = ShellParkWankeHouseSearchActivity.class.getSimpleName();

    private HasLoadMoreListView resultList;
    private View hintLayout;
    private View cleanView;
    private EditText searchEdit;
    private TextView cancelText;
    /**
     * A reply shorter than this, e.g. 8 rows, ends paging. It is only compared with reply lengths.
     */
    private static final int PAGE_SIZE = 20;
    private TextView footerText;
    private LoadMoreListener loadMoreListener = new LoadMoreListener();

    private String buildingCode;
    private String carNum;
    private String keyword;
    /**
     * Last page shown: a page-1 reply resets it to 1, and each non-empty later page raises it by
     * one.
     */
    private int currentPage = 1;
    /**
     * Gate for load-more. An emptied text, the clean button and a full first page set it to true;
     * any short or empty page clears it.
     */
    private boolean hasMore = true;
    private HouseAdapter adapter;
    private String parkingLotsId;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shellpark_wanke_search);
        // Extras are read before initViews, so they are in place before any typing can start a
        // request.
        readIntentExtras(savedInstanceState);
        initViews();
    }

    private void readIntentExtras(Bundle savedInstanceState) {
         Intent intent = getIntent();
        // Missing extras come back null and are passed through unchanged into requests and into
        // the next screen.
        parkingLotsId = intent.getStringExtra("park_id");
        buildingCode = intent.getStringExtra("buildingcode");
        carNum = intent.getStringExtra("mCarNum");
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
        // Hidden until there is text to clear.
        cleanView.setVisibility(View.GONE);
        cleanView.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.search_content_etv);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_load_more, resultList, false);
        footerText = (TextView) footerView;
        footerText.setText("");
        resultList.addFooterView(footerView, null, false);
        resultList.setLoadMoreEventListener(loadMoreListener);
        // One adapter for the activity's whole life; after an emptied text, the page-1 success
        // path attaches it again.
        if (adapter == null) {
            adapter = new HouseAdapter(this);
        }
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text resets the screen: footer blank, hint shown and paging allowed again. The
        // list is detached, while the adapter keeps its rows.
        if (null == s || s.length() <= 0) {
            footerText.setText("");
            cleanView.setVisibility(View.INVISIBLE);
            hintLayout.setVisibility(View.VISIBLE);
            hasMore = true;
            resultList.setAdapter(null);
        } else {
            hintLayout.setVisibility(View.INVISIBLE);
            cleanView.setVisibility(View.VISIBLE);
            // Must come before loadPage, which puts keyword into the request and into the
            // callback's saved text.
            keyword = s.toString();
            loadPage(1);
        }
    }

    /**
     * Every request is limited to the lot and building from the intent; the page number picks the
     * callback type.
     */
    private void loadPage(int page) {
        WankeHouseNumRequest request = new WankeHouseNumRequest();
        request.pageNum = page;
        request.parkingLotsID = parkingLotsId;
        request.buildingCode = buildingCode;
        request.house_name = keyword;
        if (1 == page) {
            ParkApi.getWankeHouse(request, UserSession.getInstance().getToken(), new FirstHouseCallback());
        } else {
            ParkApi.getWankeHouse(request, UserSession.getInstance().getToken(), new MoreHouseCallback());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the list. The footer was added as non-selectable, so the item here
        // is a house.
        WankeHouseNumResponse house = (WankeHouseNumResponse) parent.getItemAtPosition(position);
        Intent intent = new Intent(this,ShellParkCompleteInfoActivity.class);
        intent.putExtra("parking_lots_id",parkingLotsId);
        intent.putExtra("car_num",carNum);
        intent.putExtra("building_code",buildingCode);
        intent.putExtra("house_code", house.houseCode);
        intent.putExtra("project_code", house.projectCode);
        intent.putExtra("house_name", house.houseName);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_clean_view:
                // Empty text triggers onTextChanged, which resets the screen and paging.
                searchEdit.setText("");
                hasMore = true;
                break;
            case R.id.search_cancel_tv:
                finish();
                break;
            default:
                break;
        }
    }

    private class LoadMoreListener implements HasLoadMoreListView.LoadMoreEventListener {
        @Override
        public void onLoadMore() {
            // Paging stops once a short or empty page has set hasMore to false. It starts again
            // when a new text's first page is full, or after the text is emptied.
            if(hasMore){
                // E.g. currentPage 3 asks for page 4. If that request fails, currentPage stays 3
                // and the next event asks for page 4 again.
                int newPage = currentPage + 1;
                loadPage(newPage);
            }
        }
    }

    /**
     * A failure of a later page is only logged and changes neither the rows nor the paging state.
     */
    private class MoreHouseCallback extends HttpCallback<WankeHouseNumResponse[]> {
        /** The text this page was asked for; a reply that comes after the text changed is dropped. */
        private final String sentKeyword = keyword;

        @Override
        protected void onFailure(IOException ex) {
            Logger.debug(TAG, "onFailure() e = " + ex.getMessage());
        }

        @Override
        protected void onResponseFailure(int respCode) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode = " + respCode);
        }

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, WankeHouseNumResponse[] housePage) {
            Logger.debug(TAG, "data:" + housePage);
            if (!sentKeyword.equals(searchEdit.getText().toString())) {
                return;
            }
            // Rows are appended after those already shown. A full page of 20 keeps load-more,
            // while 5 rows show no-more and stop paging.
            if (housePage != null && housePage.length > 0) {
                adapter.addItems(housePage);
                footerText.setText(R.string.pp_load_more);
                currentPage++;
                if (housePage.length < PAGE_SIZE) {
                    footerText.setText(R.string.pp_no_more_data);
                    hasMore = false;
                }
            } else {
                // An empty or null page means nothing is left.
                footerText.setText(R.string.pp_no_more_data);
                hasMore = false;
            }
        }
    }

    /**
     * Starts the results for a new text; on failure it empties the list only if that text is still
     * current.
     */
    private class FirstHouseCallback extends HttpCallback<WankeHouseNumResponse[]> {
        /** The text this page was asked for; a reply that comes after the text changed is dropped. */
        private final String sentKeyword = keyword;

        @Override
        protected void onFailure(IOException ex) {
            Logger.debug(TAG, "onFailure() e = " + ex.getMessage());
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
        protected void onResponseSuccess(Response response, ResponseResult result, WankeHouseNumResponse[] housePage) {
            Logger.debug(TAG, "onResponseSuccess():" + result.respCode);
            // A reply for text the user has since changed is dropped, so it cannot overwrite newer
            // rows.
            if (!sentKeyword.equals(searchEdit.getText().toString())) {
                return;
            }
            if (housePage != null && housePage.length > 0) {
                Logger.debug(TAG, "length:" + housePage.length);
                // clearItems here does not reattach the adapter, so the next line attaches it
                // again after an emptied text set it to null.
                adapter.clearItems();
                adapter.addItems(housePage);
                resultList.setAdapter(adapter);
                currentPage = 1;
                // Reopens paging that a short page for an earlier text may have closed. The check
                // below closes it again if this page is short too.
                hasMore = true;
                footerText.setText(R.string.pp_load_more);
                if (housePage.length < PAGE_SIZE) {
                    footerText.setText(R.string.pp_no_more_data);
                    hasMore = false;
                }

            } else {
                // No match: the list is empty, the footer shows no-more, and paging stays closed
                // until a full first page or an emptied text.
                footerText.setText(R.string.pp_no_more_data);
                adapter.clearItems();
                resultList.setAdapter(adapter);
                hasMore = false;
            }
        }
    }

    /**
     * Holds the rows for the current text in reply order, drawn with the building row layout but
     * showing the house name.
     */
    private class HouseAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WankeHouseNumResponse> items;

        public HouseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<WankeHouseNumResponse>();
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
            // The click handler goes by position, so the id is not used there.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one; bindView overwrites its text every time.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_select_building_item, parent, false);
            }
            bindView(view, position);
            return view;
        }

        /**
         * A null page is skipped. Otherwise the page's elements are appended and the list is
         * redrawn.
         */
        public void addItems(WankeHouseNumResponse[] housePage) {
            if (housePage != null) {
                items.addAll(Arrays.asList(housePage));
                notifyDataSetChanged();
            }
        }

        /**
         * Only empties the rows and redraws; the list keeps whatever adapter it had, even none.
         */
        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        private void bindView(View view, int position) {
            WankeHouseNumResponse house = items.get(position);
            String name = house.houseName;

            TextView nameText = (TextView) view.findViewById(R.id.select_building_tv);
            nameText.setText(name);

        }
    }
}
