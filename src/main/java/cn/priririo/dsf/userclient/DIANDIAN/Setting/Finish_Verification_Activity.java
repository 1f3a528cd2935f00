/*
 * Changes the signed-in user's mobile number. The user requests an SMS code for the new number,
 * enters it, and submits captcha, number and userId to changeMobile. A successful code request
 * starts a 60-second countdown. msgAction and msgHandler drive it through the shared time and
 * isSend fields and keep the send label disabled until it ends. A successful change stores the
 * returned token under "token", posts "Destory_Verification" on EventBus and closes the screen;
 * the close button instead posts "212121" before closing.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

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

import androidx.annotation.Nullable;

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

public class Finish_Verification_Activity extends BaseActivity {
    private Button btn_finish_verification_text, btn_finish_next;
   private EditText edt_new_phonenumber, edt_yanzheng_code;
 private TextView tv_yancheng_code;
private ImageView img_finish_return, img_finish_close;
      /**
       * True from a successful code request until the countdown ends; while it is true, taps on
       * the send label do not send.
       */
      boolean  isSend = false;
    /**
     * Seconds left in the countdown; sendMsg resets it to 60 and each handled message lowers it by
     * one.
     */
    int time = 60;

    /**
     * Each message is one tick. With time at 60 the first tick shows 重新发送(59s). After 60 ticks
     * time is 0, so the loop is stopped and the label returns to its enabled blue 重新发送 state.
     */
    private Handler msgHandler = new Handler() {//处理短信
        @Override
        public void handleMessage(Message msg) {
            time--;
            tv_yancheng_code.setText("重新发送(" + time + "s)");
            tv_yancheng_code.setTextColor(Color.parseColor("#CCCCCC"));

            if (time < 1) {
                // msgAction has already queued its next run before this message is handled, so
                // this removal cancels that pending run and ends the loop.
                msgHandler.removeCallbacks(msgAction);
                tv_yancheng_code.setEnabled(true);
                tv_yancheng_code.setText("重新发送");
                tv_yancheng_code.setTextColor(Color.parseColor("#57A8FF"));
                isSend = false;
            }
        }
    };

    /**
     * Reposts itself every 1000 ms. It is removed in sendMsg, in onDestroy and when the countdown
     * reaches zero.
     */
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            // Sends the tick before reposting, so the next run is pending by the time
            // handleMessage decides whether to stop.
            msgHandler.sendEmptyMessage(0);
            msgHandler.postDelayed(msgAction, 1000);
        }
    };


    @Override
    public void initView() {
        img_finish_return = (ImageView) $(R.id.img_finish_return);
        img_finish_close = (ImageView) $(R.id.img_finish_colse);
        btn_finish_verification_text = (Button) $(R.id.btn_finish_verification_text);
        edt_new_phonenumber = (EditText) $(R.id.edt_new_phonenumber);
        edt_yanzheng_code = (EditText) $(R.id.edt_yanzheng_code);
        btn_finish_next = (Button) $(R.id.btn_finish_next);
        tv_yancheng_code = (TextView) $(R.id.tv_yancheng_code);




    }

    @Override
    public void setListener() {
        tv_yancheng_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number only shows a toast. A non-empty one requests a code when no
                // countdown is running and isClickFast returns true. The label is then disabled
                // until the request fails or the countdown ends.
                if (edt_new_phonenumber.getText().toString().equals("")) {
                    showToast("请输入手机号");
                    return;
                }
                if (!isSend) {
                    if (isClickFast()&&!edt_new_phonenumber.getText().toString().equals("")) {
                        tv_yancheng_code.setEnabled(false);
                        sendMsg(edt_new_phonenumber.getText().toString());
                    }
                }
            }
        });

        btn_finish_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edt_new_phonenumber.getText().toString().equals("")) {
                    ToastUtil.showToastShort("请输入新手机号");
                    return;
                }
                if (edt_yanzheng_code.getText().toString().equals("")) {
                    ToastUtil.showToastShort("请输入验证码");
                    return;
                }
                // The change request is sent only when the stored user has a userId and
                // isClickFast returns true; otherwise the tap only hides the keyboard.
                if (EmptyUtils.isNotEmpty(getUser_2().getUserId())){
                    if (isClickFast()){
                        btn_finish_next.setEnabled(false);
                        getData(edt_yanzheng_code.getText().toString(),edt_new_phonenumber.getText().toString(),getUser_2().getUserId());
                    }
                }
                hideSoftInput(btn_finish_next);
            }
        });

        img_finish_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts this string on EventBus before finishing, unlike the return button, which
                // only finishes.
                EventBus.getDefault().post("212121");
                hideSoftInput(img_finish_close);
                finish();
            }
        });

        img_finish_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(img_finish_return);
                finish();
            }
        });
    }

    /**
     * Builds the JSON body by placing the three values between quotes as given. On code "0" the
     * token from data replaces the stored one before the event is posted and the screen closes;
     * other codes log out on token expiry or show the server msg. The button is re-enabled after
     * every response.
     */
    private void getData(String uer_code,String number,String userId) {
        showProgressDialog();
        AppApi.getInstance().changeMobile("{\n" +
                "\t\"captcha\": \""+uer_code+"\",\n" +
                "\t\"phoneNumber\": \""+number+"\",\n" +
                "\t\"userId\": \""+userId+"\"\n" +
                "}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")){
                    String dataJson = GsonUtil.getFieldValue(s, "data");
                    showToast("修改成功");
                    putSharedPreferences("token",GsonUtil.getFieldValue(dataJson,"token"));
                   EventBus.getDefault().post("Destory_Verification");
                    finish();
                }else if (code.equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
                btn_finish_next.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                btn_finish_next.setEnabled(true);
                dismissProgressDialog();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting countdown so it does not keep ticking and updating
        // tv_yancheng_code after the screen is gone.
        msgHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }
    /**
     * Requests an SMS code, with the number in field "n" and empty "c" and "t". On code "0" it
     * cancels any running countdown, flips isSend, resets time to 60 and starts ticking at once.
     * The click handler calls it only while isSend is false, so the flip sets it to true. Failures
     * re-enable the label.
     */
    public void sendMsg(String phone) {
        AppApi.getInstance().receiveNCT("{\"c\": \"\",\"n\": \"" + phone + "\",\"t\": \"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    msgHandler.removeCallbacks(msgAction);
                    isSend = !isSend;
                    time = 60;
                    msgHandler.post(msgAction);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    tv_yancheng_code.setEnabled(true);
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_yancheng_code.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Runs on the main thread for each SocketMsg posted on EventBus and passes it to
     * PopupNoticeWindowMana with img_finish_return as the view argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg,img_finish_return);
    }

    /**
     * Every startActivityForResult call made by this activity passes through CheckDoubleUtil and
     * is dropped when it returns false for the intent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }


    @Override
    public void widgetClick(View v) {

    }

    /**
     * Supplies the layout whose views initView looks up by id.
     */
    @Override
    public int bindLayout() {
        return R.layout.finish_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
