/*
 * Static entry point for usage tracking: init builds one CompositeTracker from the Application,
 * and every other method forwards to it. init must be called before any other method, since
 * tracker is null until then.
 */
package com.garvalin.app.libsupport;

import android.app.Application;
import android.content.Context;

/**
 * 用户行为分析相关统计数据收集
 */
public class Analytics {
	private static final String TAG = Analytics.class.getSimpleName();
	
	private static CompositeTracker tracker;
	private static boolean initialized = false;
	
	private Analytics() {  }	
	
	public static void init(Application app){
		tracker = new CompositeTracker(app);
		initialized = true;	
	}
	
	public static void onResume(Context context) {
		tracker.onResume(context);
	}

	public static void onPause(Context context) {
		tracker.onPause(context);
	}
	
	/**
	 * 开始一个页面
	 */
	public static void onPageStart(String pageName){
		tracker.onPageStart(pageName);
	}
	
	/**
	 * 结束页面
	 */
	public static void onPageEnd(String pageName){
		tracker.onPageEnd(pageName);
	}
}
