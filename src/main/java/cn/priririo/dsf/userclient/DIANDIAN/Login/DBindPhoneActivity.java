/*
 * Binds a phone number to the current account with an SMS code, then enters the home screen. Taps
 * go through widgetClick: back leaves at once, while the send-code and confirm buttons first
 * require a valid mobile number. Sending a code starts a countdown on a main-thread Handler that
 * keeps the send button disabled. Confirming posts the captcha and phone, stores the returned user
 * and token, then registers push, logs in to IM and opens home in a new cleared task.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.AccountValidatorUtil;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 绑定手机号：第三方登录后账号没有手机号时，发验证码绑定，成功后保存用户并进入首页
 */
public class DBindPhoneActivity extends BaseActivity {
    ImageView iv_back;
    EditText et_phone, et_yzm;
    TextView tv_yzm, tv_confirm;
    /**
     * Seconds left in the resend countdown; reset to 60 on each successful send.
     */
    int time = 60;
    private final Handler msgHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs once per second on the main thread. Trace: after a send, time is 60, so the first run
     * shows 59s immediately and reposts itself. The 60th run brings time to 0, enables the button
     * again and stops reposting.
     */
    private final Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time < 1) {
                tv_yzm.setEnabled(true);
                tv_yzm.setText("重新发送");
            } else {
                tv_yzm.setText("重新发送(" + time + "s)");
                msgHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.d_ui_bind_phone;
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
        et_phone = $(R.id.et_phone);
        et_yzm = $(R.id.et_yzm);
        tv_yzm = $(R.id.tv_yzm);
        tv_confirm = $(R.id.tv_confirm);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(this);
        tv_yzm.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
        String phone = et_phone.getText().toString().trim();
        if (v == iv_back) {
            hideSoftInput(iv_back);
            finish();
        } else if (!AccountValidatorUtil.isMobile(phone)) {
            showToast("请输入正确的手机号");
        } else if (v == tv_yzm) {
            // Disabled until the send reply arrives. Success keeps it disabled through the
            // countdown, and failure enables it again.
            tv_yzm.setEnabled(false);
            sendMsg(phone);
        } else if (v == tv_confirm) {
            // Only the length is checked here, six characters after trimming; the server judges
            // the code itself.
            if (et_yzm.getText().toString().trim().length() == 6) {
                tv_confirm.setEnabled(false);
                bindMobile(phone);
            } else {
                showToast("请输入六位数验证码");
            }
        }
    }

    public void sendMsg(String phone) {
        // The request body sets n to the phone and sends c and t as empty strings.
        AppApi.getInstance().receiveNCT("{\"c\": \"\",\"n\": \"" + phone + "\",\"t\": \"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    time = 60;
                    // post runs the first countdown step immediately rather than after a second.
                    msgHandler.post(msgAction);
                } else {
                    tv_yzm.setEnabled(true);
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_yzm.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    public void bindMobile(String phone) {
        showProgressDialog();
        String param = "{\"captcha\": \"" + et_yzm.getText().toString().trim() + "\",\"phoneNumber\": \"" + phone + "\"}";
        AppApi.getInstance().bindMobile(param, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                dismissProgressDialog();
                // Enabled again before the branch so a rejected code can be resubmitted.
                tv_confirm.setEnabled(true);
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // The whole data object is saved as "User" and its token field as "token"
                    // before push registration and IM login run.
                    putSharedPreferences("User", data);
                    putSharedPreferences("token", GsonUtil.getFieldValue(data, "token"));
                    addPush();
                    KeyParams.IsShow = true;
                    AppApi.imLogin(getUser_2().getMessageAccount());
                    Intent intent = new Intent(DBindPhoneActivity.this, DHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    // A rejected code clears the entry field; a failure reply without a msg
                    // changes nothing else.
                    et_yzm.setText("");
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_confirm.setEnabled(true);
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any pending countdown step so it does not touch views after the screen is gone.
        msgHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }
}
