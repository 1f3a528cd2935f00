/*
 * Identity check for a forgotten cash-withdrawal password: the user enters an ID card number and a
 * name, and the next button sends them to AppApi.checkRealname. A result containing "true" opens
 * Finish_Verification_Activity. This screen stays open until the user closes it or a String event
 * "515151" or "Destory_Verification" arrives on EventBus. The next button is disabled while a
 * request is in flight and re-enabled in both callbacks.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Finish_Verification_Activity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ForgetPassWord_Activity extends BaseActivity {
    private ImageView img_changenumber_return_groget,img_changenumber_close_forget;
    private Button btn_verification_next;
    private EditText edt_status_card,edt_status_name;
    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.forget_password_activity;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView() {
        btn_verification_next=$(R.id.btn_verification_next_forget);
        edt_status_card=$(R.id.edt_status_card_forget);
        edt_status_name=$(R.id.edt_status_name_forget);
        img_changenumber_return_groget=$(R.id.img_changenumber_return_groget);
        img_changenumber_close_forget=$(R.id.img_changenumber_close_forget);


    }

    @Override
    public void setListener() {
        img_changenumber_close_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the close button posts "414141"; the return button just closes. The soft
                // keyboard is hidden before finish() so it does not stay up after the screen goes.
                EventBus.getDefault().post("414141");
                hideSoftInput(img_changenumber_close_forget);

                finish();
            }
        });
        img_changenumber_return_groget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(img_changenumber_return_groget);

                finish();
            }
        });
        btn_verification_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isClickFast()) {
                    // Disabling the button blocks a second request until onSuccess or onError
                    // turns it back on.
                    btn_verification_next.setEnabled(false);
                    getData();
                }
            }
        });
    }
    private void getData() {
        showProgressDialog();
        // JSONObject.quote adds the surrounding quotes and escapes the typed text. A name
        // containing a quote or backslash therefore still yields a valid {"idCard": ..., "name":
        // ...} object.
        String json = "    {\"idCard\": " + JSONObject.quote(edt_status_card.getText().toString()) + "," +
                "\"name\": " + JSONObject.quote(edt_status_name.getText().toString()) + "}";
        AppApi.getInstance().checkRealname( json, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                String code = GsonUtil.getFieldValue(s, "code");

                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(s, "data");
                    // If code is "0" but data is empty, no message is shown and the button is
                    // simply re-enabled.
                    if (EmptyUtils.isNotEmpty(data)) {

                        String result= GsonUtil.getFieldValue(data, "result");
                        // The match test is a substring check, so "true" anywhere in the result
                        // field counts as a match.
                        if(EmptyUtils.isNotEmpty(result) && result.contains("true")){
                            startActivity(Finish_Verification_Activity.class);
                        }else{
                            showToast("身份证信息不匹配");

                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // The button is re-enabled on every success path, including after opening the next
                // screen, because this activity is not finished here.
                btn_verification_next.setEnabled(true);

                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                // On failure the button is re-enabled too, so the user can retry with the same
                // fields.
                showToast(KeyParams.NotWork);
                btn_verification_next.setEnabled(true);

                dismissProgressDialog();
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
        // Intent-based launches, including startActivity(Intent), pass through here and are
        // dropped unless CheckDoubleUtil.checkDoubleClick(intent) returns true.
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
        PopupNoticeWindowMana(status,btn_verification_next);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String status) {
        // Finishes on either of two fixed strings; any other String event is ignored.
        if(status.equals("515151")||status.equals("Destory_Verification")){
            finish();
        }

    }

}
