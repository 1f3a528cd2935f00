/*
 * Shows one store order loaded by its id and keeps the screen in step with the order's status.
 * From there the user can pay, cancel, confirm receipt, rate, reorder, verify a pickup, or contact
 * the store, the rider or support. getData loads the order JSON into data, and initUI reads the
 * fields from that string, sets view visibility by status, delivery type and cancel type, starts
 * the one-second countdown handler and finally calls initMap to draw store and rider markers.
 * Payment events arriving over EventBus hand off to the WeChat or Alipay SDK on worker threads.
 * Successful payment, cancel and receipt calls all end in another getData, and initShopCar must
 * run before the first initUI because initUI refills the adapter's list in place.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.PayResult;
import cn.priririo.dsf.userclient.Bean.ShopCar;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.ThreePay;
import cn.priririo.dsf.userclient.Bean.updateShop;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopCallPhone;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Food;
import cn.priririo.dsf.userclient.Shop.MyUserEvaluateActivity;
import cn.priririo.dsf.userclient.Shop.POP.pop_jiaoyan;
import cn.priririo.dsf.userclient.Shop.RiderInfoActivity;
import cn.priririo.dsf.userclient.Shop.ShopDetailActivity;
import cn.priririo.dsf.userclient.Shop.SubmitEvaluateShopActivity;
import cn.priririo.dsf.userclient.Shop.UpdateMapActivity;
import cn.priririo.dsf.userclient.Shop.goodsItemList;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogAlone;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopOrderDetailActivity extends BaseActivity {
    ImageView iv_back, iv_more, iv_back_top;
    TextView tv_cancle, tv_pay, tv_comment, tv_once, tv_mycomment;
    RecyclerView rv_foods;
    /**
     * Backing list of the goods adapter. initUI clears and refills this same instance and then
     * notifies the adapter, so it must never be replaced by a new list. The reorder button also
     * reads it to rebuild the cart.
     */
    List<Food.goodsVOList> shopCarList = new ArrayList<>();
    CommonAdapter<Food.goodsVOList> shopCarCommonAdapter;
    TextView tv_shouhuotime, tv_aotush, tv_jiaoyantime;
    TextView tv_paytype, tv_shouhuo;
    /**
     * Rider worker id taken from the order's workerRiderId field. It is handed to the call popup
     * when the rider row is tapped.
     */
    private String workerRiderId;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Socket notices are shown as a popup anchored on the back button, on the main thread
        // because of the subscription mode.
        PopupNoticeWindowMana(msg, iv_back);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThreePay pay) {
        // A payment event only acts when both its channel and its order id match, so events for
        // other orders are ignored. A channel other than "weixin" or "alipay" does nothing.
        if (pay.getPayChannel().equals("weixin") && orderId.equals(pay.getOrderId())) {
            boolean isInstalled = ShareSDK.getPlatform(Wechat.NAME).isClientValid();
            if (!isInstalled) {
                ToastDialogNoTitle toastDialog = new ToastDialogNoTitle(this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View v) {

                    }
                });
                toastDialog.show();
            } else {
                // Each PayReq field is read by name from the params JSON of the event, while the
                // app id comes from BaseApplication. All of them must be filled before the thread
                // below starts, because it sends this same shared object.
                payReq.appId = BaseApplication.WXAPPID;
                payReq.partnerId = GsonUtil.getFieldValue(pay.getParams(), "partnerid");
                payReq.prepayId = GsonUtil.getFieldValue(pay.getParams(), "prepayid");
                payReq.packageValue = GsonUtil.getFieldValue(pay.getParams(), "package");
                payReq.nonceStr = GsonUtil.getFieldValue(pay.getParams(), "noncestr");
                payReq.timeStamp = GsonUtil.getFieldValue(pay.getParams(), "timestamp");
                payReq.sign = GsonUtil.getFieldValue(pay.getParams(), "sign");
                new weChatPay().start();
            }
        }
        if (pay.getPayChannel().equals("alipay") && orderId.equals(pay.getOrderId())) {
            boolean isInstalled = IsInstallWeChatOrAliPay.checkAliPayInstalled(this);
            if (isInstalled) {
                // The params are stored in a field first because aliPay.run reads aliPayParams
                // rather than taking an argument.
                aliPayParams = pay.getParams();
                new aliPay().start();
            } else {
                ToastDialogNoTitle toastDialog = new ToastDialogNoTitle(this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View v) {

                    }
                });
                toastDialog.show();
            }
        }
    }

    /**
     * One PayReq is reused for every WeChat payment on this screen; each matching event overwrites
     * all of the fields that the WeChat branch sets.
     */
    PayReq payReq = new PayReq();

    /**
     * Registers the app id with the WeChat API and sends the shared payReq on a background thread.
     * The payment outcome is not read here; a reload comes from the "PaySuccess" string event.
     */
    public class weChatPay extends Thread {

        @Override
        public void run() {
            final IWXAPI msgApi = WXAPIFactory.createWXAPI(ShopOrderDetailActivity.this, BaseApplication.WXAPPID);
            msgApi.registerApp(BaseApplication.WXAPPID);
            msgApi.sendReq(payReq);
        }
    }

    /**
     * True when the last load had cancelType 5 with cancelApplyStatus 0, meaning a cancel request
     * is still pending. It is only assigned inside the cancelType 5 branch of initUI, so other
     * loads keep the previous value. It stops the status-7 auto-confirm countdown and changes the
     * confirm-receipt dialog text.
     */
    boolean isRequest = false;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String str) {
        // Both string events trigger a full reload of the order, so the status, buttons, timers
        // and map are redrawn from fresh data. Any other string is ignored.
        if (str.equals("PaySuccess")) {
            getData();
        }
        if (str.equals("refreshShopOrderDetail")) {
            getData();
        }
    }

    /**
     * Raw status code of the last loaded order ("0" to "7", as listed in initUI). It stays null
     * until the first successful load, which is why onDestroy checks it before posting.
     */
    String status;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_shop_order_detail;
    }

    @Override
    public View bindView() {
        return null;
    }

    NestedScrollView scrollView;
    /**
     * Starts empty and is overwritten from the "orderId" extra in initParms. Every request on this
     * screen sends it.
     */
    String orderId = "";
    String shopId = "";
    /**
     * Store coordinates kept as strings from the order JSON; they are passed unchanged to
     * UpdateMapActivity.
     */
    String storeLat = "";
    String storeLon = "";
    TextView tv_jiaoyan;
    AppBarLayout appBarLayout;
    private String contactPhone;
    private String deliveryType;
    private String phone;

    @Override
    public void initParms(Bundle parms) {
        // With no extras bundle, orderId stays "" and the detail request is sent with an empty id.
        if (EmptyUtils.isNotEmpty(parms)) {
            orderId = parms.getString("orderId");
        }
    }

    TextView tv_tip;

    @Override
    public void initView() {
        // Only binds views. setListener and initUI use these fields, so this must run before
        // either of them.
        iv_back = $(R.id.iv_back);
        iv_back_top = $(R.id.iv_back_top);
        tv_cancle = $(R.id.tv_cancle);
        tv_pay = $(R.id.tv_pay);
        tv_comment = $(R.id.tv_comment);
        tv_mycomment = $(R.id.tv_mycomment);
        tv_once = $(R.id.tv_once);
        rv_foods = $(R.id.rv_foods);
        iv_more = $(R.id.iv_more);

        rl_jiaoyantime = $(R.id.rl_jiaoyantime);
        tv_jiaoyantime = $(R.id.tv_jiaoyantime);
        // The cancel button starts visible; initUI hides it for completed and cancelled orders and
        // while a cancel request is pending.
        tv_cancle.setVisibility(View.VISIBLE);
        tv_shouhuotime = $(R.id.tv_shouhuotime);
        tv_shouhuo = $(R.id.tv_shouhuo);
        rl_kefu = $(R.id.rl_kefu);
        tv_selfnotice = $(R.id.tv_selfnotice);
        tv_ridertip = $(R.id.tv_ridertip);
        mMapView = (MapView) $(R.id.map);
        ll_bg = $(R.id.ll_bg);
        rl_topaction = $(R.id.rl_topaction);
        scrollView = (NestedScrollView) findViewById(R.id.nestScrollView);
        appBarLayout = findViewById(R.id.appBar);
        tv_jiaoyan = findViewById(R.id.tv_jiaoyan);
        tv_sendFee = $(R.id.tv_sendFee);
        tv_bzFee = $(R.id.tv_bzFee);
        tv_totalprice = findViewById(R.id.tv_totalprice);
        tv_youhui = findViewById(R.id.tv_youhui);
        tv_shopname = findViewById(R.id.tv_shopname);
        tv_aotush = findViewById(R.id.tv_aotush);
        rl_cancle_info = findViewById(R.id.rl_cancle_info);
        tv_tip = findViewById(R.id.tv_tip);
        tv_sendtime = findViewById(R.id.tv_sendtime);
        tv_senduser = findViewById(R.id.tv_senduser);
        tv_sendaddress = findViewById(R.id.tv_sendaddress);
        tv_orderno = findViewById(R.id.tv_orderno);
        tv_ordertime = findViewById(R.id.tv_ordertime);
        tv_note = findViewById(R.id.tv_note);
        tv_status = findViewById(R.id.tv_status);
        tv_qishou = findViewById(R.id.tv_qishou);
        tv_arrivaltime = findViewById(R.id.tv_arrivaltime);
        tv_shopaddress = findViewById(R.id.tv_shopaddress);
        rl_pay = findViewById(R.id.rl_pay);
        ll_arrivalinfo = findViewById(R.id.ll_arrivalinfo);
        ll_sendinfo = findViewById(R.id.ll_sendinfo);
        rl_qishou = findViewById(R.id.rl_qishou);
        tv_cancle_status = findViewById(R.id.tv_cancle_status);
        rl_callshoprider = findViewById(R.id.rl_callshoprider);
        rl_callshoponly = findViewById(R.id.rl_callshoponly);
        rl_paytype = findViewById(R.id.rl_paytype);
        tv_paytype = findViewById(R.id.tv_paytype);
        rl_jiaoyan = findViewById(R.id.rl_jiaoyan);
        rl_remark = findViewById(R.id.rl_remark);
        rl_peisong = findViewById(R.id.rl_peisong);
        rl_callshop = $(R.id.rl_callshop);
        rl_callrider = $(R.id.rl_callrider);
        rl_shopname = $(R.id.rl_shopname);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMapView is assigned only in initView, so this call relies on initView having run during
        // super.onCreate. The AMap view needs every lifecycle callback forwarded, which the
        // overrides below do.
        mMapView.onCreate(savedInstanceState);
    }

    /**
     * Rider id read from riderWorkerInfo.id in initUI. It opens the rider info page and is sent to
     * getWorkerPoint when polling the rider's position.
     */
    private String wokerId = "";//骑手id


    @Override
    protected void onDestroy() {
        // Both pending runnables are removed so no countdown tick or rider poll runs against a
        // destroyed activity.
        mMapView.onDestroy();
        riderHandler.removeCallbacks(riderAction);
        mHandler.removeCallbacks(msgAction);
        // When an order has been loaded, its last known status and id are posted as an updateShop
        // event so other screens can update their copy of this order.
        if (EmptyUtils.isNotEmpty(status)) {
            Log.e("数据", "onDestroy: " + status);
            updateShop updateShop = new updateShop();
            if (EmptyUtils.isNotEmpty(status)) {
                updateShop.setStatu(status);
            }
            if (EmptyUtils.isNotEmpty(orderId)) {
                updateShop.setOrderId(orderId);
            }
            EventBus.getDefault().post(updateShop);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Glide requests are resumed here and paused in onPause, so image loads for the list and
        // map markers do not continue while the screen is hidden.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        Glide.with(this).pauseRequests();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    RelativeLayout rl_cancle_info, rl_jiaoyantime, rl_remark, rl_peisong;

    @Override
    public void setListener() {
        rl_shopname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isNotEmpty(shopId)) {
                    Intent intent = new Intent(ShopOrderDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("shopid", shopId);
                    startActivity(intent);
                }
            }
        });
        tv_shopaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // The map page opens only after a load has set contactAddress; it receives the
                    // cleaned store address and the raw coordinate strings.
                    if (EmptyUtils.isNotEmpty(contactAddress)) {
                        Intent intent = new Intent(ShopOrderDetailActivity.this, UpdateMapActivity.class);
                        intent.putExtra("address", contactAddress);
                        intent.putExtra("Latitude", storeLat);
                        intent.putExtra("Longitude", storeLon);
                        startActivity(intent);
                    }
                }
            }
        });
        rl_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    callKefu();
                }
            }
        });
        rl_callshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // The permission request is asynchronous, so the call popup is shown straight
                    // away whatever the user answers.
                    requestPermission();
                    PopCallPhone callPhone = new PopCallPhone(ShopOrderDetailActivity.this, workerMerchantId, "merchant");
                    callPhone.show(rl_callshop);
                }
            }
        });
        rl_callrider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    requestPermission();
                    // Same call popup as the store button but typed "rider" and given the rider
                    // worker id; it is anchored on the store call row as well.
                    PopCallPhone callPhone = new PopCallPhone(ShopOrderDetailActivity.this, workerRiderId, "rider");
                    callPhone.show(rl_callshop);
                }
            }
        });
        rl_callshoponly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // This row appears only when the order has no rider, and it opens the merchant
                    // call popup only after a merchant worker id has been loaded.
                    if (EmptyUtils.isNotEmpty(workerMerchantId)) {
                        requestPermission();
                        PopCallPhone callPhone = new PopCallPhone(ShopOrderDetailActivity.this, workerMerchantId, "merchant");
                        callPhone.show(rl_callshop);
                    }
                }
            }
        });
        tv_mycomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    Intent intent = new Intent(ShopOrderDetailActivity.this, MyUserEvaluateActivity.class);
                    // The order id is sent under the "storeId" extra key.
                    intent.putExtra("storeId", orderId);
                    startActivity(intent);
                }
            }
        });
        rl_qishou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    Intent intent = new Intent(ShopOrderDetailActivity.this, RiderInfoActivity.class);
                    intent.putExtra("workerId", wokerId);
                    startActivity(intent);
                }
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    Intent intent = new Intent(ShopOrderDetailActivity.this, SubmitEvaluateShopActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("deliveryType", deliveryType);
                    startActivity(intent);
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_back_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("iv_back_top", "onClick: " + iv_back_top);
                finish();
            }
        });
        tv_jiaoyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // The pickup verification payload is a JSON string built by concatenation with
                    // the fixed key "002", the order id and the current user id. It is Base64
                    // encoded with NO_WRAP, so it comes out as one line, and passed with the store
                    // name to pop_jiaoyan.
                    String param = "{" +
                            "\"key\": \"002\"," +
                            "\"id\": \"" + orderId + "\"," +
                            "\"userId\": \"" + getUser_2().getUserId() + "\"" +
                            "}";
                    String base64 = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
                    String storeName = GsonUtil.getFieldValue(data, "storeName");
                    pop_jiaoyan pop = new pop_jiaoyan(ShopOrderDetailActivity.this, storeName, base64);
                    pop.show(iv_back);
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the collapsed toolbar in as the header collapses. For example an offset of
                // -120 with a scroll range of 240 gives alpha 0.5: the app bar, background layer
                // and tip are half visible, the scroll view background gets round(127.5) = 128,
                // and the top action bar is at 0.5.
                if (Math.abs(verticalOffset) > 0) {
                    float alpha = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                    appBarLayout.setAlpha(alpha);
                    ll_bg.setAlpha(alpha);
                    scrollView.getBackground().mutate().setAlpha(Math.round(255f * alpha));
                    rl_topaction.setAlpha(1 - alpha);
                    tv_tip.setAlpha(alpha);
                } else {
                    // At offset 0 the header is fully expanded, so only the floating top actions
                    // stay visible and everything tied to the collapsed state is transparent.
                    rl_topaction.setAlpha(1);
                    ll_bg.setAlpha(0);
                    tv_tip.setAlpha(0);
                    appBarLayout.setAlpha(0);
                    scrollView.getBackground().mutate().setAlpha(0);
                }
            }
        });
        tv_cancle_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    Intent intent = new Intent(ShopOrderDetailActivity.this, CancleDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("status", status);
                    intent.putExtra("deliveryType", deliveryType);
                    startActivity(intent);
                }
            }
        });
        tv_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isClickFast()) {
                    // Reorder posts "CloseShopDetail" first, then copies each ordered item's id
                    // and count into a ShopCar with showCar "1". The cart is saved as JSON in
                    // shared preferences under the store id, the store page opens for that id, and
                    // this screen finishes. For example two items with counts "2" and "1" become
                    // two goodsItemList entries, (id, 2) and (id, 1).
                    EventBus.getDefault().post("CloseShopDetail");//发送关闭上一页的购物车的消息
                    List<goodsItemList> goodsCarList = new ArrayList<>();
                    for (int i = 0; i < shopCarList.size(); i++) {
                        String goodId = shopCarList.get(i).getId();
                        // The count comes back as a string; a non-numeric value throws
                        // NumberFormatException here and the click aborts before anything is
                        // saved.
                        int goodCount = Integer.parseInt(shopCarList.get(i).getGoodsCount());
                        goodsCarList.add(new goodsItemList(goodId, goodCount));
                    }
                    ShopCar shopCar = new ShopCar();
                    shopCar.setShowCar("1");//跳到购物车
                    shopCar.setGoodsItemLists(goodsCarList);
                    putSharedPreferences(shopId, GsonUtil.parseBeanToJson(shopCar));
                    Intent intent = new Intent(ShopOrderDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("shopid", shopId);
                    startActivity(intent);
                    finish();
                }
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    tv_pay.setEnabled(false);
                    // The payment payload names the order as a storeOrder and sends isUseRoll as
                    // 0. popShopPay is created with "1", and the button is disabled only while the
                    // popup is being created and shown on this click.
                    String data = "{" +
                            "\"transactionType\": \"storeOrder\"," +
                            "\"orderId\": \"" + orderId + "\"," +
                            "\"isUseRoll\": 0" +
                            "}";
                    popShopPay popShopPay = new popShopPay(ShopOrderDetailActivity.this, data, "1");
                    popShopPay.show(iv_back);
                    tv_pay.setEnabled(true);
                }
            }
        });
        tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // Tapping the status text opens the rate popup for this order.
                    pop_shop_rate shop_rate = new pop_shop_rate(ShopOrderDetailActivity.this, orderId);
                    shop_rate.show(tv_status);
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    if (EmptyUtils.isNotEmpty(status)) {
                        // Orders in status "0" or "1" can be cancelled directly after a confirm
                        // dialog; getData also runs as the dialog opens, so the screen refreshes
                        // in the meantime.
                        if (status.equals("1") || status.equals("0")) {//待支付或是待接单
                            getData();
                            ToastDialogNoInfo toast = new ToastDialogNoInfo(ShopOrderDetailActivity.this, "确定要取消订单吗？", "我再想想", "确定取消", new ToastDialogNoInfo.LeftListener() {
                                @Override
                                public void onClick1(View v) {

                                }
                            }, new ToastDialogNoInfo.RightListener() {
                                @Override
                                public void onClick2(View v) {
                                    cancleOrder();
                                }
                            });
                            toast.show();

                        } else {
                            // For any later status the user is steered to the merchant. The tip
                            // differs only for status "7", the left button opens the merchant call
                            // popup, and the right button opens CancleShopOrderActivity to apply
                            // for cancellation.
                            String tip = "";
                            if (status.equals("7")) {
                                tip = "商家已经发货了，请耐心等待。如需取消，建议先联系商家协商处理。";
                            } else {
                                tip = "商家已经开始准备商品了，请耐心等待。如需取消，建议先联系商家协商处理。";
                            }
                            new ToastDialogTileInfo(ShopOrderDetailActivity.this, "1", "取消订单提示", tip, "联系商家", "申请取消", new ToastDialogTileInfo.LeftListener() {
                                @Override
                                public void onClick1(View v) {
                                    requestPermission();
                                    PopCallPhone callPhone = new PopCallPhone(ShopOrderDetailActivity.this, workerMerchantId, "merchant");
                                    callPhone.show(rl_callshop);
                                }
                            }, new ToastDialogTileInfo.RightListener() {
                                @Override
                                public void onClick2(View v) {
                                    Intent intent = new Intent(ShopOrderDetailActivity.this, CancleShopOrderActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Created lazily from mMapView on the first initMap call and then reused for all markers and
     * camera moves.
     */
    AMap aMap;
    MapView mMapView = null;
    /**
     * Raw JSON of the "data" object from the last successful detail response. initUI, initMap,
     * daojishi, callKefu and the verify button read fields from it by name through GsonUtil.
     */
    String data;
    LinearLayout ll_arrivalinfo, ll_sendinfo, rl_pay;
    TextView tv_shopname, tv_ridertip;
    TextView tv_totalprice, tv_youhui, tv_sendFee, tv_bzFee;
    TextView tv_sendtime, tv_senduser, tv_sendaddress, tv_orderno, tv_ordertime, tv_note, tv_status, tv_qishou, tv_selfnotice;
    TextView tv_arrivaltime, tv_shopaddress;//到店自取订单的数据
    TextView tv_cancle_status;
    RelativeLayout rl_qishou;
    RelativeLayout rl_callshoprider;
    RelativeLayout rl_callshoponly;

    RelativeLayout ll_bg, rl_topaction;
    RelativeLayout rl_paytype, rl_jiaoyan;
    RelativeLayout rl_shopname, rl_callshop, rl_callrider, rl_kefu;
    private String RiderAvatarId = "";
    private String workerAvatarId = "";
    private String workerMerchantId;
    private String storeOrderId = "";

    @Override
    public void widgetClick(View v) {
    }

    /**
     * Asks for both phone permissions in one request with code 1002 when either is missing.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 1002);
        }
    }


    @Override
    public void doBusiness(Context mContext) {
        // The order matters: the header starts collapsed, the adapter is created so initUI can
        // notify it, and only then is the order requested.
        cantSroll();
        initShopCar();
        getData();
    }

    /**
     * Expanding the app bar shows the map header and enables nested scrolling; initUI chooses this
     * or cantSroll by status and delivery type.
     */
    public void canSroll() {
        appBarLayout.setExpanded(true);
        scrollView.setNestedScrollingEnabled(true);
    }

    public void cantSroll() {
        appBarLayout.setExpanded(false);
        scrollView.setNestedScrollingEnabled(false);
    }

    String aliPayParams;

    public class aliPay extends Thread {
        @Override
        public void run() {
            // The toasts and the reload are posted to the main thread, and this thread's looper
            // is quit once the result has been handled.
            Looper.prepare();
            PayTask alipay = new PayTask(ShopOrderDetailActivity.this);
            // payV2 blocks until the Alipay flow ends, which is why it runs on this worker thread;
            // passing true lets the SDK show its loading view.
            Map<String, String> result = alipay.payV2(aliPayParams, true);
            PayResult payResult = new PayResult(result);
            String resultStatus = payResult.getResultStatus();

            // “9000”为成功，其他状态皆为失败，详情参考支付宝文档
            if (TextUtils.equals(resultStatus, "9000")) {
                runOnUiThread(() -> {
                    // On success the order is reloaded on the main thread, so the new paid status
                    // and countdown replace the unpaid view.
                    showToast("支付成功");
                    getData();
                });
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端接口验证。
                runOnUiThread(() -> showToast("支付失败"));
            }
            // The looper is quit first, so Looper.loop() returns and the thread ends.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Receives one message per second from msgAction and counts interval down by one second. For
     * status "0", 570 seconds left shows "剩余09:30". At zero or below it stops ticking and reloads,
     * so the server decides the next status.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            interval = interval - 1;
            if (interval <= 0) {
                mHandler.removeCallbacks(msgAction);
                getData();
            }
            if (status.equals("0")) {
                tv_status.setText("订单待支付，剩余" + initTime(interval));
            }
            if (status.equals("7")) {
                tv_aotush.setText(initTimeAotu(interval) + "后自动确认收货");
            }
            if (status.equals("1")) {
                tv_status.setText("等待商家接单，剩余" + initTime(interval));
                // In status "1" every tick also rebuilds the store marker on the map so it shows
                // the same remaining time.
                daojishi();
            }
        }
    };

    /**
     * Sends one tick and re-posts itself after 1000 ms, so ticks continue once a second until
     * removeCallbacks is called. initUI removes it before every reload so ticks never double up.
     */
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
            mHandler.postDelayed(msgAction, 1000);
        }
    };
    /**
     * Each message redraws the map, and initMap schedules the next riderAction itself. The rider
     * poll therefore repeats every 10 seconds while the status stays "3" or "4", and it stops when
     * initMap runs with any other status.
     */
    private Handler riderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initMap();
        }
    };
    private Runnable riderAction = new Runnable() {
        @Override
        public void run() {
            riderHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Set to true before every initUI so the first marker drawn after a load moves the camera;
     * later redraws leave the camera where the user put it.
     */
    boolean isFirstLocation = true;
    /**
     * Remaining seconds for whichever countdown the current status uses; it is reset to 0 at the
     * start of initUI.
     */
    long interval = 0;
    /**
     * Store address from the storeAddress field with '&' characters removed. Tapping the address
     * opens the map only when this is non-empty.
     */
    String contactAddress;

    /**
     * Formats seconds as hours and two-digit minutes and drops the remaining seconds. For example
     * 5400 gives "1时30分", 3660 gives "1时01分", 3600 gives "1时", and anything under 60 gives "".
     */
    public String initTimeAotu(long interval) {
        String time = "";
        long hour = interval / 3600;
        long minute = (interval - 3600 * hour) / 60;
        if (hour > 0) {
            time = hour + "时";
        }
        if (minute > 0) {
            if (minute >= 0 && minute < 10) {
                time = time + "0" + minute + "分";
            } else {
                time = time + minute + "分";
            }
        }
        return time;
    }

    /**
     * Formats seconds as mm:ss, with the first part counting whole minutes and the second the
     * leftover seconds. For example 754 gives "12:34", 300 gives "05:00", 45 gives "00:45", and 0
     * gives "00:00".
     */
    public String initTime(long interval) {
        String time = "";
        long hour = interval / 60;
        if (hour > 0) {
            if (hour >= 0 && hour < 10) {
                time = "0" + hour;
            } else {
                time = hour + "";
            }
        } else {
            time = time + "00";
        }
        long minute = interval % 60;
        if (minute >= 0) {
            if (minute >= 0 && minute < 10) {
                time = time + ":" + "0" + minute;
            } else {
                time = time + ":" + minute;
            }
        }
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    public void initUI() {
        storeOrderId = GsonUtil.getFieldValue(data, "id");
        storeLat = GsonUtil.getFieldValue(data, "storeLat");
        storeLon = GsonUtil.getFieldValue(data, "storeLon");
        shopId = GsonUtil.getFieldValue(data, "storeId");
        // Any running countdown is stopped and interval cleared before the new status is read, so
        // a reload never leaves two tick chains or a stale countdown.
        mHandler.removeCallbacks(msgAction);
        interval = 0;
        status = GsonUtil.getFieldValue(data, "status");
        contactPhone = GsonUtil.getFieldValue(data, "contactPhone");
        workerMerchantId = GsonUtil.getFieldValue(data, "workerMerchantId");
        workerRiderId = GsonUtil.getFieldValue(data, "workerRiderId");
        // Everything in this block, from the goods list to the timers and the estimated delivery
        // time, is skipped silently from the first failure, such as an unparsable time or a
        // missing predictDuration. The code after the block still runs.
        try {
            String shopCarString = GsonUtil.getFieldValue(data, "goodsItemList");
            shopCarList.clear();
            shopCarList.addAll(GsonUtil.jsonToArrayList(shopCarString, Food.goodsVOList.class));
            shopCarCommonAdapter.notifyDataSetChanged();
            String orderTime = GsonUtil.getFieldValue(data, "placeTime");
            // 0,未支付|1,已支付|2,确认订单|3,已接单|4,配送中|5,完成|6,取消|7,商家配送
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
            Date cDate = new Date();
            Date placeDate = simpleDateFormat.parse(orderTime);
            if (status.equals("0")) {//待支付时倒计时15分钟
                // Unpaid orders get 15 minutes from placeTime. For example an order placed at
                // 10:00:00 and viewed at 10:05:30 gives 900 - 330 = 570 seconds; the ticks start
                // only when the result is positive.
                Date cdate = new Date(placeDate.getTime() + 900000);//900000 15分钟
                interval = (cdate.getTime() - cDate.getTime()) / 1000;
                if (interval > 0) {
                    mHandler.post(msgAction);
                }
            }
            String payTime = GsonUtil.getFieldValue(data, "payTime");
            if (status.equals("1")) {//1 已支付
                Date data1 = simpleDateFormat.parse(payTime);
                // Paid orders wait five minutes from payTime for the merchant. For example payment
                // at 12:00:00 viewed at 12:01:00 leaves 240 seconds, shown as "04:00".
                Date cdate = new Date(data1.getTime() + 300000);//300000 五分钟
                interval = (cdate.getTime() - cDate.getTime()) / 1000;
                if (interval > 0) {
                    mHandler.post(msgAction);
                }
            }

            //预计多少分钟送达
            int predictDuration = Integer.parseInt(GsonUtil.getFieldValue(data, "predictDuration"));
            // With a pay time, predictDuration minutes are added to it and shown as HH:mm.
            // Calendar is lenient, so minute 40 plus 35 becomes 75 and rolls over to the next
            // hour: 12:40 gives "大约13:15送达". Without a pay time, only the duration in minutes is
            // shown.
            if (EmptyUtils.isNotEmpty(payTime)) {
                Date date = simpleDateFormat.parse(payTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + predictDuration);
                Date nextTime = calendar.getTime();
                String predictTime = simpleDateFormat2.format(nextTime);
                tv_sendtime.setText("大约" + predictTime + "送达");
            } else {
                tv_sendtime.setText("大约" + predictDuration + "分钟后送达");
            }

        } catch (Exception e) {

        }
        deliveryType = GsonUtil.getFieldValue(data, "deliveryType");
        // Delivery type "2" shows the self-pickup notice; any other type hides it.
        if (deliveryType.equals("2")) {
            tv_selfnotice.setVisibility(View.VISIBLE);
        } else {
            tv_selfnotice.setVisibility(View.GONE);
        }
        String riderTip = GsonUtil.getFieldValue(data, "riderTips");
        if (EmptyUtils.isNotEmpty(riderTip)) {
            tv_ridertip.setVisibility(View.VISIBLE);
            tv_ridertip.setText(riderTip);
        } else {
            tv_ridertip.setVisibility(View.GONE);
        }
        String cancelApplyStatus = GsonUtil.getFieldValue(data, "cancelApplyStatus");
        String cancelType = GsonUtil.getFieldValue(data, "cancelType");//取消标记 //0 无，1 顾客取消 ，2超时未支付系统自动取消，3 商家超时未接单自动取消，4商家拒绝 ，5 申请取消
        String isUserEvaluate = GsonUtil.getFieldValue(data, "isUserEvaluate");
        // Each status block sets its own mix of visible rows and buttons. Status "4" only touches
        // the pay row, the rider row and the status text, so the buttons keep whatever state they
        // had before.
        if (status.equals("0")) {//0 待支付
            rl_pay.setVisibility(View.VISIBLE);
            rl_qishou.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.VISIBLE);
            tv_comment.setVisibility(View.GONE);
            tv_mycomment.setVisibility(View.GONE);
            tv_once.setVisibility(View.GONE);
            cantSroll();
        }
        if (status.equals("1")) {//1 已支付（等待商家接单）
            canSroll();
            rl_pay.setVisibility(View.VISIBLE);
            rl_qishou.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_mycomment.setVisibility(View.GONE);
            tv_once.setVisibility(View.GONE);
        }
        if (status.equals("2")) {//2 确认订单
            canSroll();
            rl_pay.setVisibility(View.VISIBLE);
            rl_qishou.setVisibility(View.GONE);
            tv_status.setText("商家已接单");
            tv_cancle.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_mycomment.setVisibility(View.GONE);
            tv_once.setVisibility(View.GONE);
        }
        if (status.equals("3")) {//3 已接单
            rl_pay.setVisibility(View.VISIBLE);
            rl_qishou.setVisibility(View.VISIBLE);
            tv_status.setText("骑手已接单");
            tv_cancle.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_mycomment.setVisibility(View.GONE);
            tv_once.setVisibility(View.GONE);
            canSroll();
        }
        if (status.equals("4")) {// 4 配送中
            rl_pay.setVisibility(View.GONE);
            rl_qishou.setVisibility(View.VISIBLE);//骑手正在配送中...
            tv_status.setText("骑手配送中");
            canSroll();
        }
        if (status.equals("5")) {// 5 完成
            cantSroll();
            rl_pay.setVisibility(View.VISIBLE);
            rl_qishou.setVisibility(View.VISIBLE);
            tv_status.setText("订单已完成");
            tv_cancle.setVisibility(View.GONE);
            tv_pay.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_mycomment.setVisibility(View.GONE);
            tv_once.setVisibility(View.VISIBLE);
            // Only the exact string "false" shows the rate button; any other value, including a
            // missing one, shows "my review" instead.
            if (isUserEvaluate.equals("false")) {
                tv_comment.setVisibility(View.VISIBLE);
                tv_mycomment.setVisibility(View.GONE);
            } else {
                tv_comment.setVisibility(View.GONE);
                tv_mycomment.setVisibility(View.VISIBLE);
            }
            // For completed orders, the time row is relabelled and shows completeTime instead of
            // the estimate written earlier in this method.
            if (deliveryType.equals("0")) {//“配送”
                tv_shouhuotime.setText("送达时间");
                String sendtime = GsonUtil.getFieldValue(data, "completeTime");
                tv_sendtime.setText(sendtime);
            }
            if (deliveryType.equals("2")) {//“自提”
                tv_shouhuotime.setText("确认收货时间");
                String sendtime = GsonUtil.getFieldValue(data, "completeTime");
                tv_sendtime.setText(sendtime);
            }
            tv_aotush.setText("");
        }
        if (status.equals("6")) {//取消
            rl_pay.setVisibility(View.VISIBLE);
            tv_status.setText("订单已取消");
            tv_cancle.setVisibility(View.GONE);
            tv_pay.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_mycomment.setVisibility(View.GONE);
            tv_once.setVisibility(View.VISIBLE);
            cantSroll();
        }
        if (status.equals("7")) {
            rl_pay.setVisibility(View.VISIBLE);
            tv_status.setText("商家配送中");
            tv_cancle.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_mycomment.setVisibility(View.GONE);
            tv_once.setVisibility(View.GONE);
            tv_shouhuo.setVisibility(View.VISIBLE);
            cantSroll();
        } else {
            tv_aotush.setText("");
            tv_shouhuo.setVisibility(View.GONE);
        }

        // The nested worker objects are read with the GsonUtil from the TIM UI kit, then the
        // avatar ids are read from them with the app's GsonUtil.
        String merchantWorkerInfo = com.tencent.qcloud.tim.uikit.utils.GsonUtil.getFieldValue(data, "merchantWorkerInfo");
        if (EmptyUtils.isNotEmpty(merchantWorkerInfo)) {
            workerAvatarId = GsonUtil.getFieldValue(merchantWorkerInfo, "avatarId");
        }
        String riderWorkerInfo = com.tencent.qcloud.tim.uikit.utils.GsonUtil.getFieldValue(data, "riderWorkerInfo");
        // Whether rider info is present decides the layout: with a rider, the rider row and the
        // combined store-and-rider call row are shown; without one, only the store call row is
        // shown.
        if (EmptyUtils.isNotEmpty(riderWorkerInfo)) {
            RiderAvatarId = GsonUtil.getFieldValue(riderWorkerInfo, "avatarId");
            wokerId = GsonUtil.getFieldValue(riderWorkerInfo, "id");
            rl_qishou.setVisibility(View.VISIBLE);
            rl_callshoprider.setVisibility(View.VISIBLE);
            rl_callshoponly.setVisibility(View.GONE);
            tv_qishou.setText(com.tencent.qcloud.tim.uikit.utils.GsonUtil.getFieldValue(riderWorkerInfo, "userName"));
        } else {
            rl_qishou.setVisibility(View.GONE);
            rl_callshoprider.setVisibility(View.GONE);
            rl_callshoponly.setVisibility(View.VISIBLE);
        }
        // The cancel label is cleared on every load. cancelType "0" hides the cancel panel, and
        // each value from "1" to "5" below shows it with its own tip; any other value leaves the
        // panel as it was.
        tv_cancle_status.setText("");
        if (cancelType.equals("0")) {//0 无
            rl_cancle_info.setVisibility(View.GONE);
        }

        String payMethod = GsonUtil.getFieldValue(data, "payMethod");
        // The pay method row is shown only when payMethod is non-empty, and the same value decides
        // whether the customer-cancel tip mentions a refund.
        if (EmptyUtils.isNotEmpty(payMethod)) {
            tv_paytype.setText(payMethod);
            rl_paytype.setVisibility(View.VISIBLE);
        } else {
            rl_paytype.setVisibility(View.GONE);
        }
        if (cancelType.equals("1")) {//1  顾客取消

            if (EmptyUtils.isNotEmpty(payMethod)) {
                tv_tip.setText("您取消了订单，金额将于2个工作日内原路退回");
            } else {
                tv_tip.setText("您取消了订单");
            }

            tv_cancle_status.setText("");
            iv_more.setVisibility(View.GONE);
            rl_cancle_info.setVisibility(View.VISIBLE);
        }
        if (cancelType.equals("2")) {//2 超时未支付系统自动取消
            tv_tip.setText("订单超时未支付，订单已取消");
            tv_cancle_status.setText("");
            iv_more.setVisibility(View.GONE);
            rl_cancle_info.setVisibility(View.VISIBLE);
        }
        if (cancelType.equals("3")) {//3 商家超时未接单自动取消
            tv_tip.setText("商家超时未接单，订单已取消，金额将于2个工作日内原路退回");
            tv_cancle_status.setText("");
            iv_more.setVisibility(View.GONE);
            rl_cancle_info.setVisibility(View.VISIBLE);
        }
        if (cancelType.equals("4")) {//4 商家拒绝
            String reject = GsonUtil.getFieldValue(data, "rejectReason");
            if (EmptyUtils.isNotEmpty(reject)) {
                tv_tip.setText("商家拒绝了您的订单，原因为：" + reject);
            } else {
                tv_tip.setText("商家拒绝了您的订单");
            }
            tv_cancle_status.setText("");
            iv_more.setVisibility(View.GONE);
            rl_cancle_info.setVisibility(View.VISIBLE);
        }
        // A cancel request shows the detail link. While the request is unprocessed ("0") the
        // cancel button is hidden and isRequest is set, and the tips below follow whether the
        // merchant agreed, refused, or the order had already gone out.
        if (cancelType.equals("5")) {//5  申请取消

            tv_cancle_status.setText("申请取消详情");
            iv_more.setVisibility(View.VISIBLE);
            rl_cancle_info.setVisibility(View.VISIBLE);
            if (cancelApplyStatus.equals("0")) {//0  申请未处理
                tv_tip.setText("订单申请取消中");
                tv_cancle.setVisibility(View.GONE);
                isRequest = true;
            } else {
                isRequest = false;
            }
            if (cancelApplyStatus.equals("1")) {//1  申请已同意
                tv_tip.setText("商家同意了您的取消申请，订单已取消");
            }
            if (cancelApplyStatus.equals("2")) {//2  申请已拒绝
                tv_tip.setText("商家拒绝了您的取消申请");
            }
            if (cancelApplyStatus.equals("3")) {//3 骑手已开始配送
                tv_tip.setText("订单取消失败，原因为：骑手已经开始配送了");

                // When a refused-because-underway request meets a completed order, the tip is
                // replaced by one based on delivery type, and self-pickup ("2") also resets the
                // label to the detail link.
                if (status.equals("5")) {
                    if (deliveryType.equals("0")) {//外卖
                        tv_tip.setText("订单取消失败，原因为：订单已完成");
                    } else if (deliveryType.equals("1")) {//到店自取
                        tv_tip.setText("订单取消失败，原因为：订单已校验完成");
                    }
                    iv_more.setVisibility(View.VISIBLE);
                    tv_cancle_status.setText("取消失败");
                    if (deliveryType.equals("2")) {//自提
                        tv_tip.setText("订单取消失败，原因为：您已确认收货");
                        tv_cancle_status.setText("申请取消详情");
                    }
                }
            }
        }
        // Merchant-delivered orders confirm automatically 24 hours after sendTime, or after
        // cancelApplyDisposeTime when a cancel request was refused. For example, if sendTime is
        // 10:00 and it is now 09:00 the next day, 3600 seconds remain and "1时后自动确认收货" shows. A
        // pending cancel request stops the countdown.
        if (status.equals("7")) {
            if (!isRequest) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date cDate = new Date();
                String next = "";
                if (EmptyUtils.isNotEmpty(cancelApplyStatus) && cancelApplyStatus.equals("2")) {
                    // status 0 未处理  1 同意  2 拒绝
                    next = GsonUtil.getFieldValue(data, "cancelApplyDisposeTime");
                } else {
                    next = GsonUtil.getFieldValue(data, "sendTime");
                }
                Date placeDate = null;
                try {
                    placeDate = simpleDateFormat.parse(next);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 发货（或拒绝取消申请）24小时后自动确认收货
                interval = (placeDate.getTime() + (1000 * 60 * 60 * 24) - cDate.getTime()) / 1000;
                if (interval > 0) {
                    mHandler.post(msgAction);
                }

            } else {
                tv_aotush.setText("");
                mHandler.removeCallbacks(msgAction);
            }
        }
        // The listener is replaced on every load and reads isRequest when tapped, so the dialog
        // warns about closing a pending cancel request only if one was open at the last load.
        // Confirming calls submit.
        tv_shouhuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequest) {
                    ToastDialogTileInfo toastDialog = new ToastDialogTileInfo(ShopOrderDetailActivity.this,
                            "检测到该订单存在取消申请未处理，确认收货将关闭取消申请。", "确认收货即代表已收到商品，请确保商品种类、数量、品质无误后确认收货", "取消", "确定", new ToastDialogTileInfo.LeftListener() {
                        @Override
                        public void onClick1(View v) {

                        }
                    }, new ToastDialogTileInfo.RightListener() {
                        @Override
                        public void onClick2(View v) {
                            if (isClickFast()) {
                                submit();
                            }
                        }
                    });
                    toastDialog.show();
                } else {
                    ToastDialogTileInfo toastDialog = new ToastDialogTileInfo(ShopOrderDetailActivity.this,
                            "确定已经收到货了吗？", "确认收货即代表已收到商品，请确保商品种类、数量、品质无误后确认收货", "取消", "确定", new ToastDialogTileInfo.LeftListener() {
                        @Override
                        public void onClick1(View v) {

                        }
                    }, new ToastDialogTileInfo.RightListener() {
                        @Override
                        public void onClick2(View v) {
                            if (isClickFast()) {
                                submit();
                            }
                        }
                    });
                    toastDialog.show();
                }
            }
        });
        tv_shopname.setText(GsonUtil.getFieldValue(data, "storeName"));
        tv_totalprice.setText(DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "totalPrice")));
        tv_sendFee.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "deliveryCharge")));
        tv_bzFee.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "packageCharge")));
        // The discount line is hidden when reducePrice parses to exactly 0 and shows "优惠￥" with
        // the formatted amount otherwise.
        if (Double.parseDouble(GsonUtil.getFieldValue(data, "reducePrice")) == 0) {
            tv_youhui.setVisibility(View.GONE);
        } else {
            tv_youhui.setVisibility(View.VISIBLE);
            tv_youhui.setText("优惠￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "reducePrice")));
        }
        tv_senduser.setText(GsonUtil.getFieldValue(data, "contactName") + "  " + GsonUtil.getFieldValue(data, "contactPhone"));
        tv_sendaddress.setText(GsonUtil.getFieldValue(data, "contactAddress") + GsonUtil.getFieldValue(data, "contactHouse"));
        tv_orderno.setText(GsonUtil.getFieldValue(data, "orderNo"));
        tv_ordertime.setText(GsonUtil.getFieldValue(data, "placeTime"));
        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "remark"))) {
            rl_remark.setVisibility(View.VISIBLE);
            tv_note.setText(GsonUtil.getFieldValue(data, "remark"));
        } else {
            rl_remark.setVisibility(View.GONE);
        }

        //“到店自取”订单，界面的“预计送达”需要变为“取餐时间”，显示内容是arrivalTime
        String arriveTime2 = GsonUtil.getFieldValue(data, "arrivalTime");
        // For a "yyyy-MM-dd HH:mm:ss" value, dropping the last three characters removes ":ss" and
        // substring(5) removes "yyyy-", leaving "MM-dd HH:mm". Values of five characters or fewer
        // are not shown.
        if (EmptyUtils.isNotEmpty(arriveTime2)) {
            if (arriveTime2.length() > 5) {
                String time = arriveTime2.substring(0, arriveTime2.length() - 3);
                tv_arrivaltime.setText(time.substring(5, time.length()));
            }
        }
        contactAddress = GsonUtil.getFieldValue(data, "storeAddress");
        // '&' characters are stripped before the address is shown and stored, and the result is
        // trimmed only for display.
        if (contactAddress.contains("&")) {
            contactAddress = contactAddress.replace("&", "");
            tv_shopaddress.setText(contactAddress.trim());
        } else {
            tv_shopaddress.setText(contactAddress);
        }
        // Delivery types "0" and "2" show the delivery info block, with the delivery row hidden
        // for "2". Any other type is treated as an at-store order: its pickup block is shown, the
        // verify button appears in status "2" with "待使用", and completed orders show the
        // verification time.
        if (deliveryType.equals("0") || deliveryType.equals("2")) {
            //配送
            ll_sendinfo.setVisibility(View.VISIBLE);
            ll_arrivalinfo.setVisibility(View.GONE);
            rl_jiaoyan.setVisibility(View.GONE);
            rl_peisong.setVisibility(View.VISIBLE);
            rl_jiaoyantime.setVisibility(View.GONE);
            if (deliveryType.equals("2")) {
                rl_peisong.setVisibility(View.GONE);
                cantSroll();
            }
        } else {
            //到店自取
            ll_sendinfo.setVisibility(View.GONE);
            ll_arrivalinfo.setVisibility(View.VISIBLE);
            rl_jiaoyan.setVisibility(View.GONE);
            rl_peisong.setVisibility(View.GONE);
            if (status.equals("2")) {
                rl_jiaoyan.setVisibility(View.VISIBLE);
                tv_status.setText("待使用");
            }
            cantSroll();
            if (status.equals("5")) {

                rl_jiaoyantime.setVisibility(View.VISIBLE);
                String jiaoyanTime = GsonUtil.getFieldValue(data, "completeTime");
                if (EmptyUtils.isNotEmpty(jiaoyanTime)) {
                    if (jiaoyanTime.length() > 5) {
                        String time = jiaoyanTime.substring(0, jiaoyanTime.length() - 3);
                        tv_jiaoyantime.setText(time.substring(5, time.length()));
                    }
                }
            } else {
                rl_jiaoyantime.setVisibility(View.GONE);
            }

        }

        // The map runs last because its marker labels copy the text already written into
        // tv_sendtime and tv_status above.
        initMap();
    }

    /**
     * Loads the order by id. On code "0" the data string is stored and, when it is non-empty and
     * the activity is still alive, the screen is rebuilt. An expired token logs out; otherwise a
     * message is toasted, and only a code "501" without a message closes the screen. The progress
     * dialog is dismissed on both success and error.
     */
    public void getData() {
        showProgressDialog();
        String param = "{" +
                "\"id\": \"" + orderId + "\"" +
                "}";
        AppApi.getInstance().storeOrderDetails(param, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data) && !isDestroyed()) {
                        isFirstLocation = true;
                        initUI();
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    } else {
                        if (code.equals("501")) {
                            ToastUtil.showToastShort("数据错误");
                            finish();
                        }
                    }
                }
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

    /***
     * 初始化地图数据
     */
    private void initMap() {
        // Any pending rider poll is cancelled first, so repeated initMap calls never leave more
        // than one queued.
        riderHandler.removeCallbacks(riderAction);
        //地图
        if (aMap == null) {
            // Map settings and the custom style are applied only once, when aMap is first created.
            // The style files are copied from the assets by AppUtils, and a failure there is
            // logged while the default style is kept.
            aMap = mMapView.getMap();
            UiSettings uiset = aMap.getUiSettings();
            uiset.setZoomGesturesEnabled(true);
            try {
                aMap.setCustomMapStyle(new CustomMapStyleOptions()
                        .setEnable(true)
                        .setStyleDataPath(AppUtils.copyAssetAndWrite(this, "style.data"))
                        .setStyleExtraPath(AppUtils.copyAssetAndWrite(this, "style_extra.data")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A fresh marker view is inflated on every call; it is rendered into a bitmap only after
        // the store logo has loaded.
        View mapView = LayoutInflater.from(this).inflate(R.layout.d_ui_shopdetail_map, mMapView, false);
        TextView tv_least = mapView.findViewById(R.id.tv_least);
        TextView tv_mapstats = mapView.findViewById(R.id.tv_mapstats);
        ImageView iv_shop = mapView.findViewById(R.id.iv_shop);
        RelativeLayout rl_shop = mapView.findViewById(R.id.rl_info);
        if (status.equals("1")) {
        }
        if (status.equals("2")) {
            rl_shop.setVisibility(View.VISIBLE);
            tv_least.setText(tv_sendtime.getText().toString());
            tv_mapstats.setText(tv_status.getText().toString());
            if (!isDestroyed()) {
                Glide.with(this).load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(data, "storeLogoFileId") + "&width=150")
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The logo is set on the inflated view before
                                // BitmapDescriptorFactory.fromView captures it, so the marker
                                // bitmap includes the image. The camera is then centred on the
                                // store at zoom 14.
                                iv_shop.setImageDrawable(resource);
                                LatLng shopMarkerOption = new LatLng(Double.parseDouble(GsonUtil.getFieldValue(data, "storeLat")), Double.parseDouble(GsonUtil.getFieldValue(data, "storeLon")));
                                MarkerOptions mShopMarkerOptions = new MarkerOptions().position(shopMarkerOption).icon(BitmapDescriptorFactory.fromView(mapView));
                                aMap.addMarker(mShopMarkerOptions);
                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopMarkerOption, 14
                                ));
                                return false;
                            }
                        }).into(iv_shop);
            } else
                Log.i(TAG, "Picture loading failed,activity is Destroyed");
        }

        // While a rider is assigned or delivering, the rider's position is fetched by wokerId and
        // drawn as a second marker. A new poll is scheduled 10 seconds later, and that poll calls
        // initMap again.
        if (status.equals("3") || status.equals("4")) {
            String param = "{" +
                    "\"workerId\": \"" + wokerId + "\"" +
                    "}";
            AppApi.getInstance().getWorkerPoint(param, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String code = GsonUtil.getFieldValue(s, "code");
                    if (code.equals("0")) {
                        String data1 = GsonUtil.getFieldValue(s, "data");
                        View ridermapView = LayoutInflater.from(ShopOrderDetailActivity.this).inflate(R.layout.d_ui_rider_map, mMapView, false);
                        TextView tv_riderleast = ridermapView.findViewById(R.id.tv_least);
                        TextView tv_ridermapstats = ridermapView.findViewById(R.id.tv_mapstats);
                        tv_ridermapstats.setText(tv_status.getText().toString());
                        tv_riderleast.setText(tv_sendtime.getText().toString());

                        //本地骑手坐标设置
                        LatLng peisongMarkerOption = new LatLng(Double.parseDouble(GsonUtil.getFieldValue(data1, "latitude")),
                                Double.parseDouble(GsonUtil.getFieldValue(data1, "longitude")));
                        MarkerOptions ridermarkerOptions = new MarkerOptions().position(peisongMarkerOption).icon(BitmapDescriptorFactory.fromView(ridermapView));
                        // The camera jumps to the rider only on the first position after a load,
                        // so later polls move the marker without resetting the user's view.
                        if (isFirstLocation) {
                            isFirstLocation = false;
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(peisongMarkerOption, 14
                            ));
                        }
                        if (!isDestroyed()) {
                            riderHandler.postDelayed(riderAction, 10000);
                        }

                        rl_shop.setVisibility(View.GONE);
                        tv_least.setText(tv_sendtime.getText().toString());
                        tv_mapstats.setText(tv_status.getText().toString());
                        if (!isDestroyed()) {
                            Glide.with(ShopOrderDetailActivity.this).load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(data, "storeLogoFileId") + "&width=150")
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            iv_shop.setImageDrawable(resource);
                                            LatLng shopMarkerOption = new LatLng(Double.parseDouble(GsonUtil.getFieldValue(data, "storeLat")), Double.parseDouble(GsonUtil.getFieldValue(data, "storeLon")));
                                            MarkerOptions mShopMarkerOptions = new MarkerOptions().position(shopMarkerOption).icon(BitmapDescriptorFactory.fromView(mapView));
                                            // The map is cleared before both markers are added, so
                                            // each poll replaces the old store and rider markers
                                            // instead of stacking new ones.
                                            aMap.clear();
                                            aMap.addMarker(mShopMarkerOptions);
                                            aMap.addMarker(ridermarkerOptions);
                                            return false;
                                        }
                                    }).into(iv_shop);
                        } else
                            Log.i(TAG, "Picture loading failed,activity is Destroyed");
                    } else if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    dismissProgressDialog();
                    showToast(KeyParams.NotWork);
                }
            });
        }
    }

    /**
     * Called on every countdown tick in status "1". It rebuilds the store marker showing "商家待接单"
     * and the remaining mm:ss, clears the map, adds the marker, and centres the camera only on the
     * first draw after a load.
     */
    public void daojishi() {
        View mapView = LayoutInflater.from(this).inflate(R.layout.d_ui_shopdetail_map, mMapView, false);
        TextView tv_least = mapView.findViewById(R.id.tv_least);
        TextView tv_mapstats = mapView.findViewById(R.id.tv_mapstats);
        ImageView iv_shop = mapView.findViewById(R.id.iv_shop);
        RelativeLayout rl_shop = mapView.findViewById(R.id.rl_info);
        rl_shop.setVisibility(View.VISIBLE);
        tv_mapstats.setText("商家待接单");
        tv_least.setText("剩余" + initTime(interval));

        if (!isDestroyed()) {
            Glide.with(ShopOrderDetailActivity.this).load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(data, "storeLogoFileId") + "&width=150")
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            iv_shop.setImageDrawable(resource);
                            LatLng shopMarkerOption = new LatLng(Double.parseDouble(GsonUtil.getFieldValue(data, "storeLat")), Double.parseDouble(GsonUtil.getFieldValue(data, "storeLon")));
                            MarkerOptions mShopMarkerOptions = new MarkerOptions().position(shopMarkerOption).icon(BitmapDescriptorFactory.fromView(mapView));
                            aMap.clear();
                            aMap.addMarker(mShopMarkerOptions);
                            if (isFirstLocation) {
                                isFirstLocation = false;
                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopMarkerOption, 14
                                ));
                            }

                            return false;
                        }
                    }).into(iv_shop);
        } else
            Log.i(TAG, "Picture loading failed,activity is Destroyed");

    }

    /**
     * Item views are sized with AutoUtils as they are created. Nested scrolling is turned off so
     * the list scrolls together with the page.
     */
    private void initShopCar() {//商品列表
        rv_foods.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_foods.setNestedScrollingEnabled(false);
        shopCarCommonAdapter = new CommonAdapter<Food.goodsVOList>(ShopOrderDetailActivity.this, R.layout.ui_confirm_food_listitem, shopCarList) {
            @Override
            protected void convert(ViewHolder holder, Food.goodsVOList goodsVOList, int position) {
                // The line price is the unit price times the count, using BigDecimal so the result
                // keeps the price's scale. For example a price of "12.50" with a count of "3"
                // shows "￥37.50", and the struck-through old price is multiplied the same way.
                BigDecimal bigDecimal = new BigDecimal(DisplayUtil.NumFormat(goodsVOList.getPresentPrice()));
                BigDecimal bigDecimal2 = new BigDecimal(goodsVOList.getGoodsCount());
                holder.setText(R.id.tv_price, "￥" + bigDecimal.multiply(bigDecimal2));
                TextView textView = (TextView) holder.getView(R.id.tv_priceold);
                textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // The old price is shown only when it is present and does not parse to 0.
                if (EmptyUtils.isNotEmpty(goodsVOList.getOldPrice()) && Double.parseDouble(goodsVOList.getOldPrice()) != 0) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("￥" + new BigDecimal(DisplayUtil.NumFormat(goodsVOList.getOldPrice())).multiply(bigDecimal2));
                } else {
                    textView.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_name, goodsVOList.getGoodsName());
                holder.setText(R.id.tv_num, "x" + bigDecimal2);
                GlideLoadUtils.getInstance().glideLoad(ShopOrderDetailActivity.this, AppApi.url + "/common/getImage?fileId=" +
                        goodsVOList.getGoodsLogo() + "&width=150", (ImageView) holder.getView(R.id.iv_food));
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
        rv_foods.setAdapter(shopCarCommonAdapter);
    }

    /**
     * Activity.startActivity passes through this method, so every launch from this screen goes
     * through CheckDoubleUtil and is dropped when it reports a repeat.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Sends the order id as storeOrderId. On success the order is reloaded, so the cancelled
     * status and cancel tip appear. An expired token logs out, and any other code only shows its
     * message.
     */
    public void cancleOrder() {
        showProgressDialog();
        String param = "{" +
                "\"storeOrderId\": \"" + orderId + "\"" +
                "}";

        AppApi.getInstance().cancelStoreOrder(param, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    getData();
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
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
     * Shows the support number from the last loaded order's servicePhone field inside a
     * single-button dialog.
     */
    public void callKefu() {
        ToastDialogAlone toastDialog = new ToastDialogAlone(ShopOrderDetailActivity.this, "客服电话", "如有问题，请致电" + GsonUtil.getFieldValue(data, "servicePhone"), "确定", new ToastDialogAlone.OkListener() {
            @Override
            public void onClick2(View v) {

            }

        });
        toastDialog.show();
    }

    /**
     * Confirms receipt for this order. The server message is toasted whether or not the call
     * succeeds, and only code "0" reloads the order. No progress dialog is shown for this request.
     */
    private void submit() {
        String param = "{" +
                "\"id\": \"" + orderId + "\"" +
                "}";
        AppApi.getInstance().confirmReceipt(param, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    ToastUtil.showToastLong(GsonUtil.getFieldValue(s, "msg"));
                    getData();
                } else {
                    ToastUtil.showToastLong(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }
}
