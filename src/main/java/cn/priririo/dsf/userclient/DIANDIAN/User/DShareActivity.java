/*
 * Shows the recommendation page in a WebView and lets that page open the native share popup. The
 * page is loaded from AppApi.url with the saved token; links on the same scheme, host and port as
 * AppApi.url stay in the WebView, and any other link is handed to the system with ACTION_VIEW. The
 * page reaches native code through the object registered as "android", whose shareRecommend opens
 * PopShare. Back, from the key or the title arrow, steps through the WebView history before
 * closing the screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopShare;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DShareActivity extends BaseActivity {

    ImageView iv_back;
    WebView webview;

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        webview = $(R.id.webview);
    }

    //手机返回键 监听事件
    @Override
    public void onBackPressed() {
        // Hardware back walks the WebView history first, matching the behaviour of the arrow in
        // the title bar.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });

        //使用WebView加载显示url
        webview.setWebViewClient(new WebViewClient() {
            //本站页面不用系统浏览器打开,直接显示在当前Webview;其他链接交给系统打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load same-site links itself instead of leaving
                // the app.
                if (isAppUrl(url)) {
                    return false;
                }
                // When no app can handle the link, the exception is only logged and the WebView
                // stays on the current page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The token comes from shared preferences, and type is concatenated from the boolean, so
        // the query ends in "&type=true".
        webview.loadUrl(AppApi.url + "/rolite-recommendation.html?token=" + getSharedPreferences("token") + "&type=" + true);
        webview.addJavascriptInterface(new JSAndroidInterface(), "android");
        webview.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * All three parts must match: scheme and host ignoring case, and port exactly. getPort returns
     * -1 when a URL names no port, so if the base names none, a link with an explicit port, even
     * the scheme's default one, counts as external.
     */
    private boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppApi.url);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_share;
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class teardown runs.
        webview.destroy();
        super.onDestroy();
    }

    class JSAndroidInterface {
        /**
         * WebView invokes bridge methods on a background thread, so the popup is built inside
         * runOnUiThread; url is the link to share, and the popup is anchored on the back button.
         */
        @JavascriptInterface
        public void shareRecommend(String url) {
            runOnUiThread(() -> new PopShare(DShareActivity.this, url, "钉零呼叫，解决生活烦恼！", "免费畅享劳务零工供需信息，店铺免费入驻，推荐用户可享分成奖励。",
                    null, PopShare.SHARE_ALL, PopShare.MESSAGE_TRANSACTION_COMMON_SHARE, null).show(iv_back));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg message) {
        PopupNoticeWindowMana(message, iv_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Any launch from this screen goes ahead only when CheckDoubleUtil accepts the intent;
        // otherwise it is dropped silently.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }


}
