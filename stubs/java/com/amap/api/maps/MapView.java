package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for AMap 3D map SDK (its native renderer cannot load here): a plain map-coloured
 * FrameLayout. Its AMap shows each marker as a child ImageView (content description "marker",
 * tag = the Marker; a click = a tap on the marker) and the shown info window as a child with
 * content description "infowindow" (tag = its Marker; a click = a tap on the info window).
 */
public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDE9E1);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.stop();
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
