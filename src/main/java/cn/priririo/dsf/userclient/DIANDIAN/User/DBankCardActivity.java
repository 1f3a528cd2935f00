/*
 * Lists the user's bank cards and controls when a new one may be added. Each onResume sends two
 * separate requests. getUserInfo stores the real-name and cash-password flags, and getCardInfo
 * refills orderList, which the adapter built in doBusiness reads directly. The add button checks
 * those flags, so what it does depends on the latest user-detail answer. Tapping a card opens an
 * unbind popup for that card's id. A "RefreshMyBankCardList" string on the event bus reloads the
 * list, and every launch of another screen first passes a double-click check.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Bank;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DRealNameActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopSetPwdNotice;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopUnbindCard;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.bumptech.glide.Glide;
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

public class DBankCardActivity extends BaseActivity {
    ImageView iv_back;
    LinearLayout ll_nodata;
    TextView tv_add;
    RecyclerView rv_bankcard;
    CommonAdapter<Bank> adapterOrder;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter's
     * reference stays valid across reloads.
     */
    List<Bank> orderList = new ArrayList<Bank>();
    /**
     * Starts as "" so a tap on add before getUserInfo answers is treated as not verified and shows
     * the real-name prompt. Only "1" counts as verified.
     */
    String realnameAuth="";
    /**
     * Filled only from getUserInfo's success answer. The add button compares it with "false".
     */
    String hasCashPassword;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_bankcard;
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
        tv_add = $(R.id.tv_add);
        rv_bankcard = $(R.id.rv_bankcard);
        ll_nodata = $(R.id.ll_nodata);
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                finish();
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Checks run in order: real-name verification first, then cash password, and
                    // only then the add-card screen opens.
                    if (!realnameAuth.equals("1")) {
                        new ToastDialogTileInfo(DBankCardActivity.this, "实名认证提示", "您还没有实名认证，通过认证后才可以使用此功能，请前往认证。", "取消", "去认证", new ToastDialogTileInfo.LeftListener() {
                            @Override
                            public void onClick1(View view) {
                            }
                        }, new ToastDialogTileInfo.RightListener() {
                            @Override
                            public void onClick2(View view) {
                                startActivity(DRealNameActivity.class);
                            }
                        }).show();
                        // Returning here keeps the password check and the add screen from running
                        // for an unverified user. The dialog's "去认证" button leads to
                        // DRealNameActivity instead.
                        return;
                    }
                    if (hasCashPassword.equals("false")) {
                        // The notice popup is anchored to the add button itself.
                        new PopSetPwdNotice(DBankCardActivity.this).show(tv_add);
                        return;
                    }
                    tv_add.setEnabled(false);
                    startActivity(DAddBankCardActivity.class);
                    tv_add.setEnabled(true);
            }
        });
    }


    @Override
    public void doBusiness(Context mContext) {
        int orientation = LinearLayoutManager.VERTICAL;
        rv_bankcard.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        // The adapter renders orderList by reference. getCardInfo changes that same list and then
        // notifies the adapter.
        adapterOrder = new CommonAdapter<Bank>(this, R.layout.d_ui_mycard_listitem,
                orderList) {
            @Override // com.zhy.adapter.recyclerview.CommonAdapter
            protected void convert(ViewHolder holder, Bank results, int position) {
                holder.setText(R.id.tv_bankname, results.getBankName());
                // Masks the card number and keeps only its last four characters. For example,
                // "6222020200012345678" is shown as "****  ****  ****  5678".
                holder.setText(R.id.tv_cardno,"****  ****  ****  "+results.getCardNo().substring(results.getCardNo().length()-4,results.getCardNo().length()));
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row's click listener captures that row's Bank, so the popup gets
                        // the id of the card that was tapped.
                        new PopUnbindCard(DBankCardActivity.this,results.getId()).show(rv_bankcard);
                    }
                });
                // The icon is fetched by file id from the common image endpoint and loaded into
                // both logo views. The load is skipped when no icon id is set.
                if (EmptyUtils.isNotEmpty(results.getBankIcon())){
                    Glide.with(DBankCardActivity.this).load(AppApi.url + "/common/getImage?fileId=" + results.getBankIcon())
                            .into(((ImageView)holder.getView(R.id.iv_logo)));
                    Glide.with(DBankCardActivity.this).load(AppApi.url + "/common/getImage?fileId=" + results.getBankIcon())
                            .into(((ImageView)holder.getView(R.id.iv_logo2)));
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the inflated row for the autolayout screen adaptation before the base
                // adapter's own hook runs.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_bankcard.setAdapter(adapterOrder);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every return to this screen, for example after finishing real-name
        // verification or adding a card. The flags and the list therefore reflect that step.
        getUserInfo();
        getCardInfo();
    }

    public void getCardInfo() {
        // The progress dialog is dismissed at the end of onSuccess on every code path, and also in
        // onError.
        showProgressDialog();
        AppApi.getInstance().getBankCardListNoPage(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // Code "0" is success. The token-expired code logs the user out, and any other
                // code shows the server's msg if it has one.
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(data)) {
                            String list = GsonUtil.getFieldValue(data, "list");
                            if (EmptyUtils.isNotEmpty(orderList)) {
                                // Old rows are dropped before the new page is added, so a reload
                                // never duplicates cards.
                                orderList.clear();
                            }
                            if (EmptyUtils.isNotEmpty(list)) {
                                List<Bank> lists = GsonUtil.jsonToArrayList(list, Bank.class);
                                orderList.addAll(lists);
                                adapterOrder.notifyDataSetChanged();
                            }
                        }
                    }
                    // The empty-state layout follows the list size after the update: visible for 0
                    // cards, hidden otherwise.
                    if (orderList.size()>0){
                        ll_nodata.setVisibility(View.GONE);
                    }else {
                        ll_nodata.setVisibility(View.VISIBLE);
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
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


    public void getUserInfo(){
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code=GsonUtil.getFieldValue(s,"code");
                if (code.equals("0")){
                    String data=GsonUtil.getFieldValue(s,"data");
                    // String.valueOf turns a null lookup into the text "null". That value is not
                    // "false", so it does not trigger the set-password popup.
                    hasCashPassword=String.valueOf(GsonUtil.getFieldValue(data,"hasCashPassword"));
                    realnameAuth=GsonUtil.getFieldValue(data,"realnameAuth");
                }else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg"))){
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s,"msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg){
        // Socket messages are passed to the base class's notice popup, using the back button as
        // the anchor view.
        PopupNoticeWindowMana(msg,iv_back);
    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        // Other screens post this string after changing cards, and it reloads the list here
        // without waiting for onResume.
        if (msg.equals("RefreshMyBankCardList")) {
            getCardInfo();
        }
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Android's startActivity passes through startActivityForResult, so launches made here are
        // dropped when the double-click check rejects them.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
