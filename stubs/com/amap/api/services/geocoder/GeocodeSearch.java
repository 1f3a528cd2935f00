// Stand-in for AMap's GeocodeSearch (com.amap.api.services.geocoder), written from this project's
// callers. Reverse geocoding is made from the query: a point within the query radius of the
// configured location (AMapLocation.fromSetting) gets the configured address, any other point the
// address "city (lat, lon)". The result reaches the listener on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.Collections;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        AMapLocation here = AMapLocation.fromSetting();
        LatLonPoint p = query.getPoint();
        float away = AMapUtils.calculateLineDistance(new LatLng(here.getLatitude(), here.getLongitude()),
                new LatLng(p.getLatitude(), p.getLongitude()));
        String address = away <= Math.max(query.getRadius(), 50) ? here.getAddress() : p.describe(here.getCity());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(
                Collections.singletonList(new PoiItem(p, address, address, here.getCity()))));
        final OnGeocodeSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }
}
