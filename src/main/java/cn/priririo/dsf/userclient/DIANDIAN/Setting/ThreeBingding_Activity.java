/*
 * Shows whether the user's WeChat and Alipay accounts are linked to the current account, and lets
 * the user link or unlink each one. doBusiness calls getData, which reads the user detail from the
 * server, sets the bindWe and bindAli flags and restyles the two buttons. A tap on a row either
 * confirms and sends an unbind request, or starts that platform's authorization. For WeChat, a
 * SendAuth request goes out and its code returns later through onEvent into bindWechat. For
 * Alipay, getAliLogin fetches authInfo, then authRunnable runs AuthTask on a worker thread and
 * passes the auth_code to aliBind. Every successful bind or unbind calls getData again, so the
 * flags and labels follow the server's state.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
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

/**
 * Of the BaseActivity hooks filled in here, initView, setListener and doBusiness do the work,
 * while initParms and widgetClick are left empty.
 */
public class ThreeBingding_Activity extends BaseActivity {

    private ImageView img_title_return;
    private TextView tv_title_name;
    private RelativeLayout rl_wechat;
    private RelativeLayout rl_alipy;
    private TextView tv_title_right;
    /**
     * Signed authorization string from the server: getAliLogin writes it on the main thread before
     * starting the worker thread, and authRunnable reads it there.
     */
    private String authInfo = "";
    private String realnameAuth = "";
    private TextView tv_wechat;
    private TextView tv_ali;
    /**
     * Set only by getData from the server's ifBindAli; false until the first successful reply, so
     * a tap before then starts binding, not unbinding.
     */
    boolean bindAli;
    /**
     * Set only by getData from ifBindWechat; the WeChat row's click handler reads it to choose
     * between the unbind dialog and a new authorization.
     */
    boolean bindWe = false;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {

        return R.layout.three_binding_activity;
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("第三方账号绑定");
        rl_wechat = $(R.id.rl_wechat);
        rl_alipy = $(R.id.rl_alipy);
        tv_title_right = $(R.id.tv_title_right);
        tv_wechat = $(R.id.tv_wechat);
        tv_ali = $(R.id.tv_ali);
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Runs on the main thread, so bindWechat can touch views directly; messages with other codes
     * skip binding but still reach PopupNoticeWindowMana below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msgEvent) {
        String action = msgEvent.getCode();
        // WeChat authorization result
        if (action.equals("55555")) {
            String data = msgEvent.getData();
            // The event data is used as the WeChat authorization code and sent unchanged to the
            // server.
            bindWechat(data);
        }

        PopupNoticeWindowMana(msgEvent, tv_title_name);
    }

    @Override
    public void setListener() {
        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag reflects the last getData reply, not the live server state, so after a
                // failed refresh it can be out of date.
                if (bindWe) {
                    new ToastDialogNoInfo(ThreeBingding_Activity.this, "解绑后将无法使用此微信账号登录当前账户，确定要解绑吗？", "取消", "确认解绑", new ToastDialogNoInfo.LeftListener() {
                        @Override
                        public void onClick1(View v) {

                        }
                    }, new ToastDialogNoInfo.RightListener() {
                        @Override
                        public void onClick2(View v) {
                            unbindWechat();
                        }

                    }).show();
                } else {
                    // ShareSDK reports whether the WeChat client is installed and usable; without
                    // it the authorization request could not be handled, so only a notice dialog
                    // is shown.
                    boolean wxClientValid = ShareSDK.getPlatform(Wechat.NAME).isClientValid();
                    if (wxClientValid == false) {
                        new ToastDialogNoTitle(ThreeBingding_Activity.this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View v) {

                            }
                        }).show();
                    } else {
                        // The reply to this request is not returned here; it comes back as a
                        // SocketMsg with code "55555", which onEvent turns into a bindWechat call.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        BaseApplication.api.sendReq(req);
                    }
                }
            }
        });


        rl_alipy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindAli) {
                    new ToastDialogNoInfo(ThreeBingding_Activity.this, "解绑后将无法使用此支付宝账号登录当前账户，确定要解绑吗？", "取消", "确认解绑", new ToastDialogNoInfo.LeftListener() {
                        @Override
                        public void onClick1(View v) {

                        }
                    }, new ToastDialogNoInfo.RightListener() {
                        @Override
                        public void onClick2(View v) {
                            unbindAli();
                        }

                    }).show();
                } else {
                    // The row stays disabled while the authInfo request is in flight, so repeated
                    // taps cannot start parallel requests; getAliLogin turns it back on in both
                    // callbacks.
                    rl_alipy.setEnabled(false);
                    getAliLogin();
                }
            }
        });
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Asks the server for the Alipay authInfo. Code "0" with Alipay installed and non-empty data
     * starts the authorization thread. AppApi.tokenDespire logs the user out, any other code shows
     * the server's msg if there is one, and a network error shows KeyParams.NotWork.
     */
    public void getAliLogin() {
        AppApi.getInstance().alipayAuthInfo(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    boolean installed = IsInstallWeChatOrAliPay.checkAliPayInstalled(ThreeBingding_Activity.this);
                    if (installed) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            // Stored in the field rather than passed along, because authRunnable
                            // takes no arguments and reads authInfo when it runs.
                            authInfo = GsonUtil.getFieldValue(data, "authInfo");
                            Thread authThread = new Thread(authRunnable);
                            authThread.start();
                        }
                    } else {
                        new ToastDialogNoTitle(ThreeBingding_Activity.this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View v) {

                            }
                        }).show();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // The same code check recurs in every request below: AppApi.tokenDespire sends
                    // the user through ExitLogin instead of showing a message.
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Reached on every success-path outcome, including the one that has just started
                // the auth thread, so the row is usable again as soon as the server replies.
                rl_alipy.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_alipy.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    Runnable authRunnable = new Runnable() {

        @Override
        public void run() {
            // Alipay's authV2 blocks until the user leaves the Alipay flow, so this runs on its
            // own thread. A Looper is prepared here because Handler-based calls made from this
            // thread need one; it is quit before the loop at the end, so the thread ends.
            Looper.prepare();
            // 构造AuthTask 对象
            AuthTask authTask = new AuthTask(ThreeBingding_Activity.this);
            // 调用授权接口，获取授权结果
            Map<String, String> authResult = authTask.authV2(authInfo, true);

            // Parses Alipay's result string into key/value pairs. For example,
            // "success=true&auth_code=AB12&result_code=200" gives three entries with auth_code
            // mapped to "AB12". A result with no '&' splits into one piece and is treated as a
            // failed authorization.
            Map<String, String> resultMap = new HashMap<String, String>(16);
            //获取authCode
            String result = authResult.get("result");
            String resultSplit[] = result.split("&");
            if (resultSplit.length > 1) {
                for (String aResultSplit : resultSplit) {
                    // The limit of 2 splits only at the first '=', so a value that itself contains
                    // '=' stays whole: "k=a=b" gives key "k" and value "a=b".
                    String[] tempSplit = aResultSplit.split("=", 2);
                    resultMap.put(tempSplit[0], tempSplit[1]);
                }
                String authCode = resultMap.get("auth_code");
                // A missing auth_code counts as a failed authorisation.
                if (authCode != null) {
                    // Still on the worker thread here; aliBind posts its own view change to the UI
                    // thread before sending the request.
                    aliBind(authCode);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("授权失败");
                        }
                    });
                }
            } else {
                // Toasts must be shown from the UI thread, so both failure branches post their
                // message through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("授权失败");
                    }
                });
            }
            // The looper is quit first, so loop() returns and the thread ends.
            Looper.myLooper().quit();
            Looper.loop();
        }
    };

    /**
     * Sends the WeChat code to the server to link the account. The progress dialog opened here is
     * dismissed in both callbacks, and success triggers getData so the buttons switch to the
     * unbind state.
     */
    public void bindWechat(String data) {
        rl_alipy.setEnabled(false);
        showProgressDialog();
        // The JSON body is built by string concatenation, so a code "abc" becomes {"code": "abc"}
        // with the code inserted unescaped.
        AppApi.getInstance().bindWechat("{\"code\": \"" + data + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("微信绑定成功");
                    getData();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                rl_alipy.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_alipy.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });

    }

    /**
     * Removes the WeChat link on the server after the user confirms in the dialog. The row and
     * progress dialog are restored in both callbacks, and success calls getData to flip bindWe
     * back to false.
     */
    public void unbindWechat() {
        rl_wechat.setEnabled(false);
        showProgressDialog();
        AppApi.getInstance().unbindWechat(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("微信解绑成功");
                    getData();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
                rl_wechat.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_wechat.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });

    }

    /**
     * Alipay counterpart of unbindWechat: the row is disabled and a progress dialog shown until
     * the reply, then getData refreshes bindAli and the label.
     */
    public void unbindAli() {
        rl_alipy.setEnabled(false);
        showProgressDialog();
        AppApi.getInstance().unbindAli(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("支付宝解绑成功");
                    getData();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
                rl_alipy.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_alipy.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Called from the authRunnable thread, so the view change is posted with runOnUiThread, while
     * the network request is issued directly from that thread. Unlike the other requests, no
     * progress dialog is shown.
     */
    public void aliBind(String authCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_alipy.setEnabled(false);
            }
        });
        // As with bindWechat, the body is built by concatenation: authCode "AB12" becomes
        // {"authCode": "AB12"}.
        AppApi.getInstance().bindAli("{\"authCode\": \"" + authCode + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("支付宝绑定成功");
                    getData();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                rl_alipy.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_alipy.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Reloads the user detail and derives both link states from it. Both rows stay disabled until
     * a reply or an error arrives, so no bind or unbind can start while the flags are being
     * replaced. If data is empty, the flags and labels keep their previous values.
     */
    public void getData() {
        rl_alipy.setEnabled(false);
        rl_wechat.setEnabled(false);
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String ifBindAli = GsonUtil.getFieldValue(data, "ifBindAli");
                        String ifBindWechat = GsonUtil.getFieldValue(data, "ifBindWechat");
                        // Only the exact string "true" counts as linked; "false", "TRUE" or any
                        // other value sets the unlinked state with the blue "去绑定" button.
                        if (ifBindAli.equals("true")) {
                            tv_ali.setText("解绑");
                            tv_ali.setTextColor(Color.parseColor("#999999"));
                            tv_ali.setBackgroundDrawable(getResources().getDrawable(R.drawable.dbg_huise_6));
                            bindAli = true;
                        } else {
                            bindAli = false;
                            tv_ali.setText("去绑定");
                            tv_ali.setTextColor(Color.parseColor("#FFFFFF"));
                            tv_ali.setBackgroundDrawable(getResources().getDrawable(R.drawable.dbg_blue_6));
                        }
                        // The WeChat state is handled the same way as Alipay: linked shows the
                        // grey "解绑" button and sets bindWe, so the next tap opens the unbind
                        // dialog.
                        if (ifBindWechat.equals("true")) {
                            bindWe = true;
                            tv_wechat.setText("解绑");
                            tv_wechat.setTextColor(Color.parseColor("#999999"));
                            tv_wechat.setBackgroundColor(Color.parseColor("#EEEEEE"));
                            tv_wechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.dbg_huise_6));
                        } else {
                            bindWe = false;
                            tv_wechat.setText("去绑定");
                            tv_wechat.setTextColor(Color.parseColor("#FFFFFF"));
                            tv_wechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.dbg_blue_6));
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                rl_alipy.setEnabled(true);
                rl_wechat.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                rl_alipy.setEnabled(true);
                rl_wechat.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // The screen's first look at the server state; until it returns, both flags keep their
        // defaults and both rows stay disabled.
        getData();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Starting an activity forwards to super only when CheckDoubleUtil accepts the intent.
        // Otherwise the start is dropped silently, and since Activity.startActivity routes through
        // this method, plain startActivity calls are filtered as well.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }

}
