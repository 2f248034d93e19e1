// Stand-in for the Baidu map SDK's Projection: converts between view pixels and LatLng with a
// linear mapping around the map status centre (the view's middle). The scale follows the web
// Mercator convention of the map's zoom levels: 2^(18 - zoom) metres per pixel at the equator,
// times cos(latitude).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    static final double METRES_PER_DEGREE = 111320.0;

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    static double metresPerPixel(float zoom, double latitude) {
        return Math.pow(2, 18 - zoom) * Math.cos(Math.toRadians(latitude));
    }

    static double zoomForMetresPerPixel(double metresPerPixel, double latitude) {
        return 18 - Math.log(metresPerPixel / Math.cos(Math.toRadians(latitude))) / Math.log(2);
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng centre = status.target;
        double mpp = metresPerPixel(status.zoom, centre.latitude);
        double north = -(point.y - height / 2.0) * mpp;
        double east = (point.x - width / 2.0) * mpp;
        double latitude = centre.latitude + north / METRES_PER_DEGREE;
        double longitude = centre.longitude
                + east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.latitude)));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng latLng) {
        LatLng centre = status.target;
        double mpp = metresPerPixel(status.zoom, centre.latitude);
        double north = (latLng.latitude - centre.latitude) * METRES_PER_DEGREE;
        double east = (latLng.longitude - centre.longitude)
                * METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.latitude));
        int x = (int) Math.round(width / 2.0 + east / mpp);
        int y = (int) Math.round(height / 2.0 - north / mpp);
        return new Point(x, y);
    }
}
