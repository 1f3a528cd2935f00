/*
 * Robolectric tests check the service home against a stub server: the signed-in home's categories,
 * sub-categories, hot works, nearby worker markers and a pushed start notice, and the signed-out
 * home. setUp starts the server, signs in, turns on location mode and grants location permissions
 * before each test, and tearDown stops the server. home() binds the websocket service by hand and
 * waits until its client is open, so that notices pushed by the server reach the home.
 */
package cn.priririo.dsf.userclient.UI;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.amap.api.maps.MapView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.HomeArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service home shows the server's categories, hot works and nearby workers, and live notices. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHomeTest {
    private ApiServer server;
    /**
     * The signed-in user, who places the order pushed in the first test.
     */
    private String userId;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home of a signed-in user; the system's part of binding is handing over the websocket service. */
    private DHomeActivity home() throws Exception {
        // Robolectric does not start bound services on its own, so the service is created here and
        // its binder registered for the home's bindService call.
        JWebSocketClientService service = Robolectric.setupService(JWebSocketClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class), service.onBind(new Intent()));
        DHomeActivity home = Robolectric.buildActivity(DHomeActivity.class).setup().get();
        // Waiting for the socket keeps the later push from being sent before anyone listens.
        TestServer.waitFor(() -> service.client.isOpen());
        Thread.sleep(200);
        return home;
    }

    /** The text of a row once the list is laid out (a frame passes). */
    private static String row(RecyclerView list, int position) {
        // Letting a frame pass lays out the rows; findViewHolderForAdapterPosition returns null
        // for a position not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_work)).getText().toString();
    }

    @Test
    public void homeShowsCategoriesHotWorksNearbyWorkersAndLiveNotice() throws Exception {
        DHomeActivity home = home();
        RecyclerView categories = home.findViewById(R.id.rv_category);
        // Four categories from the stub; positions 1 and 3 are checked below.
        TestServer.waitFor(() -> categories.getAdapter().getItemCount() == 4);
        assertEquals("家政保洁", row(categories, 1));
        assertEquals("水电安装", row(categories, 3));
        // locating again marks the workers near the fix (each place once): three of the four seed workers are within 2.5 km
        home.findViewById(R.id.iv_dingwei).performClick();
        MapView map = home.findViewById(R.id.map);
        // Marker latitudes identify the workers' places.
        Supplier<Set<Double>> near = () -> map.getMap().getMapScreenMarkers().stream().map(m -> m.getPosition().latitude).collect(Collectors.toSet());
        TestServer.waitFor(() -> near.get().size() == 3);
        assertTrue(near.get().containsAll(Arrays.asList(31.2330, 31.2250, 31.2400)));

        // a category opens its sub-categories
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_click).performClick();
        RecyclerView subs = home.findViewById(R.id.rv_category2);
        // The chosen category has two sub-categories.
        TestServer.waitFor(() -> subs.getAdapter().getItemCount() == 2);
        assertEquals("深度保洁", row(subs, 1));

        // the work picker shows the hot works
        home.findViewById(R.id.et_work).performClick();
        // The work field starts the picker for a result, so the intent is taken from the home's
        // own shadow.
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(DSelectWorkActivity.class, next).setup().get();
        RecyclerView hot = picker.findViewById(R.id.rv_work);
        TestServer.waitFor(() -> hot.getAdapter().getItemCount() == 4);
        assertEquals("空调维修", row(hot, 2));

        // the worker's app asks to start an order: the notice pops up on the home
        String orderId = HomeArea.placeOrder(server, userId, "10101");
        HomeArea.workerAccept(server, orderId, "9001");
        HomeArea.workerAskStart(server, orderId, 2);
        // The wait needs a showing popup with a tv_name view, since other popups may already
        // exist.
        TestServer.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing()
                && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_name) != null);
        PopupWindow notice = shadowOf(app).getLatestPopupWindow();
        assertEquals("张师傅发来开工申请", ((TextView) notice.getContentView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("日常保洁", ((TextView) notice.getContentView().findViewById(R.id.tv_num)).getText().toString());
        // The stub's stored status for the order after the start request.
        assertEquals("1001", server.store().serviceOrders.get(orderId).get("status").getAsString());
    }

    @Test
    public void signedOutHomeShowsTheCatalogAndAsksToLogIn() throws Exception {
        // Blanking the cached user and token signs the app out, while the catalog still loads.
        app.getSharedPreferences("load_cache", 0).edit().putString("User", "").putString("token", "").commit();
        DHomeActivity home = Robolectric.buildActivity(DHomeActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.rv_category);
        TestServer.waitFor(() -> categories.getAdapter().getItemCount() == 4);
        // Drains any screens the home starts on its own, idling 600 ms each round, so the check
        // below sees only the order tap's screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        home.findViewById(R.id.rl_order).performClick();
        // Tapping orders while signed out gives a toast and opens the login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(DLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
