/*
 * Drives the user app's evaluation screens under Robolectric against a stub API server, then
 * checks both what the screens show and the records the server keeps. Each test logs in a fresh
 * user and builds a paid order straight in the server's store with paidOrder, then moves through
 * the screens by taps. show, back and close keep a stack of activity controllers so that only the
 * top screen is resumed. opened turns the intent a tap started into the next screen on that stack,
 * and every check that depends on the screens filling in waits on TestServer.waitFor first.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Contact.DEvaluateActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.DNoticeActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.HomeArea;
import stubserver.ServiceOrderArea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Evaluate the workers of a finished order, then read the evaluation on the order, in a notice and in its progress. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
    /**
     * Started in setUp and stopped in tearDown around each test, so every test talks to its own
     * running server.
     */
    private ApiServer server;
    private String userId;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The open screens, top first: push and peek both work at the head, so peek is always the
     * screen in front and the only one left resumed.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Every order in the tests is placed for this user, whose id is read from the "userId"
        // field of the login reply.
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An order of that work served by those workers (the first took it), finished and paid: its id. */
    private String paidOrder(String category, String... workers) {
        // The test later reads status changes back through the object fetched here, so the
        // addProperty calls below edit the stored order itself without going through any screen.
        String id = HomeArea.placeOrder(server, userId, category);
        HomeArea.workerAccept(server, id, workers[0]);
        JsonObject order = server.store().serviceOrders.get(id);
        // Only workers[1] joins, through a group request; ids past it are ignored, and workers
        // must hold at least one id.
        if (workers.length > 1) {
            HomeArea.workerAskGroup(server, id, workers[1]);
        }
        // The status is set by hand before workerFinish and again after it, and actualMoney is
        // copied from totalPrice, so the order reads as finished and paid without the payment
        // screens.
        order.addProperty("status", "0401");
        ServiceOrderArea.workerFinish(server, id, 0);
        order.addProperty("status", "0601");
        order.addProperty("actualMoney", order.get("totalPrice").getAsString());
        return id;
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // The screen now in front is paused before the new one comes up, as happens when one
        // activity opens over another.
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        // setup() takes the new activity through create, start and resume, so it is the resumed
        // top once pushed.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.push(screen);
        return screen.get();
    }

    private void back() {
        // Needs at least two screens on the stack: one to close and one to resume.
        close();
        screens.peek().resume();
    }

    private void close() {
        // Pops and destroys the top screen without resuming the one below, for when that one is
        // closed right after as well.
        screens.pop().pause().stop().destroy();
    }

    /** Opens the screen the last tap started, once it is started. */
    private <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        // A one-element array, so the condition's lambda can store the intent it finds.
        Intent[] last = new Intent[1];
        TestServer.waitFor(() -> {
            // Each check drains every started intent, keeping the last one aimed at the class;
            // intents for other screens are dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                last[0] = type.getName().equals(i.getComponent().getClassName()) ? i : last[0];
            }
            return last[0] != null;
        });
        return show(type, last[0]);
    }

    private DOrderDetailActivity detail(String orderId) throws InterruptedException {
        DOrderDetailActivity detail = show(DOrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
        // Either entry showing means the detail has loaded the order: tv_comment is tapped to
        // evaluate, tv_select to read evaluations back.
        TestServer.waitFor(() -> detail.findViewById(R.id.tv_comment).isShown() || detail.findViewById(R.id.tv_select).isShown());
        return detail;
    }

    /** The list's row at that position once laid out. */
    private static View row(View root, int list, int position) throws InterruptedException {
        RecyclerView rows = root.findViewById(list);
        TestServer.waitFor(() -> {
            // Each check idles the main looper 50 ms, so the list can bind and lay out rows before
            // the holder is looked up; this also serves lists nested inside a row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A touch on the stars at x (0: left of the first star). */
    private static void touch(View stars, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point, 5 px below the top, so the view sees a
        // tap at x with no drag.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void evaluateTwoWorkersOneByOneAndReadItBack() throws Exception {
        // Worker 9001 takes the order and 9002 joins it, which gives the evaluation screen two
        // worker rows.
        String orderId = paidOrder("10101", "9001", "9002");
        JsonObject order = server.store().serviceOrders.get(orderId);
        DOrderDetailActivity detail = detail(orderId);
        detail.findViewById(R.id.tv_comment).performClick();
        DServiceEvaluateActivity evaluate = opened(DServiceEvaluateActivity.class);
        // rd_alone_check makes each worker get his own row in rv_seivice_evaluate, with his own
        // stars, labels and text.
        evaluate.findViewById(R.id.rd_alone_check).performClick();

        // the first worker: no stars given is one star, a label and a text; the second keeps five stars and a label
        View first = row(evaluate.getWindow().getDecorView(), R.id.rv_seivice_evaluate, 0);
        touch(first.findViewById(R.id.srv_ratable), 0);
        assertEquals("非常不满意", text(first, R.id.tv_service));
        // getRate counts twice the score: here rate 2 is kept as score 1.0, and the untouched
        // second worker's rate 10 is kept as 5.0.
        assertEquals(2, ((StarRatingView) first.findViewById(R.id.srv_ratable)).getRate());
        // The first label in the first worker's own label list; the second worker gets the second
        // label of his list.
        row(first, R.id.rv_service_list, 0).findViewById(R.id.tv_label).performClick();
        ((EditText) first.findViewById(R.id.et_comment)).setText("迟到了半小时");
        View second = row(evaluate.getWindow().getDecorView(), R.id.rv_seivice_evaluate, 1);
        assertEquals("李师傅", text(second, R.id.tv_username));
        row(second, R.id.rv_service_list, 1).findViewById(R.id.tv_label).performClick();
        // tv_title_right sends both evaluations at once.
        evaluate.findViewById(R.id.tv_title_right).performClick();

        DCommentSuccessActivity success = opened(DCommentSuccessActivity.class);
        // One send stores both comments on the order in row order: index 0 for the first worker,
        // index 1 for the second.
        assertEquals("0602", order.get("status").getAsString());
        JsonArray kept = order.getAsJsonArray("_comments");
        assertEquals("1.0", kept.get(0).getAsJsonObject().get("orderScore").getAsString());
        assertEquals("5.0", kept.get(1).getAsJsonObject().get("orderScore").getAsString());
        // The seeded record of worker 9001 is checked too, so the evaluation must also reach the
        // worker's comments, score and label counts.
        JsonObject zhang = server.store().seedFind("workers", "workerId", "9001");
        assertEquals("迟到了半小时", zhang.getAsJsonArray("comments").get(0).getAsJsonObject().get("orderComment").getAsString());
        assertEquals("3.3", zhang.get("rankScore").getAsString());
        assertEquals("37", zhang.getAsJsonArray("labels").get(0).getAsJsonObject().get("totalCount").getAsString());

        // back on the order: its evaluations, one a worker
        success.findViewById(R.id.tv_orderdetail).performClick();
        // close drops the success screen without resuming the evaluation screen under it; back
        // then closes that one and resumes the order detail, which must reload before tv_select
        // shows.
        close();
        back();
        TestServer.waitFor(() -> detail.findViewById(R.id.tv_select).isShown());
        detail.findViewById(R.id.tv_select).performClick();
        DMyEvaluateActivity mine = opened(DMyEvaluateActivity.class);
        // The rows follow the workers' order, so index 0 is the first worker and index 1 the
        // second.
        View one = row(mine.getWindow().getDecorView(), R.id.rv_my_evaluate, 0);
        assertEquals("张师傅", text(one, R.id.tv_main_name));
        assertEquals("准时上门", text(one, R.id.tv_commentLabelName));
        assertEquals("迟到了半小时", text(one, R.id.tv_orderComment));
        // Rate 2 here and 10 below are the scores 1.0 and 5.0 that were sent.
        assertEquals(2, ((StarRatingView) one.findViewById(R.id.start_devaluate)).getRate());
        View two = row(mine.getWindow().getDecorView(), R.id.rv_my_evaluate, 1);
        assertEquals("干活细致", text(two, R.id.tv_commentLabelName));
        assertEquals(10, ((StarRatingView) two.findViewById(R.id.start_devaluate)).getRate());
        // Closes the list of evaluations; the order detail resumes.
        back();

        // the order's progress ends with the evaluation
        detail.findViewById(R.id.tv_state).performClick();
        // tv_state opens the order's progress in a popup, read as the latest popup the application
        // shadow holds.
        PopupWindow progress = shadowOf(app).getLatestPopupWindow();
        RecyclerView steps = progress.getContentView().findViewById(R.id.rv_rate);
        // Four steps once loaded; the evaluation is the last, at index 3.
        TestServer.waitFor(() -> steps.getAdapter().getItemCount() == 4);
        assertEquals("已评价", text(row(progress.getContentView(), R.id.rv_rate, 3), R.id.tv_name));
        progress.dismiss();

        // the notice of the evaluation opens it as a whole: the mean score, both labels
        DNoticeActivity notices = show(DNoticeActivity.class, new Intent());
        TestServer.waitFor(() -> ((RecyclerView) notices.findViewById(R.id.rv_bill)).getAdapter().getItemCount() > 1);
        row(notices.getWindow().getDecorView(), R.id.rv_bill, 0).findViewById(R.id.rl_click).performClick();
        DEvaluateActivity whole = opened(DEvaluateActivity.class);
        // The whole evaluation shows the mean score: (1.0 + 5.0) / 2 = 3.0, which is rate 6, and
        // both labels joined by a comma in worker order.
        TestServer.waitFor(() -> ((StarRatingView) whole.findViewById(R.id.start_devaluate)).getRate() == 6);
        assertEquals("准时上门,干活细致", text(whole, R.id.tv_commentLabelName));
        assertEquals("迟到了半小时", text(whole, R.id.tv_orderComment));
    }

    @Test
    public void evaluateTheOnlyWorkerOnceOnly() throws Exception {
        // With only worker 9002 on the order, tv_comment opens DCommentActivity rather than the
        // per-worker list.
        String orderId = paidOrder("10201", "9002");
        DOrderDetailActivity detail = detail(orderId);
        detail.findViewById(R.id.tv_comment).performClick();
        DCommentActivity comment = opened(DCommentActivity.class);
        assertEquals("李师傅", text(comment, R.id.tv_username));
        View stars = comment.findViewById(R.id.srv_ratable);
        // A tap three quarters of the way across the stars, which the assertions below expect to
        // be kept as score 4.0.
        touch(stars, stars.getWidth() * 0.75f);
        assertEquals("比较满意", text(comment, R.id.tv_des));
        // Labels at positions 2 and 3 are picked, so the kept comment holds two commentLabels.
        row(comment.getWindow().getDecorView(), R.id.rv_mylabel, 2).findViewById(R.id.tv_label).performClick();
        row(comment.getWindow().getDecorView(), R.id.rv_mylabel, 3).findViewById(R.id.tv_label).performClick();
        comment.findViewById(R.id.iv_comment).performClick();
        opened(DCommentSuccessActivity.class);
        JsonObject kept = server.store().serviceOrders.get(orderId).getAsJsonArray("_comments").get(0).getAsJsonObject();
        assertEquals("4.0", kept.get("orderScore").getAsString());
        assertEquals(2, kept.getAsJsonArray("commentLabels").size());

        // the same evaluation sent again (a second screen left open) is refused
        DCommentActivity twice = show(DCommentActivity.class, comment.getIntent());
        // Waits past the screen's guard against fast repeated taps, the same 850 ms the other
        // tests wait before a tap.
        Thread.sleep(850);
        twice.findViewById(R.id.iv_comment).performClick();
        TestServer.waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        // The refused send leaves the order with the single comment stored before.
        assertEquals(1, server.store().serviceOrders.get(orderId).getAsJsonArray("_comments").size());
    }
}
