/*
 * Starts navigation in an external map app: the Baidu path passes start and end points to the
 * Baidu SDK, and the Amap path converts Baidu coordinates and sends a navi URI intent to the Amap
 * package. The install checks ask PackageUtil by package name.
 */
package com.garvalin.app.libthirdparty.map.baidu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.garvalin.app.libcommon.util.PackageUtil;

/**
 * 跳转导航
 */
public class NavigationUtils {
    private static final String TAG = NavigationUtils.class.getSimpleName();
    
    private NavigationUtils(){}
    
    /**
     * 打开百度地图导航
     */
    public static void openBaiduNavi(Context context,LatLng startPoint,LatLng endPoint){
        NaviParaOption para = new NaviParaOption();
        para.startPoint(startPoint).endPoint(endPoint);
        BaiduMapNavigation.openBaiduMapNavi(para, context);
    }
    
    /**
     * 打开gaode地图导航
     */
    public static void openAmapNavi(Context context, double lat, double lon) {
        // Limited to one package, so startActivity throws ActivityNotFoundException when that app
        // is missing; isAmapInstalled can be checked first.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.autonavi.minimap");
        double[] converseResult = convertCoordinate(lat, lon);
        // sourceApplication carries this app's package name; converted latitude goes in lat and
        // longitude in lon.
        String uri = "androidamap://navi?sourceApplication=" + context.getPackageName() 
                + "&lat=" + converseResult[0] 
                + "&lon=" + converseResult[1]
                + "&dev=0";
        intent.setData(Uri.parse(uri));

        context.startActivity(intent);
    }
    
    public static boolean isBaiduMapInstalled(Context context){
        return PackageUtil.isAppInstalled(context, "com.baidu.BaiduMap");
    }
    
    public static boolean isAmapInstalled(Context context){
        return PackageUtil.isAppInstalled(context, "com.autonavi.minimap");
    }
    
    /** 百度坐标转换为高德坐标 */
    public static double[] convertCoordinate(double latitude, double longitude) {
        // Index 0 holds latitude and index 1 longitude. Tracing latitude 0.006 and longitude
        // 0.0065: x and y are 0, so z is 0 and the result is [0, 0].
        double[] retResult = new double[2];
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        retResult[0] = z * Math.sin(theta);
        retResult[1] = z * Math.cos(theta);
        return retResult;
    }
}
