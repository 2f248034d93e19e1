/*
 * Base for drawing a set of overlays on a BaiduMap: a subclass supplies the options through
 * getOverlayOptions and implements the marker and polyline click methods. drawOverlays replaces
 * what was drawn before with fresh overlays, zoomToFitMarkers frames the markers, and overlays
 * keeps the handles needed to remove them. With a null map every method returns without doing
 * anything.
 */
package com.garvalin.app.libthirdparty.map.baidu;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class MapOverlayManager implements BaiduMap.OnMarkerClickListener,BaiduMap.OnPolylineClickListener {
    BaiduMap map = null;
    private List<OverlayOptions> overlayOptions = null;
    List<Overlay> overlays = null;

    public MapOverlayManager(BaiduMap map) {
        this.map = map;
        if (this.overlayOptions == null)
            this.overlayOptions = new ArrayList<OverlayOptions>();
        if (this.overlays == null)
            this.overlays = new ArrayList<Overlay>();
    }

    public final void drawOverlays() {
        if (map == null)
            return;

        // Clearing first removes the previous overlays from the map and empties both lists, so
        // repeated calls do not stack duplicates.
        this.clearOverlays();

        if( getOverlayOptions()!=null) this.overlayOptions.addAll(getOverlayOptions());
        for (OverlayOptions options : overlayOptions) {
            Overlay overlay = map.addOverlay(options);
            overlays.add(overlay);
        }
    }

    public final void clearOverlays() {
        if (map == null)
            return;
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        this.overlayOptions.clear();
        this.overlays.clear();
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public void zoomToFitMarkers() {
        if (map == null || overlays.size() <= 0)
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Only Marker overlays widen the bounds; polylines and other shapes are ignored when
        // framing.
        for (Overlay o : overlays) {
            if (o instanceof Marker) {
                builder.include(((Marker) o).getPosition());
            }
        }

        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
