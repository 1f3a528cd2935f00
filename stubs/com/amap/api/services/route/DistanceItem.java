// Stand-in for AMap's DistanceItem (com.amap.api.services.route), written from this project's
// callers.
package com.amap.api.services.route;

public class DistanceItem {
    private final int distance;

    DistanceItem(int distance) {
        this.distance = distance;
    }

    /** Whole metres, as the caller shows them ("距您350米"). */
    public int getDistance() {
        return distance;
    }
}
