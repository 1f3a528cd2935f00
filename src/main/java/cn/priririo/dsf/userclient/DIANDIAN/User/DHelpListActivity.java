/*
 * Lists the help questions of one category. initParms reads the type code sent by the help home
 * screen, initView picks the title from it, and doBusiness builds the adapter over questionList
 * and requests that category's questions once. Tapping a question opens DHelpDetailActivity with
 * the Help serialized as JSON. Launches pass through the startActivityForResult override, which
 * skips intents that CheckDoubleUtil rejects.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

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
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DHelpListActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_title;
    RecyclerView rv_questiont;
    /**
     * Category code from the launching screen: "1" orders, "2" accounts, "4" wallet and payment,
     * "3" security.
     */
    String type="";
    List<Help> questionList = new ArrayList<>();
    CommonAdapter<Help> questionOrder;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_help_list;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // Bundle.getString returns null for a missing key, and initView calls type.equals, so the
        // extra must be present.
        type=parms.getString("type");
    }

    @Override
    public void initView() {
        iv_back=$(R.id.iv_back);
        tv_title=$(R.id.tv_title);
        rv_questiont = $(R.id.rv_questiont);
        // Titles follow the type codes; for any other code the title is not set here.
        if (type.equals("1")){
            tv_title.setText("订单问题列表");
        }else if (type.equals("2")){
            tv_title.setText("账号问题列表");
        }else if (type.equals("4")){
            tv_title.setText("钱包与支付问题列表");
        }else if (type.equals("3")){
            tv_title.setText("安全问题列表");
        }
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        rv_questiont.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each row shows the question name, and its rl_click opens the detail screen for that
        // Help.
        questionOrder = new CommonAdapter<Help>(this, R.layout.d_help_listitem, questionList) {
            @Override
            protected void convert(ViewHolder holder, final Help results, int position) {
                holder.setText(R.id.tv_title, results.getName());
                //点击查看问题解决
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DHelpListActivity.this, DHelpDetailActivity.class);
                        // Same "helpStr" key that DHelpDetailActivity.initParms parses back into a
                        // Help.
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
        getData();
    }

    @Override
    public void widgetClick(View v) {

    }
    public void getData() {
        showProgressDialog();
        // Unlike the help home screen, this body has no isDefault and carries this screen's
        // category type.
        AppApi.getInstance().getQueryAnswerListForCommon("{\"placeCode\": \"USER_KEFU\",\"type\": \""+type+"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String dataStr = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(dataStr)) {
                        String listStr = GsonUtil.getFieldValue(dataStr, "list");
                        if (EmptyUtils.isNotEmpty(listStr)) {
                            // Appends without clearing; getData runs only from doBusiness, so the
                            // list starts empty.
                            questionList.addAll(GsonUtil.jsonToArrayList(listStr, Help.class));
                            questionOrder.notifyDataSetChanged();
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // On an expired token, ExitLogin runs and the list is left as it was.
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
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
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        //展示公告
        PopupNoticeWindowMana(socketMsg, iv_back);
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through here, so a question tap is dropped whenever
        // checkDoubleClick returns false.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
