package com.amap.api.maps.model;

/**
 * Stand-in for AMap 3D map SDK (its native renderer cannot load here): where the map looks.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
