/*
 * Shows one store's menu as category groups with a side list of categories, and keeps a shopping
 * cart on top of it. The cart has no separate store: each goods item's num is its count in the
 * cart, and foodNum, price, priceOld and bzfee are running totals. These totals are updated by
 * every add or minus click and recomputed in full whenever the menu reloads. Nothing loads until
 * the first ShopStr event arrives; it runs initData, which builds the three adapters and then
 * requests categories and goods. getFoodData restores counts saved under shopid in shared
 * preferences, and saveShare writes them back. The pay button calls postOrder, which either opens
 * the confirm screen or lists the goods the server refused.
 */
package cn.priririo.dsf.userclient.Shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseFragment;
import cn.priririo.dsf.userclient.Bean.ConfirmOrder;
import cn.priririo.dsf.userclient.Bean.FoodType;
import cn.priririo.dsf.userclient.Bean.ShopCar;
import cn.priririo.dsf.userclient.Bean.ShopStr;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPhotoDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Order.DConfirmOrderActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must be a ShopDetailActivity, because the cart bar views are looked up in the
 * activity's layout rather than the fragment's. isLogin, the progress dialog, the
 * shared-preference helpers, PopupNoticeWindowMana and ExitLogin are inherited and are not defined
 * in this class.
 */
public class FoodFragment extends BaseFragment {
    View view;
    RecyclerView rv_type;
    CommonAdapter<FoodType> typeCommonAdapter;
    /**
     * Position of the highlighted row in rv_type. A tap on a category sets it, and so does
     * scrolling rv_food; the type adapter repaints from it.
     */
    int typeIndex = 0;
    /**
     * First visible position in rv_food as last seen by the scroll listener. The type adapter
     * compares it with typeIndex to pick the header text.
     */
    int ScrollIndex = 0;
    /**
     * Categories in server order. Their positions double as positions in rv_food when a category
     * is tapped.
     */
    List<FoodType> typeList = new ArrayList<>();
    /**
     * Holds the classify names of typeList in the same order, refilled together with typeList in
     * getTypeData, so getScrollPosition can match a name to an index.
     */
    List<String> typeStrList = new ArrayList<>();
    /**
     * Read from the fragment arguments. It is sent as the store id in every request and is the
     * shared-preference key under which the cart is saved.
     */
    String shopid = "";
    RecyclerView rv_food;
    CommonAdapter<Food> foodCommonAdapter;
    /**
     * One entry per category group returned by getFoodData, bound to the outer food adapter. The
     * goods inside carry the cart counts, so replacing this list in getFoodData discards counts
     * that were not saved first.
     */
    ArrayList<Food> foods = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    TextView tv_type;
    RelativeLayout rl_shopcarshow;
    RelativeLayout rl_empty;
    TextView tv_discount;
    TextView tv_price;
    LinearLayout ll_price;
    TextView tv_nofood;
    TextView tv_num;
    LinearLayout ll_click;
    RelativeLayout rl_shopcar;
    RecyclerView rv_shopcar;
    ImageView iv_shopcar;
    TextView tv_clear;
    TextView tv_pay;
    TextView tv_bzFee;
    RelativeLayout rl_nofood;
    ImageView iv_shopcar_open;

    /**
     * Total units in the cart across all goods. Each add raises it by one and each minus lowers it
     * by one, and getFoodData recomputes it. Any value above zero shows the badge and prices, and
     * lets the panel open and the pay button submit.
     */
    int foodNum = 0;
    /**
     * Cart read back from shared preferences in getFoodData. saveShare reuses it when present, so
     * it only replaces the goods list and the showCar flag.
     */
    ShopCar shopCar;

    /**
     * Adapter for the expanded cart panel. It is bound to shopCarList, so the list must be
     * refilled before each notifyDataSetChanged.
     */
    CommonAdapter<Food.goodsVOList> shopCarCommonAdapter;

    /**
     * Goods with num above zero, gathered from foods with duplicates dropped by id. The entries
     * are the same objects as in foods, so a count changed in the panel also shows in the menu.
     */
    ArrayList<Food.goodsVOList> shopCarList = new ArrayList<>();

    ShopDetailActivity activity;

    /**
     * When this is "1", the displayed packing fee is the sum of per-item pack fees in bzfee. Any
     * other value shows the flat packageCharge, whatever the number of items.
     */
    String packageType = "";
    String packageCharge = "0";
    String peisong = "";
    String shopName = "";
    String sendTime = "";
    String deliveryType = "";
    /**
     * Sum of present prices of the cart units. For example, two units at 12.50 and one at 3 give
     * 28.00.
     */
    BigDecimal price = new BigDecimal("0");
    /**
     * Sum of old prices of the cart units, using the present price for goods whose old price is
     * empty or zero. When it differs from price, the bar shows it struck through.
     */
    BigDecimal priceOld = new BigDecimal("0");
    /**
     * Sum of pack fees of the cart units. It is only shown when packageType is "1".
     */
    BigDecimal bzfee = new BigDecimal("0");
    /**
     * Makes only the first ShopStr event run initData. Later events just refresh the store fields
     * that rendering and totals read.
     */
    boolean isFirst = true;
    /**
     * Both this and statu are read from the same "status" field. shopStatus hides the add and
     * minus controls and stops the panel from auto-opening; statu hides the count display for
     * values "1" and "4".
     */
    String shopStatus="";
    String statu="";
    /**
     * Cleared by the "CloseShopDetail" event so that onDestroy does not save the cart.
     */
    boolean savaP = true;
    String busyTimeBegin;
    String busyTimeEnd;

    /**
     * Set to "1" after the stock-problem dialog so that the following getFoodData opens the cart
     * panel once and resets the flag.
     */
    String refreshShopcar = "0";

    /**
     * Makes the check for dropped saved goods in getFoodData run only on the first successful
     * load.
     */
    boolean RefreshFood = false;

    /**
     * Socket messages are passed to the inherited popup helper, anchored on the cart icon. The
     * handler runs on the main thread, as the annotation requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, iv_shopcar);
    }


    /**
     * Inflates the layout, registers for events only when not yet registered, and reads shopid and
     * the host activity before initView needs them. No request starts here: loading waits for the
     * ShopStr event.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ui_food_fragment, container, false);
        if (!EventBus.getDefault().isRegistered(FoodFragment.this)) {
            EventBus.getDefault().register(FoodFragment.this);
        }
        // getArguments must hold "shopid". If it is missing, requests and the preference key get
        // whatever getString returns.
        shopid = getArguments().getString("shopid");
        activity = (ShopDetailActivity) getActivity();
        AutoUtils.auto(view);
        initView();
        return view;
    }


    /**
     * Copies the store settings out of the event's JSON data; charges pass through
     * DisplayUtil.NumFormat. Because packageType and packageCharge are read when the bar is drawn,
     * an event that arrives later changes the fee shown on the next refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShopStr event) {
        packageType = GsonUtil.getFieldValue(event.getData(), "packageType");
        packageCharge = DisplayUtil.NumFormat(GsonUtil.getFieldValue(event.getData(), "packageCharge"));
        peisong = DisplayUtil.NumFormat(GsonUtil.getFieldValue(event.getData(), "deliveryCharge"));
        shopName = GsonUtil.getFieldValue(event.getData(), "storeName");
        sendTime = GsonUtil.getFieldValue(event.getData(), "distributionTime");
        deliveryType = GsonUtil.getFieldValue(event.getData(), "deliveryType");
        busyTimeBegin = GsonUtil.getFieldValue(event.getData(), "busyTimeBegin");
        busyTimeEnd = GsonUtil.getFieldValue(event.getData(), "busyTimeEnd");
        shopStatus = GsonUtil.getFieldValue(event.getData(),"status");
        statu = GsonUtil.getFieldValue(event.getData(), "status");
        if (isFirst) {
            isFirst = false;
            initData();
        }

    }

    /**
     * Handles plain string events. Only the two names checked below have any effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // After an order succeeds, the cart is emptied in memory and the saved cart for this store
        // is overwritten with an empty string. getFoodData then finds nothing to restore.
        if (event.equals("CreateOrderSuccess")) {
            foodNum = 0;
            shopCarList.clear();
            rl_shopcar.setVisibility(View.GONE);
            price = new BigDecimal("0");
            priceOld = new BigDecimal("0");
            bzfee = new BigDecimal("0");
            // With foodNum already at 0, this redraws the bar in its empty state and collapses the
            // panel.
            initShopCarImg("", 0);
            // Each tt is a new list, but it holds the same goods objects as foods, so setNum here
            // resets the counts the menu adapters display.
            for (int i = 0; i < foods.size(); i++) {
                if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                    List<Food.goodsVOList> tt = new ArrayList<>();
                    tt.addAll(foods.get(i).getGoodsVOList());
                    for (int k = 0; k < tt.size(); k++) {
                        if (tt.get(k).getNum() > 0) {
                            tt.get(k).setNum(0);
                        }
                    }
                }
            }
            foodCommonAdapter.notifyDataSetChanged();
            putSharedPreferences(shopid, "");
        }
        // Turns off the save in onDestroy, so leaving through this path keeps whatever was last
        // saved for the store.
        if(event.equals("CloseShopDetail")){
            savaP = false;
        }

    }

    /**
     * Saves the cart only when the user is logged in, saving has not been turned off, and the menu
     * has loaded, so an unloaded menu cannot overwrite a saved cart with an empty one.
     * Unregistering happens in every case.
     */
    @Override
    public void onDestroy() {
        if (isLogin() && savaP && EmptyUtils.isNotEmpty(foods)) {
            saveShare();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rebuilds shopCarList from foods, keeping the first object seen for each goods id. It then
     * writes (id, num) pairs as JSON under shopid with showCar "0". For example, goods A with num
     * 2 listed in two category groups produces one entry of (A, 2).
     */
    public void saveShare() {
        shopCarList.clear();
        Map<String, String> tempMap = new HashMap<>();
        for (int i = 0; i < foods.size(); i++) {
            if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                List<Food.goodsVOList> tt = new ArrayList<>();
                tt.addAll(foods.get(i).getGoodsVOList());
                for (int k = 0; k < tt.size(); k++) {
                    if (tt.get(k).getNum() > 0) {
                        if (!tempMap.containsKey(tt.get(k).getId())) {
                            tempMap.put(tt.get(k).getId(), "added");
                            shopCarList.add(tt.get(k));
                        }
                    }
                }
            }
        }
        List<goodsItemList> reqList = new ArrayList<>();
        for (int i = 0; i < shopCarList.size(); i++) {
            goodsItemList goodsItemList = new goodsItemList(shopCarList.get(i).getId(), shopCarList.get(i).getNum());
            reqList.add(goodsItemList);
        }
        // Reuses the cart restored in getFoodData when there is one, so only the goods list and
        // showCar change.
        if (EmptyUtils.isEmpty(shopCar)) {
            shopCar = new ShopCar();
        }
        shopCar.setGoodsItemLists(reqList);
        // getFoodData auto-opens the panel only when showCar is "1", so a cart saved here reopens
        // collapsed.
        shopCar.setShowCar("0");
        putSharedPreferences(shopid, GsonUtil.parseBeanToJson(shopCar));
    }

    /**
     * Finds the fragment's own views and the cart bar views that live in the host activity, then
     * wires the bar's click handlers. It must run after activity is set, because most lookups go
     * through it.
     */
    private void initView() {
        rv_type = view.findViewById(R.id.rv_type);
        tv_type = view.findViewById(R.id.tv_type);
        rv_food = view.findViewById(R.id.rv_food);
        rl_nofood = view.findViewById(R.id.rl_nofood);
        rl_shopcarshow = activity.findViewById(R.id.rl_shopcarshow);
        rl_empty = activity.findViewById(R.id.rl_empty);
        tv_discount = activity.findViewById(R.id.tv_discount);
        tv_price = activity.findViewById(R.id.tv_price);
        // The original total in tv_price is drawn with a strike-through line.
        tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ll_price = activity.findViewById(R.id.ll_price);
        tv_nofood = activity.findViewById(R.id.tv_nofood);
        tv_num = activity.findViewById(R.id.tv_num);
        ll_click = activity.findViewById(R.id.ll_click);
        rl_shopcar = activity.findViewById(R.id.rl_shopcar);
        rv_shopcar = activity.findViewById(R.id.rv_shopcar);
        iv_shopcar = activity.findViewById(R.id.iv_shopcar);
        tv_clear = activity.findViewById(R.id.tv_clear);
        tv_pay = activity.findViewById(R.id.tv_pay);
        tv_bzFee = activity.findViewById(R.id.tv_bzFee);
        iv_shopcar_open = activity.findViewById(R.id.iv_shopcar_open);


        // swallow clicks so they don't reach the views below
        rl_shopcarshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Asks for confirmation before clearing. Only the right button resets the cart; the left
        // one does nothing.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ToastDialogNoInfo(getActivity(), "确定要清空商品信息吗？", "取消", "确定", new ToastDialogNoInfo.LeftListener() {
                    @Override
                    public void onClick1(View v) {
                    }
                }, new ToastDialogNoInfo.RightListener() {
                    @Override
                    public void onClick2(View v) {
                        // Zeroes the count and all three totals before initShopCarImg redraws the
                        // bar, because the redraw reads them.
                        foodNum = 0;
                        shopCarList.clear();
                        rl_shopcar.setVisibility(View.GONE);
                        price = new BigDecimal("0");
                        priceOld = new BigDecimal("0");
                        bzfee = new BigDecimal("0");

                        // Puts the icons back to the collapsed state: the open icon hidden and the
                        // normal cart icon shown.
                        iv_shopcar_open.setVisibility(View.GONE);
                        iv_shopcar.setVisibility(View.VISIBLE);
                        rl_shopcar.setVisibility(View.GONE);

                        initShopCarImg("", 0);

                        // Resets every goods count through the shared objects so the menu rows
                        // lose their counts after the refresh below.
                        for (int i = 0; i < foods.size(); i++) {
                            if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                                List<Food.goodsVOList> tt = new ArrayList<>();
                                tt.addAll(foods.get(i).getGoodsVOList());
                                for (int k = 0; k < tt.size(); k++) {
                                    if (tt.get(k).getNum() > 0) {
                                        tt.get(k).setNum(0);
                                    }
                                }
                            }
                        }


                        foodCommonAdapter.notifyDataSetChanged();
                    }
                }).show();
            }
        });
        // Opens the panel only when the cart has items and the panel is closed, and swaps the two
        // icons. shopCarList is rebuilt from foods at each opening so the panel matches the
        // current counts.
        iv_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodNum > 0) {
                    if (rl_shopcar.getVisibility() != View.VISIBLE) {
                        rl_shopcar.setVisibility(View.VISIBLE);
                        iv_shopcar_open.setVisibility(View.VISIBLE);
                        iv_shopcar.setVisibility(View.INVISIBLE);
                        shopCarList.clear();
                        Map<String, String> tempMap = new HashMap<>();
                        for (int i = 0; i < foods.size(); i++) {
                            if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                                List<Food.goodsVOList> tt = new ArrayList<>();
                                tt.addAll(foods.get(i).getGoodsVOList());
                                for (int k = 0; k < tt.size(); k++) {
                                    if (tt.get(k).getNum() > 0) {
                                        if (!tempMap.containsKey(tt.get(k).getId())) {
                                            tempMap.put(tt.get(k).getId(), "added");
                                            shopCarList.add(tt.get(k));
                                        }
                                    }
                                }
                            }
                        }
                        shopCarCommonAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Collapses the panel and restores the normal cart icon.
        iv_shopcar_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_shopcar_open.setVisibility(View.GONE);
                iv_shopcar.setVisibility(View.VISIBLE);
                rl_shopcar.setVisibility(View.GONE);
            }
        });

        // With items in the cart, shows progress and disables the button until postOrder
        // re-enables it, either in its callbacks or in its empty-list branch. Otherwise it shows a
        // toast asking the user to add goods first.
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodNum > 0) {
                    showProgressDialog();
                    tv_pay.setEnabled(false);
                    postOrder();
                } else {
                    ToastUtil.showToastShort("请先添加商品");
                }
            }
        });

        // A tap on rl_empty collapses the panel in the same way as the open icon.
        rl_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_shopcar_open.setVisibility(View.GONE);
                iv_shopcar.setVisibility(View.VISIBLE);
                rl_shopcar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The adapters must exist before the requests start, because both response handlers call
     * notifyDataSetChanged on them.
     */
    private void initData() {
        initType();
        initFood();
        initShopCar();
        getTypeData();
        getFoodData();
    }


    /**
     * Sets newNum on every goods item whose id matches _id, across all groups, so goods listed
     * under several categories stay in step. It then redraws the bar from foodNum and the totals.
     * Callers must update foodNum, price, priceOld and bzfee before calling.
     */
    public void initShopCarImg(String _id, int newNum) {

        Log.e("11111111", "foodNum   " + foodNum);
        for (int i = 0; i < foods.size(); i++) {
            if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                List<Food.goodsVOList> tt = new ArrayList<>();
                tt.addAll(foods.get(i).getGoodsVOList());
                for (int k = 0; k < tt.size(); k++) {
                    if (tt.get(k).getId().equals(_id)) {
                        tt.get(k).setNum(newNum);
                    }
                }
            }
        }
        foodCommonAdapter.notifyDataSetChanged();

        if (foodNum > 0) {
            iv_shopcar.setImageResource(R.mipmap.dicon_shopcar);
            ll_price.setVisibility(View.VISIBLE);
            tv_nofood.setVisibility(View.GONE);
            tv_num.setVisibility(View.VISIBLE);
            // The badge stops at "99+"; for example, a foodNum of 120 shows "99+".
            if (foodNum > 99) {
                tv_num.setText("99+");
            } else {
                tv_num.setText(foodNum + "");
            }
            // The fee text is written first because the totals below parse it back from tv_bzFee.
            if (packageType.equals("1")) {
                tv_bzFee.setText(DisplayUtil.NumFormat(bzfee + ""));
            } else {
                tv_bzFee.setText(DisplayUtil.NumFormat(packageCharge));
            }
            // Shown total = price + displayed fee. For example, price 25.00 and bzfee 2.00 with
            // packageType "1" show 27.00.
            tv_discount.setText(DisplayUtil.NumFormat(price.add(new BigDecimal(tv_bzFee.getText().toString())) + ""));
            // The struck-through original total appears only when priceOld is above zero and
            // differs from price; compareTo returns 1 for greater. It includes the same fee as the
            // current total.
            if (priceOld.compareTo(new BigDecimal("0")) == 1 && priceOld.compareTo(price) != 0) {
                tv_price.setText("￥" + DisplayUtil.NumFormat(priceOld.add(new BigDecimal(tv_bzFee.getText().toString())) + ""));

            } else {
                tv_price.setText("");
            }

            // An enabled look for the pay button; the else branch greys it out.
            tv_pay.setTextColor(Color.parseColor("#ffffff"));
            tv_pay.setBackgroundResource(R.drawable.bg_qujiesuan_t);
        } else {
            // With an empty cart, the bar collapses and hides badge and prices, and the pay button
            // gets its faded look.
            iv_shopcar.setImageResource(R.mipmap.icon_shop_shopcar);

            iv_shopcar_open.setVisibility(View.GONE);
            iv_shopcar.setVisibility(View.VISIBLE);
            rl_shopcar.setVisibility(View.GONE);

            Log.e("11111111", "foodNum  sadasdsa   " + foodNum);
            tv_nofood.setVisibility(View.VISIBLE);
            tv_num.setVisibility(View.GONE);
            ll_price.setVisibility(View.GONE);
            tv_pay.setTextColor(Color.parseColor("#30ffffff"));
            tv_pay.setBackgroundResource(R.drawable.bg_qujiesuan_f);
        }
    }

    /**
     * Binds typeList to rv_type. A tap selects the row and scrolls rv_food so that the group at
     * the same index as the category name in typeStrList sits at the top.
     */
    private void initType() {
        rv_type.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        typeCommonAdapter = new CommonAdapter<FoodType>(getContext(), R.layout.ui_food_type_listitem, typeList) {
            @Override
            protected void convert(ViewHolder holder, final FoodType results, final int position) {
                holder.setVisible(R.id.tv_type, true);
                holder.setText(R.id.tv_type, results.getClassifyName());
                holder.setOnClickListener(R.id.tv_type, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typeIndex = position;
                        notifyDataSetChanged();
                        // getScrollPosition returns -1 when the name is not in typeStrList.
                        linearLayoutManager.scrollToPositionWithOffset(getScrollPosition(results.getClassifyName()), 0);
                    }
                });
                TextView tv_type = (TextView) holder.getView(R.id.tv_type);
                // The header above the food list follows the selected category unless the list has
                // scrolled above it. In that case it names the category at ScrollIndex, so
                // scrolling up shows the group actually at the top.
                if (typeIndex == position) {
                    if (ScrollIndex >= typeIndex) {
                        FoodFragment.this.tv_type.setText(results.getClassifyName());
                    } else {
                        FoodFragment.this.tv_type.setText(typeList.get(ScrollIndex).getClassifyName());
                    }
                    tv_type.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.setBackgroundColor(R.id.tv_type, Color.parseColor("#ffffff"));
                    holder.setTextColor(R.id.tv_type, Color.parseColor("#333333"));
                } else {
                    tv_type.setTypeface(Typeface.DEFAULT);
                    holder.setBackgroundColor(R.id.tv_type, Color.parseColor("#F4F5F6"));
                    holder.setTextColor(R.id.tv_type, Color.parseColor("#999999"));
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_type.setAdapter(typeCommonAdapter);
    }

    /**
     * Binds shopCarList to the panel. Its add and minus buttons change the same counts and totals
     * as the menu rows, then let initShopCarImg sync every copy of the item and the bar.
     */
    private void initShopCar() {
        rv_shopcar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        shopCarCommonAdapter = new CommonAdapter<Food.goodsVOList>(getContext(), R.layout.ui_shopcar_listitem, shopCarList) {
            @Override
            protected void convert(ViewHolder holder, final Food.goodsVOList results, final int position) {
                holder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding is allowed only while num + 1 fits the day's stock. For example,
                        // stock "3" with num 3 gives 4 > 3, so only the stock-shortage toast
                        // appears. Empty stock also only toasts.
                        if (EmptyUtils.isNotEmpty(results.getCurrentDayStock())) {
                            if ((results.getNum() + 1) <= Integer.parseInt(results.getCurrentDayStock())) {
                                foodNum += 1;
                                int temp = results.getNum() + 1;
                                price = price.add(new BigDecimal(results.getPresentPrice()));
                                // The pack fee is added whenever the item has one, whatever the
                                // packageType; initShopCarImg decides whether bzfee is shown.
                                bzfee = EmptyUtils.isNotEmpty(results.getPackFee()) ? bzfee.add(new BigDecimal(results.getPackFee())) : bzfee;
                                if (EmptyUtils.isNotEmpty(results.getOldPrice()) && Double.parseDouble(results.getOldPrice()) != 0) {
                                    priceOld = priceOld.add(new BigDecimal(results.getOldPrice()));
                                } else {
                                    priceOld = priceOld.add(new BigDecimal(results.getPresentPrice()));
                                }
                                notifyDataSetChanged();
                                initShopCarImg(results.getId(), temp);
                            } else {
                                ToastUtil.showToastLong("库存不足");
                            }
                        } else {
                            ToastUtil.showToastLong("库存不足");
                        }

                    }
                });

                holder.setOnClickListener(R.id.iv_minus, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes one unit off the count and off each total, using the same price
                        // rules as adding.
                        foodNum -= 1;
                        int temp = results.getNum() - 1;
                        price = price.subtract(new BigDecimal(results.getPresentPrice()));
                        bzfee = EmptyUtils.isNotEmpty(results.getPackFee()) ? bzfee.subtract(new BigDecimal(results.getPackFee())) : bzfee;
                        if (EmptyUtils.isNotEmpty(results.getOldPrice()) && Double.parseDouble(results.getOldPrice()) != 0) {
                            priceOld = priceOld.subtract(new BigDecimal(results.getOldPrice()));
                        } else {
                            priceOld = priceOld.subtract(new BigDecimal(results.getPresentPrice()));
                        }

                        // A row that reaches zero is removed at its bound position, and the panel
                        // hides once no rows remain.
                        if (temp <= 0) {
                            shopCarList.remove(position);
                        }
                        if (shopCarList.size() <= 0) {
                            rl_shopcar.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                        // Writes the new count into every copy of the item and redraws the bar; at
                        // foodNum 0 this also collapses the panel.
                        initShopCarImg(results.getId(), temp);
                    }
                });
                // When the restored count exceeds today's stock, the row shows a notice with the
                // remaining stock.
                if (results.getNum() > 0) {
                    holder.setVisible(R.id.iv_minus, true);
                    holder.setVisible(R.id.tv_num, true);
                    holder.setText(R.id.tv_num, results.getNum() + "");
                    if (results.getNum() > Integer.parseInt(results.getCurrentDayStock())) {
                        holder.setVisible(R.id.tv_notice, true);
                        holder.setText(R.id.tv_notice, "剩余库存" + results.getCurrentDayStock());
                    } else {
                        holder.setVisible(R.id.tv_notice, false);
                    }


                }
                if (EmptyUtils.isNotEmpty(results.getPresentPrice())) {
                    holder.setText(R.id.tv_price, DisplayUtil.NumFormat(results.getPresentPrice()));
                }
                // The old price is struck through and left blank when it is empty or zero.
                TextView tv_priceOld = (TextView) holder.getView(R.id.tv_priceold);
                tv_priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                if (EmptyUtils.isNotEmpty(results.getOldPrice()) && Double.parseDouble(results.getOldPrice()) != 0) {
                    tv_priceOld.setText("￥" + DisplayUtil.NumFormat(results.getOldPrice()));
                } else {
                    tv_priceOld.setText("");
                }


                holder.setText(R.id.tv_name, results.getGoodsName());
                // Loads the goods logo through the image endpoint, asking for width 150.
                Glide.with(getContext())
                        .load(AppApi.url + "/common/getImage?fileId=" +  results.getGoodsLogo()+"&width=150")
                        .into((ImageView) holder.getView(R.id.iv_food));
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            // Item ids are the row positions.
            @Override
            public long getItemId(int position) {
                return position;
            }

        };
        rv_shopcar.setAdapter(shopCarCommonAdapter);
    }

    /**
     * The outer adapter draws one block per category group. Each bind creates a fresh inner
     * adapter over that group's goods list, so inner rows always read the current counts.
     */
    private void initFood() {
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_food.setLayoutManager(linearLayoutManager);
        foodCommonAdapter = new CommonAdapter<Food>(getContext(), R.layout.d_ui_food_type_listitem, foods) {
            @Override
            protected void convert(ViewHolder holder, final Food results, final int position) {

                holder.setText(R.id.tv_type, results.getClassifyName());

                if (EmptyUtils.isNotEmpty(results.getGoodsVOList())) {
                    holder.setVisible(R.id.rv_food, true);
                    RecyclerView rv_food = (RecyclerView) holder.getView(R.id.rv_food);
                    rv_food.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    CommonAdapter<Food.goodsVOList> commonAdapter = new CommonAdapter<Food.goodsVOList>(getContext(), R.layout.ui_food_listitem, results.getGoodsVOList()) {
                        @Override
                        protected void convert(ViewHolder holder, final Food.goodsVOList results, final int position) {
                            // Menu minus: lowers the count and totals, then initShopCarImg syncs
                            // the copies and the bar before this inner list repaints.
                            holder.setOnClickListener(R.id.iv_minus, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int temp = results.getNum() - 1;
                                    foodNum -= 1;
                                    price = price.subtract(new BigDecimal(results.getPresentPrice()));
                                    bzfee = EmptyUtils.isNotEmpty(results.getPackFee()) ? bzfee.subtract(new BigDecimal(results.getPackFee())) : bzfee;
                                    if (EmptyUtils.isNotEmpty(results.getOldPrice()) && Double.parseDouble(results.getOldPrice()) != 0) {
                                        priceOld = priceOld.subtract(new BigDecimal(results.getOldPrice()));
                                    } else {
                                        priceOld = priceOld.subtract(new BigDecimal(results.getPresentPrice()));
                                    }
                                    initShopCarImg(results.getId(), temp);
                                    notifyDataSetChanged();
                                }
                            });
                            // When shopStatus is "1", the add and minus area is hidden for every
                            // row.
                            if(shopStatus.equals("1")){
                                holder.setVisible(R.id.ll_action,false);
                            }else{
                                holder.setVisible(R.id.ll_action,true);
                            }
                            // The count, minus button and rl_zhezhao appear only for goods in the
                            // cart, and not while statu is "1" or "4". Rows at zero hide them
                            // explicitly because holders are recycled.
                            if (results.getNum() > 0) {
                                if (!statu.equals("1") && !statu.equals("4")){
                                    holder.setVisible(R.id.iv_minus, true);
                                    holder.setVisible(R.id.tv_num, true);
                                    holder.setVisible(R.id.rl_zhezhao, true);
                                    holder.setText(R.id.tv_num, results.getNum() + "");
                                }
                            } else {
                                holder.setVisible(R.id.iv_minus, false);
                                holder.setVisible(R.id.tv_num, false);
                                holder.setVisible(R.id.rl_zhezhao, false);
                            }
                            holder.setText(R.id.tv_name, results.getGoodsName());
                            // The loading image is used as placeholder, fallback and error image,
                            // and corners are rounded by 14 pixels.
                            RequestOptions options = new RequestOptions().placeholder(R.mipmap.dicon_img_loading).fallback(R.mipmap.dicon_img_loading).error(R.mipmap.dicon_img_loading);
                            options = options.transform(new RoundedCorners(14));
                            Glide.with(getContext())
                                    .load(AppApi.url + "/common/getImage?fileId=" + results.getGoodsLogo()+"&width=150")
                                    .apply(options)
                                    .into((ImageView) holder.getView(R.id.iv_food));


                            // Tapping the picture opens a one-image preview at full size, because
                            // no width parameter is added to the URL.
                            holder.setOnClickListener(R.id.iv_food, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List<LocalMedia> selectList = new ArrayList<>();
                                    LocalMedia media = new LocalMedia();

                                    media.setPath(
                                            AppApi.url +
                                                    "/common/getImage?fileId=" + results.getGoodsLogo()
                                    );
                                    selectList.add(media);

                                    externalPicturePreview(0, selectList);
                                }
                            });


                            // Sales are shown only when the volume, metering and metering method
                            // name are all present.
                            if (EmptyUtils.isNotEmpty(results.getTotalSalesVolume()) && EmptyUtils.isNotEmpty(results.getGoodsMetering()) && EmptyUtils.isNotEmpty(results.getMeteringMethodName())) {

                                String xl = results.getTotalSalesVolume();
                                double temp_xl = Double.parseDouble(xl);

                                // large sales numbers are shown in units of ten thousand
                                if (temp_xl > 9999) {
                                    // "#.0" keeps one decimal: 12345 / 10000 = 1.2345 formats as
                                    // "1.2", shown as "1.2w".
                                    DecimalFormat df = new DecimalFormat("#.0");
                                    String mXl = df.format(temp_xl / 10000);
                                    xl = mXl + "w";
                                }
                                holder.setText(R.id.tv_sales, "销量" + xl);
                            }
                            if (EmptyUtils.isNotEmpty(results.getPresentPrice())) {
                                holder.setText(R.id.tv_price, DisplayUtil.NumFormat(results.getPresentPrice()));
                            }
                            TextView tv_priceOld = (TextView) holder.getView(R.id.tv_priceold);
                            tv_priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            // Unlike the panel, this branch sets no text when the old price is
                            // empty or zero.
                            if (EmptyUtils.isNotEmpty(results.getOldPrice()) && Double.parseDouble(results.getOldPrice()) != 0) {
                                tv_priceOld.setText("￥" + DisplayUtil.NumFormat(results.getOldPrice()));
                            }

                            // Goods with empty or zero stock are greyed out, covered, and given a
                            // click listener that does nothing. It replaces any listener left on a
                            // recycled holder.
                            if (EmptyUtils.isEmpty(results.getCurrentDayStock()) || Integer.parseInt(results.getCurrentDayStock()) == 0) {
                                holder.setImageResource(R.id.iv_add, R.mipmap.dicon_add_food_gray);
                                holder.setTextColor(R.id.tv_price, Color.parseColor("#999999"));
                                holder.setTextColor(R.id.tv_rmb, Color.parseColor("#999999"));
                                holder.setVisible(R.id.iv_food_cover, true);
                                holder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                            } else {
                                holder.setImageResource(R.id.iv_add, R.mipmap.icon_shop_add);
                                holder.setTextColor(R.id.tv_price, Color.parseColor("#E65C64"));
                                holder.setTextColor(R.id.tv_rmb, Color.parseColor("#E65C64"));
                                holder.setVisible(R.id.iv_food_cover, false);
                                holder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Adding from the menu needs a login; otherwise the user
                                        // gets a toast and the login screen opens.
                                        if(isLogin()) {
                                            if (EmptyUtils.isNotEmpty(results.getCurrentDayStock())) {
                                                // Same stock rule as the panel: num + 1 must not
                                                // exceed the parsed day stock.
                                                if ((results.getNum() + 1) <= Integer.parseInt(results.getCurrentDayStock())) {
                                                    foodNum += 1;
                                                    int temp = results.getNum() + 1;
                                                    price = price.add(new BigDecimal(results.getPresentPrice()));
                                                    bzfee = EmptyUtils.isNotEmpty(results.getPackFee()) ? bzfee.add(new BigDecimal(results.getPackFee())) : bzfee;
                                                    if (EmptyUtils.isNotEmpty(results.getOldPrice()) && Double.parseDouble(results.getOldPrice()) != 0) {
                                                        priceOld = priceOld.add(new BigDecimal(results.getOldPrice()));
                                                    } else {
                                                        priceOld = priceOld.add(new BigDecimal(results.getPresentPrice()));
                                                    }
                                                    // initShopCarImg refreshes the outer adapter, which
                                                    // rebuilds this inner list with the new count.
                                                    initShopCarImg(results.getId(), temp);
                                                } else {
                                                    ToastUtil.showToastLong("库存不足");
                                                }
                                            } else {
                                                ToastUtil.showToastLong("库存不足");
                                            }
                                        }
                                        else {
                                            ToastUtil.showToastLong("请先登录");
                                            startActivity(new Intent(getActivity(),DLoginActivity.class));
                                        }
                                    }
                                });
                            }

                        }

                        @Override
                        public void onViewHolderCreated(ViewHolder holder, View itemView) {
                            AutoUtils.autoSize(itemView);
                            super.onViewHolderCreated(holder, itemView);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }
                    };
                    rv_food.setAdapter(commonAdapter);
                    // Nested scrolling is turned off so the outer rv_food handles the scroll and
                    // its listener sees the motion.
                    rv_food.setNestedScrollingEnabled(false);
                } else {
                    holder.setVisible(R.id.rv_food, false);
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }


        };
        rv_food.setAdapter(foodCommonAdapter);
        // Keeps the category list in step with the food list as the user scrolls.
        rv_food.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // keep the selected category in sync with the first visible food group
                if (ScrollIndex != linearLayoutManager.findFirstVisibleItemPosition()) {
                    ScrollIndex = linearLayoutManager.findFirstVisibleItemPosition();
                    // Scrolling down moves the selection forward only, so a category just tapped
                    // is not pulled back. Scrolling up always follows the top group.
                    if (dy > 0) {
                        if (ScrollIndex > typeIndex) {
                            typeIndex = ScrollIndex;
                            rv_type.scrollToPosition(typeIndex);
                        }
                    } else if (dy < 0) {
                        typeIndex = ScrollIndex;
                        rv_type.scrollToPosition(typeIndex);
                    }

                    typeCommonAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Returns the index of the first category with this name, or -1. The contains check avoids the
     * loop when the name is absent.
     */
    public int getScrollPosition(String string) {
        if (typeStrList.contains(string)) {
            for (int i = 0; i < typeList.size(); i++) {
                if (typeStrList.get(i).equals(string)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds shopCarList from the current counts and sends the store id with (id, count) pairs
     * to the settle endpoint. It also keeps an id-to-name map for explaining a 501 reply.
     */
    private void postOrder() {
        shopCarList.clear();
        Map<String, String> tempMap = new HashMap<>();
        for (int i = 0; i < foods.size(); i++) {
            if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                List<Food.goodsVOList> tt = new ArrayList<>();
                tt.addAll(foods.get(i).getGoodsVOList());
                for (int k = 0; k < tt.size(); k++) {
                    if (tt.get(k).getNum() > 0) {
                        if (!tempMap.containsKey(tt.get(k).getId())) {
                            tempMap.put(tt.get(k).getId(), "added");
                            shopCarList.add(tt.get(k));
                        }
                    }
                }
            }
        }
        // Keys are goods ids wrapped in double quotes, to match the entries parsed out of the 501
        // lists.
        Map<String, String> h_foods = new HashMap<>();

        settleOrder settleOrder = new settleOrder();
        settleOrder.setStoreId(shopid);
        List<goodsItemList> goodsItemList = new ArrayList<>();
        for (int i = 0; i < shopCarList.size(); i++) {
            goodsItemList g = new goodsItemList(shopCarList.get(i).getId(), shopCarList.get(i).getNum());
            goodsItemList.add(g);
            // ids are quoted to match the entries of the lists returned on code 501
            h_foods.put("\"" + shopCarList.get(i).getId() + "\"", shopCarList.get(i).getGoodsName());
        }
        // With nothing to send, only the button is re-enabled; the progress dialog shown by the
        // pay click stays up.
        if (EmptyUtils.isNotEmpty(goodsItemList)) {
            settleOrder.setGoodsItemList(goodsItemList);

            // Both callbacks re-enable tv_pay and dismiss the progress dialog whatever the
            // response code.
            AppApi.getInstance().settleOrder(GsonUtil.parseBeanToJson(settleOrder), new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String code = GsonUtil.getFieldValue(s, "code");
                    // Code "0" with data builds a ConfirmOrder from the server values plus the
                    // locally held send time, busy hours and shopid, then opens the confirm
                    // screen.
                    if (code.equals("0")) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            ConfirmOrder confirmOrder = new ConfirmOrder();
                            confirmOrder.setSendFee(GsonUtil.getFieldValue(data, "deliveryCharge"));
                            confirmOrder.setBzFee(GsonUtil.getFieldValue(data, "packageCharge"));
                            confirmOrder.setTotalPrice(GsonUtil.getFieldValue(data, "totalPrice"));
                            confirmOrder.setFoods(GsonUtil.jsonToArrayList(GsonUtil.getFieldValue(data, "goodsItemList"), Food.goodsVOList.class));
                            confirmOrder.setShopName(GsonUtil.getFieldValue(data, "storeName"));
                            confirmOrder.setSendTime(sendTime);
                            confirmOrder.setReducePrice(GsonUtil.getFieldValue(data, "reducePrice"));
                            // Total without delivery = totalPrice − deliveryCharge, with an empty
                            // field counted as 0. For example, 30.5 and 5 give "25.5".
                            confirmOrder.setTotalPriceWithoutPs("" + ((EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "totalPrice")) ? Double.parseDouble(GsonUtil.getFieldValue(data, "totalPrice")) : 0) - (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "deliveryCharge")) ? Double.parseDouble(GsonUtil.getFieldValue(data, "deliveryCharge")) : 0)));
                            confirmOrder.setDeliveryType(GsonUtil.getFieldValue(data, "deliveryType"));
                            confirmOrder.setBusyTimeBegin(busyTimeBegin);
                            confirmOrder.setBusyTimeEnd(busyTimeEnd);
                            confirmOrder.setShopid(shopid);
                            confirmOrder.setTotalLeadTime(GsonUtil.getFieldValue(data,"totalLeadTime"));
                            confirmOrder.setContactAddress(GsonUtil.getFieldValue(data,"contactAddress"));
                            confirmOrder.setContactHouse(GsonUtil.getFieldValue(data,"contactHouse"));
                            confirmOrder.setContactName(GsonUtil.getFieldValue(data,"contactName"));
                            confirmOrder.setContactPhone(GsonUtil.getFieldValue(data,"contactPhone"));
                            confirmOrder.setDeliveryAddressId(GsonUtil.getFieldValue(data,"deliveryAddressId"));
                            confirmOrder.setLatitude(GsonUtil.getFieldValue(data,"latitude"));
                            confirmOrder.setLongitude(GsonUtil.getFieldValue(data,"longitude"));
                            confirmOrder.setStoreLat(GsonUtil.getFieldValue(data,"storeLat"));
                            confirmOrder.setStoreLon(GsonUtil.getFieldValue(data,"storeLon"));

                            Intent intent = new Intent(getActivity(), DConfirmOrderActivity.class);
                            intent.putExtra("confirmOrder", GsonUtil.parseBeanToJson(confirmOrder));
                            startActivity(intent);
                            // The cart is saved and the menu reloaded right after the confirm
                            // screen starts; the reload restores the counts from the save.
                            saveShare();
                            getFoodData();
                        }
                    } else if (code.equals("501")) {
                        String data = GsonUtil.getFieldValue(s, "data");

                        if (EmptyUtils.isNotEmpty(data)) {
                            String dismountList = GsonUtil.getFieldValue(data, "dismountList");
                            String exceedList = GsonUtil.getFieldValue(data, "exceedList");
                            String soldOutList = GsonUtil.getFieldValue(data, "soldOutList");
                            String removeList = GsonUtil.getFieldValue(data, "removeList");

                            // Only the brackets are stripped, so each entry keeps its quotes. For
                            // example, ["a","b"] becomes "a","b", and splitting gives the keys
                            // "\"a\"" and "\"b\"" used in h_foods.
                            dismountList = dismountList.replace("[", "").replace("]", "");
                            exceedList = exceedList.replace("[", "").replace("]", "");
                            soldOutList = soldOutList.replace("[", "").replace("]", "");
                            removeList = removeList.replace("[", "").replace("]", "");
                            String dis = "";
                            String exc = "";
                            String sol = "";
                            String rem = "";
                            String temp = "";
                            if (EmptyUtils.isNotEmpty(removeList)) {
                                String[] removeArr = removeList.split(",");
                                for (int i = 0; i < removeArr.length; i++) {
                                    // An id missing from h_foods puts "null" between the brackets,
                                    // because Java string concatenation prints a null that way.
                                    rem = rem + "【" + h_foods.get(removeArr[i]) + "】";
                                }
                            }

                            if (EmptyUtils.isNotEmpty(dismountList)) {
                                String[] dismountArr = dismountList.split(",");
                                for (int i = 0; i < dismountArr.length; i++) {
                                    dis = dis + "【" + h_foods.get(dismountArr[i]) + "】";
                                }
                            }
                            if (EmptyUtils.isNotEmpty(exceedList)) {
                                String[] exceedArr = exceedList.split(",");
                                for (int i = 0; i < exceedArr.length; i++) {
                                    exc = exc + "【" + h_foods.get(exceedArr[i]) + "】";
                                }
                            }
                            if (EmptyUtils.isNotEmpty(soldOutList)) {
                                String[] soldOutArr = soldOutList.split(",");
                                for (int i = 0; i < soldOutArr.length; i++) {
                                    sol = sol + "【" + h_foods.get(soldOutArr[i]) + "】";
                                }
                            }


                            String dismountStr = "您选购的商品" + dis + "已下架，请重新选购\n";
                            String exceedStr = "您选购的商品" + exc + "库存不足，请重新选购\n";
                            String soldOutStr = "您选购的商品" + sol + "已售完，请重新选购\n";
                            String removeStr = "您选购的商品" + rem + "已下架，请重新选购\n";

                            // Messages appear in this order: dismounted, sold out, short of stock,
                            // removed. Empty groups are left out.
                            if (EmptyUtils.isNotEmpty(dis)) {
                                temp = temp + dismountStr;
                            }
                            if (EmptyUtils.isNotEmpty(sol)) {
                                temp = temp + soldOutStr;
                            }
                            if (EmptyUtils.isNotEmpty(exc)) {
                                temp = temp + exceedStr;
                            }
                            if (EmptyUtils.isNotEmpty(rem)) {
                                temp = temp + removeStr;
                            }

                            if (EmptyUtils.isNotEmpty(temp)) {
                                // Pressing OK collapses the panel, saves the cart, and reloads the
                                // menu. refreshShopcar reopens the panel afterwards so the user
                                // can see what was dropped.
                                ToastDialogNoTitle toastDialog = new ToastDialogNoTitle(getActivity(), temp, "我知道了", new ToastDialogNoTitle.OkListener() {
                                    @Override
                                    public void onClick2(View v) {
                                        rl_shopcar.setVisibility(View.GONE);
                                        refreshShopcar = "1";
                                        saveShare();
                                        getFoodData();
                                    }
                                });
                                toastDialog.show();
                            }
                        }
                    } else {
                        // A server message takes priority; ExitLogin is called only when there is
                        // no message and the code equals AppApi.tokenDespire.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));

                        } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        }
                    }
                    dismissProgressDialog();
                    tv_pay.setEnabled(true);
                }

                // A network failure re-enables the button, closes the dialog and shows the common
                // network toast.
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    tv_pay.setEnabled(true);
                    dismissProgressDialog();
                    ToastUtil.showToastShort(KeyParams.NotWork);
                }
            });
        } else {
            tv_pay.setEnabled(true);
        }
    }

    /**
     * Loads the category list and refills typeList and typeStrList together, so getScrollPosition
     * indexes match rv_type.
     */
    private void getTypeData() {
        AppApi.getInstance().findGoodsClassifyListByStoreId(shopid, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // On a non-zero code, the lists keep their previous contents and only the server
                // message is shown.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        typeList.clear();
                        typeList.addAll(GsonUtil.jsonToArrayList(data, FoodType.class));
                        typeCommonAdapter.notifyDataSetChanged();
                        typeStrList.clear();
                        for (int i = 0; i < typeList.size(); i++) {
                            typeStrList.add(typeList.get(i).getClassifyName());
                        }
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    /**
     * Replaces foods with the server's groups. For a logged-in user, it then restores saved counts
     * and recomputes every total from scratch, so the bar matches the counts whatever happened
     * before.
     */
    public void getFoodData() {

        AppApi.getInstance().findGoodsListForClassifyByStoreId(shopid, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String storeGoodsClassifyDetailVOList = GsonUtil.getFieldValue(data, "storeGoodsClassifyDetailVOList");
                        String goodsNumForStore = GsonUtil.getFieldValue(data, "goodsNumForStore");

                        // goodsNumForStore is parsed as an int to choose between the list and the
                        // empty-store view.
                        if (Integer.parseInt(goodsNumForStore) > 0) {
                            rl_nofood.setVisibility(View.GONE);
                        } else {
                            rl_nofood.setVisibility(View.VISIBLE);
                        }
                        foods.clear();
                        foods.addAll(GsonUtil.jsonToArrayList(storeGoodsClassifyDetailVOList, Food.class));
                        foodCommonAdapter.notifyDataSetChanged();


                        // Restoring and recomputing happen only for logged-in users, so a
                        // logged-out user sees the refreshed menu without the bar being redrawn.
                        if (isLogin()) {
                            shopCar = new ShopCar();
                            String localshopCar = getSharedPreferences(shopid);
                            if (EmptyUtils.isNotEmpty(localshopCar)) {
                                // A saved cart replaces the new empty one. The empty string
                                // written after a successful order counts as empty here, so
                                // nothing is restored.
                                shopCar = GsonUtil.parseJsonToBean(localshopCar, ShopCar.class);
                            }
                            if (EmptyUtils.isNotEmpty(shopCar)) {
                                List<goodsItemList> temp_goodsItemList = new ArrayList<>();
                                if (EmptyUtils.isNotEmpty(shopCar.getGoodsItemLists())) {
                                    temp_goodsItemList.addAll(shopCar.getGoodsItemLists());
                                }
                                // Flattens all groups into one list. A goods item listed under
                                // several categories appears once per group, and each copy gets
                                // the saved count.
                                ArrayList<Food.goodsVOList> goodsVOListArrayList = new ArrayList<>();
                                for (int i = 0; i < foods.size(); i++) {
                                    if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                                        List<Food.goodsVOList> goodsVOList = new ArrayList<>();
                                        goodsVOList.addAll(foods.get(i).getGoodsVOList());
                                        for (int j = 0; j < goodsVOList.size(); j++) {
                                            goodsVOListArrayList.add(goodsVOList.get(j));
                                        }
                                    }
                                }
                                // restore the saved counts of goods that are still in stock
                                for (int i = 0; i < goodsVOListArrayList.size(); i++) {
                                    for (int j = 0; j < temp_goodsItemList.size(); j++) {
                                        // The saved count is copied without comparing it to the
                                        // stock amount; rows whose count exceeds stock show a
                                        // stock notice in the panel.
                                        if ((temp_goodsItemList.get(j).getGoodsId().equals(goodsVOListArrayList.get(i).getId())) && EmptyUtils.isNotEmpty(goodsVOListArrayList.get(i).getCurrentDayStock()) && (!goodsVOListArrayList.get(i).getCurrentDayStock().equals("0"))) {
                                            goodsVOListArrayList.get(i).setNum(temp_goodsItemList.get(j).getGoodsCount());
                                        }
                                    }
                                }
                                // On the first restore only, the distinct goods that got counts
                                // are compared with the saved entries. Fewer goods means some
                                // saved items were not restored, and a dialog tells the user they
                                // were cleared.
                                if (!RefreshFood) {
                                    RefreshFood = true;
                                    shopCarList.clear();
                                    Map<String, String> tempMap = new HashMap<>();
                                    for (int i = 0; i < foods.size(); i++) {
                                        if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                                            List<Food.goodsVOList> tt = new ArrayList<>();
                                            tt.addAll(foods.get(i).getGoodsVOList());
                                            for (int k = 0; k < tt.size(); k++) {
                                                if (tt.get(k).getNum() > 0) {
                                                    if (!tempMap.containsKey(tt.get(k).getId())) {
                                                        tempMap.put(tt.get(k).getId(), "added");
                                                        shopCarList.add(tt.get(k));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    shopCarCommonAdapter.notifyDataSetChanged();
                                    if(shopCarList.size()<temp_goodsItemList.size()){
                                        ToastDialogNoTitle toastDialogNoTitle = new ToastDialogNoTitle(getActivity(), "您选购的商品存在失效商品已被清除，您可重新选购其他商品", "我知道了", new ToastDialogNoTitle.OkListener() {
                                            @Override
                                            public void onClick2(View v) {
                                            }
                                        });
                                        toastDialogNoTitle.show();
                                    }
                                }
                                // shopCarList is emptied here because the panel rebuilds it from
                                // foods whenever it opens.
                                shopCarList.clear();
                                shopCarCommonAdapter.notifyDataSetChanged();
                            }

                            // Recomputes the totals from the counts, counting each goods id once.
                            // For example, goods A at 10 with count 2 and pack fee 1 give foodNum
                            // 2, price 20, and bzfee 2 when packageType is "1".
                            Map<String, String> tempMap = new HashMap<>();
                            foodNum = 0;
                            price = new BigDecimal("0");
                            priceOld = new BigDecimal("0");
                            bzfee = new BigDecimal("0");
                            for (int i = 0; i < foods.size(); i++) {
                                if (EmptyUtils.isNotEmpty(foods.get(i).getGoodsVOList())) {
                                    List<Food.goodsVOList> tt = new ArrayList<>();
                                    tt.addAll(foods.get(i).getGoodsVOList());
                                    for (int k = 0; k < tt.size(); k++) {
                                        if (tt.get(k).getNum() > 0) {
                                            if (!tempMap.containsKey(tt.get(k).getId())) {
                                                tempMap.put(tt.get(k).getId(), "added");
                                                foodNum += tt.get(k).getNum();
                                                price = price.add(new BigDecimal(tt.get(k).getPresentPrice()).multiply(new BigDecimal(tt.get(k).getNum())));
                                                if (EmptyUtils.isNotEmpty(tt.get(k).getOldPrice()) && Double.parseDouble(tt.get(k).getOldPrice()) != 0) {
                                                    priceOld = priceOld.add(new BigDecimal(tt.get(k).getOldPrice()).multiply(new BigDecimal(tt.get(k).getNum())));
                                                } else {
                                                    priceOld = priceOld.add(new BigDecimal(tt.get(k).getPresentPrice()).multiply(new BigDecimal(tt.get(k).getNum())));
                                                }
                                                // Unlike the click handlers, this recomputation adds
                                                // pack fees only when packageType is "1".
                                                if (packageType.equals("1") && EmptyUtils.isNotEmpty(tt.get(k).getPackFee())) {
                                                    bzfee = bzfee.add(new BigDecimal(tt.get(k).getPackFee()).multiply(new BigDecimal(tt.get(k).getNum())));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Called for the bar redraw that follows the id loop, after the totals
                            // above are set.
                            initShopCarImg("", -1);
                            // The panel opens automatically when the saved cart asks for it and
                            // the store status is not "1". performClick goes through the icon's
                            // listener, so it still needs foodNum above zero.
                            if (EmptyUtils.isNotEmpty(shopCar.getShowCar()) && shopCar.getShowCar().equals("1") && !shopStatus.equals("1")) {
                                iv_shopcar.performClick();
                            }
                            // Used once after a 501 dialog to reopen the panel, then reset to "0".
                            if (refreshShopcar.equals("1")) {
                                refreshShopcar = "0";
                                iv_shopcar.performClick();
                            }
                        }
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Closes any progress dialog left open by the pay flow, on every successful
                // response.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Starts the photo detail screen with the media list passed as a Serializable extra and the
     * position to show first.
     */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        Intent i = new Intent(getActivity(), DPhotoDetailActivity.class);
        i.putExtra("previewSelectList", (Serializable) medias);
        i.putExtra("position", position);
        startActivity(i);

    }


    /**
     * Image loading resumes with the fragment and pauses in onPause, so no images load while it is
     * not shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        Glide.with(getActivity()).resumeRequests();
    }

    @Override
    public void onPause() {
        Glide.with(getActivity()).pauseRequests();
        super.onPause();
    }
}
