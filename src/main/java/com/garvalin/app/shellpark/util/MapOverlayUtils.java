/*
 * Draws parking markers on a Baidu map. Each drawing method starts by clearing every overlay, so
 * only the markers from the latest call remain, and plain markers, the location marker and
 * selectable price markers never appear together. A null map makes every method do nothing.
 */
package com.garvalin.app.shellpark.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.vo.ParkingLotsInfo;

public class MapOverlayUtils {
    private static final String TAG = MapOverlayUtils.class.getSimpleName();

    private MapOverlayUtils() {
    }

    public static void showParkingLots(BaiduMap baiduMap,
                                       ParkingLotsInfo[] parkingLotsInfos) {
        if (baiduMap == null) {
            return;
        }

        // With no lots the map is still cleared, so old markers do not linger.
        if (parkingLotsInfos == null || parkingLotsInfos.length <= 0) {
            baiduMap.clear();
            return;
        }
        baiduMap.clear();
        // Each lot gets the same circle icon; no price or index is attached.
        for (ParkingLotsInfo parkingLotsInfo : parkingLotsInfos) {
            LatLng latLng = new LatLng(parkingLotsInfo.latitude, parkingLotsInfo.longitude);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pp_ic_circles);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(icon);
            baiduMap.addOverlay(markerOptions);
        }
    }

    public static void showLocationMarker(BaiduMap baiduMap, double latitude, double longitude) {
        if (baiduMap == null) {
            return;
        }
        // Clearing here also removes any parking lot markers drawn earlier.
        baiduMap.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.shellpark_icon_parking_lots);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
        baiduMap.addOverlay(markerOptions);
    }

    public static void showParkingLotsWithSelection(Context context,
                                                    BaiduMap baiduMap, ParkingLotsInfo[] parkingLotsInfos, int position) {
        if (baiduMap == null) {
            return;
        }

        baiduMap.clear();

        // Clearing happens before this check, as in showParkingLots, so an empty list leaves a
        // blank map.
        if (parkingLotsInfos == null || parkingLotsInfos.length <= 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        int count = parkingLotsInfos.length;
        for (int i = 0; i < count; i++) {
            ParkingLotsInfo parkingLotsInfo = parkingLotsInfos[i];
            LatLng latLng = new LatLng(parkingLotsInfo.latitude,
                    parkingLotsInfo.longitude);
            MarkerOptions markerOptions = new MarkerOptions();

            // A position outside 0 to count-1, such as -1, highlights no lot, and every marker
            // uses the plain layout.
            if (i == position) {
                view = inflater.inflate(R.layout.layout_map_icon_selected, null, false);
                // The selected marker's z-index is set to the lot count, for example 8 for eight
                // lots, and it gets a grow animation with period 30.
                markerOptions.zIndex(count);
                markerOptions.period(30);
                markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
            } else {
                view = inflater.inflate(R.layout.layout_map_icon, null, false);
            }

            // A fresh view is inflated for each lot so each marker bitmap carries its own price.
            TextView priceTv = (TextView) view.findViewById(R.id.map_icon_price_tv);
            // Price label is a yuan sign followed by the first charge fee, so 5 gives "¥5".
            priceTv.setText("¥" + parkingLotsInfo.firstCost);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(view);
            // The title is the lot's array index as text, for example "2" for the third lot, which
            // links a marker back to its entry in the array.
            baiduMap.addOverlay(markerOptions.position(latLng)
                    .icon(icon).title(String.valueOf(i)));
        }
    }

    public static void clearOverlays(BaiduMap baiduMap) {
        if (baiduMap != null) {
            baiduMap.clear();
        }
    }
}
