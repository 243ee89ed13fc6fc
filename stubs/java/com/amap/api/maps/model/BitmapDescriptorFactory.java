package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for AMap 3D map SDK (its native renderer cannot load here): makes marker icons.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }
}
