/*
 * Runs the forgot-password screen: the user enters a mobile number, asks for an SMS code, then
 * submits the code, and a positive check opens DSetPwdActivity with the number. sendMsg posts the
 * request and, on code "0", starts a one-second loop in which msgAction posts a message to
 * msgHandler and reschedules itself, while msgHandler counts time down and ends the loop. The
 * fields isSend and time are shared between the click listeners, the network callbacks and the
 * handler. BindPhone sends the code and the number together and decides from data.result whether
 * to move on.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class DForgetPwdActivity extends BaseActivity {
    ImageView iv_back;
    EditText et_mobile,et_yzm;
    TextView tv_yzm,tv_confirm;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_forgetpwd;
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
        iv_back=$(R.id.iv_back);
        et_mobile=$(R.id.et_mobile);
        et_yzm=$(R.id.et_yzm);
        tv_yzm=$(R.id.tv_yzm);
        tv_confirm=$(R.id.tv_confirm);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(iv_back);
                finish();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness of the mobile field is checked here, not its format; the code
                // must be exactly six characters, so "12345" or "1234567" both show the toast.
                if (EmptyUtils.isNotEmpty(et_mobile.getText().toString())) {
                    if (EmptyUtils.isNotEmpty(et_yzm.getText().toString()) && et_yzm.getText().toString().length() == 6) {
                        // Disabled to block repeat taps; BindPhone re-enables it as its first
                        // step.
                        tv_confirm.setEnabled(false);
                        BindPhone();
                    } else {
                        showToast("请输入六位数验证码");
                        tv_confirm.setEnabled(true);
                    }
                } else {
                    showToast("请输入正确的手机号");
                    tv_confirm.setEnabled(true);
                }
            }
        });

        tv_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The !isSend guard stops a second request while a countdown is running; the
                // button stays disabled until a response or an error re-enables it.
                if (EmptyUtils.isNotEmpty(et_mobile.getText().toString()) && !isSend) {
                    tv_yzm.setEnabled(false);
                    sendMsg();
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }
    /**
     * 60秒倒计时处理器
     */
    private  Handler msgHandler = new Handler() {
        // Each message is one tick of the countdown. Once time drops below 1, the button is
        // re-enabled, isSend is cleared, which allows a new request, and the countdown stops.
        @Override
        public void handleMessage(Message msg) {
            // Decrementing before display means that with time = 60 the first tick shows 59s and
            // the sixtieth shows 0s, at which point time < 1 ends the loop.
            time--;
            tv_yzm.setText( "重新发送(" + time + "s)");
            tv_yzm.setTextColor(Color.parseColor("#CCCCCC"));
            if (time < 1) {
                // By the time this message is handled, run() has already queued the next post one
                // second ahead, so removing msgAction here is what stops the loop.
                msgHandler.removeCallbacks(msgAction);
                tv_yzm.setEnabled(true);
                tv_yzm.setText("重新发送");
                tv_yzm.setTextColor(Color.parseColor("#57A8FF"));
                isSend = false;
            }
        }
    };
    /**
     * 60秒倒计时逻辑
     */
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            // Sends one tick and reschedules itself, so the loop runs until something calls
            // removeCallbacks for msgAction.
            msgHandler.sendEmptyMessage(0);
            msgHandler.postDelayed(msgAction, 1000);
        }
    };
    /**
     * 获取短信的时候为真，60秒后恢复为假
     */
    boolean isSend = false;
    /**
     * Seconds left in the countdown; each successful send resets it to 60.
     */
    int time = 60;
    @Override
    protected void onDestroy() {
        // Cancels the pending self-rescheduling post so ticks do not keep arriving after the
        // screen is destroyed.
        msgHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }
    public void sendMsg() {
        // The JSON body carries the number in "n", with "c" and "t" left empty.
        AppApi.getInstance().receiveNCT("{\"c\": \"\",\"n\": \"" + et_mobile.getText().toString() + "\",\"t\": \"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // Removing any queued msgAction before posting keeps only one countdown loop
                    // running.
                    msgHandler.removeCallbacks(msgAction);
                    // The click guard only calls sendMsg while isSend is false, so this toggle
                    // sets it to true for the countdown.
                    isSend = !isSend;
                    time = 60;
                    msgHandler.post(msgAction);
                } else {
                    // AppApi.tokenDespire sends the user out through ExitLogin instead of showing
                    // a message.
                    if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else {
                        // Re-enabled so the user can retry; no countdown is started on failure.
                        tv_yzm.setEnabled(true);
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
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
    public  void  BindPhone(){
        tv_confirm.setEnabled(true);
        // Sends the entered code as "captcha" and the number as "phoneNumber".
        AppApi.getInstance().checkCaptchaWithMobile("{\"captcha\": \""+et_yzm.getText().toString()+"\",\"phoneNumber\": \""+et_mobile.getText().toString()+"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data=GsonUtil.getFieldValue(s, "data");
                    // When data is empty, nothing is shown and the screen stays as it is.
                    if (EmptyUtils.isNotEmpty(data)) {
                        String result=GsonUtil.getFieldValue(data, "result");
                        // Only the literal "false" counts as a wrong code; any other result value
                        // opens DSetPwdActivity.
                        if (result.equals("false")) {
                            showToast("验证码错误");
                        }else{
                            // The number goes on as the "mobile" extra, and this screen finishes
                            // so Back does not return here.
                            startActivity(new Intent(DForgetPwdActivity.this,DSetPwdActivity.class).putExtra("mobile",et_mobile.getText().toString()));
                            finish();
                        }

                    }
                } else {
                    if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_confirm.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The intent is launched only when CheckDoubleUtil.checkDoubleClick returns true for it,
        // so rejected launches are dropped without a message.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent,requestCode,options);
        }
    }
    @Override
    public void doBusiness(Context mContext) {

    }
}
