/*
 * Measures map distances for screen positions: distanceBetween projects two pixel points to
 * coordinates through the map's current Projection and measures between them, and distanceOfView
 * applies it to a view's left edge. Both return 0.0 when the map is null.
 */
package com.garvalin.app.libthirdparty.map.baidu;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class MapUtils {
    private static final String TAG = MapUtils.class.getSimpleName();
    
    private MapUtils(){}
    
    public static double distanceBetween(int x1,int y1,int x2,int y2,BaiduMap map){
        double distance = 0.0;
        if( map!= null ){
            Projection projection = map.getProjection();
            Point point1 = new Point(x1, y1);
            Point point2 = new Point(x2, y2);
            LatLng ll1 = projection.fromScreenLocation(point1);
            LatLng ll2 = projection.fromScreenLocation(point2);
            distance = DistanceUtil.getDistance(ll1, ll2);
        }
        return distance;
    }
    
    /**
     * 获取view左边缘从顶部到底部在地图上对应的距离
     */
    public static double distanceOfView(View view,BaiduMap map){
        double distance = 0.0;
        if( map != null ){
            // getLeft and getTop are relative to the view's parent but are passed as map screen
            // pixels; a view with top 100 and height 200 measures from (left, 100) to (left, 300).
            distance = MapUtils.distanceBetween(view.getLeft(), view.getTop(), view.getLeft(), view.getTop()+view.getHeight(), map);
        }
        return distance;
    }
}
