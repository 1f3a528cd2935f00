/*
 * Finds the device position once and uses it to fill a shop home screen: two category rows and a
 * paged list of nearby stores, with panels for location off, network error, service unavailable
 * and no shops. Control flows from view creation, a pull-to-refresh or the settings button into
 * initMap, and the location callback then starts both network loads. The callback saves the
 * coordinates in LatitudeShop and LongitudeShop, which the store request and the category clicks
 * read. Scrolling to the bottom loads the next page, guarded by the shared page, totalPage and
 * isLoadingList state. Each network callback sets which panel shows and ends the refresh and load
 * spinners.
 */
package cn.priririo.dsf.userclient.UI.MainFgm;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseLazyFragment;
import cn.priririo.dsf.userclient.MainActivity;
import cn.priririo.dsf.userclient.Bean.Location;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.findTypeSecondAndTypeHotList;
import cn.priririo.dsf.userclient.Bean.storeList;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.ShopDetailActivity;
import cn.priririo.dsf.userclient.Shop.ShopTypeListActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.priririo.dsf.userclient.Util.permission.rom.RomUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lazily loaded fragment that also receives AMap location results. It subscribes to EventBus for
 * socket notices and the "NoWifi" string.
 */
public class ShopFgm01 extends BaseLazyFragment implements AMapLocationListener {

    /**
     * Pull-to-refresh container. Its refresh listener re-checks the location service and starts a
     * new fix, and every network or location outcome finishes its refresh and load-more states.
     */
    private SmartRefreshLayout refreshLayout;
    private View view;
    private RecyclerView rv_top_info;
    private RecyclerView rv_home_two;
    private RecyclerView rv_bottom_listinfo;
    /**
     * Recreated by each initMap call after the previous client is stopped and destroyed. It is
     * released and set to null in onDestroy.
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Next page number to request from the store list. It is reset to 1 on each successful fix and
     * set to the server's page plus one after each successful load.
     */
    private int page = 1;
    /**
     * Page count from the last store list response. It stays 0 until the first response, so
     * reaching the bottom before then hits the no-more-data branch, since 1 > 0.
     */
    private int totalPage = 0;
    /**
     * True while a store list request is in flight, so repeated bottom-of-scroll events cannot
     * start overlapping requests. Both callbacks clear it.
     */
    private boolean isLoadingList = false;
    private TextView tv_setting;
    private TextView tv_refresh;
    /**
     * Adapter for the paged store list. It wraps listData by reference, so it only sees changes
     * made to that same list.
     */
    private CommonAdapter<storeList> mAdapter;
    /**
     * Adapter for the image row of hot categories, backed by HotList.
     */
    private CommonAdapter<findTypeSecondAndTypeHotList> adapter;
    /**
     * Adapter for the text-only row of second-level categories, backed by SecondList.
     */
    private CommonAdapter<findTypeSecondAndTypeHotList> adapterNoPage;

    private NestedScrollView ns_shop_main;

    private LinearLayout ll_home_listinfo;
    private LinearLayout ll_location;
    private LinearLayout ll_notworke;
    private RelativeLayout ll_service;
    private RelativeLayout ll_no_shop;

    private TextView tv_click_no_shop;
    private TextView tv_click_daili;

    /**
     * Latitude of the last successful fix, stored as text, and null before any fix. It is sent in
     * the store request and passed to ShopTypeListActivity when not empty.
     */
    private String LatitudeShop;
    private String LongitudeShop;
    /**
     * Distance text for the store row being bound. It is reset at the start of each bind so a
     * store without a distance does not show the previous row's value.
     */
    private String result1 = "";
    /**
     * Backing lists for the three adapters. They are cleared and refilled in place, never
     * replaced, because the adapters hold these exact instances.
     */
    List<storeList> listData = new ArrayList<>();
    List<findTypeSecondAndTypeHotList> HotList = new ArrayList<>();
    List<findTypeSecondAndTypeHotList> SecondList = new ArrayList<>();


    public static String partner_url_check = "https://staging.example/#/register";//测试地址
    public static String partner_url_debug = "http://203.0.113.25:9030/#/register";//调试地址
    public static String partner_url_release = "https://join.example/#/register";//正式地址

    private static final int API_ENV = 3;

    /**
     * Link target placed in both recruiting texts built in initView.
     */
    public static String partner_url = "https://join.example/#/register";//申请入驻


    /**
     * Socket notices are passed to PopupNoticeWindowMana along with ll_no_shop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg notice) {
        PopupNoticeWindowMana(notice, ll_no_shop);
    }

    /**
     * Only the "NoWifi" string acts here: it shows the location panel and hides the rest. Other
     * strings are ignored, including "Gone03" and "UpdatePhoto", which this fragment posts itself
     * and also receives while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message) {
        if (message.equals("NoWifi")){
            ll_location.setVisibility(View.VISIBLE);
            ll_notworke.setVisibility(View.GONE);
            ll_service.setVisibility(View.GONE);
            ll_no_shop.setVisibility(View.GONE);
            ll_home_listinfo.setVisibility(View.GONE);
        }

    }

    /**
     * 懒加载：每次可见性变化时重置加载标记
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mHaveLoadData = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView must fill the view fields before initUI and setListener use
        // them. initMap then starts a fix as soon as the view exists.
        view = inflater.inflate(R.layout.shop_fragment, container, false);
        AutoUtils.auto(view);
        // EventBus throws if the same subscriber registers twice, so the check keeps a recreated
        // view from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initUI();
        initMap();
        setListener();
        return view;
    }

    /**
     * Any grant or denial is not handled here. Callers go on to isLocationEnabled, which reads the
     * system location setting, not the permission state.
     */
    public void requestPermission() {

        // Fine and coarse are requested together in one request with code 1002, while either is
        // still missing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            1002);
        }

    }

    @Override
    public void loadDataStart() {
        KeyParams.Status = 1;
        if (EmptyUtils.isNotEmpty(getActivity())) {
            // Runs only while attached to an activity. The delayed check is posted on the handler
            // below.
            handler.postDelayed(runnable2, 600);//延迟600毫秒执行一次runnable
        }
    }

    /**
     * 延迟检查定位服务是否开启
     */
    Handler handler = new Handler();
    /**
     * Asks for permissions, then, if the location service is off, shows the location panel and
     * stops both spinners. When the service is on it does nothing, since loading is started by
     * initMap and the refresh listener.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (EmptyUtils.isNotEmpty(getActivity())) {
                requestPermission();
            }
            // Runs even without an activity. In that case isLocationEnabled leaves the mode at 0,
            // which equals LOCATION_MODE_OFF, so it returns false.
            boolean aBoolean = isLocationEnabled();
            if (EmptyUtils.isNotEmpty(getActivity())) {
                if (!aBoolean) {
                    ll_location.setVisibility(View.VISIBLE);
                    ll_notworke.setVisibility(View.GONE);
                    ll_home_listinfo.setVisibility(View.GONE);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }


        }
    };

    public void initView() {
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
        ns_shop_main = (NestedScrollView) view.findViewById(R.id.ns_shop_main);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.sr_refreshlayout_shop);
        //设置 Footer 为经典样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Blocks touches on the content while a refresh or load-more is running.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);

        rv_top_info = (RecyclerView) view.findViewById(R.id.rv_home_topinfo);
        rv_home_two = (RecyclerView) view.findViewById(R.id.rv_home_two);
        rv_bottom_listinfo = (RecyclerView) view.findViewById(R.id.rv_bottom_listinfo);

        tv_click_daili = (TextView) view.findViewById(R.id.tv_click_daili);
        tv_click_no_shop = (TextView) view.findViewById(R.id.tv_click_no_shop);

        ll_location = (LinearLayout) view.findViewById(R.id.ll_location);
        ll_notworke = (LinearLayout) view.findViewById(R.id.ll_notworke);
        ll_service = (RelativeLayout) view.findViewById(R.id.ll_service);
        ll_home_listinfo = (LinearLayout) view.findViewById(R.id.ll_home_listinfo);
        ll_no_shop = (RelativeLayout) view.findViewById(R.id.ll_no_shop);

        //申请成为区域代理商
        String tip5 = "我们正在招募区域代理商，如果您有意愿成为当前区域代理商，请点击\n<a href=" + "\'" + ShopFgm01.partner_url + "\'" + " " + "style='color:#57A8FF !important'>申请成为代理商</a>申请成为代理，或直接致电400-000-0000，欢迎合作！";
        // A LinkMovementMethod makes the anchor span from Html.fromHtml respond to taps. Without
        // it the text shows as a link but cannot be clicked.
        tv_click_daili.setMovementMethod(LinkMovementMethod.getInstance());  //--此步千万不能少
        tv_click_daili.setText(Html.fromHtml(tip5));

        //申请成为商家

        String tip = "我们正在招募商家入驻，免费入驻无押金，如果您有意愿入驻平台，请\n<a href=" + "\'" + ShopFgm01.partner_url + "\'" + " " + "style='color:#57A8FF '>点击此处</a>申请成为商家，或直接致电400-000-0000，欢迎合作！";
        // Same link setup for the merchant text, which points to the same partner_url.
        tv_click_no_shop.setMovementMethod(LinkMovementMethod.getInstance());  //--此步千万不能少
        tv_click_no_shop.setText(Html.fromHtml(tip));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 matches the system location settings screen opened by tv_setting and the app
        // details screen opened at the end of Permission. Both re-check the location service here.
        if (requestCode == 100) {
            requestPermission();
            boolean a = isLocationEnabled();
            if (a) {
                // Once the service is on, the two ROM checks below API 26 open MainActivity
                // instead of refreshing here. All other devices auto-refresh, which runs the
                // refresh listener and starts a new fix.
                EventBus.getDefault().post("Gone03");
                if (RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) {
                    if (Build.VERSION.SDK_INT < 26) {
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(refreshLayout)) {
                        refreshLayout.autoRefresh();
                    }
                }
            } else {
                // The service is still off, so only the location panel stays visible, and spinners
                // left by a refresh are finished.
                ll_location.setVisibility(View.VISIBLE);
                ll_notworke.setVisibility(View.GONE);
                ll_home_listinfo.setVisibility(View.GONE);
                ll_service.setVisibility(View.GONE);
                ll_no_shop.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }

    /**
     * Wires the settings button, the retry button, pull-to-refresh and the bottom-of-scroll
     * paging. Call it only after initView has filled the fields.
     */
    public void setListener() {
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The body runs only when isClickFast returns true.
                if (isClickFast()) {
                    requestPermission();
                    boolean a = isLocationEnabled();
                    // With the location service off, the user is sent to the system location
                    // settings with code 100, so onActivityResult re-checks on return.
                    if (!a) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivityForResult(intent, 100);


                    } else {
                        // With the service on, the checkIsVivoRom or checkIsOppoRom case below API
                        // 26 opens a permission screen through Permission, and that case at API 26
                        // or above does nothing. Every other device starts a new fix.
                        if (RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) {
                            if (Build.VERSION.SDK_INT < 26) {
                                Permission();
                            }
                        } else {
                            initMap();
                        }
                    }

                }

            }
        });

        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // autoRefresh shows the spinner and calls the refresh listener below, so the retry
                // button and a pull take the same path.
                refreshLayout.autoRefresh();
            }
        });

        // A pull leads here, and so do the autoRefresh calls. It only starts the fix. The spinner
        // is ended later by the location error branch or the network callbacks, or right here when
        // the service is off.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestPermission();
                boolean a = isLocationEnabled();
                if (a) {
                    initMap();
                } else {
                    ll_location.setVisibility(View.VISIBLE);
                    ll_notworke.setVisibility(View.GONE);
                    ll_home_listinfo.setVisibility(View.GONE);
                    refreshlayout.finishRefresh();
                    refreshlayout.finishLoadMore();
                }
            }
        });


        // The listener fires on every scroll step, so the page and loading checks below decide
        // whether a request is actually sent.
        ns_shop_main.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                                                                          @Override
                                                                          public void onScrollChanged() {

                                                                              // 此处的view就是监听的NestedScrollView
                                                                              View view = (View) ns_shop_main.getChildAt(ns_shop_main.getChildCount() - 1);
                                                                              // The last child's bottom minus the visible bottom
                                                                              // edge. For example, a child ending at 2400 with
                                                                              // height 1800 and scrollY 600 gives 0, and only an
                                                                              // exact 0 counts as the end.
                                                                              int diff = (view.getBottom() - (ns_shop_main.getHeight() + ns_shop_main.getScrollY()));
                                                                              if (diff == 0) {
                                                                                  // NestedScrollView滑动到底部了。

                                                                                  try {
                                                                                      // For example, with page 2 and totalPage 3 the next
                                                                                      // page is requested. After that response, page is 4,
                                                                                      // which is more than 3, so the footer switches to no
                                                                                      // more data.
                                                                                      if (page <= totalPage) {
                                                                                          if (!isLoadingList) {
                                                                                              getDataBottomList();
                                                                                          }
                                                                                      } else {
                                                                                          refreshLayout.finishLoadMoreWithNoMoreData();
                                                                                      }
                                                                                  } catch (Exception e) {
                                                                                      e.printStackTrace();
                                                                                  }
                                                                              }

                                                                          }
                                                                      }
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Glide image loads follow the fragment: they resume when it resumes and pause when it
        // pauses.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        Glide.with(this).pauseRequests();
        super.onPause();
    }

    //定位服务是否开启
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                if (isAdded() && EmptyUtils.isNotEmpty(getActivity())) {
                    locationMode = Settings.Secure.getInt(getActivity().getContentResolver(),
                            Settings.Secure.LOCATION_MODE);
                }

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 筛选分类UI
     */
    private void initUI() {
        rv_top_info.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_top_info.setAdapter(adapter = new CommonAdapter<findTypeSecondAndTypeHotList>(getActivity(), R.layout.rv_top_info_item, HotList) {

            @Override
            protected void convert(ViewHolder holder, findTypeSecondAndTypeHotList Bean, int position) {
                // Image address built from AppApi.url, the category file id and a width of 360.
                Glide.with(getActivity()).load(AppApi.url + "/common/getImage?fileId=" + Bean.getFileId() + "&width=360").into((ImageView) holder.getView(R.id.img_top_info));
                holder.setText(R.id.tv_top_info, Bean.getTypeName());
                // Opens the category list with its name and id. Coordinates are added only once a
                // fix has set them, so a tap before the first fix sends no position.
                holder.setOnClickListener(R.id.img_top_info, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ShopTypeListActivity.class);
                        intent.putExtra("typeName", Bean.getTypeName());
                        intent.putExtra("typeId", Bean.getTypeId());
                        if (EmptyUtils.isNotEmpty(LatitudeShop)) {
                            intent.putExtra("Latitude", LatitudeShop);
                        }
                        if (EmptyUtils.isNotEmpty(LongitudeShop)) {
                            intent.putExtra("Longitude", LongitudeShop);
                        }
                        startActivity(intent);
                    }
                });

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

        });

        rv_home_two.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Text-only second-level row. Its click does the same as the image row's click.
        rv_home_two.setAdapter(adapterNoPage = new CommonAdapter<findTypeSecondAndTypeHotList>(getActivity(), R.layout.rv_two_info_item, SecondList) {

            @Override
            protected void convert(ViewHolder holder, findTypeSecondAndTypeHotList Bean, int position) {
                holder.setText(R.id.tv_top_info_item, Bean.getTypeName());
                holder.setOnClickListener(R.id.tv_top_info_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ShopTypeListActivity.class);
                        intent.putExtra("typeName", Bean.getTypeName());
                        intent.putExtra("typeId", Bean.getTypeId());
                        if (EmptyUtils.isNotEmpty(LatitudeShop)) {
                            intent.putExtra("Latitude", LatitudeShop);
                        }
                        if (EmptyUtils.isNotEmpty(LongitudeShop)) {
                            intent.putExtra("Longitude", LongitudeShop);
                        }
                        startActivity(intent);
                    }
                });

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

        });

        /**
         * 底部店铺列表
         */
        rv_bottom_listinfo.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Vertical store list fed by getDataBottomList. Each page is appended to listData, and the
        // whole set is rebound.
        rv_bottom_listinfo.setAdapter(mAdapter = new CommonAdapter<storeList>(getActivity(), R.layout.rv_list_info_item, listData) {

            @Override
            protected void convert(ViewHolder holder, storeList Bean, int position) {
                Glide.with(getActivity()).load(AppApi.url + "/common/getImage?fileId=" + Bean.getLogoFileId() + "&width=93"
                ).into((ImageView) holder.getView(R.id.img_list_left));
                if (EmptyUtils.isNotEmpty(Bean.getStoreName())) {
                    holder.setText(R.id.tv_title_name, Bean.getStoreName());
                }
                // A score that is one of the whole strings "0.0" through "5.0" is doubled, so
                // "4.0" gives rate 8. Any other string goes through DisplayUtil.star_Number, and
                // 1.5, 2.5, 3.5 and 4.5 map to rates 3, 5, 7 and 9. Any other result sets no rate.
                if (EmptyUtils.isNotEmpty(Bean.getRankScore())) {
                    String rankScore = Bean.getRankScore();
                    StarRatingView start_devaluate = (StarRatingView) holder.getView(R.id.start_devaluate);
                    //设置自定义属性：整数分直接换算，半星分按档位设置
                    if (!rankScore.equals("0.0") && !rankScore.equals("1.0") && !rankScore.equals("2.0")
                            && !rankScore.equals("3.0") && !rankScore.equals("4.0") && !rankScore.equals("5.0")) {
                        switch (DisplayUtil.star_Number(rankScore)) {
                            case "1.5":
                                start_devaluate.setRate(3);
                                break;
                            case "2.5":
                                start_devaluate.setRate(5);
                                break;
                            case "3.5":
                                start_devaluate.setRate(7);
                                break;
                            case "4.5":
                                start_devaluate.setRate(9);
                                break;
                        }
                    } else {
                        double rankScoreInt = Double.parseDouble(rankScore);
                        double rankScoreIntNumber = rankScoreInt * 2;
                        start_devaluate.setRate((int) rankScoreIntNumber);
                    }
                    // The score text is shown as received, not rounded like the stars.
                    holder.setText(R.id.tv_info_score, rankScore);
                }

                // Visibility is set in both branches so a recycled row does not keep the previous
                // store's label.
                if (EmptyUtils.isNotEmpty(Bean.getStoreLabel())) {
                    holder.setVisible(R.id.tv_title_type_name, true);
                    holder.setText(R.id.tv_title_type_name, Bean.getStoreLabel());
                } else {
                    holder.setVisible(R.id.tv_title_type_name, false);
                }


                // Counts above 10000 are shown in units of ten thousand, rounded half-up to one
                // decimal. For example, 15678 becomes 1.5678, then 1.6, shown as "销量1.6w". Exactly
                // 10000 is shown in full.
                if (EmptyUtils.isNotEmpty(Bean.getSalesCount())) {
                    int salesCount = Integer.parseInt(Bean.getSalesCount());
                    if (salesCount > 10000) {
                        float countWan = Float.parseFloat(Bean.getSalesCount()) / 10000;
                        BigDecimal b1 = new BigDecimal(countWan);
                        float f1 = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        holder.setText(R.id.tv_info_number, "销量" + f1 + "w");
                    } else {
                        holder.setText(R.id.tv_info_number, "销量" + Bean.getSalesCount());
                    }
                } else {
                    holder.setText(R.id.tv_info_number, "");
                }

                // The duration is treated as seconds and split into hours and leftover minutes,
                // dropping seconds. For example, 5400 gives 90 minutes, shown as "1小时30分钟", 3600
                // gives "1小时", and anything under 60 gives an empty string.
                String timeString = "";
                if (EmptyUtils.isNotEmpty(Bean.getDuration())) {
                    int minTime = Integer.parseInt(Bean.getDuration()) / 60;
                    int hour = minTime / 60;
                    if (hour > 0) {
                        timeString = hour + "小时";
                    }
                    int min = minTime % 60;
                    if (min > 0) {
                        timeString = timeString + min + "分钟";
                    }
                }

                result1 = "";
                if (Bean.getDistance() != null) {
                    // Above 1000 meters the distance is shown in kilometers to one decimal using
                    // the default locale. For example, 1500 gives "1.5km", while 1000 stays
                    // "1000m".
                    if (Float.parseFloat(Bean.getDistance()) > 1000) {
                        float Distance = Float.parseFloat(Bean.getDistance()) / 1000;
                        double distance = Distance;
                        result1 = String.format("%.1f", distance) + "km";//format 返回的是字符串
                    } else {
                        result1 = Bean.getDistance() + "m";
                    }
                }

                // The delivery type is matched by substring, and the first match wins, in this
                // order: "delivery", then "autogamy", then "arrival". Only the first two show the
                // fee view and the time text. A type matching none of them sets neither view.
                if (Bean.getDeliveryType().contains("delivery")) {
                    holder.setVisible(R.id.tv_info_peisong, true);
                    holder.setText(R.id.tv_info_peisong, "配送￥" + Bean.getDeliveryCharge());
                    holder.setText(R.id.tv_info_juli, timeString + " | " + result1);
                } else if (Bean.getDeliveryType().contains("autogamy")) {
                    holder.setVisible(R.id.tv_info_peisong, true);
                    holder.setText(R.id.tv_info_peisong, "商家自配");
                    holder.setText(R.id.tv_info_juli, timeString + " | " + result1);
                } else if (Bean.getDeliveryType().contains("arrival")) {
                    holder.setText(R.id.tv_info_juli, "到店消费" + " | " + result1);
                    holder.setVisible(R.id.tv_info_peisong, false);
                }
                // items条目的点击
                holder.getView(R.id.rl_item_click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClickFast()) {
                            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                            intent.putExtra("shopid", Bean.getId());
                            startActivity(intent);
                        }

                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            // Each item's id is its adapter position.
            @Override
            public long getItemId(int position) {
                return position;
            }
        });
    }


    /**
     * 获取分类数据
     */
    private void getTopData() {
        AppApi.getInstance().findTypeSecondAndTypeHotList(new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                String code = GsonUtil.getFieldValue(response, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(response, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(HotList)) {
                            HotList.clear();
                        }
                        String storeTypeHotList = GsonUtil.getFieldValue(data, "storeTypeHotList");
                        if (EmptyUtils.isNotEmpty(storeTypeHotList)) {
                            HotList.addAll(GsonUtil.jsonToArrayList(storeTypeHotList, findTypeSecondAndTypeHotList.class));
                        }
                        if (EmptyUtils.isNotEmpty(SecondList)) {
                            SecondList.clear();
                        }

                        String storeTypeSecondList = GsonUtil.getFieldValue(data, "storeTypeSecondList");
                        if (EmptyUtils.isNotEmpty(storeTypeSecondList)) {
                            SecondList.addAll(GsonUtil.jsonToArrayList(storeTypeSecondList, findTypeSecondAndTypeHotList.class));
                        }
                        adapterNoPage.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // The tokenDespire code logs the user out if a login is active. Any other code
                    // shows the server's msg when there is one.
                    if (code.equals(AppApi.tokenDespire)) {
                        if (isLogin()) {
                            ExitLogin();
                        }
                    } else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(response, "msg"))) {
                            ToastUtil.showToastLong(GsonUtil.getFieldValue(response, "msg"));
                        }
                    }

                }
                // Spinners are finished for every success response, whatever its code.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network failure shows the network error panel and hides the list, location,
                // service and no-shop panels.
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                ll_service.setVisibility(View.GONE);
                ll_location.setVisibility(View.GONE);
                ll_notworke.setVisibility(View.VISIBLE);
                ll_no_shop.setVisibility(View.GONE);
                ll_home_listinfo.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 按经纬度分页请求店铺列表
     */

    private void getDataBottomList() {
        // Set before the request and cleared in both callbacks, so the scroll listener skips
        // triggers until this one ends.
        isLoadingList = true;
        AppApi.getInstance().storeList("  {\"latitude\": \"" + LatitudeShop + "\"," +
                "\"longitude\": \"" + LongitudeShop + "\"," +
                "\"pageNum\": \"" + page + "\"," +
                "\"pageSize\": 10} ", new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                isLoadingList = false;
                // Posted on every success response, before the code is checked.
                EventBus.getDefault().post("UpdatePhoto");
                String code = GsonUtil.getFieldValue(response, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(response, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // For example, requesting page 2 and getting page 2 with totalPage 3 shows
                        // the list, appends the stores and sets page to 3. A page beyond totalPage
                        // changes neither the list nor the page.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        if (page <= totalPage) {
                            rv_bottom_listinfo.setVisibility(View.VISIBLE);
                            rv_home_two.setVisibility(View.VISIBLE);
                            rv_top_info.setVisibility(View.VISIBLE);
                            ll_service.setVisibility(View.GONE);
                            ll_location.setVisibility(View.GONE);
                            ll_notworke.setVisibility(View.GONE);
                            ll_no_shop.setVisibility(View.GONE);
                            ll_home_listinfo.setVisibility(View.VISIBLE);
                            String list = GsonUtil.getFieldValue(data, "list");
                            if (EmptyUtils.isNotEmpty(list)) {
                                listData.addAll(GsonUtil.jsonToArrayList(list, storeList.class));
                                if (EmptyUtils.isNotEmpty(mAdapter)) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // The next page comes from the server's page field, not from a local
                            // increment.
                            page = Integer.parseInt(GsonUtil.getFieldValue(data, "page")) + 1;
                        }
                        // Checked after the append: if no stores have been loaded at all, the rows
                        // are hidden and the no-shop panel shows. This happens, for example, when
                        // totalPage is 0 on page 1.
                        if (EmptyUtils.isEmpty(listData)) {
                            rv_bottom_listinfo.setVisibility(View.GONE);
                            rv_home_two.setVisibility(View.GONE);
                            rv_top_info.setVisibility(View.GONE);
                            ll_service.setVisibility(View.GONE);
                            ll_location.setVisibility(View.GONE);
                            ll_notworke.setVisibility(View.GONE);
                            ll_no_shop.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    // Code "501" hides the rows and shows the service panel. The tokenDespire code
                    // and other codes are handled as in getTopData.
                    if (code.equals("501")) {
                        rv_bottom_listinfo.setVisibility(View.GONE);
                        rv_home_two.setVisibility(View.GONE);
                        rv_top_info.setVisibility(View.GONE);
                        ll_service.setVisibility(View.VISIBLE);
                        ll_location.setVisibility(View.GONE);
                        ll_notworke.setVisibility(View.GONE);
                        ll_no_shop.setVisibility(View.GONE);
                    } else {
                        if (code.equals(AppApi.tokenDespire)) {
                            if (isLogin()) {
                                ExitLogin();
                            }
                        } else {
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(response, "msg"))) {
                                ToastUtil.showToastLong(GsonUtil.getFieldValue(response, "msg"));
                            }
                        }
                    }
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                isLoadingList = false;
                ll_service.setVisibility(View.GONE);
                ll_location.setVisibility(View.GONE);
                ll_notworke.setVisibility(View.VISIBLE);
                ll_no_shop.setVisibility(View.GONE);
                ll_home_listinfo.setVisibility(View.GONE);
                ToastUtil.showToastLong(KeyParams.NotWork);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Stops and destroys any earlier client first, so only one client reports to
     * onLocationChanged. The new client is set for a single high-accuracy fix and started at once.
     * The result arrives asynchronously in onLocationChanged.
     */
    public void initMap() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        //初始化client
        mlocationClient = new AMapLocationClient(getActivity());
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位监听
        mlocationClient.setLocationListener(this);
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置只定位一次
        mLocationOption.setOnceLocation(true);

        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (EmptyUtils.isNotEmpty(aMapLocation)) {
            if (aMapLocation.getErrorCode() == 0) {
                // Concatenation turns a null city into the text null, so this check only filters
                // out an empty city name.
                String city = aMapLocation.getCity() + "";
                if (EmptyUtils.isNotEmpty(city)) {
                    Location location = new Location();
                    location.setInfo(city);
                    EventBus.getDefault().post(location);
                }
                LongitudeShop = aMapLocation.getLongitude() + "";
                LatitudeShop = aMapLocation.getLatitude() + "";
                putSharedPreferences("Latitude", String.valueOf(aMapLocation.getLatitude()));
                putSharedPreferences("Longitude", String.valueOf(aMapLocation.getLongitude()));
                putSharedPreferences("mCity", aMapLocation.getCity());
                putSharedPreferences("mStreet", aMapLocation.getPoiName());
                //该字段存储最后一次定位得到的经度
                putSharedPreferences("mLongtitude", aMapLocation.getLongitude() + "");
                //该字段存储最后一次定位得到的纬度
                putSharedPreferences("mLatitude", aMapLocation.getLatitude() + "");

                if (EmptyUtils.isNotEmpty(aMapLocation.getLatitude()) && EmptyUtils.isNotEmpty(aMapLocation.getLongitude())) {
                    //这里初始化数据
                    getTopData();
                    // The list is cleared and page set to 1 before the request, which reads page
                    // when it is built. A refresh therefore replaces the list instead of appending
                    // to it.
                    if (EmptyUtils.isNotEmpty(listData)) {
                        listData.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    getDataBottomList();
                }
            } else {
                // On a failed fix, the checkIsVivoRom or checkIsOppoRom case below API 26 also
                // switches to the location panel. Every device gets the toast, the log entry and
                // finished spinners.
                if (RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) {
                    if (Build.VERSION.SDK_INT < 26) {
                        ll_location.setVisibility(View.VISIBLE);
                        ll_service.setVisibility(View.GONE);
                        ll_no_shop.setVisibility(View.GONE);
                        ll_notworke.setVisibility(View.GONE);
                        ll_home_listinfo.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }
                ToastUtil.showToastLong("定位失败");
                Log.e("shuju", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void onDestroy() {
        if (mlocationClient != null) {
            //停止定位后，本地定位服务并不会被销毁
            mlocationClient.stopLocation();
            //销毁定位客户端，同时销毁本地定位服务。
            mlocationClient.onDestroy();
        }
        // Set to null so a later initMap does not stop or destroy a client that has already been
        // released.
        mlocationClient = null;

        super.onDestroy();
    }

    /**
     * Opens a permission screen chosen by RomUtils checks. In the checkIsMiuiRom case, versions 5
     * to 7 and 8 or above get different editor activities, and any other version gets the app
     * details settings. The checkIsMeizuRom, checkIsHuaweiRom and checkIs360Rom cases open fixed
     * components with this app's package name. All other ROMs get the app details settings.
     */
    private void Permission() {
        if (RomUtils.checkIsMiuiRom()) {
            int version = RomUtils.getMiuiVersion();
            if (version == 5 || version == 6 || version == 7) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getActivity().getPackageName());
                startActivity(intent);
            } else if (version >= 8) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getActivity().getPackageName());
                startActivity(intent);
            } else {
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri2 = Uri.parse("package:" + getActivity().getPackageName());
                localIntent.setData(uri2);
                startActivity(localIntent);
            }
        } else if (RomUtils.checkIsMeizuRom()) {
            Intent intent1 = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            intent1.putExtra("packageName", "cn.priririo.dsf.userclient");
            startActivity(intent1);
        } else if (RomUtils.checkIsHuaweiRom()) {
            Intent intent2 = new Intent();
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("packageName", "cn.priririo.dsf.userclient");
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent2.setComponent(comp);
            startActivity(intent2);
        } else if (RomUtils.checkIs360Rom()) {
            Intent intent3 = new Intent("android.intent.action.MAIN");
            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent3.putExtra("packageName", "cn.priririo.dsf.userclient");
            ComponentName comp = new ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            intent3.setComponent(comp);
            startActivity(intent3);
        } else {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri3 = Uri.parse("package:" + getActivity().getPackageName());
            localIntent.setData(uri3);
            // Only this fallback launches with code 100, so returning from it re-runs the location
            // check in onActivityResult.
            getActivity().startActivityForResult(localIntent, 100);
        }
    }
}
