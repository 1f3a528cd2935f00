// Stand-in for AMap's Marker (com.amap.api.maps.model), written from this project's callers.
// showInfoWindow() asks the map's info window adapter for the window view, as a real map would.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap owner;
    private final MarkerOptions options;
    private View infoWindow;

    public Marker(AMap owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void showInfoWindow() {
        infoWindow = owner.infoWindowFor(this);
    }

    public View getInfoWindow() {
        return infoWindow;
    }
}
