package cn.priririo.dsf.userclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.priririo.dsf.userclient.MainActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DGuideActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DSpalashActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.UpdateVersionAty;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.KeyParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.ApiServer;

/**
 * The launcher (the guide, with its privacy popup on the first run), the splash, the
 * version check of the home, and the signed-in start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("load_cache", Context.MODE_PRIVATE);

    @Test
    public void firstRunGuideThenHomeVersionPromptAndSignedInStart() throws Exception {
        ApiServer server = TestServer.start();
        // first run: the launcher is the guide, whose privacy popup stores the consent
        Activity guide = Robolectric.buildActivity(DGuideActivity.class).setup().get();
        guide.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("true", prefs.getString("AgreeYinsi", ""));
        assertEquals("true", prefs.getString("guide", ""));
        // the last page shows the start button
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_start).getVisibility());
        guide.findViewById(R.id.tv_start).performClick();

        // the server's version is not newer than the app's: the home opens with no prompt
        waitStarted(DSpalashActivity.class);
        waitStarted(DHomeActivity.class);
        TestServer.waitFor(() -> "1".equals(prefs.getString("VersionCode", "")));
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(UpdateVersionAty.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }

        // the next start, with a newer version on the server: the guide goes straight on to the
        // splash, and the home opens the update prompt
        synchronized (server.store()) {
            server.store().seedFind("versions", "sourceId", "3").addProperty("serialNo", "2");
        }
        KeyParams.IsUpdate = true;
        Robolectric.buildActivity(DGuideActivity.class).setup();
        waitStarted(DSpalashActivity.class);
        waitStarted(DHomeActivity.class);
        Activity update = waitStarted(UpdateVersionAty.class);
        assertEquals(View.VISIBLE, update.findViewById(R.id.ll_update01).getVisibility());
        assertEquals("1. 优化下单流程\n2. 修复已知问题", ((TextView) update.findViewById(R.id.dialog_tv_version)).getText().toString());
        update.findViewById(R.id.dialog_btn_dismiss).performClick();
        assertTrue(update.isFinishing());

        // signed in, the splash opens the service home on a new task; its title popup opens the shop home
        TestServer.login(server, "13800000001");
        Robolectric.buildActivity(DGuideActivity.class).setup();
        waitStarted(DSpalashActivity.class);
        Activity home = waitStarted(DHomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getIntent().getFlags());
        home.findViewById(R.id.img_home_click).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_click_shopping).performClick();
        waitStarted(MainActivity.class);
        server.stop();
    }

    /** Waits until a screen asks for the expected one (passing over other requests) and builds it. */
    private Activity waitStarted(Class<? extends Activity> expected) throws Exception {
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(expected.getName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }
}
