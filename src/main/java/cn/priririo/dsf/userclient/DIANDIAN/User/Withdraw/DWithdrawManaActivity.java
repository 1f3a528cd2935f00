/*
 * Shows one bound payout account and lets the user unbind it or, for Alipay, switch it. doBusiness
 * loads the withdraw settings and displays the channel's account. unbind runs only after the
 * confirm dialog's right button and calls the channel's unbind endpoint. Results go back through
 * EventBus string posts rather than activity results, and the screen finishes after posting. The
 * bundle's type decides the title, the visible buttons, the account field and the endpoint; any
 * value other than "1" is treated as WeChat.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提现账号管理, opened from DWithdrawSettingActivity for a bound account: type "1" Alipay, "2"
 * WeChat. Unbinding posts "UnbindSuccess" and changing the Alipay account posts "ReBindAliPay";
 * the settings screen refreshes or authorizes again on them.
 */
public class DWithdrawManaActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_title, tv_account, tv_change, tv_unbind;
    /**
     * Empty when the bundle gives none, which takes the WeChat path everywhere below.
     */
    String type = "";

    @Override
    public int bindLayout() {
        return R.layout.d_withdraw_mana;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle params) {
        // A null bundle or an empty "type" keeps the default.
        if (EmptyUtils.isNotEmpty(params) && EmptyUtils.isNotEmpty(params.getString("type"))) {
            type = params.getString("type");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Socket notices are shown as a popup through PopupNoticeWindowMana, with iv_back passed
        // in.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        tv_title = (TextView) $(R.id.tv_title);
        tv_account = (TextView) $(R.id.tv_account);
        tv_change = (TextView) $(R.id.tv_change);
        tv_unbind = (TextView) $(R.id.tv_unbind);
        tv_title.setText(type.equals("1") ? "支付宝账号管理" : "微信账号管理");
        // Only Alipay has a re-authorization flow behind "ReBindAliPay".
        tv_change.setVisibility(type.equals("1") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing changes on the server here; this screen only posts the event and closes.
                EventBus.getDefault().post("ReBindAliPay");
                finish();
            }
        });
        tv_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the right button leads to unbind(); the left listener has an empty body.
                new ToastDialogNoInfo(DWithdrawManaActivity.this, "解绑后将无法提现到此账号，确定要解绑吗？", "取消", "确认解绑", new ToastDialogNoInfo.LeftListener() {
                    @Override
                    public void onClick1(View v) {

                    }
                }, new ToastDialogNoInfo.RightListener() {
                    @Override
                    public void onClick2(View v) {
                        unbind();
                    }
                }).show();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        showProgressDialog();
        AppApi.getInstance().selectWithdraw(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // The field is chosen by type: aliPayCashAccount for "1", and
                    // weixinCashAccount for anything else.
                    String account = GsonUtil.getFieldValue(data, type.equals("1") ? "aliPayCashAccount" : "weixinCashAccount");
                    String name = type.equals("1") ? "支付宝账号" : "微信账号";
                    // An empty account shows the bare channel name, such as 微信账号; a present
                    // account is appended in brackets after the name.
                    tv_account.setText(EmptyUtils.isNotEmpty(account) ? name + "(" + account + ")" : name);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // Closed after every reply branch.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure keeps the screen open, with the account text left as it was.
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    //解绑
    public void unbind() {
        // Disabled for the length of the request so a second confirm cannot unbind twice; both
        // reply paths enable it again.
        tv_unbind.setEnabled(false);
        showProgressDialog();
        // One callback serves both endpoints, so success and failure are handled the same way for
        // Alipay and WeChat.
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                dismissProgressDialog();
                tv_unbind.setEnabled(true);
                if (code.equals("0")) {
                    showToast(type.equals("1") ? "支付宝解绑成功" : "微信解绑成功");
                    // Posted only on a "0" reply; any other reply keeps the screen open.
                    EventBus.getDefault().post("UnbindSuccess");
                    finish();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure enables the button again so the user can retry.
                tv_unbind.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        };
        // Only "1" calls unbindAli; every other type, including the empty default, calls
        // unbindWechat.
        if (type.equals("1")) {
            AppApi.getInstance().unbindAli(callback);
        } else {
            AppApi.getInstance().unbindWechat(callback);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void widgetClick(View view) {
    }
}
