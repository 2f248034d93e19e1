// Stand-in for the Baidu map SDK's RoutePlanSearch, whose routes come from Baidu's server. This one
// plans a driving route as the straight line from start to end, with its real length
// (DistanceUtil) and a time at an average urban speed of 30 km/h, and hands the answer to the
// listener on the main looper. A missing start or end gives RESULT_NOT_FOUND. After destroy()
// nothing is delivered.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private static final double AVERAGE_SPEED_METRES_PER_SECOND = 30000.0 / 3600.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Returns false when the request could not be sent (destroyed, no option). */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        LatLng start = option.from == null ? null : option.from.getLocation();
        LatLng end = option.to == null ? null : option.to.getLocation();
        if (start != null && end != null) {
            int distance = (int) Math.round(DistanceUtil.getDistance(start, end));
            int duration = (int) Math.round(distance / AVERAGE_SPEED_METRES_PER_SECOND);
            lines.add(new DrivingRouteLine(new RouteNode("起点", start), new RouteNode("终点", end),
                    distance, duration));
        }
        final DrivingRouteResult result = new DrivingRouteResult(lines);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
