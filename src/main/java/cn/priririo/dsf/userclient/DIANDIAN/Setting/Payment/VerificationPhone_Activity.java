/*
 * Checks the user's phone by SMS code before opening NewPayment_Activity. On start, doBusiness
 * loads the account's phone number into phoneNumber. Tapping the code text sends an SMS through
 * sendMsg, and a successful send starts a 60-second countdown. During the countdown, msgAction
 * posts a tick every second to msgHandler, which updates the label. The Next button sends the
 * six-character code with the phone number to CheckSms, which opens NewPayment_Activity and
 * finishes this screen when the code is accepted. The click handlers and network callbacks
 * coordinate through the shared fields isSend and time and the enabled state of the buttons.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerificationPhone_Activity extends BaseActivity {
    private TextView tv_verification_phone_number;
    private EditText edt_verifcationphone_number;
    private TextView tv_verification_code;
    private Button btn_verification_next;
    private ImageView img_title_return;
    private TextView tv_title_name;
    private String phoneNumber;

    /**
     * Becomes true when an SMS has been sent and the countdown is running, and blocks another send
     * from the code text. It is set back to false when the countdown reaches zero.
     */
    boolean isSend = false;
    /**
     * Holds the seconds left in the countdown. sendMsg resets it to 60 on each successful send,
     * and each tick subtracts one.
     */
    int time = 60;
    /**
     * Handles one countdown tick on the thread that created this Handler. msgAction sends its
     * first tick as soon as it is posted, so the label shows 59s at once and time reaches 0 about
     * 59 seconds later. At that point the label is reset and the code text is enabled again.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            time--;
            tv_verification_code.setText("重新发送(" + time + "s)");
            tv_verification_code.setTextColor(Color.parseColor("#CCCCCC"));
            if (time < 1) {
                // Removes the pending repost of msgAction, so the ticking stops at zero.
                msgHandler.removeCallbacks(msgAction);
                tv_verification_code.setEnabled(true);
                tv_verification_code.setText("重新发送");
                tv_verification_code.setTextColor(Color.parseColor("#57A8FF"));
                isSend = false;
            }
        }
    };
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            msgHandler.sendEmptyMessage(0);
            // Reposts itself every 1000 ms until removeCallbacks is called, which happens in
            // sendMsg, in onDestroy and when the countdown reaches zero.
            msgHandler.postDelayed(msgAction, 1000);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, tv_verification_phone_number);
    }

    @Override
    public int bindLayout() {
        return R.layout.verificationphone_activity;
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
        tv_verification_phone_number = (TextView) $(R.id.tv_verification_phone_number);
        edt_verifcationphone_number = (EditText) $(R.id.edt_verifcationphone_number);
        tv_verification_code = (TextView) $(R.id.tv_verification_code);
        btn_verification_next = (Button) $(R.id.btn_verification_next);
        tv_title_name = (TextView) $(R.id.tv_title_name);
        // Hides the title text.
        tv_title_name.setVisibility(View.INVISIBLE);
        img_title_return = (ImageView) $(R.id.img_title_return);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(img_title_return);
                finish();
            }
        });

        btn_verification_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts only an entry of exactly 6 characters; anything else shows a toast and
                // sends no request.
                if (edt_verifcationphone_number.getText().toString().length() != 6) {
                    showToast("请输入正确验证码");
                } else {
                    if (edt_verifcationphone_number.getText().toString().equals("")) {
                        ToastUtil.showToastShort("请填写验证码");
                    } else {
                        // The request goes ahead only when isClickFast() returns true. The button
                        // stays disabled until CheckSms re-enables it in either callback, so two
                        // checks never run at once.
                        if (isClickFast()) {
                            btn_verification_next.setEnabled(false);
                            CheckSms(edt_verifcationphone_number.getText().toString(), phoneNumber);
                        }
                    }
                }
            }
        });
        //验证码
        tv_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the phone number has not loaded yet, this tap fetches it again and sends
                // nothing. The user has to tap again after it arrives.
                if (!EmptyUtils.isNotEmpty(phoneNumber)) {
                    getPhoneNumber();
                    return;
                }
                tv_verification_phone_number.setVisibility(View.VISIBLE);
                tv_verification_phone_number.setText("已发送6位数验证码至+86" + phoneNumber);
                // The isSend guard stops a second send during the countdown. The code text is
                // disabled before the request, and sendMsg re-enables it if the request fails.
                if (!isSend) {
                    tv_verification_code.setEnabled(false);
                    sendMsg(phoneNumber);
                }
            }
        });

    }

    private void CheckSms(String captcha, String phone) {
        // The body is built by concatenation, so code "123456" with phone "13800000000" gives
        // {"captcha": "123456","phoneNumber": "13800000000"}.
        AppApi.getInstance().checkCaptchaWithMobile("{\"captcha\": \"" + captcha + "\",\"phoneNumber\": \"" + phone + "\"}"
                , new StringCallback() {
                    @Override
                    public void onSuccess(String jsonString, Call call, Response response) {
                        if (GsonUtil.getFieldValue(jsonString, "code").equals("0")) {
                            String data = GsonUtil.getFieldValue(jsonString, "data");

                            if (EmptyUtils.isNotEmpty(data)) {
                                // "result" is read from the nested "data" object. Only the string
                                // "false" counts as a wrong code; any other value counts as a
                                // pass.
                                String result = GsonUtil.getFieldValue(data, "result");
                                if (result.equals("false")) {
                                    showToast("验证码错误");
                                    edt_verifcationphone_number.setText("");
                                } else {
                                    // Opens NewPayment_Activity with no extras and finishes this
                                    // screen, so going back skips the SMS step.
                                    startActivity(NewPayment_Activity.class);
                                    finish();
                                }
                            }
                        } else if (GsonUtil.getFieldValue(jsonString, "code").equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        } else {
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(jsonString, "msg"))) {
                                showToast(GsonUtil.getFieldValue(jsonString, "msg"));
                            }
                        }
                        // Re-enables Next after every branch of the success path, so the user can
                        // retry after a wrong code or a server error.
                        btn_verification_next.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showToast(KeyParams.NotWork);
                        btn_verification_next.setEnabled(true);
                    }
                });
    }

    /**
     * Stores the account's phone number in phoneNumber and shows it in the prompt. The code text's
     * click handler depends on this value before it can send an SMS.
     */
    public void getPhoneNumber() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String jsonString, Call call, Response response) {
                String code = GsonUtil.getFieldValue(jsonString, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(jsonString, "data");

                    if (EmptyUtils.isNotEmpty(data)) {
                        phoneNumber = GsonUtil.getFieldValue(data, "phoneNumber");
                        tv_verification_phone_number.setText("点击发送6位数验证码至+86" + phoneNumber);
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(jsonString, "msg"))) {
                        showToast(GsonUtil.getFieldValue(jsonString, "msg"));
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

    @Override
    protected void onDestroy() {
        // Stops msgAction from reposting itself after the activity is destroyed, so the countdown
        // does not keep updating views that are gone.
        msgHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }

    public void sendMsg(String phone) {
        // Sends the phone number in "n", with "c" and "t" left as empty strings.
        AppApi.getInstance().receiveNCT("{\"c\": \"\",\"n\": \"" + phone + "\",\"t\": \"\"}", new StringCallback() {
            @Override
            public void onSuccess(String jsonString, Call call, Response response) {
                String code = GsonUtil.getFieldValue(jsonString, "code");
                if (code.equals("0")) {
                    // Clears any running countdown before starting a new one. Without this, two
                    // chains of msgAction would run at once, and time would drop by two every
                    // second.
                    msgHandler.removeCallbacks(msgAction);
                    // Flips isSend from false to true, because the click handler only calls
                    // sendMsg when isSend is false.
                    isSend = !isSend;
                    time = 60;
                    msgHandler.post(msgAction);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    // On a server-reported failure, re-enables the code text so the user can ask
                    // for the SMS again.
                    tv_verification_code.setEnabled(true);
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(jsonString, "msg"))) {
                        showToast(GsonUtil.getFieldValue(jsonString, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_verification_code.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Loads the phone number as soon as the screen starts, so the first tap on the code text
        // can send the SMS straight away.
        getPhoneNumber();
    }

    @Override
    public void startActivityForResult(Intent intent, int i, Bundle bundle) {
        // Uses the same CheckDoubleUtil check as OldPayment_Activity. A launch for which
        // checkDoubleClick returns false is dropped, which keeps the next screen from opening
        // twice.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, i, bundle);
        }
    }
}
