package com.amap.api.services.core;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): the result code of a successful search.
 */
public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
