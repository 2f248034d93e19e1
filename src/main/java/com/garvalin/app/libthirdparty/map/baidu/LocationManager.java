/*
 * Lazily created singleton around the Baidu LocationClient. setAppContext must run before
 * getInstance; the constructor configures periodic location requests and registers one internal
 * receiver, and that receiver hands each result to every added LocationCallback. start and stop
 * control the shared client, and callbacks can be added or removed at any time.
 */
package com.garvalin.app.libthirdparty.map.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 地址定位管理类
 */
public class LocationManager {
    private static final String TAG = LocationManager.class.getSimpleName();
    
    private static Context appContext;
    private static volatile LocationManager instance;
    
    private LocationClient client;
    /**
     * Field initializers run before the constructor body, so receiver already exists when it is
     * registered.
     */
    private LocationReceiver receiver = new LocationReceiver();
    private List<LocationCallback> listeners;
    
    private LocationManager(){
        // Thrown when setAppContext was not called first; instance stays null, so a retry after
        // setting the context can succeed.
        if (null == appContext) {
            throw new IllegalArgumentException("Context can not be null!");
        }
        client = new LocationClient(appContext); //初始化一个client
        configure(client);
        
        client.registerLocationListener(receiver); // 注册监听函数
        listeners = new CopyOnWriteArrayList<LocationCallback>();
    }
    
    private void configure(LocationClient client){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Battery_Saving);//设置定位模式
        // Interval in milliseconds: 3000 asks for a fix every 3 seconds while the client is
        // started.
        option.setScanSpan(3000);//设置定位间隔
        
        option.setIsNeedAddress(true);
        
        option.setOpenGps(true);// 是否打开gps进行定位
        option.setLocationNotify(true);// 设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 是否需要位置描述
        option.setIsNeedLocationPoiList(true);// 是否需要周边POI信息
        option.setIgnoreKillProcess(false);// 定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);// 是否需要过滤gps仿真结果，默认需要
        // 设置坐标类型
        // 取值有3个：返回国测局经纬度坐标系：gcj02
        // 返回百度墨卡托坐标系 ：bd09 返回百度经纬度坐标系 ：bd09ll
        option.setCoorType("bd09ll");
        
        client.setLocOption(option);
    }
    
    /**
     * The unlocked check skips synchronization once built, and the locked check keeps construction
     * to one thread; the volatile field makes the built object visible to both.
     */
    public static LocationManager getInstance(){
        if( instance == null ){
            synchronized (LocationManager.class) {
                if( instance == null ){
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }
    
    public static void setAppContext(Context context){
        appContext = context;
    }
    
    /**
     * Returns the shared client; option or state changes made through it affect every registered
     * callback.
     */
    public LocationClient getClient(){
        return client;
    }
    
    public void start(){
        client.start();
    }
    
    public void stop(){
        client.stop();
    }
    
    /**
     * CopyOnWriteArrayList.add always returns true and keeps duplicates, so a callback added twice
     * is called twice per location; remove drops only the first occurrence.
     */
    public boolean addListener(LocationCallback callback){
        return this.listeners.add(callback);
    }
    
    public boolean removeListener(LocationCallback callback){
        return this.listeners.remove(callback);
    }
    
    private class LocationReceiver implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation loc) {
            // Iterates a snapshot of the copy-on-write list, so a callback may add or remove
            // listeners, itself included, during delivery without a
            // ConcurrentModificationException; such changes apply from the next location.
            for (LocationCallback callback : listeners) {
                callback.onLocation(loc);
            }
        }

        /**
         * Hotspot connection notices are ignored.
         */
        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            
        }
    }
}
