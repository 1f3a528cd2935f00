/*
 * Shows the user's Alipay and WeChat withdrawal accounts and lets the user bind or manage each
 * one. On start, doBusiness calls getUserInfo, which sets ifBindAli and ifBindWechat from the
 * server's withdrawal settings and relabels both rows. Tapping an unbound Alipay row fetches an
 * auth string, runs the Alipay SDK on a worker thread, extracts auth_code and posts it through
 * aliBind. Tapping an unbound WeChat row only sends an auth request; binding happens later, when a
 * SocketMsg event delivers the code to bindWechat. Successful binds and unbind events all end in
 * getUserInfo, which also consumes the isAuth flag set by aliBind.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopNotice;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提现设置
 */
public class DWithdrawSettingActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_ali, tv_action_ali, tv_wechat, tv_action_wechat;
    RelativeLayout rl_ali, rl_wechat;
    /**
     * Holds "true" or "false" only after getUserInfo succeeds; until then the empty value fails
     * the equals("true") checks, so a tap takes the binding branch.
     */
    String ifBindWechat = "";
    String ifBindAli = "";
    //支付宝授权信息
    private String authInfo = "";
    //是否刚进行支付宝授权
    boolean isAuth = false;

    @Override
    public View bindView() {
        // Returns no view; the screen's content is given by the resource id from bindLayout
        // instead.
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.d_withdraw_setting;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        tv_ali = (TextView) $(R.id.tv_ali);
        tv_action_ali = (TextView) $(R.id.tv_action_ali);
        tv_wechat = (TextView) $(R.id.tv_wechat);
        tv_action_wechat = (TextView) $(R.id.tv_action_wechat);
        rl_ali = (RelativeLayout) $(R.id.rl_ali);
        rl_wechat = (RelativeLayout) $(R.id.rl_wechat);
    }

    @Override
    public void setListener() {
        // Each row opens the management screen when its account is bound and starts a binding flow
        // when it is not; taps are accepted only when isClickFast returns true.
        if (EmptyUtils.isNotEmpty(rl_ali)) {
            rl_ali.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickFast()) {
                        if (ifBindAli.equals("true")) {
                            Intent intent = new Intent(DWithdrawSettingActivity.this, DWithdrawManaActivity.class);
                            // DWithdrawManaActivity gets type "1" from the Alipay row and "2" from
                            // the WeChat row.
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        } else {
                            // The row stays disabled while the auth-info request is in flight;
                            // both callbacks in getAliLogin re-enable it, which blocks a second
                            // concurrent request.
                            rl_ali.setEnabled(false);
                            getAliLogin();
                        }
                    }
                }
            });
        }
        if (EmptyUtils.isNotEmpty(rl_ali)) {
            rl_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickFast()) {
                        if (ifBindWechat.equals("true")) {
                            //点击管理
                            Intent intent = new Intent(DWithdrawSettingActivity.this, DWithdrawManaActivity.class);
                            intent.putExtra("type", "2");
                            startActivity(intent);
                        } else {
                            //是否安装微信
                            if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                                new ToastDialogNoTitle(DWithdrawSettingActivity.this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                                    @Override
                                    public void onClick2(View v) {

                                    }
                                }).show();
                            } else {
                                //点击绑定
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                BaseApplication.api.sendReq(req);
                            }
                        }
                    }
                }
            });
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    //获取支付宝授权信息
    public void getAliLogin() {
        // A response code of "0" means success, AppApi.tokenDespire forces logout, and any other
        // code shows the server's msg if one is present.
        AppApi.getInstance().alipayAuthInfo(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // Whether Alipay is installed is checked only after the server replies, so the
                    // not-installed dialog appears after a network round trip.
                    if (IsInstallWeChatOrAliPay.checkAliPayInstalled(DWithdrawSettingActivity.this)) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            // authInfo is written before start(), so the new thread reads this
                            // value through the happens-before edge of Thread.start.
                            authInfo = GsonUtil.getFieldValue(data, "authInfo");
                            Thread authThread = new Thread(authRunnable);
                            authThread.start();
                        }
                    } else {
                        new ToastDialogNoTitle(DWithdrawSettingActivity.this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View v) {

                            }
                        }).show();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Reached on every success branch, including an empty data field, so the row never
                // stays disabled after a reply.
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


    /**
     * 支付宝授权线程
     */
    Runnable authRunnable = new Runnable() {

        @Override
        public void run() {
            Looper.prepare();//子线程中弹出Toast需要Looper
            // authV2 blocks until the user leaves the Alipay flow, which is why this runs on its
            // own thread rather than in the network callback.
            AuthTask authTask = new AuthTask(DWithdrawSettingActivity.this);
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(authInfo, true);
            // The result string is read as key=value pairs joined by '&'. For example,
            // "a=1&auth_code=X" splits into "a=1" and "auth_code=X", giving a map in which
            // auth_code is "X".
            Map<String, String> map = new HashMap<String, String>(16);
            String s = result.get("result");
            String[] split = s.split("&");
            // A result with no '&' has a single segment and is treated as a failed authorization.
            if (split.length > 1) {
                for (String value : split) {
                    String[] split1 = value.split("=");
                    map.put(split1[0], split1[1]);
                }
                String authorization_code = map.get("auth_code");
                aliBind(authorization_code + "");
            } else {
                // The failure toast is posted to the UI thread because this code runs on the
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("授权失败");
                    }
                });
            }
            // The toast above is shown on the UI thread, and this looper is quit first so that
            // Looper.loop returns and the worker thread ends after authorization.
            Looper.myLooper().quit();
            Looper.loop();
        }
    };

    //绑定支付宝
    public void aliBind(String authCode) {
        // aliBind is entered from authRunnable's worker thread, so the view change is posted to
        // the UI thread instead of being made directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_ali.setEnabled(false);
            }
        });
        // The request body is a JSON object with one field, authCode.
        JsonObject body = new JsonObject();
        body.addProperty("authCode", authCode);
        AppApi.getInstance().bindAli(body.toString(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("支付宝绑定成功");
                    // isAuth tells the next getUserInfo call to show the real-name notice when
                    // needed; getUserInfo clears it after any successful reply.
                    isAuth = true;
                    getUserInfo();
                } else if (code.equals(AppApi.tokenDespire)) {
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


    //绑定微信
    public void bindWechat(String code) {
        // bindWechat is reached from a MAIN-thread event handler, so the view is changed directly
        // here.
        rl_wechat.setEnabled(false);
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        AppApi.getInstance().bindWechat(body.toString(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Inside this callback, code is the response status and shadows the WeChat code
                // parameter of bindWechat.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("微信绑定成功");
                    getUserInfo();
                } else if (code.equals(AppApi.tokenDespire)) {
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


    @Override
    public void doBusiness(Context mContext) {
        // Initial load of the binding state and account labels.
        getUserInfo();
    }

    /*
    * 处理EventBus***************************************************************************************************************
    * */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event_type) {
        // String events are compared independently; a refresh follows an unbind, and ReBindAliPay
        // restarts the Alipay flow through getAliLogin.
        if (event_type.equals("UnbindSuccess")) { //解绑成功
            getUserInfo();
        }
        if (event_type.equals("ReBindAliPay")) { //重新绑定支付宝
            getAliLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Every socket message goes to PopupNoticeWindowMana, anchored on iv_back, before the
        // WeChat bind code is checked.
        PopupNoticeWindowMana(msg, iv_back);
        if (msg.getCode().equals("55555")) {  //微信绑定
            bindWechat(msg.getData());
        }
    }


    /*
    * 是否允许跳转Activity********************************************************************************************************************
    * */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Android's Activity.startActivity routes through this method, so the management-screen
        // launches above also pass through CheckDoubleUtil and are dropped when it returns false.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    //获取用户信息
    public void getUserInfo() {
        // The progress dialog is dismissed in both the success and error callbacks.
        showProgressDialog();
        AppApi.getInstance().selectWithdraw(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    String aliPayCashAccount = GsonUtil.getFieldValue(data, "aliPayCashAccount");
                    String weixinCashAccount = GsonUtil.getFieldValue(data, "weixinCashAccount");
                    String aliPayMinNorm = GsonUtil.getFieldValue(data, "aliPayMinNorm");
                    String weixinMinNorm = GsonUtil.getFieldValue(data, "weixinMinNorm");
                    // Bound state comes from whether a minimum-norm value is present, not from the
                    // account fields, which are used only for the labels.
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
                    //按钮显示文字
                    if (ifBindAli.equals("true")) {
                        tv_action_ali.setText("去管理");
                    } else {
                        tv_action_ali.setText("去绑定");
                    }

                    if (ifBindWechat.equals("true")) {
                        tv_action_wechat.setText("去管理");
                    } else {
                        tv_action_wechat.setText("去绑定");
                    }

                    //如果是实名身份验证未通过
                    if (GsonUtil.getFieldValue(data, "isAliPayCashAccountCertified").equals("F") && isAuth) {
                        new PopNotice(DWithdrawSettingActivity.this, "由于支付宝限制，仅支持提现到已实名支付宝账号，当前账号未实名无法提现，请更换支付宝账号或实名后提现。").show(rl_ali);
                    }
                    //显示
                    if (EmptyUtils.isNotEmpty(aliPayCashAccount)) {
                        tv_ali.setText("支付宝账号(" + aliPayCashAccount + ")");
                    } else {
                        tv_ali.setText("支付宝账号");
                    }
                    if (EmptyUtils.isNotEmpty(weixinCashAccount)) {
                        tv_wechat.setText("微信账号(" + weixinCashAccount + ")");
                    } else {
                        tv_wechat.setText("微信账号");
                    }
                    // Cleared so that later refreshes, such as those after unbinding, do not show
                    // the real-name notice again.
                    isAuth = false;
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    // For codes other than "0", the labels and bind flags keep their previous
                    // values.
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
}
