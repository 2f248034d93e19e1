package com.garvalin.app.libthirdparty.map.baidu;

import com.baidu.location.BDLocation;

/**
 * Receives each location LocationManager gets, called synchronously from its SDK listener.
 */
public interface LocationCallback {
	
	void onLocation(BDLocation loc);
	
}
