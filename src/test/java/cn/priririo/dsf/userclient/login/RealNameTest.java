/*
 * Runs the real-name verification flow under Robolectric against the stub API server. The test
 * checks that the status screen and user centre show an unverified account, that the form refuses
 * bad input, and that the form accepts both ID photos through the picker's result. It then submits
 * a refused number and an accepted one, and checks the stored user record and both screens. Every
 * activity is built through build(), which keeps its controller in screens so later steps can
 * resume it or end it. waitStarted() consumes started intents until the expected screen appears.
 * Calls must come in order: login first, then both photos before the last two submissions.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DRealNameActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.Verification_Status_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DUserCenterActivity;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer;

/**
 * Real-name verification from the user centre, with ID photos handed to the screen as the
 * picker hands them, and the status screen showing the stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("load_cache", Context.MODE_PRIVATE);
    /**
     * Controllers of every activity built by build(), in build order; resume() finds a screen here
     * and build() ends finished ones.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ApiServer server;

    @Test
    public void verifyRealNameThenStatusShowsIt() throws Exception {
        server = TestServer.start();
        // File count before the flow, so the later check counts only files added by this
        // verification.
        int seededFiles = server.store().files.size();
        // The same flag the guide screen's privacy consent stores (see StartTest).
        prefs.edit().putString("guide", "true").commit();
        // The login answer carries the userId that stored() uses to read this user's record from
        // the server store.
        String userId = TestServer.login(server, "13800000005").get("userId").getAsString();

        // the status screen (the payment-password screens open it) of an unverified account; the
        // user centre leads to the form
        Activity status = build(Verification_Status_Activity.class, null);
        TestServer.waitFor(() -> "未实名认证".equals(text(status, R.id.tv_status)));
        Activity home = build(DHomeActivity.class, null);
        home.findViewById(R.id.rl_user).performClick();
        Activity centre = waitStarted(DUserCenterActivity.class);
        TestServer.waitFor(() -> "未认证".equals(text(centre, R.id.tv_realname)));
        centre.findViewById(R.id.tv_realname).performClick();
        Activity form = waitStarted(DRealNameActivity.class);

        // a malformed ID number and missing photos are refused on the screen
        type(form, R.id.ed_name, "张小三");
        // 13 digits: refused on the screen with the ID-number toast, before any photo check.
        type(form, R.id.ed_idcard, "1101011990030");
        form.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入正确的的身份证号", ShadowToast.getTextOfLatestToast());
        // 18 digits pass the number check, so the next refusal is the missing front photo.
        type(form, R.id.ed_idcard, "110101199003071234");
        form.findViewById(R.id.tv_next).performClick();
        assertEquals("请上传您的身份证正面照片", ShadowToast.getTextOfLatestToast());

        // both photos come back from the picker the screen opens
        pick(form, R.id.tv_zheng, "front.png", Color.RED);
        pick(form, R.id.tv_fan, "back.png", Color.BLUE);

        // an old 15-digit number passes the screen but the identity check refuses it
        type(form, R.id.ed_idcard, "110101900307123");
        form.findViewById(R.id.tv_next).performClick();
        TestServer.waitFor(() -> "身份证号码与姓名不符，认证失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused identity check stores "2" for the account.
        assertEquals("2", stored(userId, "realnameAuth"));
        type(form, R.id.ed_idcard, "11010119900307123X");
        form.findViewById(R.id.tv_next).performClick();
        // Success finishes the form, so waiting on isFinishing marks the end of the submission.
        TestServer.waitFor(form::isFinishing);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored(userId, "realnameAuth"));
        assertEquals("张小三", stored(userId, "userName"));
        // Read under the store's lock, as every store read in this test is.
        synchronized (server.store()) {
            assertEquals(seededFiles + 4, server.store().files.size());
        }

        // back on the status screen, the stored state shows, masked
        resume(status);
        TestServer.waitFor(() -> "已实名认证".equals(text(status, R.id.tv_status)));
        assertEquals("*三", text(status, R.id.tv_name));
        assertEquals("1****************X", text(status, R.id.tv_idcard));
        resume(centre);
        TestServer.waitFor(() -> "已认证".equals(text(centre, R.id.tv_realname)));
        server.stop();
    }

    /** Taps the photo button and answers the picker it opened with a real image file. */
    private void pick(Activity form, int button, String name, int color) throws Exception {
        // PictureSelector drops a second launch within 800 ms (wall clock)
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        form.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        // Each call consumes one for-result intent, so other requests the click started are
        // skipped; if no picker intent was started, picker becomes null and this line throws.
        while (!PictureSelectorActivity.class.getName().equals(picker.intent.getComponent() == null ? "" : picker.intent.getComponent().getClassName())) {
            picker = shadowOf(form).getNextStartedActivityForResult();
        }
        // A real PNG in the app's cache dir, so the screen can read the path it is given.
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // Path and compress path both point at the file, so the screen gets this file whichever of
        // the two it reads.
        media.setCompressPath(file.getPath());
        // Delivers onActivityResult to the form with the picker's own result extras built from the
        // one-item list.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    private void resume(Activity screen) {
        // Pause then resume runs the screen's resume callbacks again; get() throws if the activity
        // was not built by build().
        screens.stream().filter(c -> c.get() == screen).findFirst().get().pause().resume();
    }

    private String stored(String userId, String field) {
        synchronized (server.store()) {
            // Throws if the user or the field is absent from the store.
            return server.store().users.get(userId).get(field).getAsString();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Activity build(Class<? extends Activity> screen, Intent intent) {
        // as the system does: finished screens end, and a cleared task ends them all
        for (ActivityController<? extends Activity> c : screens) {
            // Only the intent of the screen being built decides the clear; with no intent nothing
            // is cleared and only finishing screens end.
            boolean clear = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            // Already destroyed controllers are skipped, so none is destroyed twice.
            if (!c.get().isDestroyed() && (clear || c.get().isFinishing())) {
                c.pause().stop().destroy();
            }
        }
        // setup() takes the new screen through create, start and resume before it is returned.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Waits until a screen asks for the expected one (passing over other requests) and builds it. */
    private Activity waitStarted(Class<? extends Activity> expected) throws Exception {
        // One-element array so the lambda can hand the matched intent out.
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent, so non-matching requests are dropped for good.
        TestServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(expected.getName()));
        // Lets posted main-thread work settle before the expected screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return build(expected, next[0]);
    }
}
