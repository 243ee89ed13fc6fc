package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): reverse geocoding against the stand-in's
 * POI data. The address fields are those of the nearest place (within 50 km, else empty), the POIs
 * those within the query radius; the answer comes on the main thread, later, as the SDK's does.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint point = query.point;
                List<PoiItem> pois = PoiData.near(point, query.radius);
                PoiItem nearest = PoiData.area(point);
                RegeocodeAddress address = new RegeocodeAddress(pois);
                if (nearest != null) {
                    address.province = nearest.getProvinceName();
                    address.city = nearest.getCityName();
                    address.district = nearest.getAdName();
                    address.formatAddress = address.province + address.city + address.district + nearest.getSnippet();
                    // the point lies in a building only when it is (almost) on the place itself
                    if (PoiData.distance(point, nearest.getLatLonPoint()) <= 30) {
                        address.building = nearest.getTitle();
                    }
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(address), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
