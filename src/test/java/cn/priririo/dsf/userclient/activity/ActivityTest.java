/*
 * Covers coupons, membership, invite sharing and binding, a friends' help campaign and activity
 * messages through real screens on Robolectric, against a local API server started for each test.
 * Most tests call login() first; a test then taps through screens with open(), which builds the
 * last launched screen of a class, and waits on the store or on polled views. Web pages are
 * fetched directly with OkHttp to read links and embedded data. Page buttons are imitated by
 * bridge(), which invokes the WebView's "android" interface on a separate thread and then drains
 * the main looper. Popups and dialogs are checked through the shadows' latest popup and latest
 * dialog.
 */
package cn.priririo.dsf.userclient.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Contact.DActivityActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.DMessageActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DBindInvitedActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DYzmLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;
import cn.priririo.dsf.userclient.DIANDIAN.User.DDiscountActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DMoneyActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DShareActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DUserCenterActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DVipActivity;
import cn.priririo.dsf.userclient.DIANDIAN.activities.FriendsPowerShareActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopShare;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;
import cn.priririo.dsf.userclient.wxapi.WXEntryActivity;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ActivityArea;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23 and 24: coupons by state, the membership screen, sharing with the invite QR code, binding
 * an inviter; a friends' help campaign from the home's hint to its filling; activity messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Started before each test and stopped after it, so store changes never carry over between
     * tests.
     */
    private ApiServer server;
    /**
     * Filled by login(), so it stays null in any test that doesn't sign in.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login() throws Exception {
        // Uses 13800000001; a test that signs in other numbers first keeps those ids separately.
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
        // with a sign-in password, the home's delayed hint to set one stays away from the popups here
        server.store().users.get(userId).addProperty("hasPassword", true);
    }

    @Test
    public void walletListsUnusedCouponsOnly() throws Exception {
        login();
        synchronized (server.store()) {
            // Deep copies leave the two seeded coupons untouched: one copy is marked used, the
            // other already expired.
            JsonObject used = server.store().rollsOf(userId).get(0).deepCopy();
            used.addProperty("rollStatus", "1");
            JsonObject expired = server.store().rollsOf(userId).get(1).deepCopy();
            expired.addProperty("endTime", "2020-01-01 00:00:00");
            server.store().rollsOf(userId).add(used);
            server.store().rollsOf(userId).add(expired);
        }
        home().findViewById(R.id.rl_wallet).performClick();
        open(DMoneyActivity.class).findViewById(R.id.rl_coupons).performClick();
        RecyclerView list = open(DDiscountActivity.class).findViewById(R.id.rv_discount_list);
        // Only the two seeded unused coupons are expected, so the used and expired copies must be
        // filtered out.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        View cash = row(list, 0);
        assertEquals("新人立减券", text(cash, R.id.tv_discount_money));
        assertEquals("全部可用", text(cash, R.id.tv_discount_user));
        // The first coupon is a fixed amount: its figure shows and the ratio block is hidden.
        assertEquals("10", text(cash, R.id.tv_input_number));
        assertEquals(View.GONE, cash.findViewById(R.id.rl_discount_zhekou).getVisibility());
        View ratio = row(list, 1);
        assertEquals("限劳务订单使用", text(ratio, R.id.tv_discount_user));
        assertEquals("8", text(ratio, R.id.tv_discount_number));
        // The ratio coupon's value is split across two views, a whole part and a decimal part,
        // such as 8 and .5.
        assertEquals(".5", text(ratio, R.id.tv_discount_number2));
        assertEquals(View.GONE, ratio.findViewById(R.id.rl_discount_dikou).getVisibility());
    }

    @Test
    public void membershipScreenFromUserCentre() throws Exception {
        login();
        home().findViewById(R.id.rl_user).performClick();
        open(DUserCenterActivity.class).findViewById(R.id.rl_vip).performClick();
        DVipActivity vip = open(DVipActivity.class);
        vip.findViewById(R.id.iv_back).performClick();
        assertTrue(vip.isFinishing());
    }

    @Test
    public void recommendationPageSharesInviteLinkAndQrCode() throws Exception {
        login();
        home().findViewById(R.id.rl_recommend).performClick();
        DShareActivity share = open(DShareActivity.class);
        WebView web = share.findViewById(R.id.webview);
        // The page loaded by the WebView is fetched again over HTTP to read its markup.
        String page = get(shadowOf(web).getLastLoadedUrl());
        String code;
        synchronized (server.store()) {
            code = server.store().inviteCodes.get(userId);
        }
        assertTrue(page, page.contains("<b id=\"inviteCode\">" + code + "</b>"));
        String link = server.url() + "/rolite-recommendation.html?inviteCode=" + code;
        // The QR image served for the code must decode to the recommendation link that carries the
        // same code.
        assertEquals(link, qrText(server.url() + "/api/user/invite/qrCode?inviteCode=" + code));

        // the page's share button calls the app's bridge with the invite link
        bridge(web, "shareRecommend", link);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The share bridge call opens a popup and leaves it showing.
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.img_weixin).performClick();
        assertFalse(pop.isShowing());
        // Tapping the share icon closes the popup, and because that app isn't installed here, the
        // dialog with this content appears.
        assertEquals("检测到您未安装“微信”", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
    }

    @Test
    public void firstLoginBindsInviterAfterEmptyAndUnknownCodes() throws Exception {
        login();
        String inviterCode;
        synchronized (server.store()) {
            inviterCode = ActivityArea.inviteCodeOf(server.store(), userId);
            // The seed for new users asks them to bind an inviter, so the code login below leads
            // to the binding screen.
            server.store().seed.getAsJsonObject("newUser").addProperty("ifBindInviteCode", true); // the platform asks new users
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DYzmLoginActivity.class).putExtra("mobile", "13800000002");
        DYzmLoginActivity codeLogin = Robolectric.buildActivity(DYzmLoginActivity.class, intent).setup().get();
        // The test waits until the server has issued a code for the new number, then types that
        // code.
        TestServer.waitFor(() -> server.lastCode("13800000002") != null);
        ((TextView) codeLogin.findViewById(R.id.et_yzm)).setText(server.lastCode("13800000002"));
        codeLogin.findViewById(R.id.tv_confirm).performClick();
        DBindInvitedActivity bind = open(DBindInvitedActivity.class);
        TextView code = bind.findViewById(R.id.et_code);
        View confirm = bind.findViewById(R.id.tv_confirm);

        confirm.performClick();
        // An empty code is refused on the screen with no wait, since no request is made.
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        code.setText("ZZZZZZ");
        confirm.performClick();
        TestServer.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The inviter's code is typed in lower case, so the binding must succeed regardless of
        // case.
        code.setText(inviterCode.toLowerCase());
        confirm.performClick();
        TestServer.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        open(DHomeActivity.class);

        String newId;
        synchronized (server.store()) {
            newId = server.store().userByPhone("13800000002").get("userId").getAsString();
            // The store now names the first user as the new account's inviter.
            assertEquals(userId, server.store().inviters.get(newId));
        }
        String page = get(server.url() + "/rolite-recommendation.html?token=" + server.store().tokenOf(userId));
        // The inviter's recommendation page lists the new user by name.
        assertTrue(page, page.contains("<li>用户0002</li>"));
    }

    @Test
    public void campaignStartedFromHomeFilledByTwoFriends() throws Exception {
        String friend1 = TestServer.login(server, "13800000011").get("userId").getAsString();
        String friend2 = TestServer.login(server, "13800000012").get("userId").getAsString();
        // login() runs after the two friends sign in, so userId belongs to 13800000001.
        login();
        home().findViewById(R.id.rl_huodong).performClick();
        FriendsPowerShareActivity centre = open(FriendsPowerShareActivity.class);
        WebView web = centre.findViewById(R.id.webview);

        // the WebView shows the stand-in's pages; a tap on the first campaign starts it
        String centrePage = shadowOf(web).getLastLoadedUrl();
        String link = find(get(centrePage), "href=\"(/activeCenter-begin.html[^\"]*activityId=1)\"");
        // Passing the absolute campaign link to the WebView client makes the WebView load it, as a
        // tap on the page would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + link);
        String page = get(shadowOf(web).getLastLoadedUrl());
        // with both pages in the WebView's history, the back key steps back and the screen stays
        shadowOf(web).pushEntryToHistory(centrePage);
        shadowOf(web).pushEntryToHistory(server.url() + link);
        // With two history entries the WebView can go back, so the back key calls goBack once and
        // the screen stays open.
        centre.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(centre.isFinishing());
        JsonObject campaign = server.store().helpCampaigns.get(0);
        String id = campaign.get("id").getAsString();
        // The JSON handed to the bridge is built from the url and the detail object embedded in
        // the campaign page's script.
        bridge(web, "shareActivity", "{\"url\": \"" + find(page, "url: '([^']*)'") + "\", \"detail\": " + find(page, "var detail = (\\{.*?\\});") + "}");
        PopupWindow invite = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("邀请好友助力", text(invite.getContentView(), R.id.tv_weixin_share_title));
        invite.getContentView().findViewById(R.id.img_weixin).performClick();
        assertEquals("检测到您未安装“微信”", text(ShadowDialog.getLatestDialog(), R.id.tv_content));

        // The test expects null from each accepted help.
        assertNull(ActivityArea.help(server.store(), id, friend1));
        assertNull(ActivityArea.help(server.store(), id, friend2));
        assertEquals(1, campaign.get("status").getAsInt());
        // Two helps of 5.00 fill the campaign: status 1 and 10.00 helped.
        assertEquals("10.00", campaign.get("helpedMoney").getAsString());
        page = get(server.url() + "/activeCenter-detail.html?token=" + server.store().tokenOf(campaign.get("userId").getAsString()) + "&id=" + id);
        assertTrue(page, page.contains("<li>用户0011 助力5.00元</li><li>用户0012 助力5.00元</li>"));
        bridge(web, "shareActivitySuccess", "{\"url\": \"" + find(page, "url: '([^']*)'") + "\", \"detail\": " + find(page, "var detail = (\\{.*?\\});") + "}");
        PopupWindow success = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The success popup has no share icon and shows its own title.
        assertEquals(View.GONE, success.getContentView().findViewById(R.id.img_weixin).getVisibility());
        assertEquals("分享后红包即可入账", text(success.getContentView(), R.id.tv_weixin_share_title));
        // WeChat reports the success shared: the cash reaches the balance with its bill
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // The transaction carries the success marker and the campaign id, joined by "|", which the
        // entry screen reads to credit the reward.
        shared.transaction = PopShare.MESSAGE_TRANSACTION_SUCCESS_SHARE + "|" + id;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(shared);
        // The reward is credited asynchronously, so the test polls until the balance turns
        // positive.
        TestServer.waitFor(() -> server.store().balanceOf(userId).signum() > 0);
        synchronized (server.store()) {
            assertEquals("helpAward", server.store().billsOf(userId).get(0).get("transactionType").getAsString());
            // The user's first bill is the 10.00 help award.
            assertEquals("10.00", server.store().billsOf(userId).get(0).get("moneyTotal").getAsString());
        }
    }

    @Test
    public void activityMessagesOpenTheirPages() throws Exception {
        login();
        home().findViewById(R.id.iv_msg).performClick();
        open(DMessageActivity.class).findViewById(R.id.ll_activity).performClick();
        RecyclerView list = open(DActivityActivity.class).findViewById(R.id.rv_bill);
        // The test waits for all three messages plus the footer row.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4); // three messages and the footer
        assertEquals("推荐有礼", text(row(list, 0), R.id.tv_title));
        assertEquals("新用户专享：首单立减10元", text(row(list, 2), R.id.tv_title));
        // The tap goes to the row's inner clickable area, which opens the message's web page.
        row(list, 1).findViewById(R.id.ll_click).performClick();
        WebAty page = open(WebAty.class);
        assertEquals("邀请好友助力领现金", text(page, R.id.tv_title_name));
        String html = get(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(html, html.contains("邀请2位好友为您助力"));
    }

    /** Plays the page's button: calls the app's "android" bridge. */
    /** Calls the app's bridge as a page does, on the WebView's own bridge thread, then lets the main thread run. */
    private static void bridge(WebView web, String method, String json) throws Exception {
        // The object the screen registered under "android" is looked up through the WebView
        // shadow.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method m = bridge.getClass().getMethod(method, String.class);
        // setAccessible allows the call even when the bridge class itself isn't public.
        m.setAccessible(true);
        Exception[] failed = new Exception[1];
        Thread thread = new Thread(() -> {
            // A looper on the bridge thread lets the bridge method create handlers there without
            // throwing.
            Looper.prepare();
            try {
                // Exceptions are kept and rethrown after join, so a failing bridge call fails the
                // test on the test thread.
                m.invoke(bridge, json);
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (failed[0] != null) {
            throw failed[0];
        }
        // Idling the main looper runs whatever the bridge posted to the UI, such as showing a
        // popup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // A missing match fails with the whole text as the message; group 1 is returned.
        assertTrue(text, m.find());
        return m.group(1);
    }

    /** The service home of the signed-in user. */
    private static DHomeActivity home() {
        // Each call builds a fresh home through setup(), separate from any home built earlier.
        return Robolectric.buildActivity(DHomeActivity.class).setup().get();
    }

    /** Builds the screen of that class that the app started last (server answers awaited). */
    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            // Every matching intent in the queue is drained, and found ends up holding the last
            // one; intents that don't match are dropped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // The home is rebuilt through home() and not from the queued intent.
        if (screen == DHomeActivity.class) {
            return screen.cast(home());
        }
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // An exact 1080 × 4000 measure and layout binds enough rows for findViewByPosition; a row
        // outside that area comes back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(Object parent, int id) {
        // Looks the id up on an Activity, a Dialog or a View; any other type fails the cast.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String get(String url) throws Exception {
        // A blocking request on the test thread; the body is read as a string before the response
        // closes.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    private static String qrText(String url) throws Exception {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // ImageIO decodes the served image, and its ARGB pixels feed the QR reader, which
            // throws if no code is found.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body().bytes()));
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        }
    }
}
