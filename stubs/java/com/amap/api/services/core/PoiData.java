package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): not in the real SDK. The places the
 * search and location stand-ins answer from, read once from amap-poi.tsv on the class path
 * (name, address, district, city, province, lat, lng; tab separated, # comments).
 */
public final class PoiData {
    private static List<PoiItem> all;

    private PoiData() {
    }

    public static synchronized List<PoiItem> all() {
        if (all == null) {
            List<PoiItem> items = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiData.class.getResourceAsStream("/amap-poi.tsv"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 7) {
                        continue;
                    }
                    PoiItem item = new PoiItem(String.valueOf(items.size()), new LatLonPoint(
                            Double.parseDouble(f[5]), Double.parseDouble(f[6])), f[0], f[1]);
                    item.adName = f[2];
                    item.cityName = f[3];
                    item.provinceName = f[4];
                    items.add(item);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            all = items;
        }
        return all;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double la1 = Math.toRadians(a.getLatitude());
        double la2 = Math.toRadians(b.getLatitude());
        double dLa = la2 - la1;
        double dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The places within radius metres of p, nearest first. */
    public static List<PoiItem> near(LatLonPoint p, double radius) {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem item : all()) {
            if (distance(p, item.getLatLonPoint()) <= radius) {
                found.add(item);
            }
        }
        found.sort((x, y) -> Double.compare(distance(p, x.getLatLonPoint()), distance(p, y.getLatLonPoint())));
        return found;
    }

    /** The nearest place within 50 km of p, whose district counts as p's; null when there is none. */
    public static PoiItem area(LatLonPoint p) {
        List<PoiItem> found = near(p, 50000);
        return found.isEmpty() ? null : found.get(0);
    }
}
