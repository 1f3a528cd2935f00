/*
 * Runs the SMS-code login screen for a phone number passed in the launch bundle. A code is
 * requested as soon as the screen starts, and a 60-second countdown on the resend label blocks
 * repeat requests. Entering six digits triggers a login call. On success the returned user JSON
 * and token go to shared preferences, then a second call fetches the user details and opens either
 * phone binding or the home screen, clearing the task. The countdown is msgAction posting itself
 * to msgHandler, with time and isSend shared between the send callback and the handler.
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
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DYzmLoginActivity extends BaseActivity {
    ImageView iv_back;
    EditText et_yzm;
    TextView tv_yzm;
    TextView tv_confirm;
    TextView tv_phone;
    /**
     * Phone number read from the "mobile" bundle key; it stays null when no bundle was given.
     */
    String mobile;
    //是否登录成功
    boolean islogin = false;
    /**
     * True while a countdown runs; the resend click ignores taps until the final tick clears it.
     */
    boolean isSend = false;
    /**
     * Seconds left on the countdown; each successful send resets it to 60.
     */
    int time = 60;
    /**
     * Each message counts one second. A send sets time to 60 and the first tick shows 59 at once,
     * so the label reaches 0 and re-enables after 59 more ticks, about 59 seconds later.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            time--;
            tv_yzm.setText("重新发送(" + time + "s)");
            tv_yzm.setTextColor(Color.parseColor("#CCCCCC"));
            // The runnable chain stops here once time drops below 1, and the ready state is applied
            // once until the next send.
            if (time < 1) {
                // The run that sent this message has already queued its next post, so removing
                // msgAction here stops the chain.
                msgHandler.removeCallbacks(msgAction);
                tv_yzm.setEnabled(true);
                tv_yzm.setText("重新发送");
                tv_yzm.setTextColor(Color.parseColor("#57A8FF"));
                isSend = false;
            }
        }

    };
    /**
     * Posts a tick and reposts itself every 1000 ms. removeCallbacks in sendMsg, onDestroy or the
     * final tick ends the chain.
     */
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            msgHandler.sendEmptyMessage(0);
            msgHandler.postDelayed(msgAction, 1000L);
        }
    };

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {
        // Only a non-empty bundle is read.
        if (EmptyUtils.isNotEmpty(parms)) {
            mobile = parms.getString("mobile");
        }

    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_yzmlogin;
    }

    @Override
    public View bindView() {

        return null;
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        et_yzm = $(R.id.et_yzm);
        tv_yzm = $(R.id.tv_yzm);
        tv_confirm = $(R.id.tv_confirm);
        tv_phone = $(R.id.tv_phone);
        // Shows the target number in the prompt.
        tv_phone.setText("已发送6位数验证码至+86" + mobile);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(iv_back);
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires exactly six characters. islogin blocks a new login once one has
                // finished, and disabling the button blocks a repeat while a request is pending.
                if (EmptyUtils.isNotEmpty(et_yzm.getText().toString()) && et_yzm.getText().toString().length() == 6) {
                    if (!islogin) {
                        hideSoftInput(tv_confirm);
                        tv_confirm.setEnabled(false);
                        PhoneLogin();
                    }
                } else {
                    showToast("请输入六位数验证码");
                }

            }
        });
        tv_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSend) {
                    // Stays disabled until the send request answers. The failure callbacks
                    // re-enable it, and on success the end of the countdown re-enables it.
                    tv_yzm.setEnabled(false);
                    sendMsg();

                }

            }
        });

    }

    @Override
    public void doBusiness(Context mContext) {
        // Requests the first code as soon as the screen's business step runs, with no tap needed.
        sendMsg();
    }

    public void PhoneLogin() {
        showProgressDialog();
        // The captcha and phone number are spliced into the JSON body as raw text.
        String param = "{\"captcha\": \"" + et_yzm.getText().toString() + "\",\"phoneNumber\": \"" + mobile + "\"}";
        AppApi.getInstance().userLogin(param, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // Code "0" is success and AppApi.tokenDespire routes to ExitLogin. Any other code
                // re-enables the button and shows the server's msg when one is present.
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // The whole data object is stored under "User" and its token field under
                    // "token". getUser_2 is read right after this, so the store must come first.
                    putSharedPreferences("User", data);
                    putSharedPreferences("token", GsonUtil.getFieldValue(data, "token"));
                    // Opens phone binding when the saved user has no phone number; the flag checks
                    // below still run afterwards.
                    if (EmptyUtils.isEmpty(getUser_2().getPhoneNumber())) {
                        startActivity(DBindPhoneActivity.class);
                    }
                    if (EmptyUtils.isNotEmpty(data)){
                        // Boolean.valueOf gives true only for "true" in any letter case, so a
                        // missing field counts as false.
                        Boolean ifFirstLogin= Boolean.valueOf(GsonUtil.getFieldValue(data, "ifFirstLogin"));
                        Boolean ifBindInviteCode= Boolean.valueOf(GsonUtil.getFieldValue(data, "ifBindInviteCode"));
                        // Both flags true opens invite binding. A first login without invite
                        // binding posts the sticky "UserRoll" event and then loads details. Any
                        // other mix loads details directly.
                        if (ifBindInviteCode&&ifFirstLogin){
                            //绑定推荐码
                            startActivity(DBindInvitedActivity.class);
                        }else if (!ifBindInviteCode&&ifFirstLogin){
                            //首次登陆  发送事件
                            EventBus.getDefault().postSticky("UserRoll");
                            getData();
                        }else {
                            //直接登录
                            getData();
                        }

                    }

                    // Clears the entry and re-enables confirm on every success path, whichever
                    // screen was opened.
                    et_yzm.setText("");
                    tv_confirm.setEnabled(true);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    tv_confirm.setEnabled(true);
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        et_yzm.setText("");
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }

                }
                // Reached after all three branches, so the progress dialog closes even after
                // ExitLogin.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_confirm.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });


    }

    /**
     * Fetches the user record after login. A phone number leads home and an empty one leads to
     * phone binding; when data is present the screen finishes either way.
     */
    public void getData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                                // Local value, separate from the field of the same name.
                                String mobile = GsonUtil.getFieldValue(data, "phoneNumber");
                                if (EmptyUtils.isEmpty(mobile)) {
                                    startActivity(DBindPhoneActivity.class);
                                } else {
                                    addPush();
                                    // Marks the login as complete, so the confirm click no longer
                                    // starts a request.
                                    islogin = true;
                                    KeyParams.IsShow = true;
                                    AppApi.imLogin(getUser_2().getMessageAccount());
                                    Intent intent = new Intent(DYzmLoginActivity.this, DHomeActivity.class);
                                    // Clearing the task leaves the home screen as the only
                                    // activity in it, so back does not return to login.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                                finish();
                    }

                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }

                }
                // Runs for every code, including after finish or ExitLogin.
                tv_confirm.setEnabled(true);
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
    protected void onDestroy() {
        // Stops the countdown chain so that no tick touches the views after the screen is gone.
        msgHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }

    public void sendMsg() {
        // Only the "n" field carries the phone number; the other two are sent empty.
        String param = "{\"c\": \"\",\"n\": \"" + mobile + "\",\"t\": \"\"}";
        AppApi.getInstance().receiveNCT(param, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // Drops any chain still queued before posting a new one, so two chains never
                    // decrement the same counter within one second.
                    msgHandler.removeCallbacks(msgAction);
                    // The click path only sends while isSend is false, so the flip sets it to true
                    // there.
                    isSend = !isSend;
                    time = 60;
                    msgHandler.post(msgAction);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    tv_yzm.setEnabled(true);
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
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

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity's startActivity calls also land here, so each start from this screen is dropped
        // when the double-click check rejects the intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
