/*
 * Shows the scan screen's layout on creation and adds no behaviour of its own beyond what
 * BaseActivity provides.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.shellpark.R;

public class ShellParkScanActivity extends BaseActivity
{
	private static final String logTag = ShellParkScanActivity.class.getSimpleName();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shellpark_scan);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
