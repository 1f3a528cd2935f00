/*
 * Shows a PDF whose URL comes from the launch bundle, with an optional title. doBusiness checks
 * both storage permissions. If they are already granted, it downloads the file with OkGo at once;
 * otherwise it requests them, and the download starts from onRequestPermissionsResult. The
 * downloaded File is handed to PDFView to render, and a failed download shows a toast.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DPdfActivity extends BaseActivity {

    private ImageView img_title_return;
    private TextView tv_title_name;
    PDFView pdfView;
    private String title, url;
    RelativeLayout rl_pdf;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_pdf;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            // A missing "url" key gives "", which skips loading entirely; a missing title leaves
            // the header text as laid out.
            url = parms.getString("url", "");
            title = parms.getString("title");
        }
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        pdfView = $(R.id.pdfView);
        if (EmptyUtils.isNotEmpty(title)) {
            tv_title_name.setText(title);
        }
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        if (EmptyUtils.isNotEmpty(url)) {
            // requestPermissions returns at once. When a request is made, the download starts
            // from onRequestPermissionsResult after the user's answer.
            boolean asked = !hasStoragePermission();
            requestPermission();//申请存储读写权限
            if (!asked) {
                loadPdf();//下载并显示PDF
            }
        }
    }

    /**
     * True only when both write and read storage are granted; one missing grant makes the whole
     * check false.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1002 from requestPermission is handled. The grant values are not inspected, so
        // any answer with at least one result starts the download.
        if (requestCode == 1002 && grantResults != null && grantResults.length > 0) {
            loadPdf();//下载并显示PDF
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    /*
     * 申请存储读写权限
     * */
    public void requestPermission() {
        // Each missing permission is requested on its own, and both requests use code 1002.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }

    }

    /*
     * 先下载pdf文件，再从本地文件加载显示
     * */
    private void loadPdf() {
        OkGo.get(url)
                .execute(new FileCallback() {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        //加载本地文件
                        pdfView.fromFile(file).load();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failure is passed to the base callback and a message is shown.
                        super.onError(call, response, e);
                        showToast("PDF加载失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The launch goes ahead only when CheckDoubleUtil's check on the intent returns true.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Socket notice pop-ups on this screen are anchored to the title view.
        PopupNoticeWindowMana(socketMsg, tv_title_name);
    }

}
