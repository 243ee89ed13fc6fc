package com.amap.api.services.poisearch;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): POI search result; the app only names the
 * type.
 */
public class PoiResult {
}
