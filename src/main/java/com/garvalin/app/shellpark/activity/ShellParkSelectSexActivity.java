/*
 * Offers male, female, keep-secret and cancel buttons, returns the choice to the caller as a
 * string resource id, and closes after any click.
 */
package com.garvalin.app.shellpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.shellpark.R;

public class ShellParkSelectSexActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG= ShellParkSelectSexActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shellpark_select_sex);
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.select_sex_male_btn:
                Intent maleIntent = getIntent();
                // The extra is the label's int resource id, not its text, so the caller has to
                // resolve it with getString. Because the launching intent is reused, any extras
                // the caller sent come back in the result too.
                maleIntent.putExtra("key_sex", R.string.pp_male);//男性
                setResult(Activity.RESULT_OK, maleIntent);
                break;
            case R.id.select_sex_female_btn:
                Intent femaleIntent = getIntent();
                femaleIntent.putExtra("key_sex", R.string.pp_female);//女性
                setResult(Activity.RESULT_OK, femaleIntent);
                break;
            case R.id.select_sex_keep_secret_btn:
                Intent keepSecretIntent = getIntent();
                keepSecretIntent.putExtra("key_sex", R.string.pp_keep_secret);//保密
                setResult(Activity.RESULT_OK, keepSecretIntent);
                break;
            case R.id.select_sex_cancel_btn:
                // Cancel returns no intent and no choice.
                setResult(Activity.RESULT_CANCELED);
                break;
            default:
                break;
        }
        // finish runs after every click, including the default branch, so the screen always closes
        // after a handled button.
        finish();
    }

    private void bindClickListeners() {
        findViewById(R.id.select_sex_male_btn).setOnClickListener(this);
        findViewById(R.id.select_sex_female_btn).setOnClickListener(this);
        findViewById(R.id.select_sex_keep_secret_btn).setOnClickListener(this);
        findViewById(R.id.select_sex_cancel_btn).setOnClickListener(this);
    }
}
