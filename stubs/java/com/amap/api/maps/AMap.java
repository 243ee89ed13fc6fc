package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AMap 3D map SDK (its native renderer cannot load here): keeps the camera, the
 * markers and the listeners, and shows markers and the info window as child views of its MapView
 * (placed by Web Mercator around the camera centre; see MapView for how a test taps them). When the
 * camera stops (moveCamera: at once, animateCamera: after 250 ms, a later change cutting an earlier
 * one short) the OnCameraChangeListener hears onCameraChange and onCameraChangeFinish on the main
 * thread.
 */
public class AMap {
    private static final long ANIMATION_MS = 250;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoMarker;
    private View infoWindow;
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            for (Map.Entry<Marker, View> e : markers.entrySet()) {
                MarkerOptions options = e.getKey().getOptions();
                place(e.getValue(), options.getPosition(), options.getAnchorU(), options.getAnchorV(), 0);
            }
            placeInfoWindow();
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    /** The stand-in draws no "my location" dot: accepted only. */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        change(update, 0);
    }

    public void animateCamera(CameraUpdate update) {
        change(update, ANIMATION_MS);
    }

    private void change(CameraUpdate update, long delay) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                update.zoom != null ? update.zoom : camera.zoom);
        handler.removeCallbacks(settle);
        handler.postDelayed(settle, delay);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        Context context = view.getContext();
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(options.getIcon() != null ? options.getIcon().toDrawable(context)
                : context.getDrawable(android.R.drawable.ic_menu_mylocation));
        icon.setContentDescription("marker");
        icon.setTag(marker);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // as on the real map: a click not consumed by the listener opens the info window
                if (marker.isClickable() && (markerClickListener == null || !markerClickListener.onMarkerClick(marker))) {
                    marker.showInfoWindow();
                }
            }
        });
        markers.put(marker, icon);
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(icon, options.getPosition(), options.getAnchorU(), options.getAnchorV(), 0);
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers.keySet())) {
            marker.remove();
        }
    }

    /** Stand-in only, for Marker.remove(): takes the marker and its info window off the map. */
    public void removeMarker(Marker marker) {
        view.removeView(markers.remove(marker));
        if (marker == infoMarker) {
            view.removeView(infoWindow);
            infoMarker = null;
            infoWindow = null;
        }
    }

    /**
     * Stand-in only, for Marker.showInfoWindow(): shows the adapter's window (or its contents in a
     * plain bubble, or title and snippet when there is neither) above the marker, in place of any
     * other info window.
     */
    public void showInfoWindow(final Marker marker) {
        if (!markers.containsKey(marker)) {
            return;
        }
        Context context = view.getContext();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        FrameLayout frame = new FrameLayout(context);
        if (window == null) {
            window = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (window == null) {
                if (marker.getTitle() == null && marker.getSnippet() == null) {
                    return;
                }
                TextView text = new TextView(context);
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() == null
                        ? marker.getSnippet() : marker.getTitle() + "\n" + marker.getSnippet());
                window = text;
            }
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(12, 12, 12, 12);
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        frame.addView(window);
        frame.setContentDescription("infowindow");
        frame.setTag(marker);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.removeView(infoWindow);
        view.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoMarker = marker;
        infoWindow = frame;
        placeInfoWindow();
    }

    private void placeInfoWindow() {
        if (infoMarker != null) {
            View icon = markers.get(infoMarker);
            place(infoWindow, infoMarker.getPosition(), 0.5f, 1f,
                    -infoMarker.getOptions().getAnchorV() * icon.getMeasuredHeight());
        }
    }

    /** Puts the view's anchor point on the position, the camera target being the view's centre. */
    private void place(View v, LatLng position, float anchorU, float anchorV, float dy) {
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        double scale = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double x = (position.longitude - camera.target.longitude) / 360 * scale;
        double y = (mercator(camera.target.latitude) - mercator(position.latitude)) / (2 * Math.PI) * scale;
        v.setTranslationX((float) x + (0.5f - anchorU) * v.getMeasuredWidth());
        v.setTranslationY((float) y + (0.5f - anchorV) * v.getMeasuredHeight() + dy);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /** MapView.onDestroy: no camera callbacks after the map is gone. */
    void stop() {
        handler.removeCallbacks(settle);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
