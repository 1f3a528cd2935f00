/*
 * Shows the user's labor orders one month at a time, filtered by order type and order status, and
 * keeps a single order row current when its details change elsewhere. Every fetch goes through
 * getData, which sends the current status and type codes plus a month value to AppApi. The reply
 * sets lastTime, searchTime, the list and which paging and empty-state views are visible. The
 * pickers and the two month buttons set the flags isShow, isRightClick, isData and isStart, which
 * only steer the next successful reply; that reply clears them again. Tapping an order records its
 * row index, so a later UpdateData event patches just that row.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.priririo.dsf.userclient.Base.BaseFragment;
import cn.priririo.dsf.userclient.Bean.Order;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.UpdateData;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DateFormatUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StatusUtil;
import cn.priririo.dsf.userclient.Util.TimeUtil;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：劳务订单
 */
public class LaborFgm extends BaseFragment {

    /**
     * Inflated root that initView searches for every child view, so it must be set before initView
     * runs.
     */
    private View view;
    RecyclerView rv_order;
    private NestedScrollView ns_scroll_view;
    LinearLayout ll_nodata;
    private TextView tv_look_order, tv_noInfo, tv_order_bottom;

    TextView tv_type,// 订单类型
            tv_status;// 订单状态
    /**
     * Built in initlistener; each one's listener turns the chosen index into the type or status
     * code and starts a fresh fetch.
     */
    OptionsPickerView typePick, statusPick;
    /**
     * Sent to getOrderList. It is empty for "all types", otherwise the picker index as text, "0"
     * or "1".
     */
    String type = "";// 订单类型
    /**
     * Sent to getOrderList. It is empty for "all states", otherwise the picker index as text, "0"
     * to "7".
     */
    String status = "";// 订单状态
    /**
     * Month value last shown on the paging buttons; the look-order click and the isShow branch of
     * getData derive ClickNum from it.
     */
    String yearNum = "";//年加月

    CommonAdapter<Order> adapterOrder;
    /**
     * Backing list shared with adapterOrder. getData appends each page to it, and the pickers
     * clear it before a new filtered fetch.
     */
    List<Order> orderList = new ArrayList<>();
    /**
     * Taken from each successful reply; empty when the reply has no lastTime, which getData treats
     * as having no more orders.
     */
    private String lastTime = "";//上一次时间
    private String searchTime = "";//搜索时间
    /**
     * These four flags are set by a click or picker choice just before getData, read once in
     * onSuccess, then reset there.
     */
    private boolean isShow = true;//是否点击查看订单
    private boolean isRightClick = false;//有没有点击切换订单
    private boolean isData = false;//点击无消息跳转
    /**
     * Starts true so the first reply is appended. It is reset to false after every successful
     * reply, so a list only lands in orderList after an action sets it again.
     */
    private boolean isStart = true;

    /**
     * Month the paging buttons name and the value passed to getData on the next paging tap.
     */
    String ClickNum = "";
    /**
     * Id of the order last opened from the list.
     */
    String oderId = "";

    /**
     * Order matters: the selected index itself becomes the type code, and the last entry (index 2)
     * means no type filter.
     */
    List<String> typeList = new ArrayList<>(Arrays.asList(
            "只看即时单", "只看预约单", "全部类型"));

    /**
     * Order matters: indices 0 to 7 are sent as status codes, and the last entry (index 8) means
     * no status filter.
     */
    List<String> statusList = new ArrayList<>(Arrays.asList(
            "待接单", "已接单", "进行中", "订单关闭", "待付款", "待评价", "已评价", "异常单", "全部状态"));
    /**
     * Ltime and Stime come from DateFormatUtil.dateMinusMonth3 applied to lastTime and searchTime.
     * When they are equal, no further month is offered. Ltime keeps its old value if a reply has
     * an empty lastTime.
     */
    private String Ltime = "";
    private String Stime = "";

    /**
     * Socket pushes arrive on the main thread and are passed, with tv_noInfo, to the base
     * fragment's notice popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, tv_noInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.laowu_fgm, container, false);
        // Applies AutoUtils scaling to the whole inflated layout before views are looked up.
        AutoUtils.auto(view);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when the fragment is already subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The adapter must exist before the first reply, because onSuccess calls
        // adapterOrder.notifyDataSetChanged.
        initData();
        // The first load sends an empty month and takes searchTime and lastTime from the reply to
        // set up paging.
        getData("");
    }

    /**
     * Binds orderList to a vertical list whose rows show time, money, status, address and category
     * for each Order.
     */
    private void initData() {
        // 设置LinearLayoutManager
        rv_order.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // 设置Adapter
        adapterOrder = new CommonAdapter<Order>(getActivity(), R.layout.d_order_listitem, orderList) {
            @Override
            protected void convert(ViewHolder viewHolder, Order results, int position) {

                //判断是否为空 显示服务时长
                if (EmptyUtils.isNotEmpty(results.getStatus())) {
                    String status = results.getStatus();
                    if (EmptyUtils.isNotEmpty(status)) {
                        if (results.getStatus().equals("0501")) {
                            if (EmptyUtils.isNotEmpty(results.getDuringTime())) {
                                viewHolder.setText(R.id.tv_time, "服务时长 " + TimeUtil.getTimeString(Integer.parseInt(results.getDuringTime())));
                            }
                            if (EmptyUtils.isEmpty(results.getDuringTime())) {
                                viewHolder.setText(R.id.tv_time, "服务时长 0");
                            }
                        } else if (results.getStatus().equals("0601") || results.getStatus().equals("0602")
                                ||status.equals("0801")||status.equals("0802")||status.equals("0803")||status.equals("0804")) {
                            if (EmptyUtils.isNotEmpty(results.getDuringTime())) {
                                viewHolder.setText(R.id.tv_time, "服务时长 " + TimeUtil.getTimeString(Integer.parseInt(results.getDuringTime())));
                            }
                            if (EmptyUtils.isEmpty(results.getDuringTime())) {
                                viewHolder.setText(R.id.tv_time, "服务时长 0");
                            }
                        } else {
                            // Assumes orderType is non-null here, since equals is called on it.
                            if (results.getOrderType().equals("1")) {
                                viewHolder.setText(R.id.tv_time, "上门时间 " + results.getStartTime());
                            } else {
                                viewHolder.setText(R.id.tv_time, "立即上门");
                            }
                        }
                    }
                }


                //判断是否为空 根据订单状态和计价类型显示金额
                if (EmptyUtils.isNotEmpty(results.getStatus())) {
                    String status = results.getStatus();
                    if (status.equals("0501") || status.equals("0601") || results.getStatus().equals("0602")
                            ||status.equals("0801")||status.equals("0802")||status.equals("0803")||status.equals("0804")) {
                        if ("1".equals(results.getPriceType())) {
                            if (EmptyUtils.isNotEmpty(results.getPriceMoney())) {
                                viewHolder.setText(R.id.tv_money, "合计 ￥" + DisplayUtil.NumFormat(results.getPriceMoney()));
                            } else {
                                viewHolder.setText(R.id.tv_money, "合计 ￥0");
                            }
                        } else {
                            if (EmptyUtils.isNotEmpty(results.getTotalPrice())) {
                                viewHolder.setText(R.id.tv_money, "合计 ￥" + DisplayUtil.NumFormat(results.getTotalPrice()));
                            } else {
                                viewHolder.setText(R.id.tv_money, "合计 ￥0");
                            }
                        }
                    } else {
                        if ("1".equals(results.getPriceType())) {
                            if (EmptyUtils.isNotEmpty(results.getPriceMoney())) {
                                viewHolder.setText(R.id.tv_money, "合计 ￥" + DisplayUtil.NumFormat(results.getPriceMoney()));
                            } else {
                                viewHolder.setText(R.id.tv_money, "合计 ￥0");
                            }
                        } else if (EmptyUtils.isNotEmpty(results.getStartPrice())) {
                            viewHolder.setText(R.id.tv_money, "预计 ￥" + DisplayUtil.NumFormat(results.getStartPrice()) + " 起");
                        } else {
                            viewHolder.setText(R.id.tv_money, "预计 ￥0");
                        }
                    }
                }
                //判断当前订单状态
                switch (results.getStatus() == null ? "" : results.getStatus()) {
                    case "0101":
                        // Only "0101" orders look at visitPayStatus: 0 and 2 get fixed texts, and
                        // 1 uses the normal status name. Any other value sets no text in this
                        // switch.
                        if (EmptyUtils.isNotEmpty(results.getVisitPayStatus())) {
                            switch (results.getVisitPayStatus()) {
                                case "0"://待支付上门费
                                    viewHolder.setText(R.id.tv_status, "待支付上门费");
                                    break;
                                case "1"://上门费已支付
                                    viewHolder.setText(R.id.tv_status, StatusUtil.getOrderStatusName(results.getStatus()));
                                    break;
                                case "2"://上门费支付异常
                                    viewHolder.setText(R.id.tv_status, "上门费支付异常");
                                    break;
                            }
                        } else {
                            viewHolder.setText(R.id.tv_status, StatusUtil.getOrderStatusName(results.getStatus()));
                        }
                        break;
                    default:
                        viewHolder.setText(R.id.tv_status, StatusUtil.getOrderStatusName(results.getStatus()));
                        break;
                }

                viewHolder.setText(R.id.tv_address, results.getAddress());
                viewHolder.setText(R.id.tv_work, results.getCategoryName());
                // Opens the detail screen for this order, guarded by isClickFast. The row position
                // is stored in datePuls so an UpdateData event can refresh just this row.
                viewHolder.setOnClickListener(R.id.ll_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isClickFast()) {
                            Intent intent = new Intent(getActivity(), DOrderDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("orderId", results.getId());
                            startActivity(intent);
                            datePuls = position;
                            oderId = results.getId();
                        }

                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales each newly created row view with AutoUtils, as onCreateView does for the
                // fragment root.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };

        // 设置Adapter
        rv_order.setAdapter(adapterOrder);
    }

    private void initView() {
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        ll_nodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
        rv_order = (RecyclerView) view.findViewById(R.id.rv_order);
        // Turns off the list's own nested scrolling so it does not scroll apart from
        // ns_scroll_view.
        rv_order.setNestedScrollingEnabled(false);
        tv_look_order = view.findViewById(R.id.tv_look_order);
        tv_noInfo = view.findViewById(R.id.tv_noInfo);
        tv_order_bottom = view.findViewById(R.id.tv_order_bottom);
        ns_scroll_view = view.findViewById(R.id.ns_scroll_view);
        // Listeners touch the views above, so they are attached only after every findViewById has
        // run.
        initlistener();
    }

    /**
     * Wires the two month buttons and the type and status pickers. Each path sets flags and then
     * calls getData.
     */
    private void initlistener() {
        //往上一个月查看订单
        tv_order_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    isStart = true;
                    isShow = false;
                    isRightClick = false;
                    isData = false;
                    // Stays disabled until onSuccess or onError re-enables it, which stops
                    // overlapping requests from repeated taps.
                    tv_order_bottom.setEnabled(false);
                    // getData is asynchronous, so ClickNum and yearNum are updated here before its
                    // reply arrives.
                    getData(ClickNum);
                    yearNum = DateFormatUtil.dateMinusMonth(ClickNum);
                    ClickNum = yearNum;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //往下查看订单
        tv_look_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    isStart = true;
                    // isShow makes onSuccess recompute ClickNum from yearNum, which is set here to
                    // the month being requested.
                    isShow = true;
                    isRightClick = false;
                    isData = false;
                    tv_look_order.setEnabled(false);
                    // A request is sent only when a month is known.
                    if (EmptyUtils.isNotEmpty(ClickNum)) {
                        getData(ClickNum);
                        yearNum = ClickNum;
                    }
                    // This runs whether or not a request was sent. Any exception from
                    // dateMinusMonth is caught below.
                    ClickNum = DateFormatUtil.dateMinusMonth(ClickNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        typePick = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Index 2 ("all types") clears the filter. For example, choosing "只看预约单" sends
                // type "1".
                if (options1 == 2) {
                    type = "";
                } else {
                    type = options1 + "";
                }
                tv_type.setText(typeList.get(options1));
                // The list is cleared so the filtered reply replaces the old rows instead of being
                // appended to them.
                orderList.clear();
                isShow = false;
                isStart = true;
                // isRightClick and isData make onSuccess reset ClickNum from the new searchTime
                // and relabel both buttons.
                isRightClick = true;
                isData = true;
                getData("");

                try {
                    // Runs before the reply arrives, so it compares ClickNum with lastTime from
                    // the previous reply. onSuccess later sets visibility again from the new data.
                    if (EmptyUtils.isNotEmpty(lastTime)) {
                        String year = DateFormatUtil.getYear(lastTime);
                        if (ClickNum.equals(year)) {
                            ll_nodata.setVisibility(View.VISIBLE);
                            tv_noInfo.setVisibility(View.VISIBLE);
                            tv_look_order.setVisibility(View.GONE);
                            tv_order_bottom.setVisibility(View.GONE);
                        } else {
                            tv_order_bottom.setVisibility(View.VISIBLE);
                            ll_nodata.setVisibility(View.GONE);
                            tv_noInfo.setVisibility(View.GONE);
                            tv_look_order.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).build();
        typePick.setPicker(typeList);

        statusPick = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Index 8 ("all states") clears the filter. For example, choosing "进行中" at index 2
                // sends status "2".
                if (options1 == 8) {
                    status = "";
                } else {
                    status = options1 + "";
                }
                tv_status.setText(statusList.get(options1));
                orderList.clear();
                isShow = false;
                isStart = true;
                isRightClick = true;
                isData = true;
                getData("");

                try {
                    if (EmptyUtils.isNotEmpty(lastTime)) {
                        String year = DateFormatUtil.getYear(lastTime);
                        // Same check as in the type picker, but here only tv_noInfo and
                        // tv_look_order are toggled, and tv_look_order becomes INVISIBLE instead
                        // of GONE.
                        if (ClickNum.equals(year)) {
                            tv_noInfo.setVisibility(View.VISIBLE);
                            tv_look_order.setVisibility(View.INVISIBLE);
                        } else {
                            tv_noInfo.setVisibility(View.GONE);
                            tv_look_order.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).build();
        statusPick.setPicker(statusList);

        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isClickFast filters rapid repeat taps before the picker opens.
                if (isClickFast()) {
                    typePick.show();
                }
            }
        });

        tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickFast()) {
                    statusPick.show();
                }
            }
        });
    }

    /**
     * Requests orders for the current status and type in the given month. On code "0" it reads
     * lastTime, searchTime and the list from the reply's data. The flags set by the caller decide
     * how ClickNum and the button labels change. Rows are appended only while isStart is true.
     * Visibility is decided in steps, and the orderList size check comes last and wins.
     */
    public void getData(String time) {
        AppApi.getInstance().getOrderList(status, type, time, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The code field decides the path: "0" is success, AppApi.tokenDespire ends the
                // session, and anything else shows the server msg.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        lastTime = GsonUtil.getFieldValue(data, "lastTime");
                        searchTime = GsonUtil.getFieldValue(data, "searchTime");
                        try {
                            if (EmptyUtils.isNotEmpty(lastTime)) {
                                // Ltime is updated only when lastTime is present, otherwise the
                                // previous reply's Ltime is compared.
                                Ltime = DateFormatUtil.dateMinusMonth3(lastTime);
                            }
                            Stime = DateFormatUtil.dateMinusMonth3(searchTime);
                            // When the last month and the searched month match after
                            // dateMinusMonth3, no earlier month is offered, so both paging buttons
                            // are hidden and the no-more notice is shown.
                            if (Ltime.equals(Stime)) {
                                tv_order_bottom.setVisibility(View.GONE);
                                tv_look_order.setVisibility(View.INVISIBLE);
                                tv_noInfo.setVisibility(View.VISIBLE);
                            } else {
                                tv_order_bottom.setVisibility(View.VISIBLE);
                                tv_look_order.setVisibility(View.VISIBLE);
                                tv_noInfo.setVisibility(View.GONE);

                                // After a look-order tap, ClickNum becomes the step before
                                // yearNum, or before searchTime if yearNum is empty.
                                if (isShow) {//判断是否点击查看订单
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
                                // After a picker choice, paging restarts from the searched month:
                                // ClickNum is the step before searchTime, and both buttons are
                                // relabelled.
                                if (isRightClick) {
                                    //判断是否点击切换工单
                                    try {
                                        searchTime = GsonUtil.getFieldValue(data, "searchTime");
                                        ClickNum = DateFormatUtil.dateMinusMonth(searchTime);
                                        if (EmptyUtils.isNotEmpty(ClickNum)) {
                                            tv_look_order.setText("查看   " + ClickNum + "   订单");
                                        }
                                        if (EmptyUtils.isNotEmpty(ClickNum)) {
                                            tv_order_bottom.setText("查看   " + ClickNum + "   订单");
                                        }
                                        tv_noInfo.setVisibility(View.GONE);
                                        tv_look_order.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                // Also after a picker choice, yearNum is synced to the new
                                // ClickNum and the bottom button is shown.
                                if (isData) {//无消息跳转
                                    try {
                                        searchTime = GsonUtil.getFieldValue(data, "searchTime");
                                        ClickNum = DateFormatUtil.dateMinusMonth(searchTime);
                                        yearNum = ClickNum;

                                        if (EmptyUtils.isNotEmpty(ClickNum)) {
                                            tv_order_bottom.setText("查看   " + ClickNum + "   订单");
                                        }
                                        tv_order_bottom.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Whatever branch ran, both buttons are labelled with ClickNum, and
                        // yearNum follows it.
                        if (EmptyUtils.isNotEmpty(ClickNum)) {
                            tv_order_bottom.setText("查看   " + ClickNum + "   订单");
                            tv_look_order.setText("查看   " + ClickNum + "   订单");
                            yearNum = ClickNum;
                        }
                        //列表
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "list"))) {
                            String list = GsonUtil.getFieldValue(data, "list");
                            // isStart blocks appending when no user action started this fetch.
                            if (EmptyUtils.isNotEmpty(list) && isStart) {
                                orderList.addAll(GsonUtil.jsonToArrayList(list, Order.class));
                                adapterOrder.notifyDataSetChanged();
                            }
                        } else {
                            ll_nodata.setVisibility(View.VISIBLE);
                            tv_order_bottom.setVisibility(View.GONE);
                        }

                        // A reply without lastTime means there is no further data, so the empty
                        // views are shown.
                        if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(data, "lastTime"))) {
                            ll_nodata.setVisibility(View.VISIBLE);
                            tv_noInfo.setVisibility(View.VISIBLE);
                            tv_look_order.setVisibility(View.GONE);
                        }
                        // Final say on visibility. Any rows keep the empty views hidden, but the
                        // bottom button stays hidden when Ltime equals Stime. No rows shows the
                        // empty layout.
                        if (orderList.size() > 0) {
                            ll_nodata.setVisibility(View.GONE);
                            tv_order_bottom.setVisibility(View.VISIBLE);
                            tv_noInfo.setVisibility(View.GONE);
                            if (Ltime.equals(Stime)) {
                                tv_order_bottom.setVisibility(View.GONE);
                            }
                        } else {
                            //当筛选条件中没有数据时
                            ll_nodata.setVisibility(View.VISIBLE);
                            tv_order_bottom.setVisibility(View.GONE);
                        }
                    } else if (EmptyUtils.isEmpty(data) || data.equals("[]") || data.equals("[ ]")) {
                        ll_nodata.setVisibility(View.VISIBLE);
                        tv_noInfo.setVisibility(View.VISIBLE);
                        tv_look_order.setVisibility(View.GONE);
                    }

                } else if (code.equals(AppApi.tokenDespire)) {//token已失效|登录超时
                    // The token has expired, so the base fragment's logout flow runs instead of
                    // updating the list.
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastLong(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Flags last for one reply only, and both paging buttons are re-enabled whatever
                // the outcome.
                isStart = false;
                isRightClick = false;
                isShow = false;
                isData = false;
                tv_order_bottom.setEnabled(true);
                tv_look_order.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
                tv_order_bottom.setEnabled(true);
                tv_look_order.setEnabled(true);
            }
        });
    }

    /**
     * Row index of the order last opened, set in the row click handler and read by
     * onEvent(UpdateData). It defaults to 0.
     */
    private int datePuls;

    /**
     * 点击之后刷新数据，仅加载一个item
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateData data) {
        // Patches only the row at datePuls, so that index must still point at the opened order in
        // orderList.
        if (EmptyUtils.isNotEmpty(data)) {
            // Status, total price and duration are always overwritten from the event.
            // visitPayStatus changes only when the event carries one.
            orderList.get(datePuls).setStatus(data.getStatus());
            orderList.get(datePuls).setTotalPrice(data.getMoney());
            orderList.get(datePuls).setDuringTime(data.getTime());
            if (EmptyUtils.isNotEmpty(data.getVisitPayStatus())) {
                orderList.get(datePuls).setVisitPayStatus(data.getVisitPayStatus());
            }
            // Redraws just that row, so convert recomputes its time, money and status texts.
            if (EmptyUtils.isNotEmpty(adapterOrder) && EmptyUtils.isNotEmpty(datePuls)) {
                adapterOrder.notifyItemChanged(datePuls);
            }
            //如果在recyclerview里面调用 notfiyitemchanged刷新列表的时候显示的view闪动的现象 修改方法为库默认动画：
            ((SimpleItemAnimator) rv_order.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters here, matching the registration in onActivityCreated, so EventBus holds no
        // reference to the destroyed fragment.
        EventBus.getDefault().unregister(this);
        //注销
        super.onDestroy();
    }
}
