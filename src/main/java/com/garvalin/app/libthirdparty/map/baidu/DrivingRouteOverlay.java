/*
 * Builds Baidu map overlay options for one driving route: one blue polyline through the way points
 * of all steps in order, followed by markers for the start and end. setData must be called first,
 * since without a route no options are produced. addToMap and zoomToSpan only delegate to the base
 * class's drawOverlays and zoomToFitMarkers.
 */
package com.garvalin.app.libthirdparty.map.baidu;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上绘制一条驾车路线：起点、终点标记和经过各路段的折线
 */
public class DrivingRouteOverlay extends MapOverlayManager {

    private DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setData(DrivingRouteLine line) {
        this.routeLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        if (routeLine == null) {
            // Returns null rather than an empty list until setData supplies a route.
            return null;
        }
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        List<LatLng> points = new ArrayList<LatLng>();
        for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
            // Way points from consecutive steps are joined into one list, so the line runs
            // continuously through the whole route.
            points.addAll(step.getWayPoints());
        }
        // The polyline is added only when there are at least two points; the start and end markers
        // are always added.
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points).color(Color.BLUE).width(10));
        }
        options.add(new MarkerOptions().position(routeLine.getStarting().getLocation()).title(routeLine.getStarting().getTitle()));
        options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation()).title(routeLine.getTerminal().getTitle()));
        return options;
    }

    public void addToMap() {
        drawOverlays();
    }

    public void zoomToSpan() {
        zoomToFitMarkers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Both click handlers do nothing and return false.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
