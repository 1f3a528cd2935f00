// Stand-in for AMap's UiSettings (com.amap.api.maps), written from this project's callers.
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
