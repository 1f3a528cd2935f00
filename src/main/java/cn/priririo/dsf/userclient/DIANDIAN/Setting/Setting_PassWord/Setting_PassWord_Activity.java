/*
 * Shows the account's phone number, sends an SMS code to it and checks the code the user enters; a
 * passing check opens DSetPwdActivity to set the login password. doBusiness loads the number
 * through userDetail into edt_setting_phone. The code button and sendMsg start a 60-second
 * countdown, driven by msgAction posting to msgHandler once a second. isSend and time are shared
 * by the click handler, the send callback and the countdown. The next button sends code and number
 * as JSON to CheckSms, which decides between an error toast and moving on.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Setting_PassWord;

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

import cn.priririo.dsf.userclient.DIANDIAN.Login.DSetPwdActivity;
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

/**
 * describe:设置登录密码
 */
public class Setting_PassWord_Activity extends BaseActivity {

    private ImageView img_title_return;
    private TextView edt_setting_phone, tv_title_name, tv_setting_yancheng_code;
    private EditText edt_code;
    private Button btn_password_next;
    /**
     * Filled from the userDetail reply, but sending and checking read the number back from
     * edt_setting_phone's text instead.
     */
    private String phoneNumber;
    /**
     * True while a sent code's countdown runs; the code button ignores taps while it is set.
     */
    boolean isSend = false;
    /**
     * Seconds left in the countdown; reset to 60 on each successful send and lowered once per
     * tick.
     */
    int time = 60;

    @Override
    public void initView() {
        edt_setting_phone = (TextView) $(R.id.edt_setting_phone);
        img_title_return = (ImageView) $(R.id.img_title_return);
        tv_title_name = (TextView) $(R.id.tv_title_name);
        tv_title_name.setText("设置登录密码");
        edt_code = (EditText) $(R.id.edt_code);
        btn_password_next = (Button) $(R.id.btn_password_next);
        tv_setting_yancheng_code = (TextView) $(R.id.tv_setting_yancheng_code);

    }

    /**
     * Fetches the user profile and puts data.phoneNumber into the phone field, which is the number
     * later used for sending and checking codes.
     */
    private void getData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The reply is read field by field: code "0" is success, AppApi.tokenDespire logs
                // the user out, and any other code shows the reply's msg if it has one.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        phoneNumber = GsonUtil.getFieldValue(data, "phoneNumber");
                        edt_setting_phone.setText(phoneNumber);
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();

                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }

            }

            // Network or HTTP failure shows the KeyParams.NotWork toast and leaves the phone field
            // as it was.
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }


        });

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.setting_password_activity;
    }

    @Override
    public void setListener() {
        tv_setting_yancheng_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled before the request so repeated taps can't send twice; it
                // is re-enabled by the send callbacks on failure or by the countdown's end.
                if (!isSend) {
                    tv_setting_yancheng_code.setEnabled(false);
                    // With an empty phone field no request goes out, and the button stays disabled
                    // until something else re-enables it.
                    if (!edt_setting_phone.getText().toString().equals("")) {
                        sendMsg(edt_setting_phone.getText().toString());
                    }
                }
            }
        });
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(img_title_return);

                finish();
            }
        });
        btn_password_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes must be exactly six characters, so an empty field is also rejected here
                // with this toast.
                if (edt_code.getText().toString().length() != 6) {
                    ToastUtil.showToastShort("请输入正确验证码");
                    return;
                }
                if (edt_code.getText().toString().equals("")) {
                    ToastUtil.showToastShort("请输入验证码");
                    return;
                }

                if (edt_setting_phone.getText().toString().equals("")) {
                    ToastUtil.showToastShort("请输入手机号");
                    return;
                }
                // isClickFast gates the request; the button is then disabled until CheckSms's
                // callback enables it again.
                if (isClickFast()) {
                    btn_password_next.setEnabled(false);
                    if (EmptyUtils.isNotEmpty(edt_setting_phone.getText().toString().trim())) {
                        CheckSms(edt_code.getText().toString(), edt_setting_phone.getText().toString().trim());
                    }
                }
            }
        });

    }



    @Override
    public void widgetClick(View v) {

    }

    /**
     * Escapes backslashes and double quotes so a value can be placed inside a JSON string literal.
     */
    private static String escapeJson(String value) {
        // Escapes so the values can't break the hand-built JSON; for example a"b becomes a\"b.
        // Null comes back as null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * describe:校验验证码
     */
    private void CheckSms(String captcha, String phoneNumber) {
        // The body is built by string concatenation, giving for example {"captcha":
        // "123456","phoneNumber": "..."} followed by a newline.
        AppApi.getInstance().checkCaptchaWithMobile("{\"captcha\":" + " \"" + escapeJson(captcha) + "\"" + "," + "\"phoneNumber\":" + " \"" + escapeJson(phoneNumber) + "\"}" + "\n", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String result = GsonUtil.getFieldValue(data, "result");
                        // Only the exact string "false" counts as a wrong code, and it clears the
                        // input; any other result in a non-empty data opens the password screen
                        // and closes this one.
                        if (result.equals("false")) {
                            showToast("验证码错误");
                            edt_code.setText("");
                        } else {
                            startActivity(DSetPwdActivity.class);
                            finish();
                        }
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // Runs after every success reply, whatever its code, so the next button never
                // stays disabled.
                btn_password_next.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                btn_password_next.setEnabled(true);
            }
        });

    }


    @Override
    public void doBusiness(Context mContext) {
        getData();
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating one-second post so msgAction no longer runs after the activity is
        // destroyed.
        msgHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }

    public void sendMsg(String n) {
        // Only the n field carries a value, the escaped phone number; c and t are sent as empty
        // strings.
        AppApi.getInstance().receiveNCT("{" + "\"c\":" + " \"" + "" + "\"" + "," + "\"n\":" + " \"" + escapeJson(n) + "\"" + "," + "\"t\":" + " \"" + "" + "\"" + "}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // Removing any running countdown before posting keeps a single chain of ticks,
                    // so time is not lowered twice a second.
                    msgHandler.removeCallbacks(msgAction);
                    // isSend is false whenever the button can be tapped, so this flip sets it to
                    // true for the countdown.
                    isSend = !isSend;
                    time = 60;
                    // Posting right away gives the first tick at once, showing 59s, then one every
                    // second.
                    msgHandler.post(msgAction);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    tv_setting_yancheng_code.setEnabled(true);
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On failure the button is usable again and isSend stays false, so the next tap
                // retries the send.
                tv_setting_yancheng_code.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });

    }

    /**
     * Each message lowers time by one and shows it; once it drops below 1 the button is
     * re-enabled, shown as resend, and isSend is cleared so the next tap sends again; the ticks
     * stop there. Starting at 60, the first message shows 59s.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            time--;
            tv_setting_yancheng_code.setText("重新发送(" + time + "s)");
            tv_setting_yancheng_code.setTextColor(Color.parseColor("#CCCCCC"));
            if (time < 1) {
                // run has already queued the next delayed post before this message is handled, so
                // removing it here ends the chain; starting at 60, this happens on the sixtieth
                // tick, when time reaches 0.
                msgHandler.removeCallbacks(msgAction);
                tv_setting_yancheng_code.setEnabled(true);
                tv_setting_yancheng_code.setText("重新发送");
                tv_setting_yancheng_code.setTextColor(Color.parseColor("#57A8FF"));

                isSend = false;
            }
        }
    };
    /**
     * Each run sends one tick message to msgHandler and reschedules itself one second later, until
     * msgHandler or onDestroy removes it.
     */
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {

            msgHandler.sendEmptyMessage(0);
            msgHandler.postDelayed(this, 1000);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Socket messages arrive on the main thread, and the code text view is passed as the
        // anchor for the notice popup.
        PopupNoticeWindowMana(socketMsg, tv_setting_yancheng_code);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // All activity starts that go through this method are dropped unless CheckDoubleUtil
        // accepts the intent, which guards against repeated launches from quick taps.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
