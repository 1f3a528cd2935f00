/*
 * Checks the invoice flow of the user app: asking for invoices on paid orders, the form's checks,
 * an issued invoice's detail and its PDF file. paidOrder writes finished, paid orders straight
 * into the stub server's store. invoiceEntry opens an order's detail and taps its invoice entry
 * once it reads as expected, and opened then shows the screen that tap started, on a stack of
 * controllers kept by show and back. submit taps confirm and waits for a given toast; the PDF
 * check reads the downloaded file's bytes and looks for text encoded by hex.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;

import com.contrarywind.view.WheelView;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.HomeArea;
import stubserver.InvoiceArea;
import stubserver.ServiceOrderArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Request invoices for finished orders, open one, and view its file once issued. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    /**
     * Started in setUp and stopped in tearDown around each test.
     */
    private ApiServer server;
    private String userId;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The open screens, top first; peek is the one in front and the only one left resumed.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        userId = TestServer.login(server, "13800000001").get("userId").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An order of that work, taken, finished and paid: its id. */
    private String paidOrder(String category) {
        String id = HomeArea.placeOrder(server, userId, category);
        // Worker 9002 always takes the order.
        HomeArea.workerAccept(server, id, "9002");
        JsonObject order = server.store().serviceOrders.get(id);
        // The status is set by hand before workerFinish and after it, and actualMoney is copied
        // from totalPrice, so the order reads as paid without the payment screens.
        order.addProperty("status", "0401");
        ServiceOrderArea.workerFinish(server, id, 0);
        order.addProperty("status", "0601");
        order.addProperty("actualMoney", order.get("totalPrice").getAsString());
        return id;
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        if (!screens.isEmpty()) {
            // The screen now in front is paused before the new one comes up over it.
            screens.peek().pause();
        }
        // setup() takes the new activity through create, start and resume.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.push(screen);
        return screen.get();
    }

    private void back() {
        // Needs at least two screens on the stack: one to close and one to resume.
        screens.pop().pause().stop().destroy();
        screens.peek().resume();
    }

    private <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        Intent[] last = new Intent[1];
        TestServer.waitFor(() -> {
            // Each check drains every started intent, keeping the last one aimed at the class.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                last[0] = type.getName().equals(i.getComponent().getClassName()) ? i : last[0];
            }
            return last[0] != null;
        });
        return show(type, last[0]);
    }

    /** The order's detail, once its invoice entry shows; a tap on the entry. */
    private DOrderDetailActivity invoiceEntry(String orderId, String entry) throws InterruptedException {
        // Each call pushes a new detail onto the stack; earlier ones stay under it.
        DOrderDetailActivity detail = show(DOrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
        TextView bill = detail.findViewById(R.id.tv_bill);
        // The entry's text tells which action it offers, so waiting for the expected text also
        // waits for the invoice state to load.
        TestServer.waitFor(() -> bill.isShown() && bill.getText().toString().equals(entry));
        // past the screens' guards against repeated taps and launches
        Thread.sleep(850);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        bill.performClick();
        return detail;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void submit(Activity screen, String toast) throws InterruptedException {
        // Clearing toasts first keeps an earlier toast with the same text from ending the wait
        // before this tap is answered.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void requestTwoInvoicesAndViewTheIssuedOne() throws Exception {
        String first = paidOrder("10101");
        // Two paid orders of different work, each to get its own invoice.
        String second = paidOrder("10201");

        // the first order's invoice, to a business: its notice, then the title and the tax number are asked for
        invoiceEntry(first, "申请发票");
        DInvoiceActivity request = opened(DInvoiceActivity.class);
        assertEquals("发票金额： ￥100.00", text(request, R.id.tv_money));
        // Opens the rule notice as a popup; it must be dismissed before the form is used.
        request.findViewById(R.id.iv_rule).performClick();
        PopupWindow notice = shadowOf(app).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        notice.getContentView().findViewById(R.id.iv_dissmiss).performClick();
        // An empty title is refused before anything is sent.
        submit(request, "请填写发票抬头");
        request.findViewById(R.id.rl_type).performClick();
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Wheel item 1 picks the business type, which shows ll_more with the tax number field.
        find(picker, WheelView.class).setCurrentItem(1);
        find(picker, TextView.class, "确定").performClick();
        assertEquals(View.VISIBLE, request.findViewById(R.id.ll_more).getVisibility());
        type(request, R.id.et_title, "上海某某科技有限公司");
        // With a title but no tax number, the business invoice is still refused.
        submit(request, "请填写纳税人识别号");
        type(request, R.id.et_dutyNumber, "91310000MA1FL0000X");
        type(request, R.id.et_email, "finance@example.com");
        submit(request, "操作成功");
        // Success finishes the request screen, though its controller stays on the stack.
        assertTrue(request.isFinishing());
        // The invoice is reached through the invoiceId the server wrote on the order.
        JsonObject invoice = server.store().invoices.get(server.store().serviceOrders.get(first).get("invoiceId").getAsString());
        assertEquals("上海某某科技有限公司", invoice.get("title").getAsString());
        assertEquals("91310000MA1FL0000X", invoice.get("dutyNumber").getAsString());
        assertEquals("100.00", invoice.get("amount").getAsString());
        assertEquals(first, invoice.getAsJsonArray("orderIds").get(0).getAsString());

        // the second, to a person: the title is enough
        invoiceEntry(second, "申请发票");
        DInvoiceActivity personal = opened(DInvoiceActivity.class);
        type(personal, R.id.et_title, "王小明");
        // Left on the default type, a title alone is enough.
        submit(personal, "操作成功");
        assertEquals(2, server.store().invoices.size());

        // the first is being issued: no file yet; once issued, its file is a one-page PDF
        invoiceEntry(first, "查看发票");
        DInvoiceDetailActivity detail = opened(DInvoiceDetailActivity.class);
        // While the invoice is being issued, the detail offers no file: tv_select stays gone.
        TestServer.waitFor(() -> text(detail, R.id.tv_status).equals("开票中"));
        assertEquals("上海某某科技有限公司", text(detail, R.id.tv_title));
        assertEquals("91310000MA1FL0000X", text(detail, R.id.tv_dutyNumber));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_select).getVisibility());
        // Issued on the server; the detail is closed and a fresh one opened, so the new status is
        // loaded.
        InvoiceArea.issue(server, invoice.get("id").getAsString());
        back();
        invoiceEntry(first, "查看发票");
        DInvoiceDetailActivity issued = opened(DInvoiceDetailActivity.class);
        TestServer.waitFor(() -> text(issued, R.id.tv_status).equals("开票成功"));
        issued.findViewById(R.id.tv_select).performClick();
        DPdfActivity pdf = opened(DPdfActivity.class);
        assertEquals("发票详情", text(pdf, R.id.tv_title_name));
        // the user allows storage when asked; the download starts from that answer
        ShadowActivity.PermissionsRequest asked = shadowOf(pdf).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every requested
        // permission reads as granted.
        pdf.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        PDFView file = pdf.findViewById(R.id.pdfView);
        TestServer.waitFor(() -> file.getPageCount() == 1);
        // ISO-8859-1 turns each byte into one char and back, so the binary file can be searched as
        // a string with no byte lost.
        String content = new String(Files.readAllBytes(file.getFile().toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-1.4"));
        // The assertions expect the invoice number and the amount line to appear as hex UTF-16BE
        // text in the file.
        assertTrue(content.contains(hex(invoice.get("invoiceNo").getAsString())));
        assertTrue(content.contains(hex("金额：￥100.00")));
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        // Every UTF-16BE byte becomes two uppercase hex digits: "1" is bytes 00 31, giving "0031".
        for (byte b : text.getBytes(StandardCharsets.UTF_16BE)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, String... text) {
        // A text, when given, is compared in full with a cast to TextView, so it can only be used
        // with TextView types; the search is depth-first, root first.
        if (type.isInstance(root) && (text.length == 0 || ((TextView) root).getText().toString().equals(text[0]))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
