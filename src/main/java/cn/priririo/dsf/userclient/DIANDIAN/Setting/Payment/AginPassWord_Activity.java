/*
 * Second step of setting a new cash-withdrawal password: the user types six digits again on an
 * on-screen keypad. The entry is compared with the "password" extra from the Intent that started
 * this screen, which in this package comes from NewPayment_Activity. The keypad listeners set up
 * in setListener edit the VerifyCodeEditText. Its completion callback runs the comparison and, on
 * a match, calls getData to send the password to AppApi.saveCashPassword. A successful response
 * finishes this screen and posts the strings "Finish_Activity" and "newActivity" on the default
 * EventBus for subscribed screens.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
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

import com.jc.verifycode.VerifyCodeEditText;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AginPassWord_Activity extends BaseActivity {
    private TextView topLeftbtn;//返回
    private TextView titeltext;//标题
    private TextView topRightbtn;//右上角按钮
    private TextView tv_pass_update_info;
    private TextView tv_payment_1, tv_payment_2, tv_payment_3, tv_payment_4,
            tv_payment_5, tv_payment_6, tv_payment_7, tv_payment_8,
            tv_payment_9, tv_payment_0;
    private RelativeLayout img_payment_delete;

    /**
     * Shared by every keypad listener and by the completion callback; each key reads the current
     * text and writes back a new string.
     */
    private VerifyCodeEditText verifyCode;
    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.payment_activity;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView() {
        verifyCode= (VerifyCodeEditText) $(R.id.verifyCode);
        // Turning off both focus modes keeps the system keyboard from opening on this field, so
        // input comes only from the tv_payment_* keys and the delete key.
        verifyCode.setFocusable(false);
        verifyCode.setFocusableInTouchMode(false);

        topLeftbtn=$(R.id.topLeftbtn);
        topRightbtn=$(R.id.topRightbtn);
        // The top-right button is hidden here, although setListener still attaches a click handler
        // to it.
        topRightbtn.setVisibility(View.INVISIBLE);
        titeltext=$(R.id.titeltext);
        // The payment_activity layout is shared with NewPayment_Activity, and these two texts are
        // what set the confirm step apart on screen.
        titeltext.setText("确认新密码");
        tv_pass_update_info=$(R.id.tv_pass_update_info);
        tv_pass_update_info.setText("请再次输入新密码以确认");

        img_payment_delete=$(R.id.img_payment_delete);
        tv_payment_1=$(R.id.tv_payment_1);
        tv_payment_2=$(R.id.tv_payment_2);
        tv_payment_3=$(R.id.tv_payment_3);
        tv_payment_4=$(R.id.tv_payment_4);
        tv_payment_5=$(R.id.tv_payment_5);
        tv_payment_6=$(R.id.tv_payment_6);
        tv_payment_7=$(R.id.tv_payment_7);
        tv_payment_8=$(R.id.tv_payment_8);
        tv_payment_9=$(R.id.tv_payment_9);
        tv_payment_0=$(R.id.tv_payment_0);

    }

    @Override
    public void setListener() {
        img_payment_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Removes the last character, so "123" becomes "12". On an empty field it writes
                 // "" instead, because substring(0, -1) would throw
                 // StringIndexOutOfBoundsException.
                 verifyCode.setText(!TextUtils.isEmpty(verifyCode.getText().toString())?verifyCode.getText().toString().substring(0,verifyCode.getText().toString().length()-1):"");
            }
        });
        tv_payment_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit key appends its digit to the current text, so "12" plus the 0 key
                // gives "120"; no length check is done in these listeners.
                verifyCode.setText(verifyCode.getText().toString()+"0");
            }
        });
        tv_payment_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString()+"9");

            }
        });
        tv_payment_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString()+"8");

            }
        });
        tv_payment_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString()+"7");

            }
        });
        tv_payment_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString()+"6");

            }
        });
        tv_payment_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString()+"5");

            }
        });
        tv_payment_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString()+"4");

            }
        });
        tv_payment_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString()+"3");

            }
        });
        tv_payment_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString()+"2");

            }
        });
        tv_payment_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verifyCode.setText(verifyCode.getText().toString()+"1");

            }
        });
        topRightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch happens only when isClickFast() returns true.
                if(isClickFast()) {
                    startActivity(Verification_Status_Activity.class);
                }
            }
        });

        verifyCode.setOnVerifyCodeChangedListener(new VerifyCodeEditText.OnVerifyCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
                Log.i("verifyCode"," start:"+start+" before:"+before+" count:"+count);

            }

            @Override
            public void onInputCompleted(CharSequence s) {
                Log.i("verifyCode","input completed");
                // The first entry comes from the launching Intent. If it is absent or empty, both
                // checks below fail and a completed input does nothing, not even clearing the
                // field.
                String password=getIntent().getStringExtra("password");
                if(EmptyUtils.isNotEmpty(password)) {
                    if (!password.equals("")) {
                        // A match needs exactly six characters equal to the first entry. With a
                        // first entry of "123456", typing "123456" submits, while "123457" shows
                        // the mismatch toast and clears the field so the user can start over.
                        if (s.length() == 6 && !s.toString().equals("") && s.toString().equals(password)) {
                            getData(s);
                        } else {
                            showToast("密码不一致");
                            verifyCode.setText("");

                        }

                    }
                }

            }
        });

        topLeftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void doBusiness(Context mContext) {

    }
    /**
     * 提交提现密码
     */
    private void getData(CharSequence s) {
        // The progress dialog opened here is closed at the end of both onSuccess and onError.
        showProgressDialog();
        // Builds the one-field JSON object {"cashPassword": "<digits>"} by concatenating the
        // entered characters into the string.
        String json = "{\n" +
                "\t\"cashPassword\": \"" + s + "\"\n" +
                "}";
        AppApi.getInstance().saveCashPassword(json, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The response is read field by field. Code "0" means success, AppApi.tokenDespire
                // leads to ExitLogin, and any other code shows the server's msg if it has one.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    // The screen is finished before the two events are posted. NewPayment_Activity
                    // finishes itself on "Finish_Activity" if it is still subscribed.
                    finish();
                    EventBus.getDefault().post("Finish_Activity");
                    EventBus.getDefault().post("newActivity");
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure shows the fixed KeyParams.NotWork message and leaves the
                // entered digits in place.
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity(Intent) routes through this method. Every Intent-based launch
        // from this screen is therefore dropped unless CheckDoubleUtil.checkDoubleClick(intent)
        // returns true.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
    /**
     * EventBus接受订阅消息
     * 耗时方法尽量执行在子线程中，否则导致主线程渲染阻塞
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg status) {
        // Runs on the main thread, as the Subscribe annotation sets, and hands the socket message
        // to PopupNoticeWindowMana with topLeftbtn as the view argument.
        PopupNoticeWindowMana(status,topLeftbtn);

    }

}
