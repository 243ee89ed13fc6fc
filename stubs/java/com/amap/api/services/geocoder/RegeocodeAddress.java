package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): the address found for a point (empty
 * strings where nothing was found).
 */
public class RegeocodeAddress {
    private final List<PoiItem> pois;
    String building = "";
    String formatAddress = "";
    String province = "";
    String city = "";
    String district = "";

    RegeocodeAddress(List<PoiItem> pois) {
        this.pois = pois;
    }

    public String getBuilding() {
        return building;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
