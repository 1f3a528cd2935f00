/*
 * Places shop orders through the real screens against the stub server. `confirmScreen` opens shop
 * s1, adds the first good of each listed category, taps pay and builds the confirm screen from the
 * intent that tap starts. The first test chooses an address from the address popup, types a wrong
 * password on the pay popup's keypad and is refused, then pays and checks the balance, bill, stock
 * and detail screen. The second test picks a pickup time and then moves the shop's hours on the
 * stub, so the order is refused. Direct reads and writes of the stub store run inside synchronized
 * blocks on the store object.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.ShopDetailActivity;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;

import stubserver.ApiServer;
import stubserver.WalletArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirm a cart of two goods with an address and a delivery time, and pay it from the balance. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    /** CheckDoubleUtil is a static singleton: forget the last test's launches (the clock starts again). */
    @Before
    public void forgetLaunches() throws Exception {
        Field instance = CheckDoubleUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void confirmWithAnAddressAndPayFromTheBalance() throws Exception {
        ApiServer server = TestServer.start();
        String me = payer(server);
        // the default address is too far from the shop; the other one is near
        address(server, me, "near", "31.2304", "121.4737");
        // Each call inserts its address at the front of the user's list in the store.
        address(server, me, "far", "31.3500", "121.6000");
        // Categories 0 and 1 put one good each in the cart.
        DConfirmOrderActivity confirm = confirmScreen(server, 0, 1);
        // 27.50 is the goods plus ¥1.50 packing and ¥5.00 delivery, which leaves 21.00 for the
        // goods.
        assertEquals("27.50", text(confirm, R.id.tv_totalprice));
        assertEquals("￥1.50", text(confirm, R.id.tv_bzFee));
        assertEquals("￥5.00", text(confirm, R.id.tv_sendFee));
        confirm.findViewById(R.id.tv_confirm).performClick();
        // No address is chosen yet, so the confirm tap only shows a toast.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        confirm.findViewById(R.id.tv_add_address).performClick();
        RecyclerView rows = popup().getContentView().findViewById(R.id.rv_address_list);
        TestServer.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        // The check mark of row 1 is hidden when the popup opens.
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ima_address_check2).getVisibility());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ima_address_check2).performClick();
        assertEquals("张三  13800000009", text(confirm, R.id.tv_user));
        // The delivery time estimate is a number of minutes, so only its form is checked.
        assertTrue(text(confirm, R.id.tv_sendtime).matches("大约\\d+分钟后送达"));

        // This confirm tap follows the first one within the double-tap window unless time is moved
        // on.
        later();
        confirm.findViewById(R.id.tv_confirm).performClick();
        // The pay popup is ready once at least three pay modes are bound.
        TestServer.waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.rv_pay) != null
                && ((RecyclerView) popup().getContentView().findViewById(R.id.rv_pay)).findViewHolderForAdapterPosition(2) != null);
        View pay = popup().getContentView();
        // The store holds exactly one order at this point.
        JsonObject order = server.store().shopOrders.values().iterator().next();
        // The order is already created with status "0" before it is paid.
        assertEquals("0", order.get("status").getAsString());
        assertEquals("27.50", text(pay, R.id.tv_money));
        // The balance row shows the 100.00 credited in `payer`.
        assertEquals("余额支付（剩余￥100.00）", text(((RecyclerView) pay.findViewById(R.id.rv_pay)).findViewHolderForAdapterPosition(0).itemView, R.id.tv_des));
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_pwd).getVisibility());
        keys(pay, "111111");
        // A wrong password brings up a dialog; it is closed before the right one is typed.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("支付密码错误，请重新输入", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content), 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        keys(pay, "135790");
        // Status "1" means paid; the store is polled because payment is handled on the server
        // thread.
        TestServer.waitFor(() -> "1".equals(order.get("status").getAsString()));
        TestServer.waitFor(() -> confirm.isFinishing());

        // 100 - 27.50 = 72.50.
        assertEquals(0, new BigDecimal("72.50").compareTo(server.store().balances.get(me)));
        // Bill 0 is the recharge made in `payer`, so bill 1 is the payment.
        JsonObject bill = server.store().bills.get(me).get(1);
        assertEquals("storepay", bill.get("transactionType").getAsString());
        assertEquals("27.50", bill.get("moneyTotal").getAsString());
        assertEquals("余额支付", bill.get("modeName").getAsString());
        assertEquals("49", server.store().shops.get("s1").getAsJsonArray("classifies").get(0).getAsJsonObject()
                .getAsJsonArray("goods").get(0).getAsJsonObject().get("currentDayStock").getAsString());
        // After paying, the confirm screen starts the order detail.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        ShopOrderDetailActivity shown = Robolectric.buildActivity(ShopOrderDetailActivity.class, detail).setup().get();
        TestServer.waitFor(() -> text(shown, R.id.tv_paytype).equals("余额支付"));
        assertTrue(text(shown, R.id.tv_status).startsWith("等待商家接单"));
        assertEquals("张三  13800000009", text(shown, R.id.tv_senduser));
        // Once the order is paid, its pay button is hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.tv_pay).getVisibility());
        server.stop();
    }

    @Test
    public void aPickupTimeTheShopNoLongerOpensIsRefused() throws Exception {
        ApiServer server = TestServer.start();
        payer(server);
        // A single good from category 1.
        DConfirmOrderActivity confirm = confirmScreen(server, 1);
        confirm.findViewById(R.id.tv_arrival).performClick();
        confirm.findViewById(R.id.rl_arrvial).performClick();
        RecyclerView times = popup().getContentView().findViewById(R.id.rv_time);
        TestServer.waitFor(() -> times.findViewHolderForAdapterPosition(1) != null);
        // The second time slot is picked.
        times.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_time).performClick();
        String picked = text(confirm, R.id.tv_arrival_time);
        // The picked time reads "MM-dd HH:mm".
        assertTrue(picked, picked.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // the merchant changes the shop's hours before the order is sent
        int minutes = Integer.parseInt(picked.substring(6, 8)) * 60 + Integer.parseInt(picked.substring(9)) + 7;
        // The shop's hours are moved to begin 7 minutes after the picked time. For example, 12:30
        // gives minutes = 12 * 60 + 30 + 7 = 757, so the hours become 12:37 to 12:38, which no
        // longer cover 12:30. The `% 24` wraps hours past midnight: 23:58 gives 1445, so the hours
        // start at 00:05.
        synchronized (server.store()) {
            server.store().shops.get("s1").addProperty("busyTimeBegin", String.format("%02d:%02d", minutes / 60 % 24, minutes % 60));
            server.store().shops.get("s1").addProperty("busyTimeEnd", String.format("%02d:%02d", minutes / 60 % 24, minutes % 60 + 1));
        }
        confirm.findViewById(R.id.tv_confirm).performClick();
        // The refusal comes back from the server, so the toast is awaited.
        TestServer.waitFor(() -> "店铺更改了营业时间，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
        // No order is stored when the time is refused.
        assertTrue(server.store().shopOrders.isEmpty());
        server.stop();
    }

    /** A signed-in user, verified, with the payment password 135790 and 100 yuan. */
    private static String payer(ApiServer server) throws Exception {
        String me = TestServer.login(server, "13800000001").get("userId").getAsString();
        synchronized (server.store()) {
            // Marks the user as verified and as having a payment password; the password itself
            // goes into `cashPasswords`.
            server.store().users.get(me).addProperty("realnameAuth", "1");
            server.store().users.get(me).addProperty("hasCashPassword", true);
            server.store().cashPasswords.put(me, "135790");
        }
        WalletArea.credit(server, me, "100", "recharge", "充值");
        return me;
    }

    private static void address(ApiServer server, String me, String id, String lat, String lon) {
        // The id doubles as the end of the address text, so each address reads differently.
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("contactName", "张三");
        a.addProperty("contactPhone", "13800000009");
        a.addProperty("contactAddress", "黄浦区人民大道" + id);
        a.addProperty("contactHouse", "1号");
        a.addProperty("latitude", lat);
        a.addProperty("longitude", lon);
        synchronized (server.store()) {
            // `computeIfAbsent` creates the user's list on first use; `add(0, …)` puts the newest
            // address first.
            server.store().deliveryAddresses.computeIfAbsent(me, k -> new java.util.ArrayList<>()).add(0, a);
        }
    }

    /** The shop page of s1 with the first good of each named category in the cart, settled. */
    private static DConfirmOrderActivity confirmScreen(ApiServer server, int... groups) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("shopid", "s1");
        ShopDetailActivity shop;
        synchronized (server.store()) {
            // The shop screen is built, and the looper run for 100 ms, while the store's lock is
            // held.
            shop = Robolectric.buildActivity(ShopDetailActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Row 1 of the category list must be bound before categories can be looked up by position.
        TestServer.waitFor(() -> shop.findViewById(R.id.rv_food) != null
                && ((RecyclerView) shop.findViewById(R.id.rv_food)).findViewHolderForAdapterPosition(1) != null);
        // All add buttons are looked up first and tapped only afterwards, so no tap happens
        // between two lookups.
        View[] adds = new View[groups.length];
        for (int i = 0; i < groups.length; i++) {
            // Each category row holds its own nested list, which reuses the id rv_food.
            RecyclerView goods = ((RecyclerView) shop.findViewById(R.id.rv_food)).findViewHolderForAdapterPosition(groups[i]).itemView.findViewById(R.id.rv_food);
            adds[i] = goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add);
        }
        for (View add : adds) {
            add.performClick();
        }
        shop.findViewById(R.id.tv_pay).performClick();
        // The peek does not consume the intent; the get below takes it to build the confirm
        // screen.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(DConfirmOrderActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void keys(View pay, String digits) {
        // The digit's value is its index: for example, '7' - '0' = 7 selects btn7.
        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : digits.toCharArray()) {
            pay.findViewById(ids[c - '0']).performClick();
        }
    }

    /** The screens ignore a second tap within 800 ms. */
    private static void later() throws InterruptedException {
        // Both the wall clock and the main looper's clock move forward 850 ms, past the 800 ms
        // window whichever clock the check reads.
        Thread.sleep(850);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
    }

    private static String text(Object in, int id) {
        // An id of 0 means the given view is itself the TextView, which is used for the dialog's
        // content view.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : id == 0 ? (View) in : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
