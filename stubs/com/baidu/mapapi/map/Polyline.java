// Stand-in for the Baidu map SDK's Polyline: a line overlay through a list of points (the type of
// BaiduMap.OnPolylineClickListener's argument).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int color;
    private final int width;

    Polyline(List<LatLng> points, int color, int width) {
        this.points = new ArrayList<LatLng>(points);
        this.color = color;
        this.width = width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }
}
