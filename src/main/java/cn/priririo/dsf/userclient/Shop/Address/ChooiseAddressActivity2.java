/*
 * Lets the user pick an address from a list of places found by AMap POI searches. When a row is
 * tapped, it posts that place on the EventBus and closes. Searches start from three places: a
 * keyword typed in the search box, a city returned by the picker launched with request code 77,
 * and a 2000 m nearby search around the map centre each time the camera settles or the box is
 * emptied. Each search replaces the query and poiSearch fields and empties the shared data list,
 * and onPoiSearched refills the list only from the reply that matches those fields. The activity
 * forwards its lifecycle calls to the MapView, and onResume reruns init, which uses the moveMap
 * flag to decide whether to recentre and rezoom the camera.
 */
package cn.priririo.dsf.userclient.Shop.Address;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.chooiseAddress;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.DLocationActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.PoiAddressBean;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.LogUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:选择地址
 */
public class ChooiseAddressActivity2 extends BaseActivity implements PoiSearch.OnPoiSearchListener {


    @Override
    public int bindLayout() {
        return R.layout.chooise_address_aty;
    }

    @Override
    public View bindView() {
        return null;
    }

    /**
     * EventBus subscriber run on the main thread, so it may touch views; each SocketMsg is handed
     * to PopupNoticeWindowMana along with the title view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msgBean) {
        PopupNoticeWindowMana(msgBean, tv_title_name);
    }

    private TextView tv_title_name;
    private MapView mapView;
    private ImageView img_positon_location;
    private PoiResult Result;
    /**
     * city scopes every POI query and is what tv_address_name shows; Street becomes the picked
     * city after the picker returns and is set to an empty string as each result row is added.
     */
    private String city, Street;
    AMap aMap;
    /**
     * Latest query; onPoiSearched compares each reply's query with it, so it has to be reassigned
     * before every new search starts.
     */
    private PoiSearch.Query query;// Poi查询条件类
    /**
     * Latest search object; its bound, which stays null for keyword searches, is compared with
     * each reply's bound.
     */
    private PoiSearch poiSearch;
    private RecyclerView rv_search_listinfo;
    private EditText edt_search;
    private ImageView img_title_return;
    TextView tv_address_name;
    private TextView tv_address_name_quxiao;
    private LinearLayout ll_search_input;
    private View view_line2;
    /**
     * Backs adapterTop; it is emptied before every new search and refilled only by onPoiSearched.
     */
    ArrayList<PoiAddressBean> data = new ArrayList<>();
    CommonAdapter<PoiAddressBean> adapterTop;
    private LatLonPoint latLonPoint;
    /**
     * Latitude/Longitude are the stored user location used for row distances and the locate
     * button, and stay 0.0 until read from preferences; MoveLatitude/MoveLongitude are the map
     * centre after the camera last settled, 0.0 until then, and anchor the nearby searches.
     */
    private double Latitude, Longitude, MoveLatitude, MoveLongitude;
    /**
     * Set when the city picker returns so the next init leaves the camera alone; init clears it
     * after one use.
     */
    boolean moveMap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is assigned only in initView, so this line depends on super.onCreate having
        // bound the views; the saved bundle is passed on so the map can restore its own state.
        mapView.onCreate(savedInstanceState);

    }


    @Override
    public void initParms(Bundle parms) {
        //获取预存地址
        city = getSharedPreferences("mCity");
        Street = getSharedPreferences("mStreet");
        // An empty stored street falls back to a fixed city name.
        if (EmptyUtils.isEmpty(Street)) {
            Street = "武汉市";
        }
        // Each coordinate is parsed only when present; a missing value leaves it at 0.0, and a
        // non-numeric one makes parseDouble throw NumberFormatException.
        if (EmptyUtils.isNotEmpty(getSharedPreferences("Mlat"))) {
            Latitude = Double.parseDouble(getSharedPreferences("Mlat"));
        }
        if (EmptyUtils.isNotEmpty(getSharedPreferences("Mlon"))) {
            Longitude = Double.parseDouble(getSharedPreferences("Mlon"));
        }
    }

    @Override
    public void initView() {
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("选择地址");
        img_positon_location = $(R.id.img_positon_location);
        rv_search_listinfo = $(R.id.rv_search_listinfo);
        edt_search = $(R.id.edt_search);

        // Starting non-focusable means the keyboard and the expanded list only appear once the
        // click or focus listener makes the box focusable again.
        edt_search.setFocusable(false);//使EditText触发一次失去焦点事件
        edt_search.setFocusableInTouchMode(false);
        img_title_return = $(R.id.img_title_return);

        tv_address_name_quxiao = $(R.id.tv_address_name_quxiao);
        view_line2 = $(R.id.view_line2);
        tv_address_name = $(R.id.tv_address_name);
        // Shows the same city that scopes the searches.
        tv_address_name.setText(city);
        ll_search_input = $(R.id.ll_search_input);
        mapView = $(R.id.map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 77 is the request code used when tv_address_name starts DLocationActivity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 77:
                    // Android delivers this result before onResume, so setting the flag here makes
                    // the following init keep the camera where it is.
                    moveMap = true;
                    city = data.getStringExtra("city");
                    tv_address_name.setText(city);
                    Street = city;
                    // Keyword search for the picked city name, scoped to that same city, with no
                    // bound.
                    doSearchQuery(Street);
                    break;
            }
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
                Intent intent = new Intent(ChooiseAddressActivity2.this, DLocationActivity.class);
                // Passes the stored city from preferences, not the one most recently picked here.
                intent.putExtra("city", getSharedPreferences("mCity"));
                intent.putExtra("type", "2");
                // Goes through the overridden three-argument startActivityForResult, so the
                // double-click check can drop this launch.
                startActivityForResult(intent, 77);
            }
        });
        tv_address_name_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_positon_location.setVisibility(View.VISIBLE);
                hideSoftInput(tv_address_name_quxiao);
                // Clearing the text fires onTextChanged with an empty string, which starts a
                // nearby search and sets the list to full height; the layout set just below then
                // replaces that height.
                edt_search.setText("");
                edt_search.setFocusable(false);//使EditText触发一次失去焦点事件
                edt_search.setFocusableInTouchMode(false);
                view_line2.setVisibility(View.GONE);
                tv_address_name_quxiao.setVisibility(View.GONE);
                rv_search_listinfo.setVisibility(View.VISIBLE);

                // Restores the collapsed list: 618 pixels tall and pinned to the parent's bottom
                // over the map.
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        618);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rv_search_listinfo);
                rv_search_listinfo.setLayoutParams(layoutParams2);
            }
        });
        edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus expands the list; losing focus changes nothing here.
                if (hasFocus) {
                    // Puts the list below the search bar at full size, covering the map.
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams2.addRule(RelativeLayout.BELOW, R.id.ll_search_input);
                    rv_search_listinfo.setLayoutParams(layoutParams2);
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
                LogUtil.e("shuju", "=============edt_search===============>" + Street);
                // Expands the list exactly as the focus listener does, but only when isClickFast()
                // returns true.
                if (isClickFast()) {
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams2.addRule(RelativeLayout.BELOW, R.id.ll_search_input);
                    rv_search_listinfo.setLayoutParams(layoutParams2);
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses the untrimmed length, so text made only of spaces still runs a
                // keyword search with an empty trimmed keyword.
                if (s.length() > 0) {
                    doSearchQuery(s.toString().trim());
                    view_line2.setVisibility(View.VISIBLE);
                    tv_address_name_quxiao.setVisibility(View.VISIBLE);
                    rv_search_listinfo.setVisibility(View.VISIBLE);
                } else {
                    //输入清空时按地图中心周边重新搜索
                    data.clear();
                    // adapterTop is created in doBusiness, so this listener depends on doBusiness
                    // having run before any text change, including the one caused by the cancel
                    // button.
                    adapterTop.notifyDataSetChanged();
                    query = new PoiSearch.Query("", "", city);
                    query.setPageSize(30);
                    poiSearch = new PoiSearch(ChooiseAddressActivity2.this, query);
                    // The bound is a 2000 m circle around the last settled map centre, and the
                    // true flag asks for results in distance order; if the camera has never
                    // settled, the centre is 0.0, 0.0.
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(MoveLatitude, MoveLongitude), 2000, true));
                    poiSearch.setOnPoiSearchListener(ChooiseAddressActivity2.this);
                    poiSearch.searchPOIAsyn();

                    rv_search_listinfo.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams2.addRule(RelativeLayout.BELOW, R.id.ll_search_input);
                    rv_search_listinfo.setLayoutParams(layoutParams2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        img_positon_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeLatLng moves only the centre, so the current zoom is kept.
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

    @Override
    public void doBusiness(Context mContext) {
        rv_search_listinfo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterTop = new CommonAdapter<PoiAddressBean>(ChooiseAddressActivity2.this, R.layout.rv_address_item, data) {
            @Override
            protected void convert(ViewHolder helper, PoiAddressBean results, int position) {
                // Distance is the straight-line length in metres from the stored user location,
                // not from the map centre.
                final double lat = results.getLatitude();
                final double lon = results.getLongitude();
                LatLng p1 = new LatLng(Latitude, Longitude);
                LatLng p2 = new LatLng(lat, lon);
                float distance = AMapUtils.calculateLineDistance(p1, p2);
                // Over 1000 m shows kilometres to one decimal, e.g. 2345 m gives 2.3km; otherwise
                // it shows truncated metres, e.g. 999.7 m gives 999m, and exactly 1000 m stays
                // 1000m.
                if (distance > 1000) {
                    helper.setText(R.id.tv_address_juli, String.format("%.1f", distance / 1000) + "km");
                } else {
                    helper.setText(R.id.tv_address_juli, (int) distance + "m");
                }

                // Tapping a row posts its detail address and coordinates as a chooiseAddress
                // event, hides the keyboard and closes the screen.
                helper.setOnClickListener(R.id.ll_address_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooiseAddress event = new chooiseAddress();
                        event.setAddress(results.getDetailAddress());
                        event.setLat(lat);
                        event.setLon(lon);
                        EventBus.getDefault().post(event);
                        hideSoftInput(rv_search_listinfo);
                        finish();
                    }
                });
                helper.setText(R.id.tv_address, results.getDetailAddress());
                helper.setText(R.id.tv_detail, results.getText());

                // Rows are reused, so both branches must set a colour; only row 0 is highlighted.
                if (position == 0) {
                    helper.setTextColor(R.id.tv_address, Color.parseColor("#57A8FF"));
                } else {
                    helper.setTextColor(R.id.tv_address, Color.parseColor("#333333"));
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the row's dimensions through AutoUtils before the base class finishes
                // creating the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

        };
        rv_search_listinfo.setAdapter(adapterTop);
    }

    /**
     * Keyword search scoped to city with no bound, so its reply is matched against a null bound;
     * the list is emptied first so old rows vanish while the search runs.
     */
    private void doSearchQuery(String search_name) {
        //重新请求
        if (EmptyUtils.isNotEmpty(data)) {
            data.clear();
        }
        adapterTop.notifyDataSetChanged();
        query = new PoiSearch.Query(search_name, "", city);//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * Runs on every onResume; it needs mapView bound and adapterTop created, because the camera
     * listener refreshes adapterTop.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Reads and clears the flag in one step, so only the first resume after a city pick keeps
        // the camera.
        boolean keepCamera = moveMap;
        moveMap = false;
        // Recentring reads the mLatitude/mLongtitude keys, not the Mlat/Mlon keys read in
        // initParms, and overwrites Latitude/Longitude, so row distances and the locate button
        // follow it.
        if (!keepCamera && EmptyUtils.isNotEmpty(getSharedPreferences("mLatitude"))) {
            Latitude = Double.parseDouble(getSharedPreferences("mLatitude"));
            Longitude = Double.parseDouble(getSharedPreferences("mLongtitude"));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Latitude, Longitude)));
        }
        // The zoom is applied after any recentering, so both take effect on every resume except
        // the return from the city picker.
        if (!keepCamera) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        }
        UiSettings settings = aMap.getUiSettings();
        // Zoom buttons are hidden, but pinch zoom still works.
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(true);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Records the centre while the camera moves; onCameraChangeFinish reads target, so
                // it depends on at least one such call having come first.
                target = cameraPosition.target;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (EmptyUtils.isNotEmpty(aMap)) {
                    // Removes every overlay from the map before the new search.
                    aMap.clear();
                }
                // The settled centre becomes the anchor for this search and for the one run when
                // the search box is emptied.
                MoveLatitude = target.latitude;
                MoveLongitude = target.longitude;
                if (EmptyUtils.isNotEmpty(data)) {
                    data.clear();
                }
                adapterTop.notifyDataSetChanged();

                query = new PoiSearch.Query("", "", city);//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
                query.setPageSize(30);// 设置每页最多返回多少条poiitem
                poiSearch = new PoiSearch(ChooiseAddressActivity2.this, query);
                // Uses the same 2000 m bound as the empty-text search, so these replies are
                // matched on bound as well as on query.
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(MoveLatitude, MoveLongitude), 2000, true));
                poiSearch.setOnPoiSearchListener(ChooiseAddressActivity2.this);
                poiSearch.searchPOIAsyn();// 异步搜索
            }
        });
    }

    /**
     * Last camera centre reported by onCameraChange; null until the camera first moves.
     */
    private LatLng target;

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the activity's lifecycle calls forwarded; init then sets the camera
        // and the listener on the resumed map.
        mapView.onResume();
        // init runs on every resume, including the return from the city picker. The map is fetched
        // only once, but the camera is recentered on the stored location unless a city was just
        // picked, and the camera listener is set again each time.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map in step with the activity.
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its state into the same bundle that onCreate later passes back to it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        //销毁地图
        mapView.onDestroy();
        // The map is destroyed before the activity's own teardown.
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Launches only when checkDoubleClick accepts the intent; otherwise the call is dropped,
        // so onActivityResult never arrives for it.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000 表示搜索成功
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Every new search replaces the query field, so only the result whose query and
                // bound equal the latest ones is shown. Late replies from older searches are
                // dropped and cannot mix into the list.
                if (result.getQuery().equals(query) && (result.getBound() == null
                        ? poiSearch.getBound() == null : result.getBound().equals(poiSearch.getBound()))) {
                    Result = result;
                    List<PoiItem> poiItems = result.getPois();
                    // Rows are appended to data, which the search that produced this reply had
                    // already emptied; with a page size of 30, one reply adds at most 30 rows.
                    for (PoiItem item : poiItems) {

                        LatLonPoint latLonPoint = item.getLatLonPoint();
                        final double longitude = latLonPoint.getLongitude();
                        final double latitude = latLonPoint.getLatitude();
                        String title = item.getTitle();
                        String text = item.getSnippet();
                        String province = item.getProvinceName();
                        // This local city hides the field, so results never change the scope of
                        // later searches.
                        String city = item.getCityName();
                        String town = item.getAdName();
                        Street = "";
                        data.add(new PoiAddressBean(longitude, latitude, title, text, province, city, town));
                        // The adapter is notified after each item, so the list grows one row at a
                        // time.
                        adapterTop.notifyDataSetChanged();
                        LogUtil.e("shuju", "=========onPoiSearched===回调==========>" + data.size());
                    }
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

}
