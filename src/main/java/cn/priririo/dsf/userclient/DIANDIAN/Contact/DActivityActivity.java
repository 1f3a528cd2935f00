/*
 * Shows a pull-to-refresh, load-more list of activity messages fetched page by page from
 * AppApi.getActivityMessageList, and opens an item's protocol URL in WebAty when the item is
 * tapped. doBusiness builds a CommonAdapter over orderList, wraps it in a LoadMoreWrapper and
 * requests the first page. getData's callback appends each page, advances page and records
 * totalPage. The refresh listener, the load-more listener and that callback all read or write
 * page, totalPage and loadingMore, which decide whether another request is sent. setListener and
 * doBusiness use the views looked up in initView, so that lookup must run first.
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
import cn.priririo.dsf.userclient.Bean.Act;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.TimeUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

public class DActivityActivity extends BaseActivity {
    /**
     * Wraps adapterOrder and is the adapter actually set on rv_bill, so list changes are announced
     * through this wrapper rather than through adapterOrder.
     */
    LoadMoreWrapper mLoadMoreWrapper;
    CommonAdapter<Act> adapterOrder;
    /**
     * Backing list shared with adapterOrder; getData clears it only when page 1 comes back with
     * items, and appends to it otherwise.
     */
    List<Act> orderList = new ArrayList<>();

    SmartRefreshLayout id_sw;
    RecyclerView rv_bill;
    ImageView iv_back;
    /**
     * page is the next page to request, not the last one loaded. totalPage stays 0 until the first
     * successful response, which keeps load-more from firing before then.
     */
    int page = 1, totalPage = 0;
    /**
     * Set when a load-more request starts and cleared in both onSuccess and onError, so the
     * load-more listener sends at most one request at a time.
     */
    boolean loadingMore = false;


    @Override
    public void widgetClick(View view) {

    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_activity;
    }


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        rv_bill = $(R.id.rv_bill);
        id_sw = $(R.id.sr_refreshlayout_aty);
    }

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
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page makes the next successful response replace orderList instead of
                // appending to it. The old rows stay on screen until that response arrives, and
                // they also stay if the response has no list.
                page = 1;
                getData();
            }
        });

    }

    @Override
    public void doBusiness(Context mContext) {
        rv_bill.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapterOrder = new CommonAdapter<Act>(this, R.layout.d_ui_activity_listitem, orderList) {


            @Override
            protected void convert(ViewHolder holder, Act results, int i) {
                holder.setText(R.id.tv_title, results.getTitle());
                holder.setText(R.id.tv_content, results.getSummary());
                holder.setText(R.id.tv_time, TimeUtil.getTime(results.getReleaseTime()));
                if (EmptyUtils.isNotEmpty(results.getImgId())) {
                    // The cover is fetched from common/getImage by file id, and only when the item
                    // has an image id; otherwise the view is cleared.
                    Glide.with(DActivityActivity.this).load(AppApi.url + "/common/getImage?fileId=" + results.getImgId()).apply(new RequestOptions().placeholder(R.mipmap.dicon_img_loading)).into((ImageView) holder.getView(R.id.iv_cover));
                } else {
                    // Holders are recycled, so without this clear a row with no image id could
                    // keep the picture loaded for an earlier row.
                    Glide.with(DActivityActivity.this).clear((ImageView) holder.getView(R.id.iv_cover));
                }
                holder.setOnClickListener(R.id.ll_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmptyUtils.isNotEmpty(results)) {
                            Intent x5WebView = new Intent(DActivityActivity.this, WebAty.class);
                            x5WebView.putExtra("url", results.getProtocolUrl());
                            x5WebView.putExtra("title", results.getTitle());
                            startActivity(x5WebView);
                        }
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        mLoadMoreWrapper = new LoadMoreWrapper(adapterOrder);
        mLoadMoreWrapper.setLoadMoreView(R.layout.d_ui_nomore_data);
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with totalPage 3, loading page 3 sets page to 4, and 4 <= 3 fails, so
                // no more requests are sent. Before any response totalPage is 0, so every
                // load-more request is skipped.
                if (page <= totalPage && !loadingMore) {
                    loadingMore = true;
                    getData();
                }
            }
        });
        rv_bill.setAdapter(mLoadMoreWrapper);
        // Initial load, still with page 1.
        getData();
    }

    public void getData() {
        // The page number is sent as a string, and the callback updates the shared paging state
        // when the request completes.
        AppApi.getInstance().getActivityMessageList(page + "", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // totalPage is taken from every successful response, so it follows the
                        // server if the total changes. parseInt needs an integer string here.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        if (page <= totalPage) {
                            String list = GsonUtil.getFieldValue(data, "list");
                            if (EmptyUtils.isNotEmpty(list)) {
                                // Only the first page replaces the existing rows, which is how a
                                // pull-to-refresh swaps the list; later pages append.
                                if (page == 1) {
                                    if (EmptyUtils.isNotEmpty(orderList)) {
                                        orderList.clear();
                                    }
                                }
                                orderList.addAll(GsonUtil.jsonToArrayList(list, Act.class));
                                mLoadMoreWrapper.notifyDataSetChanged();
                                // The next page comes from the page the server reports, not from
                                // the one requested: a response saying page 2 makes the next
                                // request ask for page 3. When the list is empty, page is not
                                // advanced.
                                page = Integer.parseInt(GsonUtil.getFieldValue(data, "page")) + 1;
                            }
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Reached on every onSuccess branch, including token expiry and server errors, so
                // an unsuccessful page neither blocks later load-more attempts nor leaves the
                // refresh spinner running.
                loadingMore = false;
                id_sw.finishRefresh();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Same reset as on success, so the user can retry by scrolling or pulling. page is
                // unchanged, so the retry asks for the same page.
                loadingMore = false;
                id_sw.finishRefresh();
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // EventBus delivers socket messages here on the main thread, and they are handed to the
        // base class together with iv_back.
        PopupNoticeWindowMana(msg, iv_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this method, so the WebAty launch from a row click
        // is gated as well. The intent is started only when checkDoubleClick returns true for it.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
