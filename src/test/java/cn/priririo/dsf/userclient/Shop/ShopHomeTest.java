/*
 * Drives the shop home and one type's shop list against the server that TestServer.start launches,
 * and checks what the lists bind from its data. Each test assigns its own server. The @After
 * method clears the amap.lat property, which the second test sets, and then stops the server.
 * Screens load asynchronously, so every check first polls TestServer.waitFor until a RecyclerView
 * has the expected count and the wanted row is bound. The bound and text helpers then read a row's
 * views by adapter position.
 */
package cn.priririo.dsf.userclient.Shop;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.MainActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop home (MainActivity with ShopFgm01) and a type's shop list. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {
    private ApiServer server;

    @After
    public void stop() {
        // Cleared in @After, which JUnit runs even when the test fails, so the latitude set in the
        // second test never carries into another test.
        System.clearProperty("amap.lat");
        server.stop();
    }

    @Test
    public void homeListsTypesAndNearbyShopsAndATypeOpensItsShops() throws Exception {
        server = TestServer.start();
        // setup() runs create, start and resume, so the home has made its lists by the time they
        // are looked up; their rows come later, from replies handled on other threads.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = home.findViewById(R.id.rv_home_topinfo);
        RecyclerView second = home.findViewById(R.id.rv_home_two);
        RecyclerView shops = home.findViewById(R.id.rv_bottom_listinfo);
        // Waits for both the count and a bound holder at position 2: an adapter can report three
        // items before layout has made their rows, and text() needs a bound holder.
        TestServer.waitFor(() -> shops.getAdapter().getItemCount() == 3 && bound(shops, 2));

        assertEquals("美食", text(hot, 0, R.id.tv_top_info));
        assertEquals("超市便利", text(hot, 1, R.id.tv_top_info));
        assertEquals("水果生鲜", text(second, 1, R.id.tv_top_info_item));
        // nearest first; the far shop in Beijing is not listed
        assertEquals("老街面馆", text(shops, 0, R.id.tv_title_name));
        assertEquals("鲜果小站", text(shops, 1, R.id.tv_title_name));
        assertEquals("川味小馆", text(shops, 2, R.id.tv_title_name));
        // The distance depends on the computed location, so only its shape is checked: the fixed
        // time part, then a three-digit metre value.
        assertTrue(text(shops, 0, R.id.tv_info_juli).matches("30分钟 \\| \\d{3}m"));
        assertEquals("配送￥5", text(shops, 0, R.id.tv_info_peisong));
        assertEquals("销量550", text(shops, 0, R.id.tv_info_number));
        assertEquals("4.5", text(shops, 0, R.id.tv_info_score));

        // Tapping the first type's image starts the type list; the intent is read from the
        // application's shadow and carries the type id.
        hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_top_info).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("t1", next.getStringExtra("typeId"));
        // Built with the intent the home started, so the list reads the extras the home put in it.
        ShopTypeListActivity list = Robolectric.buildActivity(ShopTypeListActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_shop_type_list);
        // Of the three shops on the home, only the first and third are expected here, so two rows
        // bind for this type.
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 2 && bound(rows, 1));
        assertEquals("美食", ((TextView) list.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals("老街面馆", text(rows, 0, R.id.tv_title_name));
        assertEquals("川味小馆", text(rows, 1, R.id.tv_title_name));

        // A tap on the whole row opens that shop; the shopid extra of the started intent names the
        // second row's shop.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("s3", shadowOf(list).getNextStartedActivity().getStringExtra("shopid"));
    }

    @Test
    public void aTypeWithoutShopsAndAPlaceFarFromShopsShowTheirEmptyPanels() throws Exception {
        server = TestServer.start();
        // Opened directly with the extras the home would add, a location included, for a type that
        // yields no shops.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopTypeListActivity.class)
                .putExtra("typeId", "t2").putExtra("typeName", "超市便利")
                .putExtra("Latitude", "31.2304").putExtra("Longitude", "121.4737");
        ShopTypeListActivity list = Robolectric.buildActivity(ShopTypeListActivity.class, intent).setup().get();
        View empty = list.findViewById(R.id.ll_comment_fgm_noinfo);
        // The wait is on the empty panel's visibility, not an adapter count, because no rows ever
        // bind here.
        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.refreshlayout_shop_type).getVisibility());

        // Set before the home is built, so the location it reports already uses this latitude,
        // away from every shop.
        System.setProperty("amap.lat", "22.5431");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View noShop = home.findViewById(R.id.ll_no_shop);
        TestServer.waitFor(() -> noShop.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rv_bottom_listinfo).getVisibility());
    }

    /**
     * True once a view holder exists for the position, that is, once the row has been laid out and
     * bound.
     */
    private static boolean bound(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position) != null;
    }

    /**
     * Expects a bound row; callers wait for it first, because findViewHolderForAdapterPosition
     * returns null until layout has made it.
     */
    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
