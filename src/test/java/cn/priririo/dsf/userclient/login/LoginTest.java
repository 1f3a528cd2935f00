/*
 * One long scenario signs in by code, by password and through a WeChat reply, binds a phone and
 * logs out, all against the stub server. Every built activity is kept in screens. Before each new
 * screen, build destroys those that have finished, or all of them when the new intent clears the
 * task, much as the system's back stack would. waitStarted polls the started intents until the
 * expected screen is requested, runs the main looper for a second, and then builds it. The user
 * and token the app saves in the "load_cache" preferences show who is signed in; reads of the
 * server store take its lock.
 */
package cn.priririo.dsf.userclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DBindPhoneActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DPwdLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DYzmLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.SettingActivity;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/**
 * Logging in by code and by password from the login screen the home opens, WeChat (no
 * client here), binding a phone to a WeChat account, and logging out from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference file the app writes its sign-in data to, read back by user() and the logout
     * checks.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("load_cache", Context.MODE_PRIVATE);
    /**
     * Every controller built so far, in order, so build can end finished or cleared screens.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ApiServer server;

    @Test
    public void codePasswordWechatBindPhoneAndLogout() throws Exception {
        server = TestServer.start();
        // Preset so that logout can show it survives, while the sign-in keys are cleared.
        prefs.edit().putString("guide", "true").commit();
        // Bind requests for JWebSocketClientService get the binder of a real service instance
        // created here, so the app's bindService succeeds under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class),
                Robolectric.buildService(JWebSocketClientService.class).create().get().onBind(new Intent()));
        // signed out, the home opens the login screen; a malformed phone is refused there
        build(DHomeActivity.class, null);
        // With no saved user, building the home leads to a request for the login screen.
        Activity login = waitStarted(DLoginActivity.class);
        type(login, R.id.et_mobile, "1380000");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "13800000002");
        login.findViewById(R.id.tv_login).performClick();

        // the code screen sends a code; a wrong one is refused, the right one makes the account
        Activity yzm = waitStarted(DYzmLoginActivity.class);
        // The code is sent asynchronously, so polling waits until the server has recorded one for
        // this number.
        TestServer.waitFor(() -> server.lastCode("13800000002") != null);
        String code = server.lastCode("13800000002");
        // Picks a value that is surely wrong: "111111" if the real code is "000000", otherwise
        // "000000".
        type(yzm, R.id.et_yzm, code.equals("000000") ? "111111" : "000000");
        yzm.findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(yzm, R.id.et_yzm, code);
        yzm.findViewById(R.id.tv_confirm).performClick();
        Activity home = waitStarted(DHomeActivity.class);
        assertEquals("13800000002", user().get("phoneNumber").getAsString());
        String userId = user().get("userId").getAsString();
        // Taken under the store's lock, like the other store reads, so the lookup and the password
        // write happen as one step.
        synchronized (server.store()) {
            assertEquals(userId, server.store().userByPhone("13800000002").get("userId").getAsString());
            // Gives the new account a password directly on the server so password login can be
            // tried next.
            server.store().passwords.put(userId, "abc12345");
        }
        logout(home);

        // password login: a wrong password is refused, the right one signs the same account in
        Activity login2 = waitStarted(DLoginActivity.class);
        type(login2, R.id.et_mobile, "13800000002");
        // Switching to password login carries the typed number over, as the next assertion checks.
        login2.findViewById(R.id.tv_changepwd).performClick();
        Activity pwd = waitStarted(DPwdLoginActivity.class);
        assertEquals("13800000002", ((EditText) pwd.findViewById(R.id.et_mobile)).getText().toString());
        type(pwd, R.id.et_pwd, "abc99999");
        pwd.findViewById(R.id.tv_login).performClick();
        TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(pwd, R.id.et_pwd, "abc12345");
        pwd.findViewById(R.id.tv_login).performClick();
        home = waitStarted(DHomeActivity.class);
        assertEquals(userId, user().get("userId").getAsString());
        logout(home);

        // WeChat: no client here, so the login screen says so; the answer WeChat would bring back
        // signs in an account without a phone, which must bind one
        Activity login3 = waitStarted(DLoginActivity.class);
        login3.findViewById(R.id.iv_wechat).performClick();
        assertEquals("检测到您未安装“微信”", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // Stands in for WeChat's reply: a SocketMsg with code "55555" and data "wx-auth-1" is
        // posted on the default EventBus. The login screen then signs in an account that has no
        // phone and asks for the bind screen.
        SocketMsg wechat = new SocketMsg();
        wechat.setCode("55555");
        wechat.setData("wx-auth-1");
        EventBus.getDefault().post(wechat);
        Activity bind = waitStarted(DBindPhoneActivity.class);
        // Ten digits, so the number is refused before any code is requested.
        type(bind, R.id.et_phone, "1380000000");
        bind.findViewById(R.id.tv_yzm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_phone, "13800000003");
        bind.findViewById(R.id.tv_yzm).performClick();
        TestServer.waitFor(() -> server.lastCode("13800000003") != null);
        type(bind, R.id.et_yzm, server.lastCode("13800000003"));
        bind.findViewById(R.id.tv_confirm).performClick();
        waitStarted(DHomeActivity.class);
        assertEquals("13800000003", user().get("phoneNumber").getAsString());
        synchronized (server.store()) {
            // The wechat map goes from the auth string to a user id, so this is the account
            // created by the WeChat sign-in. It must now carry the bound phone and ifBindWechat
            // true.
            JsonObject bound = server.store().users.get(server.store().wechat.get("wx-auth-1"));
            assertEquals("13800000003", bound.get("phoneNumber").getAsString());
            assertTrue(bound.get("ifBindWechat").getAsBoolean());
        }
        // Reached only when every step above passed.
        server.stop();
    }

    /** From the home's drawer to the settings, whose confirmed logout clears the user. */
    private void logout(Activity home) throws Exception {
        // The home's settings entry leads to the settings screen, which holds the logout button.
        home.findViewById(R.id.rl_set).performClick();
        Activity setting = waitStarted(SettingActivity.class);
        setting.findViewById(R.id.btn_exit_login).performClick();
        // Logout is carried out only after the confirmation dialog's OK button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // User and token are emptied, while guide and AgreeYinsi still read "true", so logout does
        // not wipe the whole file.
        assertEquals("", prefs.getString("User", ""));
        assertEquals("", prefs.getString("token", ""));
        assertEquals("true", prefs.getString("guide", ""));
        assertEquals("true", prefs.getString("AgreeYinsi", ""));
    }

    private JsonObject user() {
        // With no saved user the string is empty and getAsJsonObject throws, so callers use this
        // only while signed in.
        return com.google.gson.JsonParser.parseString(prefs.getString("User", "")).getAsJsonObject();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Activity build(Class<? extends Activity> screen, Intent intent) {
        // as the system does: finished screens end, and a cleared task ends them all
        for (ActivityController<? extends Activity> c : screens) {
            // Read from the new intent; when it carries FLAG_ACTIVITY_CLEAR_TASK, every live
            // screen is ended before the new one is built.
            boolean clear = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            if (!c.get().isDestroyed() && (clear || c.get().isFinishing())) {
                // Ended in lifecycle order; screens already destroyed are skipped, so none is
                // destroyed twice.
                c.pause().stop().destroy();
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Waits until a screen asks for the expected one (passing over other requests) and builds it. */
    private Activity waitStarted(Class<? extends Activity> expected) throws Exception {
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the queue, and requests for other screens are dropped for
        // good. Unlike HelpTest's open, the first match wins.
        TestServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(expected.getName()));
        // Advances the main looper a second, running tasks due in that time, such as pending
        // finishes, before build checks isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return build(expected, next[0]);
    }
}
