package cn.priririo.dsf.userclient;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import org.robolectric.Robolectric;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
        // Statics that outlive a test: the last test's screens stay subscribed to the EventBus (and
        // would answer this test's notices), and the guard against repeated launches remembers a
        // launch on a clock that starts again.
        clear(EventBus.class, "defaultInstance");
        clear(CheckDoubleUtil.class, "instance");
        return server;
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field single = type.getDeclaredField(field);
        single.setAccessible(true);
        single.set(null, null);
    }

    /**
     * Logs a user in by code through the stand-in's endpoints and stores the user and token in the
     * app's preferences, as the login screens do; returns the user's JSON.
     */
    public static JsonObject login(ApiServer server, String phone) throws Exception {
        post(server, "/api/sms/receiveNCT", "{\"n\": \"" + phone + "\"}");
        JsonObject data = post(server, "/user/userLogin", "{\"captcha\": \"" + server.lastCode(phone)
                + "\", \"phoneNumber\": \"" + phone + "\"}").getAsJsonObject("data");
        RuntimeEnvironment.getApplication().getSharedPreferences("load_cache", Context.MODE_PRIVATE).edit()
                .putString("User", data.toString()).putString("token", data.get("token").getAsString()).commit();
        AppApi.token = data.get("token").getAsString();
        // the host starts no service for bindService: the live-notice service the logged-in home
        // binds is created here, connected with this user's token
        JWebSocketClientService socket = Robolectric.buildService(JWebSocketClientService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), JWebSocketClientService.class), socket.onBind(null));
        return data;
    }

    private static JsonObject post(ApiServer server, String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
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
