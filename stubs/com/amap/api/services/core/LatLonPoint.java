// Stand-in for AMap's LatLonPoint (com.amap.api.services.core), written from this project's callers.
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Stand-in helper: the point about 100 m × steps to the north-east, for places near a point. */
    public LatLonPoint step(int steps) {
        return new LatLonPoint(latitude + steps * 0.0009, longitude + steps * 0.0009);
    }

    /** Stand-in helper: "city (lat, lon)", the address the stand-in searches give a place. */
    public String describe(String city) {
        return String.format(java.util.Locale.ROOT, "%s (%.5f, %.5f)", city, latitude, longitude);
    }
}
