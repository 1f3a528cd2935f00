// Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model), written from this project's
// callers. Holds the view a marker icon was made from.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
