/*
 * Robolectric tests of the message centre, run against the ApiServer from TestServer and the IM
 * manager. setUp resets the IM manager, starts the server and logs a user in, and tearDown stops
 * the server. Activities are driven by hand: after each click that starts an activity, next()
 * checks the intent the shadow application recorded and builds the target activity from it.
 * Lifecycles are stepped with pause, stop, destroy and resume so that screens refresh.
 * Asynchronous results are awaited with TestServer.waitFor on view or data state.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Contact;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Receiver.MyJpushService;
import cn.priririo.dsf.userclient.Receiver.XiaomiMsgReceiver;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import stubserver.ApiServer;
import stubserver.HomeArea;
import stubserver.NoticeArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    private ApiServer server;
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Resets the IM manager first so each test starts from its own conversations and unread
        // counts.
        TIMManager.reset();
        server = TestServer.start();
        // The userId from the login response is the key the notice and order helpers below attach
        // their data to.
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Notices and the newest activity, notices paged, a chat with a worker and its unread count. */
    @Test
    public void noticesAndChatWithWorker() throws Exception {
        // Twelve notices, more than the first page of ten that the notice list loads, so paging
        // can be checked.
        for (int i = 1; i <= 12; i++) {
            NoticeArea.addNotice(server, userId, "5", "16", "o" + i, "通知" + i, "内容" + i);
        }
        // the worker who took the user's order writes from the seed's message account
        HomeArea.workerAccept(server, HomeArea.placeOrder(server, userId, "10101"), "9001");
        String worker = account("9001");
        // setup() takes the home through create, start and resume before the worker's message is
        // delivered.
        ActivityController<DHomeActivity> homeCtl = Robolectric.buildActivity(DHomeActivity.class).setup();
        DHomeActivity home = homeCtl.get();
        TextView badge = home.findViewById(R.id.tv_msg_1);
        TIMManager.deliverIncoming(worker, "您好，我是王师傅");
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        home.findViewById(R.id.iv_msg).performClick();
        ActivityController<DMessageActivity> centreCtl = next(DMessageActivity.class);
        DMessageActivity centre = centreCtl.get();
        TextView notice = centre.findViewById(R.id.tv_notice);
        TextView activity = centre.findViewById(R.id.tv_activity);
        // Both rows are filled by server calls, so the test waits until both texts are non-empty;
        // the notice row must show 内容12, the last one added.
        TestServer.waitFor(() -> notice.length() > 0 && activity.length() > 0);
        assertEquals("内容12", notice.getText().toString());
        // iconOf compares the resource id each drawable was created from; the _new icons are later
        // expected to switch to the plain ones once the notices are read.
        assertEquals(R.mipmap.dicon_msg_notice_new, iconOf(centre, R.id.iv_notice));
        assertEquals("推荐有礼", activity.getText().toString());
        assertEquals(R.mipmap.dicon_msg_activity_new, iconOf(centre, R.id.iv_activity));
        ViewGroup conversations = ((ConversationLayout) centre.findViewById(R.id.conversation_layout)).getConversationList();
        assertEquals("1", rowUnread(conversations));

        // the notice list: ten on the first page, the last two after scrolling to the footer
        centre.findViewById(R.id.ll_notice).performClick();
        ActivityController<DNoticeActivity> noticesCtl = next(DNoticeActivity.class);
        // orderList is read straight from the activity, so the wait follows the loaded data and
        // not only the drawn rows.
        RecyclerView rows = noticesCtl.get().findViewById(R.id.rv_bill);
        TestServer.waitFor(() -> noticesCtl.get().orderList.size() == 10);
        TestServer.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("通知12", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_read).getVisibility());
        // Scrolling to position 10, just past the first ten rows, must load the second page; the
        // two remaining notices bring the list to 12, with 通知1 last.
        rows.scrollToPosition(10);
        TestServer.waitFor(() -> noticesCtl.get().orderList.size() == 12);
        assertEquals("通知1", noticesCtl.get().orderList.get(11).getTitle());
        // The store is read while holding its monitor; every stored notice for the user must now
        // be marked read.
        synchronized (server.store()) {
            for (JsonObject n : server.store().notices.get(userId)) {
                assertEquals("true", n.get("isRead").getAsString());
            }
        }
        noticesCtl.pause().stop().destroy();
        // Pausing and resuming the centre makes it refresh, after which the notice icon must be
        // the plain one.
        centreCtl.pause().resume();
        TestServer.waitFor(() -> iconOf(centre, R.id.iv_notice) == R.mipmap.dicon_msg_notice);

        // the chat: it opens read, refuses an empty message, sends two
        conversations.getChildAt(0).performClick();
        ActivityController<DChatActivity> chatCtl = next(DChatActivity.class);
        DChatActivity chat = chatCtl.get();
        // The chat is checked only after the cover view is gone; with an order in progress, the
        // input's tv_cant view must stay hidden.
        TestServer.waitFor(() -> chat.findViewById(R.id.cover).getVisibility() == View.GONE);
        ChatLayout chatLayout = chat.findViewById(R.id.chat_layout);
        assertEquals(View.GONE, chatLayout.getInputLayout().tv_cant.getVisibility());
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, worker);
        assertEquals(0, conversation.getUnreadMessageNum());
        // Sending with empty input must add no message, so the count stays at the one received.
        chatLayout.getInputLayout().getSendButton().performClick();
        assertEquals(1, conversation.getMessages().size());
        send(chatLayout, "您好师傅");
        send(chatLayout, "请问几点到？");
        // Three message rows: the worker's greeting and the two sent messages, the last one at
        // index 2.
        assertEquals(3, chatLayout.getMessageLayout().getChildCount());
        assertEquals("请问几点到？", ((TextView) chatLayout.getMessageLayout().getChildAt(2)).getText().toString());
        chat.findViewById(R.id.iv_back).performClick();
        chatCtl.pause().stop().destroy();
        assertEquals("", rowUnread(conversations));

        // back on the home, the worker's reply arrives unread: the badge, then the conversation list
        centre.findViewById(R.id.iv_back).performClick();
        centreCtl.pause().stop().destroy();
        // With the only message read, resuming the home must hide the badge before the next
        // message arrives.
        homeCtl.pause().resume();
        TestServer.waitFor(() -> badge.getVisibility() == View.GONE);
        TIMManager.deliverIncoming(worker, "十分钟后到");
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // Four messages: the greeting, the two sent and the reply, and only the reply is unread.
        assertEquals(4, conversation.getMessages().size());
        assertEquals(1, conversation.getUnreadMessageNum());
        home.findViewById(R.id.iv_msg).performClick();
        ViewGroup again = ((ConversationLayout) next(DMessageActivity.class).get().findViewById(R.id.conversation_layout)).getConversationList();
        assertEquals("1", rowUnread(again));
        assertTrue(((TextView) ((ViewGroup) again.getChildAt(0)).getChildAt(0)).getText().toString().endsWith("十分钟后到"));
    }

    /** A worker with no order in progress: the chat opens with its input closed. */
    @Test
    public void chatWithoutOpenOrderIsClosed() throws Exception {
        // No order is placed for worker 9002 in this test; the message alone creates the
        // conversation that the centre lists first.
        TIMManager.deliverIncoming(account("9002"), "您好");
        ActivityController<DMessageActivity> centreCtl = Robolectric.buildActivity(DMessageActivity.class).setup();
        ((ConversationLayout) centreCtl.get().findViewById(R.id.conversation_layout)).getConversationList()
                .getChildAt(0).performClick();
        DChatActivity chat = next(DChatActivity.class).get();
        TestServer.waitFor(() -> chat.findViewById(R.id.cover).getVisibility() == View.GONE);
        ChatLayout chatLayout = chat.findViewById(R.id.chat_layout);
        assertEquals(View.VISIBLE, chatLayout.getInputLayout().tv_cant.getVisibility());
    }

    /** The push parts are declared; a Xiaomi registration id reaches the IM SDK, a failed one does not. */
    @Test
    public void pushTokenHandedOn() throws Exception {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // getReceiverInfo and getServiceInfo throw when a component is not declared in the
        // manifest, so these lines check that both are declared.
        assertNotNull(pm.getReceiverInfo(new ComponentName(RuntimeEnvironment.getApplication(), XiaomiMsgReceiver.class), 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(RuntimeEnvironment.getApplication(), MyJpushService.class), 0));
        // Sets the manufacturer so checks on Build.MANUFACTURER, such as RomUtils.checkIsMiuiRom,
        // match during this test.
        ShadowBuild.setManufacturer("Xiaomi");
        // mRegId is static and outlives earlier tests, so it is cleared before the checks.
        XiaomiMsgReceiver.mRegId = null;
        XiaomiMsgReceiver receiver = new XiaomiMsgReceiver();
        receiver.onReceiveRegisterResult(RuntimeEnvironment.getApplication(), registerResult("reg-1", 70000001L));
        // A non-zero result code must leave mRegId unset; the one with code 0 stores reg-2.
        assertNull(XiaomiMsgReceiver.mRegId);
        receiver.onReceiveRegisterResult(RuntimeEnvironment.getApplication(), registerResult("reg-2", 0L));
        assertEquals("reg-2", XiaomiMsgReceiver.mRegId);

        DMessageActivity centre = Robolectric.buildActivity(DMessageActivity.class).setup().get();
        assertTrue(centre.isLogin());
        // Opening the centre as a logged-in user must pass the stored registration id to the IM
        // manager as its offline push token, with the business id the test expects.
        TestServer.waitFor(() -> TIMManager.getInstance().getOfflinePushToken() != null);
        TIMOfflinePushToken token = TIMManager.getInstance().getOfflinePushToken();
        assertEquals("reg-2", token.getToken());
        assertEquals(7872L, token.getBussid());
    }

    /** A seed worker's message account. */
    private String account(String workerId) {
        return server.store().seedFind("workers", "workerId", workerId).get("messageAccount").getAsString();
    }

    private static MiPushCommandMessage registerResult(String regId, long resultCode) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        // The fields are written by reflection so the test can build a register result without
        // going through the push service.
        ReflectionHelpers.setField(message, "command", "register");
        ReflectionHelpers.setField(message, "commandArguments", Collections.singletonList(regId));
        ReflectionHelpers.setField(message, "resultCode", resultCode);
        return message;
    }

    private static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each
        // activity-starting click is matched by one call here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent, so any extras the click put in reach it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static int iconOf(Activity activity, int id) {
        // Robolectric records the resource id a drawable was loaded from, which lets icons be
        // compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The unread count shown on the first conversation row, "" when hidden. */
    private static String rowUnread(ViewGroup conversations) {
        // Expects each conversation row to be a LinearLayout whose second child is the unread
        // count view.
        TextView unread = (TextView) ((LinearLayout) conversations.getChildAt(0)).getChildAt(1);
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
    }

    private static void send(ChatLayout chatLayout, String text) {
        // The text is set before the click so the send button sends it as one message.
        chatLayout.getInputLayout().getEditText().setText(text);
        chatLayout.getInputLayout().getSendButton().performClick();
    }
}
