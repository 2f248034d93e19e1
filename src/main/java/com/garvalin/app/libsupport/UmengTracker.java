/*
 * Tracker backed by Umeng's MobclickAgent: the constructor configures the agent and starts it with
 * the key and channel read from the app's manifest meta-data, and each callback forwards to the
 * matching static agent method.
 */
package com.garvalin.app.libsupport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;

/**
 * 接入umeng数据统计
 */
class UmengTracker implements Tracker {
	private static final String TAG = UmengTracker.class.getSimpleName();
	
	public UmengTracker(Context context) {
		super();
		MobclickAgent.setDebugMode(false);
		// Automatic per-activity duration tracking is turned off; pages are reported through
		// onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		// 开启友盟的未捕获异常的采集
		MobclickAgent.setCatchUncaughtExceptions(true);
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appInfo;
		String appkey = null;
		String channel = null;
		String packageName = context.getPackageName();
		try {
			// GET_META_DATA is needed for metaData to be filled; UMENG_APPKEY and UMENG_CHANNEL
			// are read from it.
			appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			appkey = appInfo.metaData.getString("UMENG_APPKEY");
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
			MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appkey, channel, MobclickAgent.EScenarioType.E_UM_NORMAL, true));
		}
		catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the trace is printed and startWithConfigure is skipped.
			e.printStackTrace();
		}
		// 使用友盟的错误收集
		MobclickAgent.setCatchUncaughtExceptions(true);
		
	}
	
	@Override
	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}
	
	@Override
	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
	
	
	@Override
	public void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
		
	}

	@Override
	public void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
		
	}
	
}
