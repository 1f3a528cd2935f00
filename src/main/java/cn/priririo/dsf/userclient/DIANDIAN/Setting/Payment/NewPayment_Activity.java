/*
 * First step of setting a new cash-withdrawal password: six digits are typed on an on-screen
 * keypad into a VerifyCodeEditText. The entry is checked against an optional old password and
 * handed to AginPassWord_Activity as the "password" extra. The old password arrives through
 * initParms and is kept in a field for the completion check. After starting the confirm screen
 * this activity finishes itself. It also finishes on a "Finish_Activity" String event, which
 * AginPassWord_Activity posts after a successful save.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.jc.verifycode.VerifyCodeEditText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewPayment_Activity extends BaseActivity {
    private TextView topLeftbtn;//返回
    private TextView titeltext;//标题
    private TextView topRightbtn;//右上角按钮
    private TextView tv_pass_update_info;
    private TextView tv_payment_1, tv_payment_2, tv_payment_3, tv_payment_4,
            tv_payment_5, tv_payment_6, tv_payment_7, tv_payment_8,
            tv_payment_9, tv_payment_0;
    private RelativeLayout img_payment_delete;

    private VerifyCodeEditText verifyCode;
    private String password;
    /**
     * Stays null when initParms gets no bundle or no "old_password" key, and then the
     * new-versus-old check is skipped.
     */
    private String old_password;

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
        if(EmptyUtils.isNotEmpty(parms)){
            old_password=parms.getString("old_password");
        }
    }

    @Override
    public void initView() {
        verifyCode = (VerifyCodeEditText) $(R.id.verifyCode);
        // Both focus modes are off so the system keyboard never opens and text changes only
        // through the keypad listeners.
        verifyCode.setFocusable(false);
        verifyCode.setFocusableInTouchMode(false);
        topLeftbtn = $(R.id.topLeftbtn);
        topRightbtn = $(R.id.topRightbtn);
        // The top-right button is hidden, although a click handler is still attached in
        // setListener.
        topRightbtn.setVisibility(View.INVISIBLE);
        titeltext = $(R.id.titeltext);
        // The layout is shared with AginPassWord_Activity, and these texts mark this as the
        // set-new-password step.
        titeltext.setText("设置新密码");
        tv_pass_update_info = $(R.id.tv_pass_update_info);
        tv_pass_update_info.setText("请设置新的提现密码");
        img_payment_delete = $(R.id.img_payment_delete);
        tv_payment_1 = $(R.id.tv_payment_1);
        tv_payment_2 = $(R.id.tv_payment_2);
        tv_payment_3 = $(R.id.tv_payment_3);
        tv_payment_4 = $(R.id.tv_payment_4);
        tv_payment_5 = $(R.id.tv_payment_5);
        tv_payment_6 = $(R.id.tv_payment_6);
        tv_payment_7 = $(R.id.tv_payment_7);
        tv_payment_8 = $(R.id.tv_payment_8);
        tv_payment_9 = $(R.id.tv_payment_9);
        tv_payment_0 = $(R.id.tv_payment_0);

    }

    @Override
    public void setListener() {
        img_payment_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the last character, so "45" becomes "4". An empty field is written as ""
                // to avoid substring(0, -1).
                verifyCode.setText(!TextUtils.isEmpty(verifyCode.getText().toString()) ? verifyCode.getText().toString().substring(0, verifyCode.getText().toString().length() - 1) : "");
            }
        });
        tv_payment_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit key appends one digit to the current text; no length limit is applied
                // in these listeners.
                verifyCode.setText(verifyCode.getText().toString() + "0");
            }
        });
        tv_payment_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString() + "9");

            }
        });
        tv_payment_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString() + "8");

            }
        });
        tv_payment_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString() + "7");

            }
        });
        tv_payment_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString() + "6");

            }
        });
        tv_payment_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString() + "5");

            }
        });
        tv_payment_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString() + "4");

            }
        });
        tv_payment_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString() + "3");

            }
        });
        tv_payment_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode.setText(verifyCode.getText().toString() + "2");

            }
        });
        tv_payment_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verifyCode.setText(verifyCode.getText().toString() + "1");

            }
        });
        topRightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Unlike the confirm screen, this handler has no isClickFast() check.
               startActivity(Verification_Status_Activity.class);
            }
        });
        verifyCode.setOnVerifyCodeChangedListener(new VerifyCodeEditText.OnVerifyCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // Only a full six-character entry is acted on, and shorter completions are
                // ignored.
                if (s.toString().length() == 6) {
                    // Typing the old password again, for example old "111111" and new "111111",
                    // shows the toast and clears the field. Any other six digits move on to the
                    // confirm screen.
                    if (EmptyUtils.isNotEmpty(old_password) && old_password.equals(s.toString())) {
                        showToast("新旧密码不能一致");
                        verifyCode.setText("");

                    } else {
                        Intent intent = new Intent(NewPayment_Activity.this, AginPassWord_Activity.class);
                        // The key "password" must match the one AginPassWord_Activity reads from
                        // its Intent in onInputCompleted.
                        intent.putExtra("password", String.valueOf(s));
                        startActivity(intent);
                        // Because this screen finishes here, going back from the confirm screen
                        // does not return to this one.
                        finish();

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

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Intent-based launches from this screen, including startActivity(Intent), run only when
        // CheckDoubleUtil.checkDoubleClick(intent) returns true.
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
        // Main-thread handler that passes the socket message to PopupNoticeWindowMana with
        // topLeftbtn as the view argument.
        PopupNoticeWindowMana(status,topLeftbtn);

    }@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String status) {
        // AginPassWord_Activity posts this string after a successful save; any other String event
        // is ignored.
        if(status.equals("Finish_Activity")){
            finish();
        }
    }

}
