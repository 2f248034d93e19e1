/*
 * Shows parking lots on a Baidu map around a center point and lets the user search again from
 * wherever the map is moved. Lots come first from ParkingLotsCache, later from ParkApi responses.
 * Each set is drawn as markers by MapOverlayUtils and paged in a ViewPager, and marker taps and
 * page swipes keep the two selections in step. LocationManager fixes, received only between
 * onResume and onPause, update the my-location layer; the first fix also centers the map and sizes
 * the search distance. Pans and zooms record the center and fade in a search button, and tapping
 * it sends the request while a radar animation runs with gestures off.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.libcommon.util.ViewAnimUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.libthirdparty.map.baidu.LocationCallback;
import com.garvalin.app.libthirdparty.map.baidu.LocationManager;
import com.garvalin.app.libthirdparty.map.baidu.MapUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.adapter.ParkingLotsPagerAdapter;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.ParkingLotsCache;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.util.MapOverlayUtils;
import com.garvalin.app.shellpark.vo.ParkingLotsInfo;
import com.garvalin.app.shellpark.vo.ParkingLotsListRequest;
import com.garvalin.app.shellpark.vo.ParkingLotsListResponse;

import java.io.IOException;

import okhttp3.Response;

public class ShellParkMapActivity extends ShellParkBaseActivity
{
    private final static String logTag = ShellParkMapActivity.class
            .getSimpleName();

    private MapView mapView;
    private BaiduMap baiduMap;
    private BitmapDescriptor focusMarkIcon;

    private RoundedImageView headPortraitView;

    private View searchParkingLotsButton;

    private ParkingLotsPagerAdapter parkingLotsAdapter;

    private ClickHandler clickListener = new ClickHandler();
    private LocationUpdateListener locationListener = new LocationUpdateListener();
    private MapStatusListener mapStatusListener = new MapStatusListener();
    
    private MarkerClickListener markerClickListener = new MarkerClickListener();

    private View radarLayout;
    private View radarView;
    private View radarBgView;
    private TextView radarDistanceText;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation radarAnimation;
    private Animation radarBgAnimation;

    /**
     * True from the radar animation's start to its end; while set, search taps are ignored and the
     * search button is not faded back in.
     */
    private boolean isRadarRunning = false;
    /**
     * Set by the first location fix and never cleared; gates the one-time centering and the
     * my-location button.
     */
    private boolean hasLocated = false;

    /**
     * Latest fix from LocationUpdateListener, null until the first one; also pushed to
     * UserSession.
     */
    private LatLng myLatLng;

    private ViewPager parkingLotsPager;

    private View myLocationButton;
    
    private View noParkingLotsLayout;
    private View searchingView;
    private View noParkingLotsTipsLayout;
    
    private ParkingLotPageListener pageChangeListener = new ParkingLotPageListener();

    private ParkingLotsListCallback parkingLotsCallback = new ParkingLotsListCallback();
    
    /**
     * Read from the "lat_lng" intent extra and kept across instance-state saves; it only seeds the
     * center fields.
     */
    private LatLng sourceLatLng;
    /**
     * City of the latest fix, passed to the search page as "my_city"; null until a fix arrives.
     */
    private String city;
    /**
     * The point the next search is sent for and that onResume re-centers on; written by the
     * intent, a search result, a restore, and every pan or zoom.
     */
    private double centerLatitude, centerLongitude;
    
    /**
     * Half of the span MapUtils measures across the radar layout, recomputed on the first fix and
     * on each zoom; a plain pan keeps the previous value.
     */
    private int searchDistance;
    
    /**
     * The lots currently drawn and paged; marker titles and pager positions index into this array,
     * and the list page receives it through ParkingLotsCache.
     */
    private ParkingLotsInfo[] parkingLots;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only fills fields, so it can run before the layout exists; onResume later animates to
        // the center it sets.
        loadSourceLatLng();

        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.activity_shellpark_map, null, false);
        // With a translucent status bar the content is padded down by the bar's height, and the
        // background color fills the strip behind the bar.
        if (DeviceUtil.supportsTranslucentStatus())
        {
            int statusHeight = ScreenUtil.getStatusBarHeight(this);
            view.setPadding(0, statusHeight, 0, 0);
            view.setBackgroundResource(R.color.colorDarkerBlue);
        }
        setContentView(view);

        // initViews builds mapView and initMap then reads its BaiduMap, so this order must hold;
        // mapView.onCreate follows once both are set up.
        initViews();
        initAnimations();
        initMap();

        mapView.onCreate(this, savedInstanceState);
        
        // Lots handed over by another screen are drawn at once with the first one selected, and
        // the pager is built from the same array.
        ParkingLotsInfo[] lots = ParkingLotsCache.getInstance().getParkingLots();
        parkingLots = lots;
        MapOverlayUtils.showParkingLotsWithSelection(this, baiduMap, lots, 0);
        showParkingLots(lots);
    }
    
    @Override
    protected void onDestroy()
    {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mapView.onResume();

        // The listener is registered only while resumed and removed in onPause in the reverse
        // order.
        LocationManager instance = LocationManager.getInstance();
        instance.start();
        instance.addListener(locationListener);
        
        // Moves to the stored center each time the activity returns, including after a search-page
        // result or a restore.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(
                centerLatitude, centerLongitude));
        baiduMap.animateMapStatus(update);
    }

    @Override
    protected void onPause()
    {
        LocationManager instance = LocationManager.getInstance();
        instance.removeListener(locationListener);
        instance.stop();

        mapView.onPause();

        super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 4106: request code used when opening the search page
        if ((requestCode == 4106) &&
            (resultCode == RESULT_OK) )
        {
            // A missing extra reads as 0.0.
            double latitude = data.getDoubleExtra("latitude", 0.0);
            double longitude = data.getDoubleExtra("longitude", 0.0);
            LatLng latLng = new LatLng(latitude, longitude);
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new 
                    MapStatus.Builder().target(latLng).build());
            baiduMap.setMapStatus(update);
            // Stored as the center, which onResume (right after this) re-centers on.
            centerLatitude = latitude;
            centerLongitude = longitude;
            return;
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) 
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so a recreated activity restores the same source point and center.
        savedInstanceState.putParcelable("src_latlng", sourceLatLng);
        
        savedInstanceState.putDouble("center_lat", centerLatitude);
        savedInstanceState.putDouble("center_lng", centerLongitude);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onStart and before onResume, so onResume animates to
        // the center restored here.
        sourceLatLng = savedInstanceState.getParcelable("src_latlng");

        centerLatitude = savedInstanceState.getDouble("center_lat");
        centerLongitude = savedInstanceState.getDouble("center_lng");
    }

    private void loadSourceLatLng()
    {
        Intent intent = getIntent();
        // Without the extra both center fields keep Java's default 0.0 until a pan, zoom or result
        // changes them.
        if ( (null == intent) ||
             (!intent.hasExtra("lat_lng")) )
        {
            return;
        }
        
        sourceLatLng = intent.getParcelableExtra("lat_lng");
        centerLatitude = sourceLatLng.latitude;
        centerLongitude = sourceLatLng.longitude;
    }

    private void initAnimations()
    {
        // AlphaAnimation only changes how the button is drawn, so each fade's listener sets its
        // real visibility when the fade ends.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(300);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(300);

        fadeInAnimation.setAnimationListener(new SearchButtonShowListener());
        fadeOutAnimation.setAnimationListener(new SearchButtonHideListener());
        
        // The radar listeners drive the whole search state: gestures, isRadarRunning and which
        // result layout shows.
        radarAnimation = AnimationUtils.loadAnimation(this,
                R.anim.anim_radar);
        radarAnimation.setAnimationListener(new RadarAnimationListener());
        
        radarBgAnimation = AnimationUtils.loadAnimation(this,
                R.anim.anim_radar_bg);
        radarBgAnimation.setAnimationListener(new RadarBgAnimationListener());
    }

    private void initViews()
    {
        focusMarkIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_openmap_focuse_mark);
        findViewById(R.id.map_nav_btn).setOnClickListener(clickListener);
        findViewById(R.id.normal_base_back_btn)
                .setOnClickListener(clickListener);
        findViewById(R.id.map_search_content_btn)
                .setOnClickListener(clickListener);
        findViewById(R.id.map_to_my_location_btn)
                .setOnClickListener(clickListener);
        
        // Rotation and overlooking gestures are off, so the map stays flat and north-up for the
        // radar distance measurement.
        BaiduMapOptions baiduMapOptions = new BaiduMapOptions();
        baiduMapOptions.compassEnabled(false);
        baiduMapOptions.logoPosition(LogoPosition.logoPostionRightTop);
        baiduMapOptions.rotateGesturesEnabled(false);
        baiduMapOptions.mapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMapOptions.overlookingGesturesEnabled(false);
        baiduMapOptions.zoomControlsEnabled(false);
        
        // The MapView is built in code so these options apply. It is added last, filling the layout.
        mapView = new MapView(this, baiduMapOptions);
        ViewGroup mapLayout = (ViewGroup)
                findViewById(R.id.map_baidu_map_layout);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mapLayout.addView(mapView, -1, layoutParams);
        
        parkingLotsPager = (ViewPager) findViewById(R.id
                .map_parking_lots_info_viewpager);
        // Raised within its parent so it draws over siblings, such as the map view added in code,
        // which would otherwise cover it.
        parkingLotsPager.bringToFront();
        parkingLotsPager.setOnPageChangeListener(pageChangeListener);
        
        radarLayout = findViewById(R.id.map_radar_layout);
        radarLayout.bringToFront();
        myLocationButton = findViewById(R.id.map_to_my_location_btn);
        myLocationButton.bringToFront();
        
        radarDistanceText = (TextView)
                findViewById(R.id.map_radar_distance_tv);
        // The distance text appears on the first updateRadarDistance call; the search button and
        // radar views appear only through their animations.
        radarDistanceText.setVisibility(View.INVISIBLE);
        radarDistanceText.bringToFront();

        searchParkingLotsButton = findViewById(R.id
                .map_search_parking_lots_btn);
        searchParkingLotsButton.setOnClickListener(clickListener);
        searchParkingLotsButton.setVisibility(View.INVISIBLE);

        headPortraitView = (RoundedImageView)
                findViewById(R.id.map_head_portrait_iv);
        radarView = findViewById(R.id.map_radar_view);
        radarView.setVisibility(View.INVISIBLE);
        radarBgView = findViewById(R.id.map_radar_bg_view);
        radarBgView.setVisibility(View.INVISIBLE);
        
        searchingView = findViewById(R.id.no_parking_lots_info_is_searching_view);
        noParkingLotsTipsLayout = findViewById(R.id.no_parking_lots_info_tips_layout);
        
        // The empty-state layers stay hidden until a radar animation starts.
        searchingView.setVisibility(View.INVISIBLE);
        noParkingLotsTipsLayout.setVisibility(View.INVISIBLE);
        
        noParkingLotsLayout = findViewById(R.id.no_parking_lots_info_layout);
        noParkingLotsLayout.setVisibility(View.INVISIBLE);
    }

    private void initMap()
    {
        // The padding moves the top-right logo in by pp_8px from the top and right edges.
        mapView.setLogoPosition(LogoPosition.logoPostionRightTop);        
        int mapLogoOffset = getResources().getDimensionPixelOffset(
                R.dimen.pp_8px);
        mapView.setPadding(0, mapLogoOffset, mapLogoOffset, 0);

        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        // Start at zoom 15; MapStatusListener compares later zoom levels against the level at each
        // gesture start.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
        baiduMap.setOnMarkerClickListener(markerClickListener);
    }

    private void showParkingLots(ParkingLotsInfo[] lots)
    {
        // On null or empty input the current adapter is kept, which searchParkingLots has already
        // set to null, so the radar end shows the tips.
        if ( (null == lots) ||
             (lots.length <= 0) )
        {
            return;
        }
        
        parkingLotsAdapter = new ParkingLotsPagerAdapter(this, lots);
        parkingLotsPager.setAdapter(parkingLotsAdapter);
        if (null == myLatLng)
        {
            return;
        }
    }

    private void onMapStatusSettled(MapStatus status)
    {
        // Called only for pans with no zoom change; the center is stored even while the radar
        // runs, but the button stays hidden then.
        LatLng target = status.target;
        Logger.debug(logTag, "Center latitude = " + target.latitude);
        Logger.debug(logTag, "Center longitude = " + target.longitude);

        centerLatitude = target.latitude;
        centerLongitude = target.longitude;
        
        if (isRadarRunning)
        {
            return;
        }
        
        if (searchParkingLotsButton.getVisibility() != View.VISIBLE)
        {
            ViewAnimUtils.startAnimation(searchParkingLotsButton,
                    fadeInAnimation);
        }
    }

    private void updateRadarDistance()
    {
        // For example, a measured 3000.9 shows "3000" in the text and sets searchDistance to 1500,
        // as both casts truncate.
        double distanceOfView = MapUtils.distanceOfView(radarLayout,
                baiduMap);
        radarDistanceText.setVisibility(View.VISIBLE);
        searchDistance = (int) (distanceOfView / 2.0);
        radarDistanceText.setText(getString(R.string.pp_around_distance,
                String.valueOf((int) distanceOfView)));
    }

    private void moveToMyLocation()
    {
        // myLatLng is non-null here because the only caller checks hasLocated, which is set after
        // myLatLng.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(myLatLng);
        baiduMap.animateMapStatus(update);
    }
    
    private void searchParkingLots(double longitude, double latitude)
    {
        // Cleared so a failed or empty reply leaves no adapter, and the radar end shows the
        // no-lots tips instead of the old lots.
        parkingLotsAdapter = null;
        
        ParkingLotsListRequest request = new ParkingLotsListRequest();
        request.distance = searchDistance;
        request.longitude = longitude;
        request.latitude = latitude;
        
        // The reply arrives later on parkingLotsCallback, possibly after the radar animation has
        // already ended.
        ParkApi.getHomePage(request, UserSession.getInstance().getToken(), parkingLotsCallback);
    }

    private class LocationUpdateListener implements LocationCallback
    {
        @Override
        public void onLocation(BDLocation location)
        {
            if (null == location)
            {
                return;
            }
            Logger.debug(logTag, "Location type = " + location.getLocType());
            Logger.debug(
                    logTag,
                    "BDLocation {Latitude,Longtitude} = {"
                            + location.getLatitude() + ","
                            + location.getLongitude() + "}");

            // Every fix updates the location layer, the city and the session location; only the
            // first also centers the map.
            MyLocationData myLocationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(myLocationData);
            
            city = location.getCity();
            myLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            UserSession.getInstance().setLocation(myLatLng);
            
            // Center the map on the first fix only
            if (hasLocated)
            {
                return;
            }
            // The first fix also sets searchDistance, so a search sent before any zoom has a
            // distance.
            hasLocated = true;
            updateRadarDistance();
            MapStatusUpdate update = MapStatusUpdateFactory
                    .newLatLng(myLatLng);
            baiduMap.animateMapStatus(update);
        }
        
    }

    private class SearchButtonShowListener implements Animation.AnimationListener
    {

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            searchParkingLotsButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

    }

    private class SearchButtonHideListener implements Animation.AnimationListener
    {

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            searchParkingLotsButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

    }

    private class RadarAnimationListener implements Animation.AnimationListener
    {

        @Override
        public void onAnimationStart(Animation animation)
        {
            // Gestures are off so the center cannot move mid-search; the pager is hidden behind
            // the searching view and old markers are removed.
            baiduMap.getUiSettings().setAllGesturesEnabled(false);
            isRadarRunning = true;
            noParkingLotsLayout.setVisibility(View.VISIBLE);
            parkingLotsPager.setVisibility(View.INVISIBLE);
            searchingView.setVisibility(View.VISIBLE);
            noParkingLotsTipsLayout.setVisibility(View.INVISIBLE);
            
            MapOverlayUtils.clearOverlays(baiduMap);
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Restores gestures and hides the sweep view; the background view is hidden by its own
            // listener.
            baiduMap.getUiSettings().setAllGesturesEnabled(true);
            radarView.setVisibility(View.INVISIBLE);
            mapView.setEnabled(true);
            searchingView.setVisibility(View.INVISIBLE);
            isRadarRunning = false;
            
            // Decides between pager and tips from the adapter as it is at this moment; a response
            // arriving later shows its lots itself (ParkingLotsListCallback).
            if ( (parkingLotsAdapter != null) &&
                 (parkingLotsAdapter.getCount() > 0) )
            {
                noParkingLotsLayout.setVisibility(View.INVISIBLE);
                noParkingLotsTipsLayout.setVisibility(View.INVISIBLE);
                parkingLotsPager.setVisibility(View.VISIBLE);
                return;
            }
            noParkingLotsLayout.setVisibility(View.VISIBLE);
            noParkingLotsTipsLayout.setVisibility(View.VISIBLE);
            parkingLotsPager.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

    }

    private class RadarBgAnimationListener implements Animation.AnimationListener
    {

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Hidden only when the background animation ends, independent of the sweep animation.
            radarBgView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

    }

    private class MapStatusListener implements BaiduMap.OnMapStatusChangeListener
    {
        /**
         * Zoom at the start of the current gesture or animation, compared in
         * onMapStatusChangeFinish.
         */
        private float lastZoom;
        
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus)
        {
            Logger.debug(
                    logTag,
                    "onMapStatusChangeStart() mapStatus = "
                            + mapStatus.toString());
            lastZoom = mapStatus.zoom;
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus)
        {
            Logger.debug(
                    logTag,
                    "onMapStatusChange() mapStatus = " + mapStatus.toString());
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus)
        {
            Logger.debug(
                    logTag,
                    "onMapStatusChangeFinish() mapStatus = "
                            + mapStatus.toString());
            
            // Zoom unchanged: the map was only moved
            if (Math.abs(mapStatus.zoom - lastZoom) < 0.01)
            {
                // For example, a start zoom of 15.0 and a finish zoom of 15.005 differ by 0.005,
                // under 0.01, so this counts as a pan; 15.0 to 16.0 takes the zoom branch.
                onMapStatusSettled(mapStatus);
            }
            else
            {
                // A pinch zoom moves the target too.
                centerLatitude = mapStatus.target.latitude;
                centerLongitude = mapStatus.target.longitude;
                // A zoom changes the area the radar layout covers, so the search distance and its
                // label are recomputed before the button is offered.
                updateRadarDistance();
                if ( (!isRadarRunning) &&
                        (searchParkingLotsButton.getVisibility() != View.VISIBLE) )
                {
                    ViewAnimUtils.startAnimation(searchParkingLotsButton,
                            fadeInAnimation);
                }

            }            
        }
        
    }

    private class ClickHandler
            implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.normal_base_back_btn:
                    finish();
                    break;

                case R.id.map_search_content_btn:
                    Intent intent = new Intent(ShellParkMapActivity.this,
                            ShellParkSearchActivity.class);
                    // city is null before the first fix.
                    intent.putExtra("my_city", city);
                    startActivityForResult(intent,
                            4106);
                    break;

                case R.id.map_nav_btn:
                    Intent parkingLotsListIntent = new Intent();
                    parkingLotsListIntent.setClass(ShellParkMapActivity.this,
                            ShellParkParkingLotsListActivity.class);
                    // The current array is placed in the shared cache for the list page to read.
                    ParkingLotsCache.getInstance().setParkingLots(parkingLots);
                    // The list passes a place chosen in its search back under the search's code.
                    ActivityUtils.startActivityForResult(4106, ShellParkMapActivity.this,
                            parkingLotsListIntent);
                    break;

                case R.id.map_search_parking_lots_btn:
                    // Taps are ignored while a search is animating. A new search uses the center
                    // recorded by the last pan or zoom.
                    if (isRadarRunning)
                    {
                        break;
                    }
                    // The request is sent before the animations start; the fade-out hides the
                    // button and the radar listeners switch the result layouts.
                    searchParkingLots(centerLongitude, centerLatitude);
                    
                    ViewAnimUtils.startAnimation(searchParkingLotsButton,
                            fadeOutAnimation);
                    ViewAnimUtils.startAnimation(radarView, radarAnimation);
                    ViewAnimUtils.startAnimation(radarBgView,
                            radarBgAnimation);
                    break;

                case R.id.map_to_my_location_btn:
                    // Does nothing until the first fix, so moveToMyLocation never sees a null
                    // myLatLng.
                    if (!hasLocated)
                    {
                        break;
                    }
                    moveToMyLocation();
                    break;
                default:
                    break;
            }
        }
    }
    
    private class ParkingLotsListCallback
            extends
            HttpCallback<ParkingLotsListResponse>
    {
        @Override
        protected void onFailure(IOException e)
        {
            // The adapter stays null, so the radar end shows the tips layout.
            Logger.debug(logTag, "onFailure() e = " + e.getMessage());
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int responseCode)
        {
            // As on a network failure, the adapter stays null and the radar end shows the tips
            // layout.
            Logger.debug(logTag, "onResponseFailure() httpResponseCode = "
                    + responseCode);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(responseCode)));
        }

        @Override
        protected void onResponseSuccess(Response okHttpResponse, ResponseResult rawResponseData, ParkingLotsListResponse response)
        {
            Logger.debug(logTag,
                    "onResponseSuccess() json = " + rawResponseData.message);
            
            // No list in the reply: the markers are cleared and parkingLots set to null, leaving
            // the radar end to show the tips.
            if ( null == response ||
                 null == response.parkingLotsList)
            {
                parkingLots = null;
                MapOverlayUtils.showParkingLots(baiduMap, null);
                return;
            }
            
            ParkingLotsInfo[] lots = response.parkingLotsList;
            parkingLots = lots;
            
            // Markers are redrawn with the first lot selected, matching the new pager's first
            // page.
            MapOverlayUtils.showParkingLotsWithSelection(ShellParkMapActivity.this, baiduMap, lots, 0);
            
            // An empty array leaves the adapter null, so the no-lots tips show when the radar
            // ends.
            showParkingLots(lots);
            // A reply after the radar has stopped shows the pager at once.
            if (!isRadarRunning && lots.length > 0)
            {
                noParkingLotsLayout.setVisibility(View.INVISIBLE);
                parkingLotsPager.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private class ParkingLotPageListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Keeps the highlighted marker in step with the swiped page; positions match because
            // the adapter and parkingLots come from the same array.
            MapOverlayUtils.showParkingLotsWithSelection(ShellParkMapActivity.this, baiduMap, parkingLots, position);
        }
        
    }
    
    private class MarkerClickListener implements BaiduMap.OnMarkerClickListener
    {
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            Logger.debug(logTag, "onMarkerClick()");
            // The marker title holds the parking lot index
            String title = marker.getTitle();
            // The title must be a decimal index into parkingLots, as parseInt throws otherwise.
            int index = Integer.parseInt(title);
            
            MapOverlayUtils.showParkingLotsWithSelection(ShellParkMapActivity.this, baiduMap, parkingLots, index);
            
            if (parkingLotsPager != null)
            {
                // Moving the pager also fires onPageSelected when the page changes, which redraws
                // the same selection.
                parkingLotsPager.setCurrentItem(index);
            }
            return true;
        }
    }
}
