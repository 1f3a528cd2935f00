/*
 * Shows which phone number's account is about to be closed and leads on to the reason survey
 * screen. initView binds the views and then requests the user's details, so the prompt text is
 * filled in only when the reply arrives. Screens in this flow close one another through EventBus
 * strings: this one posts "141414" from its close button and finishes when "151515" arrives. Every
 * launch passes through the startActivityForResult override, where CheckDoubleUtil can drop a
 * repeated intent.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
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

public class Destory_Account_Activity extends BaseActivity {
    /**
     * img_destory_account is bound to the return view and img_destory_account_close to the close
     * view; only the close view notifies other screens.
     */
    private ImageView img_destory_account, img_destory_account_close;//关闭按钮
    private Button btn_drstory_account;
    private TextView tv_destory_account;
    private String phoneNumber;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, tv_destory_account);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(String socketMsg) {
        if (socketMsg.equals("151515")) {
            finish();
        }

    }

    @Override
    public void initView() {
        tv_destory_account = $(R.id.tv_destory_account);
        img_destory_account = $(R.id.img_destory_account_return);
        btn_drstory_account = $(R.id.btn_drstory_account);
        img_destory_account_close = $(R.id.img_destory_account_close);
        getPhoneNumber();
    }

    @Override
    public int bindLayout() {
        return R.layout.destory_account_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void setListener() {
        //关闭注销页面关闭
        img_destory_account_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted before finishing so that Destory_Activity, which finishes on this string,
                // closes along with this screen.
                EventBus.getDefault().post("141414");
                finish();
            }
        });
        //关闭本页面
        img_destory_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下一步
        btn_drstory_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen starts only when the base class's isClickFast returns true, and
                // the launch still meets the check in startActivityForResult below.
                if (isClickFast()) {
                    startActivity(Destory_Investigate_Activity.class);
                }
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
     * 获取当前用户的手机号
     */
    public void getPhoneNumber() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Three outcomes by code: "0" fills the prompt, AppApi.tokenDespire logs the user
                // out, and anything else shows the server's msg if it has one.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        phoneNumber = GsonUtil.getFieldValue(data, "phoneNumber");
                        // If data or phoneNumber is empty the layout's own text stays; a reply
                        // with code "0" and an empty data object changes nothing on screen.
                        if (EmptyUtils.isNotEmpty(phoneNumber)) {
                            tv_destory_account.setText("即将注销" + phoneNumber + "绑定的账号");
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure only shows a toast; the prompt keeps its layout text and no
                // retry is made.
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    public void initParms(Bundle parms) {

    }

    //防连点
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity(Intent) ends up in this overload, so every launch from this
        // screen is filtered here, and a rejected intent is dropped without notice.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

}
