// Stand-in for AMap's Inputtips (com.amap.api.services.help), written from this project's callers.
// Tips are made from the query: up to five places named by the keyword in the query's city (else
// the configured city), about 100 m apart from the configured location (AMapLocation.fromSetting).
// An empty keyword gives no tips. The list reaches the listener on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        AMapLocation here = AMapLocation.fromSetting();
        String city = TextUtils.isEmpty(query.city) ? here.getCity() : query.city;
        LatLonPoint centre = new LatLonPoint(here.getLatitude(), here.getLongitude());
        final List<Tip> tips = new ArrayList<>();
        for (int i = 0; !TextUtils.isEmpty(query.keyword) && i < 5; i++) {
            tips.add(new Tip(i == 0 ? query.keyword : query.keyword + " " + (i + 1), city, centre.step(i)));
        }
        final InputtipsListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onGetInputtips(tips, 1000);
                }
            }
        });
    }
}
