/*
 * Shows the signed-in user's notices as a paged list that is fetched from the server and rendered
 * by a RecyclerView. Pull-to-refresh resets the page to 1 and calls getData. The load-more footer
 * advances the page and calls getData again. getData's reply either replaces or extends orderList,
 * and it updates page and totalPage, which both triggers read. Each row's icon, label, time text,
 * unread badge and tap target depend on the notice's classify and noticeType. A tap marks the row
 * read locally and opens a detail or evaluation screen keyed by orderId. Every screen launched
 * from here passes through a duplicate-launch check first.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Notice;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Order.ShopOrderDetailActivity;
import cn.priririo.dsf.userclient.UI.PublishedInfoDetailsActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DateFormatUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DNoticeActivity extends BaseActivity {

    ImageView iv_back;
    RecyclerView rv_bill;
    SmartRefreshLayout id_sw;
    /**
     * Binds Notice items from orderList into rows. It is wrapped by mLoadMoreWrapper, so any
     * change that adds or removes items must notify the wrapper.
     */
    CommonAdapter<Notice> adapterOrder;
    /**
     * This is the adapter actually attached to rv_bill. It adds a footer row that both shows the
     * no-more-data layout and fires load-more requests.
     */
    LoadMoreWrapper mLoadMoreWrapper;
    /**
     * The backing list that both adapters share. getData clears it for page 1 and appends every
     * later page. Tap handlers mutate its items in place.
     */
    List<Notice> orderList = new ArrayList<>();

    /**
     * The page number of the last request, which is 1-based when sent. It starts at 0 so that the
     * first load-more increment asks for page 1. After a successful append it is overwritten with
     * the page number the server echoes back.
     */
    int page = 0;
    /**
     * Taken from the last successful reply's data. A requested page above this value is accepted
     * but appends nothing.
     */
    int totalPage = 0;

    /**
     * Looks up the back button, list and refresh layout by id. The refresh layout is found with
     * its notice-specific id.
     */
    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        rv_bill = $(R.id.rv_bill);
        id_sw = $(R.id.sr_refreshlayout_notice);
        // Refresh replaces orderList when the first page arrives, so blocking gestures here keeps
        // taps off rows that are about to go away.
        id_sw.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止内容的一切手势操作
    }

    /**
     * The back button closes the screen. A pull gesture reloads the list from the top.
     */
    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        id_sw.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restart from the first page; its reply replaces the rows rather than adding to them.
                page = 1;
                getData();
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_notice;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * Sets up a vertical list whose adapter is built over orderList and wrapped for load-more. No
     * request is sent here, so the first fetch comes from the wrapper's load-more callback or from
     * a pull.
     */
    @Override
    public void doBusiness(Context mContext) {
        rv_bill.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each bind sets four things in order: the module icon and label, the title and content,
        // the time text, and the unread badge with the tap action. Every branch assigns a click
        // listener, so a recycled holder never keeps an earlier row's action.
        adapterOrder = new CommonAdapter<Notice>(this, R.layout.d_ui_notice_listitem, orderList) {
            @Override
            protected void convert(ViewHolder holder, Notice results, int position) {
                //设置模块文字及图片
                if (results.getClassify().equals("1")) {
                    holder.setImageResource(R.id.iv_type, R.mipmap.wode_zl_jpfw);
                    holder.setText(R.id.tv_type,"金牌服务");

                } else if("5".equals(results.getClassify())){
                    holder.setImageResource(R.id.iv_type, R.mipmap.dicon_notice_type_work);
                    holder.setText(R.id.tv_type, "钉零劳务");
                }else {
                    holder.setImageResource(R.id.iv_type, R.mipmap.dicon_notice_type_shop);
                    holder.setText(R.id.tv_type, "钉零商店");
                }
                //设置文本内容
                holder.setText(R.id.tv_title, results.getTitle());
                holder.setText(R.id.tv_content, results.getContent());
                //设置时间
                try {
                    // The createTime string is reduced to a day string and compared with today's
                    // and the previous day's strings. Same as today shows only the formatted time.
                    // Same as the previous day shows that time prefixed with the Chinese word for
                    // yesterday. Earlier days show a month-day form.
                    String today = DateFormatUtil.taDay();
                    String yestoday = DateFormatUtil.dateMinusDATE(today);

                    String creatDay = DateFormatUtil.dateMinusMonth2(results.getCreateTime());

                    long yestodayMills = DateFormatUtil.dateToStamp(yestoday);
                    long creatMills = DateFormatUtil.dateToStamp(creatDay);

                    // If none of the branches match, tv_time is not set by this bind. This happens
                    // for a day later than today, or for a previous-day match with an empty
                    // createTime.
                    if (today.equals(creatDay)) {
                        holder.setText(R.id.tv_time, DateFormatUtil.dateHouseMinus(results.getCreateTime()));

                    } else if (yestoday.equals(creatDay)) {
                        if(EmptyUtils.isNotEmpty(results.getCreateTime())){
                            holder.setText(R.id.tv_time, "昨天 " + DateFormatUtil.dateHouseMinus(results.getCreateTime()));

                        }
                    } else if (creatMills < yestodayMills) {
                        holder.setText(R.id.tv_time, DateFormatUtil.dateMonthDay(results.getCreateTime()));
                    }
                } catch (Exception e) {
                    // Any parse failure from the date helpers is only logged. The row still gets
                    // its badge and click handling below.
                    e.printStackTrace();
                }
                //设置已读未读
                if (results.getIsRead().equals("false")) {
                    holder.setVisible(R.id.tv_read, true);
                } else {
                    holder.setVisible(R.id.tv_read, false);
                }
                //设置点击事件  根据不同type跳转不同页面
                if (results.getClassify().equals("1")) {//金牌服务
                    // Gold-service notices of type "3" open the evaluation screen. Every other
                    // type in this module opens the order detail screen.
                    if(results.getNoticeType().equals("3")){
                        holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row action runs only when isClickFast returns true. A second
                                // tap that it rejects does nothing.
                                if(isClickFast()){
                                    if (EmptyUtils.isNotEmpty(orderList)) {
                                        // position is the one captured when the row was bound. The
                                        // read flag is changed on the list item so the badge stays
                                        // hidden after later rebinds and in onResume.
                                        orderList.get(position).setIsRead("true");
                                        holder.setVisible(R.id.tv_read, false);
                                        // This calls adapterOrder's own notify, not the wrapper's.
                                        // It rebinds rows from orderList so the badge state comes
                                        // from the updated flag.
                                        notifyDataSetChanged();
                                        Intent intent1 = new Intent(DNoticeActivity.this, DEvaluateActivity.class);
                                        intent1.putExtra("orderId", results.getOrderId());
                                        startActivity(intent1);
                                    }
                                }
                            }
                        });
                    }else{
                        holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isClickFast()){
                                    if (EmptyUtils.isNotEmpty(orderList)) {
                                        orderList.get(position).setIsRead("true");
                                        holder.setVisible(R.id.tv_read, false);
                                        notifyDataSetChanged();
                                        Intent intent1 = new Intent(DNoticeActivity.this, DOrderDetailActivity.class);
                                        // CLEAR_TOP makes the launch reuse an order detail screen
                                        // already in the back stack. Any screens above it are
                                        // cleared.
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.putExtra("orderId", results.getOrderId());
                                        startActivity(intent1);
                                    }
                                }
                            }
                        });
                    }

                } else if("5".equals(results.getClassify()))  {//钉零劳务
                    // In this classify, only noticeType "16" gets a listener that opens a screen.
                    if(results.getNoticeType().equals("16")){
                        holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isClickFast()){
                                    if (EmptyUtils.isNotEmpty(orderList)) {
                                        orderList.get(position).setIsRead("true");
                                        holder.setVisible(R.id.tv_read, false);
                                        notifyDataSetChanged();
                                        // A type "16" notice opens the published-info detail
                                        // screen, passing the same orderId extra.
                                        Intent intent1 = new Intent(DNoticeActivity.this, PublishedInfoDetailsActivity.class);
                                        intent1.putExtra("orderId", results.getOrderId());
                                        startActivity(intent1);
                                    }
                                }
                            }
                        });
                    }else {
                        // Other types get a no-op listener, replacing any listener a recycled
                        // holder still carries from an earlier row.
                        holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }

                }else{
                    // Shop-module notices of type "10" open the shop order detail screen. Types
                    // "13" and "9" open the rider and shop evaluation screens. Any other type gets
                    // a no-op tap.
                    if(results.getNoticeType().equals("10")){
                        holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isClickFast()){
                                    if (EmptyUtils.isNotEmpty(orderList)) {
                                        orderList.get(position).setIsRead("true");
                                        holder.setVisible(R.id.tv_read, false);
                                        notifyDataSetChanged();
                                        Intent intent1 = new Intent(DNoticeActivity.this, ShopOrderDetailActivity.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.putExtra("orderId", results.getOrderId());
                                        startActivity(intent1);
                                    }
                                }
                            }
                        });

                    }else if(results.getNoticeType().equals("13")){
                        // A tap on a type "13" notice marks it read and opens
                        // MyUserEvaluateRiderActivity with the orderId.
                        holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isClickFast()){
                                    if (EmptyUtils.isNotEmpty(orderList)) {
                                        if(results.getNoticeType().equals("10")){

                                            orderList.get(position).setIsRead("true");
                                            holder.setVisible(R.id.tv_read, false);
                                            notifyDataSetChanged();
                                            Intent intent1 = new Intent(DNoticeActivity.this, ShopOrderDetailActivity.class);
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent1.putExtra("orderId", results.getOrderId());
                                            startActivity(intent1);
                                        }else{
                                            orderList.get(position).setIsRead("true");
                                            holder.setVisible(R.id.tv_read, false);
                                            notifyDataSetChanged();
                                            Intent it = new Intent(DNoticeActivity.this, MyUserEvaluateRiderActivity.class);
                                            it.putExtra("orderId", results.getOrderId());
                                            // NEW_TASK together with CLEAR_TOP starts the
                                            // evaluation screen in its task's stack and removes
                                            // any screens above an existing instance.
                                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(it);
                                        }
                                    }
                                }
                            }
                        });

                    }else if(results.getNoticeType().equals("9")){
                        // A tap on a type "9" notice marks it read and opens
                        // MyUserEvaluateShopActivity with the orderId.
                        holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isClickFast()){
                                    if (EmptyUtils.isNotEmpty(orderList)) {
                                        if(results.getNoticeType().equals("10")){

                                            orderList.get(position).setIsRead("true");
                                            holder.setVisible(R.id.tv_read, false);
                                            notifyDataSetChanged();
                                            Intent intent1 = new Intent(DNoticeActivity.this, ShopOrderDetailActivity.class);
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent1.putExtra("orderId", results.getOrderId());
                                            startActivity(intent1);
                                        }else{
                                            orderList.get(position).setIsRead("true");
                                            holder.setVisible(R.id.tv_read, false);
                                            notifyDataSetChanged();
                                            Intent it = new Intent(DNoticeActivity.this, MyUserEvaluateShopActivity.class);
                                            it.putExtra("orderId", results.getOrderId());
                                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(it);
                                        }
                                    }
                                }
                            }
                        });

                    }else {
                        // Rows of unhandled shop types still get a listener, replacing any action
                        // a recycled holder carried from an earlier row.
                        holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // The auto-layout library scales the new item view's sizes before the base adapter
                // does its own holder setup.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        // Wrapping keeps adapterOrder for item binding, while the wrapper reports one extra footer
        // position.
        mLoadMoreWrapper = new LoadMoreWrapper<>(adapterOrder);
        mLoadMoreWrapper.setLoadMoreView(R.layout.d_ui_nomore_data);
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each footer request advances the page before fetching. From the initial 0 this
                // gives 1, so the first reply is treated as a fresh list.
                page++;
                getData();
            }
        });
        // The wrapper, not adapterOrder, is attached, so the footer row is part of the list.
        rv_bill.setAdapter(mLoadMoreWrapper);


    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from a detail screen, the rows are rebound from orderList. The null check
        // covers any onResume that runs before doBusiness has built the adapter.
        if (EmptyUtils.isNotEmpty(adapterOrder)) {
            adapterOrder.notifyDataSetChanged();
        }
    }

    /**
     * Requests the current page and handles the reply on the callback. Code "0" updates the list.
     * The token-expired code logs out. Any other code shows the server's msg if present. A network
     * error shows a fixed toast.
     */
    public void getData() {
        AppApi.getInstance().findNoticeList(page + "", new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                // A missing code would make equals throw here, so the reply is expected to always
                // carry a code field.
                String code = GsonUtil.getFieldValue(body, "code");
                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(body, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // totalPage is parsed before anything else uses the page. A non-numeric
                        // value throws and skips the rest of this handler, including
                        // finishRefresh.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        // Page 1 means a refresh or the first load. The old rows are dropped and
                        // the wrapper is notified before new rows are added, so it never sees a
                        // count from the previous list.
                        if (page == 1) {
                            orderList.clear();
                            mLoadMoreWrapper.notifyDataSetChanged();
                        }

                        // Example: with totalPage 3, a load-more from page 3 asks for page 4. The
                        // check fails, so nothing is appended and page stays 4.
                        if (page <= totalPage) {
                            String list = GsonUtil.getFieldValue(data, "list");
                            if (EmptyUtils.isNotEmpty(list)) {
                                orderList.addAll(GsonUtil.jsonToArrayList(list, Notice.class));
                                mLoadMoreWrapper.notifyDataSetChanged();
                                // After appending, page is taken from the server's echo instead of
                                // being kept locally. The next increment then starts from the page
                                // the server says it returned.
                                page = Integer.parseInt(GsonUtil.getFieldValue(data, "page"));

                            }
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // The token-expired code ends the session through the base class. The refresh
                    // indicator is still stopped below.
                    ExitLogin();
                } else {
                    // If msg is empty, the user sees no message for the failed request.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(body, "msg")))
                        showToast(GsonUtil.getFieldValue(body, "msg"));
                }
                // Called on every success path so the pull-to-refresh spinner stops whether the
                // reply was data, a logout or an error message.
                id_sw.finishRefresh();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The request failed without a usable reply, so the list is left unchanged. Only
                // the toast is shown and the spinner stopped.
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                id_sw.finishRefresh();
            }
        });
    }

    /**
     * Runs on the main thread for each SocketMsg posted to the event bus. It hands the message to
     * the base class popup, which is anchored to iv_back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//ui线程
    public void onEvent(final SocketMsg msg) {
        PopupNoticeWindowMana(msg, iv_back);
    }

    /**
     * Activity.startActivity routes through this overload, so every startActivity call in this
     * screen is filtered too. The launch happens only when the check accepts the intent, and a
     * rejected launch is silently dropped.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);

        }
    }
}
