/*
 * Shows a web page in a WebView under a title bar. initParms reads url and title from the launch
 * bundle, and initView applies the title. initView also enables JavaScript, zoom and DOM storage,
 * loads the url, and keeps every followed link inside the same WebView. The back arrow closes the
 * screen. Socket messages go to the base popup helper with the title text as the view argument,
 * and launches are filtered through CheckDoubleUtil.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebAty extends BaseActivity {

    private String url;
    private String title;
    private WebView webview;
    private ImageView img_title_return;
    private TextView tv_title_name;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, tv_title_name);
    }

    @Override
    public int bindLayout() {
        return R.layout.aty_web;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without a bundle, url and title stay null and the title text keeps whatever the layout
        // sets.
        if (EmptyUtils.isNotEmpty(parms)){
            url=parms.getString("url");
            title=parms.getString("title");
            Log.e("okgo", "initParms:      "+url);
        }

    }

    @Override
    public void initView() {
        webview = $(R.id.webview);
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        if (EmptyUtils.isNotEmpty(title))
            tv_title_name.setText(title);


        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        /**
         * 设置缩放
         */
        webSettings.setSupportZoom(true);
        /**
         *  开启自动加载图片
         */
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webview.loadUrl(url);
        // Loading the requested link in this same view and returning true keeps navigation inside
        // this WebView rather than handing it to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Scale 1 together with wide viewport and overview mode starts the page at its smallest
        // scale, so the whole page width fits the screen. Text zoom 130 then draws text at 130% of
        // normal size.
        webview.setInitialScale(1);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(130);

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

    }

    @Override
    public void widgetClick(View v) {

    }
    /**
     * The launch reaches the superclass only when CheckDoubleUtil.checkDoubleClick approves the
     * intent. Otherwise it is dropped.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        CheckDoubleUtil checkDoubleUtil=CheckDoubleUtil.getInstance();
        if (checkDoubleUtil.checkDoubleClick(intent)){
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
