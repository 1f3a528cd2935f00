/*
 * Drives the user client through evaluating a delivered shop order against a stub API server. The
 * helper `deliveredOrder` first creates a paid and delivered order over HTTP. The test then opens
 * the order detail and fills the evaluation form with star touches, tag taps, text and a photo
 * returned as a simulated picker result, and checks the comment the server stored. Afterwards it
 * reads the user's own evaluation, has the merchant and the rider reply through the stub, and
 * opens each reply from the notice list. Every `next` call takes an intent off the application's
 * queue of started activities, so the calls must follow the screens in the order the app launches
 * them.
 */
package cn.priririo.dsf.userclient.Shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.DIANDIAN.Contact.DNoticeActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.MyUserEvaluateRiderActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.MyUserEvaluateShopActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Order.ShopOrderDetailActivity;
import cn.priririo.dsf.userclient.TestServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.ApiServer;
import stubserver.ShopOrderArea;
import stubserver.WalletArea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Evaluate the shop and the rider of a delivered order, then read both evaluations. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

    @Test
    public void evaluateTheShopAndTheRiderThenReadBoth() throws Exception {
        ApiServer server = TestServer.start();
        JsonObject user = TestServer.login(server, "13800000001");
        String me = user.get("userId").getAsString();
        // The login token authenticates each REST call the helper makes; the returned id is the
        // order every screen below opens.
        String id = deliveredOrder(server, me, user.get("token").getAsString());
        // The detail screen reads the order from the "orderId" extra; this same instance stays
        // alive and is polled again after the evaluation is sent.
        ShopOrderDetailActivity detail = Robolectric.buildActivity(ShopOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopOrderDetailActivity.class).putExtra("orderId", id)).setup().get();
        // The comment entry becomes visible only after the detail has loaded the delivered order
        // in the background, so clicking it earlier would hit a hidden view.
        TestServer.waitFor(() -> detail.findViewById(R.id.tv_comment).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_comment).performClick();
        // The click only records a started intent; `next()` pops it so Robolectric builds the form
        // with the extras the detail screen put in it.
        SubmitEvaluateShopActivity form = Robolectric.buildActivity(SubmitEvaluateShopActivity.class, next()).setup().get();
        RecyclerView shopTags = form.findViewById(R.id.rv_el_shop_info);
        RecyclerView riderTags = form.findViewById(R.id.rv_el_qishou_info);
        // Waiting for position 2 in both tag lists makes sure the tags have been fetched and bound
        // before positions 0 and 1 are tapped.
        TestServer.waitFor(() -> shopTags.findViewHolderForAdapterPosition(2) != null && riderTags.findViewHolderForAdapterPosition(2) != null);

        // four stars and two tags for the shop, with a photo; a touch at the very left still gives the rider one star
        touch(form.findViewById(R.id.srv_ratable_shop), 0.75f);
        touch(form.findViewById(R.id.srv_ratable), 0.01f);
        // Shop tags 0 and 1 are tapped in order, which is why the stored tags read "味道好" then
        // "分量足".
        View tasty = shopTags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_name);
        View plenty = shopTags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_item_name);
        tasty.performClick();
        plenty.performClick();
        riderTags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_name).performClick();
        ((EditText) form.findViewById(R.id.edt_input_shop)).setText("面很好吃");
        ((EditText) form.findViewById(R.id.edt_shop_qishou)).setText("送晚了");
        RecyclerView photos = form.findViewById(R.id.rv_shop_imglist);
        // The photo list's first cell is the one that opens the picker; it exists only once the
        // list has been laid out.
        TestServer.waitFor(() -> photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_cover).performClick();
        // The string overload skips the intents started before the picker, such as permission
        // requests, and returns the picker's intent.
        Intent picker = next("com.luck.picture.lib.PictureSelectorActivity");
        File photo = File.createTempFile("dish", ".png");
        // The seeded image bytes are written to a real temp file so the form has a file it can
        // upload.
        Files.write(photo.toPath(), Base64.getDecoder().decode(server.store().seed.get("shopImagePng").getAsString()));
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCompressPath(photo.getPath());
        // The picker result is delivered as RESULT_OK, packed by `PictureSelector.putIntentResult`
        // in the format the library reads back.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        form.findViewById(R.id.tv_title_right).performClick();
        // The finish screen is started only after a successful submit, so finding its intent is
        // the signal that the stub has stored the comment.
        next(FinishEvaluateActivity.class.getName());
        // The newest comment is the last one in `shopComments`.
        JsonObject comment = server.store().shopComments.get(server.store().shopComments.size() - 1);
        // The touch at three quarters of the bar's width is stored as a score of 4.0.
        assertEquals("4.0", comment.get("rankScore").getAsString());
        assertEquals("[\"味道好\",\"分量足\"]", comment.get("commentTags").toString());
        assertEquals(1, comment.getAsJsonArray("fileList").size());
        // The rider's score of 1.0 comes from the touch at 1% of the width, and "r1" is the rider
        // assigned in `deliveredOrder`.
        assertEquals("1.0", comment.getAsJsonObject("rider").get("rankScore").getAsString());
        assertEquals("r1", comment.getAsJsonObject("rider").get("riderId").getAsString());

        // the order now leads to the user's evaluation of both
        Robolectric.buildActivity(FinishEvaluateActivity.class).setup();
        // The detail screen built at the start is polled until it shows the entry to the user's
        // own evaluation.
        TestServer.waitFor(() -> detail.findViewById(R.id.tv_mycomment).getVisibility() == View.VISIBLE);
        // Sleeping 850 ms lets more than the 800 ms double-tap window pass since the earlier tap
        // on this screen, so this tap is not ignored.
        Thread.sleep(850);
        detail.findViewById(R.id.tv_mycomment).performClick();
        MyUserEvaluateActivity mine = Robolectric.buildActivity(MyUserEvaluateActivity.class, next()).setup().get();
        // The rider tag is the last field to be shown, so its text is the signal that the whole
        // evaluation has loaded.
        TestServer.waitFor(() -> text(mine, R.id.tv_pingjia_qs).equals("准时送达"));
        assertEquals("商家", text(mine, R.id.tv_el_name));
        // The two shop tags are joined with a comma in tap order.
        assertEquals("味道好,分量足", text(mine, R.id.tv_pingjia));
        assertEquals("面很好吃", text(mine, R.id.tv_ment_item_edt));
        assertEquals("骑手", text(mine, R.id.tv_el_name_qs));
        assertEquals("送晚了", text(mine, R.id.tv_ment_item_edt_qs));

        // the merchant's and the rider's answers come as notices that open each evaluation
        ShopOrderArea.reply(server, id, false, "感谢支持");
        // The flag picks who answers: false is the merchant and true is the rider. In the notice
        // list below, row 0 opens the rider's evaluation and row 1 the shop's.
        ShopOrderArea.reply(server, id, true, "抱歉，下次注意");
        DNoticeActivity notices = Robolectric.buildActivity(DNoticeActivity.class).setup().get();
        RecyclerView rows = notices.findViewById(R.id.rv_bill);
        // Both rows must be bound with their clickable area before row 0 is tapped.
        TestServer.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null
                && rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_click) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_click).performClick();
        MyUserEvaluateRiderActivity riders = Robolectric.buildActivity(MyUserEvaluateRiderActivity.class, next()).setup().get();
        TestServer.waitFor(() -> text(riders, R.id.tv_pingjia_qs).equals("准时送达"));
        Thread.sleep(850);
        // The real sleep and the looper idle move both clocks past the double-tap window before
        // the second row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_click).performClick();
        MyUserEvaluateShopActivity shops = Robolectric.buildActivity(MyUserEvaluateShopActivity.class, next()).setup().get();
        // The merchant's reply is shown in the reply field of the shop evaluation.
        TestServer.waitFor(() -> text(shops, R.id.tv_ment_item_edt_return).contains("感谢支持"));
        assertEquals("面很好吃", text(shops, R.id.tv_ment_item_edt));
        server.stop();
    }

    /** An order of shop s1 placed, paid, accepted, taken by rider r1 and delivered. */
    private static String deliveredOrder(ApiServer server, String me, String token) throws Exception {
        // Storing the payment password directly in the stub lets `orderPay` accept "135790".
        server.store().cashPasswords.put(me, "135790");
        // A 100 credit gives the balance enough to pay for the order.
        WalletArea.credit(server, me, "100", "recharge", "充值");
        String address = call(server, token, "/api/store/deliveryAddress/submitStoreDeliveryAddress", "{\"contactName\": \"张三\","
                + " \"contactPhone\": \"13800000009\", \"contactAddress\": \"人民广场\", \"latitude\": \"31.2304\", \"longitude\": \"121.4737\"}")
                .getAsJsonObject("data").get("id").getAsString();
        // Two of good g11 from shop s1, for delivery (deliveryType "0") to the address just saved.
        String id = call(server, token, "/api/store/order/placeOrder", "{\"storeId\": \"s1\", \"deliveryType\": \"0\", \"deliveryAddressId\": \""
                + address + "\", \"goodsItemList\": [{\"goodsId\": \"g11\", \"goodsCount\": 2}]}").getAsJsonObject("data").get("id").getAsString();
        call(server, token, "/api/pay/orderPay", "{\"modeId\": \"1\", \"orderId\": \"" + id + "\", \"payPassward\": \"135790\", \"transactionType\": \"storeOrder\"}");
        // The stub steps run in the order an order moves: the merchant accepts, rider r1 accepts,
        // picks up and delivers.
        ShopOrderArea.merchantAccept(server, id);
        ShopOrderArea.riderAccept(server, id, "r1");
        ShopOrderArea.riderPickUp(server, id);
        ShopOrderArea.riderDeliver(server, id);
        return id;
    }

    /**
     * Posts the JSON with the token header and returns the parsed body without checking its code
     * field.
     */
    private static JsonObject call(ApiServer server, String token, String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.url() + path).header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // The try-with-resources block closes the response after its body has been read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A tap on the stars at that share of their width. */
    private static void touch(View stars, float share) {
        // A DOWN and an UP at the same time and point make a tap, placed at mid height and at the
        // given share of the width.
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * share, stars.getHeight() / 2f, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * share, stars.getHeight() / 2f, 0));
    }

    /**
     * `getNextStartedActivity` removes the intent from the queue and gives null once the queue is
     * empty.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next screen of that class asked for, passing over other requests (the permission requests). */
    private static Intent next(String screen) throws Exception {
        // The one-element array lets the lambda keep the intent it polled last.
        Intent[] found = new Intent[1];
        // Each poll consumes an intent; intents that don't match are dropped for good.
        TestServer.waitFor(() -> (found[0] = next()) != null && found[0].getComponent() != null
                && found[0].getComponent().getClassName().equals(screen));
        return found[0];
    }

    /**
     * Assumes the view with that id is a TextView.
     */
    private static String text(Activity in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
