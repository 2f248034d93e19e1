/*
 * Process-wide holder for the last parking-lot array. Readers get the very array reference the
 * writer stored, or null before the first setParkingLots call.
 */
package com.garvalin.app.shellpark.api;

import com.garvalin.app.shellpark.vo.ParkingLotsInfo;

/**
 * 缓存地图上搜索到的停车场，供列表、价格和分页界面读取。
 */
public class ParkingLotsCache {
    private static final String TAG = ParkingLotsCache.class.getSimpleName();

    private static volatile ParkingLotsCache instance;

    private ParkingLotsInfo[] parkingLots;

    private ParkingLotsCache() {
    }

    public static ParkingLotsCache getInstance() {
        // Double-checked locking on a volatile field, so one instance is created even under
        // concurrent first calls.
        if (instance == null) {
            synchronized (ParkingLotsCache.class) {
                if (instance == null) {
                    instance = new ParkingLotsCache();
                }
            }
        }
        return instance;
    }

    public ParkingLotsInfo[] getParkingLots() {
        return parkingLots;
    }

    public void setParkingLots(ParkingLotsInfo[] parkingLots) {
        // The whole array is replaced by reference, and each later call overwrites the previous
        // result for all readers.
        this.parkingLots = parkingLots;
    }
}
