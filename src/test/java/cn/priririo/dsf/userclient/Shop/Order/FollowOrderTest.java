/*
 * Follows shop orders through the client screens while the stub server plays the merchant and the
 * rider. Before each test, `start` clears CheckDoubleUtil's static instance, starts a server,
 * signs in, stores the payment password, credits 100 yuan and submits one address. The fields keep
 * the server, user id and token for the helpers. Tests move the order forward on the server with
 * ShopOrderArea and then build a new detail screen through `detail()`, which first runs the main
 * looper for 600 ms. `call()` asserts code "0" on every response, so a refused REST step fails the
 * test right away.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Contact.DNoticeActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.RiderInfoActivity;
import cn.priririo.dsf.userclient.Shop.UpdateMapActivity;
import cn.priririo.dsf.userclient.TestServer;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.ApiServer;
import stubserver.ShopOrderArea;
import stubserver.WalletArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow a shop order through the merchant's and the rider's steps; cancel another with a reason. */
@RunWith(RobolectricTestRunner.class)
public class FollowOrderTest {
    private ApiServer server;
    private String me;
    private String token;

    /** A signed-in user with 100 yuan, the payment password 135790 and a near address. */
    @Before
    public void start() throws Exception {
        // Setting the static instance to null through reflection makes the next use create a fresh
        // one, which forgets taps remembered from the previous test.
        Field instance = CheckDoubleUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = TestServer.start();
        JsonObject user = TestServer.login(server, "13800000001");
        me = user.get("userId").getAsString();
        token = user.get("token").getAsString();
        server.store().cashPasswords.put(me, "135790");
        WalletArea.credit(server, me, "100", "recharge", "充值");
        // This is the only address the user has; `paidOrder` reads it back from the store.
        call("/api/store/deliveryAddress/submitStoreDeliveryAddress", "{\"contactName\": \"张三\", \"contactPhone\": \"13800000009\","
                + " \"contactAddress\": \"人民广场\", \"contactHouse\": \"1号\", \"latitude\": \"31.2304\", \"longitude\": \"121.4737\"}");
    }

    @Test
    public void theMerchantAndTheRiderTakeTheOrderToTheDoor() throws Exception {
        // Paid but not yet accepted, so the status begins with "等待商家接单".
        String id = paidOrder();
        ShopOrderDetailActivity detail = detail(id);
        assertTrue(text(detail, R.id.tv_status).startsWith("等待商家接单"));
        // the shop on its map, with no location of the user's stored
        detail.findViewById(R.id.tv_shopaddress).performClick();
        // Tapping the shop address starts the map screen, which is built from that intent.
        UpdateMapActivity shopMap = Robolectric.buildActivity(UpdateMapActivity.class, next()).setup().get();
        // The only marker is the shop's, at latitude 31.2330, because the user's own location is
        // not stored.
        assertEquals(31.2330, ((MapView) shopMap.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);

        ShopOrderArea.merchantAccept(server, id);
        ShopOrderArea.riderAccept(server, id, "r1");
        // the notice of the rider's taking leads to the order
        DNoticeActivity notices = Robolectric.buildActivity(DNoticeActivity.class).setup().get();
        RecyclerView rows = notices.findViewById(R.id.rv_bill);
        TestServer.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content) != null);
        // The notice text joins the shop's name and the rider's name.
        assertEquals("老街面馆：骑手赵师傅已接单", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_content));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_click).performClick();
        ShopOrderDetailActivity taken = Robolectric.buildActivity(ShopOrderDetailActivity.class, next()).setup().get();
        TestServer.waitFor(() -> text(taken, R.id.tv_status).equals("骑手已接单"));
        assertEquals("赵师傅", text(taken, R.id.tv_qishou));
        // The rider's marker is the map's second one; right after accepting it sits at the shop's
        // latitude.
        assertEquals(31.2330, rider(taken).latitude, 1e-9);

        // the rider's detail
        taken.findViewById(R.id.rl_qishou).performClick();
        RiderInfoActivity rider = Robolectric.buildActivity(RiderInfoActivity.class, next()).setup().get();
        // The order count "接单量1" is shown only after the rider profile has loaded, so the other
        // fields can be read after it.
        TestServer.waitFor(() -> text(rider, R.id.tv_main_number).equals("接单量1"));
        assertEquals("赵师傅", text(rider, R.id.tv_main_name));
        assertEquals("准时送达，风雨无阻", text(rider, R.id.tv_tip));

        ShopOrderArea.riderPickUp(server, id);
        // A new detail screen is built so that it loads the order as the server now holds it.
        ShopOrderDetailActivity onTheWay = detail(id);
        TestServer.waitFor(() -> text(onTheWay, R.id.tv_status).equals("骑手配送中"));
        // On the way, the rider sits halfway between the shop and the address: (31.2330 + 31.2304)
        // / 2 = 31.2317.
        assertEquals((31.2330 + 31.2304) / 2, rider(onTheWay).latitude, 1e-9);

        ShopOrderArea.riderDeliver(server, id);
        ShopOrderDetailActivity done = detail(id);
        TestServer.waitFor(() -> text(done, R.id.tv_status).equals("订单已完成"));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_comment).getVisibility());
        // with the map folded away the status line shows below the top bar, not under it
        int[] line = new int[2];
        int[] bar = new int[2];
        done.findViewById(R.id.tv_status).getLocationInWindow(line);
        done.findViewById(R.id.ll_bg).getLocationInWindow(bar);
        // The top of the status line must be at or below the bottom of the bar; for example, with
        // the bar at y 0 and 48 px high, the line must start at y 48 or lower.
        assertTrue(line[1] >= bar[1] + done.findViewById(R.id.ll_bg).getHeight());
        // Tapping the status opens a popup that lists the order's progress steps.
        done.findViewById(R.id.tv_status).performClick();
        RecyclerView nodes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_rate);
        // Six steps run from "订单已提交" to "订单已送达".
        TestServer.waitFor(() -> nodes.getAdapter().getItemCount() == 6 && nodes.findViewHolderForAdapterPosition(0) != null);
        assertEquals("订单已提交", text(nodes.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
        // Scrolling makes the sixth step bound so that its view holder exists.
        nodes.scrollToPosition(5);
        TestServer.waitFor(() -> nodes.findViewHolderForAdapterPosition(5) != null);
        assertEquals("订单已送达", text(nodes.findViewHolderForAdapterPosition(5).itemView, R.id.tv_name));
        // Once delivered, the order is stored with status "5".
        assertEquals("5", server.store().shopOrders.get(id).get("status").getAsString());
        assertEquals(5, server.store().noticesOf(me).size());
    }

    @Test
    public void cancelAnAcceptedOrderWithAReasonAndReadTheRequest() throws Exception {
        String id = paidOrder();
        ShopOrderArea.merchantAccept(server, id);
        ShopOrderDetailActivity detail = detail(id);
        // The cancel entry is used once the screen shows the accepted state.
        TestServer.waitFor(() -> text(detail, R.id.tv_status).equals("商家已接单"));
        detail.findViewById(R.id.tv_cancle).performClick();
        // Cancelling first asks for confirmation; OK starts the cancel form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        CancleShopOrderActivity cancel = Robolectric.buildActivity(CancleShopOrderActivity.class, next()).setup().get();
        // The form shows the paid amount, 27.50, once the order has loaded.
        TestServer.waitFor(() -> text(cancel, R.id.tv_pay).equals("27.50"));

        cancel.findViewById(R.id.tv_confirm).performClick();
        // Confirming without a reason is refused with a toast, and nothing is sent.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        cancel.findViewById(R.id.tv_reason).performClick();
        RecyclerView reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_rate);
        // Position 2 is awaited so the list is bound; position 1 is the reason picked.
        TestServer.waitFor(() -> reasons.findViewHolderForAdapterPosition(2) != null);
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("送达时间太晚", text(cancel, R.id.tv_reason));
        ((TextView) cancel.findViewById(R.id.et_content)).setText("等不及了");
        // The 850 ms sleep passes the 800 ms double-tap window since the first confirm tap.
        Thread.sleep(850);
        cancel.findViewById(R.id.tv_confirm).performClick();
        // The form finishes only after the request is accepted, and then it starts the success
        // screen.
        TestServer.waitFor(() -> cancel.isFinishing());
        assertEquals(CancleSuccessActivity.class.getName(), next().getComponent().getClassName());
        // The server holds the request with cancelApplyStatus "0" until the merchant answers.
        assertEquals("0", server.store().shopOrders.get(id).get("cancelApplyStatus").getAsString());

        // the request, before and after the merchant agrees
        ShopOrderDetailActivity asked = detail(id);
        TestServer.waitFor(() -> text(asked, R.id.tv_tip).equals("订单申请取消中"));
        asked.findViewById(R.id.tv_cancle_status).performClick();
        CancleDetailActivity request = Robolectric.buildActivity(CancleDetailActivity.class, next()).setup().get();
        TestServer.waitFor(() -> text(request, R.id.tv_reason).equals("送达时间太晚"));
        assertEquals("等不及了", text(request, R.id.tv_reason_a));
        // The answer row stays hidden while the merchant has not answered.
        assertEquals(View.GONE, request.findViewById(R.id.rl_status).getVisibility());
        ShopOrderArea.answerCancel(server, id, true);
        // The same intent builds a new request screen, which loads the request after the answer.
        CancleDetailActivity answered = Robolectric.buildActivity(CancleDetailActivity.class, request.getIntent()).setup().get();
        TestServer.waitFor(() -> text(answered, R.id.tv_status).equals("商家已同意"));
        assertEquals("6", server.store().shopOrders.get(id).get("status").getAsString());
        // The refund brings the balance back from 72.50 to 100.
        assertEquals(0, new BigDecimal("100").compareTo(server.store().balances.get(me)));
        List<JsonObject> bills = server.store().bills.get(me);
        // The refund is the newest bill and goes back to the balance.
        assertEquals("storepayback", bills.get(bills.size() - 1).get("transactionType").getAsString());
        assertEquals("余额支付", bills.get(bills.size() - 1).get("modeName").getAsString());
    }

    @Test
    public void aPickupOrderShowsItsCheckCodeUntilTheMerchantChecksIt() throws Exception {
        // The pickup time is one hour ahead, in the "yyyy-MM-dd HH:mm" format the server takes.
        String arrival = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3600_000));
        // deliveryType "1" is a pickup order, so no address is sent.
        String id = call("/api/store/order/placeOrder", "{\"storeId\": \"s1\", \"deliveryType\": \"1\", \"arrivalTime\": \"" + arrival
                + "\", \"goodsItemList\": [{\"goodsId\": \"g12\", \"goodsCount\": 1}]}").getAsJsonObject("data").get("id").getAsString();
        call("/api/pay/orderPay", "{\"modeId\": \"1\", \"orderId\": \"" + id + "\", \"payPassward\": \"135790\", \"transactionType\": \"storeOrder\"}");
        // One g12 costs 21 in total.
        assertEquals("21", server.store().shopOrders.get(id).get("totalPrice").getAsString());
        ShopOrderArea.merchantAccept(server, id);
        ShopOrderDetailActivity detail = detail(id);
        TestServer.waitFor(() -> text(detail, R.id.tv_status).equals("待使用"));
        // `substring(5)` drops the year and its dash, leaving "MM-dd HH:mm" as the screen shows
        // it.
        assertEquals(arrival.substring(5), text(detail, R.id.tv_arrivaltime));
        // The check-code popup shows the shop's name and a QR image that is drawn in the
        // background.
        detail.findViewById(R.id.tv_jiaoyan).performClick();
        View code = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("老街面馆", text(code, R.id.tv_title));
        TestServer.waitFor(() -> ((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable() != null);

        ShopOrderArea.merchantVerify(server, id);
        ShopOrderDetailActivity done = detail(id);
        TestServer.waitFor(() -> text(done, R.id.tv_status).equals("订单已完成"));
        // After the merchant's check, the row with the check time is shown.
        assertEquals(View.VISIBLE, done.findViewById(R.id.rl_jiaoyantime).getVisibility());
    }

    /** A cart of two goods of shop s1 placed for delivery to the user's address and paid from the balance. */
    private String paidOrder() throws Exception {
        // Index 0 is the address submitted in `start`.
        String address = server.store().deliveryAddresses.get(me).get(0).get("id").getAsString();
        String id = call("/api/store/order/placeOrder", "{\"storeId\": \"s1\", \"deliveryType\": \"0\", \"deliveryAddressId\": \"" + address
                + "\", \"goodsItemList\": [{\"goodsId\": \"g11\", \"goodsCount\": 1}, {\"goodsId\": \"g13\", \"goodsCount\": 1}]}")
                .getAsJsonObject("data").get("id").getAsString();
        call("/api/pay/orderPay", "{\"modeId\": \"1\", \"orderId\": \"" + id + "\", \"payPassward\": \"135790\", \"transactionType\": \"storeOrder\"}");
        return id;
    }

    /**
     * The whole answer is the assertion message, so a failure shows what the server returned.
     */
    private JsonObject call(String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.url() + path).header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(answer.toString(), "0", answer.get("code").getAsString());
            return answer;
        }
    }

    private ShopOrderDetailActivity detail(String id) {
        // Running the main looper for 600 ms lets posted work and pending delays finish before the
        // new screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShopOrderDetailActivity.class).putExtra("orderId", id);
        return Robolectric.buildActivity(ShopOrderDetailActivity.class, open).setup().get();
    }

    /** The rider's marker on the order's map, once drawn. */
    private static com.amap.api.maps.model.LatLng rider(ShopOrderDetailActivity detail) throws Exception {
        MapView map = detail.findViewById(R.id.map);
        // The rider's marker is ready only when the map holds two markers: the shop first, then
        // the rider.
        TestServer.waitFor(() -> map.getMap().getMapScreenMarkers().size() == 2);
        Marker rider = map.getMap().getMapScreenMarkers().get(1);
        return rider.getPosition();
    }

    private static Intent next() {
        // Removes the next started intent from the queue; returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Object in, int id) {
        // Accepts an activity or a row view, because rows and popups are searched as well as
        // screens.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
