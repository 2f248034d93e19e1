/*
 * Shows the search layout and holds its result list, hint area and search box. This class sets up
 * no listener, adapter or request, so typing does nothing here.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.shellpark.R;

public class ShellParkWankeSearchActivity extends BaseActivity {

    private static final String TAG = ShellParkWankeSearchActivity.class.getSimpleName();

    private ListView resultList;
    private View hintLayout;
    private EditText searchEdit;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shellpark_search);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The lookups need the content set in onCreate first, and the casts require those ids to be a
     * ListView and an EditText.
     */
    private void initViews() {
        resultList = (ListView) findViewById(R.id.search_result_lv);
        hintLayout = findViewById(R.id.search_hint_layout);
        searchEdit = (EditText) findViewById(R.id.search_content_etv);

    }

}
