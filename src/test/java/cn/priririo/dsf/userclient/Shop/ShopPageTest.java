/*
 * Walks one shop page from end to end. It logs a user in, opens the nearest shop from the home,
 * then checks browsing goods by category, the cart totals, the comments, the licence list, the map
 * pin, calling the merchant, and how the cart is kept per shop. The open helper holds the server's
 * store lock while it builds the page, so layout finishes before any reply reaches it. The row and
 * text helpers read views from bound RecyclerView rows or from whole screens. The server is
 * started and stopped inside the test itself, not by JUnit hooks.
 */
package cn.priririo.dsf.userclient.Shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.MainActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shop's page from the shop home: goods by category, the cart, comments, licences. */
@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {

    @Test
    public void browseGoodsFillTheCartReadCommentsAndLicences() throws Exception {
        ApiServer server = TestServer.start();
        // Logs in before the home is built: this stores the user and token in preferences and
        // registers the notice service the logged-in home binds.
        TestServer.login(server, "13800000001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shops = home.findViewById(R.id.rv_bottom_listinfo);
        TestServer.waitFor(() -> shops.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is the nearest shop; the rest of the test is on its page.
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<ShopDetailActivity> controller = open(server, open);
        ShopDetailActivity shop = controller.get();
        // The goods list lives in a tab the pager makes after setup, so the lookup itself has to
        // be waited for.
        TestServer.waitFor(() -> shop.findViewById(R.id.rv_food) != null);
        RecyclerView types = shop.findViewById(R.id.rv_type);
        RecyclerView groups = shop.findViewById(R.id.rv_food);
        // Position 1 must be bound in both the category list and the goods groups before that
        // category is read and clicked.
        TestServer.waitFor(() -> groups.findViewHolderForAdapterPosition(1) != null && types.findViewHolderForAdapterPosition(1) != null);
        assertEquals("老街面馆", text(shop, R.id.tv_shopname));
        assertEquals("另需配送费5.00元", text(shop, R.id.tv_peisong));

        // goods by category; the sold-out one is greyed
        assertEquals("小吃", text(types.findViewHolderForAdapterPosition(1).itemView, R.id.tv_type));
        // The chosen category is marked by a bold label; the wait re-reads row 1 on every poll
        // until its typeface is bold.
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_type).performClick();
        TestServer.waitFor(() -> types.findViewHolderForAdapterPosition(1) != null
                && ((TextView) row(types, 1).findViewById(R.id.tv_type)).getTypeface() == Typeface.DEFAULT_BOLD);
        // Each group row holds its own nested RecyclerView of goods: the first for the first
        // category, the second for the second.
        RecyclerView noodles = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_food);
        RecyclerView snacks = groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_food);
        assertEquals("红烧牛肉面", text(row(noodles, 0), R.id.tv_name));
        assertEquals("大排面", text(row(noodles, 1), R.id.tv_name));
        assertEquals("卤蛋", text(row(snacks, 0), R.id.tv_name));
        // The sold-out mark is the cover view made visible over the second snack's row.
        assertEquals(View.VISIBLE, row(snacks, 1).findViewById(R.id.iv_food_cover).getVisibility());

        // an empty cart can't be settled
        shop.findViewById(R.id.tv_pay).performClick();
        // Read right after the click with no wait, so the refusal is shown synchronously.
        assertEquals("请先添加商品", ShadowToast.getTextOfLatestToast());

        // two noodles and one egg, then one noodle less in the cart
        row(noodles, 0).findViewById(R.id.iv_add).performClick();
        // Two taps on the first noodle and one on the first snack make the three items the bar
        // then counts.
        row(noodles, 0).findViewById(R.id.iv_add).performClick();
        row(snacks, 0).findViewById(R.id.iv_add).performClick();
        View bar = shop.findViewById(R.id.rl_shopcarshow);
        assertEquals("3", text(bar, R.id.tv_num));
        // Both figures are compared as two-decimal text, so any change in their formatting fails
        // these checks.
        assertEquals("2.50", text(shop, R.id.tv_bzFee));
        assertEquals("41.50", text(shop, R.id.tv_discount));
        // The cart icon opens the cart list; its rows bind only after layout, hence the wait for
        // position 1.
        shop.findViewById(R.id.iv_shopcar).performClick();
        RecyclerView cart = shop.findViewById(R.id.rv_shopcar);
        TestServer.waitFor(() -> cart.findViewHolderForAdapterPosition(1) != null);
        // Cart row 0 is the noodle added twice; its minus button takes one away.
        assertEquals("2", text(row(cart, 0), R.id.tv_num));
        row(cart, 0).findViewById(R.id.iv_minus).performClick();
        assertEquals("2", text(bar, R.id.tv_num));
        // Removing one noodle lowers the total from 41.50 to 22.50, so each noodle accounts for
        // 19.00 of the figure shown.
        assertEquals("22.50", text(shop, R.id.tv_discount));

        // comments with their statistics
        RecyclerView comments = shop.findViewById(R.id.rv_comment_listinfo);
        RecyclerView tags = shop.findViewById(R.id.rv_commnet_list);
        // Comments and tag statistics arrive in their own replies, so both lists are waited on
        // before anything is read.
        TestServer.waitFor(() -> comments.findViewHolderForAdapterPosition(1) != null && tags.findViewHolderForAdapterPosition(1) != null);
        assertEquals("4.5", text(shop, R.id.tv_score));
        assertEquals("2024-05-02 18:10:00", text(row(comments, 0), R.id.tv_comment_time));
        // Each tag row shows the tag text followed directly by its count, with no separator.
        assertEquals("分量足1", text(row(tags, 0), R.id.tv_item_info));
        assertEquals("味道好2", text(row(tags, 1), R.id.tv_item_info));

        // the licences
        shop.findViewById(R.id.rl_zige).performClick();
        // The licences screen is built from the intent the page started, so it reads the shop the
        // page passed on.
        Intent licences = shadowOf(shop).getNextStartedActivity();
        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class, licences).setup().get();
        RecyclerView grid = business.findViewById(R.id.rv_business_list);
        // Two licence entries are expected, read in the order the grid binds them.
        TestServer.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("营业执照", text(row(grid, 0), R.id.tv_business_info));
        assertEquals("食品经营许可证", text(row(grid, 1), R.id.tv_business_info));

        // the shop on the map; no map app is installed to navigate with
        Thread.sleep(850);
        assertEquals("黄浦区福州路88号1楼", text(shop, R.id.tv_add_merchan));
        shop.findViewById(R.id.rl_address_merchan).performClick();
        UpdateMapActivity map = Robolectric.buildActivity(UpdateMapActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // The first marker on the map is the shop's pin; its latitude must match to within 1e-9.
        LatLng pin = ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0).getPosition();
        assertEquals(31.2330, pin.latitude, 1e-9);
        map.findViewById(R.id.tv_show_map).performClick();
        assertEquals("请安装第三方地图！", ShadowToast.getTextOfLatestToast());

        // calling the merchant: the dialer gets the shop's number
        Thread.sleep(850);
        shop.findViewById(R.id.tv_lianxi).performClick();
        // The call first shows a confirmation popup; only its confirm button leads to the dial
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        Intent[] dial = new Intent[1];
        // The array lets the lambda hand the matched intent out; each poll consumes the next
        // started intent until one has the dial action.
        TestServer.waitFor(() -> (dial[0] = shadowOf(shop).getNextStartedActivity()) != null && Intent.ACTION_DIAL.equals(dial[0].getAction()));
        assertEquals("tel:13900000001", dial[0].getDataString());

        // the cart is kept per shop when the page closes, and clearing it empties it
        controller.pause().stop().destroy();
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences("load_cache", Context.MODE_PRIVATE).getString("s1", "");
        // After the minus tap one of each good remains, so both JSON entries carry goodsCount 1;
        // on failure the message shows the stored text.
        assertTrue(kept, kept.contains("{\"goodsId\":\"g11\",\"goodsCount\":1}") && kept.contains("{\"goodsId\":\"g13\",\"goodsCount\":1}"));
        // Reopened with the same intent; the restored cart shows in the bar once its count reads
        // 2.
        ShopDetailActivity again = open(server, open).get();
        View againBar = again.findViewById(R.id.rl_shopcarshow);
        TestServer.waitFor(() -> "2".equals(text(againBar, R.id.tv_num)));
        again.findViewById(R.id.tv_clear).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // Clearing asks for confirmation in a dialog; only its OK button empties the cart and
        // hides the count.
        sure.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, againBar.findViewById(R.id.tv_num).getVisibility());
        server.stop();
    }

    /**
     * Opens the shop page as a phone does: the page is laid out before the server's answer comes
     * (the page's tabs only hear the shop's data once the pager has made them).
     */
    private static ActivityController<ShopDetailActivity> open(ApiServer server, Intent intent) {
        // Holding the store's lock holds back the server's answers until setup and 100 ms of
        // main-looper time have run, so the pager has made the tabs before the shop's data reaches
        // them.
        synchronized (server.store()) {
            ActivityController<ShopDetailActivity> controller = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
            // idleFor moves the main looper's clock ahead, running layout and the tasks posted
            // within that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return controller;
        }
    }

    /**
     * Expects a bound row; a null holder throws here.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Object in, int id) {
        // Accepts a view or an activity, so one helper serves rows, the cart bar and whole
        // screens; any other object fails the cast.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
