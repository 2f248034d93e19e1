/*
 * Application base that, at process start, sets up image loading, analytics, city data and the
 * Baidu map SDK, then starts location tracking. Its other lifecycle callbacks run the framework's
 * default handling and then only log.
 */
package com.garvalin.app.shellpark;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.garvalin.app.libcommon.util.CityPicker;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libsupport.Analytics;
import com.garvalin.app.libimage.ImageLoaderHelper;
import com.garvalin.app.libthirdparty.map.baidu.LocationManager;

/**
 * 基类
 */
public class BaseApplication extends Application {

    private static final String TAG = BaseApplication.class.getSimpleName();

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderHelper.setApplication(BaseApplication.this);
        Analytics.init(this);
        CityPicker.loadCityData(this);
        SDKInitializer.initialize(this);
        // The application context is handed to the location manager before its shared instance is
        // fetched and started.
        LocationManager.setAppContext(this);
        locationManager = LocationManager.getInstance();
        //开始定位
        locationManager.start();
        Logger.debug(TAG, "onCreate()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.debug(TAG, "onTerminate()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug(TAG, "onLowMemory()");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug(TAG, "onTrimMemory() level = " + level);
    }
}
