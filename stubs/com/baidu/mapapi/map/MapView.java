// Stand-in for the Baidu map SDK's MapView: a plain View that owns a BaiduMap (the map has no
// renderer here, so nothing is drawn). It can be built in code, with or without BaiduMapOptions,
// or inflated from a layout by its class name.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private LogoPosition logoPosition;
    private boolean zoomControlsEnabled = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        if (options != null) {
            map.setMapType(options.mapType);
            UiSettings settings = map.uiSettings();
            settings.scrollGesturesEnabled = options.scrollGesturesEnabled;
            settings.zoomGesturesEnabled = options.zoomGesturesEnabled;
            settings.rotateGesturesEnabled = options.rotateGesturesEnabled;
            settings.overlookingGesturesEnabled = options.overlookingGesturesEnabled;
            logoPosition = options.logoPosition;
            zoomControlsEnabled = options.zoomControlsEnabled;
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void setLogoPosition(LogoPosition position) {
        logoPosition = position;
    }

    public LogoPosition getLogoPosition() {
        return logoPosition;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    // Lifecycle calls the activities forward; there is no engine to start, pause or free.
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
