package com.amap.api.maps.model;

/**
 * Stand-in for AMap 3D map SDK (its native renderer cannot load here): the "my location" dot's
 * style; the stand-in map draws no dot, so the settings are only accepted.
 */
public class MyLocationStyle {
    public MyLocationStyle interval(long interval) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean showMyLocation) {
        return this;
    }

    public MyLocationStyle myLocationType(int myLocationType) {
        return this;
    }
}
