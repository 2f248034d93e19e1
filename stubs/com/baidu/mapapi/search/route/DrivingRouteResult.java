// Stand-in for the Baidu map SDK's DrivingRouteResult: the answer of a driving route request.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> routeLines;

    DrivingRouteResult(List<DrivingRouteLine> routeLines) {
        this.routeLines = routeLines;
        if (routeLines == null || routeLines.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    /** The routes found, or null when none was. */
    public List<DrivingRouteLine> getRouteLines() {
        return routeLines == null || routeLines.isEmpty() ? null : new ArrayList<DrivingRouteLine>(routeLines);
    }
}
