/*
 * Shows the user's emergency contacts in a vertical list, reloads them from the server each time
 * the screen resumes, and routes taps either to the edit screen or, through the title-bar right
 * button, to the add screen. getData clears the shared listFind, fetches the unpaged list and
 * refills it. The adapter built in initView reads that same list, so notifyDataSetChanged follows
 * every change to it. A tapped row passes its name, phone, raw relation code and id as intent
 * extras to Redact_Emergen_Activity. Launches are filtered against repeats by the
 * startActivityForResult override.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Emergency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.FindEmergencyContactList;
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

/**
 * 紧急联系人
 */


public class EmergencyContact_Activity extends BaseActivity {
    private ImageView img_title_return;
    private TextView tv_title_name, tv_title_right, tv_guanxi_trpe, tv_rv_phone_number, tv_erreo_info;

    private RecyclerView rv_emergency_list;
    CommonAdapter<FindEmergencyContactList> adapterOrder;
    /**
     * The adapter is created over this exact instance, so getData clears and refills it in place
     * rather than assigning a new list.
     */
    List<FindEmergencyContactList> listFind = new ArrayList<>();
    /**
     * id is overwritten with the id of whichever row was tapped last, just before the edit screen
     * is opened.
     */
    private String id, relationType;
    LinearLayout ll_nodata;//无数据

    @Override
    public int bindLayout() {
        return R.layout.emergency_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * Runs on the main thread for each SocketMsg posted through EventBus and hands it to the
     * base-class handler together with the title view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg event) {
        PopupNoticeWindowMana(event, tv_title_name);
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("紧急联系人");
        tv_title_right = $(R.id.tv_title_right);
        tv_title_right.setText("新增");

        rv_emergency_list = $(R.id.rv_emergency_list);
        tv_guanxi_trpe = $(R.id.tv_guanxi_trpe);
        tv_rv_phone_number = $(R.id.tv_rv_phone_number);
        tv_erreo_info = $(R.id.tv_erreo_info);
        ll_nodata = $(R.id.ll_nodata);
        //联系人列表
        rv_emergency_list.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        // Each row is bound from listFind at its adapter position using the rv_emergency_item
        // layout.
        adapterOrder = new CommonAdapter<FindEmergencyContactList>(this, R.layout.rv_emergency_item, listFind) {
            @Override
            protected void convert(ViewHolder holder, FindEmergencyContactList v, int position) {
                // The raw relation code is written first; the switch further down replaces it with
                // a label only for the known codes.
                holder.setText(R.id.tv_guanxi_trpe, v.getRelationType());
                // The name is padded with four trailing spaces so it does not run into the phone
                // number beside it.
                holder.setText(R.id.tv_name_andphone_number, v.getRelationName() + "    ");
                holder.setText(R.id.tv_rv_phone_number, v.getRelationPhone());
                //item点击事件
                holder.setOnClickListener(R.id.rl_emergency_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the value captured when the row was bound, and the list is
                        // read again at click time by that index.
                        if (EmptyUtils.isNotEmpty(listFind)) {
                            //获取对应 联系人ID
                            id = listFind.get(position).getId();
                            if (EmptyUtils.isNotEmpty(id)) {
                                Intent intent = new Intent(EmergencyContact_Activity.this, Redact_Emergen_Activity.class);
                                if (EmptyUtils.isNotEmpty(listFind)) {
                                    intent.putExtra("name", listFind.get(position).getRelationName());
                                    intent.putExtra("phone", listFind.get(position).getRelationPhone());
                                    // The raw code, such as "2", is passed rather than the
                                    // displayed label; the edit screen maps it back to a label
                                    // itself.
                                    intent.putExtra("guanxi", v.getRelationType());
//                                    传递id值给下个页面
                                    intent.putExtra("id", id);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
                // For example, "2" becomes 夫妻关系; any other non-empty code keeps the raw text set
                // at the top of convert.
                if (EmptyUtils.isNotEmpty(v.getRelationType())) {
                    String relationType = v.getRelationType();
                    switch (relationType) {
                        case "1":
                            holder.setText(R.id.tv_guanxi_trpe, "好友关系");
                            break;
                        case "2":
                            holder.setText(R.id.tv_guanxi_trpe, "夫妻关系");
                            break;
                        case "3":
                            holder.setText(R.id.tv_guanxi_trpe, "亲人关系");
                            break;
                    }
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Each newly created row view is scaled by AutoUtils before the base adapter
                // handles it.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_emergency_list.setAdapter(adapterOrder);

    }

    @Override
    public void setListener() {
        // The "新增" button opens the add screen; this list picks up the new contact through the
        // reload in onResume.
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddEmergency_Activity.class);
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
    public void widgetClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftInput(img_title_return);
        // Reloading here means edits or deletions made on the edit screen appear as soon as it
        // finishes and this screen resumes.
        getData();
    }

    //    获取数据
    private void getData() {
        // Clearing before the request stops a reload from appending duplicates and hides stale
        // rows while loading. adapterOrder is null-checked because this must tolerate running
        // before the adapter exists.
        listFind.clear();
        showProgressDialog();
        if (EmptyUtils.isNotEmpty(adapterOrder)) {
            adapterOrder.notifyDataSetChanged();
        }
        AppApi.getInstance().findEmergencyContactListNoPage(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means success, AppApi.tokenDespire logs the user out, and any other
                // code shows the server's msg if there is one.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // When data is empty the list stays empty from the earlier clear, and the
                    // block below shows the no-data view.
                    if (EmptyUtils.isNotEmpty(data)) {
                        listFind.addAll(GsonUtil.jsonToArrayList(data, FindEmergencyContactList.class));
                        adapterOrder.notifyDataSetChanged();
                    }
                    // The no-data view is switched only on a success response; token-expiry and
                    // error branches leave its visibility unchanged.
                    if (listFind.size() > 0) {
                        ll_nodata.setVisibility(View.GONE);
                    } else {
                        ll_nodata.setVisibility(View.VISIBLE);
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }

                }
                // Reached after every branch above, so the dialog closes for any server response.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Transport failures show the fixed KeyParams.NotWork message and keep the
                // already-cleared empty list.
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    //禁止重复点击
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity's startActivity variants funnel into this method, so a launch is forwarded only
        // when CheckDoubleUtil accepts the intent; a rejected launch is silently dropped.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
