/*
 * Launches an installed third-party map app to drive to the place held in a LocationBean, and
 * converts coordinates between the bd-09 and gcj-02 systems. Each goTo method first checks for the
 * app's package through isInstalled. If the package is missing it shows a toast and stops;
 * otherwise it builds that app's URI and starts an Intent. The Baidu URI gets the bean's lat_/lng_
 * strings unchanged, while the Gaode and Tencent paths parse them and pass them through BD2GCJ
 * first. The instance is a lazily created singleton with no state, and the converters are static.
 */
package com.elrolor.ysdinghuo.webapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdinghuo.webapp.bean.LocationBean;

import java.util.List;

/**
 * 百度 使用bd09ll坐标系
 * 高德 使用gcj02坐标系
 * 腾讯 使用gcj02坐标系
 */
public class DaohangUtils {

    /**
     * The JVM initialises this holder only on the first getInstance call, so the one instance is
     * created then and reused afterwards.
     */
    private static class DaohangUtilsHolder {
        public static final DaohangUtils manager = new DaohangUtils();
    }

    public static DaohangUtils getInstance() {
        return DaohangUtilsHolder.manager;
    }


    private DaohangUtils() {
    }

    /**
     * Compares the name against every entry from getInstalledPackages(0) and returns false when
     * the list is null or no package name matches exactly.
     */
    private boolean isInstalled(String packageName, Context activity) {
        List<PackageInfo> packageInfo = activity.getPackageManager().getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pName = packageInfo.get(i).packageName;
                if (pName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void goToBaiduMap(Context activity, LocationBean locationBean) {

        if (!isInstalled("com.baidu.BaiduMap", activity)) {
            ToastManager.getInstance().showToast("请先安装百度地图客户端");
            return;
        }
        Intent intent = new Intent();
        // Latitude and longitude go into the URI as the bean's raw strings with no conversion. The
        // name part joins province/region and address with no separator, and string concatenation
        // turns a null field into the text "null".
        intent.setData(Uri.parse("baidumap://map/direction?" +
                "destination=latlng:" +
                locationBean.lat_ + "," +
                locationBean.lng_ + "|name:" +
                locationBean.client_province_region_ +
                locationBean.client_address_ +// 终点
                "&mode=driving&" +          // 导航路线方式
                "src=" + activity.getPackageName()));
        activity.startActivity(intent);

    }

    public void goToGaodeMap(Context activity, LocationBean locationBean) {
        if (!isInstalled("com.autonavi.minimap", activity)) {
            ToastManager.getInstance().showToast("请先安装高德地图客户端");
            return;
        }
        // Double.parseDouble throws on a null or non-numeric lat_ or lng_, so a bean without
        // coordinates fails here before any Intent is built.
        LatLng gaodeLatLng = BD2GCJ(new LatLng(Double.parseDouble(locationBean.lat_), Double.parseDouble(locationBean.lng_)));
        StringBuffer uriString = new StringBuffer("androidamap://navi?");
        uriString.append("sourceApplication=").append("amap").
                append("&lat=").
                append(gaodeLatLng.latitude).
                append("&lon=").
                append(gaodeLatLng.longitude).
                append("&keywords=" + locationBean.client_province_region_ + locationBean.client_address_)
                .append("&dev=").
                append(0).
                append("&style=").
                append(2);//驾车
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString.toString()));
        // setPackage ties the Intent to the Gaode package checked above, so only that app is asked
        // to handle the URI.
        if (Build.VERSION.SDK_INT >= 4) {
            intent.setPackage("com.autonavi.minimap");
        }
        activity.startActivity(intent);
    }

    public void goToTencentMap(Context activity, LocationBean locationBean) {
        if (!isInstalled("com.tencent.map", activity)) {
            ToastManager.getInstance().showToast("请先安装腾讯地图客户端");
            return;
        }
        LatLng tecentLatLng = BD2GCJ(new LatLng(Double.parseDouble(locationBean.lat_), Double.parseDouble(locationBean.lng_)));
        StringBuffer uriString = new StringBuffer("qqmap://map/routeplan?type=drive");
                uriString.append("&tocoord=")
                .append(tecentLatLng.latitude).append(",").append(tecentLatLng.longitude)
                .append("&to=" + locationBean.client_province_region_ + locationBean.client_address_);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString.toString()));
        activity.startActivity(intent);

    }


    private static final double X_PI = 3.14159265358979324 * 3000.0 / 180.0;//bd-09 的 x_pi

    //bd-09 -> gcj-02
    public static LatLng BD2GCJ(LatLng bd_lat_lon) {
        // Removes the fixed offsets first, then works in polar form: z is the corrected radius and
        // theta the corrected angle, each adjusted by a small sine or cosine term scaled with
        // X_PI. For example, input latitude 0.006, longitude 0.0065 gives x = y = 0, so z = 0 and
        // the result is (0, 0).
        double x = bd_lat_lon.longitude - 0.0065;
        double y = bd_lat_lon.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double lng = z * Math.cos(theta);
        double lat = z * Math.sin(theta);
        return new LatLng(lat, lng);
    }

    //gcj-02 -> bd-09
    public static LatLng GCJ2BD(LatLng lat_lon) {
        // Mirrors BD2GCJ: the radius and angle corrections are added rather than subtracted, and
        // the offsets are added back at the end. Input (0, 0) gives z = 0, so the result is
        // latitude 0.006, longitude 0.0065.
        double x = lat_lon.longitude;
        double y = lat_lon.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double lng = z * Math.cos(theta) + 0.0065;
        double lat = z * Math.sin(theta) + 0.006;
        return new LatLng(lat, lng);
    }

}
