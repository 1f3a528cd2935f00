/*
 * Lists the user's coupons in pages of ten, each request asking for rollStatus 0. doBusiness
 * builds the adapter over listData and loads the first page. After that, each pull-up load-more
 * calls getData again while page is within totalPage. Each page that comes back non-empty is
 * appended to listData before page advances. Pull-to-refresh is off, so the list only grows, and
 * ll_discount is the empty-state view shown when no coupons come back.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.getUserRollListByUserId;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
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
 * 用户端-我的-优惠券
 */
public class DDiscountActivity extends BaseActivity {

    private ImageView img_title_return;

    private LinearLayout ll_discount;
    private TextView tv_title_name;
    private RecyclerView rv_discount_list;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list shared with the adapter; pages are appended in place and the adapter notified,
     * so this same instance must be kept.
     */
    List<getUserRollListByUserId> listData = new ArrayList<>();
    CommonAdapter<getUserRollListByUserId> questionOrder;
    /**
     * Next page to request, counted from 1; getData increments it after each page it accepts.
     */
    int page = 1;
    /**
     * Page count from the last reply; it is 0 until the first reply, so a load-more before then
     * ends with no more data.
     */
    int totalPage = 0;


    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.discount_activity;
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        rv_discount_list = $(R.id.rv_discount_list);
        tv_title_name.setText("优惠券");
        ll_discount = $(R.id.ll_discount);
        refreshLayout = $(R.id.sr_refreshlayout_notice);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        // Refresh is off; after the first load only load-more triggers getData.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDiscountActivity.this.finish();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: the first reply gives totalPage 3 and page becomes 2, so later pulls
                // fetch pages 2 and 3, and the pull at page 4 marks no more data.
                if (page <= totalPage) {
                    getData();
                } else {
                    refreshlayout.finishLoadMoreWithNoMoreData();//完成加载并标记没有更多数据
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {


    }

    @Override
    public void doBusiness(Context mContext) {


        rv_discount_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        questionOrder = new CommonAdapter<getUserRollListByUserId>(this, R.layout.rv_discount_item, listData) {

            @Override
            protected void convert(ViewHolder holder, getUserRollListByUserId s, int position) {
                // useScope 0, 1 and 2 map to all orders, labour orders only and mall orders only;
                // any other value leaves the text a recycled holder had from an earlier item.
                if(s.getUseScope().equals("0")){
                    holder.setText(R.id.tv_discount_user, "全部可用");
                }else if(s.getUseScope().equals("1")){
                    holder.setText(R.id.tv_discount_user, "限劳务订单使用");
                }else if(s.getUseScope().equals("2")){
                    holder.setText(R.id.tv_discount_user, "限商城订单使用");
                }
                // The check mark is hidden for every item.
                holder.setVisible(R.id.img_checked,false);
                // Both times have dashes turned into dots and are cut to 16 characters, which
                // keeps date, hours and minutes when the server sends yyyy-MM-dd HH:mm:ss; a time
                // shorter than 16 characters would throw.
                holder.setText(R.id.tv_discount_time,s.getStartTime().replace("-",".").substring(0, 16)+" 一 "+s.getEndTime().replace("-",".").substring(0, 16));
                holder.setText(R.id.tv_discount_money, s.getRollName());
                // rollType 1 is a ratio discount and 2 a fixed deduction; each picks its own panel
                // and background, and any other type changes neither, so a recycled holder keeps
                // its old look.
                if(s.getRollType().equals("1")){
                    holder.setVisible(R.id.rl_discount_zhekou,true);
                    holder.setVisible(R.id.rl_discount_dikou,false);
                    holder.setBackgroundRes(R.id.rl_discount_bg,R.mipmap.wallet_photo_discount_background);

                    //折扣金额
                    if(s.getSaleRatioStr().substring(0,s.getSaleRatioStr().length()-1).length()>1){
                        String ratio = s.getSaleRatioStr().substring(0, s.getSaleRatioStr().length()-1);
                        // With no dot, dot is the full length, so the fraction part comes out
                        // empty.
                        int dot = ratio.indexOf('.') < 0 ? ratio.length() : ratio.indexOf('.');
                        holder.setText(R.id.tv_discount_number, ratio.substring(0, dot));
                        holder.setText(R.id.tv_discount_number2, ratio.substring(dot));
                        holder.setVisible(R.id.tv_discount_number2,true);
                    }else{
                        holder.setText(R.id.tv_discount_number, s.getSaleRatioStr().substring(0, s.getSaleRatioStr().length()-1));
                        holder.setVisible(R.id.tv_discount_number2,false);
                    }
                }
                if(s.getRollType().equals("2")){
                    holder.setVisible(R.id.rl_discount_zhekou,false);
                    holder.setVisible(R.id.rl_discount_dikou,true);
                    holder.setBackgroundRes(R.id.rl_discount_bg,R.mipmap.wallet_photo_rebate_background);
                    TextView tv_input_number;
                    //满减金额
                    if(s.getDeductAmount().length()<=2){
                        tv_input_number = holder.getView(R.id.tv_input_number);
                        holder.setText(R.id.tv_input_number, s.getDeductAmount());
                        tv_input_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
                    }else{
                        tv_input_number = holder.getView(R.id.tv_input_number);
                        holder.setText(R.id.tv_input_number, s.getDeductAmount());
                        tv_input_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
                    }

                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the item view with AutoUtils before the base callback runs.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_discount_list.setAdapter(questionOrder);

        // First page load; later pages come only from the load-more listener.
        getData();
    }

    /**
     * Requests the current page with a hand-built JSON body. On code "0" with data, it stores
     * totalPage, and if page is still within it, appends the page, shows the empty state when
     * nothing has been collected, and advances page.
     */
    private void getData() {
        showProgressDialog();
        AppApi.getInstance().getUserRollListByUserId("{\"rollStatus\": \"0\", \"pageSize\": \"" + 10 + "\", \"pageNum\": \"" + page + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // parseInt throws if totalPage is not a number.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        if (page <= totalPage) {
                            String list = GsonUtil.getFieldValue(data, "list");
                            if (EmptyUtils.isNotEmpty(list)) {
                                rv_discount_list.setVisibility(View.VISIBLE);
                                listData.addAll(GsonUtil.jsonToArrayList(list, getUserRollListByUserId.class));
                                questionOrder.notifyDataSetChanged();
                            }
                            // The empty state appears only when no coupons have been collected
                            // across all pages, not when just this page is empty.
                            if (!EmptyUtils.isNotEmpty(listData)) {
                                ll_discount.setVisibility(View.VISIBLE);
                                rv_discount_list.setVisibility(View.GONE);
                            }
                            // page advances even when this page's list was empty.
                            page++;
                        } else if (totalPage == 0) {
                            ll_discount.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_discount.setVisibility(View.VISIBLE);
                    }

                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }

                }
                // The dialog and the load-more footer are closed on every success path, including
                // token expiry and error codes, so the footer never stays spinning.
                dismissProgressDialog();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On a network failure page is not advanced, so the next load-more retries the
                // same page.
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * eventbus
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg messageEvent) {
        // EventBus delivers socket messages on the main thread; each is passed to
        // PopupNoticeWindowMana together with the title back button.
        PopupNoticeWindowMana(messageEvent, img_title_return);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // A launch is forwarded only when checkDoubleClick returns true for the intent; otherwise
        // it is dropped with no feedback.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);

        }
    }
}
