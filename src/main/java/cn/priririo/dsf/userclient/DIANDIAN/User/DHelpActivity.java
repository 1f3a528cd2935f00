/*
 * Shows the user help home screen: four category rows, each opening DHelpListActivity with its own
 * type code, and a pull-to-refresh list of common questions loaded from
 * getQueryAnswerListForCommon. doBusiness builds the adapter over questionList and makes the first
 * request. The refresh listener resets page to 1 and requests again. getData's callback replaces
 * the list on page 1 and stores the next page number. Tapping a question serializes its Help to
 * JSON and opens DHelpDetailActivity, and every launch passes through the startActivityForResult
 * override.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Help;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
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
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DHelpActivity extends BaseActivity {
    ImageView iv_back;
    LinearLayout ll_help1, ll_help2, ll_help3,ll_help4;
    RecyclerView rv_questiont;

    /**
     * Backing list of the adapter; getData changes it and then calls notifyDataSetChanged, so the
     * rows update only after that call.
     */
    List<Help> questionList = new ArrayList<>();
    CommonAdapter<Help> questionOrder;
    /**
     * When this is 1, the next accepted response replaces questionList instead of appending to it;
     * pull-to-refresh resets it and getData sets it from the server's page field.
     */
    int page = 1;//当前页
    private SmartRefreshLayout id_userguide_sw;
    /**
     * Page count from the last successful response; a response's list is applied only while page
     * <= totalPage.
     */
    private int totalPage = 0;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_help;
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
        ll_help1 = $(R.id.ll_help1);
        ll_help2 = $(R.id.ll_help2);
        ll_help3 = $(R.id.ll_help3);
        ll_help4 =$(R.id.ll_help4);
        rv_questiont = $(R.id.rv_questiont);
        id_userguide_sw = $(R.id.sr_refreshlayout_help);
    }


    @Override
    public void setListener() {
        id_userguide_sw.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes getData clear questionList before adding, so a refresh
                // replaces entries instead of duplicating them.
                page = 1;
                getData();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row sends its own type code, which DHelpListActivity turns into a title: row 1
        // sends "1" (orders), row 2 "2" (accounts), row 3 "4" (wallet and payment), row 4 "3"
        // (security).
        ll_help1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_help1.setEnabled(false);
                Intent intent = new Intent(DHelpActivity.this, DHelpListActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                ll_help1.setEnabled(true);
            }
        });
        ll_help2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_help2.setEnabled(false);
                Intent intent = new Intent(DHelpActivity.this, DHelpListActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                ll_help2.setEnabled(true);
            }
        });
        ll_help3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_help3.setEnabled(false);
                Intent intent = new Intent(DHelpActivity.this, DHelpListActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                ll_help3.setEnabled(true);
            }
        });
        ll_help4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_help4.setEnabled(false);
                Intent intent = new Intent(DHelpActivity.this, DHelpListActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                ll_help4.setEnabled(true);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        rv_questiont.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // convert shows the question name and makes the row's rl_click open the detail screen for
        // that Help.
        questionOrder = new CommonAdapter<Help>(this, R.layout.d_help_listitem, questionList) {
            @Override
            protected void convert(ViewHolder holder, final Help results, int position) {
                holder.setText(R.id.tv_title, results.getName());
                //点击查看问题解决
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DHelpActivity.this, DHelpDetailActivity.class);
                        // The whole Help goes as JSON under "helpStr", the key
                        // DHelpDetailActivity.initParms reads back to get its id, name and answer.
                        intent.putExtra("helpStr", GsonUtil.parseBeanToJson(results));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_questiont.setAdapter(questionOrder);
        // First load; page is still 1 here, so the response fills the empty list.
        getData();
    }

    @Override
    public void widgetClick(View v) {

    }

    public void getData() {
        showProgressDialog();
        // Fixed body with isDefault 1, placeCode USER_KEFU and an empty type; it carries no page
        // number, so page only decides how the response is applied.
        AppApi.getInstance().getQueryAnswerListForCommon("{\"isDefault\": 1,\"placeCode\": \"USER_KEFU\",\"type\": \"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // "0" is success, AppApi.tokenDespire leads to ExitLogin, and any other code shows
                // the server's msg when it is non-empty.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String dataStr = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(dataStr)) {
                        // Integer.parseInt throws NumberFormatException if totalPage is not a
                        // decimal integer. Example: totalPage 3 with page 1 passes the check
                        // below.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(dataStr, "totalPage"));
                        if (page <= totalPage) {
                            String listStr = GsonUtil.getFieldValue(dataStr, "list");
                            if (EmptyUtils.isNotEmpty(listStr)) {
                                if (page == 1)
                                    if (EmptyUtils.isNotEmpty(questionList)) {
                                        questionList.clear();
                                    }
                                questionList.addAll(GsonUtil.jsonToArrayList(listStr, Help.class));
                                questionOrder.notifyDataSetChanged();
                                // Next page is the server's page plus one: a response with page 1
                                // sets page to 2, so a later response is appended, and only if 2
                                // <= totalPage.
                                page = Integer.parseInt(GsonUtil.getFieldValue(dataStr, "page")) + 1;
                            }
                        }
                    }
                    // Runs on success even when data or list is empty or page is past totalPage,
                    // so the refresh indicator stops in those cases too.
                    id_userguide_sw.finishRefresh();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                    id_userguide_sw.finishRefresh();
                }

                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                id_userguide_sw.finishRefresh();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through startActivityForResult, so each launch from this
        // screen is filtered here. When checkDoubleClick returns false, the intent is not started
        // and nothing is shown.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * EventBus calls this on the main thread, so the popup can touch views; iv_back is passed as
     * the view argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        //展示公告
        PopupNoticeWindowMana(socketMsg, iv_back);
    }
}
