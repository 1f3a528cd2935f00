// Stand-in for AMap's PoiItem (com.amap.api.services.core), written from this project's callers.
// Province and district are unknown to the stand-in searches and stay empty.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private final String cityName;

    public PoiItem(LatLonPoint point, String title, String snippet, String cityName) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return "";
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return "";
    }

    @Override
    public String toString() {
        return title;
    }
}
