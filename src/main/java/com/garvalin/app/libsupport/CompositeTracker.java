/*
 * Tracker that fans each callback out to every registered tracker in list order. The list is
 * filled only in the constructor, which registers one UmengTracker.
 */
package com.garvalin.app.libsupport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 将调用分发给所有已注册的Tracker
 */
class CompositeTracker implements Tracker {
	private static final String TAG = CompositeTracker.class.getSimpleName();
	
	/**
	 * Final and added to only in the constructor, so the forwarding loops never see it change.
	 */
	private final List<Tracker> trackers = new ArrayList<Tracker>();
	
	public CompositeTracker(Context appContext) {
		trackers.add(new UmengTracker(appContext));		
	}
	
	@Override
	public void onResume(Context context) {
		for(Tracker t : trackers){
			t.onResume(context);
		}
	}

	@Override
	public void onPause(Context context) {
		for(Tracker t : trackers){
			t.onPause(context);			
		}
	}
	
	@Override
	public void onPageStart(String pageName) {
		for(Tracker t : trackers){
			t.onPageStart(pageName);			
		}		
	}
	
	@Override
	public void onPageEnd(String pageName) {
		for(Tracker t : trackers){
			t.onPageEnd(pageName);			
		}		
	}

}
