package cn.priririo.dsf.userclient.UI;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.InfoArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: publish information from the home's menu, find it in the list, read details, call a worker. */
@RunWith(RobolectricTestRunner.class)
public class PublishInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Test
    public void publishTwoFindThemOpenOneAndCallItsWorker() throws Exception {
        DHomeActivity home = home();
        home.findViewById(R.id.rl_recruit).performClick();
        PublishInfoActivity first = next(PublishInfoActivity.class);
        pickAddress(first, "1号楼");
        publish(first, "搬家", "2");
        clickDialogOk();
        QueryPublishedInfoActivity list = next(QueryPublishedInfoActivity.class);
        TestServer.waitFor(() -> rows(list, R.id.rv_info) == 1);

        list.findViewById(R.id.tv_publish).performClick();
        Intent publishIntent = shadowOf(app).getNextStartedActivity();
        PublishInfoActivity second = Robolectric.buildActivity(PublishInfoActivity.class, publishIntent).setup().get();
        pickAddress(second, "2号楼");
        second.findViewById(R.id.rl_publish).performClick();
        assertEquals("请输入服务内容", ShadowToast.getTextOfLatestToast());
        Thread.sleep(850); // the screen drops a second tap within 800 ms
        publish(second, "保洁", "3");
        clickDialogOk();
        assertTrue(second.isFinishing());
        shadowOf(list).receiveResult(publishIntent, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        TestServer.waitFor(() -> rows(list, R.id.rv_info) == 2);
        assertEquals("保洁  3人", rowText(list, R.id.rv_info, 0, R.id.tv_type));
        assertEquals("搬家  2人", rowText(list, R.id.rv_info, 1, R.id.tv_type));
        assertEquals(2, server.store().infoEntries.size());

        String moving = server.store().infoEntries.get(0).get("id").getAsString();
        InfoArea.take(server, moving, "王师傅", "13900000002");
        InfoArea.take(server, moving, "李师傅", "13900000003");
        row(list, R.id.rv_info, 1).performClick();
        PublishedInfoDetailsActivity details = next(PublishedInfoDetailsActivity.class);
        TestServer.waitFor(() -> rows(details, R.id.rv_info) == 2);
        TestServer.waitFor(() -> text(details, R.id.tv_type).equals("搬家  2人"));
        assertEquals("已接单2人", text(details, R.id.tv_getoffer_people_num));
        assertEquals("服务状态：展示中", text(details, R.id.tv_status));
        assertEquals("李师傅", rowText(details, R.id.rv_info, 1, R.id.tv_user));
        Thread.sleep(850);
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        row(details, R.id.rv_info, 1).findViewById(R.id.iv_contact_master).performClick();
        TestServer.waitFor(() -> shadowOf(app).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals("13900000003", ((TextView) popup.getContentView().findViewById(R.id.tv_phone)).getText().toString());
        server.stop();
    }

    private DHomeActivity home() throws Exception {
        server = TestServer.start();
        TestServer.login(server, "13800000001");
        // the system would create the live-notice service the home binds; Robolectric needs it named
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class),
                Robolectric.buildService(JWebSocketClientService.class).create().get().onBind(new Intent()));
        return Robolectric.buildActivity(DHomeActivity.class).setup().get();
    }

    /** Picks the first place the address picker offers and adds the detail. */
    private void pickAddress(PublishInfoActivity publish, String detail) throws Exception {
        publish.findViewById(R.id.rl_address).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        DSelectAddressActivity picker = Robolectric.buildActivity(DSelectAddressActivity.class, pick).setup().get();
        TestServer.waitFor(() -> rows(picker, R.id.rv_address) > 0);
        row(picker, R.id.rv_address, 0).findViewById(R.id.rl_click).performClick();
        ((EditText) picker.findViewById(R.id.et_detail)).setText(detail);
        picker.findViewById(R.id.tv_confirm).performClick();
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void publish(PublishInfoActivity publish, String content, String count) throws Exception {
        ((EditText) publish.findViewById(R.id.et_content)).setText(content);
        ((EditText) publish.findViewById(R.id.et_people_num)).setText(count);
        Dialog before = ShadowDialog.getLatestDialog();
        publish.findViewById(R.id.rl_publish).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void clickDialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int rows(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getChildCount();
    }

    private static View row(Activity a, int list, int i) {
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    private static String rowText(Activity a, int list, int i, int id) {
        return ((TextView) row(a, list, i).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
