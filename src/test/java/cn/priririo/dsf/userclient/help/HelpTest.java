/*
 * Drives the help screens end to end under Robolectric against a stub API server that each test
 * starts in setUp and stops in tearDown. Each test builds the home screen and clicks through it.
 * After each click, open takes the intent the app fired and builds that activity from it, so
 * screens are chained by intents rather than by a real task stack. List rows are read by forcing a
 * measure and layout in row, because these lists are never laid out otherwise. Server-side effects
 * such as answer marks and page content are checked by reading the server's store directly.
 */
package cn.priririo.dsf.userclient.help;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.ClauseAndPolicy;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.SettingActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.UserGuide_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpListActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help categories, lists and answers, the user guide, a page in WebAty. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Started fresh for every test; its store() is read to check what the screens sent.
     */
    private ApiServer server;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        JsonObject user = TestServer.login(server, "13800000001");
        // Kept to build the key of the answer-mark record that the first test reads from the
        // store.
        userId = user.get("userId").getAsString();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start its own server.
        server.stop();
    }

    @Test
    public void helpCentreCategoryListAndAnswerMarks() throws Exception {
        home().findViewById(R.id.rl_service).performClick();
        DHelpActivity help = open(DHelpActivity.class);
        RecyclerView common = help.findViewById(R.id.rv_questiont);
        // The adapter fills only once the server answers, so the count is polled; asserting at
        // once would see an empty list.
        TestServer.waitFor(() -> common.getAdapter().getItemCount() == 3);
        assertEquals("如何取消订单？", rowText(common, 0, R.id.tv_title));
        assertEquals("如何设置支付密码？", rowText(common, 2, R.id.tv_title));

        // This opens a category list, whose title and rows are checked next.
        help.findViewById(R.id.ll_help3).performClick();
        DHelpListActivity list = open(DHelpListActivity.class);
        assertEquals("钱包与支付问题列表", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView questions = list.findViewById(R.id.rv_questiont);
        TestServer.waitFor(() -> questions.getAdapter().getItemCount() == 2);
        assertEquals("提现多久到账？", rowText(questions, 1, R.id.tv_title));

        // rl_click is the tappable area of the same row whose title was just checked, so its
        // answer opens next.
        row(questions, 1).findViewById(R.id.rl_click).performClick();
        DHelpDetailActivity detail = open(DHelpDetailActivity.class);
        assertEquals("提现申请提交后1-3个工作日到账。", ((TextView) detail.findViewById(R.id.tv_answer)).getText().toString());
        TextView good = detail.findViewById(R.id.tv_good);
        TextView bad = detail.findViewById(R.id.tv_bad);
        detail.findViewById(R.id.ll_good).performClick();
        // The tapped mark turns #57A8FF once the server call returns, and only then is the store
        // checked for "1" under the user id plus "/7".
        TestServer.waitFor(() -> good.getCurrentTextColor() == Color.parseColor("#57A8FF"));
        assertEquals("1", server.store().praises.get(userId + "/7"));
        Thread.sleep(900); // the screen drops a second tap within 800 ms
        detail.findViewById(R.id.ll_bad).performClick();
        // Tapping the other mark moves the highlight: bad turns #57A8FF, good goes back to
        // #333333, and the same key now holds "2" rather than a second record being added.
        TestServer.waitFor(() -> bad.getCurrentTextColor() == Color.parseColor("#57A8FF"));
        assertEquals(Color.parseColor("#333333"), good.getCurrentTextColor());
        assertEquals("2", server.store().praises.get(userId + "/7"));
    }

    @Test
    public void userGuideAndTermsPageFromSettings() throws Exception {
        home().findViewById(R.id.rl_set).performClick();
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.rl_user_guide).performClick();
        UserGuide_Activity guide = open(UserGuide_Activity.class);
        RecyclerView entries = guide.findViewById(R.id.rv_userguide_list);
        TestServer.waitFor(() -> entries.getAdapter().getItemCount() == 3);
        assertEquals("如何在商城购物？", rowText(entries, 1, R.id.tv_user_item_name));
        row(entries, 1).findViewById(R.id.rl_user_guide_item).performClick();
        DHelpDetailActivity detail = open(DHelpDetailActivity.class);
        assertEquals("切换到商城首页，进入店铺选择商品加入购物车后结算。", ((TextView) detail.findViewById(R.id.tv_answer)).getText().toString());

        // The settings screen is still usable here because open builds new activities without
        // ending the earlier ones.
        settings.findViewById(R.id.rl_clause_policy).performClick();
        ClauseAndPolicy terms = open(ClauseAndPolicy.class);
        terms.findViewById(R.id.rl_clause_item_name1).performClick();
        WebAty web = open(WebAty.class);
        assertEquals("用户服务协议", ((TextView) web.findViewById(R.id.tv_title_name)).getText().toString());
        // The shadow only records the last URL instead of loading it; the prefix shows the page
        // comes from the local stub server, and get then fetches it over HTTP to check its title.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertTrue(get(url).contains("<title>用户服务协议</title>"));
    }

    @Test
    public void homeExplanationShowsItsTextInWebAty() throws Exception {
        home().findViewById(R.id.tv_adv_detail).performClick();
        WebAty web = open(WebAty.class);
        assertEquals("福利申请说明", ((TextView) web.findViewById(R.id.tv_title_name)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // This page arrives as a data URL; everything after the first comma is Base64, decoded as
        // UTF-8 and compared whole with the content of the seeded protocols record whose
        // positionId is "135". Without a comma, indexOf gives -1 and substring(0) would decode the
        // whole URL.
        String page = new String(android.util.Base64.decode(url.substring(url.indexOf(",") + 1), android.util.Base64.DEFAULT), "UTF-8");
        assertEquals(server.store().seedFind("protocols", "positionId", "135").get("content").getAsString(), page);
    }

    /** The service home of the signed-in user. */
    private static DHomeActivity home() {
        // setup runs create, start and resume, so the home has loaded its views before a test
        // clicks them.
        return Robolectric.buildActivity(DHomeActivity.class).setup().get();
    }

    /** Builds the screen of that class that the app started last (server answers awaited). */
    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // One-element array so the lambda can hand the matching intent out.
        Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            // Each poll drains the whole queue of started intents and keeps the last one that
            // names the wanted class. Intents with no component, and ones for other classes, are
            // dropped and no later open can see them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            // False until a match has been seen; found[0] keeps an earlier match across polls, so
            // a later poll that finds nothing still succeeds.
            return found[0] != null;
        });
        // Built with the found intent so its extras, such as a title or id, reach the screen.
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // A fixed 1080 by 4000 px size lets the layout manager bind rows. A row that falls below
        // 4000 px is not bound, findViewByPosition returns null, and rowText then fails with a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the response after its body has been read as a string.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
