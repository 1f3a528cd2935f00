/*
 * Form for adding an emergency contact. The user enters a name and a phone number and picks a
 * relationship from a three-item wheel. Save checks the fields, then posts the user id, name,
 * phone and a relation code, and closes on success. A text watcher keeps a JSON-escaped copy of
 * the name in emergencyName. getData derives the relation code from the label's text, not from the
 * picker index.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Emergency;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AddEmergency_Activity extends BaseActivity{
    private TextView tv_title_name,tv_title_right,tv_guanxi_name;//标题,右标题
    private EditText edt_emergency_name,edt_emergency_call_number;//联系人姓名,联系人电话
    private ImageView img_title_return;//返回,
    private WheelView wl_wheelview;
    private RelativeLayout rl_relationship;
    OptionsPickerView typePick;
    private int relationType=1;//关系类型
    /**
     * Picker rows in order; getData maps these labels by substring to codes 1, 2 and 3.
     */
    List<String> typeList = new ArrayList<>(Arrays.asList("好友关系","夫妻关系","亲人关系"));
    /**
     * Set to the picked index as text for rows 0 and 1, and emptied for row 2.
     */
    private String type="";//类型点击后响应

    /**
     * Escaped copy of the name field, refreshed on every change, that goes into the request body.
     */
    private String emergencyName="";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Socket notices go to the base popup logic, anchored on the relationship label.
        super.PopupNoticeWindowMana(msg,tv_guanxi_name);
    }

    @Override
    public int bindLayout() {
        return R.layout.addemergency_activity;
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
        // The right title text acts as the save button.
        tv_title_right=$(R.id.tv_title_right);//右标题
        tv_title_right.setText("保存");
        tv_title_right.setTextColor(Color.parseColor("#57A8FF"));
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_name=$(R.id.tv_title_name);//标题
        tv_title_name.setText("新增紧急联系人");
        img_title_return=$(R.id.img_title_return);//返回
        edt_emergency_call_number=$(R.id.edt_emergency_call_number);//手机号
        edt_emergency_name=$(R.id.edt_emergency_name);//联系人姓名
        rl_relationship=$(R.id.rl_relationship);//使用者关系类型
        tv_guanxi_name=$(R.id.tv_guanxi_name);//关系名称类型
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(img_title_return);
                finish();
            }
        });
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name empty, phone empty, then name length 1 to 6. A
                // seven-character name, for example, gets "请输入正确姓名". The phone number is only
                // checked for being empty.
                if(edt_emergency_name.getText().toString().equals("")){
                    ToastUtil.showToastShort("请填写姓名");
                    return;
                }
                if(edt_emergency_call_number.getText().toString().equals("")){
                    ToastUtil.showToastShort("请填写手机号");
                    return;
                }
                if(edt_emergency_name.getText().toString().length()>6||edt_emergency_name.getText().toString().length()<1){
                    showToast("请输入正确姓名");
                    return;
                }
                hideSoftInput(tv_title_right);
                // Save stays disabled until a getData callback re-enables it.
                if(isClickFast()) {
                    tv_title_right.setEnabled(false);
                    getData();
                }
            }
        });
        tv_guanxi_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(tv_guanxi_name);
                //判断显示先拿到类型名称后，传值转成数字类型，判断
                typePick = new OptionsPickerBuilder(AddEmergency_Activity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        if(options1!=2) {
                            // For example, picking row 1 sets type to "1", and row 2 sets it to
                            // "".
                            type = options1 + "";
                        }else{
                            type="";
                        }
                        String tx = typeList.get(options1);
                        // This label text is what getData later reads to choose the relation code.
                        tv_guanxi_name.setText(tx);
                    }
                }).build();

                typePick.setPicker(typeList);//一级选择器
                typePick.show();
            }
        });
        edt_emergency_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // JSONObject.quote escapes the name so it can sit inside the hand-built JSON, and
                // its outer quotes are cut off. Example: a"b is stored as a\"b.
                String quoted = JSONObject.quote(s.toString());
                emergencyName=quoted.substring(1, quoted.length() - 1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * relationCode stays 0 when no relationship has been picked; otherwise the label's keyword
     * picks it, for example 夫妻关系 gives 2.
     */
    private void getData() {
        int relationCode=0;
        if (!tv_guanxi_name.getText().toString().equals("")) {
            if (tv_guanxi_name.getText().toString().contains("好友")) {
                relationCode=1;
            } else if (tv_guanxi_name.getText().toString().contains("夫妻")) {
                relationCode=2;
            } else if (tv_guanxi_name.getText().toString().contains("亲人")) {
                relationCode=3;
            }
        }
        // The progress dialog is dismissed in both callbacks.
        showProgressDialog();
        // Hand-built JSON: the name goes in already escaped by the watcher, the phone is inserted
        // as typed, and the code is sent as a quoted string.
        AppApi.getInstance().emergencyContactAdd("{\n" +
                "\t\"id\": \""+getUser_2().getUserId()+"\",\n" +
                "\t\"relationName\": \""+emergencyName+"\",\n" +
                "\t\"relationPhone\": \""+edt_emergency_call_number.getText().toString()+"\",\n" +
                "\t\"relationType\": \""+relationCode+"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // On success it shows the server msg and closes the screen.
                if (code.equals("0")) {
                    String msg=GsonUtil.getFieldValue(s,"msg");
                    showToast(msg);
                    tv_title_right.setClickable(true);
                    finish();
                }else{
                    // A token-expired code logs out; any other code shows msg if the server sent
                    // one.
                    if(code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    }else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }
                // Reached for every server reply, so save is usable again whenever the screen
                // stays open.
                dismissProgressDialog();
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
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Launches only when CheckDoubleUtil accepts the intent; otherwise the call is dropped without
     * notice.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if(CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
