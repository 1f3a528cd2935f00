package cn.priririo.dsf.userclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.priririo.dsf.userclient.UI.DHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (an example, not a test; it asserts nothing):
 * {@code mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the stand-in API server, launches the manifest's launcher (the guide) under Robolectric,
 * accepts the first-run privacy terms and taps its start button, follows each screen it opens
 * until a home shows, prints each screen's class and saves the last one as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ApiServer server = TestServer.start();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
            if (screen.getClass().getSimpleName().equals("DGuideActivity")) {
                // the first run asks for the privacy terms, then the start button opens the splash
                org.greenrobot.eventbus.EventBus.getDefault().post("AgreeYinSi");
                screen.findViewById(R.id.tv_start).performClick();
            }
            if (screen instanceof DHomeActivity || screen instanceof MainActivity) {
                break;
            }
            next = nextStarted(screen);
        }
        idle(3000);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home: " + screen.getClass().getName() + ", screenshot " + png.getAbsolutePath());
        server.stop();
    }

    /** The next activity the screen starts, waiting up to three seconds (the splash waits two). */
    private static Intent nextStarted(Activity screen) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            if (intent != null) {
                System.out.println("asks the system for: " + intent.getAction());
            }
            idle(50);
        }
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
