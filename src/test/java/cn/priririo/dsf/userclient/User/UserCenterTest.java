/*
 * Drives the user centre, the profile editor, the city picker, the wallet with its bills and the
 * withdrawal flow through real screens on Robolectric, against a local API server started fresh
 * for each test. Each test taps a view, then uses started() or screen() to pull the next launched
 * intent from the application's queue and build that screen from it. It then polls with
 * TestServer.waitFor until the server's answer shows, and finally checks the server's store.
 * Results from child screens are handed back by feeding their result intent to the parent's
 * shadow. pick(), row() and find() walk view trees to reach picker wheels, list rows and labelled
 * buttons.
 */
package cn.priririo.dsf.userclient.User;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Contact.DLocationActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DBillActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DBillDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DEditInfoActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DIndustryActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DMoneyActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DUserCenterActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw.DWithdrawThreeActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw.DWithdrawLimitActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw.DWithdrawManaActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw.DWithdrawMoneyActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw.DWithdrawSettingActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.UI.DHomeActivity;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.IntStream;

import stubserver.ApiServer;
import stubserver.WalletArea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19-22: the user centre and its profile, the city picked from the indexed list, the wallet
 * and its bills, withdrawals.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Set up in setUp and stopped in tearDown, so no store state carries over from one test to the
     * next.
     */
    private ApiServer server;
    /**
     * Id of the account signed in with 13800000001, used as the key into the store's users,
     * balances, bills and withdrawals.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Signing in before each test means store lookups by userId resolve from the first line of
        // every test.
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editProfileFromTheDrawerThenPickACity() throws Exception {
        DHomeActivity home = Robolectric.buildActivity(DHomeActivity.class).setup().get();
        home.findViewById(R.id.rl_user).performClick();
        // screen() waits for the intent that the drawer tap queued, so the centre is built with
        // the extras the home put on it.
        ActivityController<DUserCenterActivity> centre = screen(DUserCenterActivity.class);
        TextView name = centre.get().findViewById(R.id.tv_username);
        // The seeded nickname follows the phone's last four digits, so 13800000001 shows the name
        // ending in 0001.
        TestServer.waitFor(() -> name.getText().toString().equals("用户0001"));

        centre.get().findViewById(R.id.tv_edit).performClick();
        DEditInfoActivity edit = screen(DEditInfoActivity.class).get();
        EditText nameField = edit.findViewById(R.id.ed_name);
        // Waiting until the loaded profile is on screen keeps its late arrival from overwriting
        // the name typed next.
        TestServer.waitFor(() -> text(edit, R.id.tv_sex).equals("未知"));
        nameField.setText("");
        edit.findViewById(R.id.tv_finish).performClick();
        // With a blank nickname the finish tap stops at a toast, and no save reaches the server.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        nameField.setText("小王");

        // the photo: the picker answers with a cropped image
        edit.findViewById(R.id.rl_photo).performClick();
        // The class-name prefix matches whichever picker screen the image library launches.
        Intent picker = started("com.luck.picture");
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 8×8 PNG gives the upload actual bytes, which are compared byte for byte with
            // the server's copy further down.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCutPath(photo.getPath());
        // The plain path and the crop path point to the same file, so whichever one the screen
        // reads, the upload carries these bytes.
        media.setCut(true);
        Intent picked = PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
        // Delivering the library-built result to the editor through its shadow runs its
        // onActivityResult as if the picker had returned.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, picked);

        // the gender from the picker's wheel
        edit.findViewById(R.id.rl_edit_sex).performClick();
        // Wheel item 1 is the second option, which the store later holds as sex "2".
        pick(1);
        assertEquals("女", text(edit, R.id.tv_sex));

        // the industry from its list
        edit.findViewById(R.id.rl_edit_hangye).performClick();
        Intent industries = started(DIndustryActivity.class);
        DIndustryActivity industry = Robolectric.buildActivity(DIndustryActivity.class, industries).setup().get();
        RecyclerView list = industry.findViewById(R.id.rv_dindustry_list);
        // The list loads asynchronously, so the test waits both for all six industries and for the
        // wanted row to be bound to a view.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 6 && row(list, "金融") != null);
        row(list, "金融").performClick();
        // The industry screen's result intent goes back to the editor under the intent that
        // launched it, so the request code matches.
        shadowOf(edit).receiveResult(industries, Activity.RESULT_OK, shadowOf(industry).getResultIntent());
        assertEquals("金融", text(edit, R.id.tv_edit_work));

        Thread.sleep(850); // the screen ignores taps closer than 800 ms
        edit.findViewById(R.id.tv_finish).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.store().users.get(userId);
        assertEquals("小王", stored.get("nickName").getAsString());
        assertEquals("2", stored.get("sex").getAsString());
        // The chosen industry is saved by its id, 3, not by its label.
        assertEquals("3", stored.get("industryId").getAsString());
        String avatarId = stored.get("avatarId").getAsString();
        // The avatar fetched back through getImage must equal the PNG written above, so the upload
        // stores the file unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                new URL(server.url() + "/common/getImage?fileId=" + avatarId).openStream().readAllBytes());

        // Pausing and resuming the centre makes it load the profile again and show the saved name
        // and industry.
        centre.pause().resume();
        TestServer.waitFor(() -> name.getText().toString().equals("小王"));
        assertEquals("金融", text(centre.get(), R.id.tv_job));
        // a centre left before the profile, with its photo, answers
        synchronized (server.store()) {
            // While this test holds the store's lock, the screen's requests get no answer until it
            // has been destroyed.
            Robolectric.buildActivity(DUserCenterActivity.class).setup().pause().stop().destroy();
        }
        Thread.sleep(500);
        // The sleep and idle let those late answers run against the destroyed screen; the test
        // goes on only if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();

        // back on the home: the city picker, its index bar, a city
        synchronized (server.store()) { // two cities whose names read alike (taizhoushi)
            server.store().seedList("cities").add(JsonParser.parseString("{\"code\": \"321200\", \"name\": \"泰州市\", \"level\": \"2\"}"));
            server.store().seedList("cities").add(JsonParser.parseString("{\"code\": \"331000\", \"name\": \"台州市\", \"level\": \"2\"}"));
        }
        home.findViewById(R.id.tv_location).performClick();
        Intent cities = started(DLocationActivity.class);
        DLocationActivity location = Robolectric.buildActivity(DLocationActivity.class, cities).setup().get();
        RecyclerView cityList = location.findViewById(R.id.contactList);
        // More than 16 items means the seeded cities and their letter headers have arrived, not
        // just a partial list.
        TestServer.waitFor(() -> cityList.getAdapter() != null && cityList.getAdapter().getItemCount() > 16);
        cityList.scrollToPosition(cityList.getAdapter().getItemCount() - 1);
        // Scrolling to the end and idling lays out the last rows, where the two added cities sit.
        shadowOf(Looper.getMainLooper()).idle();
        for (String alike : new String[]{"泰州市", "台州市"}) {
            // Each of the two like-sounding cities must sit in exactly one visible row, so they
            // are neither merged nor shown twice.
            assertEquals(alike, 1, IntStream.range(0, cityList.getChildCount())
                    .filter(i -> find(cityList.getChildAt(i), TextView.class, alike) != null).count());
        }
        View bar = location.findViewById(R.id.letter_view);
        // The index bar is split into 27 equal cells; a touch at 7.5 cells lands in the middle of
        // the eighth cell, which is H when A comes first.
        float cell = bar.getHeight() / 27f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                bar.getWidth() / 2f, cell * 7.5f, 0)); // "H"
        shadowOf(Looper.getMainLooper()).idle();
        int first = ((LinearLayoutManager) cityList.getLayoutManager()).findFirstVisibleItemPosition();
        // After the jump, the first visible item is the H header itself, not a city below it.
        assertEquals("H", ((TextView) cityList.getLayoutManager().findViewByPosition(first)).getText().toString());
        row(cityList, "杭州市").performClick();
        assertTrue(location.isFinishing());
        // The picker finishes with the city in its result, and the home shows it once that result
        // is delivered.
        shadowOf(home).receiveResult(cities, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        assertEquals("杭州市", text(home, R.id.tv_location));
    }

    @Test
    public void walletShowsTheBalanceAndBillsPageByPage() throws Exception {
        String[][] kinds = {{"redpackage", "红包奖励"}, {"storepayback", "商店订单退款"},
                {"visitFeeBack", "上门费退回"}};
        for (int i = 0; i < 12; i++) {
            // Twelve credits of 1.50 up to 12.50, cycling through three kinds: 78 + 12 × 0.50 =
            // 84, the balance awaited below.
            WalletArea.credit(server, userId, (i + 1) + ".50", kinds[i % 3][0], kinds[i % 3][1]);
        }
        DHomeActivity home = Robolectric.buildActivity(DHomeActivity.class).setup().get();
        home.findViewById(R.id.rl_wallet).performClick();
        DMoneyActivity wallet = screen(DMoneyActivity.class).get();
        TextView balance = wallet.findViewById(R.id.tv_balance);
        TestServer.waitFor(() -> balance.getText().toString().equals("84.00"));
        assertEquals(0, new BigDecimal("84").compareTo(server.store().balances.get(userId)));

        wallet.findViewById(R.id.tv_bill).performClick();
        DBillActivity bills = screen(DBillActivity.class).get();
        RecyclerView list = bills.findViewById(R.id.rv_bill);
        // Bills come ten to a page, so the first load shows ten bills plus a footer row.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11); // ten bills and the footer
        // The newest bill, credit i = 11, is 12.50 of kind 11 % 3 = 2, the third kind.
        assertEquals("+12.50", text(row(list, "上门费退回", 0), R.id.tv_num));
        list.scrollToPosition(10); // the footer asks for the next page
        // The second page brings the last two bills: 12 bills plus the footer gives 13 items.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(11);
        // Position 11 holds the oldest credit, i = 0: 1.50 of the first kind.
        assertEquals("+1.50", text(row(list, "红包奖励", 11), R.id.tv_num));

        // the kind picker: shop bills only; then the spending tab, which has none
        bills.findViewById(R.id.tv_all_type).performClick();
        // Item 1 on the kind wheel is shop refunds: credits i = 1, 4, 7 and 10, which gives four
        // bills plus the footer.
        pick(1);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 5);
        for (int i = 0; i < 4; i++) {
            assertEquals("商店订单退款", text(list.getLayoutManager().findViewByPosition(i), R.id.tv_type));
        }
        bills.findViewById(R.id.tv3).performClick();
        TestServer.waitFor(() -> bills.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        // With no spending bills, only the footer row is left, alongside the empty-state view.
        assertEquals(1, list.getAdapter().getItemCount());
        bills.findViewById(R.id.tv1).performClick();
        // Going back to the first tab still filters to shop refunds, so the kind choice survives
        // tab switches.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 5 && row(list, "商店订单退款") != null);

        row(list, "商店订单退款").performClick();
        DBillDetailActivity shown = screen(DBillDetailActivity.class).get();
        // The first shop row is credit i = 10, which is also the store's bill at index 10, so its
        // number and date can be checked against the detail screen.
        JsonObject stored = server.store().bills.get(userId).get(10);
        assertEquals("+11.50", text(shown, R.id.tv_money));
        assertEquals(stored.get("detailNo").getAsString(), text(shown, R.id.tv_orderno));
        assertEquals(stored.get("createDate").getAsString(), text(shown, R.id.tv_time));
    }

    @Test
    public void withdrawToWeChatWithinItsLimitsOnceAWeek() throws Exception {
        verifyWithPaymentPassword();
        // A 6000 credit covers one withdrawal and leaves room to go over the 5000 single limit.
        WalletArea.credit(server, userId, "6000", "divideinfo", "分成奖励");
        synchronized (server.store()) { // the user signed in with WeChat once (the sign-in stand-in)
            // The store's wechat map ties this account name to the user, and the flag marks the
            // user as bound, so the settings rows show a linked account.
            server.store().wechat.put("wx_7f3a", userId);
            server.store().users.get(userId).addProperty("ifBindWechat", true);
        }
        noUnpaidOrders();
        Intent toWallet = new Intent(RuntimeEnvironment.getApplication(), DMoneyActivity.class);
        // The wallet is built directly from an intent, not from the home.
        DMoneyActivity wallet = Robolectric.buildActivity(DMoneyActivity.class, toWallet).setup().get();
        wallet.findViewById(R.id.rl_bank).performClick();
        Intent toSettings = started(DWithdrawSettingActivity.class);
        DWithdrawSettingActivity settings;
        synchronized (server.store()) { // the account's answer comes after a first tap on the Alipay row
            settings = Robolectric.buildActivity(DWithdrawSettingActivity.class, toSettings).setup().get();
            settings.findViewById(R.id.rl_ali).performClick();
        }
        // The test waits for the account answer, then checks that both rows were set correctly
        // despite the early tap.
        TestServer.waitFor(() -> text(settings, R.id.tv_wechat).equals("微信账号(wx_7f3a)"));
        assertEquals("去管理", text(settings, R.id.tv_action_wechat));
        assertEquals("去绑定", text(settings, R.id.tv_action_ali));
        Thread.sleep(850); // the screen ignores taps closer than 800 ms
        settings.findViewById(R.id.rl_wechat).performClick();
        DWithdrawManaActivity account = screen(DWithdrawManaActivity.class).get();
        TestServer.waitFor(() -> text(account, R.id.tv_account).equals("微信账号(wx_7f3a)"));

        Thread.sleep(850); // the wallet ignores taps closer than 800 ms
        wallet.findViewById(R.id.iv_withdraw).performClick();
        DWithdrawThreeActivity ways = screen(DWithdrawThreeActivity.class).get();
        Thread.sleep(600); // a repeated launch of one screen within 500 ms is dropped
        ways.findViewById(R.id.rl_wechat).performClick();
        DWithdrawMoneyActivity money = screen(DWithdrawMoneyActivity.class).get();
        // The withdrawal screen shows the bound account as the destination before any amount is
        // typed.
        TestServer.waitFor(() -> text(money, R.id.tv_bank).equals("微信(wx_7f3a)"));
        money.findViewById(R.id.tv_limit).performClick();
        DWithdrawLimitActivity limits = screen(DWithdrawLimitActivity.class).get();
        // The limits come from the server: at most 5000 and at least 1 per withdrawal.
        TestServer.waitFor(() -> text(limits, R.id.tv_max).equals("单笔最高提现5000元"));
        assertEquals("单笔最低提现1元", text(limits, R.id.tv_min));

        EditText amount = money.findViewById(R.id.et_money);
        amount.setText("5001");
        money.findViewById(R.id.tv_withdrew).performClick();
        // 5001 is over the 5000 limit and is refused on the screen before the password dialog
        // opens.
        assertEquals("提现金额超出最大限额", ShadowToast.getTextOfLatestToast());
        Thread.sleep(850);
        amount.setText("20");
        money.findViewById(R.id.tv_withdrew).performClick();
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.et_pay_password);
        password.setText("135791");
        // Typing six digits into the dialog submits them without a tap; the wrong one is rejected
        // by the server with a toast.
        TestServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("135790");
        Withdraw_Activity result = screen(Withdraw_Activity.class).get();
        TestServer.waitFor(() -> text(result, R.id.tv_withdrew_back).equals("微信(wx_7f3a)"));
        // The correct password completes the withdrawal: 6000 − 20 leaves 5980 in the store.
        assertEquals(0, new BigDecimal("5980").compareTo(server.store().balances.get(userId)));

        // The amount screen closes after success, while the list of ways stays, so it can be
        // tapped again.
        assertTrue(money.isFinishing());
        ways.findViewById(R.id.rl_wechat).performClick();
        DWithdrawMoneyActivity again = screen(DWithdrawMoneyActivity.class).get();
        TestServer.waitFor(() -> text(again, R.id.tv_bank).equals("微信(wx_7f3a)")
                && text(again, R.id.tv_balance).startsWith("可提现金额5980"));
        ((EditText) again.findViewById(R.id.et_money)).setText("20");
        again.findViewById(R.id.tv_withdrew).performClick();
        // The second request within the week is refused, and the store still holds one withdrawal.
        assertEquals("每周仅可提现一次哦", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().withdrawals.get(userId).size());
    }

    /** The user verified the real name and set a payment password (the screens of other jobs). */
    private void verifyWithPaymentPassword() {
        // Store changes are made under its lock, because the server thread reads the same objects.
        synchronized (server.store()) {
            JsonObject user = server.store().users.get(userId);
            user.addProperty("realnameAuth", "1");
            user.addProperty("userName", "王小明");
            user.addProperty("hasCashPassword", true);
            server.store().cashPasswords.put(userId, "135790");
        }
    }

    /**
     * The wallet checks for unpaid orders before a withdrawal. The order area answers
     * that; where it is not in the build yet, the user has none.
     */
    private void noUnpaidOrders() {
        try {
            // route throws IllegalStateException when that path already has an answer, and the
            // existing answer is kept.
            server.route("/api/order/getWaitPayOrder", req -> ApiServer.ok(new JsonArray()));
        } catch (IllegalStateException ordersAreaAnswers) {
            // the order area's own answer is used
        }
    }

    /** The next screen of that class started, created, started and resumed. */
    private static <T extends Activity> ActivityController<T> screen(Class<T> type) throws InterruptedException {
        // setup() runs create, start and resume on the screen built from the awaited intent.
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The next screen of that class (or class name prefix) started, waiting for it; others are passed over. */
    private static Intent started(Object screen) throws InterruptedException {
        // A Class is matched by its full name; a String is used as a prefix, so one call can match
        // any screen of a package.
        String name = screen instanceof Class ? ((Class<?>) screen).getName() : (String) screen;
        Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            // Each poll drains the started-activity queue, so intents that don't match are
            // consumed and can't be returned later.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().startsWith(name)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Only the first match is returned; if none arrives, the result rests on waitFor's own
        // timeout handling.
        return found[0];
    }

    /** Turns the open picker's wheel to that item and confirms. */
    private static void pick(int item) {
        // Only the most recently shown dialog is searched, so the picker must be the latest one
        // open.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) find(root, WheelView.class, null)).setCurrentItem(item);
        // The confirm button is found by its label, not by an id.
        find(root, TextView.class, "确定").performClick();
    }

    /** The first row of a list that shows that text. */
    private static View row(RecyclerView list, String text) {
        return row(list, text, -1);
    }

    /** The row of a list that shows that text, at that position (-1: any). */
    private static View row(RecyclerView list, String text, int position) {
        // Idling the main looper first applies pending adapter updates, so the rows are bound
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The position is checked against the adapter position, not the child index, so
            // scrolled lists still match correctly.
            boolean at = position < 0 || list.getChildAdapterPosition(row) == position;
            if (at && find(row, TextView.class, text) != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * Searches depth first, parent before children, and returns the first view of that type whose
     * text equals the given text; a null text matches any instance. A non-null text needs a
     * TextView type for the cast.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
