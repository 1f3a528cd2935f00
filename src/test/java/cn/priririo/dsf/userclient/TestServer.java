package cn.priririo.dsf.userclient;

import android.content.Context;
import android.os.Looper;

import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one shared test helper: starts the stand-in API server and points the app at it.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Starts a fresh server and points AppApi.url, the websocket address and AppApi's store at this test's app. */
    public static ApiServer start() throws Exception {
        ApiServer server = ApiServer.start();
        AppApi.url = server.url();
        JWebSocketClientService.wsUrl = server.wsUrl();
        // AppApi keeps the preferences of the first application it saw in a static field.
        Field sp = AppApi.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, RuntimeEnvironment.getApplication().getSharedPreferences("load_cache", Context.MODE_PRIVATE));
        return server;
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
