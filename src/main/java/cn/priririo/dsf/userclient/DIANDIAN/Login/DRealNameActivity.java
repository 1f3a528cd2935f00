/*
 * Collects a user's real name, ID card number and photos of both sides of the card, then submits
 * them for real-name verification. On start, doBusiness fetches the user's details, and if a name
 * and ID number already exist it fills both fields and locks them. Each side of the card is picked
 * through PictureSelector with its own request code: 7777 for the front and 8888 for the back.
 * onActivityResult stores the compressed file in imgIdcard or imgIdcardBack and shows a preview.
 * The next button validates the inputs, then uploadRealName sends both files in one batch and
 * passes the returned file ids to realName, which posts the verification request and closes the
 * screen on success.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.FileRecords;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AccountValidatorUtil;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideEngine;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DRealNameActivity extends BaseActivity {


    ImageView iv_back;
    ImageView iv_idcard, iv_idcardback;
    TextView tv_next;
    EditText ed_name, ed_idcard;
    /**
     * Compressed photos chosen for the front and back of the card. Both stay null until
     * onActivityResult fills them, and the next button refuses to submit while either one is
     * empty.
     */
    File imgIdcard, imgIdcardBack;
    TextView tv_zheng, tv_fan;
    /**
     * Starts true and is cleared when the server already holds both a name and an ID number for
     * the user.
     */
    boolean isFirst = true;


    @Override
    public int bindLayout() {
        return R.layout.d_ui_realname;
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
        iv_back = $(R.id.iv_back);
        iv_idcard = $(R.id.iv_idcard);
        iv_idcardback = $(R.id.iv_idcardback);
        tv_next = $(R.id.tv_next);
        ed_name = $(R.id.ed_name);
        ed_idcard = $(R.id.ed_idcard);
        tv_zheng = $(R.id.tv_zheng);
        tv_fan = $(R.id.tv_fan);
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
        tv_zheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text label and the image view for each side launch the same picker with the
                // same request code, so tapping either one replaces that side's photo. Storage
                // permissions are requested first, but that request is asynchronous, so the picker
                // launch below does not depend on the answer.
                requestPermission();
                tv_zheng.setEnabled(false);
                iv_idcard.setEnabled(false);
                // The picker is single-select, offers the camera and compresses the result, which
                // is why onActivityResult reads the compressed path.
                PictureSelector.create(DRealNameActivity.this).themeStyle(R.style.picture_default_style)
                        .imageEngine(GlideEngine.createGlideEngine()).selectionMode(PictureConfig.SINGLE).isCamera(true).compress(true)
                        .forResult(7777);
                tv_zheng.setEnabled(true);
                iv_idcard.setEnabled(true);
            }
        });
        tv_fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
                tv_fan.setEnabled(false);
                iv_idcardback.setEnabled(false);
                PictureSelector.create(DRealNameActivity.this).themeStyle(R.style.picture_default_style)
                        .imageEngine(GlideEngine.createGlideEngine()).selectionMode(PictureConfig.SINGLE).isCamera(true).compress(true)
                        .forResult(8888);
                iv_idcardback.setEnabled(true);
                tv_fan.setEnabled(true);

            }
        });
        iv_idcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
                tv_zheng.setEnabled(false);
                iv_idcard.setEnabled(false);
                PictureSelector.create(DRealNameActivity.this).themeStyle(R.style.picture_default_style)
                        .imageEngine(GlideEngine.createGlideEngine()).selectionMode(PictureConfig.SINGLE).isCamera(true).compress(true)
                        .forResult(7777);
                tv_zheng.setEnabled(true);
                iv_idcard.setEnabled(true);

            }
        });
        iv_idcardback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
                tv_fan.setEnabled(false);
                iv_idcardback.setEnabled(false);
                PictureSelector.create(DRealNameActivity.this).themeStyle(R.style.picture_default_style)
                        .imageEngine(GlideEngine.createGlideEngine()).selectionMode(PictureConfig.SINGLE).isCamera(true).compress(true)
                        .forResult(8888);
                iv_idcardback.setEnabled(true);
                tv_fan.setEnabled(true);
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in screen order and stop at the first failure, each with its own
                // toast: the name is non-empty, then AccountValidatorUtil.isIDCard accepts the ID
                // number, then the front photo exists, then the back photo exists. Only when all
                // four pass is the button disabled and the upload started; the upload or
                // verification callbacks enable it again.
                if (EmptyUtils.isNotEmpty(ed_name.getText().toString())) {
                    if (AccountValidatorUtil.isIDCard(ed_idcard.getText().toString())) {
                        if (EmptyUtils.isNotEmpty(imgIdcard)) {
                            if (EmptyUtils.isNotEmpty(imgIdcardBack)) {
                                tv_next.setEnabled(false);
                                showProgressDialog();
                                uploadRealName();
                            } else {
                                showToast("请上传您的身份证背面照片");
                            }
                        } else {
                            showToast("请上传您的身份证正面照片");
                        }
                    } else {
                        showToast("请输入正确的的身份证号");
                    }
                } else {
                    showToast("请输入您的真实姓名");
                }
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Pre-fills the identity from the server. When data carries both idCard and userName, both
        // fields are set and made read-only, so the user only has to add photos. Any other code
        // either logs out on an expired token or shows the server's msg when there is one.
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String idCard = GsonUtil.getFieldValue(data, "idCard");
                        String userName = GsonUtil.getFieldValue(data, "userName");
                        if (EmptyUtils.isNotEmpty(idCard) && EmptyUtils.isNotEmpty(userName)) {
                            ed_name.setText(userName);
                            ed_name.setEnabled(false);
                            ed_idcard.setText(idCard);
                            ed_idcard.setEnabled(false);
                            isFirst = false;
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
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

    /**
     * Files go in front-then-back order, and the response's fileRecords are read back in that same
     * order. The first file id becomes idCardPositiveId and the second becomes idCardBackId, so
     * the response must list at least two records. The button stays disabled when verification is
     * handed to realName and is enabled again on every other outcome, including network errors.
     */
    public void uploadRealName() {
        List<File> files = new ArrayList<>();
        files.add(imgIdcard);
        files.add(imgIdcardBack);
        showProgressDialog();
        AppApi.getInstance().batchUpload(files, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String obj = GsonUtil.getFieldValue(data, "fileRecords");
                        List<FileRecords> records = new ArrayList<>();
                        // An absent or empty fileRecords leaves records as an empty list rather
                        // than null.
                        if (EmptyUtils.isNotEmpty(obj)) {
                            ArrayList<FileRecords> fieldValue = GsonUtil.jsonToArrayList(obj, FileRecords.class);
                            records.addAll(fieldValue);
                        }
                        List<String> ids = new ArrayList<>();
                        for (int i = 0; i < records.size(); i++) {
                            ids.add(records.get(i).getFileId());
                        }
                        // The request body is built by string concatenation. Only the name goes
                        // through JSONObject.quote, which adds the surrounding quotes and escapes
                        // quotes and backslashes inside it; a name 张三 becomes "张三" including the
                        // quotes. The ID number has already passed isIDCard, and the ids and the
                        // workerId come from the server response and getUser_2.
                        String parm = "{" +
                                "\"idCardPositiveId\": \"" + ids.get(0) + "\"" +
                                ",\"idCardBackId\": \"" + ids.get(1) + "\"" +
                                ",\"idCard\": \"" + ed_idcard.getText().toString() + "\"" +
                                ",\"userName\": " + JSONObject.quote(ed_name.getText().toString()) +
                                ",\"workerId\": \"" + getUser_2().getUserId() + "\"" +
                                "}";
                        realName(parm);
                    } else {
                        tv_next.setEnabled(true);
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    tv_next.setEnabled(true);
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                } else {
                    tv_next.setEnabled(true);
                }
                // The progress dialog is closed once the upload response has been handled,
                // whichever branch ran.
                dismissProgressDialog();
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                long progress1 = currentSize * 100 / totalSize;
                showProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_next.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the prepared JSON body for verification. On code "0" it posts the string
     * "realNameSuccess" on the default EventBus so that String subscribers receive it, then hides
     * the keyboard and finishes. After any response the button is enabled again and the dialog
     * dismissed.
     */
    public void realName(String parm) {
        AppApi.getInstance().realNameAuth(parm, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("实名认证成功");
                    EventBus.getDefault().post("realNameSuccess");
                    hideSoftInput(iv_back);
                    finish();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                tv_next.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissProgressDialog();
                tv_next.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }


    /**
     * Asks for write access and then read access separately, each only when it is not already
     * granted, and both under request code 1002. ActivityCompat.requestPermissions returns at
     * once; the user's answer is delivered later through the activity's permission callback.
     */
    public void requestPermission() {
        //判断app的该权限是否被允许
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, so a photo chosen earlier stays in place, and a result with
        // an empty list also leaves the current file unchanged. Because selection is single, only
        // the first entry matters, and its compressed path is used since the picker was built with
        // compress(true).
        if (resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            switch (requestCode) {
                case 7777:
                    // 图片、视频、音频选择结果回调
                    if (EmptyUtils.isNotEmpty(selectList)) {
                        imgIdcard = new File(selectList.get(0).getCompressPath());
                        Glide.with(this).load(imgIdcard).into(iv_idcard);
                    }
                    break;
                case 8888:
                    // 图片、视频、音频选择结果回调
                    if (EmptyUtils.isNotEmpty(selectList)) {
                        imgIdcardBack = new File(selectList.get(0).getCompressPath());
                        Glide.with(this).load(imgIdcardBack).into(iv_idcardback);
                    }
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Glide loads for this screen, such as the card previews, are paused while it is in the
        // background and resumed when it returns.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Every start-for-result from this activity is forwarded only when
        // CheckDoubleUtil.getInstance().checkDoubleClick accepts the intent; otherwise the start
        // is dropped silently.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
