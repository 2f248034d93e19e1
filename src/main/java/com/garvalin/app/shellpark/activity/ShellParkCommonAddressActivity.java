/*
 * Shows the address screen under the title from pp_address, with an address input, an address text
 * view and a local-area button, and calls the base activity's showRightText. initViews looks up
 * the views of the layout returned by getContentLayoutId, so it runs after super.onCreate.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.app.shellpark.R;

public class ShellParkCommonAddressActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkCommonAddressActivity.class.getSimpleName();

    private AddressClickListener clickListener = new AddressClickListener();

    private EditText addressEditText;

    private TextView addressTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.pp_address);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_common_address_content;
    }

    private void initViews() {
        findViewById(R.id.common_address_select_local_area_btn).setOnClickListener(clickListener
            );
        addressEditText = (EditText) findViewById(R.id.common_address_address_etv);
        addressTextView = (TextView) findViewById(R.id.common_address_address_tv);

        showRightText();
    }

    private class AddressClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_address_select_local_area_btn:
                    break;
            }
        }
    }

}
