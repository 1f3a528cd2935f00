/*
 * Lets the user pick Alipay or WeChat as the withdrawal channel. If the chosen account is not
 * bound yet, it runs that channel's binding flow before opening the amount screen. The fields
 * ifBindAli, ifBindWechat and isAliPayCashAccountCertified are shared state: getUserInfo refills
 * them on every onResume and after each successful bind, and the click handlers read them. Alipay
 * binding goes getAliLogin → authRunnable on a worker thread → aliBind → getUserInfo. WeChat
 * binding sends an SDK request whose result comes back as an EventBus SocketMsg, which onEvent
 * passes to bindWechat. Every server call maps the tokenDespire code to ExitLogin and shows the
 * server's msg for any other non-"0" code.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopAliRealname;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopNotice;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DWithdrawThreeActivity extends BaseActivity {

    /**
     * Holds "true" or "false" as set by getUserInfo and stays null until the first response
     * arrives; the Alipay row opens the withdraw screen only when it equals "true".
     */
    String ifBindAli;
    String ifBindWechat;
    ImageView iv_comment;
    ImageView iv_back;
    RelativeLayout rl_ali;
    RelativeLayout rl_wechat;
    /**
     * Starts empty so the "F" comparison in the click handler has a value before the first
     * response; only "F" is treated as not real-name verified.
     */
    String isAliPayCashAccountCertified = "";//是否实名支付宝账号
    /**
     * Set only after a successful Alipay bind and cleared by the next getUserInfo success, so the
     * real-name notice appears once after binding rather than on every resume.
     */
    boolean isShowPop = false;//是否显示提示框

    @Override
    public int bindLayout() {
        return R.layout.d_ui_withdrawthree;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    /**
     * Looks up the rows and icons that setListener wires up, so these lookups must run before
     * setListener.
     */
    @Override
    public void initView() {
        iv_comment = (ImageView) $(R.id.iv_comment);
        iv_back = (ImageView) $(R.id.iv_back);
        rl_ali = (RelativeLayout) $(R.id.rl_ali);
        rl_wechat = (RelativeLayout) $(R.id.rl_wechat);
    }

    @Override
    public void setListener() {
        if (EmptyUtils.isNotEmpty(rl_ali)) {
            rl_ali.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three outcomes: bound and "F" shows the real-name popup; bound otherwise
                    // opens the withdraw screen; unbound offers to start Alipay authorization.
                    if (EmptyUtils.isNotEmpty(ifBindAli) && ifBindAli.equals("true")) {//已绑定
                        if (isAliPayCashAccountCertified.equals("F")) {//支付宝未实名
                            PopAliRealname popAliRealname = new PopAliRealname(DWithdrawThreeActivity.this);
                            popAliRealname.show(rl_ali);
                        } else {
                            Intent intent = new Intent(DWithdrawThreeActivity.this, DWithdrawMoneyActivity.class);
                            // The withdraw screen receives "1" for Alipay here and "2" for WeChat
                            // in the other handler.
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        }
                    } else {
                        new ToastDialogTileInfo(DWithdrawThreeActivity.this, "绑定支付宝提示", "您还没有绑定支付宝账号，请前往支付宝绑定后提现。", "取消"
                                , "去绑定", new ToastDialogTileInfo.LeftListener() {
                            @Override
                            public void onClick1(View view) {

                            }
                        }, new ToastDialogTileInfo.RightListener() {
                            @Override
                            public void onClick2(View view) {
                                // Keeps the row disabled while the auth-info request is in flight;
                                // both callbacks of getAliLogin enable it again.
                                rl_ali.setEnabled(false);
                                getAliLogin();
                            }
                        }).show();
                    }
                }
            });
        }
        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling equals on the literal keeps a null ifBindWechat (before the first load)
                // on the unbound branch.
                if ("true".equals(ifBindWechat)) {
                    Intent intent = new Intent(DWithdrawThreeActivity.this, DWithdrawMoneyActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                } else {
                    new ToastDialogTileInfo(DWithdrawThreeActivity.this, "绑定微信账号提示", "您还没有绑定微信账号，请前往微信绑定后提现。", "取消"
                            , "去绑定", new ToastDialogTileInfo.LeftListener() {
                        @Override
                        public void onClick1(View view) {

                        }
                    }, new ToastDialogTileInfo.RightListener() {
                        @Override
                        public void onClick2(View view) {
                            // ShareSDK reports whether a usable WeChat client is installed;
                            // without one, only a notice is shown.
                            boolean clientValid = ShareSDK.getPlatform(Wechat.NAME).isClientValid();
                            if (!clientValid) {
                                new ToastDialogNoTitle(DWithdrawThreeActivity.this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                                    @Override
                                    public void onClick2(View view) {

                                    }
                                }).show();
                            } else {
                                // send oauth request
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                // The result does not come back here; it arrives later as a
                                // SocketMsg that onEvent passes to bindWechat.
                                BaseApplication.api.sendReq(req);
                            }
                        }
                    }).show();
                }

            }
        });
        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DWithdrawRuleActivity.class);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }

    //获取支付宝授权参数
    public void getAliLogin() {
        // Fetches the signed authInfo string from the server, then hands it to authRunnable on a
        // new thread.
        AppApi.getInstance().alipayAuthInfo(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    if (IsInstallWeChatOrAliPay.checkAliPayInstalled(DWithdrawThreeActivity.this)) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            // Kept in a field because authRunnable reads it from the worker
                            // thread.
                            authInfo = GsonUtil.getFieldValue(data, "authInfo");
                            // AuthTask.authV2 blocks until the user finishes in Alipay, so it runs
                            // off the main thread.
                            new Thread(authRunnable).start();
                        }
                    } else {
                        new ToastDialogNoTitle(DWithdrawThreeActivity.this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View view) {

                            }
                        }).show();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    //token失效
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // This runs as soon as the auth-info response is handled, before authorization
                // finishes; aliBind disables the row again once an auth code exists.
                rl_ali.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_ali.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    private String authInfo = "";

    Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            // Gives the worker thread a message queue so Looper-bound calls made from it, such as
            // the failure toast, have one to use.
            Looper.prepare();

            // 构造AuthTask 对象
            AuthTask authTask = new AuthTask(DWithdrawThreeActivity.this);
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(authInfo, true);
            Map<String, String> authResult = new HashMap<>(16);
            // The result is parsed as &-separated key=value pairs; for example "a=1&auth_code=X"
            // yields {a=1, auth_code=X}. A string with no '&' counts as failure.
            String s = result.get("result");
            String[] split = s.split("&");
            if (split.length > 1) {//说明授权成功
                for (String s1 : split) {
                    String[] split1 = s1.split("=");
                    authResult.put(split1[0], split1[1]);
                }
                aliBind(authResult.get("auth_code") + "");
            } else {
                showToast("授权失败");
            }

            Looper.loop();
        }
    };

    //绑定支付宝
    public void aliBind(String authCode) {
        // aliBind is called from the worker thread, so the view change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_ali.setEnabled(false);
            }
        });
        // The request body is a JSON object with a single authCode field, built by string
        // concatenation.
        String s = "{\"authCode\": \"" + authCode + "\"}";
        AppApi.getInstance().bindAli(s, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("支付宝绑定成功");
                    // Arms the one-shot notice so the refresh that follows can warn if the newly
                    // bound account is unverified.
                    isShowPop = true;
                    getUserInfo();
                } else if (code.equals(AppApi.tokenDespire)) {
                    //token失效
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                rl_ali.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_ali.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the binding flags current after returning from other
        // screens.
        getUserInfo();
    }

    //获取用户信息
    public void getUserInfo() {
        // Dismissed in both the success and the error callback.
        showProgressDialog();
        AppApi.getInstance().selectWithdraw(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // Binding state comes from whether each channel's minimum-norm field is
                    // non-empty, not from a dedicated flag.
                    String aliPayMinNorm = GsonUtil.getFieldValue(data, "aliPayMinNorm");
                    String weixinMinNorm = GsonUtil.getFieldValue(data, "weixinMinNorm");
                    if (EmptyUtils.isNotEmpty(aliPayMinNorm)) {
                        ifBindAli = "true";
                    } else {
                        ifBindAli = "false";
                    }
                    if (EmptyUtils.isNotEmpty(weixinMinNorm)) {
                        ifBindWechat = "true";
                    } else {
                        ifBindWechat = "false";
                    }
                    isAliPayCashAccountCertified = GsonUtil.getFieldValue(data, "isAliPayCashAccountCertified");
                    // For example, right after a bind with "F" the PopNotice shows; on a later
                    // resume isShowPop is false, so it does not.
                    if (isAliPayCashAccountCertified.equals("F") && isShowPop) {
                        PopNotice popNotice = new PopNotice(DWithdrawThreeActivity.this
                                , "由于支付宝限制，仅支持提现到已实名支付宝账号，当前账号未实名无法提现，请更换支付宝账号或实名后提现。");
                        popNotice.show(rl_ali);
                    }
                    isShowPop = false;
                } else if (code.equals(AppApi.tokenDespire)) {
                    //token失效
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Every SocketMsg goes to the base-class notice handler, anchored at iv_back, before the
        // code is checked.
        PopupNoticeWindowMana(msg, iv_back);
        if (msg.getCode().equals("55555")) {//微信授权返回的code
            String data = msg.getData();
            bindWechat(data);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        // The "ReBindAliPay" string event restarts Alipay authorization directly, skipping the
        // bind-confirmation dialog.
        if (msg.equals("ReBindAliPay")) {//重新绑定支付宝
            getAliLogin();
        }
    }

    /**
     * 防止重复点击
     *
     * @param intent
     * @param options
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity routes startActivity through this method, so every launch from this screen
        // passes through CheckDoubleUtil, which decides per intent whether it proceeds.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    //绑定微信
    public void bindWechat(String codes) {
        // Stays disabled until the bind response or error arrives.
        rl_wechat.setEnabled(false);
        String s = "{\"code\": \"" + codes + "\"}";
        AppApi.getInstance().bindWechat(s, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("微信绑定成功");
                    // Unlike the Alipay bind, this refresh does not set isShowPop, so no notice
                    // follows a WeChat bind.
                    getUserInfo();
                } else if (code.equals(AppApi.tokenDespire)) {
                    //token失效
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                rl_wechat.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_wechat.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

}
