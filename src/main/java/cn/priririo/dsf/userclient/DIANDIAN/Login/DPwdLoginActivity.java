/*
 * Runs a phone-and-password login screen that also offers Alipay and WeChat login. Each route
 * stores a token in shared preferences and, when the account has a phone number, opens
 * DHomeActivity in a cleared task. Password login posts the quoted phone and password, then
 * branches on the ifFirstLogin and ifBindInviteCode flags. Alipay login fetches an auth string
 * from the server, runs AuthTask on a worker thread, extracts auth_code and passes it to aliLogin.
 * WeChat login sends a SendAuth request, and the returned code reaches onEvent as a SocketMsg
 * event, which calls wechatLogin(String). Buttons are disabled while a request runs and are
 * re-enabled in both the success and the error callbacks.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.getUserRollListByUserId;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 密码登录页
 */
public class DPwdLoginActivity extends BaseActivity {

    EditText et_mobile;

    ImageView iv_ali;
    ImageView iv_wechat;

    TextView tv_login;
    TextView tv_forgetpwd;
    TextView tv_changeyzm;
    EditText et_pwd;
    RelativeLayout rl_three;
    private ImageView img_title_return;
    private ImageView iv_clear;

    /**
     * Filled by getData from the profile's realnameAuth field whenever user detail loads with
     * data.
     */
    String realnameAuth="";

    /**
     * Blocks the login button from sending another password login; set true only when PwdLogin
     * launches DHomeActivity on its first-login branch, and never reset in this class.
     */
    boolean islogin = false;
    /**
     * Set true when a WeChat code exchange starts and false when its success or error callback
     * finishes.
     */
    boolean canLogin = true;

    /**
     * Phone number used to prefill the mobile field; stays "" when the activity is started without
     * a Bundle.
     */
    private String phone = "";
    private List<getUserRollListByUserId> listData = new ArrayList<>();

    @Override
    public void initParms(Bundle parms) {
        // Only a non-empty Bundle is read, so a plain launch keeps the default empty phone.
        if (EmptyUtils.isNotEmpty(parms)) {
            phone = parms.getString("phone");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_pwdlogin;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        // Views are looked up through the base class helper, and the mobile field is prefilled
        // from the launch parameters.
        et_mobile = $(R.id.et_mobile);
        et_mobile.setText(phone);
        // Moves the cursor past any prefilled digits, so an 11-digit number leaves the selection
        // at index 11 and typing appends.
        et_mobile .setSelection(et_mobile.length());
        iv_ali =$(R.id.iv_ali);
        iv_wechat =$(R.id.iv_wechat);
        tv_login =$(R.id.tv_login);
        tv_forgetpwd =$(R.id.tv_forgetpwd);
        tv_changeyzm =$(R.id.tv_changeyzm);
        et_pwd =$(R.id.et_pwd);
        rl_three =$(R.id.rl_three);
        img_title_return=$(R.id.img_title_return);
        iv_clear =$(R.id.iv_clear);
        et_mobile.setFocusable(true);
        et_mobile.setFocusableInTouchMode(true);
        et_mobile.requestFocus();
    }

    @Override
    public void setListener() {
        // Clearing the text also fires the watcher below, which then hides this icon.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_mobile.setText("");
            }
        });
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses trimmed text, so a field holding only spaces keeps the clear icon
                // hidden.
                if (EmptyUtils.isNotEmpty(et_mobile.getText().toString().trim())) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is disabled before the request starts; the Alipay callbacks re-enable
                // it on every outcome.
                if (isClickFast()) {
                    iv_ali.setEnabled(false);
                    getAliLogin();
                }
            }
        });
        iv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled here, then re-enabled by wechatLogin() as soon as the auth request has
                // been sent or the install dialog shown.
                if (isClickFast()) {
                    iv_wechat.setEnabled(false);
                    wechatLogin();
                }
            }
        });
        tv_changeyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity routes through the overridden startActivityForResult below, which
                // drops an intent that CheckDoubleUtil flags as a repeat.
                tv_changeyzm.setEnabled(false);
                startActivity(DLoginActivity.class);
                hideSoftInput(tv_login);
                tv_changeyzm.setEnabled(true);
            }
        });
        tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_forgetpwd.setEnabled(false);
                startActivity(DForgetPwdActivity.class);
                hideSoftInput(tv_login);
                tv_forgetpwd.setEnabled(true);
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: mobile non-empty, password non-empty, mobile format valid,
                // then no login already completed. The first check that fails chooses the toast.
                // The checks use the untrimmed text.
                hideSoftInput(tv_login);

                if (EmptyUtils.isNotEmpty(et_mobile.getText().toString())) {
                    if (EmptyUtils.isNotEmpty(et_pwd.getText().toString())) {
                        if (AccountValidatorUtil.isMobile(et_mobile.getText().toString())) {
                            if (!islogin) {
                                tv_login.setEnabled(false);
                                PwdLogin();
                            }
                        } else {
                            showToast("请输入正确的手机号");
                        }
                    } else {
                        showToast("请输入密码");
                    }
                } else {
                    showToast("用户不存在/密码错误");
                }
            }
        });

        // The third-party login row is hidden while the soft keyboard is open and shown again when
        // it closes, which keeps it from covering the input fields.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                rl_three.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                rl_three.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // ADJUST_PAN shifts the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void widgetClick(View v) {

    }

    /*支付宝登录*/
    public void getAliLogin() {
        // Asks the server for the Alipay auth string, which is read from data.authInfo. A code of
        // "0" with Alipay installed starts the auth thread. AppApi.tokenDespire logs out, and any
        // other code shows the server message if there is one.
        AppApi.getInstance().alipayAuthInfo(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");

                if (code.equals("0")) {
                    if (IsInstallWeChatOrAliPay.checkAliPayInstalled(DPwdLoginActivity.this)) {
                        String aliData = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(aliData)) {
                            // The field is written before Thread.start, so the worker thread
                            // running authRunnable sees this value.
                            authInfo = GsonUtil.getFieldValue(aliData, "authInfo");
                            new Thread(authRunnable).start();
                        }
                    } else {
                        new ToastDialogNoTitle(DPwdLoginActivity.this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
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
                // Re-enabled even while the auth thread is still running; aliLogin disables the
                // icon again once an auth code arrives.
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

    /*微信快捷登陆*/
    public void wechatLogin(String code1) {
        // Called with the code delivered by onEvent; the button stays disabled until the server
        // replies.
        canLogin = true;

        iv_wechat.setEnabled(false);
        // The code is concatenated without escaping, so "abc" becomes {"code": "abc"}.
        String mbodyCode = "{\"code\": \"" + code1 + "\"}";
        AppApi.getInstance().wechatLogin(mbodyCode, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String wechatData = GsonUtil.getFieldValue(s, "data");
                    // The token is saved before the phone check, so the bind-phone screen can use
                    // the session. A response with a phone number also saves the whole data object
                    // as "User" and continues to getData.
                    putSharedPreferences("token", GsonUtil.getFieldValue(wechatData, "token"));
                    if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(wechatData, "phoneNumber"))) {
                        startActivity(DBindPhoneActivity.class);
                    } else {
                        putSharedPreferences("User", wechatData);
                        getData();
                    }
                    iv_wechat.setEnabled(true);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                iv_wechat.setEnabled(true);
                canLogin = false;

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                iv_wechat.setEnabled(true);
                showToast(KeyParams.NotWork);
                canLogin = false;

            }
        });
    }

    /* 支付宝认证**/
    String authInfo;
    /**
     * Runs the Alipay SDK authorisation off the UI thread. The result map's "result" string holds
     * & separated key=value pairs, and UI work is posted back with runOnUiThread.
     */
    Runnable authRunnable = new Runnable() {

        @Override
        public void run() {
            // A Looper is prepared because this runs on a plain worker thread. The looper is quit
            // just before the loop at the end, so the loop returns and the thread ends.
            Looper.prepare();
            // 构造AuthTask 对象
            AuthTask authTask = new AuthTask(DPwdLoginActivity.this);
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(authInfo, true);
            Map<String, String> authResult = new HashMap<>(16);


            // A result with no "&" counts as a failure. Each pair is split on the first '=' only,
            // so "a=1&auth_code=X=Y" gives auth_code "X=Y".
            String[] resultStr = result.get("result").split("&");
            if (resultStr.length > 1) {
                for (String resultItem : resultStr) {
                    String[] resultItemStr = resultItem.split("=", 2);
                    authResult.put(resultItemStr[0], resultItemStr[1]);
                }
                // A missing auth_code counts as a failed authorisation.
                String auth_code = authResult.get("auth_code");
                if (auth_code != null) {
                    // Called on this worker thread; aliLogin posts its own view change to the UI
                    // thread.
                    aliLogin(auth_code);
                } else {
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

    /*获取用户信息*/
    public void getData() {
        // Loads the user detail. A profile without a phone number opens DBindPhoneActivity.
        // Otherwise push and IM login are set up and the home screen opens, using the IM account
        // from getUser_2(). Both third-party icons are re-enabled on every outcome.
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String userData = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(userData)) {
                        realnameAuth = GsonUtil.getFieldValue(userData, "realnameAuth");
                        if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(userData, "phoneNumber"))) {
                            startActivity(DBindPhoneActivity.class);
                        } else {
                            addPush();
                            boolean AcccountState = true;
                            // KeyParams.IsShow is set to true before entering the home screen.
                            KeyParams.IsShow = AcccountState;
                            AppApi.imLogin(getUser_2().getMessageAccount());
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // task, so back from home does not return to the login screens.
                            startActivity(new Intent(DPwdLoginActivity.this, DHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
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

    /*支付宝登陆*/
    public void aliLogin(String code) {
        // This may run on the Alipay worker thread, so the view change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_ali.setEnabled(false);
            }
        });

        // The auth code is wrapped as {"authCode": "<code>"} by plain concatenation.
        String mbodyCode = "{\"authCode\": \"" + code + "\"}";
        AppApi.getInstance().aliLogin(mbodyCode, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // This local code, the server status, shadows the auth code parameter inside the
                // callback.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String aliData = GsonUtil.getFieldValue(s, "data");

                    // Same order as the WeChat route: the token is saved first, then either phone
                    // binding or a saved "User" followed by getData.
                    putSharedPreferences("token", GsonUtil.getFieldValue(aliData, "token"));
                    if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(aliData, "phoneNumber"))) {
                        startActivity(DBindPhoneActivity.class);
                    } else {
                        putSharedPreferences("User", aliData);
                        getData();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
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

    /*微信登录*/
    public void wechatLogin() {
        // ShareSDK reports whether a usable WeChat client is present; without one only the notice
        // dialog is shown.
        if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
            new ToastDialogNoTitle(this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                @Override
                public void onClick2(View v) {

                }
            }).show();
        } else {
            // The request result does not come back here; the login code arrives later through
            // onEvent.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            BaseApplication.api.sendReq(req);
        }
        // No request callback exists on this path, so the icon is re-enabled right after sending
        // or showing the dialog.
        iv_wechat.setEnabled(true);
    }

    /*密码登录*/
    public void PwdLogin() {

        // Shown here and dismissed in both the success and the error callback.
        showProgressDialog();
        // 用户输入需转义后再拼入JSON
        String mbodyPwdCode = "{\"password\": " + JSONObject.quote(et_pwd.getText().toString()) + ",\"phoneNumber\": " + JSONObject.quote(et_mobile.getText().toString()) + "}";
        // Quoting escapes the user input, so a password a"b is sent as "a\"b" and the JSON body
        // stays valid.
        AppApi.getInstance().passwordLogin(mbodyPwdCode, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");

                if (code.equals("0")) {
                    String pwdData = GsonUtil.getFieldValue(s, "data");

                    // Both values are stored before the branches below, even when data is empty.
                    putSharedPreferences("User", pwdData);
                    putSharedPreferences("token", GsonUtil.getFieldValue(pwdData, "token"));
                    hideSoftInput(tv_login);
                    // A user who is not on a first login is set up and sent on by getData below.
                    if (EmptyUtils.isEmpty(pwdData) || Boolean.valueOf(GsonUtil.getFieldValue(pwdData, "ifFirstLogin"))) {
                        addPush();
                        AppApi.imLogin(getUser_2().getMessageAccount());
                        Intent intent = new Intent(DPwdLoginActivity.this, DHomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        islogin = true;
                    }
                    if (EmptyUtils.isNotEmpty(pwdData)) {
                        Boolean ifFirstLogin = Boolean.valueOf(GsonUtil.getFieldValue(pwdData, "ifFirstLogin"));
                        Boolean ifBindInviteCode = Boolean.valueOf(GsonUtil.getFieldValue(pwdData, "ifBindInviteCode"));

                        // The first-login branches run after DHomeActivity has been launched. Both
                        // flags true opens invite binding. A first login without invite binding
                        // posts a sticky "UserRoll" event, which a subscriber registering later
                        // still receives. Every other case fetches the user detail. A missing or
                        // non-"true" flag reads as false.
                        if (ifBindInviteCode && ifFirstLogin) {
                            // Reached only when both flags parse as true.
                            startActivity(DBindInvitedActivity.class);
                        } else if (!ifBindInviteCode && ifFirstLogin) {
                            EventBus.getDefault().postSticky("UserRoll");
                        } else {
                            // getData starts DHomeActivity when the profile has a phone
                            // number.
                            getData();
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        // A failed login that carries a server message also clears the password
                        // field so it can be typed again.
                        et_pwd.setText("");
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Re-enabled on every success outcome, including after home has been launched;
                // islogin still blocks a second login in that case.
                tv_login.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_login.setEnabled(true);
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }
        });
    }

    /*微信登录操作*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Only an event whose code equals "55555" is handled, and its data is used as the WeChat
        // auth code; delivery happens on the main thread.
        if (socketMsg.getCode().equals("55555")) {
            wechatLogin(socketMsg.getData());
        }
    }

    /*双击控制*/
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Every activity launch from this screen passes through here, and an intent that
        // CheckDoubleUtil flags as a repeated click is dropped without error.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
