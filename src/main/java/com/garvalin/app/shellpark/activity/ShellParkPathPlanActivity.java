/*
 * Draws a driving route between two points passed in the launching intent. onCreate reads the
 * source and destination, adds a map view to the layout container and starts a time-first driving
 * search. When the search succeeds, RouteResultListener draws the first returned route line as an
 * overlay and zooms to fit it. The two points are also saved to instance state and read back from
 * it. Only driving results are handled; the other route callbacks do nothing.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libthirdparty.map.baidu.DrivingRouteOverlay;
import com.garvalin.app.shellpark.R;

import java.util.List;

public class ShellParkPathPlanActivity extends ShellParkNormalBaseActivity {

    private static final String logTag = ShellParkPathPlanActivity.class.getSimpleName();

    /**
     * Created in startRouteSearch and released in onDestroy, before the map view.
     */
    private RoutePlanSearch routeSearch;

    private MapView mapView;

    private FrameLayout mapContainer;

    private RouteResultListener routeResultListener = new RouteResultListener();

    /**
     * Both stay null unless the intent carries both extras.
     */
    private LatLng srcLatLng;
    private LatLng dstLatLng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before startRouteSearch, which builds its plan nodes from these two points.
        readIntentExtras();

        setTitleText(R.string.pp_path_plan);

        initMap();

        startRouteSearch();
    }

    @Override
    protected void onDestroy() {
        // The search object is released first, then the map view, then the activity.
        routeSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys ("src_lat_lng", "dst_lat_lng") are not the same strings as the intent extra
        // keys.
        outState.putParcelable("src_lat_lng", srcLatLng);
        outState.putParcelable("dst_lat_lng", dstLatLng);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so these values replace the fields after onCreate has
        // already started the search.
        srcLatLng = savedInstanceState.getParcelable("src_lat_lng");
        dstLatLng = savedInstanceState.getParcelable("dst_lat_lng");
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_path_plan_content;
    }

    private void startRouteSearch() {
        // A new search instance is created per call, with the listener attached before the search
        // is sent.
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(routeResultListener);

        PlanNode stNode = PlanNode.withLocation(srcLatLng);
        PlanNode enNode = PlanNode.withLocation(dstLatLng);

        DrivingRoutePlanOption option = new DrivingRoutePlanOption();
        option.from(stNode)
                .to(enNode)
                .policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);

        // The result arrives later through RouteResultListener.onGetDrivingRouteResult.
        routeSearch.drivingSearch(option);
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        // Both extras must be present. If either is missing, neither field is set.
        if (intent != null && intent.hasExtra("src_latlng") && intent.hasExtra("dst_latlng")){
            srcLatLng = intent.getParcelableExtra("src_latlng");
            dstLatLng = intent.getParcelableExtra("dst_latlng");
        }
    }

    private void initMap(){
        mapContainer = (FrameLayout) findViewById(R.id.path_plan_map_layout);

        BaiduMapOptions options = new BaiduMapOptions();
        options.compassEnabled(false)
                .logoPosition(LogoPosition.logoPostionRightTop)
                .rotateGesturesEnabled(false)
                .mapType(BaiduMap.MAP_TYPE_NORMAL)
                .overlookingGesturesEnabled(false)
                .zoomControlsEnabled(false);

        MapView mapView = new MapView(ShellParkPathPlanActivity.this, options);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Index -1 adds the map as the last child of the container, filling it.
        mapContainer.addView(mapView, -1, lp);

        this.mapView = mapView;
    }

    private class RouteResultListener implements OnGetRoutePlanResultListener{

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            Logger.debug(logTag, "onGetDrivingRouteResult()");
            // Any error code leaves the map without a route, and nothing is shown to the user.
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
                List<DrivingRouteLine> routeLines = drivingRouteResult.getRouteLines();
                if (routeLines != null && routeLines.size() > 0){
                    BaiduMap baiduMap = mapView.getMap();
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(baiduMap);
                    // Only the first route line is drawn, even when several are returned.
                    drivingRouteOverlay.setData(routeLines.get(0));
                    drivingRouteOverlay.addToMap();
                    // Called after addToMap so the camera fits the route that was just added.
                    drivingRouteOverlay.zoomToSpan();
                }
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }
}
