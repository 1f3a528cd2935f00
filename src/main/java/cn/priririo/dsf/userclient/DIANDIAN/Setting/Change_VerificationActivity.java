/*
 * Lets the user get an SMS code sent to the account's phone number and then submit the six-digit
 * code. initView starts getPhoneNumber, whose reply fills phoneNumber and the label in
 * tv_send_number. Tapping tv_yzm calls sendMsg, and a successful send starts a countdown in which
 * msgAction posts a message to msgHandler every second until time reaches zero. btn_next calls
 * CheckSms, which opens Finish_Verification_Activity and closes this screen when the server's
 * result is not "false". isSend and time are shared by the tv_yzm listener, the sendMsg callback
 * and msgHandler.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.ForgetPassWord_Activity;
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

public class Change_VerificationActivity extends BaseActivity {
    Button btn_next;
    private ImageView img_changenumber_close, img_changenumber_return;
    /**
     * True from a successful send until the countdown reaches zero. While it is true, tapping
     * tv_yzm updates the label but sends nothing.
     */
    boolean isSend = false;
    private EditText edt_verifcation_number;
    private TextView tv_yzm, tv_send_number, tv_verification;
    /**
     * Seconds left before another send is allowed. Each successful send sets it to 60, and each
     * msgHandler message lowers it by one.
     */
    int time = 60;
    /**
     * phoneNumber stays null until the getPhoneNumber reply arrives, and the tv_yzm listener
     * checks for that before sending.
     */
    private String phoneNumber, code;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Incoming socket messages are handed to the base class's PopupNoticeWindowMana together
        // with tv_send_number.
        PopupNoticeWindowMana(msg, tv_send_number);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Finishes the screen when any of these four strings is posted on the bus; every other
        // string is ignored.
        if (event.equals("Destory_Verification")
                || event.equals("212121")
                || event.equals("414141")
                || event.equals("515151")) {
            finish();
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity passes through this overload. Plain launches, such as the one to
        // ForgetPassWord_Activity, are therefore also dropped whenever CheckDoubleUtil rejects the
        // intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }



    @Override
    public void initView() {
                btn_next= (Button) $(R.id.btn_verification_phone_next);
                tv_send_number= (TextView) $(R.id.tv_send_number);
                tv_verification= (TextView) $(R.id.tv_verification);
                img_changenumber_return= (ImageView) $(R.id.img_changenumber_return);
                img_changenumber_close= (ImageView) $(R.id.img_changenumber_close);
         edt_verifcation_number= (EditText) $(R.id.edt_verifcation_number);
        tv_yzm= (TextView) $(R.id.tv_yzm);
        // The number is requested as soon as the views exist, so the label can show it before the
        // first tap.
        getPhoneNumber();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setListener() {
        tv_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the number is known, a tap only asks for it again. After that the label
                // is rewritten on every tap, even while the countdown keeps the send blocked.
                if (!EmptyUtils.isNotEmpty(phoneNumber)) {
                    getPhoneNumber();
                    return;
                }
                tv_send_number.setText("已发送6位数验证码至+86" + phoneNumber);
                if (!isSend) {
                    // Disabled before the request goes out, so a second tap cannot send again. It
                    // is re-enabled by onError, by any refused reply, or by the countdown
                    // reaching zero.
                    tv_yzm.setEnabled(false);
                    sendMsg(phoneNumber);
                }
            }
        });
        img_changenumber_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the return arrow, the close button also posts an event string to the bus
                // before it hides the keyboard and finishes.
                EventBus.getDefault().post("313131");
                hideSoftInput(img_changenumber_close);
                finish();
            }
        });
        img_changenumber_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(tv_verification);
                finish();
            }
        });
        tv_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ForgetPassWord_Activity on top of this screen without finishing it; the
                // launch goes through the startActivityForResult gate above.
                startActivity(ForgetPassWord_Activity.class);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only input of exactly six characters goes on. For example "12345" or "1234567"
                // is refused with a toast, and the field is left as typed.
                if (edt_verifcation_number.getText().toString().length() != 6) {
                    showToast("请输入正确验证码");
                    return;
                }
                if (edt_verifcation_number.getText().toString().equals("")) {
                    ToastUtil.showToastShort("请填写验证码");
                    return;
                }
                // The button is disabled only when isClickFast() lets the tap through, and
                // CheckSms re-enables it on every reply and on error.
                if (isClickFast()) {
                    btn_next.setEnabled(false);
                    CheckSms(edt_verifcation_number.getText().toString(), phoneNumber);
                }
            }
        });

    }

    /**
     * Sends the typed code and phoneNumber to the server as a two-field JSON object built by
     * string concatenation; the reply decides whether the flow moves on.
     */
    private void CheckSms(String sms, String phoneNumber) {
        String content = "{" +
                "\"captcha\": \"" + sms + "\"," +
                "\"phoneNumber\": \"" + phoneNumber + "\"" +
                "}";
        AppApi.getInstance().checkCaptchaWithMobile(content, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // Only the literal "false" counts as a wrong code, and the input is then
                        // cleared so the code can be typed again. Any other result value opens
                        // Finish_Verification_Activity and closes this screen.
                        if (GsonUtil.getFieldValue(data, "result").equals("false")) {
                            showToast("验证码错误");
                            edt_verifcation_number.setText("");
                        } else {
                            startActivity(Finish_Verification_Activity.class);
                            finish();
                        }
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // Re-enabled after every reply, including the one that has just started the next
                // screen.
                btn_next.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                btn_next.setEnabled(true);
            }
        });

    }


    /**
     * Fetches the user's details and keeps only phoneNumber. If the call fails or returns a
     * non-zero code, phoneNumber keeps its old value, so the next tv_yzm tap asks again while it
     * is still empty.
     */
    public void getPhoneNumber() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        phoneNumber = GsonUtil.getFieldValue(data, "phoneNumber");
                        tv_send_number.setText("点击发送6位数验证码至+86" + phoneNumber);
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);

            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public int bindLayout() {
        return R.layout.verification_activity;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting runnable, so the countdown does not keep posting after the
        // activity is destroyed.
        msgHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }

    // Counts down the resend timer once per tick and re-enables resending at zero
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message counts as one tick, whatever its contents; the label turns grey and
            // shows the seconds left.
            time--;
            tv_yzm.setText("重新发送(" + time + "s)");
            tv_yzm.setTextColor(Color.parseColor("#CCCCCC"));
            // Example: the first tick right after a send shows 59s. The 60th tick brings time to 0
            // and turns resending back on. The runnable is stopped there, so this branch runs
            // once per countdown.
            if (time < 1) {
                msgHandler.removeCallbacks(msgAction);
                tv_yzm.setEnabled(true);
                tv_yzm.setText("重新发送");
                tv_yzm.setTextColor(Color.parseColor("#57A8FF"));

                // Clearing isSend lets the next tv_yzm tap send a new code.
                isSend = false;
            }
        }

    };

    /**
     * Reposts itself every 1000 ms. It stops when removeCallbacks is called in sendMsg,
     * onDestroy, or when the countdown reaches zero.
     */
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            // The tick is sent before the repost, so posting this runnable lowers time at once and
            // then once a second.
            msgHandler.sendEmptyMessage(0);
            msgHandler.postDelayed(msgAction, 1000);
        }
    };

    /**
     * Requests an SMS code for number. The body is a JSON object whose n field carries the number,
     * while c and t are sent empty.
     */
    public void sendMsg(String number) {
        String content = "{" +
                "\"c\": \"" + "" + "\"," +
                "\"n\": \"" + number + "\"," +
                "\"t\": \"" + "" + "\"" +
                "}";
        AppApi.getInstance().receiveNCT(content, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // Any running countdown is removed before it restarts, so two runnables never
                    // tick at once and time drops by only one per second.
                    msgHandler.removeCallbacks(msgAction);
                    // sendMsg is only called from the listener while isSend is false, so this
                    // flips it to true and blocks further sends.
                    isSend = !isSend;
                    // A fresh 60-second countdown starts, and its first tick runs as soon as the
                    // posted runnable is taken off the queue.
                    time = 60;
                    msgHandler.post(msgAction);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    tv_yzm.setEnabled(true);
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // Every non-zero code, including token expiry and refusals with no msg, makes
                // tv_yzm tappable again.
                if (!code.equals("0")) {
                    tv_yzm.setEnabled(true);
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
}
