/*
 * Lets the user enter a new password twice and saves it to the server together with the mobile
 * number taken from the start extras. The confirm button runs a chain of checks on both fields.
 * Only when all of them pass does confirm build the JSON body and call AppApi.savePassword. The
 * button is disabled while a request is in flight and enabled again in both callbacks.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FilterUtil;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class DSetPwdActivity extends BaseActivity {


    ImageView iv_back;
    EditText et_pwd, et_npwd;
    TextView tv_confirm;
    String mobile;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_setpwd;
    }

    @Override
    public void initParms(Bundle parms) {
        // Read from the start extras and sent as phoneNumber; a logged-in user setting a password
        // from the settings or a notice passes none and sends none, so the server takes the
        // account's current number (the stored user keeps the old one after a phone change).
        mobile = parms != null ? parms.getString("mobile") : "";
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        et_pwd = $(R.id.et_pwd);
        et_npwd = $(R.id.et_npwd);
        tv_confirm = $(R.id.tv_confirm);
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
                // The length bounds join the two fields with ||, so they pass when either field
                // alone is in range, and the equality check further down then catches the other
                // entry. For example, 12345678 and 12 pass both length checks and stop at the
                // mismatch toast.
                if (et_pwd.getText().toString().trim().length() >= 6 || et_npwd.getText().toString().trim().length() >= 6) {
                    if (et_pwd.getText().toString().trim().length() <= 16 || et_npwd.getText().toString().trim().length() <= 16) {
                        if (EmptyUtils.isNotEmpty(et_pwd.getText().toString())) {
                            if (EmptyUtils.isNotEmpty(et_npwd.getText().toString())) {
                                String s = et_pwd.getText().toString().trim();
                                String s1 = et_npwd.getText().toString().trim();
                                // Both trimmed values go through FilterUtil.stringFilter, and a
                                // password is accepted only if filtering leaves it unchanged. Any
                                // change the filter makes leads to the 6-16 digits-or-letters
                                // toast.
                                String s2 = FilterUtil.stringFilter(s);
                                String s3 = FilterUtil.stringFilter(s1);
                                // This comparison uses the untrimmed texts, while the length and
                                // filter checks use trimmed ones. Trailing spaces on only one
                                // field therefore count as a mismatch.
                                if (et_npwd.getText().toString().equals(et_pwd.getText().toString())) {
                                    // The button is disabled before the filter check and enabled
                                    // again if that check fails, so it stays disabled only once
                                    // confirm runs.
                                    tv_confirm.setEnabled(false);
                                    if (s2.equals(s) && s3.equals(s1)) {
                                        confirm();
                                    } else {
                                        showToast("密码必须为6-16位数字或字母组成");
                                        tv_confirm.setEnabled(true);
                                    }
                                } else {
                                    showToast("两次密码输入不一致");
                                }
                            } else {
                                showToast("请再次输入新密码");
                            }
                        } else {
                            showToast("请输入新密码");
                        }
                    } else {
                        showToast("密码必须为6-16位数字或字母组成");
                    }

                } else {
                    showToast("密码必须为6-16位数字或字母组成");
                }
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
    }

    public void confirm() {
        showProgressDialog();
        // Sends the trimmed text of the confirm field.
        String parm = "{" +
                "\"password\": \"" + et_npwd.getText().toString().trim() + "\"" +
                ",\"phoneNumber\": \"" + mobile + "\"" +
                "}";
        AppApi.getInstance().savePassword(parm, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // On code "0" the screen closes, and on an expired token the user is logged out.
                // On any other code that carries a msg, the confirm field is cleared so it must be
                // typed again. In every case the button is enabled again and the dialog closed.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("密码重置成功");
                    finish();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    et_npwd.setText("");
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                tv_confirm.setEnabled(true);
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

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
