/*
 * Builds a map app's URI scheme for driving directions, limits the intent to that app's package
 * and launches it, showing a toast when it can't start.
 */
package cn.priririo.dsf.userclient.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 调起地图 App 导航到目的地（坐标为高德/国测局坐标）
 */
public class NaviUtils {

    /**
     * Opens driving directions to (lat, lon) named address: type "1" Tencent Maps, "2" Baidu
     * Maps, "3" AMap. Shows a toast when that app can't take the request.
     */
    public static void navigateForDestination(Context context, String lat, String lon, String address, String type) {
        // URL-encoding keeps spaces, Chinese text or & in the address from breaking the query; a
        // null address gives an empty name.
        String name = address == null ? "" : Uri.encode(address);
        String uri;
        String pkg;
        if ("1".equals(type)) {
            uri = "qqmap://map/routeplan?type=drive&to=" + name + "&tocoord=" + lat + "," + lon;
            pkg = "com.tencent.map";
        } else if ("2".equals(type)) {
            // coord_type=gcj02 declares the point as GCJ-02 coordinates, the same kind the other
            // two apps receive.
            uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lon + "|name:" + name
                    + "&coord_type=gcj02&mode=driving";
            pkg = "com.baidu.BaiduMap";
        } else {
            uri = "androidamap://route?sourceApplication=" + context.getPackageName() + "&dlat=" + lat
                    + "&dlon=" + lon + "&dname=" + name + "&dev=0&t=0";
            pkg = "com.autonavi.minimap";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "请安装地图!", Toast.LENGTH_LONG).show();
        }
    }
}
