/*
 * Converts coordinates between BD09 and GCJ02 and opens Baidu, Amap or Tencent Maps with a driving
 * route. Each navigation method builds that app's URI scheme with start and end coordinates and
 * encoded names, then start sends an ACTION_VIEW intent limited to that app's package.
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转换（百度BD09 / 高德腾讯GCJ02）和调起地图软件导航。导航的坐标都是定位给出的 GCJ02。
 * 没有安装对应地图时 startActivity 抛出的 ActivityNotFoundException 交给调用者处理。
 */
public class MapUtil {
    /**
     * Used as the scale inside the sine and cosine correction terms of both conversions.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * GCJ02（高德、腾讯）转 BD09（百度）
     */
    public static LatLng GCJ02ToBD09(LatLng latLng) {
        double x = latLng.longitude, y = latLng.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // The point is turned into a radius and an angle, both slightly corrected, and converted
        // back with fixed offsets added; LatLng takes latitude first, so the sine term is the
        // latitude.
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /**
     * BD09（百度）转 GCJ02（高德、腾讯），返回 {lat, lng}
     */
    public static double[] bdToGaoDe(double bd_lat, double bd_lng) {
        // The inverse of GCJ02ToBD09: the offsets are removed first and the corrections are
        // subtracted; the array holds latitude at index 0 and longitude at index 1.
        double x = bd_lng - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * 百度地图驾车导航，坐标为 GCJ02（coord_type 告诉百度地图）
     */
    public static void startBaiDuNaviNew(Context context, double sLat, double sLng, String sName,
                                         double eLat, double eLng, String eName) {
        // Baidu gets each point as latlng:lat,lng with its name after a pipe; coord_type=gcj02
        // makes the app convert, so no BD09 conversion is done here.
        String uri = "baidumap://map/direction?origin=latlng:" + sLat + "," + sLng + "|name:" + name(sName)
                + "&destination=latlng:" + eLat + "," + eLng + "|name:" + name(eName)
                + "&coord_type=gcj02&mode=driving&src=andr." + context.getPackageName();
        start(context, uri, "com.baidu.BaiduMap");
    }

    /**
     * 高德地图驾车导航，坐标为 GCJ02
     */
    public static void openGaoDeNavi(Context context, double sLat, double sLng, String sName,
                                     double eLat, double eLng, String eName) {
        String uri = "amapuri://route/plan/?sourceApplication=" + name(context.getPackageName())
                + "&slat=" + sLat + "&slon=" + sLng + "&sname=" + name(sName)
                + "&dlat=" + eLat + "&dlon=" + eLng + "&dname=" + name(eName) + "&dev=0&t=0";
        start(context, uri, "com.autonavi.minimap");
    }

    /**
     * 腾讯地图驾车路线，坐标为 GCJ02
     */
    public static void openTencentMap(Context context, double sLat, double sLng, String sName,
                                      double eLat, double eLng, String eName) {
        String uri = "qqmap://map/routeplan?type=drive&from=" + name(sName) + "&fromcoord=" + sLat + "," + sLng
                + "&to=" + name(eName) + "&tocoord=" + eLat + "," + eLng + "&referer=" + name(context.getPackageName());
        start(context, uri, "com.tencent.map");
    }

    /**
     * Null names become an empty string, and Uri.encode escapes characters such as the pipe and
     * ampersand that would break the query.
     */
    private static String name(String s) {
        return Uri.encode(s == null ? "" : s);
    }

    private static void start(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Limiting the intent to one package means no other app is offered as a fallback.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
