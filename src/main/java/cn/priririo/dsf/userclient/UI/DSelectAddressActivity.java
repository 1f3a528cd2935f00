/*
 * Lets the user pick an address from AMap POI search results and returns it to the caller.
 * initParms reads the start keyword and city, and doBusiness sets up the map and the list over
 * addressData, then fires the first search. onPoiSearched appends results only for the current
 * query. Typing in et_address clears the list and searches again; tapping a row fills the field
 * and stores its coordinates. Confirm sends back address, detail, latitude and longitude as
 * RESULT_OK extras.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.PoiAddressBean;
import cn.priririo.dsf.userclient.Util.WrapContentLinearLayoutManager;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DSelectAddressActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private PoiResult Result;
    /**
     * This is the first search keyword; onPoiSearched sets it to an empty string once results
     * arrive.
     */
    String Street;
    AMap aMap;
    CommonAdapter<PoiAddressBean> adapterAddress;
    String city;
    EditText et_address;
    EditText et_detail;

    ImageView iv_back;
    /**
     * A value of 0.0 means no coordinates are set yet, and confirm refuses to return while it
     * stays 0.0.
     */
    double latitude;
    MyLocationStyle myLocationStyle;
    private PoiSearch poiSearch;
    /**
     * This holds the last query issued; onPoiSearched discards any result whose query is not equal
     * to it, so a slow older search cannot add rows.
     */
    private PoiSearch.Query query;
    RecyclerView rv_address;
    TextView tv_confirm;
    WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    MapView mMapView = null;
    String isMyLocation = "";
    /**
     * This is the list behind adapterAddress; searches clear it and onPoiSearched fills it.
     */
    List<PoiAddressBean> addressData = new ArrayList();
    double longitude = 0.0d;
    String address = "";
    /**
     * It becomes true only on a row tap; any later edit of et_address resets it, and confirm needs
     * it true.
     */
    boolean isPick=false;
    /**
     * It wraps the setText done by a row tap, so the text watcher skips its new search for that
     * change.
     */
    private boolean settingPickText=false;

    public int bindLayout() {
        return R.layout.d_ui_select_address;
    }

    public View bindView() {
        return null;
    }

    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            this.Street = parms.getString("Street");
            this.city = parms.getString("city");
            this.isMyLocation = parms.getString("isMyLocation");
        }
        // If the Street extra is missing or empty, the city becomes the keyword, and with no
        // extras at all both stay null.
        if (EmptyUtils.isEmpty(this.Street)) {
            this.Street = this.city;
        }
    }

    public void initView() {
        this.mMapView = (MapView) $(R.id.map);
        this.et_address = (EditText) $(R.id.et_address);
        this.iv_back = (ImageView) $(R.id.iv_back);
        this.rv_address = (RecyclerView) $(R.id.rv_address);
        this.et_detail = (EditText) $(R.id.et_detail);
        this.tv_confirm = (TextView) $(R.id.tv_confirm);
    }

    public void setListener() {
        this.iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DSelectAddressActivity.this.hideSoftInput(DSelectAddressActivity.this.iv_back);
                DSelectAddressActivity.this.finish();
            }
        });
        // Checks run in order: non-empty address text, then a picked row with nonzero latitude,
        // then non-empty detail. Only when all three pass are the four values returned.
        this.tv_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (EmptyUtils.isNotEmpty(DSelectAddressActivity.this.et_address.getText().toString())) {
                    if (DSelectAddressActivity.this.latitude == 0.0d||!DSelectAddressActivity.this.isPick) {
                        DSelectAddressActivity.this.showToast("请选择地址");
                        return;
                    } else if (EmptyUtils.isNotEmpty(DSelectAddressActivity.this.et_detail.getText().toString())) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("address", DSelectAddressActivity.this.et_address.getText().toString());
                        mIntent.putExtra("detail", DSelectAddressActivity.this.et_detail.getText().toString());
                        mIntent.putExtra("latitude", DSelectAddressActivity.this.latitude);
                        mIntent.putExtra("longitude", DSelectAddressActivity.this.longitude);
                        DSelectAddressActivity.this.setResult(RESULT_OK, mIntent);
                        DSelectAddressActivity.this.hideSoftInput(DSelectAddressActivity.this.iv_back);
                        DSelectAddressActivity.this.finish();
                        return;
                    } else {
                        DSelectAddressActivity.this.showToast("请输入详细地址");
                        return;
                    }
                }
                // This is reached only when the address text is empty, because every other branch
                // returns first.
                DSelectAddressActivity.this.showToast("请输入地址");
            }
        });
        this.et_detail.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s.length();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.et_address.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set by picking a list item does not trigger a new search
                if(!DSelectAddressActivity.this.settingPickText) {
                    // Scrolling is turned off while the list is emptied and reloaded, and
                    // onPoiSearched turns it back on.
                    DSelectAddressActivity.this.wrapContentLinearLayoutManager.setmCanVerticalScroll(false);
                    if (EmptyUtils.isNotEmpty(DSelectAddressActivity.this.addressData)) {
                        DSelectAddressActivity.this.addressData.clear();
                    }
                    DSelectAddressActivity.this.adapterAddress.notifyDataSetChanged();
                    // Non-empty text is trimmed and searched inside city. Empty text with a stored
                    // mLongtitude searches the city name directly; otherwise doSearchQuery is
                    // called on the city with isMyLocation true.
                    if (s.length() > 0) {
                        DSelectAddressActivity.this.rv_address.setVisibility(View.VISIBLE);
                        DSelectAddressActivity.this.doSearchQuery(s.toString().trim(), false);
                    } else if (EmptyUtils.isNotEmpty(DSelectAddressActivity.this.getSharedPreferences("mLongtitude"))) {
                        DSelectAddressActivity.this.query = new PoiSearch.Query(DSelectAddressActivity.this.city, "", DSelectAddressActivity.this.city);
                        DSelectAddressActivity.this.query.setPageSize(30);
                        PoiSearch poiSearch = new PoiSearch(DSelectAddressActivity.this, DSelectAddressActivity.this.query);
                        // The 2000-radius bound around the stored mLatitude and mLongtitude
                        // applies only when city equals the one fixed city string.
                        if (DSelectAddressActivity.this.city.equals("武汉市") && EmptyUtils.isNotEmpty(DSelectAddressActivity.this.getSharedPreferences("mLongtitude"))) {
                            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Double.parseDouble(DSelectAddressActivity.this.getSharedPreferences("mLatitude")), Double.parseDouble(DSelectAddressActivity.this.getSharedPreferences("mLongtitude"))), 2000, true));
                        }
                        poiSearch.setOnPoiSearchListener(DSelectAddressActivity.this);
                        poiSearch.searchPOIAsyn();
                    } else {
                        DSelectAddressActivity.this.doSearchQuery(DSelectAddressActivity.this.city, true);
                    }
                }
                // This runs on every change, including a row tap's own setText, but the tap sets
                // isPick true only after setText returns, so the pick survives.
                DSelectAddressActivity.this.isPick=false;
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Issues a 30-per-page keyword search within city and delivers the result to onPoiSearched. An
     * empty keyword becomes city. The parameter isMyLocation shadows the field of the same name
     * and gates the distance bound.
     */
    private void doSearchQuery(String Street, boolean isMyLocation) {
        if (EmptyUtils.isNotEmpty(this.addressData)) {
            this.addressData.clear();
        }
        if (EmptyUtils.isEmpty(Street)) {
            Street = this.city;
        }
        // Storing the new query in the field is what lets onPoiSearched accept this search's
        // result as current.
        this.query = new PoiSearch.Query(Street, "", this.city);
        this.query.setPageSize(30);
        PoiSearch poiSearch = new PoiSearch(this, this.query);
        if (this.city.equals("武汉市") && isMyLocation && EmptyUtils.isNotEmpty(getSharedPreferences("mLongtitude"))) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Double.parseDouble(getSharedPreferences("mLatitude")), Double.parseDouble(getSharedPreferences("mLongtitude"))), 2000, true));
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMapView starts as null and is set only in initView, so initView must already have run
        // when this line executes.
        this.mMapView.onCreate(savedInstanceState);
    }

    public void initMap() {
        if (this.aMap == null) {
            this.aMap = this.mMapView.getMap();
        }
        this.myLocationStyle = new MyLocationStyle();
        // The blue-dot location refreshes every 10000 ms, at a fixed zoom level of 14.
        this.myLocationStyle.interval(10000);
        this.aMap.setMyLocationStyle(this.myLocationStyle);
        this.aMap.setMyLocationEnabled(true);
        this.aMap.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
        try {
            // The style files are copied out of assets and their paths handed to the map. Any
            // failure only prints the stack trace and leaves the default style.
            this.aMap.setCustomMapStyle(new CustomMapStyleOptions().setEnable(true).setStyleDataPath(AppUtils.copyAssetAndWrite(this, "style.data")).setStyleExtraPath(AppUtils.copyAssetAndWrite(this, "style_extra.data")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // MapView needs each lifecycle call forwarded. Destroy and pause are forwarded before
        // super, while resume and save-state are forwarded in their own order.
        this.mMapView.onDestroy();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        this.mMapView.onResume();
    }

    protected void onPause() {
        this.mMapView.onPause();
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onSaveInstanceState(Bundle outState) {
        this.mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public void widgetClick(View v) {
    }

    public void doBusiness(Context mContext) {
        // The map, layout manager and adapter are built before the first search, because both
        // onPoiSearched and the text watcher call notifyDataSetChanged and setmCanVerticalScroll
        // on them.
        initMap();
        // The orientation value 1 is vertical, and the list is not reversed.
        this.wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(this, 1, false);
        this.rv_address.setLayoutManager(this.wrapContentLinearLayoutManager);
        this.adapterAddress = new CommonAdapter<PoiAddressBean>(this, R.layout.d_ui_address_listitem, this.addressData) {
            protected void convert(ViewHolder holder, final PoiAddressBean results, int position) {
                holder.setText(R.id.tv_address, results.getDetailAddress());
                holder.setText(R.id.tv_detail, results.getDistrict());
                // Row 0 is highlighted, and whenever it is bound while no pick is held its
                // coordinates become the current ones, even before any tap.
                if (position == 0) {
                    holder.setTextColor(R.id.tv_address, Color.parseColor("#57A8FF"));
                    if (EmptyUtils.isNotEmpty(results.getLatitude()) && !DSelectAddressActivity.this.isPick) {
                        DSelectAddressActivity.this.address = results.getDetailAddress();
                        DSelectAddressActivity.this.latitude = results.getLatitude();
                        DSelectAddressActivity.this.longitude = results.getLongitude();
                    }
                } else {
                    holder.setTextColor(R.id.tv_address, Color.parseColor("#333333"));
                }
                // The settingPickText flag brackets setText, so the watcher does not clear the
                // list and search for the picked text.
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    public void onClick(View v) {
                        DSelectAddressActivity.this.settingPickText=true;
                        DSelectAddressActivity.this.et_address.setText(results.getDetailAddress());
                        DSelectAddressActivity.this.settingPickText=false;
                        DSelectAddressActivity.this.address = results.getDetailAddress();
                        DSelectAddressActivity.this.latitude = results.getLatitude();
                        DSelectAddressActivity.this.longitude = results.getLongitude();
                        DSelectAddressActivity.this.isPick=true;
                    }
                });
            }

            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        this.rv_address.setAdapter(this.adapterAddress);
        // With a stored longitude, the first search uses Street as given and adds the bound only
        // for the fixed city. Without one, doSearchQuery runs with isMyLocation true.
        if (EmptyUtils.isNotEmpty(getSharedPreferences("mLongtitude"))) {
            if (EmptyUtils.isNotEmpty(this.addressData)) {
                this.addressData.clear();
            }
            this.query = new PoiSearch.Query(this.Street, "", this.city);
            this.query.setPageSize(30);
            PoiSearch poiSearch = new PoiSearch(this, this.query);
            if (this.city.equals("武汉市") && EmptyUtils.isNotEmpty(getSharedPreferences("mLongtitude"))) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Double.parseDouble(getSharedPreferences("mLatitude")), Double.parseDouble(getSharedPreferences("mLongtitude"))), 2000, true));
            }
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
            return;
        }
        doSearchQuery(this.Street, true);
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The launch goes ahead only when checkDoubleClick returns true for this intent; otherwise
        // it is dropped without notice.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    public void onPoiSearched(PoiResult result, int rCode) {
        // Code 1000 is AMap's success code. Results for any query but the latest are ignored, even
        // when they succeed.
        if (rCode == 1000 && result != null && result.getQuery() != null && result.getQuery().equals(this.query)) {
            this.Result = result;
            for (PoiItem poiItem : result.getPois()) {
                LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                double lon = latLonPoint.getLongitude();
                double lat = latLonPoint.getLatitude();
                String title = poiItem.getTitle();
                String address = poiItem.getSnippet();
                String province = poiItem.getProvinceName();
                String cityName = poiItem.getCityName();
                String distric = poiItem.getAdName();
                // Clearing Street here means the stored start keyword is not reused after the
                // first successful result.
                this.Street = "";
                this.addressData.add(new PoiAddressBean(lon, lat, title, address, province, cityName, distric));
                // The adapter is notified after each added item, so rebinding row 0 can set the
                // coordinates while no pick is held.
                this.adapterAddress.notifyDataSetChanged();
            }
        }
        // This runs whatever the outcome, so scrolling comes back even after a failed or stale
        // search.
        this.wrapContentLinearLayoutManager.setmCanVerticalScroll(true);
    }

    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }
}
