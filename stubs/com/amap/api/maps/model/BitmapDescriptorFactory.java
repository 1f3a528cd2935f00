// Stand-in for AMap's BitmapDescriptorFactory (com.amap.api.maps.model), written from this project's
// callers.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }
}
