// Stand-in for AMap's PoiSearch (com.amap.api.services.poisearch), written from this project's
// callers. Results are made from the query: up to five places (no more than the page size) titled
// by the keyword (an empty keyword gives "<city>附近"), about 100 m apart from the bound's centre,
// or from the configured location (AMapLocation.fromSetting) when no bound is set; the address is
// "city (lat, lon)". The result reaches the listener on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        final LatLonPoint centre;
        final int radiusInMeters;

        public SearchBound(LatLonPoint centre, int radiusInMeters, boolean isDistanceSort) {
            this.centre = centre;
            this.radiusInMeters = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        AMapLocation here = AMapLocation.fromSetting();
        String city = TextUtils.isEmpty(query.city) ? here.getCity() : query.city;
        String name = TextUtils.isEmpty(query.keyword) ? city + "附近" : query.keyword;
        LatLonPoint centre = bound != null ? bound.centre : new LatLonPoint(here.getLatitude(), here.getLongitude());
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = 0; i < Math.min(5, query.pageSize); i++) {
            LatLonPoint p = centre.step(i);
            pois.add(new PoiItem(p, i == 0 ? name : name + " " + (i + 1), p.describe(city), city));
        }
        final PoiResult result = new PoiResult(query, bound, pois);
        final OnPoiSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, 1000);
                }
            }
        });
    }
}
