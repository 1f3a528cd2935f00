/*
 * Shows the banks that accept card binding, with each bank's name and phone number. doBusiness
 * sets up a vertical RecyclerView whose adapter is built over orderList, then calls getData.
 * getData fetches through AppApi.list, appends the parsed "list" array to orderList and notifies
 * the adapter, which is how rows appear.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Bank;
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

//允许受理的银行列表
public class DApplyBankListActivity extends BaseActivity {
    ImageView iv_back;
    RecyclerView rv_bank;
    /**
     * Backs the adapter directly. getData only appends to it, and doBusiness calls getData once.
     */
    List<Bank> orderList = new ArrayList<>();
    CommonAdapter<Bank> adapterOrder;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_applylist;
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
        rv_bank = $(R.id.rv_bank);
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
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        rv_bank.setLayoutManager(new LinearLayoutManager(DApplyBankListActivity.this, LinearLayoutManager.VERTICAL, false));
        // Each row binds the bank name to tv_bank and its phone to tv_phone from the Bank at that
        // position.
        adapterOrder = new CommonAdapter<Bank>(this, R.layout.d_ui_bank_listitem, orderList) {
            @Override
            protected void convert(ViewHolder holder, Bank bank, int position) {
                holder.setText(R.id.tv_bank, bank.getBankName());
                holder.setText(R.id.tv_phone, bank.getPhone());
            }

            @Override
            public void onViewHolderCreated(final ViewHolder holder, View itemView) {
                // Scales each new row view with the autolayout library before the base adapter
                // handles the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_bank.setAdapter(adapterOrder);
        // Must follow adapter creation, since the success callback calls
        // adapterOrder.notifyDataSetChanged.
        getData();
    }

    public void getData() {
        showProgressDialog();
        AppApi.getInstance().list(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String list = GsonUtil.getFieldValue(data, "list");
                        // The list field of data is parsed into Bank objects and added in server
                        // order.
                        orderList.addAll(GsonUtil.jsonToArrayList(list, Bank.class));
                        adapterOrder.notifyDataSetChanged();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // An expired-token code logs the user out instead of showing a message.
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // The dialog is dismissed after every branch, including a non-zero code with no
                // message.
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

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Routes every launch through CheckDoubleUtil, so a launch is skipped when
        // checkDoubleClick returns false.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }

    //socket 相关
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Socket messages are shown as the base popup, anchored on the back button.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

}
