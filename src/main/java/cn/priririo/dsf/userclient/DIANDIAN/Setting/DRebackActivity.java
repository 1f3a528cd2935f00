/*
 * Collects a feedback text and an optional single picture and submits them as advice. On each
 * edit, the typed text is escaped into inputInfo. The confirm button takes one of two paths.
 * Without a picture, it sends inputInfo straight to addAdvice with an empty fileId. With a
 * picture, it first uploads the picked file through batchUpload and then sends inputInfo with the
 * first returned fileId. The picture reaches fileImg only through the picker result in
 * onActivityResult under request code 188, so fileImg stays null until a pick succeeds.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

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
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DRebackActivity extends BaseActivity {
    ImageView iv_back, iv_photo;
    EditText et_content;
    TextView tv_confirm;

    /**
     * Compressed copy of the picked picture, set in onActivityResult; while it is null the confirm
     * button skips the picture upload and sends the text alone.
     */
    File fileImg;
    /**
     * Escaped form of the typed text, ready to sit between quotes in a JSON body; the TextWatcher
     * keeps it in step with et_content on every change.
     */
    private String inputInfo = "";

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        et_content = (EditText) $(R.id.et_content);
        iv_photo = (ImageView) $(R.id.iv_photo);
        tv_confirm = (TextView) $(R.id.tv_confirm);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(iv_back);
                finish();
            }
        });

        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission requests are asynchronous, so the picker is opened right after them
                // without waiting for the user's answer.
                requestPermission();
                iv_photo.setEnabled(false);
                // Asks for a single, compressed picture with a camera option; the result comes
                // back in onActivityResult under request code 188.
                PictureSelector.create(DRebackActivity.this)
                        .themeStyle(R.style.picture_default_style)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(1) // 单选
                        .isCamera(true) // 是否显示拍照按钮
                        .compress(true) // 是否压缩
                        .forResult(188);

                iv_photo.setEnabled(false);
            }
        });


        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Escapes backslashes first, then double quotes, then newlines, so the backslashes
            // added for quotes and newlines are not doubled again; for example the text a"b
            // followed by a line break becomes a\"b\n.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 转义后拼入 JSON 请求体
                inputInfo = charSequence.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness check uses the raw field text, while the request body uses the
                // escaped inputInfo.
                if (EmptyUtils.isNotEmpty(et_content.getText().toString())) {
                    tv_confirm.setEnabled(false);
                    // With a picture, the advice is sent from uploadPic's success callback once
                    // the file has an id; without one it is sent at once with an empty fileId.
                    if (EmptyUtils.isNotEmpty(fileImg)) {
                        hideSoftInput(tv_confirm);
                        uploadPic();
                    } else {
                        Upload("{\"content\": \"" + inputInfo + "\",\"fileId\": \"\"}");
                    }
                } else {
                    showToast("请输入您的意见");
                }
            }
        });
    }

    /**
     * Asks for write and then read storage access, each only when not yet granted, both under
     * request code 1002.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }
    }

    /**
     * Uploads fileImg as a one-element list. On code "0" it reads data.fileRecords into
     * FileRecords objects and, only if at least one record came back, calls Upload with the first
     * record's fileId. The token-expiry code logs out. Any other code that carries a msg shows
     * that msg and re-enables the confirm button.
     */
    public void uploadPic() {
        List<File> fileList = new ArrayList<>();
        fileList.add(fileImg);
        showProgressDialog();
        AppApi.getInstance().batchUpload(fileList, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String dataJson = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(dataJson)) {
                        String recordsJson = GsonUtil.getFieldValue(dataJson, "fileRecords");
                        List<FileRecords> fileRecordsList = new ArrayList<>();
                        fileRecordsList.addAll(GsonUtil.jsonToArrayList(recordsJson, FileRecords.class));

                        if (EmptyUtils.isNotEmpty(fileRecordsList)) {
                            Upload("{\"content\": \"" + inputInfo + "\",\"fileId\": \"" + fileRecordsList.get(0).getFileId() + "\"}");
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    tv_confirm.setEnabled(true);
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // Whole-number percent of bytes sent, multiplied on long before dividing so small
                // fractions are not cut to zero; e.g. 30,000 of 120,000 bytes gives 3,000,000 /
                // 120,000 = 25.
                int percent = (int) (currentSize * 100 / totalSize);
                showToast("上传中...（" + percent + "%）");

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

    /**
     * Posts the given JSON body to addAdvice. Code "0" shows a success toast and closes the
     * screen; the token-expiry code logs out; other codes show the server msg when one is present.
     * After any success response, the dialog is dismissed and the confirm button is re-enabled.
     */
    public void Upload(String Body) {
        showProgressDialog();
        AppApi.getInstance().addAdvice(Body, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("意见反馈成功");
                    finish();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
                tv_confirm.setEnabled(true);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for the picker's request code 188 is handled; a cancelled pick
        // leaves fileImg and the preview unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (EmptyUtils.isNotEmpty(selectList)) {
                    // Uses the compressed path because the picker was asked to compress; with
                    // single selection the first entry is the only one.
                    fileImg = new File(selectList.get(0).getCompressPath());
                    // Shows the picked picture in the same view that opens the picker.
                    Glide.with(this).load(fileImg).into(iv_photo);
                }
            }
        }
    }


    /**
     * Runs on the main thread for each SocketMsg posted on EventBus and passes it to
     * PopupNoticeWindowMana with iv_back as the view argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    /**
     * Every startActivityForResult call made by this activity passes through CheckDoubleUtil and
     * is dropped when it returns false for the intent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Supplies the layout whose views initView looks up by id.
     */
    @Override
    public int bindLayout() {
        return R.layout.d_ui_reback;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
