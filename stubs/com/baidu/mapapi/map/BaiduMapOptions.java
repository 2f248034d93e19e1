// Stand-in for the Baidu map SDK's BaiduMapOptions: the settings a MapView built in code starts
// with, kept as set.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    /**
     * compassEnabled is never read by MapView, and zoomControlsEnabled is only stored, so this
     * stub draws no compass or zoom controls either way, unlike the SDK.
     */
    boolean compassEnabled = true;
    LogoPosition logoPosition;
    boolean rotateGesturesEnabled = true;
    int mapType = BaiduMap.MAP_TYPE_NORMAL;
    boolean overlookingGesturesEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean scrollGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;

    public BaiduMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public BaiduMapOptions logoPosition(LogoPosition position) {
        logoPosition = position;
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public BaiduMapOptions mapType(int type) {
        mapType = type;
        return this;
    }

    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    public BaiduMapOptions scrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        return this;
    }
}
