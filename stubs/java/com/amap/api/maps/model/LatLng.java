package com.amap.api.maps.model;

/**
 * Stand-in for AMap 3D map SDK (its native renderer cannot load here): a map coordinate.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
