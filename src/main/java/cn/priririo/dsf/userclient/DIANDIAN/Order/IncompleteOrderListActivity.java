/*
 * Loads one list of orders with a single query whose body sets status to 8, and shows them in a
 * vertical RecyclerView built from the order list item layout. setListener installs the layout
 * manager and creates the adapter over orderList. doBusiness's success callback appends parsed
 * orders to that same list and refreshes the adapter, so the adapter must already exist when a
 * response arrives. Tapping a row opens DOrderDetailActivity and stores the row index in
 * dataPosition. A later UpdateData event, handled on the main thread, writes the new status,
 * price, duration and visit-pay status into that row and redraws only it.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Order;
import cn.priririo.dsf.userclient.Bean.UpdateData;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StatusUtil;
import cn.priririo.dsf.userclient.Util.TimeUtil;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//未完成的订单列表
public class IncompleteOrderListActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter. Rows are appended in place, so the adapter sees them
     * without being rebuilt.
     */
    private List<Order> orderList = new ArrayList<>();
    private CommonAdapter<Order> adapterOrder;
    private RecyclerView rv_order;

    /**
     * Index of the row last tapped. onEvent updates this row, so it must still point at the same
     * order when an update event arrives. It is 0 until a row is tapped.
     */
    private int dataPosition;

    private ImageView iv_back;
    private String orderId;


    @Override
    public int bindLayout() {
        return R.layout.ui_incomplete_order_list_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        rv_order = $(R.id.rv_order);

        // Disables nested scrolling for the list, so it takes no part in a scrolling parent's
        // nested-scroll handling.
        rv_order.setNestedScrollingEnabled(false);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(IncompleteOrderListActivity.this,
                LinearLayoutManager.VERTICAL, false);
        rv_order.setLayoutManager(layoutManager);

        // The adapter is created here, after the layout manager is set. The success callback in
        // doBusiness calls notifyDataSetChanged on it.
        bindAdapter();

    }

    @Override
    public void doBusiness(Context mContext) {
        // The response is read as code, then data, then data.list.
        String jsonBody = "{\"status\": \"8\"}";
        AppApi.getInstance().queryOrderList(jsonBody, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // Only code "0" counts as success. Each successful response is appended to the
                // existing rows rather than replacing them, and an empty list leaves the screen
                // unchanged.
                if ("0".equals(code)) {
                    String value = GsonUtil.getFieldValue(s, "data");
                    String list = GsonUtil.getFieldValue(value, "list");
                    if (EmptyUtils.isNotEmpty(list)) {
                        orderList.addAll(GsonUtil.jsonToArrayList(list, Order.class));
                        adapterOrder.notifyDataSetChanged();
                    }
                } else {
                    // A code equal to AppApi.tokenDespire logs the user out and stops. Any other
                    // code shows the server's msg as a long toast when msg is present.
                    if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                        return;
                    }
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastLong(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network failure shows the KeyParams.NotWork toast and leaves the list as it
                // is.
                super.onError(call, response, e);
                IncompleteOrderListActivity.this.showToast(KeyParams.NotWork);
            }
        });
    }

    private void bindAdapter() {

        adapterOrder = new CommonAdapter<Order>(this, R.layout.d_order_listitem,
                orderList) {
            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the item view with AutoUtils before the base adapter finishes creating
                // the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            @Override
            protected void convert(ViewHolder holder, final Order order, final int i) {

                // Status 0501 and the 0601/0602/0801-0804 group both show the service duration,
                // converted by TimeUtil.getTimeString from the integer in duringTime, or 0 when
                // duringTime is empty. Every other status shows startTime when orderType is "1",
                // and the immediate-visit text otherwise. An empty or null status sets no time
                // text.
                if (EmptyUtils.isNotEmpty(order.getStatus())){
                    if (order.getStatus().equals("0501")){
                        if (EmptyUtils.isNotEmpty(order.getDuringTime())) {
                            holder.setText(R.id.tv_time, "服务时长 " +
                                    TimeUtil.getTimeString(Integer.parseInt(order.getDuringTime())));
                        }
                        if (EmptyUtils.isEmpty(order.getDuringTime())) {
                            holder.setText(R.id.tv_time, "服务时长 " + "0");
                        }

                    }else if (order.getStatus().equals("0601") || order.getStatus().equals("0602")
                            || order.getStatus().equals("0801") || order.getStatus().equals("0802")
                            || order.getStatus().equals("0803") || order.getStatus().equals("0804")){
                        if (EmptyUtils.isNotEmpty(order.getDuringTime())) {
                            holder.setText(R.id.tv_time, "服务时长 " +
                                    TimeUtil.getTimeString(Integer.parseInt(order.getDuringTime())));
                        }
                        if (EmptyUtils.isEmpty(order.getDuringTime())) {
                            holder.setText(R.id.tv_time, "服务时长 " + "0");
                        }
                    }else {
                        if (order.getOrderType().equals("1")) {
                            holder.setText(R.id.tv_time, "上门时间 " + order.getStartTime());
                        }else {
                            holder.setText(R.id.tv_time, "立即上门");
                        }
                    }
                }


                // For the same seven statuses, the total comes from priceMoney when priceType is
                // "1", else from totalPrice. Other statuses use priceMoney for priceType "1", else
                // an estimate from startPrice with the trailing "起" suffix. A missing amount
                // prints 0.
                if (EmptyUtils.isNotEmpty(order.getStatus())){
                    if (order.getStatus().equals("0501") || order.getStatus().equals("0601")
                            || order.getStatus().equals("0602") || order.getStatus().equals("0801")
                            || order.getStatus().equals("0802") || order.getStatus().equals("0803")
                            || order.getStatus().equals("0804")) {
                        if ("1".equals(order.getPriceType())) {
                            if (EmptyUtils.isNotEmpty(order.getPriceMoney())) {
                                holder.setText(R.id.tv_money, "合计 ￥" + DisplayUtil.NumFormat(order.getPriceMoney()));
                            } else {
                                holder.setText(R.id.tv_money, "合计 ￥0");
                            }
                        } else {
                            if (EmptyUtils.isNotEmpty(order.getTotalPrice())) {
                                holder.setText(R.id.tv_money, "合计 ￥" + DisplayUtil.NumFormat(order.getTotalPrice()));
                            } else {
                                holder.setText(R.id.tv_money, "合计 ￥0");
                            }
                        }
                    }else {
                        if ("1".equals(order.getPriceType())){
                            if (EmptyUtils.isNotEmpty(order.getPriceMoney())){
                                holder.setText(R.id.tv_money, "合计 ￥" + DisplayUtil.NumFormat(order.getPriceMoney()));
                            }else {
                                holder.setText(R.id.tv_money, "合计 ￥0");
                            }
                        }else {
                            if (EmptyUtils.isNotEmpty(order.getStartPrice())) {
                                holder.setText(R.id.tv_money, "预计 ￥" + DisplayUtil.NumFormat(order.getStartPrice()) + " 起");
                            } else {
                                holder.setText(R.id.tv_money, "预计 ￥0");
                            }
                        }
                    }
                }

                // A null status is mapped to an empty string so the switch does not throw. It then
                // falls into default, which passes the status to StatusUtil.
                switch (order.getStatus() == null ? "" : order.getStatus()) {
                    case "0101":
                        // For status 0101 with a non-empty priceStatus, visitPayStatus picks the
                        // label: "0" and "2" each get their own text, and "1" uses the normal
                        // status name. Any other value, including null, sets no label.
                        if (EmptyUtils.isNotEmpty(order.getPriceStatus())) {
                            switch (order.getVisitPayStatus() == null ? "" : order.getVisitPayStatus()) {
                                case "0":
                                    holder.setText(R.id.tv_status, "待支付上门费");
                                    break;
                                case "1":
                                    holder.setText(R.id.tv_status, StatusUtil.getOrderStatusName(order.getStatus()));
                                    break;
                                case "2":
                                    holder.setText(R.id.tv_status, "上门费支付异常");
                                    break;
                            }
                        } else {
                            holder.setText(R.id.tv_status, StatusUtil.getOrderStatusName(order.getStatus()));
                        }
                        break;
                    default:
                        holder.setText(R.id.tv_status, StatusUtil.getOrderStatusName(order.getStatus()));
                        break;
                }

                holder.setText(R.id.tv_address, order.getAddress());
                holder.setText(R.id.tv_work, order.getCategoryName());

                // The click opens the detail screen for this order's id only when isClickFast()
                // returns true. It then records the row index so onEvent can update the same row
                // later.
                holder.setOnClickListener(R.id.ll_click, view -> {
                    if (isClickFast()) {
                        Intent intent = new Intent(IncompleteOrderListActivity.this, DOrderDetailActivity.class);
                        // If a DOrderDetailActivity is already in the task, CLEAR_TOP closes the
                        // activities above it before this intent is delivered.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("orderId", order.getId());
                        startActivity(intent);

                        // i is the adapter position passed to convert when this row was bound.
                        dataPosition = i;
                    }
                });


            }
        };


        rv_order.setAdapter(adapterOrder);
    }


    @Override
    public void widgetClick(View v) {

    }

    /**
     * Runs on the main thread for each UpdateData posted to EventBus. It copies status, money
     * (into totalPrice) and time (into duringTime) onto the row at dataPosition. visitPayStatus is
     * overwritten only when the event carries a non-empty value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateData updateData) {
        if (EmptyUtils.isNotEmpty(updateData)) {
            orderList.get(dataPosition).setStatus(updateData.getStatus());
            orderList.get(dataPosition).setTotalPrice(updateData.getMoney());
            orderList.get(dataPosition).setDuringTime(updateData.getTime());
            if (EmptyUtils.isNotEmpty(updateData.getVisitPayStatus()))
                orderList.get(dataPosition).setVisitPayStatus(updateData.getVisitPayStatus());

            // Redraws only the changed row rather than the whole list.
            if (EmptyUtils.isNotEmpty(adapterOrder) && EmptyUtils.isNotEmpty(dataPosition)) {
                adapterOrder.notifyItemChanged(dataPosition);
            }
            //防止刷新闪烁
            ((SimpleItemAnimator) rv_order.getItemAnimator()).setSupportsChangeAnimations(false);

        }

    }


    @Override
    protected void onDestroy() {
        // Unregisters from the default EventBus before the base teardown, so this finished screen
        // receives no more UpdateData events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
