/*
 * Robolectric tests walk the settings flows from the home screen's drawer against a stub API
 * server. Each test logs a user in and then checks both the text on screen and the server's store.
 * Screens started by a tap are taken from the started-activity queue by nextIntent. That method
 * asserts the class and then idles the looper past a screen's reopen guard. open() and
 * controller() build these screens and record their controllers, so tearDown can pause, stop and
 * destroy each one before the server stops. Reads and writes of the store are done while holding
 * the store's lock, and slowly() waits out a screen's 800 ms guard between taps.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory.Destory_Account_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory.Destory_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory.Destory_Investigate_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory.Destory_Number_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Emergency.AddEmergency_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Emergency.EmergencyContact_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Emergency.Redact_Emergen_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.AginPassWord_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.ForgetPassWord_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.NewPayment_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.OldPayment_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.VerificationPhone_Activity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.Verification_Status_Activity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings, each part from the settings screen opened from the home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String PHONE = "13800000001";
    private static final String NEW_PHONE = "13900000002";
    private ApiServer server;
    private JsonObject user;
    private String userId;
    /**
     * Every controller built by open() or controller(), kept in order for tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The login response is kept whole because one test later reads its token.
        user = TestServer.login(server, PHONE);
        userId = user.get("userId").getAsString();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            try {
                // A screen that has already finished can throw here; the exception is ignored so
                // the remaining controllers and the server are still shut down.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        server.stop();
    }

    @Test
    public void changesThePhoneWithCodesToTheOldAndTheNewNumber() throws Exception {
        ActivityController<Account_Security_Activity> security = security();
        security.get().findViewById(R.id.rl_account_security).performClick();
        Activity change = next(Change_Phone_Activity.class);
        // The phone is filled in after the screen loads the user, so the test polls for it instead
        // of asserting at once.
        TestServer.waitFor(() -> text(change, R.id.tv_phone_number).equals("当前绑定手机号：" + PHONE));
        change.findViewById(R.id.btn_change_phone).performClick();

        Activity old = next(Change_VerificationActivity.class);
        TestServer.waitFor(() -> text(old, R.id.tv_send_number).endsWith(PHONE));
        old.findViewById(R.id.tv_yzm).performClick();
        TestServer.waitFor(() -> text(old, R.id.tv_yzm).startsWith("重新发送"));
        // server.lastCode gives the code the stub server issued for that number.
        type(old, R.id.edt_verifcation_number, server.lastCode(PHONE));
        old.findViewById(R.id.btn_verification_phone_next).performClick();

        Activity fresh = next(Finish_Verification_Activity.class);
        // Seven digits are expected to be refused as a phone number before any code is sent.
        type(fresh, R.id.edt_new_phonenumber, "1390000");
        fresh.findViewById(R.id.tv_yancheng_code).performClick();
        TestServer.waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        type(fresh, R.id.edt_new_phonenumber, NEW_PHONE);
        type(fresh, R.id.edt_yanzheng_code, "1");
        // This sends a wrong code ("1"); the dropped tap follows within 800 ms.
        slowly(() -> fresh.findViewById(R.id.btn_finish_next).performClick());
        // a tap within 800 ms of one on the other control is dropped and leaves its control enabled
        fresh.findViewById(R.id.tv_yancheng_code).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fresh.findViewById(R.id.tv_yancheng_code).isEnabled());
        // The mirror case: after a code request, an immediate tap on the submit button is dropped,
        // and that button stays enabled.
        slowly(() -> fresh.findViewById(R.id.tv_yancheng_code).performClick());
        fresh.findViewById(R.id.btn_finish_next).performClick();
        assertTrue(fresh.findViewById(R.id.btn_finish_next).isEnabled());
        TestServer.waitFor(() -> server.lastCode(NEW_PHONE) != null);
        type(fresh, R.id.edt_yanzheng_code, server.lastCode(NEW_PHONE));
        slowly(() -> fresh.findViewById(R.id.btn_finish_next).performClick());
        TestServer.waitFor(fresh::isFinishing);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // Pausing and resuming the security screen makes it reload the user and show the new
        // number.
        security.pause().resume();
        TestServer.waitFor(() -> text(security.get(), R.id.tv_call_number).equals(NEW_PHONE));
        // The lock on the store is held for both reads, which keeps them consistent with each
        // other.
        synchronized (server.store()) {
            assertEquals(NEW_PHONE, server.store().users.get(userId).get("phoneNumber").getAsString());
            // The old number no longer maps to any user.
            assertNull(server.store().userByPhone(PHONE));
        }
    }

    @Test
    public void leadsToTheNewNumberByTheRealNameWhenTheOldNumberIsGone() throws Exception {
        realName();
        security().get().findViewById(R.id.rl_account_security).performClick();
        next(Change_Phone_Activity.class).findViewById(R.id.btn_change_phone).performClick();
        // From the old-number step, the tv_verification control leads to the real-name route
        // instead of a code.
        next(Change_VerificationActivity.class).findViewById(R.id.tv_verification).performClick();
        Activity identity = next(ForgetPassWord_Activity.class);
        type(identity, R.id.edt_status_name_forget, "张三");
        // An id card that differs from the one realName() stored is expected to be refused with
        // "身份证信息不匹配".
        type(identity, R.id.edt_status_card_forget, "110101199001019999");
        identity.findViewById(R.id.btn_verification_next_forget).performClick();
        TestServer.waitFor(() -> "身份证信息不匹配".equals(ShadowToast.getTextOfLatestToast()));
        type(identity, R.id.edt_status_card_forget, "110101199001011234");
        // The second submit is spaced past the tap guard; success is shown only by the next screen
        // being started, which nextIntent asserts without building it.
        slowly(() -> identity.findViewById(R.id.btn_verification_next_forget).performClick());
        nextIntent(Finish_Verification_Activity.class);
    }

    @Test
    public void setsThePaymentPasswordAfterRealNameAndRefusesTwoThatDiffer() throws Exception {
        ActivityController<Account_Security_Activity> security = security();
        TestServer.waitFor(() -> text(security.get(), R.id.tv_hasCashPassword).equals("未设置"));
        security.get().findViewById(R.id.rl_zhifu_password).performClick();
        // Without real-name verification, the payment-password row shows a dialog titled "实名认证提示"
        // instead of opening a screen.
        assertEquals("实名认证提示", text(ShadowDialog.getLatestDialog(), R.id.tv_title));

        realName();
        ((TextView) security.get().findViewById(R.id.tv_hasCashPassword)).setText("");
        security.pause().resume();
        // the label comes back with the reloaded user, real-named now
        TestServer.waitFor(() -> text(security.get(), R.id.tv_hasCashPassword).equals("未设置"));
        security.get().findViewById(R.id.rl_zhifu_password).performClick();
        Activity first = next(NewPayment_Activity.class);
        keys(first, "123456");
        // The sixth digit is expected to finish the screen synchronously, so this check has no
        // wait.
        assertTrue(first.isFinishing());
        Activity again = next(AginPassWord_Activity.class);
        keys(again, "654321");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        // After a mismatch the entry field is cleared, so the next six keys start from empty.
        assertEquals("", text(again, R.id.verifyCode));
        keys(again, "123456");
        TestServer.waitFor(again::isFinishing);

        assertCashPassword("123456");
        security.pause().resume();
        // The label changes from "未设置" to "去修改" once a payment password exists.
        TestServer.waitFor(() -> text(security.get(), R.id.tv_hasCashPassword).equals("去修改"));
    }

    @Test
    public void changesThePaymentPasswordWithTheOldOne() throws Exception {
        realName();
        // A password is written straight into the store, so this test starts from the "去修改" state.
        setCashPassword("123456");
        ActivityController<Account_Security_Activity> security = security();
        TestServer.waitFor(() -> text(security.get(), R.id.tv_hasCashPassword).equals("去修改"));
        security.get().findViewById(R.id.rl_zhifu_password).performClick();
        Activity old = next(OldPayment_Activity.class);
        keys(old, "111111");
        TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(old, R.id.verifyCode));
        keys(old, "123456");

        Activity fresh = next(NewPayment_Activity.class);
        keys(fresh, "123456");
        // A new password equal to the old one is refused, and the screen stays open for another
        // entry.
        assertEquals("新旧密码不能一致", ShadowToast.getTextOfLatestToast());
        keys(fresh, "246810");
        Activity again = next(AginPassWord_Activity.class);
        keys(again, "246810");
        TestServer.waitFor(again::isFinishing);

        // The old-password screen also finishes once the flow is complete.
        assertTrue(old.isFinishing());
        assertCashPassword("246810");
    }

    @Test
    public void resetsThePaymentPasswordThroughACodeToThePhone() throws Exception {
        realName();
        setCashPassword("123456");
        ActivityController<Account_Security_Activity> security = security();
        TestServer.waitFor(() -> text(security.get(), R.id.tv_hasCashPassword).equals("去修改"));
        security.get().findViewById(R.id.rl_zhifu_password).performClick();
        Activity old = next(OldPayment_Activity.class);
        // The top-right control on the old-password screen starts the reset route.
        old.findViewById(R.id.topRightbtn).performClick();

        Activity status = next(Verification_Status_Activity.class);
        TestServer.waitFor(() -> text(status, R.id.tv_status).equals("已实名认证"));
        // The stored real name "张三" is shown with every character but the last masked.
        assertEquals("*三", text(status, R.id.tv_name));
        status.findViewById(R.id.tv_confirm).performClick();
        Activity phone = next(VerificationPhone_Activity.class);
        TestServer.waitFor(() -> text(phone, R.id.tv_verification_phone_number).endsWith(PHONE));
        phone.findViewById(R.id.tv_verification_code).performClick();
        TestServer.waitFor(() -> text(phone, R.id.tv_verification_code).startsWith("重新发送"));
        String code = server.lastCode(PHONE);
        // Chooses a code that is certainly wrong: "000001" if the real code happens to be
        // "000000", otherwise "000000".
        type(phone, R.id.edt_verifcationphone_number, code.equals("000000") ? "000001" : "000000");
        phone.findViewById(R.id.btn_verification_next).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.edt_verifcationphone_number, code);
        slowly(() -> phone.findViewById(R.id.btn_verification_next).performClick());

        Activity fresh = next(NewPayment_Activity.class);
        keys(fresh, "135790");
        Activity again = next(AginPassWord_Activity.class);
        keys(again, "135790");
        TestServer.waitFor(again::isFinishing);
        assertCashPassword("135790");
    }

    @Test
    public void closesTheAccountAfterACodeAndASurvey() throws Exception {
        // The token is kept so the test can later check that it no longer finds a user.
        String token = user.get("token").getAsString();
        ActivityController<Account_Security_Activity> security = security();
        security.get().findViewById(R.id.rl_destory).performClick();
        Activity destroy = next(Destory_Activity.class);
        destroy.findViewById(R.id.tv_tishi_dialog).performClick();
        Intent notice = nextIntent(WebAty.class);
        assertEquals("重要提示", notice.getStringExtra("title"));
        // The notice opens the web screen for protocol position 118.
        assertTrue(notice.getStringExtra("url").endsWith("positionId=118"));
        slowly(() -> destroy.findViewById(R.id.btn_destory_next).performClick());

        Activity number = next(Destory_Number_Activity.class);
        TestServer.waitFor(() -> text(number, R.id.tv_phone_number).endsWith(PHONE));
        number.findViewById(R.id.tv_destory_code).performClick();
        TestServer.waitFor(() -> text(number, R.id.tv_destory_code).startsWith("重新发送"));
        type(number, R.id.edt_destory_number, server.lastCode(PHONE));
        number.findViewById(R.id.btn_destory_number_next).performClick();

        Activity account = next(Destory_Account_Activity.class);
        TestServer.waitFor(() -> text(account, R.id.tv_destory_account).equals("即将注销" + PHONE + "绑定的账号"));
        account.findViewById(R.id.btn_drstory_account).performClick();
        Activity survey = next(Destory_Investigate_Activity.class);
        survey.findViewById(R.id.cb_no_two).performClick();
        survey.findViewById(R.id.cb_no_four).performClick();
        // cb_no_one is tapped twice, so it ends unchecked. That leaves two reasons (two and four),
        // which matches the size of 2 asserted for reasonList.
        survey.findViewById(R.id.cb_no_one).performClick();
        survey.findViewById(R.id.cb_no_one).performClick();
        type(survey, R.id.edt_investigate_info, "换了新号码");
        survey.findViewById(R.id.btn_drstory_investigate).performClick();
        // The confirm button of the dialog that the survey's submit shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        nextIntent(DLoginActivity.class);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Closing the account removes the token from the "load_cache" preferences.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("load_cache", Context.MODE_PRIVATE).getString("token", null));
        synchronized (server.store()) {
            assertNull(server.store().users.get(userId));
            assertNull(server.store().userByPhone(PHONE));
            assertNull(server.store().userByToken(token));
            // The store keeps a record of the closed account, with its phone, the reasons and the
            // free-text advice.
            JsonObject closed = server.store().closedAccounts.get(0);
            assertEquals(PHONE, closed.get("phoneNumber").getAsString());
            assertEquals(2, closed.getAsJsonArray("reasonList").size());
            assertEquals("换了新号码", closed.get("advice").getAsString());
        }
    }

    @Test
    public void showsAndEndsTheThirdPartyBindingsWhoseClientsAreAbsent() throws Exception {
        // A WeChat binding is seeded directly: a code mapped to the user, plus the user's flag.
        synchronized (server.store()) {
            server.store().wechat.put("wx-code-1", userId);
            server.store().users.get(userId).addProperty("ifBindWechat", true);
        }
        ActivityController<Account_Security_Activity> security = security();
        security.get().findViewById(R.id.rl_account_security_bangding).performClick();
        Activity binding = next(ThreeBingding_Activity.class);
        TestServer.waitFor(() -> text(binding, R.id.tv_wechat).equals("解绑"));
        assertEquals("去绑定", text(binding, R.id.tv_ali));

        binding.findViewById(R.id.rl_wechat).performClick();
        // Confirms the unbind dialog; the row's label then goes back to "去绑定".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestServer.waitFor(() -> text(binding, R.id.tv_wechat).equals("去绑定"));
        synchronized (server.store()) {
            assertFalse(server.store().users.get(userId).get("ifBindWechat").getAsBoolean());
            assertFalse(server.store().wechat.containsKey("wx-code-1"));
        }
        binding.findViewById(R.id.rl_wechat).performClick();
        // With WeChat unbound, a tap on the row is expected to show the dialog saying that "微信" is
        // not installed, and no binding starts.
        assertEquals("检测到您未安装“微信”", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
        binding.findViewById(R.id.rl_alipy).performClick();
        // The Alipay dialog's text is polled rather than asserted at once.
        TestServer.waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.tv_content).equals("检测到您未安装“支付宝”"));
    }

    @Test
    public void addsTwoEmergencyContactsEditsOneAndDeletesOne() throws Exception {
        settings().findViewById(R.id.rl_emergency).performClick();
        // A controller, not just an activity, because the list is paused and resumed to reload
        // after each change.
        ActivityController<EmergencyContact_Activity> list = controller(EmergencyContact_Activity.class);
        RecyclerView rows = list.get().findViewById(R.id.rv_emergency_list);
        TestServer.waitFor(() -> list.get().findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);

        list.get().findViewById(R.id.tv_title_right).performClick();
        Activity add = next(AddEmergency_Activity.class);
        type(add, R.id.edt_emergency_name, "李四");
        // Ten digits are expected to be refused as a phone number.
        type(add, R.id.edt_emergency_call_number, "1390000001");
        relation(add, 0);
        add.findViewById(R.id.tv_title_right).performClick();
        TestServer.waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.edt_emergency_call_number, "13900000011");
        slowly(() -> add.findViewById(R.id.tv_title_right).performClick());
        TestServer.waitFor(add::isFinishing);

        list.get().findViewById(R.id.tv_title_right).performClick();
        Activity second = next(AddEmergency_Activity.class);
        type(second, R.id.edt_emergency_name, "王五");
        type(second, R.id.edt_emergency_call_number, "13900000022");
        // Relation index 0 is shown as "好友关系" and index 2 as "亲人关系". The contact kept at the end
        // was added with index 0 and is stored with relationType "1".
        relation(second, 2);
        second.findViewById(R.id.tv_title_right).performClick();
        TestServer.waitFor(second::isFinishing);
        list.pause().resume();
        // Both the adapter count and the laid-out child count are awaited, so getChildAt can read
        // both rows.
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        assertEquals("好友关系", text(rows.getChildAt(0), R.id.tv_guanxi_trpe));
        assertEquals("亲人关系", text(rows.getChildAt(1), R.id.tv_guanxi_trpe));
        assertEquals(View.GONE, list.get().findViewById(R.id.ll_nodata).getVisibility());

        // Tapping a row opens the edit screen, which is filled in with that contact's phone.
        rows.getChildAt(0).performClick();
        Activity edit = next(Redact_Emergen_Activity.class);
        assertEquals("13900000011", text(edit, R.id.edt_tell_pnumber));
        type(edit, R.id.edt_redact_name, "李小四");
        edit.findViewById(R.id.tv_title_right).performClick();
        TestServer.waitFor(edit::isFinishing);
        list.pause().resume();
        // The first row must show the new name at the start of its name-and-phone text.
        TestServer.waitFor(() -> rows.getChildCount() == 2 && text(rows.getChildAt(0), R.id.tv_name_andphone_number).startsWith("李小四"));

        rows.getChildAt(1).performClick();
        Activity delete = next(Redact_Emergen_Activity.class);
        // Deletion happens from the same edit screen, through its tv_delet control.
        delete.findViewById(R.id.tv_delet).performClick();
        TestServer.waitFor(delete::isFinishing);
        list.pause().resume();
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        synchronized (server.store()) {
            List<JsonObject> kept = server.store().contactsOf(userId);
            assertEquals(1, kept.size());
            assertEquals("李小四", kept.get(0).get("relationName").getAsString());
            assertEquals("13900000011", kept.get(0).get("relationPhone").getAsString());
            assertEquals("1", kept.get(0).get("relationType").getAsString());
        }
    }

    @Test
    public void sendsFeedbackWithAPhotoAndWithout() throws Exception {
        // Storage permissions are granted before the feedback screen opens its photo picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_fankui).performClick();
        Activity feedback = next(DRebackActivity.class);
        feedback.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.et_content, "希望增加夜间服务");
        feedback.findViewById(R.id.iv_photo).performClick();
        // The picker's start-for-result intent is taken so that a result can be delivered back for
        // it.
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCompressPath(photo.getPath());
        // The picker result is built with PictureSelector.putIntentResult and holds one LocalMedia
        // whose path and compress path both point at the file.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        feedback.findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(feedback::isFinishing);
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.rl_fankui).performClick();
        Activity again = next(DRebackActivity.class);
        type(again, R.id.et_content, "订单页字太小");
        again.findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(again::isFinishing);
        synchronized (server.store()) {
            List<JsonObject> advices = server.store().advices;
            assertEquals(2, advices.size());
            assertEquals("希望增加夜间服务", advices.get(0).get("content").getAsString());
            // The server stores the uploaded bytes under the fileId saved with the first advice.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store().files.get(advices.get(0).get("fileId").getAsString()));
            assertEquals("订单页字太小", advices.get(1).get("content").getAsString());
            assertEquals("", advices.get(1).get("fileId").getAsString());
            assertEquals(userId, advices.get(1).get("userId").getAsString());
        }
    }

    @Test
    public void showsTheVersionAndTheTerms() throws Exception {
        SettingActivity settings = settings();
        // The settings screen shows the version as "1.0", while the version screen shows it as
        // "当前版本：V1.0".
        assertEquals("1.0", text(settings, R.id.tv_version_info));
        settings.findViewById(R.id.rl_version_info).performClick();
        Activity version = next(Version_Info_Activity.class);
        assertEquals("当前版本：V1.0", text(version, R.id.tv_version_info));
        assertEquals(View.GONE, version.findViewById(R.id.rl_version_jieshao).getVisibility());

        settings.findViewById(R.id.rl_clause_policy).performClick();
        Activity terms = next(ClauseAndPolicy.class);
        // Each pair gives a terms row's position id and the page title expected for it, in the
        // order of the three rows below.
        String[][] items = {{"111", "用户服务协议"}, {"112", "软件使用法律声明"}, {"113", "个人隐私及保护"}};
        int[] rows = {R.id.rl_clause_item_name1, R.id.rl_clause_item_name2, R.id.rl_clause_item_name3};
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // Each row is tapped past the tap guard, because a tap follows right after the
            // previous one.
            slowly(() -> terms.findViewById(row).performClick());
            Intent page = nextIntent(WebAty.class);
            assertEquals(items[i][1], page.getStringExtra("title"));
            // The URL is the stub server's protocolPage endpoint with that row's position id.
            assertEquals(server.url() + "/api/system/protocolPage?positionId=" + items[i][0], page.getStringExtra("url"));
            Activity web = open(WebAty.class, page);
            // The web screen, built with the same intent, is expected to load exactly that URL
            // into its WebView.
            assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            // The page is fetched over HTTP, and its title must be that row's title.
            assertTrue(get(page.getStringExtra("url")).contains("<title>" + items[i][1] + "</title>"));
        }
    }

    /** Picks the relation in the picker the relation field opens. */
    private static void relation(Activity add, int index) {
        // The picker is taken as the latest dialog, so the field's click must show it
        // synchronously.
        add.findViewById(R.id.tv_guanxi_name).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) find(root, WheelView.class)).setCurrentItem(index);
        // Every touchable TextView reading "确定" is clicked, not just the first one found.
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("确定")) {
                v.performClick();
            }
        }
    }

    /**
     * Depth-first and pre-order; returns the first view that is an instance of cls, or null.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        // A synchronous OkHttp call; try-with-resources closes the response once its body has been
        // read.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    /** The settings screen, opened from the home's drawer. */
    private SettingActivity settings() throws Exception {
        // Location permissions are granted before the home screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The home screen is built with a null intent and is tracked for teardown like the other
        // screens.
        Activity home = open(DHomeActivity.class, null);
        home.findViewById(R.id.rl_set).performClick();
        return next(SettingActivity.class);
    }

    /** The settings' account-security row, once it shows the phone. */
    private ActivityController<Account_Security_Activity> security() throws Exception {
        settings().findViewById(R.id.rl_setting_account_security).performClick();
        ActivityController<Account_Security_Activity> security = controller(Account_Security_Activity.class);
        // Returns only once the screen shows the logged-in phone, so callers act on a loaded
        // screen.
        TestServer.waitFor(() -> text(security.get(), R.id.tv_call_number).equals(PHONE));
        return security;
    }

    /** The user passed real-name verification before. */
    private void realName() {
        // Writes the real-name fields straight into the user record. ForgetPassWord_Activity's
        // check matches against "张三" and this id card, and the masked name "*三" comes from this
        // name.
        synchronized (server.store()) {
            JsonObject u = server.store().users.get(userId);
            u.addProperty("realnameAuth", "1");
            u.addProperty("userName", "张三");
            u.addProperty("idCard", "110101199001011234");
        }
    }

    private void setCashPassword(String password) {
        synchronized (server.store()) {
            // Both the password and the user's flag are set, because the security screen's label
            // follows the flag.
            server.store().cashPasswords.put(userId, password);
            server.store().users.get(userId).addProperty("hasCashPassword", true);
        }
    }

    private void assertCashPassword(String password) {
        synchronized (server.store()) {
            assertEquals(password, server.store().cashPasswords.get(userId));
            assertTrue(server.store().users.get(userId).get("hasCashPassword").getAsBoolean());
        }
    }

    /** Taps the digits on the payment screen's keypad. */
    private static void keys(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            // Each digit picks its key by resource name, so '1' clicks the view with id
            // tv_payment_1.
            a.findViewById(a.getResources().getIdentifier("tv_payment_" + c, "id", a.getPackageName())).performClick();
        }
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** A screen takes a second tap only 800 ms (real time) after the one before. */
    private static void slowly(Runnable tap) throws InterruptedException {
        // 850 ms of real sleep, not looper time, clears the 800 ms gap.
        Thread.sleep(850);
        tap.run();
    }

    /** The screen that was started next, as a controller to resume it later. */
    private <T extends Activity> ActivityController<T> controller(Class<T> cls) throws Exception {
        // setup() resumes the screen, and the controller is recorded so tearDown closes it.
        ActivityController<T> c = Robolectric.buildActivity(cls, nextIntent(cls)).setup();
        opened.add(c);
        return c;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Builds the screen that was started next (waiting for it), which must be of that class. */
    private <T extends Activity> T next(Class<T> cls) throws Exception {
        // nextIntent asserts the class before the screen is built.
        return open(cls, nextIntent(cls));
    }

    private static Intent nextIntent(Class<?> cls) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peekNextStartedActivity leaves the queue unchanged while polling; only the line after it
        // removes the intent.
        TestServer.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        // Fails if any other screen was started first, because the intent taken is always the head
        // of the queue.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // the next start of the same screen is taken only 500 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
