/*
 * Lets the user pick an address on a map screen and posts the choice to EventBus subscribers.
 * Suggestions come from AMap input tips limited to the current city. The list is filled from the
 * stored street keyword at start. It is searched again when the map stops moving (the centre is
 * reverse geocoded and its first nearby POI becomes the keyword), when the search text changes,
 * and when a new city comes back from DLocationActivity. Stored coordinates give each row's
 * distance and the target of the recentre button. Tapping a row posts a chooiseAddress and closes
 * the screen.
 */
package cn.priririo.dsf.userclient.Shop.Address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.chooiseAddress;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.DLocationActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives AMap reverse-geocoding callbacks for itself; onCameraChangeFinish in init() registers
 * this activity as the geocoder's listener.
 */
public class ChooiseAddressActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    // 地图控制器
    AMap aMap;
    private MapView mapView;
    private EditText edt_search;
    private TextView tv_address_name_quxiao, tv_title_name;
    private View view_line2;
    private ImageView img_title_return, img_positon_location;
    private LinearLayout ll_search_input;
    /**
     * city is passed as the city of every input-tips query, which is limited to that city; Street
     * is the keyword searched when the box is empty, and is replaced by city picks and by the
     * first POI near the map centre.
     */
    private String city, Street;
    /**
     * Created lazily on the first finished camera move, then reused for later reverse-geocode
     * requests.
     */
    private GeocodeSearch geocoderSearch;
    private LatLng target;// 地图中心点
    private RecyclerView rv_search_listinfo;
    TextView tv_address_name;
    /**
     * The adapter is built on this same list object, so results must be cleared and added in place
     * rather than assigned as a new list.
     */
    List<Tip> addressDataTop = new ArrayList<>();
    CommonAdapter<Tip> adapterTop;
    /**
     * Latitude/Longitude are the user's stored position, used for row distances and the recentre
     * button, and stay 0.0 when nothing is stored; MoveLatitude/MoveLongitude hold the map centre
     * when a camera move ends.
     */
    private double Latitude, Longitude, MoveLatitude, MoveLongitude;

    @Subscribe(threadMode = ThreadMode.MAIN)          //订阅方法，在主线程执行
    public void onEvent(SocketMsg event) {
        // SocketMsg events arrive on the main thread and are handed, with the title view, to the
        // base class's PopupNoticeWindowMana.
        PopupNoticeWindowMana(event, tv_title_name);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mapView = findViewById(R.id.map);
        // MapView has to receive the activity's lifecycle calls itself; this one passes the saved
        // state so the map can restore it, and the later overrides forward resume, pause, save and
        // destroy the same way.
        mapView.onCreate(bundle);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
    }

    @Override
    public void initParms(Bundle parms) {
        city = getSharedPreferences("mCity");
        Street = getSharedPreferences("mStreet");
        // Keeps a non-empty fallback keyword, so the first suggestion query always has search
        // text.
        if (EmptyUtils.isEmpty(Street)) {
            Street = "武汉市";
        }
        if (EmptyUtils.isNotEmpty(getSharedPreferences("Mlat"))) {
            // Double.parseDouble throws NumberFormatException if the stored text is not a number;
            // an absent value leaves the coordinate at 0.0.
            Latitude = Double.parseDouble(getSharedPreferences("Mlat"));
        }
        if (EmptyUtils.isNotEmpty(getSharedPreferences("Mlon"))) {
            Longitude = Double.parseDouble(getSharedPreferences("Mlon"));
        }

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.chooise_address_aty;
    }

    @Override
    public void initView() {
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("选择地址");
        img_positon_location = $(R.id.img_positon_location);
        rv_search_listinfo = $(R.id.rv_search_listinfo);
        edt_search = $(R.id.edt_search);
        img_title_return = $(R.id.img_title_return);
        tv_address_name_quxiao = $(R.id.tv_address_name_quxiao);
        view_line2 = $(R.id.view_line2);
        tv_address_name = $(R.id.tv_address_name);
        tv_address_name.setText(city);
        ll_search_input = $(R.id.ll_search_input);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 77, the code used by the city label's click, is
        // handled; any other reply is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 77:
                        moveMap = true;
                        city = data.getStringExtra("city");
                        tv_address_name.setText(city);
                        // The chosen city becomes both the query's city limit and its keyword, so
                        // the list shows tips for the city name itself.
                        Street = city;
                        TopSearch(Street);
                        break;
                }
                break;

        }
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void setListener() {
        tv_address_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open DLocationActivity with type "2" and request 77; they differ
                // only in the city extra, which is the stored city or a text saying the location
                // could not be found.
                if (EmptyUtils.isNotEmpty(Street)) {
                    Intent intent = new Intent(ChooiseAddressActivity.this, DLocationActivity.class);
                    intent.putExtra("city", getSharedPreferences("mCity"));
                    intent.putExtra("type", "2");
                    // The two-argument startActivityForResult leads to the three-argument override
                    // below, so this launch passes the CheckDoubleUtil gate.
                    startActivityForResult(intent, 77);
                } else {
                    Intent intent = new Intent(ChooiseAddressActivity.this, DLocationActivity.class);
                    intent.putExtra("city", "无法获取当前定位");
                    intent.putExtra("type", "2");
                    startActivityForResult(intent, 77);
                }
            }
        });
        tv_address_name_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(tv_address_name_quxiao);
                // Clearing the text fires onTextChanged with an empty string first, which searches
                // Street again and restores the bottom-anchored list before the lines below run.
                edt_search.setText("");
                img_positon_location.setVisibility(View.VISIBLE);
                view_line2.setVisibility(View.GONE);
                tv_address_name_quxiao.setVisibility(View.GONE);
                rv_search_listinfo.setVisibility(View.VISIBLE);
                // For boolean rules such as ALIGN_PARENT_BOTTOM, RelativeLayout takes any non-zero
                // value as true, so passing a view id here just turns the rule on; the list gets a
                // fixed height of 818 pixels at the bottom.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 818);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rv_search_listinfo);
                rv_search_listinfo.setLayoutParams(params);
            }
        });
        edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Stretches the list to fill the space under the search row, so suggestions
                    // cover the map while the user is typing.
                    ViewGroup.LayoutParams linearParams = rv_search_listinfo.getLayoutParams(); //取控件当前的布局参数
                    linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;// 控件的高设成充满父布局
                    linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;// 控件的宽设成充满父布局
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linearParams);
                    params.addRule(RelativeLayout.BELOW, R.id.ll_search_input);
                    rv_search_listinfo.setLayoutParams(params);
                    TopSearch(Street);
                    view_line2.setVisibility(View.VISIBLE);
                    tv_address_name_quxiao.setVisibility(View.VISIBLE);
                    img_positon_location.setVisibility(View.GONE);
                    rv_search_listinfo.setVisibility(View.VISIBLE);
                    edt_search.setFocusable(true);
                    edt_search.setFocusableInTouchMode(true);
                    edt_search.requestFocus();
                }
            }
        });
        edt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same layout change as the focus handler, run only when isClickFast() returns
                // true; it covers taps on a box that already has focus, where the focus listener
                // does not fire.
                if (isClickFast()) {
                    ViewGroup.LayoutParams linearParams = rv_search_listinfo.getLayoutParams(); //取控件当前的布局参数
                    linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;// 控件的高设成充满父布局
                    linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;// 控件的宽设成充满父布局
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linearParams);
                    params.addRule(RelativeLayout.BELOW, R.id.ll_search_input);
                    rv_search_listinfo.setLayoutParams(params);
                    TopSearch(Street);
                    view_line2.setVisibility(View.VISIBLE);
                    tv_address_name_quxiao.setVisibility(View.VISIBLE);
                    img_positon_location.setVisibility(View.GONE);
                    rv_search_listinfo.setVisibility(View.VISIBLE);
                    edt_search.setFocusable(true);
                    edt_search.setFocusableInTouchMode(true);
                    edt_search.requestFocus();
                }
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text is trimmed and searched; an empty box goes back to the Street
                // keyword and to the fixed-height list at the bottom.
                if (s.length() > 0) {
                    String string = s.toString().trim();
                    TopSearch(string);
                    view_line2.setVisibility(View.VISIBLE);
                    tv_address_name_quxiao.setVisibility(View.VISIBLE);
                    rv_search_listinfo.setVisibility(View.VISIBLE);
                } else {
                    TopSearch(Street);
                    rv_search_listinfo.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 818);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rv_search_listinfo);
                    rv_search_listinfo.setLayoutParams(params);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                rv_search_listinfo.setVisibility(View.VISIBLE);
                // Reads the box rather than s; the divider and cancel button show only while there
                // is text, so clearing by any means hides them.
                if (EmptyUtils.isNotEmpty(edt_search.getText().toString())) {
                    view_line2.setVisibility(View.VISIBLE);
                    tv_address_name_quxiao.setVisibility(View.VISIBLE);
                } else {
                    view_line2.setVisibility(View.GONE);
                    tv_address_name_quxiao.setVisibility(View.GONE);
                }
            }
        });
        img_positon_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the camera to the stored position without changing zoom; the finished move
                // then starts a reverse geocode of that point.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Latitude, Longitude)));
            }
        });
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                hideSoftInput(img_title_return);
            }
        });

    }

    /*
     *判断手机定位服务是否开启
     */
    public boolean isLocationEnabled() {
        // From API 19 the LOCATION_MODE setting is read, and a missing setting counts as disabled;
        // older versions check whether any location provider is listed.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void showDialog() {
        ToastDialogNoInfo dialog = new ToastDialogNoInfo(this,
                "定位服务尚未开启",
                "取消",
                "去设置", new ToastDialogNoInfo.LeftListener() {
            @Override
            public void onClick1(View view) {

            }
        }
                , new ToastDialogNoInfo.RightListener() {
            @Override
            public void onClick2(View view) {
                // Opens the system location-source settings screen; the left button does nothing,
                // so cancelling just closes the dialog.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void doBusiness(final Context mContext) {
        isLocationEnabled();
        rv_search_listinfo.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapterTop = new CommonAdapter<Tip>(this, R.layout.rv_address_item, addressDataTop) {
            @Override
            protected void convert(ViewHolder holder, final Tip results, int position) {
                double latitude = 0.0;
                double longitude = 0.0;
                // Tips without a point show no distance and, if chosen, post 0.0 for both
                // coordinates.
                if (EmptyUtils.isNotEmpty(results.getPoint())) {
                    latitude = results.getPoint().getLatitude();
                    longitude = results.getPoint().getLongitude();
                    float m = AMapUtils.calculateLineDistance(new LatLng(Latitude, Longitude), new LatLng(latitude, longitude));
                    // A distance of 1534.2 m shows "1.5km" and 820.7 m shows "820m"; exactly 1000
                    // m is not over the limit and shows "1000m". The decimal separator follows the
                    // default locale.
                    if (m > 1000) {
                        holder.setText(R.id.tv_address_juli, String.format("%.1f", (m / 1000)) + "km");
                    } else {
                        holder.setText(R.id.tv_address_juli, (int) m + "m");
                    }
                } else {
                    holder.setText(R.id.tv_address_juli, "");
                }
                // Copies into final locals so the row's click listener can capture the coordinates
                // worked out above.
                final double finalLat = latitude;
                final double finalLon = longitude;
                holder.setOnClickListener(R.id.ll_address_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooiseAddress address = new chooiseAddress();
                        // The posted address is the district text followed directly by the tip
                        // name, with nothing between them.
                        address.setAddress(results.getDistrict() + results.getName());
                        address.setLat(finalLat);
                        address.setLon(finalLon);
                        EventBus.getDefault().post(address);
                        hideSoftInput(rv_search_listinfo);
                        finish();
                    }
                });
                holder.setText(R.id.tv_address, results.getName());
                holder.setText(R.id.tv_detail, results.getDistrict());
                // Only the first row, the top match, gets the highlight colour; every other row is
                // reset explicitly because row views are recycled.
                if (position == 0) {
                    holder.setTextColor(R.id.tv_address, Color.parseColor("#57A8FF"));
                } else {
                    holder.setTextColor(R.id.tv_address, Color.parseColor("#333333"));
                }

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the item view with AutoUtils before the base adapter finishes setting up
                // the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        // The adapter must be set before the first search below, because its callback calls
        // adapterTop.notifyDataSetChanged().
        rv_search_listinfo.setAdapter(adapterTop);
        TopSearch(Street);

    }

    public void TopSearch(String string) {
        InputtipsQuery inputquery = new InputtipsQuery(string, city);
        // Tips are limited to the city in the city field, so a keyword from another city can
        // return nothing.
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int i) {
                // An empty or null result leaves the previous suggestions on screen instead of
                // clearing the list.
                if (EmptyUtils.isNotEmpty(list)) {
                    if (EmptyUtils.isNotEmpty(addressDataTop)) {
                        addressDataTop.clear();
                    }
                    addressDataTop.addAll(list);
                    if (addressDataTop.size() > 0) {
                        rv_search_listinfo.setVisibility(View.VISIBLE);
                    }
                    adapterTop.notifyDataSetChanged();
                }
            }
        });
        // The request is sent in the background and the listener above updates the list later;
        // several quick calls can finish in any order, and the last reply to arrive wins.
        inputTips.requestInputtipsAsyn();
    }

    // 初始化AMap对象
    private void init() {
        // init() runs on every onResume, so the map is fetched once, but the recentre, zoom,
        // listener and style below are applied again each time.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        if (EmptyUtils.isNotEmpty(getSharedPreferences("mLatitude"))) {
            Latitude = Double.parseDouble(getSharedPreferences("mLatitude"));
            Longitude = Double.parseDouble(getSharedPreferences("mLongtitude"));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Latitude, Longitude)));
        }
        // Zooms to level 14 and hides the on-screen zoom buttons while keeping pinch zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));//设置缩放级别
        aMap.getUiSettings().setZoomControlsEnabled(false);//不显示缩放
        aMap.getUiSettings().setZoomGesturesEnabled(true);//允许手势缩放
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Records the centre while the map moves, so that onCameraChangeFinish can read
                // the final target.
                target = cameraPosition.target;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Clears any overlays drawn on the map before the new centre is looked up.
                if (EmptyUtils.isNotEmpty(aMap))
                    aMap.clear();
                if (EmptyUtils.isEmpty(geocoderSearch))
                    geocoderSearch = new GeocodeSearch(ChooiseAddressActivity.this);
                geocoderSearch.setOnGeocodeSearchListener(ChooiseAddressActivity.this);
                MoveLatitude = target.latitude;
                MoveLongitude = target.longitude;
                // Looks for POIs within 200 m of the new centre, using AMap's own coordinate
                // system; the answer comes to onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(MoveLatitude, MoveLongitude), 200,
                        GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
                geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

            }
        });
        // Style files are copied out of assets and given to the map by path; if anything fails,
        // the error is only printed and the map keeps its default style.
        try {
            aMap.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath(AppUtils.copyAssetAndWrite(ChooiseAddressActivity.this, "style.data"))
                    .setStyleExtraPath(AppUtils.copyAssetAndWrite(ChooiseAddressActivity.this, "style_extra.data"))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    boolean moveMap = false;

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // 查询失败或附近没有兴趣点时不更新
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null
                || regeocodeResult.getRegeocodeAddress().getPois() == null
                || regeocodeResult.getRegeocodeAddress().getPois().isEmpty()) {
            return;
        }
        // Only the first POI is used; its string form becomes the new keyword, and a fresh tips
        // search replaces the list.
        PoiItem item = regeocodeResult.getRegeocodeAddress().getPois().get(0);
        Street = String.valueOf(item);
        TopSearch(Street);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the map before init() sets up the camera and listeners.
        mapView.onResume();
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    //限制点击速度
    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Every startActivityForResult launch from this screen, including the city picker, goes
        // ahead only when CheckDoubleUtil returns true for the intent; otherwise it is dropped
        // silently.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
