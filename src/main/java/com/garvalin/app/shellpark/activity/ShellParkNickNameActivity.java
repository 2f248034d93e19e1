/*
 * Edits a nickname and returns it to the activity that started this one. The current value arrives
 * as the "nick_name" intent extra and prefills the EditText. Save returns the edited text under
 * the same key with RESULT_OK. Cancel finishes without setting a result, so the caller receives
 * the default canceled result. When translucent status is supported, the root layout is padded by
 * the status-bar height.
 */
package com.garvalin.app.shellpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.shellpark.R;

public class ShellParkNickNameActivity extends BaseActivity implements View.OnClickListener{

    private static final String LOG_TAG = ShellParkNickNameActivity.class.getSimpleName();

    private EditText nickNameEdit;

    private String originalNickName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup rootLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_shellpark_nickname, null, false);
        if (DeviceUtil.supportsTranslucentStatus()){
            rootLayout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            rootLayout.setBackgroundResource(R.color.colorDarkerBlue);
        }

        setContentView(rootLayout);
        // Read before bindViews, which places this value in the EditText. A missing extra gives
        // null, which shows an empty field.
        originalNickName = getNickNameExtra();

        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nickname_cancel_btn:
                finish();
                break;
            case R.id.nickname_save_btn:
                Intent i = new Intent();
                // The text is returned exactly as typed, and may be empty. Only the save button
                // sets a result.
                i.putExtra("nick_name", nickNameEdit.getText().toString());
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
        }
    }

    private void bindViews(){
        nickNameEdit = (EditText) findViewById(R.id.nickname_content_etv);

        findViewById(R.id.nickname_cancel_btn).setOnClickListener(this);
        findViewById(R.id.nickname_save_btn).setOnClickListener(this);
        nickNameEdit.setText(originalNickName);
    }

    public String getNickNameExtra(){
        return getIntent().getStringExtra("nick_name");
    }


}
