package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

/**
 * Stand-in for AMap location SDK (needs a device and the AMap servers): reports the device location
 * set by the system property amap.location = "lat,lng[,province,city,district,address]" (address:
 * the rest of the value, commas allowed). With only lat,lng the address fields are those of the
 * nearest place (within 50 km) of the search stand-in's POI data. No location permission granted:
 * error 12; no property: error 13 (no fix). Fixes come on the main thread, later: the first at
 * once, then every interval ms until stopLocation/onDestroy; with once location, only one.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!option.once) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        String value = System.getProperty("amap.location", "").trim();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location.errorCode = 12;
            location.errorInfo = "缺少定位权限";
            return location;
        }
        if (value.isEmpty()) {
            location.errorCode = 13;
            location.errorInfo = "定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用";
            return location;
        }
        String[] f = value.split(",", 6);
        location.setLatitude(Double.parseDouble(f[0].trim()));
        location.setLongitude(Double.parseDouble(f[1].trim()));
        if (!option.needAddress) {
            return location;
        }
        location.country = "中国";
        if (f.length > 2) {
            location.province = field(f, 2);
            location.city = field(f, 3);
            location.district = field(f, 4);
            location.address = field(f, 5);
        } else {
            PoiItem nearest = PoiData.area(new LatLonPoint(location.getLatitude(), location.getLongitude()));
            if (nearest != null) {
                location.province = nearest.getProvinceName();
                location.city = nearest.getCityName();
                location.district = nearest.getAdName();
                location.address = location.province + location.city + location.district + nearest.getSnippet();
            }
        }
        return location;
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }
}
