/*
 * Robolectric tests that drive the user client against a stub API server through the payment of a
 * finished service order. setUp starts the server, logs a user in, marks that user verified with
 * 200 in the wallet, switches location on and reports the app's process as foreground. Each test
 * must call home() before finishedOrder(), because the start request is answered in a popup on the
 * home screen. payScreen() then consumes the detail intent the client starts and opens the pay
 * popup. Screens are stacked in `screens` by show() and back(), and `shown` lets popup() skip a
 * popup it has already returned. Results are checked in the server's store: order status, balance,
 * bills and coupons.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.NewPayment_Activity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.HomeArea;
import stubserver.ServiceOrderArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Pay a finished order from the wallet, with and without a coupon; WeChat and Alipay leave it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
    /**
     * Keypad buttons that the tests press in this order to enter the payment password; the tests
     * store "123456" as the cash password, and pressing the same buttons in reverse order is
     * refused.
     */
    private static final int[] PASSWORD = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};
    private ApiServer server;
    private String userId;
    private JsonObject user;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the built screens, with the visible one on top; show() pauses the top before
     * pushing, and back() destroys the top and resumes the one below.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The popup popup() last returned, so the next wait ignores it even while it is still showing.
     */
    private PopupWindow shown;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
        // a verified user with 200 yuan in the wallet and the two coupons every new user gets
        user = server.store().users.get(userId);
        user.addProperty("realnameAuth", "1");
        server.store().balances.put(userId, new BigDecimal("200"));
        // Location mode and both location permissions are set so the screens find location
        // available.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The app's own process is listed as the only running process, with foreground importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DHomeActivity home() throws Exception {
        // The service is created directly and its binder is registered for its component, so a
        // bindService from the home screen receives this instance; the wait ends once the
        // service's socket client is open, and a 200 ms pause follows.
        JWebSocketClientService service = Robolectric.setupService(JWebSocketClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class), service.onBind(new Intent()));
        DHomeActivity home = show(DHomeActivity.class, new Intent());
        TestServer.waitFor(() -> service.client.isOpen());
        Thread.sleep(200);
        return home;
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        // setup() takes the new screen through create, start and resume before it becomes the top.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.push(screen);
        return screen.get();
    }

    private void back() {
        // At least two screens must be stacked, or peek() returns null and resume fails.
        screens.pop().pause().stop().destroy();
        screens.peek().resume();
    }

    private Intent started(String target) throws InterruptedException {
        // One-slot array, because the lambda cannot assign a local variable.
        Intent[] last = new Intent[1];
        TestServer.waitFor(() -> {
            // Drains every queued start on each poll and keeps the last one whose component class
            // name, or action when it has no component, equals the target; starts that do not
            // match are discarded too.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (target.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
                    last[0] = i;
                }
            }
            return last[0] != null;
        });
        return last[0];
    }

    /** The next popup shown that holds that view (some show a second after their data arrives). */
    private View popup(int withView) throws InterruptedException {
        TestServer.waitFor(() -> {
            // Each poll advances the main looper 100 ms, so popups that are posted with a delay
            // get shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            PopupWindow latest = shadowOf(app).getLatestPopupWindow();
            return latest != null && latest != shown && latest.isShowing() && latest.getContentView().findViewById(withView) != null;
        });
        shown = shadowOf(app).getLatestPopupWindow();
        return shown.getContentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A row of a list once laid out (frames pass until it is). */
    private static View row(View root, int list, int position) throws InterruptedException {
        RecyclerView rows = root.findViewById(list);
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An order the worker took, started (the user agreeing on the home) and finished: its id. */
    private String finishedOrder() throws InterruptedException {
        // The ids passed to HomeArea are used as given; the accept and start request come from the
        // server side.
        String orderId = HomeArea.placeOrder(server, userId, "10101");
        JsonObject order = server.store().serviceOrders.get(orderId);
        HomeArea.workerAccept(server, orderId, "9001");
        HomeArea.workerAskStart(server, orderId, 0);
        // The start request shows a popup on the home screen, and confirming it opens the order
        // detail; that start is drained here so payScreen() only sees the later one.
        popup(R.id.tv_name).findViewById(R.id.tv_confirm).performClick();
        started(DOrderDetailActivity.class.getName());
        // Waits until the store has the order at 0401, then lets the main looper run 600 ms before
        // the worker finishes, after which the client starts the detail with showPay.
        TestServer.waitFor(() -> order.get("status").getAsString().equals("0401"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ServiceOrderArea.workerFinish(server, orderId, 0);
        return orderId;
    }

    /** The pay popup of the order detail the program opens to pay. */
    private View payScreen() throws InterruptedException {
        Intent toPay = started(DOrderDetailActivity.class.getName());
        assertEquals("true", toPay.getStringExtra("showPay"));
        // Built through show(), so the detail joins the stack and back() can return to home.
        show(DOrderDetailActivity.class, toPay);
        View pay = popup(R.id.rv_discount_list);
        // the coupons come last, after the user's details the pay button reads
        TestServer.waitFor(() -> pay.findViewById(R.id.tv_pay).isEnabled() && ((RecyclerView) pay.findViewById(R.id.rv_pay)).getAdapter().getItemCount() == 3
                && ((RecyclerView) pay.findViewById(R.id.rv_discount_list)).getAdapter().getItemCount() > 0);
        return pay;
    }

    /** Takes the coupon of that name in the pay popup, or drops it when it is the one taken. */
    private static void coupon(View pay, String name) throws InterruptedException {
        // Opens the coupon list; only the first two rows are checked, and if neither matches the
        // method returns without clicking anything.
        pay.findViewById(R.id.rl_card).performClick();
        for (int i = 0; i < 2; i++) {
            // row() waits until that position is laid out before its text is read.
            View row = row(pay, R.id.rv_discount_list, i);
            if (text(row, R.id.tv_discount_money).equals(name)) {
                row.findViewById(R.id.rl_discount_bg).performClick();
                return;
            }
        }
    }

    private static void type(View pay, int... keys) {
        // Clicks the keys in the given order, one click per key.
        for (int key : keys) {
            pay.findViewById(key).performClick();
        }
    }

    @Test
    public void payWithACouponAfterWechatAndAlipayLeaveItUnpaid() throws Exception {
        // Both password flags and a stored cash password, so neither the no-login-password notice
        // nor the set-a-password popup appears.
        user.addProperty("hasPassword", true);
        user.addProperty("hasCashPassword", true);
        server.store().cashPasswords.put(userId, "123456");
        home();
        String orderId = finishedOrder();
        JsonObject order = server.store().serviceOrders.get(orderId);
        View pay = payScreen();
        // the coupon taking off most is offered first: 8.5折 of 80
        TestServer.waitFor(() -> text(pay, R.id.tv_money).equals("68.00"));
        assertEquals("新人折扣券", text(pay, R.id.tv_card));
        coupon(pay, "新人折扣券");
        // Dropping the taken coupon brings back the full 80.00.
        TestServer.waitFor(() -> text(pay, R.id.tv_money).equals("80.00") && text(pay, R.id.tv_card).equals("未使用优惠券"));
        coupon(pay, "新人立减券");
        // The flat coupon takes 10 off: 80 − 10 = 70.00.
        TestServer.waitFor(() -> text(pay, R.id.tv_money).equals("70.00") && text(pay, R.id.tv_card).equals("新人立减券"));

        // WeChat is not installed; Alipay is, and answers unpaid
        row(pay, R.id.rv_pay, 1).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // Row 1 is the WeChat method; with no such package installed the pay button only shows
        // this dialog.
        assertEquals("检测到您未安装“微信”", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        ShadowDialog.getLatestDialog().dismiss();
        // Installing a package under Alipay's package name makes the client treat Alipay as
        // installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        row(pay, R.id.rv_pay, 2).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // The popup closes without a payment: the order stays at 0501 and the wallet still holds
        // 200.
        TestServer.waitFor(() -> !shown.isShowing());
        Thread.sleep(300);
        assertEquals("0501", order.get("status").getAsString());
        assertEquals(0, server.store().balanceOf(userId).compareTo(new BigDecimal("200")));

        // back home, the pending payment is prompted; it leads to paying with the best coupon
        back();
        View prompt = popup(R.id.tv_nopay);
        assertEquals("您有 1 笔订单待支付，请前往支付", text(prompt, R.id.tv_notice));
        prompt.findViewById(R.id.tv_confirm).performClick();
        View again = payScreen();
        // The new pay popup offers the best coupon again, 68.00, not the flat coupon chosen
        // before.
        TestServer.waitFor(() -> text(again, R.id.tv_money).equals("68.00"));
        again.findViewById(R.id.tv_pay).performClick();
        // With a cash password set, the pay button opens the password pad instead of paying at
        // once.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_pwd).getVisibility());
        type(again, PASSWORD);
        TestServer.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0601", order.get("status").getAsString());
        // 80 − 68 = 12.00 is recorded as the coupon's value, and the wallet falls from 200 to 132.
        assertEquals("68.00", order.get("actualMoney").getAsString());
        assertEquals("12.00", order.getAsJsonObject("userRollItem").get("rollMoney").getAsString());
        assertEquals(0, server.store().balanceOf(userId).compareTo(new BigDecimal("132")));
        List<JsonObject> bills = server.store().billsOf(userId);
        assertEquals("68.00", bills.get(bills.size() - 1).get("moneyTotal").getAsString());
        // Only one of the two coupons is left, since the one used no longer counts.
        assertEquals(1, server.store().rollsOf(userId).size());
    }

    @Test
    public void noPasswordThenAWrongOneThenPayWithoutACoupon() throws Exception {
        // no login password: the home says so once
        home();
        // Without hasPassword the home shows this popup once; it is dismissed before the order is
        // placed.
        View notSet = popup(R.id.tv_cancle);
        notSet.findViewById(R.id.tv_cancle).performClick();
        String orderId = finishedOrder();
        JsonObject order = server.store().serviceOrders.get(orderId);

        // no payment password: the pay popup sends the user to set one
        View pay = payScreen();
        TestServer.waitFor(() -> text(pay, R.id.tv_money).equals("68.00"));
        // Without a cash password, pay hides the pay popup and shows one that leads to
        // NewPayment_Activity.
        pay.findViewById(R.id.tv_pay).performClick();
        View setIt = popup(R.id.tv_confirm);
        assertFalse(pay.isShown());
        setIt.findViewById(R.id.tv_confirm).performClick();
        assertEquals(NewPayment_Activity.class.getName(), started(NewPayment_Activity.class.getName()).getComponent().getClassName());

        // once set, a wrong one is refused; the right one pays the whole amount without a coupon
        server.store().cashPasswords.put(userId, "123456");
        user.addProperty("hasCashPassword", true);
        DOrderDetailActivity detail = (DOrderDetailActivity) screens.peek().get();
        detail.findViewById(R.id.tv_pay).performClick();
        View retry = popup(R.id.rv_discount_list);
        TestServer.waitFor(() -> text(retry, R.id.tv_money).equals("68.00") && retry.findViewById(R.id.tv_pay).isEnabled()
                && ((RecyclerView) retry.findViewById(R.id.rv_discount_list)).getAdapter().getItemCount() > 0);
        retry.findViewById(R.id.tv_pay).performClick();
        // The reversed keys are refused: the status stays 0501 and the entered code is cleared.
        type(retry, R.id.btn6, R.id.btn5, R.id.btn4, R.id.btn3, R.id.btn2, R.id.btn1);
        TestServer.waitFor(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0501", order.get("status").getAsString());
        assertEquals("", ((TextView) retry.findViewById(R.id.verifyCode)).getText().toString());
        // Leaves the password pad so the coupon list can be reached again.
        retry.findViewById(R.id.iv_back_click).performClick();
        coupon(retry, "新人折扣券");
        // With the discount coupon dropped the whole 80.00 is due: 200 − 80 = 120 remain, no
        // coupon is recorded on the order, and both coupons are kept.
        TestServer.waitFor(() -> text(retry, R.id.tv_money).equals("80.00"));
        retry.findViewById(R.id.tv_pay).performClick();
        type(retry, PASSWORD);
        TestServer.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0601", order.get("status").getAsString());
        assertFalse(order.has("userRollItem"));
        assertEquals(0, server.store().balanceOf(userId).compareTo(new BigDecimal("120")));
        assertEquals(2, server.store().rollsOf(userId).size());
    }
}
