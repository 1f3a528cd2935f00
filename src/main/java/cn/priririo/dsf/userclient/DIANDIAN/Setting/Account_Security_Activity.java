/*
 * Shows the account-and-security settings screen and routes each row to the right sub-screen based
 * on account state fetched from the server. Every onResume calls getData, which fills the
 * password, payment-password and phone labels and caches hasPassword, hasCashPassword and
 * realnameAuth in fields. The click listeners from setListener read those cached fields at tap
 * time to choose a destination, so before the first response arrives they see the defaults (false
 * and null). Every launch goes through the startActivityForResult override, which lets
 * CheckDoubleUtil drop repeated launches.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DRealNameActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory.Destory_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.NewPayment_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.OldPayment_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DSetPwdActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Setting_PassWord.Setting_PassWord_Activity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Account_Security_Activity extends BaseActivity {


    private ImageView img_title_return;
    private TextView tv_title_name;
    /**
     * Row that opens Change_Phone_Activity.
     */
    RelativeLayout rl_account_security;
    private RelativeLayout rl_password_login, rl_zhifu_password, rl_destory, rl_account_security_bangding;
    /**
     * Cached from the last userDetail response and read by the password and payment-password click
     * handlers; both stay false until a response sets them.
     */
    private boolean hasCashPassword, hasPassword;
    /**
     * Raw realnameAuth value from the server; only "1" is treated as verified by the
     * payment-password handler, and null skips the verification prompt.
     */
    private String realnameAuth;
    private TextView tv_call_number, tv_hasPassword, tv_hasCashPassword;

    /**
     * Socket messages are handed to the base class's PopupNoticeWindowMana together with the
     * binding row view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msgs) {
        PopupNoticeWindowMana(msgs, rl_account_security_bangding);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here rather than once in initView keeps the labels current after returning
        // from the password or payment screens.
        getData();
    }

    @Override
    public int bindLayout() {
        return R.layout.account_security_activity;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("账号与安全");
        rl_account_security = $(R.id.rl_account_security);
        rl_password_login = $(R.id.rl_password_login);
        rl_zhifu_password = $(R.id.rl_zhifu_password);
        rl_destory = $(R.id.rl_destory);
        rl_account_security_bangding = $(R.id.rl_account_security_bangding);
        tv_call_number = $(R.id.tv_call_number);
        tv_hasPassword = $(R.id.tv_hasPassword);
        tv_hasCashPassword = $(R.id.tv_hasCashPassword);
    }

    private void getData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    String phoneNum = GsonUtil.getFieldValue(data, "phoneNumber");
                    // Boolean.valueOf is true only for "true" (any case), so a missing or null
                    // field counts as not set and shows "未设置".
                    hasCashPassword = Boolean.valueOf(GsonUtil.getFieldValue(data, "hasCashPassword"));
                    hasPassword = Boolean.valueOf(GsonUtil.getFieldValue(data, "hasPassword"));
                    realnameAuth = GsonUtil.getFieldValue(data, "realnameAuth");

                    if (EmptyUtils.isNotEmpty(hasCashPassword) && hasCashPassword) {
                        tv_hasCashPassword.setText("去修改");
                    } else {
                        tv_hasCashPassword.setText("未设置");
                    }

                    if (EmptyUtils.isNotEmpty(hasPassword) && hasPassword) {
                        tv_hasPassword.setText("去修改");
                    } else {
                        tv_hasPassword.setText("未设置");
                    }

                    if (EmptyUtils.isNotEmpty(phoneNum)) {
                        tv_call_number.setText(phoneNum);
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    // Other error codes show the server's msg only when it is non-empty.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        showToast(GsonUtil.getFieldValue(s, "msg"));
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
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_account_security_bangding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ThreeBingding_Activity.class);
            }
        });
        rl_account_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(Change_Phone_Activity.class);
            }
        });
        rl_password_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password already set opens the change-password screen; otherwise the
                // set-password screen opens.
                if (EmptyUtils.isNotEmpty(hasPassword) && hasPassword) {
                    startActivity(Setting_PassWord_Activity.class);
                } else {
                    startActivity(DSetPwdActivity.class);
                }

            }
        });
        rl_zhifu_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: realnameAuth "0" shows the real-name dialog, whose right button opens
                // DRealNameActivity; "1" or an empty value goes to the payment screens,
                // OldPayment_Activity when hasCashPassword is true and NewPayment_Activity
                // otherwise.
                if (EmptyUtils.isNotEmpty(realnameAuth) && !realnameAuth.equals("1")) {
                    new ToastDialogTileInfo(Account_Security_Activity.this, "实名认证提示", "您还没有实名认证，通过认证后才可以使用此功能，请前往认证。", "取消", "去认证", new ToastDialogTileInfo.LeftListener() {
                        // The left button only lets the dialog close.
                        @Override
                        public void onClick1(View view) {

                        }
                    }, new ToastDialogTileInfo.RightListener() {
                        @Override
                        public void onClick2(View view) {
                            startActivity(DRealNameActivity.class);
                        }
                    }).show();
                } else {
                    if (EmptyUtils.isNotEmpty(hasCashPassword) && hasCashPassword) {
                        startActivity(OldPayment_Activity.class);
                    } else {
                        startActivity(NewPayment_Activity.class);
                    }
                }

            }
        });
        rl_destory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(Destory_Activity.class);
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }

    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {

    }
}
