/*
 * Shows a map with a destination passed in the launching intent and marks the user's live position
 * on it. onCreate reads the destination extra and builds the map view inside the layout container.
 * Each time the activity resumes, it drops a marker at the destination and animates the camera
 * there. Between onStart and onStop the activity is registered with the shared LocationManager,
 * and each location fix from it is pushed into the map's my-location layer. The map view's
 * lifecycle calls are forwarded from onResume, onPause and onDestroy, so initMap must have run in
 * onCreate before any of them.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libthirdparty.map.baidu.LocationCallback;
import com.garvalin.app.libthirdparty.map.baidu.LocationManager;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.util.MapOverlayUtils;

public class ShellParkParkingLotsMapActivity extends ShellParkNormalBaseActivity {

    private static final String logTag = ShellParkParkingLotsMapActivity.class.getSimpleName();

    private MapView mapView;
    private BaiduMap baiduMap;
    private FrameLayout mapContainer;
    private LatLng destination;
    /**
     * Only writes each map status change to the debug log; it does not change the map or any other
     * state.
     */
    private MapStatusLogger mapStatusListener = new MapStatusLogger();
    private LocationListener locationListener = new LocationListener();
    /**
     * Latitude and longitude of the latest location fix, written by LocationListener.onLocation.
     */
    private double currentLatitude;
    private double currentLongitude;
    private boolean followLocation = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_map);

        readIntentExtras();

        initMap();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_path_plan_content;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has its own lifecycle, so resume, pause and destroy are forwarded to it
        // from the matching activity callbacks.
        mapView.onResume();

        // destination is null when the intent had no "dst_latlng" extra; the map then stays at its
        // initial zoom of 15 with no marker.
        if (destination != null) {
            double lat = destination.latitude;
            double lng = destination.longitude;
            // newLatLng only moves the centre, so the zoom level set in initMap is kept; the
            // marker is placed again on every resume.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
            MapOverlayUtils.showLocationMarker(baiduMap, lat, lng);
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity itself pauses, which is the reverse of the
        // order in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        LocationManager lm = LocationManager.getInstance();
        // The manager is started and then given the listener; onStop undoes these two steps in
        // reverse order.
        lm.start();
        lm.addListener(locationListener);
    }

    @Override
    protected void onStop() {
        LocationManager lm = LocationManager.getInstance();
        lm.removeListener(locationListener);
        lm.stop();

        super.onStop();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // getParcelableExtra returns null when the key is missing, which leaves destination
            // null.
            destination = intent.getParcelableExtra("dst_latlng");
        }
    }


    private void initMap() {
        // The container must be present in the layout returned by getContentLayoutId, because the
        // map view is added to it.
        mapContainer = (FrameLayout) findViewById(R.id.path_plan_map_layout);

        BaiduMapOptions options = new BaiduMapOptions();
        // Rotation and tilt gestures are off, while panning, pinch zoom and the zoom buttons are
        // on.
        options.compassEnabled(false)
                .logoPosition(LogoPosition.logoPostionRightTop)
                .rotateGesturesEnabled(false)
                .mapType(BaiduMap.MAP_TYPE_NORMAL)
                .overlookingGesturesEnabled(false)
                .zoomControlsEnabled(true)
                .scrollGesturesEnabled(true)
                .zoomGesturesEnabled(true);

        MapView mapView = new MapView(ShellParkParkingLotsMapActivity.this, options);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Index -1 adds the map as the container's last child, filling it in both directions.
        mapContainer.addView(mapView, -1, lp);

        this.mapView = mapView;
        this.mapView.setLogoPosition(LogoPosition.logoPostionRightTop);

        int padding = getResources().getDimensionPixelOffset(R.dimen.pp_8px);
        // Adds top and right padding of the pp_8px size, which moves the top-right logo in from
        // the edge.
        this.mapView.setPadding(0, padding, padding, 0);

        BaiduMap baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // The my-location layer must be enabled here, or the data passed in onLocation is not
        // drawn.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);

        this.baiduMap = baiduMap;
    }



    /**
     * Receives the start, progress and end of every map camera change.
     */
    private class MapStatusLogger implements BaiduMap.OnMapStatusChangeListener{

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            Logger.debug(logTag, "onMapStatusChangeStart() mapStatus = " + mapStatus.toString());
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            Logger.debug(logTag, "onMapStatusChange() mapStatus = " + mapStatus.toString());
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            Logger.debug(logTag, "onMapStatusChangeFinish() mapStatus = " + mapStatus.toString());
        }
    }

    /**
     * Receives fixes from LocationManager while the activity is between onStart and onStop.
     */
    private class LocationListener implements LocationCallback{

        @Override
        public void onLocation(BDLocation location) {
            // A null fix is ignored, so the map keeps the last position it was given.
            if (location != null){
                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();

                // The fix's radius becomes the accuracy circle, and its direction sets the heading
                // of the location marker.
                MyLocationData data = new MyLocationData
                        .Builder()
                        .accuracy(location.getRadius())
                        .direction(location.getDirection())
                        .latitude(currentLatitude)
                        .longitude(currentLongitude)
                        .build();

                baiduMap.setMyLocationData(data);
            }
        }
    }
}
