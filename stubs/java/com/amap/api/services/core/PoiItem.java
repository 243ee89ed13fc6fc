package com.amap.api.services.core;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): one place of the stand-in's POI data
 * (see {@link PoiData}).
 */
public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint point;
    String adName = "";
    String cityName = "";
    String provinceName = "";

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    /** The district, e.g. 南山区. */
    public String getAdName() {
        return adName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
