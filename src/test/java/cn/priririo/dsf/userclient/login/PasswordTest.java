/*
 * One scenario sets a first login password while signed in, changes it after a code sent to the
 * account's phone, and resets it as forgotten from the password login screen, all against the stub
 * server. After each step the password kept in the server store for the user is checked, and at
 * the end the newest password signs in while the one before is refused. Screens are tracked, ended
 * and built by the same build and waitStarted helpers as in LoginTest. Server state is read under
 * the store's lock.
 */
package cn.priririo.dsf.userclient.login;

import static org.junit.Assert.assertEquals;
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
import cn.priririo.dsf.userclient.DIANDIAN.Login.DForgetPwdActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DPwdLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DSetPwdActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Account_Security_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.SettingActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Setting_PassWord.Setting_PassWord_Activity;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.google.gson.JsonObject;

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
 * Setting and changing the login password while signed in, and the forgotten password from
 * the password login screen; each new password then signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("load_cache", Context.MODE_PRIVATE);
    /**
     * Every controller built so far; the account security screen is found in it later to pause and
     * resume.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ApiServer server;

    @Test
    public void setChangeAndForgetPasswordThenLogInWithIt() throws Exception {
        server = TestServer.start();
        // Preset so that logout can show it survives, while the sign-in keys are cleared.
        prefs.edit().putString("guide", "true").commit();
        // Bind requests for JWebSocketClientService get the binder of a real service instance
        // created here, so the app's bindService succeeds under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class),
                Robolectric.buildService(JWebSocketClientService.class).create().get().onBind(new Intent()));
        // Signs the user in through the server helper, so the home below starts signed in.
        String userId = TestServer.login(server, "13800000014").get("userId").getAsString();
        // the number has changed since this sign-in; the stored user keeps the old one
        synchronized (server.store()) {
            // Only the server copy changes, so the phone number the change and forget screens use
            // must come from the server, not from the saved user.
            server.store().users.get(userId).addProperty("phoneNumber", "13800000004");
        }

        // signed in with no password yet: account security opens the new-password screen, which
        // refuses two different entries
        Activity home = build(DHomeActivity.class, null);
        home.findViewById(R.id.rl_set).performClick();
        waitStarted(SettingActivity.class).findViewById(R.id.rl_setting_account_security).performClick();
        Activity security = waitStarted(Account_Security_Activity.class);
        // The password state comes from the server, so the screen's text is polled until it shows
        // the state for a user with no password.
        TestServer.waitFor(() -> "未设置".equals(text(security, R.id.tv_hasPassword)));
        security.findViewById(R.id.rl_password_login).performClick();
        setPassword(waitStarted(DSetPwdActivity.class), "abc12345");
        assertEquals("abc12345", password(userId));

        // with a password, a code to the own phone leads to a new one
        screens.stream().filter(c -> c.get() == security).findFirst().get().pause().resume();
        TestServer.waitFor(() -> "去修改".equals(text(security, R.id.tv_hasPassword)));
        security.findViewById(R.id.rl_password_login).performClick();
        Activity change = waitStarted(Setting_PassWord_Activity.class);
        // The phone field is filled from the server, so it shows the number set in the store
        // above.
        TestServer.waitFor(() -> "13800000004".equals(text(change, R.id.edt_setting_phone)));
        change.findViewById(R.id.tv_setting_yancheng_code).performClick();
        // Polls until the server holds an unused code for this number, so lastCode below has one
        // to return.
        TestServer.waitFor(() -> codeSent("13800000004"));
        type(change, R.id.edt_code, server.lastCode("13800000004"));
        change.findViewById(R.id.btn_password_next).performClick();
        setPassword(waitStarted(DSetPwdActivity.class), "xyz67890");
        assertEquals("xyz67890", password(userId));

        // signed out, a forgotten password is reset with a code to the phone
        logout(home);
        Activity login = waitStarted(DLoginActivity.class);
        login.findViewById(R.id.tv_changepwd).performClick();
        Activity pwd = waitStarted(DPwdLoginActivity.class);
        pwd.findViewById(R.id.tv_forgetpwd).performClick();
        Activity forget = waitStarted(DForgetPwdActivity.class);
        // Confirming with an empty number is refused before any request is made.
        forget.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_mobile, "13800000004");
        forget.findViewById(R.id.tv_yzm).performClick();
        TestServer.waitFor(() -> codeSent("13800000004"));
        String code = server.lastCode("13800000004");
        // Picks a value that is surely wrong: "111111" if the real code is "000000", otherwise
        // "000000".
        type(forget, R.id.et_yzm, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_yzm, code);
        forget.findViewById(R.id.tv_confirm).performClick();
        setPassword(waitStarted(DSetPwdActivity.class), "qwe13579");
        assertEquals("qwe13579", password(userId));

        // the old password is refused, the new one signs in
        type(pwd, R.id.et_mobile, "13800000004");
        type(pwd, R.id.et_pwd, "xyz67890");
        pwd.findViewById(R.id.tv_login).performClick();
        // The password from before the reset, "xyz67890", is now refused.
        TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(pwd, R.id.et_pwd, "qwe13579");
        pwd.findViewById(R.id.tv_login).performClick();
        waitStarted(DHomeActivity.class);
        assertEquals(userId, user().get("userId").getAsString());
        server.stop();
    }

    /** Two different entries are refused; the same one twice is saved and the screen closes. */
    private void setPassword(Activity set, String password) throws Exception {
        type(set, R.id.et_pwd, password);
        // The second field gets an extra "1", so the two entries differ and the screen must refuse
        // them.
        type(set, R.id.et_npwd, password + "1");
        set.findViewById(R.id.tv_confirm).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_npwd, password);
        set.findViewById(R.id.tv_confirm).performClick();
        // The screen finishes only after the server accepts the password, so isFinishing is polled
        // before the toast is checked.
        TestServer.waitFor(set::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
    }

    /** A code was sent to the phone and not used yet. */
    private boolean codeSent(String phone) {
        synchronized (server.store()) {
            // The store's codes map is keyed by phone number and is read under its lock.
            return server.store().codes.containsKey(phone);
        }
    }

    private String password(String userId) {
        synchronized (server.store()) {
            // Read under the store's lock; null while the user has no password.
            return server.store().passwords.get(userId);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** From the home's drawer to the settings, whose confirmed logout clears the user. */
    private void logout(Activity home) throws Exception {
        Thread.sleep(850); // the home ignores taps closer than 800 ms
        // The home's settings entry leads to the settings screen, which holds the logout button.
        home.findViewById(R.id.rl_set).performClick();
        Activity setting = waitStarted(SettingActivity.class);
        setting.findViewById(R.id.btn_exit_login).performClick();
        // Logout is carried out only after the confirmation dialog's OK button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // User and token are emptied while guide still reads "true".
        assertEquals("", prefs.getString("User", ""));
        assertEquals("", prefs.getString("token", ""));
        assertEquals("true", prefs.getString("guide", ""));
    }

    private JsonObject user() {
        // With no saved user the string is empty and getAsJsonObject throws, so this is called
        // only after a sign-in.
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
        // good, so the first match wins.
        TestServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(expected.getName()));
        // Advances the main looper a second, running tasks due in that time, such as pending
        // finishes, before build checks isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return build(expected, next[0]);
    }
}
