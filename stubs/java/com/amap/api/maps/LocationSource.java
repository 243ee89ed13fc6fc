package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for AMap 3D map SDK (its native renderer cannot load here): a location provider the
 * map could use (the app implements it but never registers one).
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
