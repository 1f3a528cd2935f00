/*
 * Shows the signed-in user's shop orders in a paged, month-by-month list, with pull-to-refresh,
 * load-more, filters by delivery type and status, and a confirm-receipt action per row.
 * getShopData is the only loader: each caller first sets page, the one-shot flags (isStart,
 * isShow, isRightClick, isData) and the filter strings, and the response handler reads and then
 * clears those flags while it updates the month labels, the buttons and listShopData. The adapter
 * from initDataRv is bound to listShopData, so list changes show after a notify. Order-status
 * changes from submit and from EventBus events patch single rows in place.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.priririo.dsf.userclient.Base.BaseFragment;
import cn.priririo.dsf.userclient.Bean.ShopOrderFinish;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.storeOrderList;
import cn.priririo.dsf.userclient.Bean.updateShop;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Order.ShopOrderDetailActivity;
import cn.priririo.dsf.userclient.Shop.ShopDetailActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DateFormatUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.priririo.dsf.userclient.Util.WrapContentLinearLayoutManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商城
 */
public class ShopFgm extends BaseFragment {

    /**
     * Root view inflated in onCreateView; initView looks up every child widget from it.
     */
    private View view;
    private RecyclerView rv_shop;
    private TextView tv_look_order, tv_type, tv_noInfo;
    private NestedScrollView ns_shop;
    private LinearLayout ll_nodata;
    TextView tv_status;
    private TextView tv_order_bottom;
    private SmartRefreshLayout refreshLayout;
    /**
     * Pickers built in initListener: one for delivery type, one for order status; each one's
     * selection resets paging and reloads from page 1.
     */
    OptionsPickerView shop_type_pick, shop_type_all_pick;
    /**
     * Values sent as deliveryType and status in the list request; an empty string sends no filter
     * value.
     */
    String type_status = "", all_status = "";
    /**
     * Month that the month buttons step back from; isShow responses derive ClickNum from it, and
     * tv_order_bottom clicks move it back one month.
     */
    String yearNum = "";
    /**
     * isShow, isStart, isRightClick and isData are one-shot switches for the next list response: a
     * caller sets them before getShopData and onSuccess clears all four once it has used them.
     */
    private boolean isShow = true;
    private boolean isStart = true;
    private boolean isRightClick = false;
    private boolean isData = false;
    /**
     * The month the "view orders" buttons will request next; it is also the text shown on both
     * buttons.
     */
    String ClickNum = "";//月份点击
    /**
     * Month reported back by the server for the last response; findTime is set from it.
     */
    private String searchTime = "";
    /**
     * Time of the user's last order as reported by the server; it only changes when a response
     * carries a non-empty value.
     */
    private String lastTime = "";
    /**
     * Next page to request; onSuccess sets it to the returned page plus one, and a new filter or
     * month resets it to 1.
     */
    private int page = 1;
    private int totalPage = 0;
    /**
     * Backing list shared with mAdapter; it is cleared on refresh and filter changes, and appended
     * to when isStart is set.
     */
    private List<storeOrderList> listShopData = new ArrayList<>();
    /**
     * Picker order matters: the index minus one becomes deliveryType, so the second entry sends
     * "0" and the third sends "1".
     */
    List<String> shop_type_list = new ArrayList<>(Arrays.asList(new String[]{"全部类型", "配送类", "到店类"}));
    /**
     * The status picker's indexes are mapped to server status codes in its listener, so reordering
     * this list changes what is requested.
     */
    List<String> shop_type_all_list = new ArrayList<>(Arrays.asList(new String[]{"全部状态", "订单待支付", "等待商家接单", "商家已接单", "骑手已接单", "骑手配送中", "商家配送中", "订单已完成", "待使用", "订单已取消"}));
    private CommonAdapter<storeOrderList> mAdapter;
    /**
     * Ltime and Stime are lastTime and searchTime after dateMinusMonth3, so the two can be
     * compared in the same form; findTime is the month that load-more and scroll paging request.
     */
    private String Ltime = "", Stime = "", findTime = "";
    /**
     * The row position captured when receipt is confirmed. submit's callback looks the row up
     * again by order id before updating it.
     */
    private int onclickIndex;
    /**
     * Guards tv_look_order against a second tap while its request runs; both callbacks of
     * getShopData set it back to true.
     */
    private boolean isRefresh = true;
    /**
     * Position of the row last opened in order detail; the updateShop handler checks that row. It
     * is 0 until a row is opened.
     */
    private int datePuls;

    /**
     * Socket messages are handed to the inherited popup helper together with the order list view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, rv_shop);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, since the fragment framework adds the
        // returned view.
        view = inflater.inflate(R.layout.shop_fgm, container, false);
        AutoUtils.auto(view);
        // Widgets and listeners are set up before the view is returned, so the adapter and first
        // load in onActivityCreated find them in place.
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // the fragment is already registered.
        if (!EventBus.getDefault().isRegistered(ShopFgm.this)) {
            EventBus.getDefault().register(ShopFgm.this);
        }
        // The first load starts with no month and isStart still true, so its rows are appended.
        // onSuccess uses mAdapter, which initDataRv creates right after this request is started.
        getShopData("");
        initDataRv();
    }

    private void getShopData(String date) {
        // Requests pages of 10 orders; date is the month to query, or empty to let the server
        // choose, and the server's chosen month comes back as searchTime.
        AppApi.getInstance().storeOrderList(" {\"deliveryType\": \"" + type_status + "\",\"pageNum\": " + "\"" + page + "\",\"pageSize\":\"10\",\"searchTime\": " + "\"" + date + "\"" + ", \"status\": " + "\"" + all_status + "\"} ", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The filter and month controls stay disabled while a refresh or load-more is
                // still running; the end of this method enables them again.
                if (refreshLayout.isLoading() || refreshLayout.isRefreshing()) {
                    tv_type.setEnabled(false);
                    tv_status.setEnabled(false);
                    tv_look_order.setEnabled(false);
                } else {
                    tv_type.setEnabled(true);
                    tv_status.setEnabled(true);
                    tv_look_order.setEnabled(true);
                }
                String code = GsonUtil.getFieldValue(s, "code");
                // Code "0" is success; the token-expired code logs the user out; any other code
                // shows the server's message when there is one.
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // lastTime keeps its earlier value when this response has none.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "lastTime"))) {
                            lastTime = GsonUtil.getFieldValue(data, "lastTime");
                        }
                        searchTime = GsonUtil.getFieldValue(data, "searchTime");
                        // Later page loads ask for the month the server answered with, not the one
                        // that was requested.
                        findTime = searchTime;
                        // No last-order time, or an empty array, means the user has no orders: the
                        // empty view is shown and all month buttons are hidden.
                        if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(data, "lastTime")) || (GsonUtil.getFieldValue(data, "lastTime").equals("[ ]"))) {//查看订单数据为空一直显示
                            ll_nodata.setVisibility(View.VISIBLE);
                            tv_order_bottom.setVisibility(View.GONE);
                            tv_look_order.setVisibility(View.GONE);
                            tv_noInfo.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            tv_type.setEnabled(true);
                            tv_status.setEnabled(true);
                            // Returning here skips the end of onSuccess, so the same flag resets,
                            // re-enables and finishRefresh/finishLoadMore calls are made here.
                            isStart = false;
                            isRightClick = false;
                            isShow = false;
                            isData = false;
                            tv_look_order.setEnabled(true);
                            tv_order_bottom.setEnabled(true);
                            isRefresh = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            return;
                        }
                        try {
                            if (EmptyUtils.isNotEmpty(lastTime)) {
                                // Ltime is only recomputed when lastTime is set; otherwise the
                                // value from an earlier response stays.
                                Ltime = DateFormatUtil.dateMinusMonth3(lastTime);//最后的订单时间
                            }
                            Stime = DateFormatUtil.dateMinusMonth3(searchTime);//点击筛选时筛选的时间
                            // When the shown month equals the month of the last order, there is no
                            // earlier month to open, so both month buttons give way to the
                            // no-more-orders text.
                            if (Ltime.equals(Stime)) {//已到最后的订单月份
                                tv_order_bottom.setVisibility(View.GONE);
                                tv_look_order.setVisibility(View.GONE);
                                tv_noInfo.setVisibility(View.VISIBLE);
                            } else {//还有更早月份的订单
                                tv_look_order.setVisibility(View.VISIBLE);
                                tv_noInfo.setVisibility(View.GONE);
                                // Set by a tv_look_order tap: ClickNum becomes the month before
                                // yearNum, or before searchTime when yearNum is still empty.
                                if (isShow) {
                                    try {
                                        if (EmptyUtils.isNotEmpty(yearNum)) {
                                            ClickNum = DateFormatUtil.dateMinusMonth(yearNum);
                                        } else {
                                            ClickNum = DateFormatUtil.dateMinusMonth(searchTime);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Set by refresh and by the pickers: the list restarted at the
                                // server's month, so ClickNum is recomputed from searchTime and
                                // both buttons are relabelled.
                                if (isRightClick) {
                                    try {
                                        searchTime = GsonUtil.getFieldValue(data, "searchTime");
                                        ClickNum = DateFormatUtil.dateMinusMonth(searchTime);
                                        if (EmptyUtils.isNotEmpty(ClickNum)) {
                                            tv_look_order.setText("查看   " + ClickNum + "   订单");
                                            tv_order_bottom.setText("查看   " + ClickNum + "   订单");
                                            tv_look_order.setVisibility(View.VISIBLE);
                                            tv_noInfo.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Also set by refresh and the pickers; besides relabelling the
                                // bottom button it stores ClickNum in yearNum, so the next isShow
                                // response steps back from that month.
                                if (isData) {
                                    try {
                                        searchTime = GsonUtil.getFieldValue(data, "searchTime");
                                        ClickNum = DateFormatUtil.dateMinusMonth(searchTime);
                                        yearNum = ClickNum;
                                        if (EmptyUtils.isNotEmpty(ClickNum)) {
                                            tv_order_bottom.setText("查看   " + ClickNum + "   订单");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // totalPage counts the pages in the queried month; zero means that month
                        // has no orders.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        // Both buttons are relabelled from ClickNum once more, so text set in the
                        // branches above matches the final value.
                        if (EmptyUtils.isNotEmpty(ClickNum)) {
                            tv_order_bottom.setText("查看   " + ClickNum + "   订单");
                            tv_look_order.setText("查看   " + ClickNum + "   订单");
                        }
                        // A page within range was returned, so the list area is shown and the rows
                        // can be used.
                        if (page <= totalPage) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            ll_nodata.setVisibility(View.GONE);
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "list"))) {
                                String list = GsonUtil.getFieldValue(data, "list");
                                // Rows are only appended when a caller asked for it through
                                // isStart.
                                if (isStart) {
                                    listShopData.addAll(GsonUtil.jsonToArrayList(list, storeOrderList.class));
                                    // RecyclerView throws if the adapter is notified while it is
                                    // computing a layout, so in that case the notify is posted to
                                    // run after the current layout pass.
                                    if (rv_shop.isComputingLayout() && rv_shop.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                if (listShopData.size() > 0) {
                                    ll_nodata.setVisibility(View.GONE);
                                    try {
                                        long time = DateFormatUtil.dateToStampHouse(Ltime);
                                        long time1 = DateFormatUtil.dateToStampHouse(Stime);
                                        // The bottom month button is offered only after the
                                        // month's last page has loaded and findTime matches Stime;
                                        // otherwise it is hidden and disabled.
                                        if (page == totalPage && findTime.equals(Stime)) {
                                            tv_order_bottom.setVisibility(View.VISIBLE);
                                            tv_order_bottom.setEnabled(true);
                                        } else {
                                            tv_order_bottom.setVisibility(View.GONE);
                                            tv_order_bottom.setEnabled(false);
                                        }
                                        // If the last-order time is not earlier than the shown
                                        // month, there is nothing older, so the bottom button
                                        // stays hidden whatever the check above decided.
                                        if (time >= time1) {
                                            tv_order_bottom.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                ll_nodata.setVisibility(View.VISIBLE);
                                if (tv_look_order.getVisibility() != View.VISIBLE) {
                                    tv_noInfo.setVisibility(View.VISIBLE);
                                }
                                refreshLayout.setVisibility(View.GONE);
                            }
                            // page becomes the page the server returned plus one; for example a
                            // response for page 2 makes the next load request page 3.
                            page = Integer.parseInt(GsonUtil.getFieldValue(data, "page")) + 1;
                        } else {
                            // No pages in this month: the empty view is shown only when nothing
                            // earlier is left in the list, so rows already shown are not hidden.
                            if (totalPage == 0 && page >= 1) {
                                tv_order_bottom.setEnabled(true);
                                if (listShopData.size() <= 0) {
                                    refreshLayout.setVisibility(View.GONE);
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    if (tv_look_order.getVisibility() != View.VISIBLE) {
                                        tv_noInfo.setVisibility(View.VISIBLE);
                                    }
                                    tv_order_bottom.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastLong(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // End of every path that reaches here: the one-shot flags are cleared, the
                // controls are enabled and the refresh and load-more indicators are stopped.
                isStart = false;
                isRightClick = false;
                isShow = false;
                isData = false;
                tv_type.setEnabled(true);
                tv_status.setEnabled(true);
                tv_look_order.setEnabled(true);
                tv_order_bottom.setEnabled(true);
                isRefresh = true;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Failure re-enables the controls and stops the indicators but leaves the one-shot
                // flags and page unchanged, so they still apply to the next response.
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
                tv_type.setEnabled(true);
                tv_status.setEnabled(true);
                tv_look_order.setEnabled(true);
                tv_order_bottom.setEnabled(true);
                isRefresh = true;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void initView() {

        tv_order_bottom = view.findViewById(R.id.tv_look_month);
        // Disabled until a response enables it, so it cannot request a month before ClickNum has
        // been worked out.
        tv_order_bottom.setEnabled(false);
        tv_type = view.findViewById(R.id.tv_type);
        tv_status = view.findViewById(R.id.tv_status);
        ll_nodata = view.findViewById(R.id.ll_nodata);
        rv_shop = view.findViewById(R.id.rv_shop);
        rv_shop.setHasFixedSize(true);
        tv_look_order = view.findViewById(R.id.tv_look_order);
        tv_noInfo = view.findViewById(R.id.tv_noInfo);
        ns_shop = view.findViewById(R.id.ns_shop);
        refreshLayout = view.findViewById(R.id.sr_refreshlayout_shop);
        // The footer shows the load-more state; content is disabled during refresh and loading so
        // rows cannot be tapped while the list is being replaced.
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        initListener();
    }

    private void initListener() {
        /*查看按月订单*/
        tv_order_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    page = 1;
                    isStart = true;
                    isShow = false;
                    isRightClick = false;
                    isData = false;
                    findTime = ClickNum;
                    tv_order_bottom.setEnabled(false);
                    tv_type.setEnabled(false);
                    tv_status.setEnabled(false);
                    getShopData(ClickNum);
                    yearNum = DateFormatUtil.dateMinusMonth(ClickNum);
                    if (EmptyUtils.isNotEmpty(lastTime)) {
                        lastTime = DateFormatUtil.dateMinusMonth3(lastTime);
                    }
                    ClickNum = yearNum;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /*滚动主布局监听*/
        ns_shop.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The last child of the scroll view is its content; its bottom edge is the full
                // scrollable height.
                View contentView = ns_shop.getChildAt(ns_shop.getChildCount() - 1);
                //获取相关参数
                int contentViewHeight = contentView.getBottom();//contentView总高度
                int scrollViewHeight = ns_shop.getHeight();//ScrollView可视高度
                int scrollViewY = ns_shop.getScrollY();//ScrollView顶点位置
                // Zero means the view is scrolled to the very bottom; for example a content bottom
                // of 2000 with a visible height of 800 at scrollY 1200 gives 2000 - (800 + 1200) =
                // 0 and loads the next page.
                if ((contentViewHeight - (scrollViewHeight + scrollViewY)) == 0) {//滑到底部
                    // While pages remain, the next page of the current month (findTime) is
                    // appended; past the last page the footer is set to its no-more-data state.
                    if (page <= totalPage) {
                        isStart = true;
                        getShopData(findTime);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Same paging rule as the scroll listener: append the next page of findTime, or
                // mark the footer as having no more data.
                if (page <= totalPage) {
                    isStart = true;
                    getShopData(findTime);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isShow = false;
                isStart = true;
                isRightClick = true;
                isData = true;
                if (EmptyUtils.isNotEmpty(listShopData)) {
                    listShopData.clear();
                    mAdapter.notifyDataSetChanged();
                }
                page = 1;
                getShopData("");
            }
        });

        /*查看订单	*/
        tv_look_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until the previous request started here has finished and set isRefresh
                // back.
                if (isRefresh) {
                    try {
                        isRefresh = false;
                        page = 1;
                        isStart = true;
                        isShow = true;
                        isRightClick = false;
                        isData = false;
                        findTime = ClickNum;
                        tv_look_order.setEnabled(false);
                        tv_type.setEnabled(false);
                        tv_status.setEnabled(false);
                        // A request is only sent when a month is known; yearNum and ClickNum still
                        // move on either way.
                        if (EmptyUtils.isNotEmpty(ClickNum)) {
                            getShopData(ClickNum);
                        }
                        // yearNum takes the month being requested and ClickNum steps one month
                        // back, so the button shows the next older month. The response, with
                        // isShow set, recomputes ClickNum from yearNum.
                        yearNum = ClickNum;
                        ClickNum = DateFormatUtil.dateMinusMonth(ClickNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //点击事件对象
        shop_type_pick = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (options1 == 0) {
                    type_status = "";
                    all_status = "";
                } else {
                    // Index 0 means all types; otherwise the index minus one is sent, so the
                    // second entry gives "0" and the third gives "1".
                    type_status = (options1 - 1) + "";
                    all_status = "";
                }
                tv_status.setText(shop_type_all_list.get(0));
                tv_type.setText(shop_type_list.get(options1));
                isShow = false;
                isStart = true;
                isRightClick = true;
                isData = true;
                if (EmptyUtils.isNotEmpty(listShopData)) {
                    listShopData.clear();
                }
                page = 1;
                getShopData("");
            }
        }).build();
        shop_type_pick.setPicker(shop_type_list);

        // Picker index minus one is remapped to the server's status codes, and some statuses also
        // fix the delivery type.
        shop_type_all_pick = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (options1 == 0) {
                    all_status = "";
                } else {
                    all_status = (options1 - 1) + "";
                }
                // Worked mapping from the picker index: 1→"0", 2→"1", 3/4/5→"2"/"3"/"4" with type
                // "0", 6→"7" with type "0", 7→"5", 8→"2" with type "1", 9→"6". For example index 8
                // first gives "7", and this branch turns it into status "2" with type "1".
                if (all_status.equals("7")) {
                    type_status = "1";
                    tv_type.setText("到店类");
                    all_status = "2";
                } else if (all_status.equals("8")) {
                    all_status = "6";
                } else if (all_status.equals("5")) {
                    type_status = "0";
                    all_status = "7";
                    tv_type.setText("配送类");
                } else if (all_status.equals("6")) {
                    all_status = "5";
                } else if (all_status.equals("4") || all_status.equals("2") || all_status.equals("3")) {
                    type_status = "0";
                    tv_type.setText("配送类");
                }
                // The label comes from the picker index, not from the remapped code.
                tv_status.setText(shop_type_all_list.get(options1));
                isShow = false;
                isStart = true;
                isRightClick = true;
                isData = true;
                if (EmptyUtils.isNotEmpty(listShopData)) {
                    listShopData.clear();
                }
                page = 1;
                getShopData("");
            }
        }).build();
        shop_type_all_pick.setPicker(shop_type_all_list);

        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when isClickFast returns true, which filters repeated
                // taps.
                if (isClickFast()) {
                    shop_type_pick.show();
                }
            }
        });
        tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickFast()) {
                    shop_type_all_pick.show();
                }
            }
        });

    }

    private void initDataRv() {
        // Vertical list using the project's wrap-content layout manager.
        rv_shop.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter is built on listShopData itself, so changes to that list show up after a
        // notify call.
        mAdapter = new CommonAdapter<storeOrderList>(getActivity(), R.layout.rv_shop_oder_list_item, listShopData) {
            @Override
            protected void convert(final ViewHolder holder, final storeOrderList s, final int position) {
                // Tapping the store area opens the store page for the row's storeId.
                holder.setOnClickListener(R.id.rl_shop_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClickFast()) {
                            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                            intent.putExtra("shopid", s.getStoreId());
                            startActivity(intent);
                        }
                    }
                });

                // Tapping the order opens its detail page and remembers the row in datePuls, so a
                // later updateShop event can patch that row.
                holder.setOnClickListener(R.id.ll_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClickFast()) {
                            Intent intent = new Intent(getActivity(), ShopOrderDetailActivity.class);
                            intent.putExtra("orderId", s.getId());
                            startActivity(intent);
                            datePuls = position;
                        }
                    }
                });

                // The item count is set only when the order has goods logos, so a row without
                // logos keeps whatever text the reused view held.
                if (EmptyUtils.isNotEmpty(s.getGoodsLogoList())) {
                    holder.setText(R.id.tv_shop_number, "共" + s.getGoodsCount() + "件商品");
                }
                if (EmptyUtils.isNotEmpty(s.getStoreName())) {
                    holder.setText(R.id.tv_shop_name_item, s.getStoreName());
                }
                if (EmptyUtils.isNotEmpty(s.getTotalPrice())) {
                    holder.setText(R.id.tv_shop_order_price, DisplayUtil.NumFormat(s.getTotalPrice()));
                }
                if (EmptyUtils.isNotEmpty(s.getStatus())) {
                    // The receive button starts hidden for every row with a status; only status
                    // "7" turns it back on below.
                    holder.setVisible(R.id.tv_shop_receive, false);
                    // Status "0" (awaiting payment) shows the separator and the pay button; all
                    // others hide them.
                    if (s.getStatus().equals("0")) {
                        holder.setVisible(R.id.view_shop_line, true);
                        holder.setVisible(R.id.tv_shop_order_submit, true);
                    } else {
                        holder.setVisible(R.id.view_shop_line, false);
                        holder.setVisible(R.id.tv_shop_order_submit, false);
                    }
                }
                if (EmptyUtils.isNotEmpty(s.getStatus())) {
                    if (s.getStatus().equals("0")) {
                        holder.setTextColor(R.id.tv_shop_statu_item, Color.parseColor("#57A8FF"));
                        holder.setText(R.id.tv_shop_statu_item, "订单待支付");
                        try {
                            if (EmptyUtils.isNotEmpty(s.getPlaceTime())) {
                                // The deadline is the place time plus 15 minutes; for example an
                                // order placed at 10:00 gets 10:15. If the value from
                                // getTimeDifference parses to 15 or less, the label shows when the
                                // order will be cancelled automatically.
                                String finallyTime = DateFormatUtil.TimeAdd(s.getPlaceTime(), "15"); //下单时间加15分钟，倒计时
                                // Current time in the same yyyy-MM-dd HH:mm:ss form used for the
                                // order's place time, so the two can be compared.
                                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                                String last = DateFormatUtil.getTimeDifference(currentTime, finallyTime);
                                int yfFTime = Integer.parseInt(last); // 剩余时间(分钟)
                                if (!(yfFTime > 15)) {
                                    holder.setText(R.id.tv_shop_statu_item, "待支付，" + DateFormatUtil.dateHouseMinus2(finallyTime) + "自动取消");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (s.getStatus().equals("1")) {
                        holder.setTextColor(R.id.tv_shop_statu_item, Color.parseColor("#57A8FF"));
                        holder.setText(R.id.tv_shop_statu_item, "商家待接单");
                        holder.setVisible(R.id.tv_shop_receive, false);
                    } else if (s.getStatus().equals("2")) {
                        holder.setTextColor(R.id.tv_shop_statu_item, Color.parseColor("#57A8FF"));
                        holder.setText(R.id.tv_shop_statu_item, "商家已接单");
                        holder.setVisible(R.id.tv_shop_receive, false);
                    } else if (s.getStatus().equals("3")) {
                        holder.setTextColor(R.id.tv_shop_statu_item, Color.parseColor("#57A8FF"));
                        holder.setText(R.id.tv_shop_statu_item, "骑手已接单");
                        holder.setVisible(R.id.tv_shop_receive, false);
                    } else if (s.getStatus().equals("4")) {
                        holder.setTextColor(R.id.tv_shop_statu_item, Color.parseColor("#57A8FF"));
                        holder.setText(R.id.tv_shop_statu_item, "骑手配送中");
                        holder.setVisible(R.id.tv_shop_receive, false);
                    } else if (s.getStatus().equals("5")) {
                        holder.setTextColor(R.id.tv_shop_statu_item, Color.parseColor("#57A8FF"));
                        holder.setText(R.id.tv_shop_statu_item, "订单已完成");
                        holder.setVisible(R.id.tv_shop_receive, false);
                    } else if (s.getStatus().equals("6")) {
                        holder.setText(R.id.tv_shop_statu_item, "订单已取消");
                        holder.setVisible(R.id.tv_shop_receive, false);
                        holder.setTextColor(R.id.tv_shop_statu_item, Color.parseColor("#999999"));
                        /*取消*/
                    } else if (s.getStatus().equals("7")) {
                        holder.setText(R.id.tv_shop_statu_item, "商家配送中");
                        holder.setTextColor(R.id.tv_shop_statu_item, Color.parseColor("#57A8FF"));
                        holder.setVisible(R.id.view_shop_line, true);
                        holder.setVisible(R.id.tv_shop_order_submit, false);
                        holder.setVisible(R.id.tv_shop_receive, true);
                    }

                    // Status "2" is relabelled by delivery type: type "1" shows the to-be-used
                    // label and type "0" keeps the accepted label; other types keep the text set
                    // above.
                    if (s.getStatus().equals("2") && (s.getDeliveryType().equals("1"))) {//当订单状态为2时--按配送类型区分
                        holder.setText(R.id.tv_shop_statu_item, "待使用");
                        holder.setVisible(R.id.tv_shop_receive, false);
                    } else if (s.getStatus().equals("2") && (s.getDeliveryType().equals("0"))) {
                        holder.setText(R.id.tv_shop_statu_item, "商家已接单");
                        holder.setVisible(R.id.tv_shop_receive, false);
                    }


                }
                // Confirming receipt asks first. When cancelType is "5" and cancelApplyStatus is
                // "0", the dialog warns that confirming will close the open cancel request. Both
                // dialogs call submit from the right-hand button, and the left-hand button does
                // nothing here.
                holder.setOnClickListener(R.id.tv_shop_receive, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (s.getCancelType().equals("5") && s.getCancelApplyStatus().equals("0")) {
                            new ToastDialogTileInfo(getActivity(), "检测到该订单存在取消申请未处理，确认收货将关闭取消申请。", "确认收货即代表已收到商品，请确保商品种类、数量、品质无误后确认收货", "取消", "确定", new ToastDialogTileInfo.LeftListener() {
                                @Override
                                public void onClick1(View v) {

                                }
                            }, new ToastDialogTileInfo.RightListener() {
                                @Override
                                public void onClick2(View v) {
                                    if (isClickFast()) {
                                        submit(s.getId());
                                        // The order id, not this position, is what submit uses to
                                        // find the row again.
                                        onclickIndex = position;
                                    }
                                }
                            }).show();
                        } else {
                            new ToastDialogTileInfo(getActivity(), "确定已经收到货了吗？", "确认收货即代表已收到商品，请确保商品种类、数量、品质无误后确认收货", "取消", "确定", new ToastDialogTileInfo.LeftListener() {
                                @Override
                                public void onClick1(View v) {

                                }
                            }, new ToastDialogTileInfo.RightListener() {
                                @Override
                                public void onClick2(View v) {
                                    if (isClickFast()) {
                                        onclickIndex = position;
                                        submit(s.getId());
                                    }
                                }
                            }).show();
                        }

                    }
                });
                // Goods logos are shown in a horizontal list inside the row, with a new adapter
                // built each time the row is bound.
                if (s.getGoodsLogoList().size() > 0) {
                    RecyclerView rv_shop = holder.getView(R.id.rv_shop_list);
                    rv_shop.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                    CommonAdapter<String> commonAdapter = new CommonAdapter<String>(getActivity(), R.layout.rv_order_list_item, s.getGoodsLogoList()) {
                        @Override
                        protected void convert(ViewHolder holder, String fileId, int index) {
                            holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping a logo opens the order detail just like tapping the
                                    // order, and also records datePuls.
                                    if (isClickFast()) {
                                        Intent intent = new Intent(getActivity(), ShopOrderDetailActivity.class);
                                        intent.putExtra("orderId", s.getId());
                                        startActivity(intent);
                                        datePuls = position;
                                    }
                                }
                            });
                            RequestOptions options = new RequestOptions().transform(new RoundedCorners(14));//圆角
                            // Each logo is loaded from the server's image endpoint by fileId at
                            // width 312, with corners rounded to 14 px.
                            Glide.with(getActivity()).load(AppApi.url + "/common/getImage?fileId=" + fileId + "&width=" + 312).apply(options).into((ImageView) holder.getView(R.id.img_rv_ment_item));

                        }
                    };
                    // Nested scrolling is turned off so this inner list does not take scroll
                    // events from the outer scroll view.
                    rv_shop.setNestedScrollingEnabled(false);
                    rv_shop.setAdapter(commonAdapter);
                }

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales each new item view before the base adapter sets up the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

        };
        rv_shop.setAdapter(mAdapter);
    }

    /**
     * Sends the confirm-receipt request for one order id and, on success, marks that row completed
     * locally without reloading the list.
     */
    private void submit(final String id) {
        AppApi.getInstance().confirmReceipt("{\"id\": \"" + id + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    ToastUtil.showToastLong(GsonUtil.getFieldValue(s, "msg"));
                    onclickIndex = -1;
                    // The row is found again by id, because the list may have been cleared or
                    // reloaded while the request ran; -1 means the order is no longer listed and
                    // no row is touched.
                    for (int i = 0; i < listShopData.size(); i++) {
                        if (id.equals(listShopData.get(i).getId())) {
                            onclickIndex = i;
                            break;
                        }
                    }
                    if (onclickIndex >= 0) {
                        // The row is set to status "5", delivery type "2" and cancel type "0", and
                        // only that row is redrawn.
                        listShopData.get(onclickIndex).setStatus("5");
                        listShopData.get(onclickIndex).setDeliveryType("2");
                        listShopData.get(onclickIndex).setCancelType("0");
                        if (EmptyUtils.isNotEmpty(mAdapter) && EmptyUtils.isNotEmpty(onclickIndex)) {
                            mAdapter.notifyItemChanged(onclickIndex);
                        }
                    }
                    ((SimpleItemAnimator) rv_shop.getItemAnimator()).setSupportsChangeAnimations(false);
                } else {
                    ToastUtil.showToastLong(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShopOrderFinish event) {
        if (EmptyUtils.isNotEmpty(event)) {
            // Integer.parseInt throws NumberFormatException if the id is not a plain integer.
            int num = Integer.parseInt(event.getOrderId());
            if (EmptyUtils.isNotEmpty(mAdapter) && EmptyUtils.isNotEmpty(num)) {
                mAdapter.notifyItemChanged(num);
            }
            rv_shop.setHasFixedSize(true);
            ((SimpleItemAnimator) rv_shop.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(updateShop event) {
        if (EmptyUtils.isNotEmpty(event)) {
            // datePuls is 0 until a row has been opened, so before that the first row is the one
            // compared.
            if (event.getOrderId().equals(listShopData.get(datePuls).getId())) {
                listShopData.get(datePuls).setStatus(event.getStatu());
                if (EmptyUtils.isNotEmpty(mAdapter) && EmptyUtils.isNotEmpty(datePuls)) {
                    mAdapter.notifyItemChanged(datePuls);
                }
                rv_shop.setHasFixedSize(true);
                ((SimpleItemAnimator) rv_shop.getItemAnimator()).setSupportsChangeAnimations(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
