/*
 * A Robolectric test that manages delivery addresses from the confirm-order screen against a stub
 * API server. confirmScreen() puts one good from shop s1 in the cart and settles it to reach that
 * screen. From there the address list popup, AddressActivity and the map picker are each built
 * from the intent the previous click started. It checks the validation toasts, the addresses
 * stored on the server and the contact and address lines shown on the confirm screen. The helpers
 * poll with TestServer.waitFor, and later() spaces taps and launches beyond the screens' debounce
 * windows.
 */
package cn.priririo.dsf.userclient.Shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Address.AddressActivity;
import cn.priririo.dsf.userclient.Shop.Address.ChooiseAddressActivity2;
import cn.priririo.dsf.userclient.Shop.Order.DConfirmOrderActivity;
import cn.priririo.dsf.userclient.TestServer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses from the confirm-order screen: add, edit, choose, delete, pick on the map. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    @Test
    public void addTwoEditOneChooseOneDeleteOne() throws Exception {
        ApiServer server = TestServer.start();
        String me = TestServer.login(server, "13800000001").get("userId").getAsString();
        DConfirmOrderActivity confirm = confirmScreen(server);
        List<JsonObject> stored = server.store().deliveryAddresses.get(me);

        // the first address: an empty name, then a malformed phone are refused
        confirm.findViewById(R.id.tv_add_address).performClick();
        AddressActivity add = newAddress(confirm, 0);
        add.findViewById(R.id.tv_confirm_address_new).performClick();
        assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
        // An empty word picks the first place near the map centre.
        pickOnMap(add, "");
        // A seven-digit phone is refused.
        fill(add, "王小明", "1380000");
        add.findViewById(R.id.tv_confirm_address_new).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        fill(add, "王小明", "13800000002");
        later();
        add.findViewById(R.id.tv_confirm_address_new).performClick();
        TestServer.waitFor(() -> server.store().deliveryAddresses.get(me).size() == 1);
        // The confirm screen shows the new address at once: name, two spaces, phone.
        TestServer.waitFor(() -> text(confirm, R.id.tv_user).equals("王小明  13800000002"));
        // The address line is the picked place followed by the stored house field.
        assertEquals("上海市附近" + stored(server, me, 0, "contactHouse"), text(confirm, R.id.tv_address));

        // the second, found by a search word on the map
        later();
        confirm.findViewById(R.id.rl_address).performClick();
        // The list popup now shows the one stored address before its confirm button is used.
        AddressActivity second = newAddress(confirm, 1);
        pickOnMap(second, "人民公园");
        fill(second, "李小红", "13800000003");
        ((EditText) second.findViewById(R.id.edt_home_number)).setText("3号楼");
        later();
        second.findViewById(R.id.tv_confirm_address_new).performClick();
        TestServer.waitFor(() -> server.store().deliveryAddresses.get(me).size() == 2);
        // The picked place followed by the house number.
        TestServer.waitFor(() -> text(confirm, R.id.tv_address).equals("人民公园3号楼"));
        // The newer address is stored at index 0.
        assertEquals("李小红", stored(server, me, 0, "contactName"));

        // edit the first: it becomes the default (first) address
        later();
        RecyclerView rows = openList(confirm);
        // The older address is row 1 of the list.
        assertEquals("王小明", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_address_name));
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ima_address_edit).performClick();
        // The edit screen is built from the intent the edit icon started.
        AddressActivity edit = Robolectric.buildActivity(AddressActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        assertEquals("编辑收货地址", text(edit, R.id.tv_title_name));
        ((EditText) edit.findViewById(R.id.edt_lianxi)).setText("王大明");
        // Editing confirms with a different button from adding.
        edit.findViewById(R.id.tv_confirm_address_ok).performClick();
        // After the edit the edited address moves to index 0 and the other moves to index 1.
        TestServer.waitFor(() -> "王大明".equals(stored(server, me, 0, "contactName")));
        assertEquals("李小红", stored(server, me, 1, "contactName"));

        // the edit reopens the list; choose the default one for this order
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        RecyclerView again = waitRows(2);
        assertEquals("王大明", text(again.findViewHolderForAdapterPosition(0).itemView, R.id.tv_address_name));
        // Ticking a row's check sets it as this order's address on the confirm screen.
        again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ima_address_check2).performClick();
        assertEquals("王大明  13800000002", text(confirm, R.id.tv_user));

        // delete the other
        later();
        RecyclerView last = openList(confirm);
        later();
        // Row 1 is the other address; its edit screen's close button asks to delete it, and the
        // dialog's OK button confirms.
        last.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ima_address_edit).performClick();
        AddressActivity delete = Robolectric.buildActivity(AddressActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        delete.findViewById(R.id.img_title_bar_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestServer.waitFor(() -> server.store().deliveryAddresses.get(me).size() == 1);
        assertEquals("王大明", stored(server, me, 0, "contactName"));
        // The chosen address is kept on the confirm screen after the other one is deleted.
        assertEquals("王大明  13800000002", text(confirm, R.id.tv_user));
        server.stop();
    }

    /** The shop page with one good in the cart, settled: the confirm-order screen. */
    private static DConfirmOrderActivity confirmScreen(ApiServer server) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("shopid", "s1");
        ShopDetailActivity shop;
        // Holds the store's lock while the shop screen is set up and the looper runs 100 ms;
        // stored() takes the same lock to read.
        synchronized (server.store()) {
            shop = Robolectric.buildActivity(ShopDetailActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TestServer.waitFor(() -> shop.findViewById(R.id.rv_food) != null
                && ((RecyclerView) shop.findViewById(R.id.rv_food)).findViewHolderForAdapterPosition(0) != null);
        // The first row of the outer list holds a nested list of the same id, whose first item is
        // the good added to the cart.
        RecyclerView noodles = ((RecyclerView) shop.findViewById(R.id.rv_food)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_food);
        noodles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add).performClick();
        shop.findViewById(R.id.tv_pay).performClick();
        // Waits for the settle tap to start the confirm screen, then builds that screen from the
        // started intent.
        TestServer.waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(DConfirmOrderActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
    }

    /** The list popup's confirm button opens a new address. */
    private static AddressActivity newAddress(Activity confirm, int shown) throws Exception {
        // With shown at 0 only an empty list is awaited; the confirm button is then taken from the
        // latest popup.
        waitRows(shown);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm_address).performClick();
        return Robolectric.buildActivity(AddressActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView openList(Activity confirm) throws Exception {
        confirm.findViewById(R.id.rl_address).performClick();
        return waitRows(2);
    }

    /** The rows of the address list popup, once it shows all n. */
    private static RecyclerView waitRows(int n) throws Exception {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = pop.getContentView().findViewById(R.id.rv_address_list);
        // For n = 2 the adapter must hold two items and position 1 must be laid out; n = 0 only
        // needs an empty adapter.
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == n && (n == 0 || rows.findViewHolderForAdapterPosition(n - 1) != null));
        return rows;
    }

    /** Opens the map pick, searches the word (or takes the places near the map centre) and picks the first. */
    private static void pickOnMap(AddressActivity address, String word) throws Exception {
        address.findViewById(R.id.rl_address_new).performClick();
        // The map screen is built from the intent the address field started.
        ChooiseAddressActivity2 map = Robolectric.buildActivity(ChooiseAddressActivity2.class, shadowOf(address).getNextStartedActivity()).setup().get();
        RecyclerView places = map.findViewById(R.id.rv_search_listinfo);
        // Places appear once the map screen loads, before anything is typed.
        TestServer.waitFor(() -> places.getAdapter().getItemCount() > 0);
        // without a word, one is typed and cleared again: the places near the centre come back alone
        ((EditText) map.findViewById(R.id.edt_search)).setText(word.isEmpty() ? "人民公园" : word);
        if (word.isEmpty()) {
            TestServer.waitFor(() -> places.findViewHolderForAdapterPosition(0) != null
                    && text(places.findViewHolderForAdapterPosition(0).itemView, R.id.tv_address).startsWith("人民公园"));
            ((EditText) map.findViewById(R.id.edt_search)).setText("");
        }
        // At least two rows must be laid out, with the first starting with the word or, with no
        // word, with the nearby label.
        TestServer.waitFor(() -> places.findViewHolderForAdapterPosition(1) != null
                && text(places.findViewHolderForAdapterPosition(0).itemView, R.id.tv_address).startsWith(word.isEmpty() ? "上海市附近" : word));
        // Both searching and the nearby list return five places.
        assertEquals(5, places.getAdapter().getItemCount());
        // Picking a place finishes the map screen.
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(true, map.isFinishing());
    }

    private static void fill(AddressActivity address, String name, String phone) {
        ((EditText) address.findViewById(R.id.edt_lianxi)).setText(name);
        ((EditText) address.findViewById(R.id.edt_call_phone)).setText(phone);
    }

    private static String stored(ApiServer server, String user, int index, String field) {
        // Reads one field of the user's address at that index under the store's lock.
        synchronized (server.store()) {
            return server.store().deliveryAddresses.get(user).get(index).get(field).getAsString();
        }
    }

    /** The screens ignore a second tap within 800 ms, and a second launch of a screen within 500 ms. */
    private static void later() throws InterruptedException {
        // Sleeps 850 ms of real time and then advances the main looper 850 ms, so both clocks pass
        // the 800 ms and 500 ms windows.
        Thread.sleep(850);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
    }

    private static String text(Object in, int id) {
        // Searches a View or an Activity; any other object fails the cast.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
