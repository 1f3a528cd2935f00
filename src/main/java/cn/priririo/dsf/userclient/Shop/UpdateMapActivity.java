/*
 * Shows a store's location on an AMap map and lets the user hand it off to an installed
 * third-party map app. The caller passes address, Latitude and Longitude as strings in the start
 * bundle, and initParms parses them into fields that both the marker in init and the PopLocation
 * popup read. The MapView is driven by forwarding the activity's lifecycle calls to it, and init
 * builds the map on the first resume only. Tapping the show-map text checks which of three map
 * apps are installed and passes those flags to PopLocation, or shows a toast when none is.
 */
package cn.priririo.dsf.userclient.Shop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopLocation;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateMapActivity extends BaseActivity {


    /**
     * Stays null until initView assigns it; every lifecycle method below that forwards to it
     * relies on that.
     */
    private MapView mapView;
    private TextView tv_show_map;
    private ImageView img_title_return;
    private TextView tv_title_name;

    private String address = "";
    /**
     * Store coordinates in degrees; they stay 0.0 when no bundle arrives, which would put the
     * camera and marker at 0,0.
     */
    private double Latitude;
    private double Longitude;
    /**
     * Null until the first init call; once set, it is what makes later init calls return early.
     */
    AMap aMap;
    /**
     * Installed state of the three map apps, recomputed on every tap of tv_show_map.
     */
    private boolean isBaidu;
    private boolean isGaode;
    private boolean isTx;

    @Override
    public int bindLayout() {
        return R.layout.updata_show_map;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView needs its own onCreate, with the saved state, before it can draw; this call
        // uses the mapView field that initView assigns.
        mapView.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Incoming socket messages are shown as a popup anchored to the back button; MAIN thread
        // mode delivers them on the UI thread, where view work is allowed.
        PopupNoticeWindowMana(msg,img_title_return);
    }

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            // If the key is absent, getString gives null, replacing the empty default.
            address = parms.getString("address");
            // Both coordinates arrive as strings; parseDouble turns "31.2" into 31.2, and it
            // throws if the key is missing or the text is not a number.
            Latitude = Double.parseDouble(parms.getString("Latitude"));
            Longitude = Double.parseDouble(parms.getString("Longitude"));

        }
    }

    @Override
    public void initView() {
        tv_show_map = $(R.id.tv_show_map);
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("查看门店地址");
        mapView = $(R.id.map);
    }

    @Override
    public void setListener() {
        tv_show_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each check scans the whole installed-package list, so one tap does three scans.
                isBaidu = isAvilible(UpdateMapActivity.this, "com.baidu.BaiduMap");//百度地图
                isGaode = isAvilible(UpdateMapActivity.this, "com.autonavi.minimap");//高德地图
                isTx = isAvilible(UpdateMapActivity.this, "com.tencent.map");//腾讯地图
                // The branches turn the three flags into PopLocation's arguments in baidu, gaode,
                // tencent order. For example, with only Gaode and Tencent installed, the !isBaidu
                // && isGaode && isTx branch runs and passes false, true, true. The else branch
                // runs only when all three flags are false.
                if (isBaidu && isGaode && isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, true, true, true, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else if (isBaidu && !isGaode && isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, true, false, true, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else if (isBaidu && !isGaode && !isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, true, false, false, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else if (isBaidu && isGaode && !isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, true, true, false, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else if (!isBaidu && isGaode && isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, false, true, true, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else if (!isBaidu && isGaode && !isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, false, true, false, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else if (isBaidu && isGaode && !isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, true, true, true, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else if (!isBaidu && !isGaode && isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, false, false, true, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);

                } else if (!isBaidu && isGaode && isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, false, true, true, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else if (isBaidu && !isGaode && isTx) {
                    PopLocation popLocation = new PopLocation(UpdateMapActivity.this, true, false, true, Latitude, Longitude, address);
                    popLocation.show(tv_show_map);
                } else {
                    showToast("请安装第三方地图！");
                }
            }
        });
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes just this screen; the map view is released in onDestroy.
                UpdateMapActivity.this.finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }


    /**
     * Compares the package name exactly against each installed package name; a null list from
     * PackageManager yields false.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        if (aMap != null) {
            // The map is set up once; later resumes keep the existing camera and marker.
            return;
        }
        aMap = mapView.getMap();
        // Centering on the store depends on the stored "mLatitude" preference being present.
        if (EmptyUtils.isNotEmpty(getSharedPreferences("mLatitude"))) {
            // changeLatLng moves only the centre and keeps the current zoom. With no stored
            // preference the camera keeps its default centre, but the zoomTo(14) below still
            // applies.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Latitude, Longitude)));
        }
        //设置可视中心点的地图缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        //设置缩放按钮的显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //设置缩放手势操作是否打开
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        // The marker icon is built from the update_lacation layout; passing mapView as parent with
        // attach false lets layout params resolve without adding the view to the map.
        View maker = LayoutInflater.from(this).inflate(R.layout.update_lacation, mapView, false);
        LatLng markerLat = new LatLng(Latitude, Longitude);
        // The marker uses the same Latitude and Longitude as the camera, so it sits at the map
        // centre whenever the centring step ran.
        aMap.addMarker(new MarkerOptions().position(markerLat).icon(BitmapDescriptorFactory.fromView(maker)));
        //个性化自己的高德地图
        try {
            // Both style files are copied out of assets to a path the map can read. If copying or
            // styling throws, the exception is only printed and the map keeps its default look.
            aMap.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath(AppUtils.copyAssetAndWrite(this, "style.data"))
                    .setStyleExtraPath(AppUtils.copyAssetAndWrite(this, "style_extra.data")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this overload, so every launch from this screen
        // passes the double-click check and is dropped when the check returns false.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // init is called on every resume, after the map view has resumed, and sets up the map once.
        init();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity itself, mirroring onResume, where the map resumes
        // after super.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saving the map's state into the same bundle lets onCreate pass it back to
        // mapView.onCreate when the activity is recreated.
        mapView.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Releases the MapView along with the activity; aMap, taken from it, is not used after
        // this.
        mapView.onDestroy();
        super.onDestroy();
    }


}
