/*
 * Shows one published service request with a paged list of the people who took it, and lets the
 * user phone one of them or withdraw the listing. initParms reads the two ids from the launch
 * bundle. initView wires the list and starts both the detail request and the first page request.
 * setListener adds pull-to-refresh, load-more, back and withdraw handlers. personList, page,
 * totalPage and invokeServiceId are shared between these handlers and the asynchronous callbacks,
 * which update them and the views on arrival.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Adapter.GetOrderMasterListAdapter;
import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.GetOrderMasterBean;
import cn.priririo.dsf.userclient.Bean.PublishedInfoBean;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.popCallWorker;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布详情
 */
public class PublishedInfoDetailsActivity extends BaseActivity{

    private SmartRefreshLayout id_sw;
    private LinearLayout ll_nodata, ll_notworke;
    private RecyclerView rv_info;
    private GetOrderMasterListAdapter madapter;
    /**
     * Backing list handed to the adapter by reference, so callbacks change it in place and then
     * call notifyDataSetChanged. A page-1 response or a refresh clears it; later pages are
     * appended.
     */
    private List<GetOrderMasterBean> personList = new ArrayList<>();
    private ImageView iv_back;
    private TextView tv_type, tv_people_num, tv_getoffer_people_num, tv_address, tv_status, tv_drop_service, tv_date;

    /**
     * Both ids default to empty strings. invokeServiceId may later be replaced by the id returned
     * from the detail request.
     */
    private String invokeServiceId = "";
    private String invokeServiceOrderId = "";

    /**
     * page is the number of the next page to request, not the last one loaded. totalPage stays 0
     * until a list response reports it.
     */
    int page = 1;
    int totalPage = 0;
    /**
     * EventBus delivers socket messages here on the main thread, and each one is shown as a popup
     * anchored to the back button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg){
        PopupNoticeWindowMana(socketMsg,iv_back);
    }
    @Override
    public void initParms(Bundle parms) {
        // A missing key yields "" instead of null, so the JSON bodies built later never contain
        // the text null for an absent id.
        invokeServiceId = parms.getString("id") == null ? "" : parms.getString("id");
        invokeServiceOrderId = parms.getString("orderId") == null ? "" : parms.getString("orderId");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_publishedinfodetails;
    }

    @Override
    public void initView() {
        id_sw = $(R.id.sr_refreshlayout_notice);
        ll_nodata = $(R.id.ll_nodata);
        ll_notworke = $(R.id.ll_notworke);
        rv_info = $(R.id.rv_info);
        iv_back = $(R.id.iv_back);
        tv_type = $(R.id.tv_type);
        tv_people_num = $(R.id.tv_people_num);
        tv_getoffer_people_num = $(R.id.tv_getoffer_people_num);
        tv_address = $(R.id.tv_address);
        tv_status = $(R.id.tv_status);
        tv_drop_service = $(R.id.tv_drop_service);
        tv_date = $(R.id.tv_date);

        rv_info.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_info.setNestedScrollingEnabled(false);
        // The adapter is assigned to madapter inline because the list callbacks and the refresh
        // handler need it to redraw. Its contact callback routes to callMaster.
        rv_info.setAdapter(madapter = new GetOrderMasterListAdapter(this, personList, new GetOrderMasterListAdapter.ClickListener() {
            @Override
            public void contactMaster(GetOrderMasterBean info) {
                callMaster(info);
            }
        }));

        // The detail and list requests run independently, and their responses may arrive in either
        // order.
        getOrderDetails();

        //第一次拉去数据
        getPersonList();
    }

    @Override
    public void setListener() {
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        id_sw.setRefreshFooter(classicsFooter);
        id_sw.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Because page already points past the last loaded page, page <= totalPage means
                // pages remain. With totalPage 3, after pages 1 to 3 page is 4, so the footer
                // shows no more data. Before the first response arrives, totalPage is 0, so
                // load-more also reports no more data.
                if(page<=totalPage){
                    getPersonList();
                }else{
                    id_sw.finishLoadMoreWithNoMoreData();
                }
            }
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page and clearing the list before refetching keeps stale rows off
                // screen while the new page 1 loads. The header details are reloaded as well.
                page=1;
                personList.clear();
                madapter.notifyDataSetChanged();
                getPersonList();
                getOrderDetails();
            }
        });
        iv_back.setOnClickListener(view -> {
            finish();
        });
        // Withdrawing needs confirmation. The left button's handler is empty, and only the right
        // button calls closeOrder.
        tv_drop_service.setOnClickListener(view -> {
            //点击下架,取消订单
            new ToastDialogTileInfo(PublishedInfoDetailsActivity.this, "", "确定要下架该服务信息吗？",
                    "取消", "确认下架",
                    new ToastDialogTileInfo.LeftListener() {
                        @Override
                        public void onClick1(View dialog) {

                        }
                    },
                    new ToastDialogTileInfo.RightListener() {
                        @Override
                        public void onClick2(View view) {
                            //关闭订单
                            closeOrder();
                        }
                    }).show();

        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }

    private void getPersonList() {


        // The body is built by string concatenation. pageNum is sent as a quoted string and
        // pageSize as the number 10.
        AppApi.getInstance().getMasterList("  { \"invokeServiceId\":\"" + invokeServiceId + "\"," +
                "\"invokeServiceOrderId\": \""+invokeServiceOrderId+"\"," +
                "\"pageNum\": \"" + page + "\",\"pageSize\": 10} "
                 ,
                new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // A code of "0" means success. tokenDespire ends the session, and any
                        // other code shows the server's msg if there is one.
                        String code = GsonUtil.getFieldValue(s, "code");
                        if (code.equals("0")) {
                            String data = GsonUtil.getFieldValue(s, "data");
                            // totalPage changes only when the response carries a non-empty value;
                            // otherwise the previous value stays.
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "totalPage"))) {
                                totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                            }
                            if (EmptyUtils.isNotEmpty(data)) {
                                // A page-1 response replaces the list rather than appending to it,
                                // even if a refresh already cleared it.
                                if (page == 1) {
                                    personList.clear();
                                }
                                // page advances after any non-empty data object, even if its list
                                // is empty.
                                page++;
                                String productList = GsonUtil.getFieldValue(data, "list");
                                if (EmptyUtils.isNotEmpty(productList)) {
                                    personList.addAll(GsonUtil.jsonToArrayList(productList, GetOrderMasterBean.class));
                                }

                                madapter.notifyDataSetChanged();
                            }
                        } else if (code.equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        } else {
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                                showToast(GsonUtil.getFieldValue(s, "msg"));
                            }
                        }
                        // Both the load-more and refresh indicators are stopped whichever one
                        // started the request. The no-network view is hidden, and the no-data view
                        // is shown only while the list is empty.
                        id_sw.finishLoadMore();
                        id_sw.finishRefresh();
                        ll_notworke.setVisibility(View.GONE);
                        if (personList.size() > 0) {
                            ll_nodata.setVisibility(View.GONE);
                        } else {
                            ll_nodata.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On network failure, only the toast is shown and the indicators are
                        // stopped. The no-data and no-network views keep their current state.
                        super.onError(call, response, e);
                        showToast(KeyParams.NotWork);
                        id_sw.finishLoadMore();
                        id_sw.finishRefresh();
                    }

                });

    }

    /**
     * 联系师傅
     */

    private void callMaster(GetOrderMasterBean info) {
        // Logged-out users are sent to the login screen. When logged in, the request is made only
        // if isClickFast returns true; otherwise nothing happens.
        if(isLogin()){
            if(isClickFast()){
                showProgressDialog();
                AppApi.getInstance().contactMaster("{\"invokeServiceOrderId\": \"" +info.getInvokeServiceOrderId() + "\"}", new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String code = GsonUtil.getFieldValue(s, "code");
                        if (code.equals("0")) {
                            String data = GsonUtil.getFieldValue(s, "data");
                            if (EmptyUtils.isNotEmpty(data)) {
                                // The phone number from the response is passed to the call popup,
                                // which is shown anchored to the list.
                                String phone = GsonUtil.getFieldValue(data, "workerPhoneNumber");
                                popCallWorker callWorker = new popCallWorker(PublishedInfoDetailsActivity.this, phone);
                                callWorker.show(rv_info);
                            }
                        } else if (code.equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        } else if (code.equals("501")) {
                            new ToastDialogNoTitle(PublishedInfoDetailsActivity.this, "抱歉！此条信息联系方式已更改，当前联系方式已失效。请返回后联系其他师傅吧，如有问题请联系客服。", "我知道了",
                                    new ToastDialogNoTitle.OkListener() {
                                        @Override
                                        public void onClick2(View view) {
                                        }
                                    }).show();
                        } else {
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                                ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                            }
                        }
                        // The progress dialog is dismissed after every success branch and again in
                        // onError, so it never stays up after a response.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToastShort(KeyParams.NotWork);
                        dismissProgressDialog();
                    }


                });
            }
        }else{
            showToast("请先登录");
            startActivity(DLoginActivity.class);
		}
    }

    /**
     * 查询订单详情
     */
    private void getOrderDetails() {
        // If either check is false, no request is made and the header keeps its previous text. No
        // login prompt is shown here, unlike callMaster.
        if(isLogin() && isClickFast()){
            showProgressDialog();
            AppApi.getInstance().getOrderDetails("{" +
                    "\"invokeServiceId\": \"" +invokeServiceId+ "\"," +
                    "\"invokeServiceOrderId\": \"" +invokeServiceOrderId+ "\"" +
                    "}", new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String code = GsonUtil.getFieldValue(s, "code");
                    if (code.equals("0")) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            PublishedInfoBean bean = GsonUtil.parseJsonToBean(data, PublishedInfoBean.class);
                            // The server's id replaces invokeServiceId, so later list pages and
                            // closeOrder use it instead of the one from the bundle.
                            invokeServiceId = bean.getId();
                            tv_type.setText(bean.getServiceContent() + "  " +bean.getServiceCount()+"人");
                            tv_address.setText("服务地址："+bean.getPositionAddress() + bean.getAddress());
                            tv_date.setText("发布日期："+bean.getReleaseTime());
                            // A status of 0 means withdrawn and hides the withdraw button. Any
                            // other value is shown as on display and shows the button.
                            if(bean.getStatus() == 0){
                                tv_status.setText("服务状态：已下架");
                                tv_drop_service.setVisibility(View.GONE);
                            }else{
                                tv_status.setText("服务状态：展示中");
                                tv_drop_service.setVisibility(View.VISIBLE);
                            }
                            tv_people_num.setText(bean.getServiceCount()+"人");
                            // The accepted count is the total minus the remaining slots:
                            // serviceCount 5 and surplusServiceCount 2 give 已接单3人.
                            tv_getoffer_people_num.setText("已接单" + (bean.getServiceCount() - bean.getSurplusServiceCount()) +"人");
                        }
                    } else if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // Unlike the other requests, a failure here only dismisses the dialog and
                    // shows no toast.
                    dismissProgressDialog();
                }

            });
        }
    }

    /**
     * 下架
     */
    final void closeOrder() {
        // If the user is not logged in, or isClickFast returns false, nothing happens and no
        // message is shown.
        if(isLogin()){
            if(isClickFast()){
                showProgressDialog();
                AppApi.getInstance().closePublishedService("{ \"invokeServiceId\": \"" + invokeServiceId + "\"} ",new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String code = GsonUtil.getFieldValue(s, "code");
                        if (code.equals("0")) {
                            // The bare id string is posted on EventBus for String subscribers
                            // elsewhere. The header is then marked withdrawn locally without
                            // refetching the details.
                            EventBus.getDefault().post(invokeServiceId);
                            tv_status.setText("服务状态：已下架");
                            tv_drop_service.setVisibility(View.GONE);
                        } else if (code.equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showToast(KeyParams.NotWork);
                        dismissProgressDialog();
                    }

                });
            }
        }
    }




}
