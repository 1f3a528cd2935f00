/*
 * Shows a hired worker's profile and map position while the user waits for service. initParms
 * reads the worker JSON, the user's coordinates and a flag from the launch bundle. initView binds
 * the views, and doBusiness centres the map on the user, adds a marker there and fills in the
 * worker's name, price, order count, rating, certificate and category labels. doBusiness then
 * calls getData, which fetches the worker's position, adds a second marker with an info window,
 * and asks AMap for the route distance to show in that window. The MapView and Glide follow the
 * activity lifecycle, and EventBus socket messages open a popup anchored on the back button.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.WorkerDetail;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desction:等待服务界面
 */
public class DWaitingService extends BaseActivity {

    ImageView iv_back, iv_help;
    MapView mMapView;
    AMap aMap;
    ImageView profile_image;
    TextView tv_username, tv_worker_price, tv_num, tv_score, tv_cert, tv_notice;
    /**
     * These are the user's coordinates as strings from the bundle. doBusiness and getData pass
     * them to Double.parseDouble, so a missing or non-numeric value throws NumberFormatException
     * there.
     */
    String latitude, longitude = "";
    RelativeLayout rl_cert, rl_soon_notice;
    RecyclerView rv_label;
    StarRatingView srv_ratable;

    /**
     * Parsed once in initParms and read by doBusiness and getData. Every later access assumes
     * parsing gave a non-null bean.
     */
    WorkerDetail Worker;
    /**
     * "1" shows the soon notice and any other value hides it. The default "0" stays when the extra
     * is absent or empty, so the equals check in initView never sees null.
     */
    String showSoon = "0";

    @Override
    public void initParms(Bundle parms) {
        Worker = GsonUtil.parseJsonToBean(parms.getString("WorkerDetail"), WorkerDetail.class);
        latitude = parms.getString("latitude");
        longitude = parms.getString("longitude");
        // Overwrites the default only when the extra is non-empty, so a missing key leaves "0" and
        // the notice hidden.
        if (EmptyUtils.isNotEmpty(parms.getString("showSoon")))
            showSoon = parms.getString("showSoon");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_waiting_service;
    }

    @Override
    public void initView() {

        iv_back = $(R.id.iv_back);
        mMapView = $(R.id.map);
        profile_image = $(R.id.profile_image);
        tv_username = $(R.id.tv_username);
        tv_worker_price = $(R.id.tv_worker_price);
        tv_num = $(R.id.tv_num);
        tv_score = $(R.id.tv_score);
        tv_cert = $(R.id.tv_cert);
        rl_cert = $(R.id.rl_cert);
        srv_ratable = $(R.id.srv_ratable);
        rv_label = $(R.id.rv_label);
        iv_help = $(R.id.iv_help);
        rl_soon_notice = $(R.id.rl_soon_notice);

        // Visibility is decided once here from the bundle flag. Nothing else in this class changes
        // it afterwards.
        if (showSoon.equals("1"))
            rl_soon_notice.setVisibility(View.VISIBLE);
        else
            rl_soon_notice.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(DHelpActivity.class);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on mMapView having been bound during super.onCreate. The MapView must get its
        // own onCreate with the saved state before it can draw.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before super.onDestroy, matching the forwarding order of the other
        // lifecycle methods.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Glide.with(this).resumeRequests();

        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // Glide loads are paused while the activity is not in front and resumed in onResume. The
        // MapView is paused and resumed alongside them.
        Glide.with(this).pauseRequests();
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map's state goes into the same bundle that is later handed back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void doBusiness(Context mContext) {

        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Two separate camera moves: first zoom to level 14, then centre on the user's point
        // parsed from the bundle.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        // This view is not added to the screen. BitmapDescriptorFactory.fromView turns it into the
        // icon of the user's marker below.
        View mView = LayoutInflater.from(this).inflate(R.layout.d_ui_work_location, mMapView, false);
        // Applies to every marker on this map. Each time an info window opens, a new layout is
        // inflated and tv_notice is pointed at its text view, which the distance callback in
        // getData later writes. getInfoContents returns null, so only the view from getInfoWindow
        // is used.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View view1 = LayoutInflater.from(DWaitingService.this).inflate(R.layout.d_worker_loactioninfo, null);
                tv_notice = view1.findViewById(R.id.tv_notice);
                return view1;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(mView));
        aMap.addMarker(markerOption);

        // The style files are copied out of the assets. Any exception is only printed, and the map
        // keeps its default style.
        try {
            aMap.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath(AppUtils.copyAssetAndWrite(DWaitingService.this, "style.data"))
                    .setStyleExtraPath(AppUtils.copyAssetAndWrite(DWaitingService.this, "style_extra.data")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The avatar is requested only when an id exists. Otherwise profile_image keeps whatever
        // its layout gives it.
        if (EmptyUtils.isNotEmpty(Worker.getAvatarId())) {
            Glide
                    .with(this)
                    .load(AppApi.url + "/common/getImage?fileId=" + Worker.getAvatarId())
                    .into(profile_image);
        }

        tv_username.setText(Worker.getName());
        // Price gets a yuan sign and the "起" suffix, and the order count gets "单". For example,
        // start price 50 shows as "￥50起".
        tv_worker_price.setText("￥" + Worker.getStartPrice() + "起");
        tv_num.setText(Worker.getCompleteOrderCount() + "单");
        tv_score.setText(Worker.getRankScore());

        String realPoint = Worker.getRankScore();

        // Whole-number scores map straight to rate = score × 2, so "4.0" gives 8. Any other score
        // goes through star_Number, and its result is matched against the half values, so "3.5"
        // gives 7. A result outside these cases leaves the rating view unchanged.
        if (realPoint.equals("1.0") || realPoint.equals("2.0") || realPoint.equals("3.0") || realPoint.equals("4.0") || realPoint.equals("5.0")) {
            srv_ratable.setRate((int) (Double.parseDouble(realPoint) * 2));
        } else {
            switch (star_Number(realPoint)) {
                case "1.5":
                    srv_ratable.setRate(3);
                    break;
                case "2.5":
                    srv_ratable.setRate(5);
                    break;
                case "3.5":
                    srv_ratable.setRate(7);
                    break;
                case "4.5":
                    srv_ratable.setRate(9);
                    break;
                default:
                    break;
            }

        }

        // Copying into a local list turns a null or empty certificate list into size 0. The
        // section is then hidden, and otherwise only the first certificate's name is shown.
        List<WorkerDetail.CertificateList> Certs = new ArrayList<>();

        if (EmptyUtils.isNotEmpty(Worker.getCertificateList())) {
            Certs.addAll(Worker.getCertificateList());
        }

        if (Certs.size() > 0) {

            rl_cert.setVisibility(View.VISIBLE);
            tv_cert.setText(Certs.get(0).getName());
        } else {
            rl_cert.setVisibility(View.GONE);
        }

        // Same null-to-empty copy for categories. The adapter below is bound to this local list.
        List<WorkerDetail.CategoryList> categoryLists = new ArrayList<>();
        if (EmptyUtils.isNotEmpty(Worker.getCategoryList())) {
            categoryLists.addAll(Worker.getCategoryList());
        }

        rv_label.setLayoutManager(new FlowLayoutManager(this, false));

        CommonAdapter mAdapter = new CommonAdapter<WorkerDetail.CategoryList>(this, R.layout.d_order_label_listitem, categoryLists) {

            @Override
            protected void convert(ViewHolder holder, WorkerDetail.CategoryList s, int position) {
                holder.setText(R.id.tv_label, s.getName());
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // AutoUtils rescales each new label item before the adapter's own holder setup
                // runs.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_label.setAdapter(mAdapter);

        // Called last, after aMap is assigned, because the response callback adds markers to aMap.
        getData();
    }

    public void getData() {
        // The request body is a JSON string built by concatenating the worker id between quotes.
        AppApi.getInstance().getWorkerPoint("{\"workerId\": \"" + Worker.getWorkerId() + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means success. An empty data field still counts as success but draws
                // nothing.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");

                    if (EmptyUtils.isNotEmpty(data)) {

                        View mView = LayoutInflater.from(DWaitingService.this).inflate(R.layout.d_ui_work_positon, mMapView, false);

                        LatLng latLng = new LatLng(Double.parseDouble(GsonUtil.getFieldValue(data, "latitude")), Double.parseDouble(GsonUtil.getFieldValue(data, "longitude")));

                        MarkerOptions markerOption = new MarkerOptions()
                                .position(latLng)
                                .title("")
                                .icon(BitmapDescriptorFactory.fromView(mView));

                        // Showing the info window runs the adapter's getInfoWindow, which points
                        // tv_notice at the new view before the asynchronous distance result
                        // arrives.
                        Marker marker = aMap.addMarker(markerOption);
                        marker.showInfoWindow();

                        DistanceSearch distanceSearch = new DistanceSearch(DWaitingService.this);
                        distanceSearch.setDistanceSearchListener(new DistanceSearch.OnDistanceSearchListener() {

                            @Override
                            public void onDistanceSearched(DistanceResult distanceResult, int errorCode) {
                                // Returns early unless AMap reports code 1000 with a non-empty
                                // result list. Only the first result is read, because the query
                                // has a single origin.
                                if (errorCode != 1000 || distanceResult == null
                                        || !EmptyUtils.isNotEmpty(distanceResult.getDistanceResults()))
                                    return;
                                // The distance is in metres, e.g. 850 shows as "距您850米".
                                tv_notice.setText("距您" + distanceResult.getDistanceResults().get(0).getDistance() + "米");
                                distanceResult.getDistanceResults().get(0).getDistance();
                            }
                        });

                        DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
                        //设置起点经纬度
                        List<LatLonPoint> list = new ArrayList<LatLonPoint>();
                        // The origin is the user's bundle coordinates and the destination is the
                        // worker's position from the response.
                        list.add(new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                        //设置终点经纬度
                        LatLonPoint llp = new LatLonPoint(Double.parseDouble(GsonUtil.getFieldValue(data, "latitude")), Double.parseDouble(GsonUtil.getFieldValue(data, "longitude")));
                        distanceQuery.setOrigins(list);
                        distanceQuery.setDestination(llp);
                        //设置测量方式，支持直线和驾车
                        distanceQuery.setType(1);
                        distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
                    }
                } else {
                    // On a non-zero code, the server's msg is toasted only when it is non-empty.
                    // Otherwise the failure is silent.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Any transport failure shows the generic network notice from KeyParams.
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The intent is passed on only when checkDoubleClick approves it. Otherwise the launch is
        // dropped without any feedback.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Delivered on the main thread. The socket message is shown in a popup anchored on iv_back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, iv_back);
    }
}
