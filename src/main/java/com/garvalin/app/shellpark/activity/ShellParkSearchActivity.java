/*
 * Lets the user search Baidu POIs within a city and pick one, and returns that place's latitude
 * and longitude to the caller as the activity result. While the search box is empty, a
 * swipe-deletable list of previously picked places loaded from shared preferences is shown. Typing
 * runs a city search on every change and swaps the history list for the results list. Picking from
 * either list adds the place to the front of the stored history.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.libcommon.util.SpUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.adapter.SearchResultAdapter;
import com.garvalin.app.shellpark.vo.BaiduMapSearchInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShellParkSearchActivity extends BaseActivity implements View.OnClickListener
{
	private static final String logTag = ShellParkSearchActivity.class.getSimpleName();
	private EditText searchEditText;
	private View searchHintLayout;
	private SearchTextWatcher searchTextWatcher;
	private View cleanButtonView;
	private TextView cancelTextView;
	private PoiSearch poiSearch;
	/**
	 * Taken from the "my_city" extra. The text watcher fills in a fixed default when it is null,
	 * before the first search.
	 */
	private String city;
	private ListView resultListView;
	private ResultItemClickListener itemClickListener = new ResultItemClickListener();
	private PoiResultListener poiResultListener = new PoiResultListener();
	private HistoryMenuItemClickListener menuItemListener = new HistoryMenuItemClickListener();
	private View historyLayout;
	/**
	 * Stays null when no history has been stored; ResultItemClickListener creates it on the first
	 * pick. The newest pick sits at index 0.
	 */
	private List<BaiduMapSearchInfo> searchHistory;
	private SwipeMenuListView historyListView;
	private SearchResultAdapter historyAdapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewGroup rootViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.activity_shellpark_search, null, false);
		if (DeviceUtil.supportsTranslucentStatus())
		{
			// With a translucent status bar, the layout would otherwise draw under it, so it is
			// pushed down by the status bar's height and given an opaque background.
			rootViewGroup.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
			rootViewGroup.setBackgroundResource(R.color.colorLightWhite);
		}
		setContentView(rootViewGroup);
		city = getIntent().getStringExtra("my_city");
		loadSearchHistory();
		initViews();
	}

	private void loadSearchHistory()
	{
		String searchHistoryItems = SpUtils.getString(this, getPackageName(),
				"Search_history_poi");
		// With no stored value the list stays null, and showHistory then hides the history list.
		if (searchHistoryItems != null)
		{
			searchHistory = JSON.parseArray(searchHistoryItems, BaiduMapSearchInfo.class);
		}
	}

	// removes duplicates and keeps at most 10 entries
	private List<PoiInfo> toPoiInfos(List<BaiduMapSearchInfo> baiduMapSearchInfos)
	{
		List<PoiInfo> poiInfos = null;
		if (baiduMapSearchInfos != null)
		{
			List<BaiduMapSearchInfo> uniqueItems = new ArrayList<BaiduMapSearchInfo>();
			poiInfos = new ArrayList<PoiInfo>();
			for (BaiduMapSearchInfo baiduMapSearchInfo : baiduMapSearchInfos)
			{
				// Duplicates are judged by BaiduMapSearchInfo's equals, and the first occurrence
				// is kept. Since new picks are inserted at the front, this keeps the most recent
				// copy.
				if (!uniqueItems.contains(baiduMapSearchInfo))
				{
					uniqueItems.add(baiduMapSearchInfo);
				}
			}
			for (BaiduMapSearchInfo baiduMapSearchInfo : uniqueItems)
			{
				PoiInfo poiInfo = new PoiInfo();
				poiInfo.name = baiduMapSearchInfo.name;
				poiInfo.address = baiduMapSearchInfo.address;
				poiInfo.location = new LatLng(baiduMapSearchInfo.latitude, baiduMapSearchInfo.longitude);
				// Only the first 10 unique entries are turned into rows. For example, 14 stored
				// picks with 3 repeats give 11 unique entries, of which the newest 10 are shown.
				// The stored list itself is not trimmed.
				if (poiInfos.size() < 10)
				{
					poiInfos.add(poiInfo);
				}
			}
		}
		return poiInfos;
	}

	@Override
	protected void onDestroy()
	{
		if (poiSearch != null)
		{
			// The PoiSearch instance is created in initViews and released here when the activity
			// goes away.
			poiSearch.destroy();
		}
		super.onDestroy();
	}

	private void initViews()
	{
		searchTextWatcher = new SearchTextWatcher();
		searchEditText = (EditText) findViewById(R.id.search_content_etv);
		searchEditText.addTextChangedListener(searchTextWatcher);
		searchHintLayout = findViewById(R.id.search_hint_layout);
		cancelTextView = (TextView) findViewById(R.id.search_cancel_tv);
		cancelTextView.setOnClickListener(this);
		cleanButtonView = findViewById(R.id.search_clean_view);
		cleanButtonView.setVisibility(View.GONE);
		cleanButtonView.setOnClickListener(this);
		poiSearch = PoiSearch.newInstance();
		historyLayout = findViewById(R.id.search_history);
		poiSearch.setOnGetPoiSearchResultListener(poiResultListener);
		resultListView = (ListView) findViewById(R.id.map_serach_result_lv);
		resultListView.setOnItemClickListener(itemClickListener);
		initHistoryList();
	}

	private void initHistoryList()
	{
		historyListView = (SwipeMenuListView) findViewById(R.id.search_history_lv);
		historyListView.setOnItemClickListener(itemClickListener);
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{

				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(R.color.colorRed);
				openItem.setWidth(getResources().getDimensionPixelSize(R.dimen.pp_118px));
				openItem.setTitle(R.string.pp_delete);
				openItem.setTitleColor(Color.WHITE);
				openItem.setTitleSize(getResources().getDimensionPixelSize(R.dimen.pp_8px));
				menu.addMenuItem(openItem);

			}
		};

		historyListView.setMenuCreator(creator);
		historyListView.setOnMenuItemClickListener(menuItemListener);
		historyListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		// The activity starts in history mode, because the search box is empty.
		showHistory(true);
	}

	private void showHistory(boolean show)
	{
		if (show)
		{
			historyLayout.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
			// The adapter is rebuilt from searchHistory every time history mode is entered, so it
			// reflects picks and deletions saved earlier.
			List<PoiInfo> poiInfos = toPoiInfos(searchHistory);
			if (poiInfos != null && poiInfos.size() > 0)
			{
				historyAdapter = new SearchResultAdapter(this, poiInfos);
				historyListView.setAdapter(historyAdapter);
			}
			else
			{
				historyListView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			historyLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.search_cancel_tv:
			{
				finish();
				break;
			}
			case R.id.search_clean_view:
			{
				searchEditText.setText("");
				break;
			}
		}
	}

	private class PoiResultListener implements OnGetPoiSearchResultListener
	{
		@Override
		public void onGetPoiResult(PoiResult result)
		{
			if (result != null && resultListView != null)
			{
				// A null POI list becomes an empty list, so a search with no hits clears the old
				// results instead of leaving them in place.
				List<PoiInfo> allPois = result.getAllPoi() != null ? result.getAllPoi() : new ArrayList<PoiInfo>();
				Iterator<PoiInfo> iterator = allPois.iterator();
				while (iterator.hasNext())
				{
					PoiInfo poiInfo = iterator.next();
					// Entries without a location are dropped because toSearchInfo reads
					// location.latitude and location.longitude from the picked row.
					if (poiInfo.location == null)
					{
						iterator.remove();
					}
				}
				SearchResultAdapter resultAdapter = new SearchResultAdapter(ShellParkSearchActivity.this, allPois);
				resultListView.setAdapter(resultAdapter);
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
		{

		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult)
		{

		}
	}

	private BaiduMapSearchInfo toSearchInfo(AdapterView<?> parent, int position)
	{
		// This works for both list views, because both adapters are SearchResultAdapter instances
		// that hold PoiInfo items.
		PoiInfo poiInfo = (PoiInfo) parent.getAdapter().getItem(position);
		BaiduMapSearchInfo baiduMapSearchInfo = null;
		if (poiInfo != null)
		{
			baiduMapSearchInfo = new BaiduMapSearchInfo();
			baiduMapSearchInfo.name = poiInfo.name;
			baiduMapSearchInfo.address = poiInfo.address;
			baiduMapSearchInfo.latitude = poiInfo.location.latitude;
			Logger.debug(logTag, "latitude:" + String.valueOf(poiInfo.location.latitude));
			baiduMapSearchInfo.longitude = poiInfo.location.longitude;
			Logger.debug(logTag, "longitude:" + String.valueOf(poiInfo.location.longitude));
		}
		return baiduMapSearchInfo;
	}

	private class ResultItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * The same listener serves the results list and the history list, so picking a history
		 * entry also adds it to the front again. Duplicates are hidden later by toPoiInfos.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent();
			BaiduMapSearchInfo baiduMapSearchInfo = toSearchInfo(parent, position);

			//历史记录
			if (searchHistory == null)
			{
				searchHistory = new ArrayList<BaiduMapSearchInfo>();
			}
			searchHistory.add(0, baiduMapSearchInfo);
			// The whole history list is saved as formatted JSON under "Search_history_poi", the
			// key loadSearchHistory reads.
			String searchHistoryItems = JSON.toJSONString(searchHistory, true);
			SpUtils.putString(ShellParkSearchActivity.this, getPackageName(), "Search_history_poi",
					searchHistoryItems);
			// The caller receives only the coordinates, as double extras under "latitude" and
			// "longitude", together with RESULT_OK.
			intent.putExtra("latitude", baiduMapSearchInfo.latitude);
			intent.putExtra("longitude", baiduMapSearchInfo.longitude);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private class SearchTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Clearing the text returns to history mode and hides the clean button. Any other text
			// starts a new search.
			if (s == null || s.length() == 0)
			{
				searchHintLayout.setVisibility(View.VISIBLE);
				cleanButtonView.setVisibility(View.INVISIBLE);
				showHistory(true);
			}
			else
			{
				searchHintLayout.setVisibility(View.INVISIBLE);
				cleanButtonView.setVisibility(View.VISIBLE);
				if (city == null)
				{
					city = "\u6df1\u5733";
				}
				if (poiSearch != null)
				{
					// The keyword is trimmed and a search is started on every text change. Results
					// arrive later through PoiResultListener.
					poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(s.toString().trim()));
				}
				showHistory(false);
			}
		}
	}

	private class HistoryMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener
	{
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
		{
			// Does nothing until a history adapter exists, which happens only when history mode
			// had at least one entry to show.
			if (historyAdapter != null && searchHistory != null)
			{
				//历史记录
				PoiInfo poiInfo = historyAdapter.getItemAt(position);
				historyAdapter.removeItem(position);
				// Setting the same adapter again redraws the list without the removed row.
				historyListView.setAdapter(historyAdapter);
				Iterator<BaiduMapSearchInfo> iterator = searchHistory.iterator();
				while (iterator.hasNext())
				{
					BaiduMapSearchInfo searchInfo = iterator.next();
					// Every stored entry with the same name is removed, not just one. This
					// includes duplicates that toPoiInfos had hidden, so the row cannot reappear
					// the next time history mode is shown.
					if (searchInfo.name.equals(poiInfo.name))
					{
						iterator.remove();
					}
				}
				SpUtils.putString(ShellParkSearchActivity.this, getPackageName(), "Search_history_poi",
						JSON.toJSONString(searchHistory, true));
			}
			// Returning true reports the swipe-menu click as handled.
			return true;
		}
	}
}
