/*
 * Hosts three order fragments in a ViewPager under a three-tab header, where each tab has a
 * clickable container, a label and an underline. Page 0 is LaborFgm, page 1 is InfoOrderFragment
 * and page 2 is ShopFgm. Tapping a header and swiping to a page apply the same styling: the
 * selected label turns #57A9FF at size 17 and shows its underline, while the other two turn
 * #999999 at size 14 and hide theirs. A header tap that changes the page also fires
 * onPageSelected, which reapplies the same styling. Socket messages go to the base popup helper,
 * and activity launches are filtered through CheckDoubleUtil.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.priririo.dsf.userclient.Adapter.AdapterFragment;
import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListActivity extends BaseActivity {

    private ImageView iv_back;
    /**
     * Header views for pages 0 (laowu) and 2 (shop). Each underline View is visible only while its
     * tab is selected.
     */
    private TextView tv_title_laowu;
    private TextView tv_title_shop;
    private ViewPager order_viewpager;
    private TextView tv_noInfo;
    private LinearLayout ll_title_laowu;
    private LinearLayout ll_title_shop;
    private View view_title_laowu;
    private View view_title_shop;

    /**
     * Header views for the middle tab, page 1.
     */
    private LinearLayout ll_title_instant;
    private TextView tv_title_instant;
    private View view_title_instant;

    @Override
    public int bindLayout() {
        return R.layout.order_list_aty;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        order_viewpager = $(R.id.order_viewpager);
        iv_back = $(R.id.iv_back);
        ll_title_shop = $(R.id.ll_title_shop);
        ll_title_laowu = $(R.id.ll_title_laowu);
        tv_title_laowu = $(R.id.tv_title_laowu);
        tv_title_shop = $(R.id.tv_title_shop);
        view_title_laowu = $(R.id.view_title_laowu);
        view_title_shop = $(R.id.view_title_shop);

        ll_title_instant = $(R.id.ll_title_instant);
        tv_title_instant = $(R.id.tv_title_instant);
        view_title_instant = $(R.id.view_title_instant);

    }

    @Override
    public void setListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Page 0 header: highlights its label and underline and dims the other two tabs. It then
        // jumps to page 0 without a smooth scroll, so no intermediate page is shown.
        ll_title_laowu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title_laowu.setTextColor(Color.parseColor("#57A9FF"));
                tv_title_instant.setTextColor(Color.parseColor("#999999"));
                tv_title_shop.setTextColor(Color.parseColor("#999999"));
                tv_title_laowu.setTextSize(17);
                tv_title_instant.setTextSize(14);
                tv_title_shop.setTextSize(14);
                view_title_laowu.setVisibility(View.VISIBLE);
                view_title_instant.setVisibility(View.GONE);
                view_title_shop.setVisibility(View.GONE);
                order_viewpager.setCurrentItem(0,false);
            }
        });

        // The same styling for the middle tab, then a direct jump to page 1.
        ll_title_instant.setOnClickListener(v -> {
            tv_title_laowu.setTextColor(Color.parseColor("#999999"));
            tv_title_instant.setTextColor(Color.parseColor("#57A9FF"));
            tv_title_shop.setTextColor(Color.parseColor("#999999"));
            tv_title_laowu.setTextSize(14);
            tv_title_instant.setTextSize(17);
            tv_title_shop.setTextSize(14);
            view_title_laowu.setVisibility(View.GONE);
            view_title_instant.setVisibility(View.VISIBLE);
            view_title_shop.setVisibility(View.GONE);
            order_viewpager.setCurrentItem(1,false);
        });

        // The same styling for the shop tab, then a direct jump to page 2.
        ll_title_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title_laowu.setTextColor(Color.parseColor("#999999"));
                tv_title_instant.setTextColor(Color.parseColor("#999999"));
                tv_title_shop.setTextColor(Color.parseColor("#57A9FF"));
                tv_title_laowu.setTextSize(14);
                tv_title_instant.setTextSize(14);
                tv_title_shop.setTextSize(17);
                view_title_laowu.setVisibility(View.GONE);
                view_title_instant.setVisibility(View.GONE);
                view_title_shop.setVisibility(View.VISIBLE);
                order_viewpager.setCurrentItem(2,false);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // This list order fixes the page indices used by the header clicks and by onPageSelected.
        // Reordering it requires changing the numbers 0, 1 and 2 in both places.
        final List<Fragment> list = new ArrayList<>();
        list.add(new LaborFgm());
        list.add(new InfoOrderFragment());
        list.add(new ShopFgm());


        FragmentManager fragmentManager = getSupportFragmentManager();
        AdapterFragment adapterFragment = new AdapterFragment(fragmentManager, list);
        order_viewpager.setAdapter(adapterFragment);
        // With only three pages, a limit of 3 covers every neighbour of any page. All three
        // fragments are created up front and none is destroyed when switching tabs, so each keeps
        // its state.
        order_viewpager.setOffscreenPageLimit(3);

        order_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the header-click styling so a swipe keeps the header in step with the
                // page. A position outside 0-2 changes nothing.
                switch (position) {
                    case 0:
                        tv_title_laowu.setTextColor(Color.parseColor("#57A9FF"));
                        tv_title_instant.setTextColor(Color.parseColor("#999999"));
                        tv_title_shop.setTextColor(Color.parseColor("#999999"));
                        tv_title_laowu.setTextSize(17);
                        tv_title_instant.setTextSize(14);
                        tv_title_shop.setTextSize(14);
                        view_title_laowu.setVisibility(View.VISIBLE);
                        view_title_instant.setVisibility(View.GONE);
                        view_title_shop.setVisibility(View.GONE);
                        break;
                    case 1:
                        tv_title_laowu.setTextColor(Color.parseColor("#999999"));
                        tv_title_instant.setTextColor(Color.parseColor("#57A9FF"));
                        tv_title_shop.setTextColor(Color.parseColor("#999999"));
                        tv_title_laowu.setTextSize(14);
                        tv_title_instant.setTextSize(17);
                        tv_title_shop.setTextSize(14);
                        view_title_laowu.setVisibility(View.GONE);
                        view_title_instant.setVisibility(View.VISIBLE);
                        view_title_shop.setVisibility(View.GONE);
                        break;
                    case 2:
                        tv_title_laowu.setTextColor(Color.parseColor("#999999"));
                        tv_title_instant.setTextColor(Color.parseColor("#999999"));
                        tv_title_shop.setTextColor(Color.parseColor("#57A9FF"));
                        tv_title_laowu.setTextSize(14);
                        tv_title_instant.setTextSize(14);
                        tv_title_shop.setTextSize(17);
                        view_title_laowu.setVisibility(View.GONE);
                        view_title_instant.setVisibility(View.GONE);
                        view_title_shop.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Each SocketMsg received on the main thread is passed to the base class's
     * PopupNoticeWindowMana, with the back button as its view argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    /**
     * The launch reaches the superclass only when CheckDoubleUtil.checkDoubleClick approves the
     * intent. Otherwise it is dropped without any message. Activity.startActivity also ends up in
     * this method.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        CheckDoubleUtil checkDoubleUtil=CheckDoubleUtil.getInstance();
        if (checkDoubleUtil.checkDoubleClick(intent)){
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
