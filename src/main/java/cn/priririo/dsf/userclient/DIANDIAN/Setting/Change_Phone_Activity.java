/*
 * Shows the currently bound phone number and leads into the phone-change verification flow.
 * initView triggers a single userDetail request whose result fills tv_phone_number, and the result
 * is not refreshed on resume. String events finish this screen when one of the listed messages
 * arrives, and socket messages go to the base class's popup handling. Launches pass through
 * CheckDoubleUtil through the startActivityForResult override.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Change_Phone_Activity extends BaseActivity {


    private ImageView img_title_return;
    private Button btn_change_phone;
    private TextView tv_title_name, tv_phone_number;

    @Override
    public int bindLayout() {
        return R.layout.change_phone_activity;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    /**
     * Socket messages are passed to PopupNoticeWindowMana with the title view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msgs) {
        PopupNoticeWindowMana(msgs, tv_title_name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(String msgs) {
        // Closes this screen on "Destory_Verification" or any of the four numeric strings listed,
        // matched exactly and case-sensitively.
        if (msgs.equals("Destory_Verification") || msgs.equals("212121") || msgs.equals("313131") || msgs.equals("414141") || msgs.equals("515151")) {
            finish();
        }
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        btn_change_phone = $(R.id.btn_change_phone);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("更换手机号");
        tv_phone_number = $(R.id.tv_phone_number);
        // Called only here, so the number is loaded once per creation; it runs before setListener
        // and relies on the views found above.
        getData();
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(Change_VerificationActivity.class);
            }
        });
        // Tapping the title also closes the screen, the same as the back arrow.
        tv_title_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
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

    public void getData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // An empty data field leaves the phone number view unchanged.
                    if (EmptyUtils.isNotEmpty(data)) {
                        String phonenumber = GsonUtil.getFieldValue(data, "phoneNumber");
                        if (EmptyUtils.isNotEmpty(phonenumber)) {
                            tv_phone_number.setText("当前绑定手机号：" + phonenumber);
                        } else {
                            // INVISIBLE rather than GONE keeps the view's layout space, so the
                            // rest of the layout does not move.
                            tv_phone_number.setVisibility(View.INVISIBLE);
                        }

                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Network failures show the KeyParams.NotWork message after the base callback's
                // own handling.
                showToast(KeyParams.NotWork);
            }
        });
    }

}
