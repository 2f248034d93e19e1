// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status, applied by
// BaiduMap.setMapStatus / animateMapStatus against the current status and the view's size.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus current, int width, int height) {
        if (bounds != null) {
            LatLng centre = bounds.getCenter();
            return new MapStatus(centre, clamp(zoomToFit(bounds, centre, width, height, current.zoom)));
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : clamp(zoom);
        return new MapStatus(newTarget, newZoom);
    }

    /**
     * The fit uses a flat metres-per-degree estimate around the centre, not the SDK's map
     * projection, so for wide bounds its zoom can differ from the SDK's.
     */
    private static float zoomToFit(LatLngBounds bounds, LatLng centre, int width, int height, float fallback) {
        double spanNorth = (bounds.northeast.latitude - bounds.southwest.latitude) * Projection.METRES_PER_DEGREE;
        double spanEast = (bounds.northeast.longitude - bounds.southwest.longitude) * Projection.METRES_PER_DEGREE
                * Math.cos(Math.toRadians(centre.latitude));
        if (width <= 0 || height <= 0 || (spanNorth <= 0 && spanEast <= 0)) {
            return fallback;
        }
        double metresPerPixel = Math.max(spanNorth / height, spanEast / width);
        return (float) Projection.zoomForMetresPerPixel(metresPerPixel, centre.latitude);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
