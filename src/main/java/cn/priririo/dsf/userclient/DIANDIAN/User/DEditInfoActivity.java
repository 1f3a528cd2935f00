/*
 * Screen for editing the signed-in user's profile. On start it fetches the profile from the server
 * and fills the fields, overwriting any values that came in the launching intent. Sex and birthday
 * are chosen in bottom pickers, industry in DIndustryActivity, and the avatar through
 * PictureSelector with a 1:1 crop. On finish, a newly picked avatar is batch-uploaded first and
 * the returned file id is handed to editUserInfo; without a new avatar editUserInfo runs at once
 * with an empty id. A successful save posts a sticky EventBus string and closes the screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.FileRecords;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideEngine;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DEditInfoActivity extends BaseActivity {

    /**
     * Filled from the profile response and used only to build the avatar image URL there.
     */
    String avatarId = "";//文件id
    /**
     * Picker options; the chosen index picks the label written to tv_sex, e.g. index 1 shows 女.
     */
    List<String> sexList = new ArrayList<String>(Arrays.asList("男", "女"));
    private File imgIdcard;
    RelativeLayout rl_photo;
    File fileImg;
    private EditText ed_name;
    TextView tv_sex;
    TextView tv_birth;
    OptionsPickerView typePick;
    /**
     * Set by the sex picker to the chosen index as text, so picking 女 stores "1".
     */
    private String type = "";
    private RelativeLayout rl_edit_sex, rl_edit_time;
    /**
     * Reset on every birthday-picker tap; see the click handler below.
     */
    Calendar endDate = Calendar.getInstance();
    private TimePickerView pvEndTime;
    /**
     * Last birthday chosen in the picker, already formatted as yyyy-MM-dd.
     */
    private String pickEndDate = "";
    private EditText ed_sig;
    private TextView tv_edit_work;
    private EditText ed_job;
    private EditText ed_company;
    private RelativeLayout rl_edit_hangye;
    /**
     * Comes from the profile response or from DIndustryActivity's result, and is sent as
     * industryId on save.
     */
    private String industryId = "";
    private String str_sex = "";
    /**
     * Kept equal to ed_name's text by the TextWatcher, and this is the value sent as nickName on
     * save.
     */
    private String nickName = "";
    /**
     * These three come from intent extras in initParms and are shown in initView before the
     * profile response arrives.
     */
    private String industryName;
    private String sig;
    private String nickname;

    @Override
    public void initParms(Bundle parms) {
        // Extras are read only when the bundle is non-empty; otherwise the three fields stay null.
        if (EmptyUtils.isNotEmpty(parms)){
            industryName = getIntent().getStringExtra("industryName");
            sig = getIntent().getStringExtra("sig");
            nickname = getIntent().getStringExtra("nickname");
        }
    }

    /**
     * EventBus delivers socket messages on the main thread, and the base popup is anchored on the
     * back button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg,iv_back);
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_edit_label;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        userImg = (ImageView) $(R.id.userImg);
        rl_photo = (RelativeLayout) $(R.id.rl_photo);
        tv_sex = (TextView) $(R.id.tv_sex);
        tv_birth = (TextView) $(R.id.tv_birth);
        ed_sig = (EditText) $(R.id.ed_sig);
        tv_finish = (TextView) $(R.id.tv_finish);
        ed_name = (EditText) $(R.id.ed_name);
        rl_edit_sex = (RelativeLayout) $(R.id.rl_edit_sex);
        rl_edit_time = (RelativeLayout) $(R.id.rl_edit_time);
        rl_edit_hangye = (RelativeLayout) $(R.id.rl_edit_hangye);
        tv_edit_work = (TextView) $(R.id.tv_edit_work);
        ed_job = (EditText) $(R.id.ed_job);
        ed_company = (EditText) $(R.id.ed_company);
        // These prefilled values are later replaced by getUserInfo: name and industry always,
        // signature only when the server sends a non-empty one.
        ed_name.setText(nickname);
        tv_edit_work.setText(industryName);
        ed_sig.setText(sig);
    }

    /**
     * Formats a picked date as year-month-day, e.g. 5 March 1990 becomes "1990-03-05".
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; e.g. say "hi" becomes say \"hi\". A null input returns null.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }


    /**
     * Clicks are handled by the listeners attached in setListener instead.
     */
    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void setListener() {
        ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Also fires for setText calls made after registration, so text loaded from the
                // server flows into nickName too.
                nickName = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rl_edit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar months are zero-based, so this sets 1 February 2059.
                endDate.set(2059, 1, 1);

                // A new picker is built on each tap, showing year, month and day only and starting
                // at today. The selection is written to tv_birth, which editUserInfo reads as the
                // birthday.
                pvEndTime = new TimePickerBuilder(DEditInfoActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        pickEndDate = getTime(date);
                        tv_birth.setText(pickEndDate);
                    }
                })
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setDate(Calendar.getInstance())
                        .setTitleText("请选择")
                        .isCenterLabel(true)
                        .build();
                pvEndTime.show();
            }
        });
        rl_edit_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the soft keyboard before the picker is shown.
                hideSoftInput(rl_edit_sex);

                typePick = new OptionsPickerBuilder(DEditInfoActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        if (options1 == 2) {
                            type = "";
                        } else {
                            type = options1 + "";
                        }
                        // Only the label is kept in the view; editUserInfo maps it back to a
                        // numeric code when saving.
                        tv_sex.setText(sexList.get(options1));
                    }
                })
                        .build();
                typePick.setPicker(sexList);
                typePick.show();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(iv_back);
                finish();
            }
        });
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the field itself, and an empty name stops the save before any
                // request is sent.
                if (EmptyUtils.isEmpty(ed_name.getText().toString())) {
                    showToast("昵称不能为空");
                    return;
                }
                // Upload or save starts only when isClickFast() returns true, but the keyboard is
                // hidden either way.
                if (isClickFast()) {
                    // With a new avatar, the save runs from the upload callback using the server's
                    // file id instead of being called here.
                    if (EmptyUtils.isNotEmpty(fileImg)) {//发数据 图片文件ID
                        uploadPic();
                    } else {
                        editUserInfo("");
                    }
                }
                hideSoftInput(tv_finish);
            }
        });
        rl_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is disabled only while the selector is launched and is re-enabled
                // straight after. The result comes back in onActivityResult under request code
                // 7777: a single image, camera allowed, compressed and cropped square.
                rl_photo.setEnabled(false);
                if (isClickFast()) {
                    PictureSelector.create(DEditInfoActivity.this)
                            .themeStyle(R.style.picture_default_style)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .selectionMode(1)
                            .isCamera(true)
                            .compress(true)
                            .enableCrop(true)
                            .withAspectRatio(1, 1)
                            .forResult(7777);
                }
                rl_photo.setEnabled(true);
            }
        });
        rl_edit_hangye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DEditInfoActivity.this, DIndustryActivity.class);
                // Request code 111 is handled in onActivityResult, and the call passes through the
                // startActivityForResult override below.
                startActivityForResult(intent, 111);
            }
        });
    }

    //批量上传
    public void uploadPic() {

        // The batch endpoint takes a list, so the single picked file is wrapped in one.
        List<File> list = new ArrayList<>();
        list.add(fileImg);
        showProgressDialog();

        AppApi.getInstance().batchUpload(list, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means success. The first entry of data.fileRecords supplies the file id
                // for the profile save; if there are no records, nothing is saved and only the
                // dialog is dismissed.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String fileRecords = GsonUtil.getFieldValue(data, "fileRecords");
                        List<FileRecords> list = new ArrayList<>();
                        if (EmptyUtils.isNotEmpty(fileRecords)) {
                            list.addAll(GsonUtil.jsonToArrayList(fileRecords, FileRecords.class));
                        }
                        if (EmptyUtils.isNotEmpty(list)) {
                            editUserInfo(list.get(0).getFileId());
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // The token-expired code logs the user out; any other code shows the server's
                    // msg when present.
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // Called repeatedly while bytes are sent, so the progress dialog stays up for the
                // whole upload.
                showProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });

    }

    @Override
    public void doBusiness(Context mContext) {
        // The profile request is sent first; the permission prompts follow without waiting for its
        // response.
        getUserInfo();
        requestPermission();
    }

    public void requestPermission() {
        // Each storage permission is checked and requested separately, both under request code
        // 1002.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }
    }

    public void getUserInfo() {
        showProgressDialog();
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // The avatar is fetched from the common getImage endpoint by file id, e.g.
                        // AppApi.url + "/common/getImage?fileId=abc".
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "avatarId"))) {
                            avatarId = GsonUtil.getFieldValue(data, "avatarId");
                            if (EmptyUtils.isNotEmpty(avatarId)) {
                                GlideLoadUtils.getInstance().glideLoad(DEditInfoActivity.this, AppApi.url+ "/common/getImage?fileId=" + avatarId, userImg);
                            }
                        }

                        ed_name.setText(GsonUtil.getFieldValue(data, "nickName"));

                        String sex = GsonUtil.getFieldValue(data, "sex");
                        // Server codes map to labels: "0" shows 未知, "1" 男, "2" 女. Any other value
                        // leaves the current text unchanged.
                        if (sex.equals("0")) {
                            tv_sex.setText("未知");
                        } else if (sex.equals("1")) {
                            tv_sex.setText("男");
                        } else if (sex.equals("2")) {
                            tv_sex.setText("女");
                        }

                        // Only the signature is guarded against empty values; the fields below are
                        // overwritten with whatever the response holds.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "signature"))) {
                            ed_sig.setText(GsonUtil.getFieldValue(data, "signature"));
                        }
                        tv_birth.setText(GsonUtil.getFieldValue(data, "birthday"));//生日
                        ed_job.setText(GsonUtil.getFieldValue(data, "career"));//职业
                        tv_edit_work.setText(GsonUtil.getFieldValue(data, "industryName"));//行业名字
                        // Kept so that saving without touching the industry still sends the
                        // current id.
                        industryId = GsonUtil.getFieldValue(data, "industryId");//行业ID
                        ed_company.setText(GsonUtil.getFieldValue(data, "company"));//公司
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    public void editUserInfo(String fileName) {
        // The label is turned back into a code, checking 男 before 女; e.g. 女 gives "2", and 未知 or
        // an empty label gives "0".
        if (tv_sex.getText().toString().contains("男")) {
            str_sex = "1";
        } else if (tv_sex.getText().toString().contains("女")) {
            str_sex = "2";
        } else {
            str_sex = "0";
        }
        //修改资料
        showProgressDialog();
        // The JSON body is built by hand. Every string value except sex passes through escapeJson,
        // while sex is one of the three digit codes set above. avatarId is the argument, which is
        // empty when no new image was uploaded.
        AppApi.getInstance().editUserInfo("{\"avatarId\": \"" + escapeJson(fileName) + "\",\"birthday\": \"" + escapeJson(tv_birth.getText().toString())
                + "\",\"career\": \"" + escapeJson(ed_job.getText().toString()) + "\",\"company\": \"" + escapeJson(ed_company.getText().toString()) + "\"" +
                ",\"industryId\": \"" + escapeJson(industryId) + "\",\"industryName\": \"" + escapeJson(tv_edit_work.getText().toString()) + "\",\"nickName\": \"" + escapeJson(nickName) + "\"" +
                ",\"sex\": \"" + str_sex + "\"" +
                ",\"signature\": \"" + escapeJson(ed_sig.getText().toString()) + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // A sticky post also reaches subscribers that register after this screen has
                    // finished.
                    EventBus.getDefault().postSticky("编辑成功");
                    showToast("编辑成功");
                    finish();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so fileImg and the industry stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7777:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (EmptyUtils.isNotEmpty(selectList)) {
                        // The crop path is used because the selector crops every pick; setting
                        // fileImg is what makes the finish button upload before saving.
                        fileImg = new File(selectList.get(0).getCutPath());
                        GlideLoadUtils.getInstance().glideLoad(this, fileImg, userImg);
                    }
                    break;
                case 111:
                    //行业
                    String industryName = data.getStringExtra("industryName");
                    // DIndustryActivity returns the label under "industryName" and its id under
                    // "id"; both are saved together.
                    tv_edit_work.setText(industryName);
                    industryId = data.getStringExtra("id");
                    break;
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity's two-argument startActivityForResult delegates to this overload. The launch
        // goes ahead only when CheckDoubleUtil accepts the intent, and otherwise it is dropped.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Assigned in initView. iv_back also anchors the socket popup, and userImg shows both the
     * server avatar and a newly picked file.
     */
    ImageView iv_back, userImg;
    TextView tv_finish;

}
