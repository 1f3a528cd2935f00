package cn.priririo.dsf.userclient.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * Shows a text under a title in a WebView: the HTML content of a protocol (selectProtocol's
 * data.content), or a page when the content is an http(s) address. WebAty only loads addresses.
 */
public class MLoadWebAty extends BaseActivity {
    private String content;
    private String title;
    private WebView webview;
    private ImageView img_title_return;
    private TextView tv_title_name;

    public static void show(Context context, String content, String title) {
        Intent intent = new Intent(context, MLoadWebAty.class);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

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
        if (EmptyUtils.isNotEmpty(parms)) {
            content = parms.getString("content");
            title = parms.getString("title");
        }
    }

    @Override
    public void initView() {
        webview = $(R.id.webview);
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        if (EmptyUtils.isNotEmpty(title))
            tv_title_name.setText(title);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // Links open in this same WebView.
        webview.setWebViewClient(new WebViewClient());
        if (EmptyUtils.isEmpty(content))
            return;
        if (content.startsWith("http://") || content.startsWith("https://")) {
            webview.loadUrl(content);
        } else {
            webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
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

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
