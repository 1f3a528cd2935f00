/*
 * Lets a newly logged-in user enter an inviter's code or skip that step. Confirm checks that the
 * trimmed code is non-empty, disables itself and posts {"invitedCode": code}; a "0" reply
 * continues into getData, which is the step Skip takes directly. getData reads the user detail,
 * then either routes to phone binding or enters the home screen, and finishes this screen in both
 * cases. A reply code equal to AppApi.tokenDespire goes to ExitLogin. The buttons stay disabled
 * while a request is pending and are enabled again once the request chain settles.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 绑定邀请码: opened by the login screens after a first login that may still bind an inviter's
 * code. Binding or skipping goes on as the login screens do: user detail, then phone binding or
 * the home screen.
 */
public class DBindInvitedActivity extends BaseActivity {
    EditText et_code;
    TextView tv_confirm, tv_skip;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_bind_invited;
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
        et_code = $(R.id.et_code);
        tv_confirm = $(R.id.tv_confirm);
        tv_skip = $(R.id.tv_skip);
    }

    @Override
    public void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code made only of spaces counts as empty and is rejected with a
                // toast.
                String invitedCode = et_code.getText().toString().trim();
                if (EmptyUtils.isEmpty(invitedCode)) {
                    showToast("请输入邀请码");
                } else {
                    hideSoftInput(tv_confirm);
                    // Disabled until a reply arrives so repeated taps cannot send the code twice;
                    // the failure paths below and getData enable it again.
                    tv_confirm.setEnabled(false);
                    bindInvitedCode(invitedCode);
                }
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(tv_skip);
                // Only the skip button is disabled here; getData enables both buttons again when
                // its request returns.
                tv_skip.setEnabled(false);
                getData();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
    }

    public void bindInvitedCode(String invitedCode) {
        showProgressDialog();
        JsonObject body = new JsonObject();
        body.addProperty("invitedCode", invitedCode);
        AppApi.getInstance().bindInvitedCode(body.toString(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                dismissProgressDialog();
                // On success the confirm button stays disabled, and getData enables it again after
                // the user-detail reply.
                if (code.equals("0")) {
                    showToast("绑定成功");
                    getData();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    tv_confirm.setEnabled(true);
                    // A failure reply without a msg only enables the button again, with no toast.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On a network failure this enables the button again, closes the dialog and shows
                // the shared KeyParams.NotWork text.
                tv_confirm.setEnabled(true);
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * As the login screens' getData: an empty phoneNumber goes to phone binding, otherwise push,
     * IM login and the home screen in a cleared task.
     */
    public void getData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // A "0" reply with empty data leaves the screen open and only enables the
                    // buttons again below.
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(data, "phoneNumber"))) {
                            startActivity(DBindPhoneActivity.class);
                        } else {
                            addPush();
                            KeyParams.IsShow = true;
                            AppApi.imLogin(getUser_2().getMessageAccount());
                            Intent intent = new Intent(DBindInvitedActivity.this, DHomeActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes the login screens from the
                            // back stack, so pressing Back on the home screen does not return
                            // here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        // Runs for both the phone-binding branch and the home branch, closing this
                        // screen.
                        finish();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // Runs after whichever branch was taken, including the branches that just finished
                // the screen.
                tv_confirm.setEnabled(true);
                tv_skip.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_confirm.setEnabled(true);
                tv_skip.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
