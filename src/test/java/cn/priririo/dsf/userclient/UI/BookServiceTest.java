/*
 * Drives booking a home service, from the home screen through the order detail screen, against a
 * server whose store is seeded before each test and inspected after each step. setUp starts a
 * server, logs in, turns location on with both permissions, and gives the user a verified account,
 * a payment password and 100 yuan; tearDown stops the server. The helpers share state. open stores
 * the request that back later replays, popup remembers the window it last returned so the next
 * call waits for a new one, and homeScreen keeps the home's controller so the test can pause and
 * resume it. HomeArea calls act as the worker on the server, and the screens react to that through
 * the websocket the home opens.
 */
package cn.priririo.dsf.userclient.UI;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPriceRuleActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.PoiAddressBean;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.HomeArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a work and an address, read the price rule, book, answer the worker, call the worker. */
@RunWith(RobolectricTestRunner.class)
public class BookServiceTest {
    private ApiServer server;
    private String userId;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The intent of the last screen started for a result. open sets it and back replays it, so
     * each open must be followed by its own back before another open.
     */
    private Intent request;
    /**
     * The popup already handed out, so popup() waits for a different window rather than returning
     * the same one again.
     */
    private PopupWindow shown;
    /**
     * Kept so the test can pause the home while an order screen is in front and resume it later.
     */
    private ActivityController<DHomeActivity> homeScreen;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
        // Location mode and both location permissions are set so the home can find the user's
        // position, which the address search starts from.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a verified user with a payment password and 100 yuan in the wallet
        JsonObject user = server.store().users.get(userId);
        user.addProperty("realnameAuth", "1");
        user.addProperty("hasPassword", true);
        user.addProperty("hasCashPassword", true);
        server.store().cashPasswords.put(userId, "123456");
        // The 100 here is what the payment later draws the 20.00 to-door fee from, leaving 80.
        server.store().balances.put(userId, new BigDecimal("100"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DHomeActivity home() throws Exception {
        // Set up before the home, with its binder registered, so the home's bindService connects
        // to this instance instead of the one login registered.
        JWebSocketClientService service = Robolectric.setupService(JWebSocketClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class), service.onBind(new Intent()));
        homeScreen = Robolectric.buildActivity(DHomeActivity.class).setup();
        // Waiting until the client is open means notices sent by HomeArea later reach the screens.
        TestServer.waitFor(() -> service.client.isOpen());
        Thread.sleep(200);
        return homeScreen.get();
    }

    /** Lets a frame pass, so lists lay out their rows and repeat launches are allowed again. */
    private static void frame() {
        // Moving the looper clock ahead 600 ms runs layout and any delayed tasks that fall within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits out the screens' guard against fast repeated taps (800 ms of real time). */
    private static void slowly() throws InterruptedException {
        // 850 ms is just over the guard's 800 ms; the frame that follows lets the screen settle
        // before the next tap.
        Thread.sleep(850);
        frame();
    }

    private static View row(RecyclerView list, int position) {
        frame();
        // One frame first, so the list has laid out the row before its holder is looked up.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Builds the screen the activity started for a result. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        // Checks the started class first, so a tap that opened a different screen fails here
        // rather than later.
        assertEquals(type.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Hands the finished screen's result back to the one that opened it. */
    private void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // Replays the result with the stored request, which is how Robolectric routes it to the
        // caller's onActivityResult.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The next popup shown that holds that view. */
    private View popup(int withView) throws InterruptedException {
        TestServer.waitFor(() -> {
            PopupWindow latest = shadowOf(app).getLatestPopupWindow();
            // A popup counts only if it is new, showing and holds the wanted view, since an older
            // popup stays the latest until another one is made.
            return latest != null && latest != shown && latest.isShowing() && latest.getContentView().findViewById(withView) != null;
        });
        shown = shadowOf(app).getLatestPopupWindow();
        return shown.getContentView();
    }

    /** The latest screen started for that target (class name or action), once one is. */
    private Intent started(String target) throws InterruptedException {
        Intent[] last = new Intent[1];
        TestServer.waitFor(() -> {
            // Drains every intent started so far and keeps the last match; intents for other
            // targets are consumed and not seen again.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as the dial intent, are matched by their
                // action.
                if (target.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
                    last[0] = i;
                }
            }
            return last[0] != null;
        });
        return last[0];
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bookPayWaitAnswerTheWorkerAndCall() throws Exception {
        DHomeActivity home = home();
        // The home fills the location text once it has a position; the address search below starts
        // from it.
        TestServer.waitFor(() -> !text(home, R.id.tv_location).isEmpty());

        // pick the work by searching for it
        home.findViewById(R.id.et_work).performClick();
        DSelectWorkActivity picker = open(home, DSelectWorkActivity.class);
        ((EditText) picker.findViewById(R.id.et_work)).setText("保洁");
        RecyclerView found = picker.findViewById(R.id.rv_search);
        // Searching for that word yields three works; the first one is then picked.
        TestServer.waitFor(() -> found.getAdapter().getItemCount() == 3);
        row(found, 0).performClick();
        back(picker, home);
        assertEquals("日常保洁", text(home, R.id.et_work));

        // pick the address among the places found near the location
        home.findViewById(R.id.ll_address).performClick();
        DSelectAddressActivity places = open(home, DSelectAddressActivity.class);
        RecyclerView addresses = places.findViewById(R.id.rv_address);
        // Five places are found near the location; the second is picked so the result can be told
        // apart from the first.
        TestServer.waitFor(() -> addresses.getAdapter().getItemCount() == 5);
        // Read from the screen's data before the tap, so the expected coordinates come from the
        // same list the row was bound from.
        PoiAddressBean first = places.addressData.get(0), picked = places.addressData.get(1);
        row(addresses, 1).performClick();
        ((EditText) places.findViewById(R.id.et_detail)).setText("2号楼301");
        frame();
        places.findViewById(R.id.tv_confirm).performClick();
        back(places, home);
        Intent chosen = shadowOf(places).getResultIntent();
        assertEquals(picked.getLatitude(), chosen.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(picked.getLongitude(), chosen.getDoubleExtra("longitude", 0), 1e-9);
        // The first place's latitude must differ, otherwise a wrong pick with equal coordinates
        // would pass.
        assertNotEquals(first.getLatitude(), chosen.getDoubleExtra("latitude", 0), 1e-9);
        // The address shown is the picked place followed by a space and the typed details.
        assertTrue(text(home, R.id.tv_address).endsWith(" 2号楼301"));

        // booking for later, then back: the ordering screen without the booking panel
        slowly();
        home.findViewById(R.id.tv_appointment).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_appointment).getVisibility());
        home.findViewById(R.id.iv_back).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.ll_appointment).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_order).getVisibility());
        slowly();

        // read the price rule
        home.findViewById(R.id.tv_service_price_desc_rules).performClick();
        Activity rule = Robolectric.buildActivity(DPriceRuleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(text(rule, R.id.tv_price_rule_desc).startsWith("计费规则"));

        // call: the price of the work, then book and pay the to-door fee from the wallet
        frame();
        // Sending the order first fetches the prices: a starting price for the work and a to-door
        // fee shown as 20.00.
        home.findViewById(R.id.tv_send_order).performClick();
        TestServer.waitFor(() -> home.findViewById(R.id.ll_price).getVisibility() == View.VISIBLE);
        assertEquals("预估￥80 起", text(home, R.id.tv_service_price));
        assertEquals("￥20.00", text(home, R.id.tv_service_price_to_door_fee));
        slowly();
        home.findViewById(R.id.tv_payment_send_order).performClick();
        // The payment popup is recognised by its verifyCode view; its pay button is enabled only
        // once the amount has loaded.
        View pay = popup(R.id.verifyCode);
        TestServer.waitFor(() -> "20.00".equals(text(pay, R.id.tv_money)) && pay.findViewById(R.id.tv_pay).isEnabled());
        // The pay button is tapped again on every poll until the password panel shows.
        TestServer.waitFor(() -> {
            pay.findViewById(R.id.tv_pay).performClick();
            return pay.findViewById(R.id.rl_pwd).getVisibility() == View.VISIBLE;
        });
        // The six key taps enter the password 123456 that setUp stored; the payment goes through
        // once the last digit is in.
        for (int key : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6}) {
            pay.findViewById(key).performClick();
        }
        TestServer.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The store starts empty for each test and this is the only order booked so far, so its
        // first key is this order's id.
        String orderId = server.store().serviceOrders.keySet().iterator().next();
        JsonObject order = server.store().serviceOrders.get(orderId);
        assertEquals("日常保洁", order.get("categoryName").getAsString());
        assertEquals("1", order.get("visitPayStatus").getAsString());
        // 100 minus the 20.00 fee leaves 80; compareTo is used because BigDecimal equals would
        // also compare the scale.
        assertEquals(0, server.store().balanceOf(userId).compareTo(new BigDecimal("80")));
        List<JsonObject> bills = server.store().billsOf(userId);
        // The newest bill is the last in the list, and it records the fee just paid.
        assertEquals("20.00", bills.get(bills.size() - 1).get("moneyTotal").getAsString());

        // the paid order opens: waiting for a worker
        Intent next = started(DOrderDetailActivity.class.getName());
        assertEquals(orderId, next.getStringExtra("orderId"));
        // The home is paused while the order detail is in front, as on a device; it is resumed
        // near the end.
        homeScreen.pause();
        DOrderDetailActivity detail = Robolectric.buildActivity(DOrderDetailActivity.class, next).setup().get();
        TestServer.waitFor(() -> text(detail, R.id.tv_state).equals("派单中，请等待师傅接单"));

        // the worker takes it, then asks to serve with a second worker: the user agrees
        HomeArea.workerAccept(server, orderId, "9001");
        TestServer.waitFor(() -> text(detail, R.id.tv_state).equals("师傅已接单"));
        assertEquals("张师傅", text(detail, R.id.tv_username));
        HomeArea.workerAskGroup(server, orderId, "9002");
        View group = popup(R.id.rv_group);
        RecyclerView members = group.findViewById(R.id.rv_group);
        // The group popup lists both workers; the second row is the worker who asked to join.
        assertEquals(2, members.getAdapter().getItemCount());
        assertEquals("李师傅", text(row(members, 1), R.id.tv_username));
        group.findViewById(R.id.tv_agree).performClick();
        // order is the live store entry, so its status is polled directly until the agreement is
        // recorded.
        TestServer.waitFor(() -> order.get("status").getAsString().equals("0901"));

        // the worker asks to start: the user agrees and the service runs
        HomeArea.workerAskStart(server, orderId, 2);
        View start = popup(R.id.tv_name);
        assertEquals("张师傅发来开工申请", text(start, R.id.tv_name));
        start.findViewById(R.id.tv_confirm).performClick();
        // Confirming the start opens a new detail screen, built here from the intent it started.
        DOrderDetailActivity working = Robolectric.buildActivity(DOrderDetailActivity.class, started(DOrderDetailActivity.class.getName())).setup().get();
        TestServer.waitFor(() -> text(working, R.id.tv_state).equals("服务中"));
        assertEquals("0401", order.get("status").getAsString());

        // call the worker: the dialer gets the worker's number
        frame();
        working.findViewById(R.id.tv_call).performClick();
        View call = popup(R.id.tv_confirm);
        frame();
        call.findViewById(R.id.tv_confirm).performClick();
        assertEquals("tel:13900000011", started(Intent.ACTION_DIAL).getDataString());
        // The order's _callings array on the server is expected to hold two entries after this
        // call.
        assertEquals(2, order.getAsJsonArray("_callings").size());

        // back home, the orders under way (a second one too) are listed
        HomeArea.placeOrder(server, userId, "10201");
        homeScreen.resume();
        TestServer.waitFor(() -> home.findViewById(R.id.iv_ordering).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.iv_ordering).performClick();
        // The under-way popup is found by its second row; the order booked in this test is in the
        // second slot.
        View underWay = popup(R.id.rl_2);
        assertEquals("空调维修", text(underWay, R.id.tv_1));
        assertEquals("日常保洁", text(underWay, R.id.tv_2));
    }

    @Test
    public void bookingNeedsAWorkAndAnAddress() throws Exception {
        DHomeActivity home = home();
        // With no work picked, sending is refused at once with a toast.
        home.findViewById(R.id.tv_send_order).performClick();
        assertEquals("请选择工作种类", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.et_work).performClick();
        DSelectWorkActivity picker = open(home, DSelectWorkActivity.class);
        RecyclerView hot = picker.findViewById(R.id.rv_work);
        // Without a search the picker lists four works; tapping a row's label picks it.
        TestServer.waitFor(() -> hot.getAdapter().getItemCount() == 4);
        row(hot, 0).findViewById(R.id.tv_work).performClick();
        back(picker, home);
        slowly();
        // The repeat-tap guard has been waited out, so this second send reaches the check for a
        // missing address.
        home.findViewById(R.id.tv_send_order).performClick();
        assertEquals("请选择位置", ShadowToast.getTextOfLatestToast());

        // the address screen takes only a place picked from the list, and with its details
        TestServer.waitFor(() -> !text(home, R.id.tv_location).isEmpty());
        home.findViewById(R.id.ll_address).performClick();
        DSelectAddressActivity places = open(home, DSelectAddressActivity.class);
        ((EditText) places.findViewById(R.id.et_address)).setText("人民广场");
        places.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        RecyclerView addresses = places.findViewById(R.id.rv_address);
        TestServer.waitFor(() -> addresses.getAdapter().getItemCount() == 5);
        row(addresses, 0).performClick();
        places.findViewById(R.id.tv_confirm).performClick();
        // With a place picked but no detail text, confirming is refused again.
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server as an order.
        assertTrue(server.store().serviceOrders.isEmpty());
    }
}
