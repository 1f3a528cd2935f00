/*
 * Robolectric tests drive the order-list and unfinished-order screens against a stub API server
 * that is started and logged into before each test and stopped after it. Each test first writes
 * orders into the server's store, either through the stub areas' helpers or directly as JSON. It
 * then opens the home screen with its web-socket service bound and taps through to a list screen.
 * Most waits poll through TestServer.waitFor. opened() drains the started-activity queue and
 * builds the last screen of the wanted class. rows() idles the main looper until the list holds
 * the expected rows and all of them are bound.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.HomeArea;
import stubserver.InfoArea;
import stubserver.OrderListArea;
import stubserver.ServiceOrderArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order lists (information, service, shop) by state and month, loading more; the unfinished orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    /**
     * Set by setUp for each test and stopped in tearDown, so every test starts with a fresh store.
     */
    private ApiServer server;
    private String userId;
    /**
     * The Robolectric application that every shadow and permission in this class acts on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The user must be logged in before the store holds them, so the store can be changed only
        // after this line.
        server = TestServer.start();
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
        // The user record is marked as already having a password.
        server.store().users.get(userId).addProperty("hasPassword", true);
        // Location mode and the two location permissions are switched on for the home screen,
        // which this class builds in every test.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The app's own process is registered as the only running process, at foreground
        // importance, so any foreground check made through ActivityManager sees the app in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Binding to JWebSocketClientService is routed to a service instance built by Robolectric, so
     * the home screen's bindService gets that service's binder. The method returns only after the
     * service's client reports an open connection, so later server pushes can reach the screen.
     */
    private DHomeActivity home() throws Exception {
        JWebSocketClientService service = Robolectric.setupService(JWebSocketClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class), service.onBind(new Intent()));
        DHomeActivity home = Robolectric.buildActivity(DHomeActivity.class, new Intent()).setup().get();
        TestServer.waitFor(() -> service.client.isOpen());
        return home;
    }

    /** The screen the last tap started, built with that intent. */
    private <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        // A one-slot array lets the lambda keep a value across polls.
        Intent[] last = new Intent[1];
        TestServer.waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so this loop empties the
            // whole queue on every poll. Intents for other classes are dropped, and if several
            // match, the last one wins.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                last[0] = type.getName().equals(i.getComponent().getClassName()) ? i : last[0];
            }
            return last[0] != null;
        });
        // setup() drives the new activity through create, start and resume.
        return Robolectric.buildActivity(type, last[0]).setup().get();
    }

    /** Waits until the list holds that many rows, all laid out. */
    private static RecyclerView rows(Activity screen, int list, int count) throws InterruptedException {
        RecyclerView rows = screen.findViewById(list);
        // Each poll first advances the main looper by 50 ms, so posted and delayed work, such as
        // the response landing in the adapter, can run between checks.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // When count is 0 only the adapter's count is checked. Otherwise a view holder at
            // position count-1 must exist, which means the last row has been laid out and text()
            // can read it.
            return rows.getAdapter().getItemCount() == count && (count == 0 || rows.findViewHolderForAdapterPosition(count - 1) != null);
        });
        return rows;
    }

    /**
     * The row at that position must already be laid out; rows() makes sure of that for the last
     * row awaited.
     */
    private static String text(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Whether the view lies on the page the pager shows. */
    private static boolean shown(OrderListActivity list, View view) {
        ViewPager pages = list.findViewById(R.id.order_viewpager);
        // Takes the fragment for the pager's current item from its FragmentPagerAdapter and
        // compares by identity. A view with the same id on another page therefore does not count
        // as shown.
        View page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
        return page.findViewById(view.getId()) == view;
    }

    /** Picks that line of the picker a tap on the view opens. */
    private static void pick(View opener, int line) throws InterruptedException {
        // Waits 850 ms of real time, longer than the 800 ms a screen needs between two taps, so
        // the tap on the opener is not dropped.
        Thread.sleep(850);
        opener.performClick();
        // The picker is taken as the dialog shown most recently, so the opener's click must show
        // it synchronously.
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first WheelView found depth-first is moved to that line, and then the first TextView
        // whose text is "确定" is clicked.
        find(picker, WheelView.class).setCurrentItem(line);
        find(picker, TextView.class, "确定").performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, String... text) {
        // Depth-first and pre-order, returning the first match. When text is given, only text[0]
        // is compared, and the view is cast to TextView for that comparison.
        if (type.isInstance(root) && (text.length == 0 || ((TextView) root).getText().toString().equals(text[0]))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Subtracts one month and then sets the day to 15, a day every month has, so the result never
     * moves into another month. The pattern's digits are literal, so "yyyy-MM-dd 10:00:00" gives
     * the previous month's 15th at 10:00:00.
     */
    private static String lastMonth(String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 15);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** A shop order of the user as ShopOrderArea keeps it: paid and complete, two goods. */
    private void shopOrder(String placeTime) {
        // One goods line with goodsCount "2", which the shop row is expected to show as "共2件商品".
        JsonObject line = new JsonObject();
        line.addProperty("goodsLogo", "");
        line.addProperty("goodsCount", "2");
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject o = new JsonObject();
        // A fresh store id serves as the order's key and as a suffix of the store name, so every
        // call adds a separate order.
        String id = server.store().newId();
        o.addProperty("id", id);
        o.addProperty("userId", userId);
        o.addProperty("storeId", "s1");
        o.addProperty("storeName", "鲜果店" + id);
        o.addProperty("totalPrice", "25.00");
        // The test expects this status to be shown as "订单已完成".
        o.addProperty("status", "5");
        o.addProperty("deliveryType", "0");
        o.addProperty("placeTime", placeTime);
        o.addProperty("cancelType", "0");
        o.addProperty("cancelApplyStatus", "");
        o.add("goodsItemList", lines);
        server.store().shopOrders.put(id, o);
    }

    @Test
    public void eachKindByStateAndMonthAndMorePages() throws Exception {
        // two service orders this month, one finished last month; two broadcast orders; twelve shop orders
        HomeArea.placeOrder(server, userId, "10101");
        String taken = HomeArea.placeOrder(server, userId, "1010201");
        HomeArea.workerAccept(server, taken, "9001");
        // This order is moved into the previous month and its status changed, so it appears only
        // after the earlier-month control is tapped, showing "待评价".
        JsonObject old = server.store().serviceOrders.get(HomeArea.placeOrder(server, userId, "10201"));
        old.addProperty("createTime", lastMonth("yyyy-MM-dd 10:00:00"));
        old.addProperty("status", "0601");
        JsonObject service = new JsonObject();
        service.addProperty("serviceContent", "上门开锁");
        service.addProperty("servicePrice", "50元/次");
        service.addProperty("serviceType", 0);
        service.addProperty("serviceDescription", "24小时");
        service.addProperty("latitude", 31.23);
        service.addProperty("longitude", 121.47);
        service.addProperty("workerPhoneNumber", "13900000099");
        // Two broadcast orders are created from one service object, differing only in the price
        // argument; the list is expected to show the later "80" one first, as "￥80.00".
        InfoArea.broadcast(server, userId, service, "50");
        InfoArea.broadcast(server, userId, service, "80");
        for (int i = 0; i < 12; i++) {
            // The day cycles through 1 + i % 9, so the twelve orders fall on days 1–9 and then 1–3
            // of the current month. Twelve is enough to fill a ten-row page and leave two for
            // loading more.
            shopOrder(String.format("%s-%02d 09:00:00", new SimpleDateFormat("yyyy-MM").format(new java.util.Date()), 1 + i % 9));
        }

        home().findViewById(R.id.rl_order).performClick();
        OrderListActivity list = opened(OrderListActivity.class);

        // the labour page comes first, service orders: this month's, then last month's on request,
        // then no earlier month
        RecyclerView labor = rows(list, R.id.rv_order, 2);
        assertTrue(shown(list, labor));
        assertEquals("已接单", text(labor, 0, R.id.tv_status));
        assertEquals("待接单", text(labor, 1, R.id.tv_status));
        TextView earlier = list.findViewById(R.id.tv_order_bottom);
        // The label embeds the previous month as yyyy-MM, with three spaces on each side.
        assertEquals("查看   " + lastMonth("yyyy-MM") + "   订单", earlier.getText().toString());
        earlier.performClick();
        rows(list, R.id.rv_order, 3);
        assertEquals("待评价", text(labor, 2, R.id.tv_status));
        // Once last month's orders are shown, the control is hidden because no earlier month has
        // orders.
        assertEquals(View.GONE, earlier.getVisibility());

        // by state: the accepted one; none evaluated yet
        pick(list.findViewById(R.id.tv_status), 1);
        rows(list, R.id.rv_order, 1);
        assertEquals("厨房深度保洁", text(labor, 0, R.id.tv_work));
        pick(list.findViewById(R.id.tv_status), 6);
        TestServer.waitFor(() -> list.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, labor.getAdapter().getItemCount());

        // instant service: the information orders
        list.findViewById(R.id.ll_title_instant).performClick();
        RecyclerView info = rows(list, R.id.rv_peisong, 2);
        assertTrue(shown(list, info));
        assertEquals("￥80.00", text(info, 0, R.id.tv_price));

        // shop orders: ten a page, the rest on loading more
        list.findViewById(R.id.ll_title_shop).performClick();
        RecyclerView shop = rows(list, R.id.rv_shop, 10);
        assertEquals("共2件商品", text(shop, 0, R.id.tv_shop_number));
        assertEquals("订单已完成", text(shop, 0, R.id.tv_shop_statu_item));
        ((SmartRefreshLayout) list.findViewById(R.id.sr_refreshlayout_shop)).autoLoadMore();
        rows(list, R.id.rv_shop, 12);
    }

    @Test
    public void unfinishedOrdersFromTheHome() throws Exception {
        // This order gets no worker and stays out of the unfinished list, which is expected to
        // hold only the two accepted orders.
        HomeArea.placeOrder(server, userId, "10101");
        for (String category : new String[]{"10101", "1010201"}) {
            String id = HomeArea.placeOrder(server, userId, category);
            HomeArea.workerAccept(server, id, "9001");
            // Status "0401" is set by hand after acceptance, before the start entry is logged
            // below.
            server.store().serviceOrders.get(id).addProperty("status", "0401");
            // the clock started 65 minutes ago; the worker finishes, then reports a problem
            JsonObject start = new JsonObject();
            start.addProperty("logStatus", "1");
            // 65 × 60,000 = 3,900,000 ms before now, which the row is expected to show as "服务时长
            // 1小时5分钟".
            start.addProperty("millis", System.currentTimeMillis() - 65 * 60_000);
            server.store().serviceOrders.get(id).getAsJsonArray("_logs").add(start);
            ServiceOrderArea.workerFinish(server, id, 0);
            OrderListArea.reportException(server, id, "用户不在家");
        }
        // The home screen is built only after the orders exist, so its check for unfinished orders
        // finds them and shows the banner.
        DHomeActivity home = home();
        View banner = home.findViewById(R.id.sl_has_incomplete);
        TestServer.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        IncompleteOrderListActivity incomplete = opened(IncompleteOrderListActivity.class);
        RecyclerView rows = rows(incomplete, R.id.rv_order, 2);
        // Row 0 is expected to hold the order placed second in the loop ("厨房深度保洁"), both rows
        // carrying the reported problem.
        assertEquals("异常单", text(rows, 0, R.id.tv_status));
        assertEquals("服务时长 1小时5分钟", text(rows, 0, R.id.tv_time));
        assertEquals("厨房深度保洁", text(rows, 0, R.id.tv_work));
        assertEquals("日常保洁", text(rows, 1, R.id.tv_work));
    }
}
