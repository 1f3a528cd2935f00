/*
 * Follows one service order through its whole life on the user's screens, and cancels another,
 * while the stub server's HomeArea and ServiceOrderArea calls act for the worker. setUp gives the
 * app what its screens check first: a password on the user, high-accuracy location with both
 * location permissions, and a foreground process. home() binds the websocket service before the
 * home screen opens and waits for its client to connect. show and back keep a stack of activity
 * controllers with only the top one resumed, started picks the intent a tap launched, and popup
 * hands back each new popup once, remembering it in shown. slowly sits between taps that follow
 * each other closely.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpActivity;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.amap.api.maps.MapView;
import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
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
import static org.robolectric.Shadows.shadowOf;

/** Follow a service order from waiting to finished, and cancel another one with a reason. */
@RunWith(RobolectricTestRunner.class)
public class FollowOrderTest {
    /**
     * Started in setUp and stopped in tearDown around each test.
     */
    private ApiServer server;
    private String userId;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens open, the top one resumed, as the system keeps them. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The popup last returned by popup, kept so the next call waits for a different window rather
     * than returning this one again.
     */
    private PopupWindow shown;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
        // Written to the stored user before any screen opens.
        server.store().users.get(userId).addProperty("hasPassword", true);
        // High-accuracy location mode together with both granted location permissions lets screens
        // that check location settings and permissions go on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the app runs in the foreground
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Listed as the only running process, with foreground importance, for code that asks
        // ActivityManager whether the app is in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home of the signed-in user, with its websocket service bound. */
    private DHomeActivity home() throws Exception {
        // Robolectric builds the service, and its binder is registered for its component name, so
        // a bindService from the app gets this instance.
        JWebSocketClientService service = Robolectric.setupService(JWebSocketClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class), service.onBind(new Intent()));
        DHomeActivity home = show(DHomeActivity.class, new Intent());
        // The home is only used once the service's client is open; another 200 ms of real time
        // pass after that.
        TestServer.waitFor(() -> service.client.isOpen());
        Thread.sleep(200);
        return home;
    }

    /** Opens a screen over the current one. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        if (!screens.isEmpty()) {
            // The screen now in front is paused before the new one comes up over it.
            screens.peek().pause();
        }
        // setup() takes the new activity through create, start and resume.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.push(screen);
        return screen.get();
    }

    /** Closes the current screen; the one below resumes. */
    private void back() {
        // Needs at least two screens on the stack: one to close and one to resume.
        screens.pop().pause().stop().destroy();
        screens.peek().resume();
    }

    /** The latest screen started for that target (class name or action), once one is. */
    private Intent started(String target) throws InterruptedException {
        Intent[] last = new Intent[1];
        TestServer.waitFor(() -> {
            // Each check drains every started intent; the target is matched against the
            // component's class name, or the action when the intent names no component, and the
            // last match is kept.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (target.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
                    last[0] = i;
                }
            }
            return last[0] != null;
        });
        return last[0];
    }

    /** The next popup shown that holds that view. */
    private View popup(int withView) throws InterruptedException {
        TestServer.waitFor(() -> {
            PopupWindow latest = shadowOf(app).getLatestPopupWindow();
            // Only a popup other than shown counts, and it must be showing and hold the view, so
            // two popups of the same kind in a row are told apart.
            return latest != null && latest != shown && latest.isShowing() && latest.getContentView().findViewById(withView) != null;
        });
        shown = shadowOf(app).getLatestPopupWindow();
        return shown.getContentView();
    }

    /** Lets a frame pass and waits out the screens' guard against fast repeated taps. */
    private static void slowly() throws InterruptedException {
        // The sleep lets wall-clock time pass; idleFor then advances the main looper by 600 ms and
        // runs whatever falls due in that span.
        Thread.sleep(850);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int rows(Activity screen, int list) {
        // The adapter must already be set on the list.
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    /** The first view under root that matches, or null. */
    private static View find(View root, Predicate<View> match) {
        // Depth-first and root first, so a match high in the tree wins over one deeper down.
        if (match.test(root)) {
            return root;
        }
        // The ViewGroup test stops the loop at leaves, which have no children to search.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        // The whole text must match exactly.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    @Test
    public void followAnOrderFromWaitingToFinished() throws Exception {
        // Placed before the home opens, so the home shows iv_ordering; with one order under way,
        // its tap opens the detail directly.
        String orderId = HomeArea.placeOrder(server, userId, "10101");
        JsonObject order = server.store().serviceOrders.get(orderId);
        DHomeActivity home = home();
        TestServer.waitFor(() -> home.findViewById(R.id.iv_ordering).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.iv_ordering).performClick();
        // started returns the intent the tap launched, and show builds the detail from it over the
        // home.
        DOrderDetailActivity waiting = show(DOrderDetailActivity.class, started(DOrderDetailActivity.class.getName()));
        TestServer.waitFor(() -> text(waiting, R.id.tv_state).equals("派单中，请等待师傅接单"));
        waiting.findViewById(R.id.rl_to_door_fee_more).performClick();
        // The door fee popup is found by its status view.
        View fee = popup(R.id.tv_to_door_fee_status);
        assertEquals("20元", text(fee, R.id.tv_to_door_fee));
        assertEquals("已付款", text(fee, R.id.tv_to_door_fee_status));
        assertEquals("余额支付", text(fee, R.id.tv_to_door_fee_paid));

        // the worker takes the order: his detail, evaluations and position
        HomeArea.workerAccept(server, orderId, "9001");
        // The worker's acceptance reaches the open detail while it stays on screen; the detail is
        // not reopened.
        TestServer.waitFor(() -> text(waiting, R.id.tv_state).equals("师傅已接单"));
        waiting.findViewById(R.id.profile_image).performClick();
        DMasterDetailActivity master = show(DMasterDetailActivity.class, started(DMasterDetailActivity.class.getName()));
        // Both the worker's name and his two rows must be in before the other lists are counted.
        TestServer.waitFor(() -> text(master, R.id.tv_main_name).equals("张师傅") && rows(master, R.id.rv_main_item_list) == 2);
        assertEquals(2, rows(master, R.id.rv_mylabel));
        assertEquals(3, rows(master, R.id.rv_main_skill_list));
        assertEquals("128单", text(master, R.id.tv_main_number));
        assertEquals(View.VISIBLE, master.findViewById(R.id.img_realnameAuth).getVisibility());
        back();
        // Lets a frame pass after closing, so the next tap isn't caught by the guard against
        // repeated taps.
        slowly();
        waiting.findViewById(R.id.rl_worker_click).performClick();
        DWaitingService coming = show(DWaitingService.class, started(DWaitingService.class.getName()));
        MapView map = coming.findViewById(R.id.map);
        // Two markers once the map is ready; the one at index 1 is expected at latitude 31.2330,
        // to within 1e-9.
        TestServer.waitFor(() -> map.getMap().getMapScreenMarkers().size() == 2);
        assertEquals(31.2330, map.getMap().getMapScreenMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(View.VISIBLE, coming.findViewById(R.id.rl_soon_notice).getVisibility());
        coming.findViewById(R.id.iv_help).performClick();
        // The help screen is only checked as started, never shown, so back closes the waiting
        // screen and the detail resumes.
        started(DHelpActivity.class.getName());
        back();

        // the worker asks to start with three photos; the user agrees and sees them
        HomeArea.workerAskStart(server, orderId, 3);
        popup(R.id.tv_name).findViewById(R.id.tv_confirm).performClick();
        Intent reopened = started(DOrderDetailActivity.class.getName());
        back();
        DOrderDetailActivity serving = show(DOrderDetailActivity.class, reopened);
        TestServer.waitFor(() -> text(serving, R.id.tv_state).equals("服务中"));
        serving.findViewById(R.id.rl_startinfo).performClick();
        DCheckPhotoActivity photos = show(DCheckPhotoActivity.class, started(DCheckPhotoActivity.class.getName()));
        TestServer.waitFor(() -> rows(photos, R.id.rv_work) == 3);
        assertEquals(View.GONE, photos.findViewById(R.id.rl_finish).getVisibility());
        // Lets the photo list lay out its rows before the holder at position 1 is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((RecyclerView) photos.findViewById(R.id.rv_work)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_cover).performClick();
        DPhotoDetailActivity photo = show(DPhotoDetailActivity.class, started(DPhotoDetailActivity.class.getName()));
        // Position 1 is the second of three photos, hence "2/3".
        assertEquals("2/3", text(photo, R.id.tv_title));
        back();
        // The second back closes the photo list, so the serving detail resumes.
        back();

        // the service clock: pause (asked once only), the worker agrees, then continue
        slowly();
        // Opens the clock screen after slowly has waited past the tap guard.
        serving.findViewById(R.id.tv_countdown).performClick();
        DWorkingActivity clock = show(DWorkingActivity.class, started(DWorkingActivity.class.getName()));
        // The wait also needs tv_action enabled, so the first tap is not lost on a disabled
        // button.
        TestServer.waitFor(() -> text(clock, R.id.tv_state).equals("计时中") && clock.findViewById(R.id.tv_action).isEnabled());
        slowly();
        clock.findViewById(R.id.tv_action).performClick();
        TestServer.waitFor(() -> "已发送暂停申请".equals(ShadowToast.getTextOfLatestToast()));
        // The order status changes as soon as the pause request is sent.
        assertEquals("0404", order.get("status").getAsString());
        slowly();
        clock.findViewById(R.id.tv_action).performClick();
        // Asserted right after the tap with no wait: the test expects this refusal of a second
        // request at once.
        assertEquals("您已发送了暂停申请", ShadowToast.getTextOfLatestToast());
        // The worker agrees; the clock then shows paused and offers to continue.
        ServiceOrderArea.workerAnswerPause(server, orderId, true);
        TestServer.waitFor(() -> text(clock, R.id.tv_state).equals("暂停计时") && text(clock, R.id.tv_action).equals("继续计时"));
        slowly();
        clock.findViewById(R.id.tv_action).performClick();
        // Continuing asks for a confirmation in a popup first.
        popup(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(() -> "已开始继续计时".equals(ShadowToast.getTextOfLatestToast()) && text(clock, R.id.tv_state).equals("计时中"));
        assertEquals("0401", order.get("status").getAsString());

        // the worker asks for a fixed price; the user agrees
        ServiceOrderArea.workerAskFixedPrice(server, orderId, "150");
        // The popup holding tv_to_order_detail is the worker's fixed-price request.
        View ask = popup(R.id.tv_to_order_detail);
        TestServer.waitFor(() -> text(ask, R.id.tv_name).equals("师傅申请将日常保洁改为一口价150元"));
        ask.findViewById(R.id.tv_agree).performClick();
        // Agreeing opens a dialog, and its btn_ok sends the agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The stored order takes price type "1" with the worker's 150 as its price.
        TestServer.waitFor(() -> order.get("priceType").getAsString().equals("1"));
        assertEquals("150", order.get("priceMoney").getAsString());

        // the worker finishes: the clock closes, the order waits for its fixed price to be paid
        ServiceOrderArea.workerFinish(server, orderId, 2);
        // Finishing closes the clock screen and shows a toast; a detail asking for payment is
        // started.
        TestServer.waitFor(clock::isFinishing);
        assertEquals("订单已完工", ShadowToast.getTextOfLatestToast());
        Intent toPay = started(DOrderDetailActivity.class.getName());
        // showPay travels as the string "true", so it is read with getStringExtra.
        assertEquals("true", toPay.getStringExtra("showPay"));
        back();
        // The first back closes the clock and the second closes the serving detail, leaving the
        // home on top for the new detail.
        back();
        DOrderDetailActivity finished = show(DOrderDetailActivity.class, toPay);
        TestServer.waitFor(() -> text(finished, R.id.tv_state).equals("待支付"));
        // The total is the fixed price of 150 agreed above.
        assertEquals("合计： ￥150.00", text(finished, R.id.tv_paymoney));
        assertEquals("0501", order.get("status").getAsString());
    }

    @Test
    public void cancelAnotherOrderWithAReason() throws Exception {
        // The first order stays waiting while the other is taken by worker 9002; two orders under
        // way make iv_ordering open a popup listing them instead of a screen.
        String first = HomeArea.placeOrder(server, userId, "10101");
        String other = HomeArea.placeOrder(server, userId, "10201");
        HomeArea.workerAccept(server, other, "9002");
        DHomeActivity home = home();
        TestServer.waitFor(() -> home.findViewById(R.id.iv_ordering).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.iv_ordering).performClick();
        View underWay = popup(R.id.rl_2);
        // Row 1 of the popup; the detail it opens shows the accepted order, so this row is the
        // other order.
        assertEquals("空调维修", text(underWay, R.id.tv_1));
        underWay.findViewById(R.id.rl_1).performClick();
        DOrderDetailActivity detail = show(DOrderDetailActivity.class, started(DOrderDetailActivity.class.getName()));
        TestServer.waitFor(() -> text(detail, R.id.tv_state).equals("师傅已接单"));

        // the reason picker opens after the confirmation; backing out of it sends nothing
        detail.findViewById(R.id.tv_cancel_order).performClick();
        // The confirmation dialog's btn_ok opens the reason picker, itself a dialog, reached as
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Backing out of the picker sends nothing: the order keeps its earlier status.
        withText(picker, "取消").performClick();
        assertEquals("0201", server.store().serviceOrders.get(other).get("status").getAsString());
        detail.findViewById(R.id.tv_cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        View reasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) find(reasons, v -> v instanceof WheelView)).setCurrentItem(3);
        withText(reasons, "确定").performClick();
        TestServer.waitFor(() -> text(detail, R.id.tv_state).equals("订单关闭"));
        assertEquals("师傅未上门", text(detail, R.id.tv_cancle_reason));
        JsonObject cancelled = server.store().serviceOrders.get(other);
        assertEquals("0701", cancelled.get("status").getAsString());
        assertEquals("师傅未上门", cancelled.get("cancelReason").getAsString());
        // Cancelling the other order leaves the first one's status untouched.
        assertEquals("0101", server.store().serviceOrders.get(first).get("status").getAsString());

        // the home now lists only the first order under way: it opens directly
        back();
        // back closes the detail and resumes the home; slowly waits out the tap guard before the
        // home is tapped.
        slowly();
        TestServer.waitFor(() -> {
            // Tapped again on every check: a tap that opens a popup starts no screen, so that
            // check fails, and the wait ends only when a tap starts a screen for the first order's
            // id.
            home.findViewById(R.id.iv_ordering).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && first.equals(next.getStringExtra("orderId"));
        });
    }
}
