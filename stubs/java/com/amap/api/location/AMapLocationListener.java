package com.amap.api.location;

/**
 * Stand-in for AMap location SDK (needs a device and the AMap servers): receives fixes.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
