/*
 * Lets the user enter the current payment password on an on-screen digit pad, checks it with the
 * server and, if it matches, opens NewPayment_Activity with that password passed along.
 * BaseActivity calls initView to bind the views and setListener to wire them up. Each pad key
 * edits the text of verifyCode, and when that field reports the input complete, getData sends the
 * check request. Server replies and failures are handled in callbacks that drive toasts, the
 * progress dialog and navigation. EventBus delivers socket notices and a "Finish_Activity" string
 * that closes the screen.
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

import com.jc.verifycode.VerifyCodeEditText;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OldPayment_Activity extends BaseActivity {

    private RelativeLayout img_payment_delete;
    private TextView tv_payment_0, tv_payment_1, tv_payment_2, tv_payment_3, tv_payment_4, tv_payment_5, tv_payment_6, tv_payment_7, tv_payment_8, tv_payment_9;
    private TextView topLeftbtn, topRightbtn, titeltext;
    private VerifyCodeEditText verifyCode;

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initView() {
        verifyCode = (VerifyCodeEditText) $(R.id.verifyCode);
        // With focus turned off, the field cannot take keyboard input, so its text changes only
        // through the pad listeners set up in setListener.
        verifyCode.setFocusable(false);
        verifyCode.setFocusableInTouchMode(false);

        topLeftbtn = (TextView) $(R.id.topLeftbtn);
        topRightbtn = (TextView) $(R.id.topRightbtn);
        titeltext = (TextView) $(R.id.titeltext);

        img_payment_delete = (RelativeLayout) $(R.id.img_payment_delete);
        tv_payment_1 = (TextView) $(R.id.tv_payment_1);
        tv_payment_2 = (TextView) $(R.id.tv_payment_2);
        tv_payment_3 = (TextView) $(R.id.tv_payment_3);
        tv_payment_4 = (TextView) $(R.id.tv_payment_4);
        tv_payment_5 = (TextView) $(R.id.tv_payment_5);
        tv_payment_6 = (TextView) $(R.id.tv_payment_6);
        tv_payment_7 = (TextView) $(R.id.tv_payment_7);
        tv_payment_8 = (TextView) $(R.id.tv_payment_8);
        tv_payment_9 = (TextView) $(R.id.tv_payment_9);
        tv_payment_0 = (TextView) $(R.id.tv_payment_0);
    }

    @Override
    public void setListener() {
        img_payment_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character, so "1234" becomes "123". The empty check keeps an
                // empty field empty, because substring(0, -1) would throw.
                verifyCode.setText(!TextUtils.isEmpty(verifyCode.getText().toString()) ?
                        verifyCode.getText().toString().substring(0, verifyCode.getText().toString().length() - 1) : "");
            }
        });
        tv_payment_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends this key's digit to the current text. Every other digit key below does
                // the same with its own digit.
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
                startActivity(Verification_Status_Activity.class);
            }
        });
        verifyCode.setOnVerifyCodeChangedListener(new VerifyCodeEditText.OnVerifyCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
                // the entered digits are the payment password, so they are not logged
                Log.i("verifyCode", "start:" + start + " before:" + before + " count:" + count);
            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // Sends the completed entry with type "2". The type is inserted into the JSON
                // without quotes, so the server receives it as a number.
                getData(s, "2");
            }
        });
        topLeftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the JSON body by string concatenation, so "123456" with type "2" becomes {"password":
     * "123456","type": 2}. The progress dialog opened here is dismissed at the end of the success
     * callback and in onError.
     */
    private void getData(final CharSequence s, String type) {
        showProgressDialog();
        AppApi.getInstance().checkOriginalPassword("{\"password\": \"" + s + "\",\"type\": " + type + "}", new StringCallback() {
            @Override
            public void onSuccess(final String json, Call call, Response response) {
                // A code of "0" means the server handled the request. The answer itself is in
                // "data".
                if (GsonUtil.getFieldValue(json, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(json, "data");
                    // Boolean.parseBoolean is true only for "true" in any letter case. Any other
                    // value, null included, is treated as a wrong password.
                    if (Boolean.parseBoolean(data)) {
                        if (EmptyUtils.isNotEmpty(s)) {
                            Intent intent = new Intent(OldPayment_Activity.this, NewPayment_Activity.class);
                            // Passes the verified old password to NewPayment_Activity under the
                            // "old_password" key.
                            intent.putExtra("old_password", "" + String.valueOf(s));
                            startActivity(intent);
                        }
                    }else if(GsonUtil.getFieldValue(json, "code").equals(AppApi.tokenDespire)){
                        ExitLogin();
                    } else {
                        showToast("密码错误");
                        // Clears the field after a wrong password so the user can type all the
                        // digits again.
                        verifyCode.setText("");
                    }
                } else {
                    // For any other code, the server's "msg" is shown only if it is present and
                    // not empty.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(json, "msg"))) {
                        showToast(GsonUtil.getFieldValue(json, "msg"));
                    }
                }
                // Runs after every branch of the success path, so the dialog closes whatever the
                // server answered.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On a network or request failure, shows KeyParams.NotWork and closes the dialog.
                // The entered digits stay in the field.
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });

    }


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void startActivityForResult(Intent intent, int i, Bundle bundle) {
        // Activity.startActivity calls end up here. The launch goes ahead only when
        // CheckDoubleUtil.checkDoubleClick returns true for this intent; otherwise the request is
        // dropped.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, i, bundle);
    }

    @Override
    public int bindLayout() {
        return R.layout.payment_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Shows the socket message as a popup, using topLeftbtn as its anchor view.
        PopupNoticeWindowMana(msg, topLeftbtn);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        // Only "Finish_Activity" has an effect here; this screen ignores any other string posted
        // on the bus.
        switch (msg) {
            case "Finish_Activity":
                finish();
                break;
        }
    }
}
