/*
 * Shows a paged list of nearby service listings fetched by AppApi.contactUserList, sending the
 * stored latitude and longitude, and lets the user step back through earlier time periods with two
 * "查看 … 订单" buttons. onResume requests the first page only when location service and permission
 * are both on, and otherwise shows the location banner and empties the list. Each trigger
 * (pull-to-refresh, load-more, scroll to bottom, the two period buttons) sets page and the flags
 * isShow, isRightClick and isData before calling getData. The response callback reads those flags
 * to decide which period label ClickNum holds and which buttons and empty states are visible.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseFragment;
import cn.priririo.dsf.userclient.Bean.InfoList;
import cn.priririo.dsf.userclient.DIANDIAN.pop.popCallWorker;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.InfoDetailActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DateFormatUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.RoundBackgroundColorSpan;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.priririo.dsf.userclient.Util.WrapContentLinearLayoutManager;
import cn.priririo.dsf.userclient.Util.permission.rom.RomUtils;

import com.hedan.textdrawablelibrary.TextViewDrawable;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class InfoOrderFragment extends BaseFragment {


    /**
     * Root view inflated in onCreateView; initView looks up every widget from it, so it must be
     * set before initView runs.
     */
    private View view;


    private NestedScrollView ns_peisong;
    private LinearLayout ll_nodata;
    private RecyclerView rv_peisong;
    /**
     * Created in initDataRV, which runs from onActivityCreated, so it already exists when onResume
     * and the refresh listener call notifyDataSetChanged.
     */
    private CommonAdapter<InfoList> PSAdapter;
    private TextView tv_order_bottom;
    private TextView tv_look_order;
    private SmartRefreshLayout refreshLayout;
    /**
     * Period that ClickNum was last derived from; when it is non-empty, the isShow branch of
     * getData derives the next ClickNum from it instead of from the server's searchTime.
     */
    String yearNum="";

    /**
     * Set true only by the tv_look_order click; in getData it makes ClickNum advance from yearNum
     * or searchTime.
     */
    private boolean isShow=true;//只显示顶部的时候
    /**
     * Checked in getData before appending rows; every trigger in this class sets it to true.
     */
    private boolean isStart=true;//是否开始加载
    /**
     * Set by pull-to-refresh so getData re-labels both buttons from the server's searchTime.
     */
    private boolean isRightClick=false;

    /**
     * With isData, getData also resets yearNum to the new ClickNum so later button clicks continue
     * from the refreshed period.
     */
    private boolean isData=false;//下拉刷新才是true

    private LinearLayout ll_location;
    private TextView tv_setting;
    private TextView tv_noInfo;
    /**
     * Period label for the next button press: it is shown in both buttons' text, sent as
     * searchTime when a button is pressed, and then advanced with DateFormatUtil.dateMinusMonth.
     */
    String ClickNum="";

    /**
     * Copied from the response's data.searchTime; getData derives Stime and ClickNum from it.
     */
    private String searchTime ="";//开始查找的时间
    /**
     * searchTime sent by load-more and scroll-to-bottom, so later pages stay in the same period as
     * the first page; getData overwrites it with the server's searchTime.
     */
    private String findTime ="";//判断点击的用于gogetData的时间

    /**
     * Only replaced when the response carries a non-empty lastTime, so an empty value from the
     * server keeps the previous one.
     */
    private String lastTime="";//最近时间
    /**
     * Next page to request, 1-based; getData sets it to the server's page plus one after each
     * successful page.
     */
    private int page =1;
    /**
     * Page count from the last response; load-more stops and shows "no more data" once page
     * exceeds it.
     */
    private int totalPage=0;
    /**
     * Guards against overlapping requests: it is set on send and cleared in both onSuccess and
     * onError, and the scroll and load-more handlers ignore events while it is true.
     */
    private boolean isLoading=false;//请求进行中
    /**
     * Rows shown by PSAdapter. It is handed to the adapter in initDataRV, and each clear or addAll
     * here is followed by notifyDataSetChanged.
     */
    private List<InfoList> Riderlist=new ArrayList<>();


    /**
     * lastTime passed through DateFormatUtil.dateMinusMonth3; compared with Stime both as strings
     * and as timestamps to decide button visibility.
     */
    private String Ltime="";
    /**
     * searchTime passed through DateFormatUtil.dateMinusMonth3, recomputed on every non-empty
     * response.
     */
    private String Stime="";

    /**
     * Inflates the layout, applies AutoUtils scaling, then binds widgets; the adapter is attached
     * later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.delivery_fgm, container ,false);
        AutoUtils.auto(view);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDataRV();
    }

    /**
     * Binds widgets, configures the refresh layout so the content cannot be touched while a
     * refresh or load is running, and then registers all listeners.
     */
    private void initView() {
        tv_order_bottom = view.findViewById(R.id.tv_look_month_de);
        ns_peisong = view.findViewById(R.id.ns_peisong);
        ll_nodata = view.findViewById(R.id.ll_nodata_qs);
        rv_peisong = view.findViewById(R.id.rv_peisong);
        // The RecyclerView sits inside ns_peisong, so its own nested scrolling is turned off and
        // paging is driven by the outer scroll listener and the refresh footer.
        rv_peisong.setNestedScrollingEnabled(false);

        tv_look_order =  view.findViewById(R.id.tv_look_order_qs);
        tv_noInfo = view.findViewById(R.id.tv_noInfo_qs);
        refreshLayout = view.findViewById(R.id.sm_refresh_dl);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        //加载更多
        refreshLayout.setEnableAutoLoadMore(true);
        //内容正在刷新时，禁止操作内容视图
        refreshLayout.setDisableContentWhenRefresh(true);
        //内容正在加载时，禁止操作内容视图
        refreshLayout.setDisableContentWhenLoading(true);
        ll_location = view.findViewById(R.id.ll_location);
        tv_setting = view.findViewById(R.id.tv_setting);

        initlistener();
    }




    /**
     * 手机是否开启位置服务，如果没有开启那么所有app将不能使用定位功能
     */
    public  boolean isLocationEnabled() {
        // Starts as LOCATION_MODE_OFF, so only a readable mode other than off counts as enabled.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        // From KitKat on, the single LOCATION_MODE setting decides; older systems list the allowed
        // providers instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If the setting is missing, the catch reports location as disabled.
                locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // An empty or null provider list means no provider is allowed, so location is reported
            // as off.
            String locationProviders = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }



    /**
     * Wires five triggers: the bottom period button, scroll-to-bottom, pull-to-refresh and
     * load-more, the top period button, and the location settings link.
     */
    private void initlistener() {

        // Loads the period in ClickNum starting at page 1 without clearing Riderlist, so the
        // earlier period's rows are appended below the rows already shown.
        tv_order_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    page=1;
                    isStart=true;
                    isShow=false;
                    isRightClick=false;
                    isData=false;
                    // Pins load-more and scroll paging to this period until the response replaces
                    // findTime.
                    findTime=ClickNum;//判断

                    // Disabled until getData's callback re-enables it, so repeated taps cannot
                    // queue duplicate requests for the same period.
                    tv_order_bottom.setEnabled(false);
                    getData(ClickNum);

                    // ClickNum has already been concatenated into the request body, so advancing
                    // it here only changes the label for the next press.
                    yearNum= DateFormatUtil.dateMinusMonth(ClickNum);
                    if (EmptyUtils.isNotEmpty(lastTime)){
                        lastTime = DateFormatUtil.dateMinusMonth3(lastTime);
                    }
                    ClickNum=yearNum;
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Fires on every scroll change. It loads the next page when the content's bottom edge is
        // exactly at the viewport bottom, which works alongside the refresh footer's auto
        // load-more.
        ns_peisong.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // The last child of the NestedScrollView holds the whole content; its bottom minus
                // the visible bottom edge is the distance still left to scroll.
                View contentView = ns_peisong.getChildAt(ns_peisong.getChildCount() - 1);
                // Example: content bottom 2400, view height 1800, scrollY 600 gives 2400 - (1800 +
                // 600) = 0, which means the user has reached the end.
                int distance = contentView.getBottom() - (ns_peisong.getHeight() + ns_peisong.getScrollY());
                // isLoading keeps a second scroll event from requesting the same page while the
                // first is still in flight.
                if (distance == 0 && !isLoading) {
                    if (page<=totalPage){
                        isStart=true;
                        getData(findTime);
                    }else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Skipped while a request is running. That request's callback finishes the
                // load-more, so the footer does not stay stuck.
                if (isLoading){
                    return;
                }
                // Example: after the server returned page 3 of 3, page is 4 > totalPage, so the
                // footer shows "no more data" and no request is sent.
                if (page<=totalPage){
                    isStart=true;
                    getData(findTime);
                }else {

                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            // Sets isRightClick and isData so the callback re-derives ClickNum and both button
            // labels from the server's searchTime.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isShow=false;
                isStart=true;
                isRightClick=true;
                isData=true;
                tv_look_order.setVisibility(View.GONE);
                tv_order_bottom.setVisibility(View.GONE);
                // Clears the rows before page 1 is requested, so the refreshed results replace the
                // list instead of being appended to it.
                if (EmptyUtils.isNotEmpty(Riderlist)){
                    Riderlist.clear();
                    PSAdapter.notifyDataSetChanged();
                }
                // An empty searchTime is the same request onResume makes; the server's returned
                // searchTime then becomes findTime.
                page=1;
                getData("");

            }
        });

        // Loads the period in ClickNum at page 1, appending to the current rows, and disables
        // itself until the response arrives.
        tv_look_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    isStart=true;
                    isShow=true;
                    isRightClick=false;
                    isData=false;
                    page=1;
                    //将每次点击按钮重置加载一页。
                    tv_look_order.setEnabled(false);
                    // Later pages from scrolling stay in the period being loaded.
                    findTime=ClickNum;
                    // When ClickNum equals the year taken from lastTime, the "no info" text
                    // replaces the button before the request is sent.
                    if (EmptyUtils.isNotEmpty(lastTime)){

                        String s1 = DateFormatUtil.getYear(lastTime);
                        if (ClickNum.equals(s1)){
                            tv_noInfo.setVisibility(View.VISIBLE);
                            tv_look_order.setVisibility(View.GONE);
                        }else {
                            tv_noInfo.setVisibility(View.GONE);
                            tv_look_order.setVisibility(View.VISIBLE);
                        }
                    }
                    // An empty ClickNum sends no request, but ClickNum is still passed to
                    // dateMinusMonth below.
                    if (EmptyUtils.isNotEmpty(ClickNum)){
                        getData(ClickNum);
                        yearNum = ClickNum;
                    }
                    // Advanced after the request is built, so the button's next press targets the
                    // following period.
                    ClickNum=DateFormatUtil.dateMinusMonth(ClickNum);

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

        // isClickFast, from BaseFragment, throttles taps. Without fine-location permission it asks
        // for coarse and fine location under request code 1003. With permission but with location
        // service off, it opens the system location settings.
        tv_setting.setOnClickListener(v -> {
            if (isClickFast()){
                boolean isOpen = isLocationEnabled();
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (!isOpen) {

                            // On the ROMs matched by these RomUtils checks below Android O, the
                            // vendor permission page is opened first; the location settings screen
                            // is started right after in any case.
                            if (RomUtils.checkIsVivoRom()||RomUtils.checkIsOppoRom()){
                                if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.O){
                                    Permission();
                                }
                            }
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 100 brings the user back to onActivityResult, which
                            // re-checks permissions and the banner.
                            startActivityForResult(intent, 100);
                        }
                    }else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
                    }
                } else {
                    // The result arrives in this fragment's onRequestPermissionsResult because the
                    // request goes through Fragment.requestPermissions.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
                }
            }
        });
    }

    /**
     * Runs on every return to the fragment, including from the settings screens and
     * InfoDetailActivity. It resets to page 1 with an empty list, then either fetches or shows the
     * location banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both location service and fine-location permission are needed before the list is
        // requested with the stored coordinates.
        if (isLocationEnabled()){
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(true);
                    ll_location.setVisibility(View.GONE);

                    // Resetting page and clearing rows before getData("") makes each resume show a
                    // fresh first page instead of appending to the old list.
                    page=1;
                    Riderlist.clear();
                    PSAdapter.notifyDataSetChanged();
                    getData("");
                }else {
                    ll_location.setVisibility(View.VISIBLE);
                    page=1;
                    Riderlist.clear();
                    PSAdapter.notifyDataSetChanged();
                    // Refresh and load-more are disabled so no request goes out while the banner
                    // asks for location.
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.setNoMoreData(false);
                }
            }else {
                ll_location.setVisibility(View.VISIBLE);
                page=1;
                Riderlist.clear();
                PSAdapter.notifyDataSetChanged();
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.setNoMoreData(false);
            }
        }else {
            // Location service is off, so the same blocked state is shown whatever the permission
            // status.
            ll_location.setVisibility(View.VISIBLE);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            page=1;
            Riderlist.clear();
            PSAdapter.notifyDataSetChanged();
            refreshLayout.setNoMoreData(false);
        }
    }

    /**
     * Picks a permission screen by ROM type through RomUtils and falls back to the standard
     * app-details settings page.
     */
    private void Permission() {
            if (RomUtils.checkIsMiuiRom()) {
                int v = RomUtils.getMiuiVersion();
                // ROM versions 5 to 7 and 8 or later use different editor activities in the same
                // package; any lower version falls through to the app-details page.
                if (v == 5 || v == 6 || v == 7) {
                    Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    i.setComponent(componentName);
                    i.putExtra("extra_pkgname", getActivity().getPackageName());
                    startActivity(i);
                } else if (v >= 8) {
                    Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    i.setComponent(componentName);
                    i.putExtra("extra_pkgname", getActivity().getPackageName());
                    startActivity(i);
                } else {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(i);
                }
            } else if (RomUtils.checkIsMeizuRom()) {
                Intent i = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("packageName", "cn.priririo.dsf.userclient");
                startActivity(i);
            } else if (RomUtils.checkIsHuaweiRom()) {
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("packageName", "cn.priririo.dsf.userclient");
                ComponentName comp = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity");
                i.setComponent(comp);
                startActivity(i);
            } else if (RomUtils.checkIs360Rom()) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("packageName", "cn.priririo.dsf.userclient");
                ComponentName comp = new ComponentName("com.qihoo360.mobilesafe",
                        "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
                i.setComponent(comp);
                startActivity(i);
            } else {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                // 100 is the same request code that the location-settings intent uses.
                startActivityForResult(i,100);
            }


    }

    /*
       根据条件搜索不同的时间维度
      */
    public void getData(String time) {
                isLoading=true;

                // The JSON body is built by string concatenation: page and time are inserted as
                // strings, pageSize is fixed at 10, and latitude and longitude come from the
                // stored "Latitude" and "Longitude" values.
                AppApi.getInstance().contactUserList("  {\"latitude\":\""+getSharedPreferences("Latitude")+"\",\"longitude\":\""+getSharedPreferences("Longitude")+"\",\"pageNum\": \""+page+"\",\"pageSize\": 10,\"searchTime\": \""+time+"\"}", new StringCallback() {
                    @Override
                    public void onSuccess(String responseBody, Call call, Response response) {
                        isLoading=false;
                        // A body without a code field would make code.equals throw in this
                        // callback.
                        String code = GsonUtil.getFieldValue(responseBody, "code");

                        if (code.equals("0")) {

                            // An empty data field skips all list handling, but the buttons are
                            // still re-enabled and the refresh finished at the end.
                            String dataJson = GsonUtil.getFieldValue(responseBody, "data");
                            if (EmptyUtils.isNotEmpty(dataJson)) {

                                // Keeps the previous lastTime when the server sends none, so Ltime
                                // can still be derived below.
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(dataJson, "lastTime"))){
                                    lastTime = GsonUtil.getFieldValue(dataJson, "lastTime");
                                }
                                // The server's searchTime replaces findTime, so load-more requests
                                // the period the server actually answered.
                                searchTime = GsonUtil.getFieldValue(dataJson, "searchTime");
                                findTime=searchTime;
                                //如果没有数据
                                if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(dataJson, "lastTime"))
                                        || GsonUtil.getFieldValue(dataJson, "lastTime").equals("[ ]")) {
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    tv_order_bottom.setVisibility(View.GONE);
                                    tv_look_order.setVisibility(View.GONE);
                                    tv_noInfo.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                    // Returning here skips the end of onSuccess and leaves page
                                    // and totalPage unchanged, so the buttons are re-enabled and
                                    // the refresh or load-more is finished here.
                                    tv_look_order.setEnabled(true);
                                    tv_order_bottom.setEnabled(true);
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    return;
                                }
                                // The exceptions caught here only cancel the button logic;
                                // totalPage and the list are still processed below.
                                try{
                                    if (EmptyUtils.isNotEmpty(lastTime)) {
                                        Ltime = DateFormatUtil.dateMinusMonth3(lastTime);
                                    }
                                    // Ltime keeps its earlier value when lastTime is empty, and
                                    // the equality test below then compares against it.
                                    Stime = DateFormatUtil.dateMinusMonth3(searchTime);

                                    //1如果时间已经到了位  就显示  没有订单了   没有其他隐藏
                                    if (Ltime.equals(Stime)) {
                                        tv_order_bottom.setVisibility(View.GONE);
                                        tv_look_order.setVisibility(View.GONE);
                                        tv_noInfo.setVisibility(View.VISIBLE);
                                    } else {//2  其他隐藏
                                        tv_look_order.setVisibility(View.VISIBLE);
                                        tv_noInfo.setVisibility(View.GONE);
                                        //只查看往上的按钮dateMinusMonth：-1
                                        if (isShow) {
                                            // ClickNum follows yearNum, the period the user last
                                            // chose, and falls back to the server's searchTime
                                            // when no period has been chosen yet.
                                            try{
                                                if (EmptyUtils.isNotEmpty(yearNum)){
                                                    ClickNum = DateFormatUtil.dateMinusMonth(yearNum);
                                                }else {
                                                    ClickNum = DateFormatUtil.dateMinusMonth(searchTime);
                                                }
                                                } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // After pull-to-refresh, both labels and the visible
                                        // button are taken from the server's searchTime,
                                        // overriding the isShow choice.
                                        if (isRightClick){
                                            try{
                                                searchTime = GsonUtil.getFieldValue(dataJson, "searchTime");
                                                ClickNum = DateFormatUtil.dateMinusMonth(searchTime);
                                                if (EmptyUtils.isNotEmpty(ClickNum)){
                                                    tv_look_order.setText("查看   "+ClickNum+"   订单");
                                                    tv_order_bottom.setText("查看   "+ClickNum+"   订单");
                                                }
                                                tv_noInfo.setVisibility(View.GONE);
                                                tv_look_order.setVisibility(View.VISIBLE);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        // Also resets yearNum, so the next tv_look_order click
                                        // continues from the refreshed period rather than an older
                                        // choice.
                                        if (isData){
                                            try{
                                                searchTime = GsonUtil.getFieldValue(dataJson, "searchTime");
                                                ClickNum = DateFormatUtil.dateMinusMonth(searchTime);
                                                yearNum = ClickNum;
                                                if (EmptyUtils.isNotEmpty(ClickNum)){
                                                    tv_order_bottom.setText("查看   "+ClickNum+"   订单");
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // totalPage is parsed outside the try above; it decides whether
                                // the page is appended or the empty state is shown.
                                totalPage=Integer.parseInt(GsonUtil.getFieldValue(dataJson,"totalPage"));

                                // Both buttons always carry the same ClickNum label after a
                                // response.
                                if (EmptyUtils.isNotEmpty(ClickNum)){
                                    tv_order_bottom.setText("查看   "+ClickNum+"   订单");
                                    tv_look_order.setText("查看   "+ClickNum+"   订单");
                                }
                                // Example: page 1 with totalPage 2 takes this branch; page 1 with
                                // totalPage 0 goes to the empty branch below.
                                if (page<=totalPage){
                                    //排除无数据显示以后的UI 回显
                                    ll_nodata.setVisibility(View.GONE);
                                    ll_location.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    String list = GsonUtil.getFieldValue(dataJson, "list");
                                    if (EmptyUtils.isNotEmpty(list)){
                                        // Rows are appended, never replaced; callers that need a
                                        // fresh list clear Riderlist before calling getData.
                                        if (isStart){
                                            Riderlist.addAll(GsonUtil.jsonToArrayList(list, InfoList.class));
                                            PSAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    // Riderlist includes rows from earlier periods, so the empty
                                    // state appears only when nothing at all has been loaded.
                                    if (Riderlist.size()>0){
                                        ll_nodata.setVisibility(View.GONE);
                                        tv_noInfo.setVisibility(View.GONE);
                                        ll_location.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        try{
                                            // Timestamps let Ltime and Stime be ordered, not just
                                            // compared for equality.
                                            long  aLong = DateFormatUtil.dateToStampHouse(Ltime);
                                            long  aLong1 = DateFormatUtil.dateToStampHouse(Stime);

                                            // The bottom button appears only on the last page of
                                            // the period being paged (findTime equal to Stime).
                                            if (page==totalPage&&findTime.equals(Stime)){
                                                tv_order_bottom.setVisibility(View.VISIBLE);
                                                tv_order_bottom.setEnabled(true);
                                            }else{
                                                tv_order_bottom.setVisibility(View.GONE);
                                                tv_order_bottom.setEnabled(false);
                                            }
                                            // When Ltime is at or after Stime, the bottom button
                                            // is hidden even after the test above made it visible.
                                            if (aLong>=aLong1){
                                                tv_order_bottom.setVisibility(View.GONE);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The "no info" text is shown only when the top button is
                                        // hidden, so the two never show together.
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        if(tv_look_order.getVisibility()!=View.VISIBLE){
                                            tv_noInfo.setVisibility(View.VISIBLE);
                                        }
                                        tv_order_bottom.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }

                                    // The next page comes from the server's page field: a response
                                    // with page 2 sets page to 3.
                                    page=Integer.parseInt(GsonUtil.getFieldValue(dataJson,"page"))+1;

                                }else if(totalPage==0&&page>=1){
                                    // With zero pages, nothing is appended, and the empty state is
                                    // shown only if no earlier rows exist.
                                    tv_order_bottom.setEnabled(true);
                                    if (Riderlist.size()<=0){
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        if(tv_look_order.getVisibility()!=View.VISIBLE){
                                            tv_noInfo.setVisibility(View.VISIBLE);
                                        }
                                        tv_order_bottom.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                }


                            }
                        } else if (code.equals(AppApi.tokenDespire)) {

                            // ExitLogin comes from BaseFragment and handles the expired-token code
                            // from AppApi.
                            ExitLogin();
                        } else {
                            if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(responseBody, "msg"))){
                                ToastUtil.showToastShort(GsonUtil.getFieldValue(responseBody, "msg"));
                            }
                        }
                        // Runs for every onSuccess outcome that does not return early, so both
                        // buttons unlock and the refresh and load-more indicators stop.
                        tv_look_order.setEnabled(true);
                        tv_order_bottom.setEnabled(true);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Clearing isLoading on failure lets scrolling or load-more retry the same
                        // page, since page was not advanced.
                        isLoading=false;
                        ToastUtil.showToastShort(KeyParams.NotWork);
                        tv_look_order.setEnabled(true);
                        tv_order_bottom.setEnabled(true);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }


    /**
     * Builds the adapter over Riderlist with a WrapContentLinearLayoutManager; this must run
     * before onResume calls notifyDataSetChanged.
     */
    private void initDataRV() {

        rv_peisong.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //配送消息
        PSAdapter = new CommonAdapter<InfoList>(getActivity(), R.layout.d_infoorder_listitem, Riderlist) {
            // Binds one listing: a title with a rounded tag for the service type, the formatted
            // total price, the description, distance and scope, plus click targets for details and
            // calling.
            @Override
            protected void convert(ViewHolder holder, InfoList results, int position) {
                TextViewDrawable tv_name = holder.getView(R.id.tv_name);
                //背景矩形样式

                String employType="";
                // serviceType 0 is labelled personal service; any other value is labelled team
                // service.
                if(results.getServiceType()==0){
                    employType="个人服务";
                }else {
                    employType="班组服务";
                }

                // Title text is content, two spaces, price, two spaces, then the type label, so
                // the label is always the last characters.
                String moneyAdd = (results.getServiceContent() + "  " + results.getServicePrice()+"  ");
                RoundBackgroundColorSpan span = new RoundBackgroundColorSpan(getContext(), Color.parseColor("#F5F5F5"), Color.parseColor("#777777"),12, employType);
                SpannableString ss = new SpannableString((moneyAdd + employType));
                // The span covers exactly the type label: for a 4-character label in a
                // 20-character string it spans characters 16 to 20.
                ss.setSpan(span, ss.length() - employType.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_name.setText(ss);
                // Rows with an empty total price keep whatever tv_price text the recycled holder
                // already shows.
                if (EmptyUtils.isNotEmpty(results.getTotalPrice())) {
                    // "#.00" always gives two decimals, but it drops the leading zero for values
                    // below 1.
                    DecimalFormat df = new DecimalFormat("#.00");
                    String tPrice=df.format(Double.parseDouble(results.getTotalPrice()));
                   // Example: 0.5 formats as ".50" and becomes "0.50"; 12.3 formats as "12.30" and
                   // is left as is.
                   String totalPrice= Double.parseDouble(results.getTotalPrice())<1?"0"+tPrice:tPrice;
                    holder.setText(R.id.tv_price, "￥" +totalPrice);
                }
                holder.setText(R.id.tv_des, "服务描述： " + results.getServiceDescription());
                // Opens InfoDetailActivity with the listing's broadcastServiceId and Id; onResume
                // reloads the list when the user comes back.
                holder.setOnClickListener(R.id.ll_click, v -> {
                    Intent i = new Intent(getActivity(), InfoDetailActivity.class);
                    i.putExtra("broadcastServiceId", results.getBroadcastServiceId());//跳转传参
                    i.putExtra("Id", results.getId());//跳转传参
                    startActivity(i);
                });


                // Throttled by isClickFast. It asks the server for the worker's phone for this
                // listing and shows it in a popCallWorker anchored on the list.
                holder.setOnClickListener(R.id.iv_call, v -> {
                    if (isClickFast()){
                        AppApi.getInstance().callShifu("{\"broadcastServiceId\": \"" + results.getBroadcastServiceId() + "\"}", new StringCallback() {
                            @Override
                            public void onSuccess(String responseBody, Call call, Response response) {
                                String code = GsonUtil.getFieldValue(responseBody, "code");
                                if (code.equals("0")) {
                                    String dataJson = GsonUtil.getFieldValue(responseBody, "data");
                                    if (EmptyUtils.isNotEmpty(dataJson)) {
                                        String workerPhoneNumber = GsonUtil.getFieldValue(dataJson, "workerPhoneNumber");
                                        // Only a non-empty data field opens the popup; an empty
                                        // one ends silently.
                                        new popCallWorker(getActivity(), workerPhoneNumber).show(rv_peisong);
                                    }
                                } else if (code.equals(AppApi.tokenDespire)) {
                                    ExitLogin();
                                }else if(code.equals("501")){
                                    // Codes 501 and 502 show fixed explanatory dialogs whose OK
                                    // action only closes them.
                                    new ToastDialogNoTitle(getActivity(),"抱歉！此条信息联系方式已更改，当前联系方式已失效。请返回后联系其他师傅吧，如有问题请联系客服。", "我知道了", new ToastDialogNoTitle.OkListener() {
                                        @Override
                                        public void onClick2(View view) {
                                            
                                        }
                                    }).show();
                                }else if(code.equals("502")){
                                    new ToastDialogNoTitle(getActivity(),"抱歉！此条信息刚刚被师傅下架，请刷新页面后联系其他师傅吧。", "我知道了", new ToastDialogNoTitle.OkListener() {
                                        @Override
                                        public void onClick2(View view) {
                                            
                                        }
                                    }).show();
                                } else {
                                    if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(responseBody, "msg"))){
                                        ToastUtil.showToastShort(GsonUtil.getFieldValue(responseBody, "msg"));
                                    }
                                }


                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtil.showToastShort(KeyParams.NotWork);
                            }
                        });
                    }

                });

                // Shows "未设置" when the listing has no service scope.
                String sendScope=EmptyUtils.isNotEmpty(results.getServiceScope())?results.getServiceScope():"未设置";

                String distance;
                // Distances above 1000 m are shown in km with one decimal: 1500 gives "1.5km",
                // while exactly 1000 gives "1000m".
                if (results.getDistance()>1000){
                    double s=results.getDistance()/(double) 1000;
                   distance=  String.format("%.1f",s)+"km";
                }else {
                    distance=  results.getDistance()+"m";
                }
                holder.setText(R.id.tv_distance, "距我"+distance+" | 服务范围："+sendScope);

            }

            // Item ids are list positions, so they change when rows move.
            @Override
            public long getItemId(int position) {
                return position;
            }

            // Scales each new item view with AutoUtils before the base class runs its own setup.
            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        // Attached once; later list changes only call notifyDataSetChanged on this adapter.
        rv_peisong.setAdapter(PSAdapter);

    }





    /**
     * Only request code 100 is handled, which the location-settings intent and the fallback
     * app-details page use.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The banner follows the location service only; permission is requested separately by
        // requestPermission.
        if (requestCode == 100) {
            requestPermission();
            if (isLocationEnabled()){
                ll_location.setVisibility(View.GONE);
            }else {
                ll_location.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks separately for fine and then coarse location, both under code 1002, through the
     * activity. The results therefore go to the activity's handler, not to this fragment's
     * onRequestPermissionsResult.
     */
    public void requestPermission() {
        //判断定位权限
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1002);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1002);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Handles only code 1003, the request made from tv_setting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {

            boolean isAllGranted = true;
            //判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                // -1 is PackageManager.PERMISSION_DENIED. An empty grantResults array leaves
                // isAllGranted true, so no dialog is shown.
                if (grant == -1) {
                    isAllGranted = false;
                    break;
                }
            }
            // On any denial, a dialog offers to open this app's settings page; its cancel action
            // does nothing.
            if (!isAllGranted) {
                new ToastDialogNoInfo(getContext(),"未取得您的位置信息使用权限，此功能无法使用。请前往应用权限设置打开权限"
                        ,"取消", "去打开"
                        , new ToastDialogNoInfo.LeftListener() {
                    @Override
                    public void onClick1(View view) {
                    }
                }, new ToastDialogNoInfo.RightListener() {
                    @Override
                    public void onClick2(View view) {
                        goToAppDetailSettingIntent(getContext());
                    }
                }).show();
            }
        }
    }


    /**
     * Opens this app's system settings page from any Context. FLAG_ACTIVITY_NEW_TASK allows the
     * start from a non-activity context.
     */
    public static void goToAppDetailSettingIntent(Context context) {

        //调用系统通用函数->系统配置页面
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the app-details action with a "package" URI; older versions open the
        // legacy InstalledAppDetails screen by class name.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }
}
