/*
 * Shows the user's published service entries in a pull-to-refresh list, ten per request and one
 * month at a time. getInfoList does most of the work. It sends the current page and month, appends
 * the returned entries to infoLists, advances page, and then uses lastTime, searchTime and the
 * page counts to choose between the empty view, the end-of-list footer and a button for the
 * previous month. Refresh, an "add" result and the month buttons all set page back to 1 before
 * calling it, but only refresh and "add" clear the list first. Taking an entry down goes through a
 * confirm dialog, then closeOrder, then an adapter update.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Adapter.PublishedInfoAdapter;
import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.PublishedInfoBean;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DateFormatUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;

import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QueryPublishedInfoActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_publish,tv_look_month,tv_look_month_de,ll_noDataInfo;
    private LinearLayout ll_bottom,ll_nodata,ll_notworke;
    private SmartRefreshLayout id_sw;
    private RecyclerView rv_info;
    private List<PublishedInfoBean>  infoLists = new ArrayList<>();
    private PublishedInfoAdapter madapter;
    /**
     * The month sent to the server. An empty value lets the server pick. After a response it holds
     * the month the server reports, or the month before that once the reported month is exhausted.
     */
    private String searchTime="";
    /**
     * page is the next page to request and goes up after each successful response. totalPage comes
     * from the latest response that carried one and is checked before loading more.
     */
    private int page = 1,totalPage = 0;

    @Override
    public int bindLayout() {
        return R.layout.activity_querypublishedinfo;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {

        // Socket messages go to the base class's notice popup, with the back button passed as the
        // view.
        PopupNoticeWindowMana(msg, iv_back);
    }

    /**
     * With no thread mode, EventBus delivers on the posting thread. The string is passed to
     * updateItem with 0, the same call used after a details return or a take-down.
     */
    @Subscribe
    @Override
    public void onEvent(String msg){

        madapter.updateItem(msg,0);
    }

    @Override
    public void initView() {
        //刷新组件
        id_sw = $(R.id.sr_refreshlayout_notice);
        id_sw.setRefreshFooter(new ClassicsFooter(this));
        // The list ignores touches while a refresh or load-more request is running, because
        // refresh clears and rebuilds infoLists.
        id_sw.setDisableContentWhenRefresh(true);
        id_sw.setDisableContentWhenLoading(true);
        ll_nodata = $(R.id.ll_nodata);
        ll_notworke = $(R.id.ll_notworke);
        rv_info = $(R.id.rv_info);
        iv_back = $(R.id.iv_back);
        tv_publish = $(R.id.tv_publish);
        ll_bottom = $(R.id.ll_bottom);
        tv_look_month = $(R.id.tv_look_month);
        tv_look_month_de = $(R.id.tv_look_month_de);
        ll_noDataInfo = $(R.id.ll_noDataInfo);
        rv_info.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_info.setNestedScrollingEnabled(false);

        // The adapter gets infoLists, and each later change to that list is followed by
        // notifyDataSetChanged. It reports two actions: a take-down request, which opens a confirm
        // dialog, and a detail tap.
        rv_info.setAdapter(madapter = new PublishedInfoAdapter(this, infoLists, new PublishedInfoAdapter.ClickListener() {
            @Override
            public void onClick(PublishedInfoBean bean) {
                // The left listener is empty. Only the right "confirm" button leads to closeOrder.
                new ToastDialogTileInfo(QueryPublishedInfoActivity.this, "", "确定要下架该服务信息吗？", "取消", "确认下架", new ToastDialogTileInfo.LeftListener() {
                    @Override
                    public void onClick1(View view) {

                    }
                }, new ToastDialogTileInfo.RightListener() {
                    @Override
                    public void onClick2(View view) {
                        closeOrder(bean);
                    }
                }).show();
            }

            @Override
            public void toDetails(PublishedInfoBean bean) {
                Bundle bundle = new Bundle();
                bundle.putString("id",bean.getId());
                Intent intent = new Intent(QueryPublishedInfoActivity.this,PublishedInfoDetailsActivity.class);
                intent.putExtra("id",bean.getId());
                // Only the id extra reaches the details screen. Its result comes back to
                // onActivityResult.
                startActivityForResult(intent,1001);
            }
        }));
        getInfoList(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the details screen and the publish screen return through request code 1001.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {

            String type = data.getStringExtra("type");
            if ("add".equals(type)){
                // "add" repeats a pull refresh: back to page 1, an empty list, and a request with
                // an empty month so the newest entries load.
                page = 1;
                //需要先清空，然后再刷新
                infoLists.clear();
                madapter.notifyDataSetChanged();
                getInfoList(true);
            }else if ("update".equals(type)){
                String id = data.getStringExtra("id");
                // "update" refreshes just the returned entry through the adapter and leaves paging
                // alone.
                madapter.updateItem(id,0);
            }

        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void setListener() {

        id_sw.setRefreshFooter(new ClassicsFooter(this));
        id_sw.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is already one past the last loaded page. For example, with totalPage 3,
                // loading page 3 sets page to 4, so the next pull shows ll_bottom and turns off
                // further load-more.
                if (page<=totalPage){
                    getInfoList(false);
                }else{
                    ll_bottom.setVisibility(View.VISIBLE);
                    id_sw.finishLoadMoreWithNoMoreData();

                }

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is cleared and redrawn before the request, so stale rows never stay on
                // screen while the first page loads.
                page = 1;
                //需要先清空，然后再刷新
                infoLists.clear();
                madapter.notifyDataSetChanged();
                getInfoList(true);
            }
        });

        iv_back.setOnClickListener(view -> {
            finish();
        });
        tv_publish.setOnClickListener(view -> {
            //判断用户是否登录
            if (isLogin()){
                // The publish screen opens only when isClickFast returns true. It returns through
                // request code 1001, like the details screen.
                if (isClickFast()) {
                    Intent intent = new Intent(this,PublishInfoActivity.class);
                    intent.putExtra("flag","no");
                    startActivityForResult(intent,1001);
                }
            }else{
                showToast("请先登录");
                startActivity(DLoginActivity.class);
            }

        });

        tv_look_month.setOnClickListener(view -> {
            //判断用户是否登录
            if (isLogin()){
                // page goes back to 1, but the list is not cleared and type is false. The kept
                // searchTime, already stepped back a month, is requested, and its entries are
                // added below the ones shown.
                page = 1;
                // Turns load-more back on after an earlier finishLoadMoreWithNoMoreData, so the
                // new month can be paged.
                id_sw.setNoMoreData(false);
                getInfoList(false);
            }else{
                showToast("请先登录");
                startActivity(DLoginActivity.class);
            }
        });
        tv_look_month_de.setOnClickListener(view -> {
            // This button hides itself when tapped. It reappears only when a later response steps
            // back to another month.
            tv_look_month_de.setVisibility(View.GONE);
            //判断用户是否登录
            if (isLogin()){
                page = 1;
                id_sw.setNoMoreData(false);
                getInfoList(false);
            }else{
                showToast("请先登录");
                startActivity(DLoginActivity.class);
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void getInfoList(Boolean type) {
        /**
         * 刷新时清空查询月份，由服务器返回最新月份
         * */
        if (type){
            searchTime="";
        }

        // The JSON body is built by concatenation: pageNum as a string, a fixed pageSize of 10,
        // and the current searchTime.
        AppApi.getInstance().queryPublishedService("  { \"pageNum\": \""+page+"\",\"pageSize\": 10, \"searchTime\": \""+searchTime+"\"} ", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                int tpage = 0;
                String lastTime = null;
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)){
                        lastTime = GsonUtil.getFieldValue(data, "lastTime");
                        // The month the server actually searched replaces searchTime, so later
                        // load-more requests stay on that month.
                        searchTime = GsonUtil.getFieldValue(data, "searchTime");
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "totalPage"))) {
                            // totalPage changes only when the field is present. Otherwise the
                            // value from an earlier response stays.
                            totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        }
                        tpage =  Integer.parseInt(GsonUtil.getFieldValue(data, "page"));
                        // On the first page of a refresh, the list is emptied before appending, so
                        // only this response's entries are shown.
                        if (page == 1  && type){
                            infoLists.clear();

                        }
                        // page goes up on any successful response with data, even if its list is
                        // empty.
                        page++;
                        String list = GsonUtil.getFieldValue(data, "list");
                        if (EmptyUtils.isNotEmpty(list)){
                            infoLists.addAll(GsonUtil.jsonToArrayList(list,PublishedInfoBean.class));
                        }
                        madapter.notifyDataSetChanged();
                    }

                }else {
                    if (AppApi.tokenDespire.equals(code)) {
                        ExitLogin();
                    } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }

                //把两个刷新都设置成结束
                id_sw.finishLoadMore();
                id_sw.finishRefresh();

                ll_notworke.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                if (EmptyUtils.isNotEmpty(lastTime)){
                    // lastTime is reduced to its month and compared with searchTime. A match means
                    // the entries come from the newest month, so the previous-month button is
                    // hidden.
                    if (DateFormatUtil.getDateMonth(lastTime).equals(searchTime)){
                        //说明服务器查询的是最新的月份
                        tv_look_month.setVisibility(View.GONE);
                        if (infoLists.size()>0){
                            ll_nodata.setVisibility(View.GONE);
                            // The footer appears only once the page just returned is the last one,
                            // for example tpage 2 of totalPage 2.
                            if (totalPage<=tpage){
                                ll_bottom.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ll_nodata.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // When this month is fully loaded or returned nothing, searchTime steps
                        // back one month so the next button tap asks for it. If the date step
                        // throws, searchTime stays as it was.
                        if (totalPage<=tpage || infoLists.size()==0){
                            try {
                                searchTime = DateFormatUtil.dateMinusMonth(searchTime);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        if(infoLists.size()>0){
                            ll_nodata.setVisibility(View.GONE);
                            if (totalPage<=tpage){
                                // The button text names the month now in searchTime, which is the
                                // one that will be requested.
                                tv_look_month_de.setText("查看   "+searchTime+"   订单");
                                tv_look_month_de.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // No entries at all: the empty view and the previous-month button are
                            // shown together.
                            ll_nodata.setVisibility(View.VISIBLE);
                            tv_look_month.setText("查看   "+searchTime+"   订单");
                            tv_look_month.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                     // A response without lastTime counts as having no data at all, so
                     // ll_noDataInfo is shown as well.
                     ll_nodata.setVisibility(View.VISIBLE);
                     ll_noDataInfo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // page is not advanced on error, so the next pull asks for the same page again.
                showToast(KeyParams.NotWork);
                id_sw.finishLoadMore();
                id_sw.finishRefresh();
            }
        });

    }

    /***
     * 关闭订单
     * */
    private void closeOrder(PublishedInfoBean bean){
        // The body sends only the entry id as invokeServiceId.
        AppApi.getInstance().closePublishedService("  { \"invokeServiceId\": \""+bean.getId()+"\"} ", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    new ToastDialogNoTitle(QueryPublishedInfoActivity.this, "已下架该服务", "我知道了", new ToastDialogNoTitle.OkListener() {
                        @Override
                        public void onClick2(View view) {
                            // The entry is refreshed only when the user dismisses the success
                            // dialog, not as soon as the server confirms.
                            madapter.updateItem(bean.getId(),0);
                        }
                    }).show();
                }else if (code.equals(AppApi.tokenDespire)){
                    // The token-expiry code logs the user out. Any other code shows the server's
                    // msg if it has one.
                    ExitLogin();
                }else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                    showToast(GsonUtil.getFieldValue(s,"msg"));
                }
            }
        });
    }


}
