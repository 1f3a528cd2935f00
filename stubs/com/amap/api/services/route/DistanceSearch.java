// Stand-in for AMap's DistanceSearch (com.amap.api.services.route), written from this project's
// callers. Each origin's distance to the destination is computed with the haversine formula
// (straight line, whatever the type; no road network here) and reaches the listener on the main
// thread with code 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {
    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int errorCode);
    }

    public static class DistanceQuery {
        List<LatLonPoint> origins = new ArrayList<>();
        LatLonPoint destination;
        int type;

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRouteDistanceAsyn(DistanceQuery query) {
        List<DistanceItem> items = new ArrayList<>();
        LatLng to = new LatLng(query.destination.getLatitude(), query.destination.getLongitude());
        for (LatLonPoint from : query.origins) {
            items.add(new DistanceItem(Math.round(AMapUtils.calculateLineDistance(
                    new LatLng(from.getLatitude(), from.getLongitude()), to))));
        }
        final DistanceResult result = new DistanceResult(items);
        final OnDistanceSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onDistanceSearched(result, 1000);
                }
            }
        });
    }
}
