/*
 * Collects why the user is closing the account and sends the close request. Five checkboxes keep
 * listInfo in step with the checked reasons; the confirm button deduplicates that list into
 * listWithoutDuplicateElements and opens a confirmation dialog, whose right button disables the
 * confirm button and calls getData. getData builds the request JSON by hand from the typed advice,
 * the reasons and the user id, and on a "0" reply posts "151515" so the earlier screens of the
 * flow finish, then logs out. The close button posts the same string without sending anything.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class Destory_Investigate_Activity extends BaseActivity {
    private ImageView img_destory_investigate;//关闭按钮
    private ImageView img_return_destory_investigate;
    private Button btn_drstory_investigate;
    private CheckBox cb_no_one, cb_no_two, cb_no_three, cb_no_four, cb_no_five;
    /**
     * Read only when getData builds the request, so text typed while the dialog is open is still
     * sent.
     */
    private EditText edt_investigate_info;
    /**
     * Each check of a box appends its reason here and each uncheck removes it. The list is
     * deduplicated again when the confirm button is pressed.
     */
    List<String> listInfo = new ArrayList<>();
    /**
     * Set only by the confirm click and read by getData; it is null until that click, so getData
     * must run only through the dialog it opens.
     */
    private ArrayList<String> listWithoutDuplicateElements;
    Set<String> ListSet = new HashSet<>();

    @Override
    public void setListener() {
        // Each listener fires only when its box changes state, so a check adds one copy and an
        // uncheck removes one via List.remove(Object), which drops the first match. Example:
        // checking 其他 then 不再需要 gives [其他, 不再需要]; unchecking 其他 leaves [不再需要].
        cb_no_five.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listInfo.add("其他");
                } else {
                    listInfo.remove("其他");
                }
            }
        });
        cb_no_four.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listInfo.add("不再需要");
                } else {
                    listInfo.remove("不再需要");
                }
            }
        });
        cb_no_three.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listInfo.add("使用体验不好");
                } else {
                    listInfo.remove("使用体验不好");
                }
            }
        });
        cb_no_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listInfo.add("多余的账号");
                } else {
                    listInfo.remove("多余的账号");
                }
            }
        });
        cb_no_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listInfo.add("账号存在安全隐患");
                } else {
                    listInfo.remove("账号存在安全隐患");
                }
            }
        });
        //关闭注销页面
        img_destory_investigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting "151515" makes Destory_Account_Activity and Destory_Activity, which
                // finish on this string, close before this screen does.
                EventBus.getDefault().post("151515");
                // The keyboard the advice field may have opened is hidden before the screen goes
                // away.
                hideSoftInput(img_destory_investigate);
                finish();
            }
        });
        //关闭本页面
        img_return_destory_investigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(img_return_destory_investigate);
                finish();
            }
        });
        //确认注销
        btn_drstory_investigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去重
                Set<String> set = new HashSet<>(listInfo);
                //去重后的数据
                listWithoutDuplicateElements = new ArrayList<>(set);
                new ToastDialogTileInfo(Destory_Investigate_Activity.this,
                        "账号注销之后将不可使用，且账号信息不可恢复，请谨慎操作！",
                        "如果您对钉零APP有任何不满，请告知客服，我们会协力为您解决！",
                        "取消", "确认注销", new ToastDialogTileInfo.LeftListener() {
                    @Override
                    public void onClick1(View v) {

                    }
                }, new ToastDialogTileInfo.RightListener() {
                    @Override
                    public void onClick2(View v) {
                        // Disabled before the request and enabled again in both callbacks, so a
                        // second confirmation cannot send a second request while the first is
                        // pending.
                        btn_drstory_investigate.setEnabled(false);
                        getData();
                    }
                }).show();
            }
        });
    }

    //确定注销
    private void getData() {
        showProgressDialog();
        String et_info = edt_investigate_info.getText().toString();
        // advice goes through JSONObject.quote, which adds the surrounding quotes and escapes
        // quotes, backslashes and control characters, so empty input becomes "". reasonList is
        // whatever GsonUtil.parseListToJson returns, and the user id is placed between literal
        // quotes as it is. Example: advice ab gives {"advice": "ab","reasonList": <list>,"userId":
        // "<id>"}.
        String json_string = "{\"advice\": " +
                JSONObject.quote(et_info) +
                "," +
                "\"reasonList\": " +
                GsonUtil.parseListToJson(listWithoutDuplicateElements) +
                "," +
                "\"userId\": \"" +
                getUser_2().getUserId() +
                "\"" +
                "}";
        AppApi.getInstance().closeAccount(json_string, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // Posting before ExitLogin lets the earlier screens of the flow finish on this
                // string.
                if (code.equals("0")) {
                    ToastUtil.showToastLong("注销成功");
                    EventBus.getDefault().post("151515");
                    ExitLogin();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Runs after every reply that reaches onSuccess, including success and an expired
                // token, so the dialog is always dismissed.
                btn_drstory_investigate.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Only a toast on failure; the reasons and advice stay on screen for another try.
                showToast(KeyParams.NotWork);
                btn_drstory_investigate.setEnabled(true);
                dismissProgressDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, btn_drstory_investigate);
    }

    @Override
    public void initView() {
        // The field named after the screen is bound to the close view, and
        // img_return_destory_investigate is bound to the return view.
        img_destory_investigate = $(R.id.img_return_destory_investigate_colse);
        img_return_destory_investigate = $(R.id.img_destory_investigate_return);
        btn_drstory_investigate = $(R.id.btn_drstory_investigate);

        cb_no_one = $(R.id.cb_no_one);
        cb_no_two = $(R.id.cb_no_two);
        cb_no_three = $(R.id.cb_no_three);
        cb_no_four = $(R.id.cb_no_four);
        cb_no_five = $(R.id.cb_no_five);
        edt_investigate_info = $(R.id.edt_investigate_info);

        ListSet.add("账号存在安全隐患");
        ListSet.add("多余的账号");
        ListSet.add("使用体验不好");
        ListSet.add("不再需要");
        ListSet.add("其他");
    }

    @Override
    public int bindLayout() {
        return R.layout.destory_investigate_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    //防连点
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

}
