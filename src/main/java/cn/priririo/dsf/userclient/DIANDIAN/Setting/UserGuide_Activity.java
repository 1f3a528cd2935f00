/*
 * Lists user-guide help entries fetched from the server in a vertical RecyclerView and opens a
 * detail screen for a tapped entry. initView wires an adapter over questionList. setListener makes
 * pull-to-refresh reset page to 1 and call getData, and doBusiness makes the first getData call.
 * getData parses the response, then replaces or appends to questionList depending on page, and
 * tells the adapter to redraw. Every activity launch from this screen goes through the
 * startActivityForResult override, which lets an intent through only when CheckDoubleUtil accepts
 * it.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Help;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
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

public class UserGuide_Activity extends BaseActivity {

    private ImageView img_title_return;
    private SmartRefreshLayout id_userguide_sw;
    private TextView tv_title_name;
    private RecyclerView rv_userguide_list;
    /**
     * Backing list shared with the adapter; getData changes it in place and then calls
     * notifyDataSetChanged, so reassigning it would leave the adapter showing the old list.
     */
    List<Help> questionList = new ArrayList<>();
    CommonAdapter<Help> questionOrder;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Page count last reported by the server; a response's list is applied only while page is at
     * most this value.
     */
    private int totalPage = 0;
    /**
     * Next page expected; when it is 1, the next successful response replaces the list instead of
     * appending to it.
     */
    private int page = 1;

    @Override
    public void initView() {
        rv_userguide_list = $(R.id.rv_userguide_list);
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("用户指南");
        id_userguide_sw = $(R.id.sr_refreshlayout_guide);
        rv_userguide_list.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false));
        questionOrder = new CommonAdapter<Help>(this, R.layout.rv_userguide_item, questionList) {
            @Override
            protected void convert(ViewHolder holder, Help results, int i) {
                holder.setText(R.id.tv_user_item_name, results.getName());
                holder.setOnClickListener(R.id.rl_user_guide_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(UserGuide_Activity.this, DHelpDetailActivity.class);
                        // The tapped Help is serialised to JSON and passed to the detail screen
                        // under the "helpStr" extra.
                        in.putExtra("helpStr", GsonUtil.parseBeanToJson(results));
                        startActivity(in);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the freshly inflated item view with AutoUtils before the base adapter
                // finishes setting up the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_userguide_list.setAdapter(questionOrder);
    }

    @Override
    public void setListener() {
        id_userguide_sw.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout rl) {
                // Resetting page before fetching makes the refresh replace the list rather than
                // append to it.
                page = 1;
                getData();
            }
        });

        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContex) {
        getData();
    }

    @Override
    public void widgetClick(View v) {

    }

    private void getData() {
        showProgressDialog();
        // The request body is a fixed JSON string selecting the USER_ZHINAN place code. The
        // response is read as a JSON envelope with code, msg and data fields.
        AppApi.getInstance().getQueryAnswerListForCommon(" {\"placeCode\": \"USER_ZHINAN\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String status = GsonUtil.getFieldValue(s, "code");
                if (status.equals("0")) {
                    String dataStr = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(dataStr)) {
                        // totalPage must be an integer string, because parseInt throws on anything
                        // else.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(dataStr, "totalPage"));
                        if (page <= totalPage) {
                            String detailstr = GsonUtil.getFieldValue(dataStr, "list");
                            if (EmptyUtils.isNotEmpty(detailstr)) {
                                // Only the first page clears old entries; later pages are appended
                                // after them.
                                if (page == 1) {
                                    if (EmptyUtils.isNotEmpty(questionList)) {
                                        questionList.clear();
                                    }
                                }
                                questionList.addAll(GsonUtil.jsonToArrayList(detailstr, Help.class));
                                questionOrder.notifyDataSetChanged();
                                // Advances from the page number the server echoes, not the local
                                // counter. With page 1 and a response saying page 1 and totalPage
                                // 3, page becomes 2. Once page passes totalPage, later responses
                                // leave the list unchanged.
                                page = Integer.parseInt(GsonUtil.getFieldValue(dataStr, "page")) + 1;
                            }
                        }
                    }
                    // Stops the pull-to-refresh spinner whether or not the list changed.
                    id_userguide_sw.finishRefresh();
                } else if (status.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    // The server's msg is shown only when it is non-empty; otherwise the refresh
                    // just ends with no message.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                    id_userguide_sw.finishRefresh();
                }
                // Dismisses the progress dialog that getData opened, on every onSuccess branch.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network or HTTP failures show the fixed KeyParams.NotWork text and close both
                // the refresh spinner and the progress dialog.
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                id_userguide_sw.finishRefresh();
                dismissProgressDialog();
            }
        });
    }

    /**
     * EventBus delivers these on the main thread; each SocketMsg is handed to the base class's
     * PopupNoticeWindowMana together with the list view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg event) {
        PopupNoticeWindowMana(event, rv_userguide_list);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.userguide_activity;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    /**
     * Activity.startActivity routes through this overload, so the item clicks above are filtered
     * here. The intent starts only when checkDoubleClick returns true and is dropped otherwise.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
