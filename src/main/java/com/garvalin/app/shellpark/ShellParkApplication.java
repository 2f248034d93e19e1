/*
 * Concrete application that runs the base start-up first, then fetches the parking-lot cache and
 * location manager singletons and passes the app's version name to the API client so network
 * requests can carry it.
 */
package com.garvalin.app.shellpark;

import com.garvalin.app.libcommon.util.AppUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libthirdparty.map.baidu.LocationManager;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.ParkingLotsCache;

public class ShellParkApplication extends BaseApplication {

    private static final String TAG = ShellParkApplication.class.getSimpleName();

    private ParkingLotsCache parkingLotsCache;
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate()");
        //首先执行完基类的构建
        super.onCreate();
        //获取停车场缓存服务
        parkingLotsCache = ParkingLotsCache.getInstance();
        //获取定位管理器
        locationManager = LocationManager.getInstance();
        //注入版本号到API网络请求客户端中
        ParkApi.setAppVersion(AppUtils.getVersionName(ShellParkApplication.this));
    }

    /**
     * These three callbacks only log under this class's tag. The base versions, with their
     * framework calls and logging, are not run.
     */
    @Override
    public void onTrimMemory(int level) {
        Logger.debug(TAG, "onTrimMemory() level = " + level);
    }

    @Override
    public void onLowMemory() {
        Logger.debug(TAG, "onLowMemory()");
    }

    @Override
    public void onTerminate() {
        Logger.debug(TAG, "onTerminate()");
    }
}
