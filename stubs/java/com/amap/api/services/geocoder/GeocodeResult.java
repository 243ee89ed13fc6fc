package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): forward-geocoding result; the app only
 * names the type (the stand-in never geocodes forward).
 */
public class GeocodeResult {
}
