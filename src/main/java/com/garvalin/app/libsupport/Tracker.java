/*
 * Callbacks for usage tracking: onResume and onPause follow a screen's lifecycle, while
 * onPageStart and onPageEnd mark a named page.
 */
package com.garvalin.app.libsupport;

import android.content.Context;

public interface Tracker {
	
	/**
     * 活动开始
     */
    void onResume(Context context);

    /**
     * 活动暂停
     */
    void onPause(Context context);
    
    /**
	 * 开始一个页面
	 */
	void onPageStart(String pageName);
	
	/**
	 * 结束页面
	 */
    void onPageEnd(String pageName);
}
