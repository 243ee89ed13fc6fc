package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): the answer to a RegeocodeQuery.
 */
public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
