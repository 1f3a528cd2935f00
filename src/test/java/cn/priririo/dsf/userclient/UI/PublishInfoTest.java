/*
 * Robolectric tests drive the publish-information screens against a stub API server: publishing
 * entries, listing them by month, loading more, taking one down, opening details from a notice,
 * and a broadcast order's detail. Each test starts the server (the first through home()), signs in
 * with TestServer.login, builds activities with Robolectric and follows each started intent with
 * next(), which checks the target class before building it. Server replies arrive asynchronously,
 * so checks wait on conditions with TestServer.waitFor instead of asserting at once. The row
 * helpers read RecyclerView children by index, so they see only laid-out rows. The test reads and
 * edits the stub's data through server.store(), and the server is stopped as each test's last
 * step.
 */
package cn.priririo.dsf.userclient.UI;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Contact.DNoticeActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.InfoOrderFragment;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.Util.AppApi;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;
import stubserver.ApiServer;
import stubserver.InfoArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish information from the home's menu, find it in the list, read details, call a worker. */
@RunWith(RobolectricTestRunner.class)
public class PublishInfoTest {
    /**
     * Robolectric's application: shadowOf(app) records started activities and popups and takes
     * permission grants, and the "load_cache" preferences the screens read are written through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew by each test; store() exposes the stub's lists, which the tests both check and edit
     * directly.
     */
    private ApiServer server;

    @Test
    public void publishTwoFindThemOpenOneAndCallItsWorker() throws Exception {
        // home() starts the server and signs in, so publishing is allowed from here on.
        DHomeActivity home = home();
        // The recruit entry on the home starts PublishInfoActivity; next() fails if any other
        // screen was started.
        home.findViewById(R.id.rl_recruit).performClick();
        PublishInfoActivity first = next(PublishInfoActivity.class);
        pickAddress(first, "1号楼");
        publish(first, "搬家", "2");
        // Confirming the success dialog leads on to the published-info list, which next() builds.
        clickDialogOk();
        QueryPublishedInfoActivity list = next(QueryPublishedInfoActivity.class);
        // The list loads from the server, so wait until the first entry has been laid out as a
        // row.
        TestServer.waitFor(() -> rows(list, R.id.rv_info) == 1);

        list.findViewById(R.id.tv_publish).performClick();
        // The intent is kept so the second screen's result can be handed back to the list under
        // the same request.
        Intent publishIntent = shadowOf(app).getNextStartedActivity();
        PublishInfoActivity second = Robolectric.buildActivity(PublishInfoActivity.class, publishIntent).setup().get();
        pickAddress(second, "2号楼");
        second.findViewById(R.id.rl_publish).performClick();
        // Empty content is refused with a toast before anything is sent, so no entry is stored by
        // this tap.
        assertEquals("请输入服务内容", ShadowToast.getTextOfLatestToast());
        Thread.sleep(850); // the screen drops a second tap within 800 ms
        publish(second, "保洁", "3");
        clickDialogOk();
        // After the dialog's OK the publish screen finishes and leaves a result intent behind.
        assertTrue(second.isFinishing());
        // Robolectric does not return results between built activities, so the result is delivered
        // by hand and the list reloads to two rows.
        shadowOf(list).receiveResult(publishIntent, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        TestServer.waitFor(() -> rows(list, R.id.rv_info) == 2);
        // Newest first: the cleaning entry is row 0 and the earlier moving entry row 1; each reads
        // content, two spaces, the count and 人.
        assertEquals("保洁  3人", rowText(list, R.id.rv_info, 0, R.id.tv_type));
        assertEquals("搬家  2人", rowText(list, R.id.rv_info, 1, R.id.tv_type));
        // The store keeps publish order, so index 0 is moving and index 1 is cleaning, with the
        // detail typed in the picker as its address.
        assertEquals(2, server.store().infoEntries.size());
        assertEquals("2号楼", server.store().infoEntries.get(1).get("address").getAsString());

        // Id of the moving entry, published first.
        String moving = server.store().infoEntries.get(0).get("id").getAsString();
        InfoArea.take(server, moving, "王师傅", "13900000002");
        InfoArea.take(server, moving, "李师傅", "13900000003");
        // Row 1 is the moving entry because the list shows the newest first.
        row(list, R.id.rv_info, 1).performClick();
        PublishedInfoDetailsActivity details = next(PublishedInfoDetailsActivity.class);
        // Both takers must be listed before checking, as the details load asynchronously.
        TestServer.waitFor(() -> rows(details, R.id.rv_info) == 2);
        TestServer.waitFor(() -> text(details, R.id.tv_type).equals("搬家  2人"));
        assertEquals("已接单2人", text(details, R.id.tv_getoffer_people_num));
        assertEquals("服务状态：展示中", text(details, R.id.tv_status));
        // The second worker to take the entry appears in the second row.
        assertEquals("李师傅", rowText(details, R.id.rv_info, 1, R.id.tv_user));
        Thread.sleep(850);
        // Remembering the current popup lets the wait tell a new one apart from any older one.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        row(details, R.id.rv_info, 1).findViewById(R.id.iv_contact_master).performClick();
        TestServer.waitFor(() -> shadowOf(app).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The contact popup shows the phone number the worker gave when taking the entry.
        assertEquals("13900000003", ((TextView) popup.getContentView().findViewById(R.id.tv_phone)).getText().toString());
        server.stop();
    }

    @Test
    public void publishRefusesNoLoginNoLocationAndABadHeadCount() throws Exception {
        // The server starts but no one signs in yet, so the first tap meets the login check.
        server = TestServer.start();
        PublishInfoActivity publish = Robolectric.buildActivity(PublishInfoActivity.class).setup().get();
        publish.findViewById(R.id.rl_publish).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the tap opens the login screen.
        assertEquals(DLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        TestServer.login(server, "13800000001");
        publish.findViewById(R.id.rl_publish).performClick();
        // Once signed in, publishing is still refused while no location fix is stored.
        assertEquals("未获取到您的定位坐标，请检查定位服务是否开启！", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.rl_address).performClick();
        // The address picker is also refused, with a dialog instead of a toast, and opens no
        // screen.
        assertEquals("未定位到您的位置，请稍后再试！", dialogText());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the home's location fix stores these
        app.getSharedPreferences("load_cache", 0).edit().putString("mCity", "上海市").putString("mStreet", "人民广场")
                .putString("mLongtitude", "121.4737").putString("mLatitude", "31.2304").commit();
        // With the fix stored, the picker now opens and returns an address.
        pickAddress(publish, "1号楼");
        ((EditText) publish.findViewById(R.id.et_content)).setText("修水管");
        ((EditText) publish.findViewById(R.id.et_people_num)).setText("两");
        // Pause past the tap window after the earlier publish tap, so this one is not dropped.
        Thread.sleep(850);
        publish.findViewById(R.id.rl_publish).performClick();
        // A head count that is not digits is refused with a toast, and nothing reaches the store.
        TestServer.waitFor(() -> "请输入正确的需求人数".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().infoEntries.isEmpty());
        server.stop();
    }

    @Test
    public void listStartsEmptyThenGoesBackAMonth() throws Exception {
        server = TestServer.start();
        TestServer.login(server, "13800000001");
        QueryPublishedInfoActivity empty = Robolectric.buildActivity(QueryPublishedInfoActivity.class).setup().get();
        // With nothing published the list shows its empty-state views.
        TestServer.waitFor(() -> empty.findViewById(R.id.ll_noDataInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_nodata).getVisibility());

        release("搬家", "2");
        release("保洁", "1");
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Backdating the moving entry by one month leaves only the cleaning entry in the current
        // month.
        server.store().infoEntries.get(0).addProperty("releaseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastMonth.getTime()));
        // A fresh list loads the current month only.
        QueryPublishedInfoActivity list = Robolectric.buildActivity(QueryPublishedInfoActivity.class).setup().get();
        // The link to the previous month appears once the current month has run out.
        TestServer.waitFor(() -> list.findViewById(R.id.tv_look_month_de).getVisibility() == View.VISIBLE);
        assertEquals(1, rows(list, R.id.rv_info));
        // The link text is 查看, three spaces, the month as yyyy-MM, three spaces, 订单.
        assertEquals("查看   " + new SimpleDateFormat("yyyy-MM").format(lastMonth.getTime()) + "   订单", text(list, R.id.tv_look_month_de));
        // Opening the previous month appends its entries, so the moving entry becomes row 1 below
        // cleaning.
        list.findViewById(R.id.tv_look_month_de).performClick();
        TestServer.waitFor(() -> rows(list, R.id.rv_info) == 2);
        assertEquals("搬家  2人", rowText(list, R.id.rv_info, 1, R.id.tv_type));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_bottom).getVisibility());
        server.stop();
    }

    @Test
    public void loadingMoreStaysInTheMonthUntilItsLastPage() throws Exception {
        server = TestServer.start();
        TestServer.login(server, "13800000001");
        // Twelve entries, two more than the first page of ten holds.
        for (int i = 0; i < 12; i++) {
            release("搬家", "2");
        }
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Backdating one entry leaves eleven in the current month.
        server.store().infoEntries.get(0).addProperty("releaseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastMonth.getTime()));
        QueryPublishedInfoActivity list = Robolectric.buildActivity(QueryPublishedInfoActivity.class).setup().get();
        RecyclerView entries = list.findViewById(R.id.rv_info);
        // The adapter count is used here, not laid-out rows, since ten rows need not all be on
        // screen.
        TestServer.waitFor(() -> entries.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) list.findViewById(R.id.sr_refreshlayout_notice)).autoLoadMore();
        // Loading more brings in the eleventh entry and ends the month, so the previous-month link
        // shows.
        TestServer.waitFor(() -> list.findViewById(R.id.tv_look_month_de).getVisibility() == View.VISIBLE);
        // 10 + 1 = 11: the backdated entry is not pulled in by loading more.
        assertEquals(11, entries.getAdapter().getItemCount());
        assertEquals("查看   " + new SimpleDateFormat("yyyy-MM").format(lastMonth.getTime()) + "   订单", text(list, R.id.tv_look_month_de));
        server.stop();
    }

    @Test
    public void takingAnEntryDownStopsWorkersTakingIt() throws Exception {
        server = TestServer.start();
        TestServer.login(server, "13800000001");
        release("搬家", "2");
        release("保洁", "1");
        // Id of the cleaning entry, published second and so shown first.
        String cleaning = server.store().infoEntries.get(1).get("id").getAsString();
        QueryPublishedInfoActivity list = Robolectric.buildActivity(QueryPublishedInfoActivity.class).setup().get();
        TestServer.waitFor(() -> rows(list, R.id.rv_info) == 2);
        // Row 0 is the cleaning entry; its take-down button opens a confirm dialog.
        row(list, R.id.rv_info, 0).findViewById(R.id.tv_drop_service).performClick();
        clickDialogOk(); // 确认下架
        // In the store, status 0 marks the entry as taken down.
        TestServer.waitFor(() -> server.store().infoEntries.get(1).get("status").getAsInt() == 0);
        // A second dialog reports the result; closing it updates the row.
        TestServer.waitFor(() -> dialogText().equals("已下架该服务"));
        clickDialogOk();
        TestServer.waitFor(() -> rowText(list, R.id.rv_info, 0, R.id.tv_status).equals("服务状态：已下架"));
        // A taken-down row hides its take-down button, while the other row keeps showing.
        assertEquals(View.GONE, row(list, R.id.rv_info, 0).findViewById(R.id.tv_drop_service).getVisibility());
        assertEquals("服务状态：展示中", rowText(list, R.id.rv_info, 1, R.id.tv_status));
        // The stub refuses a worker taking an entry that has been taken down, returning null.
        assertNull(InfoArea.take(server, cleaning, "王师傅", "13900000002"));
        server.stop();
    }

    @Test
    public void aWorkersTakingNoticeOpensTheEntry() throws Exception {
        server = TestServer.start();
        TestServer.login(server, "13800000001");
        release("搬家", "2");
        release("保洁", "1");
        // The moving entry (index 0) is taken, which produces a notice for the publisher.
        InfoArea.take(server, server.store().infoEntries.get(0).get("id").getAsString(), "王师傅", "13900000002");
        DNoticeActivity notices = Robolectric.buildActivity(DNoticeActivity.class).setup().get();
        // Wait for the notice row and its click area, since the rows fill in asynchronously.
        TestServer.waitFor(() -> rows(notices, R.id.rv_bill) > 0 && row(notices, R.id.rv_bill, 0).findViewById(R.id.rl_click) != null);
        assertEquals("师傅已接单", rowText(notices, R.id.rv_bill, 0, R.id.tv_title));
        // Tapping the notice opens that entry's details screen.
        row(notices, R.id.rv_bill, 0).findViewById(R.id.rl_click).performClick();
        PublishedInfoDetailsActivity details = next(PublishedInfoDetailsActivity.class);
        // Only one worker has taken it, so exactly one row is expected.
        TestServer.waitFor(() -> text(details, R.id.tv_type).equals("搬家  2人") && rows(details, R.id.rv_info) == 1);
        assertEquals("已接单1人", text(details, R.id.tv_getoffer_people_num));
        assertEquals("王师傅", rowText(details, R.id.rv_info, 0, R.id.tv_user));
        server.stop();
    }

    @Test
    public void broadcastOrderDetailGivesThePhoneUntilTheWorkerTakesItDown() throws Exception {
        server = TestServer.start();
        // login returns the user as JSON; the userId owns the broadcasts below.
        String userId = TestServer.login(server, "13800000001").get("userId").getAsString();
        InfoArea.broadcast(server, userId, service("开锁", 31.2304, "13900000006"), "20");
        // The last argument shows as the fee, so 0.5 reads ￥0.50; the id is kept to take this
        // service down later.
        String repairs = InfoArea.broadcast(server, userId, service("水电维修", 31.24, "13900000005"), "0.5");
        // Puts the user at 31.2304, 121.4737, the same point as the lock service.
        app.getSharedPreferences("load_cache", 0).edit().putString("Latitude", "31.2304").putString("Longitude", "121.4737").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions and a high-accuracy location mode let the screen treat location as
        // available.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // the information tab of the order lists (OrderListActivity's first page)
        AppCompatActivity orders = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is hosted in a bare activity and committed at once so its views exist.
        orders.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InfoOrderFragment()).commitNow();
        TestServer.waitFor(() -> ((RecyclerView) orders.findViewById(R.id.rv_peisong)).getAdapter().getItemCount() == 2);
        // Opening row 0 leads to the repairs service, as the wait below shows.
        row(orders, R.id.rv_peisong, 0).findViewById(R.id.ll_click).performClick();
        InfoDetailActivity detail = next(InfoDetailActivity.class);
        TestServer.waitFor(() -> text(detail, R.id.tv_content).equals("水电维修"));
        // Scope 5公里 plus distance: 31.24 − 31.2304 = 0.0096° of latitude at the same longitude,
        // about 1.07 km, shown as 1.1km.
        assertEquals("5公里 (距我1.1km)", text(detail, R.id.tv_distance));
        assertEquals("￥0.50", text(detail, R.id.tv_fee));
        assertEquals("待支付", text(detail, R.id.tv_status));

        // The popup held before the tap is remembered so the wait needs a new one.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        detail.findViewById(R.id.ll_call).performClick();
        TestServer.waitFor(() -> shadowOf(app).getLatestPopupWindow() != before);
        assertEquals("13900000005", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_phone)).getText().toString());

        server.store().broadcasts.get(repairs).addProperty("status", 0); // the worker takes it down
        // Pause past the tap window before tapping call again.
        Thread.sleep(850);
        detail.findViewById(R.id.ll_call).performClick();
        // A second call tap asks the server again and now gets the take-down dialog.
        TestServer.waitFor(() -> dialogText().startsWith("抱歉！此条信息刚刚被师傅下架"));
        server.stop();
    }

    /**
     * Builds a broadcast service body; longitude is fixed at the user's, so distance comes from
     * latitude alone.
     */
    private static JsonObject service(String content, double latitude, String phone) {
        JsonObject s = new JsonObject();
        s.addProperty("serviceContent", content);
        s.addProperty("servicePrice", "80元/次");
        s.addProperty("serviceType", 0);
        s.addProperty("serviceScope", "5公里");
        s.addProperty("serviceDescription", "上门服务");
        s.addProperty("workerPhoneNumber", phone);
        s.addProperty("latitude", latitude);
        s.addProperty("longitude", 121.4737);
        return s;
    }

    /** Publishes through the app's own call, as PublishInfoActivity sends it. */
    private void release(String content, String count) throws Exception {
        // The size before the call lets the wait below require exactly one new entry; the callback
        // ignores the reply.
        int before = server.store().infoEntries.size();
        AppApi.getInstance().publishService("{\"address\": \"1号楼\", \"latitude\": \"31.23\", \"longitude\": \"121.47\", \"positionAddress\": \"人民广场\", "
                + "\"serviceContent\": \"" + content + "\", \"serviceCount\": \"" + count + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }
        });
        // The request is asynchronous, so wait until the server has stored the entry.
        TestServer.waitFor(() -> server.store().infoEntries.size() == before + 1);
    }

    /**
     * Starts the server and signs in before building the home, which reads the signed-in state.
     */
    private DHomeActivity home() throws Exception {
        server = TestServer.start();
        String userId = TestServer.login(server, "13800000001").get("userId").getAsString();
        server.store().users.get(userId).addProperty("hasPassword", true); // no delayed hint to set one
        return Robolectric.buildActivity(DHomeActivity.class).setup().get();
    }

    /** Picks the first place the address picker offers and adds the detail. */
    private void pickAddress(PublishInfoActivity publish, String detail) throws Exception {
        publish.findViewById(R.id.rl_address).performClick();
        // The intent the address tap started; it is also the request the result is delivered
        // under.
        Intent pick = shadowOf(app).getNextStartedActivity();
        DSelectAddressActivity picker = Robolectric.buildActivity(DSelectAddressActivity.class, pick).setup().get();
        // Wait for the candidate places to load before choosing the first.
        TestServer.waitFor(() -> rows(picker, R.id.rv_address) > 0);
        row(picker, R.id.rv_address, 0).findViewById(R.id.rl_click).performClick();
        ((EditText) picker.findViewById(R.id.et_detail)).setText(detail);
        picker.findViewById(R.id.tv_confirm).performClick();
        // Hands the picker's result back to the publish screen, filling in its address.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void publish(PublishInfoActivity publish, String content, String count) throws Exception {
        ((EditText) publish.findViewById(R.id.et_content)).setText(content);
        ((EditText) publish.findViewById(R.id.et_people_num)).setText(count);
        // The previous dialog is remembered so the wait needs a new, showing dialog that has an OK
        // button.
        Dialog before = ShadowDialog.getLatestDialog();
        publish.findViewById(R.id.rl_publish).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
    }

    /** The text of the latest ToastDialog / ToastDialogNoTitle ("" for another dialog). */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields "" when there is no dialog or it has no tv_content view.
        TextView content = dialog == null ? null : dialog.findViewById(R.id.tv_content);
        return content == null ? "" : content.getText().toString();
    }

    private static void clickDialogOk() {
        // Assumes the latest dialog has an OK button; callers wait for one first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Checks that the next started activity is of the given class, then builds it from that
     * intent.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int rows(Activity a, int list) {
        // Child count is laid-out rows, which can be fewer than the adapter's items.
        return ((RecyclerView) a.findViewById(list)).getChildCount();
    }

    private static View row(Activity a, int list, int i) {
        // Child index i, which matches adapter position only while the list is scrolled to the
        // top.
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    private static String rowText(Activity a, int list, int i, int id) {
        return ((TextView) row(a, list, i).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
