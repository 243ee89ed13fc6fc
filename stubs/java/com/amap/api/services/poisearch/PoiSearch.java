package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): the app only names the query type and
 * implements the listener, it never starts a POI search.
 */
public class PoiSearch {
    public static class Query {
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
