// Stand-in for AMap's CameraUpdate (com.amap.api.maps), written from this project's callers.
// A change of target and/or zoom; null / NaN leave that part of the camera as it is.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
