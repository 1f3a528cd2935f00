/*
 * Login screen that takes a mobile number and passes it to the code or password login screens, or
 * starts an Alipay or WeChat third-party login. The Alipay path runs getAliLogin, which fetches
 * authInfo from the server; authRunnable then authorises on a worker thread and gives the
 * auth_code to aliLogin. The WeChat path sends a SendAuth request from wechatLogin(); onEvent
 * later gives the data of a SocketMsg with code "55555" to wechatLogin(String). Both server logins
 * save the token, then either open DBindPhoneActivity or call getData, which opens DHomeActivity.
 * The shared canLogin flag decides whether onEvent acts; it is cleared while another login step is
 * in progress and set again in onResume.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.MainActivity;
import cn.priririo.dsf.userclient.Util.AccountValidatorUtil;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.SoftKeyBoardListener;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Layout, views and lifecycle come through the BaseActivity hooks overridden below; the click
 * handlers are wired in setListener.
 */
public class DLoginActivity extends BaseActivity{
    EditText et_mobile;
    ImageView iv_ali,iv_wechat,iv_close,iv_clear;
    TextView tv_login,tv_changepwd;
    RelativeLayout rl_three;
    /**
     * Set from the realnameAuth field of the user detail in getData; stays empty until that call
     * succeeds.
     */
    String realnameAuth = "";
    /**
     * 是否可以操作
     */
    Boolean canLogin=true;
    @Override
    public int bindLayout() {
        return R.layout.d_ui_login;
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
        et_mobile=$(R.id.et_mobile);
        iv_ali=$(R.id.iv_ali);
        iv_wechat=$(R.id.iv_wechat);
        tv_login=$(R.id.tv_login);
        tv_changepwd=$(R.id.tv_changepwd);
        rl_three=$(R.id.rl_three);
        iv_close=$(R.id.iv_close);
        iv_clear=$(R.id.iv_clear);
        //设置光标显示
        et_mobile.setFocusable(true);
        // In touch mode a view must be focusable in touch mode for requestFocus to succeed, so the
        // cursor starts in the number field.
        et_mobile.setFocusableInTouchMode(true);
        et_mobile.requestFocus();
    }

    @Override
    public void setListener() {
        // Emptying the field triggers afterTextChanged below, which hides this clear icon again.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_mobile.setText("");
            }
        });
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed first, so a field holding only spaces still hides the clear
                // icon.
                if(EmptyUtils.isNotEmpty(et_mobile.getText().toString().trim())){
                    iv_clear.setVisibility(View.VISIBLE);
                }else{
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
        //关闭界面
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen restarts MainActivity when KeyParams.Status is 2 and
                // DHomeActivity otherwise, each as the root of a fresh task. The
                // "loginWindowClosed" string event is then posted to EventBus subscribers.
                finish();
                if (KeyParams.Status == 2) {
                    Intent intent = new Intent(DLoginActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DLoginActivity.this, DHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                EventBus.getDefault().post("loginWindowClosed");
            }
        });
        iv_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a callback in getAliLogin enables it again.
                if(isClickFast()){
                    iv_ali.setEnabled(false);
                    getAliLogin();
                }
            }
        });
        iv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wechatLogin() enables the button again before it returns, so it is disabled only
                // while that call runs.
                if(isClickFast()) {
                    iv_wechat.setEnabled(false);
                    wechatLogin();
                }
            }
        });
        tv_changepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing canLogin makes onEvent ignore WeChat codes while the password screen is
                // in front; onResume sets it back to true.
                tv_changepwd.setEnabled(false);
                canLogin=false;
                Intent intent = new Intent(DLoginActivity.this,DPwdLoginActivity.class);
                // The phone number is passed on untrimmed, and only when the field is not empty.
                if(EmptyUtils.isNotEmpty(et_mobile.getText().toString())) {
                    intent.putExtra("phone", et_mobile.getText().toString());
                }
                startActivity(intent);
                hideSoftInput(tv_login);
                tv_changepwd.setEnabled(true);
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing; text that fails isMobile shows a toast instead of
                // opening the code screen.
                if(EmptyUtils.isNotEmpty(et_mobile.getText().toString())) {
                    if(AccountValidatorUtil.isMobile(et_mobile.getText().toString())) {
                        tv_changepwd.setEnabled(false);
                        Intent intent = new Intent(DLoginActivity.this, DYzmLoginActivity.class);
                        intent.putExtra("mobile",et_mobile.getText().toString());
                        startActivity(intent);
                        hideSoftInput(tv_login);
                        tv_changepwd.setEnabled(true);
                    }else {
                        showToast("请输入正确手机号");
                    }
                }
            }
        });
        // The third-party login row is hidden while the keyboard is up and shown again when it
        // closes.
        SoftKeyBoardListener.setListener(DLoginActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                //键盘弹起后隐藏第三方登录
                rl_three.setVisibility(View.GONE);
            }
            @Override
            public void keyBoardHide(int height) {
                //键盘收起后显示第三方登录
                rl_three.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen and returns false without calling super; every other key
            // goes to the base handling.
            case KeyEvent.KEYCODE_BACK://返回键
                finish();
                return false;
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_UNKNOWN:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen closes any progress dialog and lets onEvent act on
        // WeChat codes again.
        dismissProgressDialog();
        canLogin = true;
    }

    /**
     * Written on the main thread in getAliLogin before the auth thread starts, and read by
     * authRunnable on that thread.
     */
    String authInfo;
    /**
     * 通过支付宝获取授权信息
     */
    public void getAliLogin() {
        // A "0" code leads to authorisation; the expired-token code calls ExitLogin; any other
        // code shows the server's msg when there is one.
        AppApi.getInstance().alipayAuthInfo(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // The install check runs only after the server has answered; without Alipay a
                    // dialog appears whose button does nothing more.
                    if (IsInstallWeChatOrAliPay.checkAliPayInstalled(DLoginActivity.this)) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        // Empty data starts no authorisation, yet the button is still enabled
                        // again below.
                        if (EmptyUtils.isNotEmpty(data)) {
                            authInfo = GsonUtil.getFieldValue(data, "authInfo");
                            Thread authThread = new Thread(authRunnable);
                            authThread.start();
                        }
                    } else {
                        new ToastDialogNoTitle(DLoginActivity.this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View v) {
                            }
                        }).show();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // This runs right after the auth thread starts, so the button is enabled again
                // while authorisation is still running.
                iv_ali.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                iv_ali.setEnabled(true);
                // A network failure shows the shared KeyParams.NotWork message.
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * 调起支付宝授权
     */
    Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs on the worker thread started in getAliLogin. prepare() gives it a Looper,
            // which is quit after the auth result has been handled so the thread ends.
            Looper.prepare();
            // 构造AuthTask对象
            AuthTask authTask = new AuthTask(DLoginActivity.this);
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(authInfo, true);
            Map<String, Object> map = new HashMap<>(16);
            // The result string is split into key=value pairs on "&", and each pair is split on
            // its first "=" only, so "a=b=c" stores key "a" with value "b=c".
            String[] results = result.get("result").split("&");
            // A result with no "&" gives a single piece, and that counts as a failed
            // authorisation.
            if (results.length > 1) {
                for (String s : results) {
                    String[] keyValue = s.split("=", 2);
                    map.put(keyValue[0], keyValue[1]);
                }
                // An absent auth_code counts as a failed authorisation.
                if (map.get("auth_code") != null) {
                    // Called from the worker thread; aliLogin posts its first view change to the
                    // UI thread itself.
                    aliLogin(map.get("auth_code") + "");
                } else {
                    // Toasts are shown through runOnUiThread because this code runs on the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("授权失败");
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("授权失败");
                    }
                });
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    };

    /**
     * 微信登录
     *
     * @param Code
     */
    public void wechatLogin(String Code) {
        // Clearing canLogin makes onEvent ignore repeated codes until this request finishes,
        // whatever its outcome.
        canLogin=false;
        iv_wechat.setEnabled(false);
        // The request body is built by joining strings, so a code abc is sent as {"code": "abc"}.
        AppApi.getInstance().wechatLogin("{\"code\": \"" + Code + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // The token is saved in both branches. With no phoneNumber the user goes to
                    // DBindPhoneActivity and "User" is not stored; otherwise the whole data is
                    // stored as "User" and getData loads the details.
                    putSharedPreferences("token", GsonUtil.getFieldValue(data, "token"));
                    if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(data, "phoneNumber"))) {
                        startActivity(DBindPhoneActivity.class);
                    } else {
                        putSharedPreferences("User", data);
                        getData();
                    }
                    iv_wechat.setEnabled(true);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // On every server answer the button is enabled, the progress dialog is closed and
                // canLogin is set back to true.
                iv_wechat.setEnabled(true);
                dismissProgressDialog();
                canLogin=true;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                iv_wechat.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
                canLogin=true;
            }
        });
    }

    /**
     * 阿里登录
     *
     * @param Code
     */
    public void aliLogin(String Code) {
        // This view change goes to the UI thread because authRunnable calls aliLogin from its
        // worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_ali.setEnabled(false);
            }
        });
        // Same flow as wechatLogin(String), but the auth code is sent as {"authCode": "..."}, and
        // canLogin and the progress dialog are left as they are.
        AppApi.getInstance().aliLogin("{\"authCode\": \"" + Code + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    putSharedPreferences("token", GsonUtil.getFieldValue(data, "token"));
                    if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(data, "phoneNumber"))) {
                        startActivity(DBindPhoneActivity.class);
                    } else {
                        putSharedPreferences("User", data);
                        getData();
                    }
                    iv_ali.setEnabled(true);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                iv_ali.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                iv_ali.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * 调起微信授权
     */
    public void wechatLogin() {
        // ShareSDK's client check decides whether WeChat can be asked to authorise; without it
        // only the dialog is shown.
        if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
            new ToastDialogNoTitle(DLoginActivity.this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                @Override
                public void onClick2(View v) {
                }
            }).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            //授权读取用户信息
            req.scope = "snsapi_userinfo";
            //自定义信息
            req.state = "wechat_sdk_demo_test";
            //向微信发起请求
            BaseApplication.api.sendReq(req);
        }
        iv_wechat.setEnabled(true);
    }

    /**
     * Fetches the user detail after a third-party login. Only an account with a phone number
     * reaches the main screen; that path starts DHomeActivity as the root of a fresh task, so
     * this login screen is cleared.
     */
    public void getData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The dialog is closed before the code is checked, so it closes on every server
                // answer.
                dismissProgressDialog();
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        realnameAuth = GsonUtil.getFieldValue(data, "realnameAuth");
                        if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(data, "phoneNumber"))) {
                            startActivity(DBindPhoneActivity.class);
                        } else {
                            // Only this branch registers push, sets KeyParams.IsShow, and logs in
                            // to IM with the message account from getUser_2().
                            addPush();
                            KeyParams.IsShow = true;
                            AppApi.imLogin(getUser_2().getMessageAccount());
                            Intent intent = new Intent(DLoginActivity.this,DHomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // Both third-party buttons are enabled again on every server answer, whichever
                // login started the call.
                iv_ali.setEnabled(true);
                iv_wechat.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                iv_ali.setEnabled(true);
                iv_wechat.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }
    /**
     * Delivered on the main thread, so wechatLogin(String) can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Only a message with code "55555" is used, and only while canLogin is true; any other
        // message is ignored.
        if(socketMsg.getCode().equals("55555")){
            if(canLogin) {
                wechatLogin(socketMsg.getData());
            }
        }
    }

    /**
     * 防止重复点击跳转
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity goes through startActivityForResult, so every screen opened here
        // is checked. An intent that checkDoubleClick rejects is dropped without any notice.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
