/*
 * Verifies the user's phone by SMS before account destruction. It loads the phone number at start,
 * sends a code when the label is tapped, and runs a 60-second resend countdown. It checks the
 * typed six-digit code and opens Destory_Account_Activity when the server accepts it. The click
 * handler, the send callback and the countdown handler share phoneNumber, isSend and time. A code
 * can only be sent after getPhoneNumber has filled phoneNumber, and the countdown starts only
 * after a successful send.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Destory_Number_Activity extends BaseActivity{
    private EditText edt_destory_number;//验证码
    private Button btn_destory_number_next;//下一步
    private ImageView img_return_destory_number,img_destory_number_return;//返回
    private String phoneNumber;//手机号
    private TextView tv_phone_number;//短信提示
    private TextView tv_destory_code;//发送验证码
    /**
     * Flipped by each successful send and set back to false when the countdown reaches zero; while
     * true, a tap on the code label shows the hint but sends nothing.
     */
    boolean isSend=false;
    /**
     * Seconds left before a resend is allowed; reset to 60 on each successful send and lowered by
     * one per handler message.
     */
    int time=60;

    /**
     * Socket notices go to the base popup logic, anchored on the next button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        super.PopupNoticeWindowMana(msg,btn_destory_number_next);
    }

    /**
     * Closes this screen when either of two fixed string events is posted; the top back arrow
     * posts a third such string, 131313, before closing.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        if(msg.equals("141414")||msg.equals("151515")){
            finish();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.destory_number_activity;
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
        edt_destory_number=$(R.id.edt_destory_number);
        btn_destory_number_next=$(R.id.btn_destory_number_next);
        img_return_destory_number=$(R.id.img_return_destory_number);
        tv_phone_number=$(R.id.tv_phone_number);
        img_destory_number_return=$(R.id.img_destory_number_return);
        tv_destory_code=$(R.id.tv_destory_code);

    }

    @Override
    public void setListener() {
        tv_destory_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the number is known, a tap only asks for it again.
                if(!EmptyUtils.isNotEmpty(phoneNumber)) {
                    getPhoneNumber();
                    return;
                }
                // The hint switches to "sent" before the request answers; if the send fails, it
                // keeps this text.
                tv_phone_number.setVisibility(View.VISIBLE);
                tv_phone_number.setText("已发送6位数验证码至+86"+phoneNumber);
                // The label is disabled before the request so repeat taps cannot fire a second
                // send; the sendMsg callbacks re-enable it on failure, and the countdown does so
                // at zero.
                if(!isSend) {
                    tv_destory_code.setEnabled(false);
                    if(EmptyUtils.isNotEmpty(phoneNumber)) {
                        sendMsg(phoneNumber);
                    }
                }

            }
        });
        // This back arrow only hides the keyboard and closes, posting no event, unlike
        // img_return_destory_number below.
        img_destory_number_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(img_destory_number_return);
                finish();


            }
        });
        //下一步
        btn_destory_number_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only input of exactly six characters goes on; for example, five or seven digits
                // give a toast and no request.
                if((!(edt_destory_number.getText().toString().length()==6))){
                    showToast("请输入正确验证码");
                    return;
                }
                if(edt_destory_number.getText().toString().equals("")){
                    ToastUtil.showToastShort("请填写验证码");
                    return;
                }
                if(!edt_destory_number.getText().toString().equals("")) {
                    // The button stays disabled until a CheckSms callback re-enables it, on
                    // success and on error alike.
                    if(isClickFast()) {
                        btn_destory_number_next.setEnabled(false);
                        CheckSms(edt_destory_number.getText().toString(), phoneNumber);
                    }
                }

            }
        });
        //返回
        img_return_destory_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post("131313");
                hideSoftInput(img_return_destory_number);
                finish();
            }
        });
    }
    //获取手机号码接口
    public void getPhoneNumber() {
        // On code "0" it stores data.phoneNumber and updates the hint; the token-expired code logs
        // out; any other code shows the server msg if there is one; a network error shows the
        // fixed NotWork text.
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(GsonUtil.getFieldValue(s,"code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if(EmptyUtils.isNotEmpty(data)) {
                        phoneNumber = GsonUtil.getFieldValue(data, "phoneNumber");
                        tv_phone_number.setText("点击发送6位数验证码至+86"+phoneNumber);
                    }
                }else{
                    if(GsonUtil.getFieldValue(s,"code").equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    }else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    //验证验证码是否正确
    private void CheckSms(final String code,final String phoneNum){
        AppApi.getInstance().checkCaptchaWithMobile("{" +
                "\"captcha\": \""+code+"\"," +
                "\"phoneNumber\": \""+phoneNum+"\"}\n", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(GsonUtil.getFieldValue(s,"code").equals("0")){
                    String data=GsonUtil.getFieldValue(s,"data");
                    if(EmptyUtils.isNotEmpty(data)){
                        String result=GsonUtil.getFieldValue(data,"result");

                        if(result.equals("false")){
                            showToast("验证码错误");
                            edt_destory_number.setText("");
                        }else{
                            startActivity(Destory_Account_Activity.class);
                        }
                    }
                }else{
                    if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg"))){
                        showToast(GsonUtil.getFieldValue(s,"msg"));
                    }
                }
                // Re-enabled after every server reply, so the user can retry whatever the outcome.
                btn_destory_number_next.setEnabled(true);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                btn_destory_number_next.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the self-repeating countdown so it no longer posts after the screen is gone.
        msgHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        // Fetched at start so that the first tap on the code label can send right away.
        getPhoneNumber();
    }

    @Override
    public void widgetClick(View v) {

    }


    //重新发送倒计时

    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            time=time-1;
            tv_destory_code.setText("重新发送("+time+"s)");
            tv_destory_code.setTextColor(Color.parseColor("#CCCCCC"));
            if(time<1){
                msgHandler.removeCallbacks(msgAction);
                tv_destory_code.setEnabled(true);
                tv_destory_code.setText("重新发送");
                tv_destory_code.setTextColor(Color.parseColor("#57A8FF"));
                isSend=false;
            }
        }
    };


    /**
     * Sends one message at once, then reschedules itself every 1000 ms until removeCallbacks is
     * called.
     */
    private Runnable msgAction = new Runnable() {
        public void run() {
            msgHandler.sendEmptyMessage(0);
            msgHandler.postDelayed(this, 1000);
        }
    };




    /**
     * Asks the server to text a code to phone, with c and t left empty.
     */
    public void sendMsg(String phone) {
        AppApi.getInstance().receiveNCT("{" +
                "\"c\": \"\"," +
                "\"n\": \""+phone+"\"," +
                "\"t\": \"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // Any running countdown is removed before a new one starts, so only one loop
                    // ever ticks.
                    msgHandler.removeCallbacks(msgAction);
                    isSend=!isSend;
                    time=60;
                    msgHandler.post(msgAction);
                } else {
                    if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else {
                        // On a plain failure the label is enabled again for a retry; on token
                        // expiry it stays disabled while ExitLogin runs.
                        tv_destory_code.setEnabled(true);
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_destory_code.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });

    }

    /**
     * Launches only when CheckDoubleUtil accepts the intent; otherwise the call is dropped without
     * notice.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if(CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
