/*
 * Hosts the activity center web page in a WebView and connects it to native code. The page is
 * loaded with the stored token, and its script calls the object exposed as "android" to save a
 * poster image or to open share popups. Those share calls run on a WebView background thread: they
 * load an icon into fields shared with the image loaders, poll for it, and then post a PopShare to
 * the UI thread. A success share tags its popup message with the receive id, and a String event
 * carrying that tag is parsed in onEvent, reported to the server, and followed by a page reload.
 */
package cn.priririo.dsf.userclient.DIANDIAN.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.activities.HelpResult;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopShare;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.ImgUtils;

import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsPowerShareActivity extends BaseActivity {

    private ImageView iv_back;
    private WebView webview;
    private TextView tv_title;

    private static final String PROCESS_NAME = "friends_share";

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.friends_power_share;
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        webview = $(R.id.webview);
        tv_title = $(R.id.tv_title);
    }


    @Override
    public void onBackPressed() { //系统返回按钮逻辑监听
        // Web history is walked first; the screen closes only when there is nothing to go back to.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(v -> {

            // canGoBack() being true means the current history index is at least 1, so the index -
            // 1 lookup below stays in range.
            if (webview.canGoBack()) {

                // On the activity center start page the back button closes the screen even when
                // web history exists.
                if (webview.getUrl().contains("activeCenter.html")) {
                    finish();
                } else if (webview.getUrl().contains("activeCenter-receivingAddress-add-done.html")) {
                    // From the address-added page, history is cleared and entry 0, the first page
                    // loaded in this view, is loaded again instead of stepping back one page.
                    WebBackForwardList webBackForwardList = webview.copyBackForwardList();
                    if (webBackForwardList != null && webBackForwardList.getSize() > 0) {
                        WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(0);
                        if (webHistoryItem != null) {
                            webview.clearHistory();
                            webview.loadUrl(webHistoryItem.getOriginalUrl());
                        }
                    }
                } else {
                    WebBackForwardList webBackForwardList = webview.copyBackForwardList();
                    if (webBackForwardList != null && webBackForwardList.getSize() > 0) {
                        WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
                        // When the previous entry is the begin page, this goBack plus the one
                        // below steps back two entries in total, passing over the begin page.
                        if (webHistoryItem != null && webHistoryItem.getUrl().contains("activeCenter-begin.html")) {
                            webview.goBack();
                        }
                    }

                    webview.goBack();
                }

            } else {
                finish();
            }

        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs whose scheme and host differ from AppApi.url are handed to another app with
                // ACTION_VIEW; returning true stops this WebView from loading them, and a URL no
                // app can open is only logged.
                if (!isAppPage(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "no activity for " + url);
                    }
                    return true;
                }
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The header follows the page title; an empty title keeps the previous header
                // text.
                String title = view.getTitle();
                if (EmptyUtils.isNotEmpty(title)) {
                    tv_title.setText(title);
                }
            }

        });

        // The login token from shared preferences is sent as a query parameter, so the page gets
        // it on first load.
        webview.loadUrl(AppApi.url + "/activeCenter.html?type=true&token=" + getSharedPreferences("token"));

        // Page script reaches the JSAndroidInterface methods through the global name "android",
        // for example android.shareActivity(json).
        webview.addJavascriptInterface(new JSAndroidInterface(), "android");

        // 启用js
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

    }

    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppApi.url);
        return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        webview.destroy();
        // Unregisters from the default EventBus before super.onDestroy(), so no String or
        // SocketMsg events reach this screen once it is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void doBusiness(Context mContext) {

        //动态检测存储权限
        requestPermission();
    }

    /**
     * Asks for external storage write access only when it is not yet granted; 1002 is the request
     * code the permission result comes back with.
     */
    public void requestPermission() {
        // 检查该权限是否已经获取
        int i = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
        if (i != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，就去提示用户请求
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    //SocketMsg消息广播监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Socket messages go to the inherited PopupNoticeWindowMana, with the back button as the
        // popup's anchor view.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }


    /**
     * Listens on the main thread for String events and acts only on those containing the
     * success-share tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    @Override
    public void onEvent(String value) {

        //交易分享成功消息广播监听
        if (value.contains(PopShare.MESSAGE_TRANSACTION_SUCCESS_SHARE)) {
            // The value has the form tag + "|" + receive id, as built in shareActivitySuccess;
            // split takes a regex, so the bar is escaped. For example, tag + "|42" gives
            // strings[1] = "42" and the body {"helpActivityReceiveId":"42"}. A value with no part
            // after the bar is ignored.
            String[] strings = value.split("\\|");
            if (strings.length > 1) {
                AppApi.getInstance().shareCompletedHelpActivity("{\"helpActivityReceiveId\":\"" + strings[1] + "\"}", new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.d(TAG, "领取奖品 -> 朋友圈分享成功！");
                        // Once the server accepts the completed share, the page reloads so it
                        // shows the server's current state.
                        webview.reload();
                    }
                });
            }
        }

    }


    class JSAndroidInterface {

        @JavascriptInterface
        public void saveActivityImg(String oData) {

            Log.d(TAG, oData);
            // Empty input, or the literal text "undefined" from the page, is ignored.
            if (EmptyUtils.isEmpty(oData) || "undefined".equals(oData)) {
                return;
            }

            // The "url" field carries the image as Base64; it is decoded to a bitmap and saved
            // under a generated file name, and a toast reports whether saving worked.
            String bitmapBase64 = GsonUtil.getFieldValue(oData, "url");

            if (EmptyUtils.isEmpty(bitmapBase64)) {
                return;
            }

            Bitmap bitmap = ImgUtils.base64ToBitmap(bitmapBase64);
            String imgName = ImgUtils.filenameGenerate();

            boolean isSaveSuccess = ImgUtils.saveBitmap(FriendsPowerShareActivity.this, bitmap, imgName);

            if (isSaveSuccess) {
                Toast.makeText(getApplicationContext(), "图片已保存到相册。", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "图片保存失败，请重试！", Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Volatile because the network callback writes these fields while the bridge thread polls
         * them.
         */
        private volatile Bitmap bitmap;
        private volatile boolean loadedImage = false;

        @JavascriptInterface
        public void shareActivity(String oData) {

            Log.d(TAG, oData);
            if (EmptyUtils.isEmpty(oData) || "undefined".equals(oData)) {
                return;
            }

            String url = GsonUtil.getFieldValue(oData, "url");

            String detailJson = GsonUtil.getFieldValue(oData, "detail");

            StringBuilder shareTitle = new StringBuilder("帮我"); // 分享标题

            StringBuilder shareDigest = new StringBuilder("我正在钉零APP");

            StringBuilder goodsName = new StringBuilder();
            String titleAction = null;
            // activityType is read as a byte, so a non-numeric value makes Byte.parseByte throw.
            // Cash uses a bundled icon that is ready at once; with activityMoney "10" the title
            // becomes "帮我助力领10元现金!".
            if (HelpResult.ACTIVITY_TYPE_CASH == Byte.parseByte(GsonUtil.getFieldValue(detailJson, "activityType"))) {
                getActivitiesCashIcon();
                String arriveMoney = GsonUtil.getFieldValue(detailJson, "activityMoney");

                goodsName.append(arriveMoney);
                goodsName.append("元现金");

                shareDigest.append("领取");
                shareDigest.append(goodsName);
                shareDigest.append("，快来帮我助力！");

                titleAction = "助力领";

            }

            // Goods start an asynchronous icon download; the title becomes "帮我砍价免费领" + goodsName +
            // "!".
            if (HelpResult.ACTIVITY_TYPE_GOODS == Byte.parseByte(GsonUtil.getFieldValue(detailJson, "activityType"))) {
                String imagePath = GsonUtil.getFieldValue(detailJson, "goodsImage");
                getActivitiesGoodsIcon(imagePath);

                goodsName.append(GsonUtil.getFieldValue(detailJson, "goodsName"));

                shareDigest.append("免费领取");
                shareDigest.append(goodsName);
                shareDigest.append("，快来帮我砍价！");

                titleAction = "砍价免费领";

            }

            // If neither type matched, titleAction stays null and no icon was requested, so the
            // wait below runs out.
            shareTitle.append(titleAction).append(goodsName).append("!");


            // Checks loadedImage up to 10 times, 200 ms apart, giving the icon about 2 seconds to
            // arrive.
            for (int i = 0; i < 10; i++) {
                if (loadedImage) {
                    // Copied to a local because the field is cleared at the end of this method,
                    // possibly before the posted lambda runs.
                    Bitmap image = bitmap;
                    runOnUiThread(() -> new PopShare(FriendsPowerShareActivity.this,
                            url,
                            shareTitle.toString(),
                            shareDigest.toString(),
                            image,
                            PopShare.SHARE_ALL,
                            PopShare.MESSAGE_TRANSACTION_COMMON_SHARE,
                            "邀请好友助力").show(iv_back));
                    break;
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            // A timed-out wait reports failure and opens no popup.
            if (!loadedImage) {
                Toast.makeText(getApplicationContext(), "图片加载失败，请稍后再试！", Toast.LENGTH_LONG).show();
            }

            // Both fields are reset so the next share call waits for its own icon instead of
            // reusing this one.
            loadedImage = false;
            bitmap = null;

        }

        @JavascriptInterface
        public void shareActivitySuccess(String oData) {

            Log.d(TAG, oData);
            if (EmptyUtils.isEmpty(oData) || "undefined".equals(oData)) {
                return;
            }

            String url = GsonUtil.getFieldValue(oData, "url");

            String activitiesJson = GsonUtil.getFieldValue(oData, "detail");
            // The receive record's id is carried in the popup message so that onEvent(String) can
            // report this share.
            String activitiesReceiveId = GsonUtil.getFieldValue(activitiesJson, "id");

            StringBuilder shareTitle = new StringBuilder("我已在钉零APP成功"); // 分享标题

            StringBuilder goodsName = new StringBuilder();
            String shareDigest = null;
            // Cash with activityMoney "10" gives a title ending in "成功领取10元现金，你也快来参与吧！"; goods
            // give "免费领取到了" + goodsName in the same place.
            if (HelpResult.ACTIVITY_TYPE_CASH == Byte.parseByte(GsonUtil.getFieldValue(activitiesJson, "activityType"))) {
                getActivitiesCashIcon();
                String arriveMoney = GsonUtil.getFieldValue(activitiesJson, "activityMoney");

                goodsName.append("领取").append(arriveMoney).append("元现金");

                shareDigest = "分享后红包即可入账";

            }

            if (HelpResult.ACTIVITY_TYPE_GOODS == Byte.parseByte(GsonUtil.getFieldValue(activitiesJson, "activityType"))) {
                String imagePath = GsonUtil.getFieldValue(activitiesJson, "goodsImage");
                getActivitiesGoodsIcon(imagePath);

                goodsName.append("免费领取到了").append(GsonUtil.getFieldValue(activitiesJson, "goodsName"));

                shareDigest = "分享后即可领取";

            }

            // With neither type matched, the title gets no goods part and the digest stays null.
            shareTitle.append(goodsName).append("，你也快来参与吧！");


            for (int i = 0; i < 10; i++) {
                if (loadedImage) {
                    Bitmap image = bitmap;
                    // shareDigest is assigned more than once, so the lambda cannot capture it;
                    // this final copy is captured instead.
                    String digest = shareDigest;
                    // The title is passed as both title and digest, sharing is limited to
                    // SHARE_FRIENDS_CIRCLE, and the message tag carries "|" + receive id for
                    // onEvent(String).
                    runOnUiThread(() -> new PopShare(FriendsPowerShareActivity.this,
                            url,
                            shareTitle.toString(),
                            shareTitle.toString(),
                            image,
                            PopShare.SHARE_FRIENDS_CIRCLE,
                            PopShare.MESSAGE_TRANSACTION_SUCCESS_SHARE + "|" + activitiesReceiveId,
                            digest).show(iv_back));
                    break;
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            if (!loadedImage) {
                Toast.makeText(getApplicationContext(), "图片加载失败，请稍后再试！", Toast.LENGTH_LONG).show();
            }

            // Reset for the same reason as in shareActivity, so later calls start from an empty
            // state.
            loadedImage = false;
            bitmap = null;

        }

        // 现金领取活动
        private void getActivitiesCashIcon() {

            // The bundled drawable is cast to BitmapDrawable, and loadedImage is set at once, so
            // the polling loop passes on its first check.
            Drawable d = getResources().getDrawable(R.mipmap.dicon_share_new);

            if (d != null) {
                bitmap = ((BitmapDrawable) d).getBitmap();
                loadedImage = true;
            }

        }

        // 物品分享活动
        private void getActivitiesGoodsIcon(String imagePath) {

            // An empty path sends no request; loadedImage stays false, so the waiting share call
            // times out and shows its failure toast.
            if (EmptyUtils.isEmpty(imagePath)) {
                return;
            }

            // The download runs asynchronously and only fills the shared fields; the share call
            // that started it does the waiting.
            AppApi.getInstance().getImage(
                    imagePath,
                    "200",
                    null,
                    new BitmapCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmap, Call call, Response response) {
                            // The callback parameter shadows the field, so the field is qualified.
                            // The bitmap is written before the flag, so a poller that sees
                            // loadedImage true also sees the new bitmap.
                            JSAndroidInterface.this.bitmap = bitmap;
                            loadedImage = true;
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A failed load leaves loadedImage false, so the waiting share call
                            // also times out.
                            super.onError(call, response, e);
                            Toast.makeText(getApplicationContext(), "图片加载失败，请稍后再试！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void parseError(Call call, Exception e) {
                            Toast.makeText(getApplicationContext(), "图片加载失败，请稍后再试！", Toast.LENGTH_LONG).show();
                            super.parseError(call, e);
                        }
                    }
            );
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity.startActivity ends in startActivityForResult, so every launch from this screen,
        // external links included, goes through checkDoubleClick and proceeds only when it returns
        // true.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

}
