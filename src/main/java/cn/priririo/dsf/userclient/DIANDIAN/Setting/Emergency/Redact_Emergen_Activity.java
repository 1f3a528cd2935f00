/*
 * Edits one emergency contact. initParms reads the name, relation code, phone and id from the
 * launch bundle, and initView fills the fields and turns the code into a label. The "保存" and
 * delete buttons then send an update or a delete request. Save converts the label back into a code
 * and builds the JSON body by hand. Each request disables its button until the response or error
 * arrives, and a response with code "0" closes the screen so the list reloads on resume.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Emergency;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 编辑紧急联系人
 */


public class Redact_Emergen_Activity extends BaseActivity {

    private ImageView img_save_info, img_title_return;
    private TextView tv_title_name, tv_redact_guanxi_name, tv_title_right, tv_delet;
    private EditText edt_redact_name, edt_tell_pnumber;
    private String type = "";
    OptionsPickerView typePick;
    /**
     * These hold the values passed by the list screen; guanxi is the raw relation code, not the
     * label.
     */
    private String guanxi, name, phone, id;

    @Override
    public int bindLayout() {
        return R.layout.redact_emergen_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // The keys read here match the extras that EmergencyContact_Activity puts on the intent;
        // when the bundle is empty, every field stays null.
        if (EmptyUtils.isNotEmpty(parms)) {
            name = parms.getString("name");
            guanxi = parms.getString("guanxi");
            phone = parms.getString("phone");
            id = parms.getString("id");

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg event) {
        PopupNoticeWindowMana(event, tv_title_name);
    }

    @Override
    public void initView() {
        tv_title_right = $(R.id.tv_title_right);
        tv_title_right.setText("保存");
//设置字体的颜色
        tv_title_right.setTextColor(Color.parseColor("#57A8FF"));
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("编辑紧急联系人");
        img_title_return = $(R.id.img_title_return);

        tv_delet = $(R.id.tv_delet);//删除
        tv_redact_guanxi_name = $(R.id.tv_redact_guanxi_name);
        edt_redact_name = $(R.id.edt_redact_name);
        edt_tell_pnumber = $(R.id.edt_tell_pnumber);

        // For example, "3" shows 亲人关系; any other code leaves the label at its layout default, and
        // saving then sends relation type 0.
        if (EmptyUtils.isNotEmpty(guanxi)) {
            switch (guanxi) {
                case "1":
                    tv_redact_guanxi_name.setText("好友关系");

                    break;
                case "2":
                    tv_redact_guanxi_name.setText("夫妻关系");

                    break;
                case "3":
                    tv_redact_guanxi_name.setText("亲人关系");

                    break;
            }

        }

        if (EmptyUtils.isNotEmpty(name)) {
            edt_redact_name.setText(name);
        }
        if (EmptyUtils.isNotEmpty(phone)) {
            edt_tell_pnumber.setText(phone);
        }
    }


    @Override
    public void setListener() {
        //      保存联系人信息
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name must be 1 to 6 characters, so a 7-character name gets the toast. After
                // that an empty phone number makes the click do nothing, with no message.
                if (edt_redact_name.getText().toString().length() > 6 || edt_redact_name.getText().toString().length() < 1) {
                    showToast("请输入正确姓名");
                    return;
                }

                hideSoftInput(tv_title_right);
                if (!edt_redact_name.getText().toString().equals("") && !edt_tell_pnumber.getText().toString().equals("")) {
                    // The request goes out only when the base-class isClickFast check passes. The
                    // button stays disabled until the callback re-enables it.
                    if (isClickFast()) {
                        tv_title_right.setEnabled(false);
                        // Sends the id received at launch, which the server uses to pick the
                        // record to update.
                        SaveInfo(edt_redact_name.getText().toString(), edt_tell_pnumber.getText().toString(),id);
                    }

                }
            }
        });
        tv_delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The id is read again from the launching intent rather than taken from the field
                 // set in initParms.
                 id = getIntent().getStringExtra("id");
                if (EmptyUtils.isNotEmpty(id)) {
                    if (isClickFast()) {
                        tv_delet.setEnabled(false);
                        DeletInfo(id);
                    }
                }

            }
        });
        //      返回
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(img_title_return);
                finish();
            }
        });
    }

    //    删除信息
    private void DeletInfo(String string) {
        showProgressDialog();
        AppApi.getInstance().emergencyContactDel(string, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" shows the server message and closes the screen; the delete button is
                // re-enabled after every branch.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    finish();
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                tv_delet.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                tv_delet.setEnabled(true);
                dismissProgressDialog();
            }
        });
    }

    //    保存信息
    private void SaveInfo(final String name, String phone,String id) {
        // The code starts at 0 and stays 0 when the label is empty or matches none of the three
        // words. For example, 夫妻关系 contains 夫妻 and gives 2.
        int relationType = 0;
        if (!tv_redact_guanxi_name.getText().toString().equals("")) {
            //            传递 联系人关系
            if (tv_redact_guanxi_name.getText().toString().contains("好友")) {
                relationType = 1;
            } else if (tv_redact_guanxi_name.getText().toString().contains("夫妻")) {
                relationType = 2;
            } else if (tv_redact_guanxi_name.getText().toString().contains("亲人")) {
                relationType = 3;
            }
        }
        showProgressDialog();
        // JSONObject.quote wraps name and phone in quotes and escapes them. id and relationType
        // are inserted between literal quotes unescaped, so the relation type travels as a string
        // such as "2".
        AppApi.getInstance().emergencyContactUpdate("{\n" +
                "\t\"id\": \"" + id + "\",\n" +
                "\t\"relationName\": " + JSONObject.quote(name) + ",\n" +
                "\t\"relationPhone\": " + JSONObject.quote(phone) + ",\n" +
                "\t\"relationType\":  \"" + relationType + "\"" +
                "}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    // The keyboard is hidden before finishing so it does not stay over the list
                    // screen that resumes next.
                    hideSoftInput(edt_tell_pnumber);
                    finish();
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
                // Re-enables save after every server response, including failures that leave the
                // screen open for another try.
                tv_title_right.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                tv_title_right.setEnabled(true);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    //禁止重复点击
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Same repeat-launch filter as the list screen: an intent CheckDoubleUtil rejects is
        // dropped without starting anything.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
