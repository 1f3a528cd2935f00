/*
 * Runs the order-confirmation screen for one store: it takes a ConfirmOrder passed as JSON in the
 * launch bundle, shows its goods, fees and discount, and lets the user choose home delivery,
 * pickup with an arrival time, or the "autogamy" mode. The choice is held in deliveryType,
 * deliveryAddressId and uploadArrivalTime, which are updated by the click listeners and by
 * EventBus events from the address and time pickers. placeOrder then sends these to the server. On
 * success it stores the returned order id and opens the payment popup. ThreePay events for that id
 * start the WeChat or Alipay SDK on a worker thread, and both payment paths end by opening the
 * order detail screen.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.ConfirmOrder;
import cn.priririo.dsf.userclient.Bean.PayResult;
import cn.priririo.dsf.userclient.Bean.ShopCar;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.ThreePay;
import cn.priririo.dsf.userclient.Bean.pop_address;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.latLon;
import cn.priririo.dsf.userclient.Shop.Food;
import cn.priririo.dsf.userclient.Shop.POP.Pop_GetAddress;
import cn.priririo.dsf.userclient.Shop.ShopDetailActivity;
import cn.priririo.dsf.userclient.Shop.goodsItemList;
import cn.priririo.dsf.userclient.Shop.settleOrder;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.LogUtil;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DConfirmOrderActivity extends BaseActivity {
    /**
     * Arrival time for pickup orders, kept as "yyyy-MM-dd HH:mm". initArrivalTime and the PickTime
     * event set it, and placeOrder sends it only when deliveryType is "1".
     */
    String uploadArrivalTime = "";
    ImageView iv_back;
    RecyclerView rv_foods;
    RelativeLayout rl_type, rl_pay, rl_address, rl_arrvial, rl_send, rl_peisong, rl_songdatime;
    TextView tv_send, tv_arrival, tv_selfnotice, tv_shopname, tv_sendFee, tv_bzFee, tv_totalprice, tv_pay, tv_arrival_time,
            tv_confirm, tv_address, tv_add_address, tv_user, tv_sendtime, tv_youhui, tv_yiyouhui, tv_notice_ziji;
    EditText et_remark;
    CommonAdapter<Food.goodsVOList> shopCarCommonAdapter;
    String deliveryAddressId = "";
    /**
     * deliveryType is "0" for delivery, "1" for pickup and "2" when the store's list contains
     * "autogamy". The busy times are "HH:mm" strings, and deliveryTypeList is the store's
     * comma-separated list of modes.
     */
    String deliveryType = "0", busyTimeBegin = "", busyTimeEnd = "", deliveryTypeList = "",sendTime = "";
    /**
     * Order id returned by a successful placeOrder. It stays empty until then, and ThreePay events
     * whose order id differs from it are ignored.
     */
    String id = "";
    ConfirmOrder confirmOrder;
    ArrayList<Food.goodsVOList> shopCarList = new ArrayList<>();
    /**
     * Last row indexes chosen in the pick-time popup, handed back to popPickTime so it reopens on
     * the same selection.
     */
    int pickLeft = 0, pickRight = 0;

    @Override
    public int bindLayout() {
        return R.layout.ui_confirmorder;
    }

    @Override
    public View bindView() {
        return null;
    }

    /**
     * Must run before initView, which reads confirmOrder at once. An empty bundle leaves
     * confirmOrder null.
     */
    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            confirmOrder = GsonUtil.parseJsonToBean(parms.getString("confirmOrder"), ConfirmOrder.class);
        }
    }

    /**
     * Server push messages are shown as a notice popup anchored to the back button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg event) {
        PopupNoticeWindowMana(event, iv_back);
    }

    /**
     * "PaySuccess" only closes this screen. "WXPAYSUCCESS" also opens the detail screen for the
     * order placed here, using the stored id.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (event.equals("PaySuccess")) {
            finish();
        }
        if (event.equals("WXPAYSUCCESS")) {
            Intent intent = new Intent(this, ShopOrderDetailActivity.class);
            intent.putExtra("orderId", id);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Filled field by field in onEvent(ThreePay) just before weChatPay starts, which sends this
     * same instance.
     */
    PayReq payReq = new PayReq();
    String aliPayParams;

    /**
     * Payment parameters come from the popup shown after a successful order. The channel must
     * match and the order id must equal id, so a ThreePay event for another order does nothing
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThreePay event) {
        if (event.getPayChannel().equals("weixin") && id.equals(event.getOrderId())) {//微信支付
            // WeChat is checked through ShareSDK's client-valid flag. If it is missing, the user
            // only gets a dialog and no request is built.
            if (!(ShareSDK.getPlatform(Wechat.NAME)).isClientValid()) {
                new ToastDialogNoTitle(this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View v) {

                    }
                }).show();
            } else {
                // Each field is read by name from the params JSON, so the server's keys must be
                // partnerid, prepayid, package, noncestr, timestamp and sign.
                payReq.appId = BaseApplication.WXAPPID;
                payReq.partnerId = GsonUtil.getFieldValue(event.getParams(), "partnerid");
                payReq.prepayId = GsonUtil.getFieldValue(event.getParams(), "prepayid");
                payReq.packageValue = GsonUtil.getFieldValue(event.getParams(), "package");
                payReq.nonceStr = GsonUtil.getFieldValue(event.getParams(), "noncestr");
                payReq.timeStamp = GsonUtil.getFieldValue(event.getParams(), "timestamp");
                payReq.sign = GsonUtil.getFieldValue(event.getParams(), "sign");
                new weChatPay().start();
            }
        }
        if (event.getPayChannel().equals("alipay") && id.equals(event.getOrderId())) {
            // Alipay's parameters are kept in aliPayParams for the aliPay thread, which starts
            // only when the app is installed.
            if (IsInstallWeChatOrAliPay.checkAliPayInstalled(this)) {
                aliPayParams = event.getParams();
                new aliPay().start();
            } else {
                new ToastDialogNoTitle(this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View v) {

                    }
                }).show();
            }
        }
    }


    /**
     * Applies the outcome of the address popup. The event type decides whether the chosen address
     * is shown, refreshed, cleared or re-picked, and deliveryAddressId always tracks what is on
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(pop_address event) {
        if (EmptyUtils.isNotEmpty(event)) {
            if (event.getType().equals("addresstype")) {//用户选择收货地址操作
                tv_add_address.setVisibility(View.GONE);
                tv_address.setVisibility(View.VISIBLE);
                tv_user.setVisibility(View.VISIBLE);
                rl_songdatime.setVisibility(View.VISIBLE);
                tv_address.setText(event.getAddress_name() + event.getAddress_detail());
                tv_user.setText(event.getName() + "  " + event.getPhone());
                deliveryAddressId = event.getId();
            } else if (event.getType().equals("resstype")) {//更新当前地址后重新弹出地址选择
                if (deliveryAddressId.equals(event.getId())) {
                    tv_add_address.setVisibility(View.GONE);
                    tv_address.setVisibility(View.VISIBLE);
                    tv_user.setVisibility(View.VISIBLE);
                    tv_user.setText(event.getName() + "  " + event.getPhone());
                    tv_address.setText(event.getAddress_name() + event.getAddress_detail());
                    deliveryAddressId = event.getId();
                }
                new Pop_GetAddress(this, confirmOrder.getShopid(), deliveryAddressId).show(tv_add_address);
            } else if (event.getType().equals("address")) {
                tv_add_address.setVisibility(View.GONE);
                tv_address.setVisibility(View.VISIBLE);
                tv_user.setVisibility(View.VISIBLE);
                rl_songdatime.setVisibility(View.VISIBLE);
                tv_address.setText(event.getAddress_name() + event.getAddress_detail());
                tv_user.setText(event.getName() + "  " + event.getPhone());
                deliveryAddressId = event.getId();
            } else if (event.getType().equals("delectAddress")) {//删除收货地址
                if (event.getId().equals(deliveryAddressId)) {
                    tv_address.setVisibility(View.GONE);
                    tv_user.setVisibility(View.GONE);
                    tv_add_address.setVisibility(View.VISIBLE);
                    rl_songdatime.setVisibility(View.GONE);
                    deliveryAddressId = "";
                }
            } else if (event.getType().equals("resstypeThree")) {//清空已选收货地址
                tv_address.setVisibility(View.GONE);
                tv_user.setVisibility(View.GONE);
                tv_add_address.setVisibility(View.VISIBLE);
                rl_songdatime.setVisibility(View.GONE);
                deliveryAddressId = "";
            } else {
                new Pop_GetAddress(this, confirmOrder.getShopid(), confirmOrder.getDeliveryAddressId()).show(tv_add_address);
                tv_add_address.setVisibility(View.GONE);
                tv_address.setVisibility(View.VISIBLE);
                tv_user.setVisibility(View.VISIBLE);
                rl_songdatime.setVisibility(View.VISIBLE);
                tv_address.setText(event.getAddress_name() + event.getAddress_detail());
                tv_user.setText(event.getName() + "  " + event.getPhone());
                deliveryAddressId = event.getId();
            }
            // Every event type, clears included, reaches this step, which recomputes the delivery
            // estimate from the event's coordinates and the store's coordinates. The same formula
            // appears in initView.
            double leadTime = Double.parseDouble(confirmOrder.getTotalLeadTime());
            LatLng shopLatLng = new LatLng(Double.parseDouble(confirmOrder.getStoreLat()), Double.parseDouble(confirmOrder.getStoreLon()));//商家的
            LatLng address = new LatLng(Double.parseDouble(event.getLat()), Double.parseDouble(event.getLon()));//选择的地址
            // Straight-line distance in metres between the two points, from the AMap SDK.
            double distance = AMapUtils.calculateLineDistance(address, shopLatLng);
            int distancetime = 0;
            // Lead time is floored at 20 minutes. The estimate adds 5 minutes plus one minute per
            // 250 m, truncated: a lead time of 15 with 2000 m gives 20 + 5 + 8 = 33 minutes.
            if (leadTime < 20) {
                leadTime = 20;
            }
            distancetime = new Double(leadTime + 5 + distance / 250).intValue();
            tv_sendtime.setText("大约" + distancetime + "分钟后送达");
        }
    }

    /**
     * Sends the prepared payReq to WeChat off the main thread after registering the app id. The
     * result comes back to this screen as the "WXPAYSUCCESS" string event.
     */
    public class weChatPay extends Thread {
        @Override
        public void run() {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(DConfirmOrderActivity.this, BaseApplication.WXAPPID);
            wxapi.registerApp(BaseApplication.WXAPPID);
            wxapi.sendReq(payReq);
        }
    }

    /**
     * Runs Alipay's blocking payV2 call off the main thread, since it waits for the user to finish
     * in the Alipay UI.
     */
    public class aliPay extends Thread {
        @Override
        public void run() {
            // Looper.prepare() gives this worker thread a message queue. The toast is posted to
            // the main thread, and the looper is quit once the result has been handled.
            Looper.prepare();
            PayTask alipay = new PayTask(DConfirmOrderActivity.this);
            Map<String, String> result = alipay.payV2(aliPayParams, true);
            PayResult payResult = new PayResult(result);
            String resultInfo = payResult.getResultStatus();
            // In Alipay's result format, status "9000" means success, and only that status shows
            // the toast.
            if (TextUtils.equals(resultInfo, "9000")) {
                runOnUiThread(() -> showToast("支付成功"));
            }
            // The order detail screen opens and this screen closes whatever the payment status
            // was, so cancelled or failed payments also end here.
            Intent intent = new Intent(DConfirmOrderActivity.this, ShopOrderDetailActivity.class);
            intent.putExtra("orderId", id);
            startActivity(intent);
            finish();
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Binds the views and fills them from confirmOrder, which initParms must already have set. It
     * then picks the starting delivery mode, shows any preset address that is in range, and
     * computes the first pickup time.
     */
    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        rv_foods = $(R.id.rv_foods);
        rl_pay = $(R.id.rl_pay);
        rl_address = $(R.id.rl_address);
        rl_arrvial = $(R.id.rl_arrvial);
        tv_send = $(R.id.tv_send);
        tv_arrival = $(R.id.tv_arrival);
        rl_send = $(R.id.rl_send);
        rl_type = $(R.id.rl_type);
        rl_peisong = $(R.id.rl_peisong);
        tv_selfnotice = $(R.id.tv_selfnotice);
        tv_sendtime = $(R.id.tv_sendtime);
        tv_shopname = $(R.id.tv_shopname);
        tv_sendFee = $(R.id.tv_sendFee);
        tv_bzFee = $(R.id.tv_bzFee);
        tv_totalprice = $(R.id.tv_totalprice);
        tv_pay = $(R.id.tv_pay);
        tv_confirm = $(R.id.tv_confirm);
        tv_add_address = $(R.id.tv_add_address);
        tv_youhui = $(R.id.tv_youhui);
        tv_arrival_time = $(R.id.tv_arrival_time);
        tv_yiyouhui = $(R.id.tv_yiyouhui);
        tv_notice_ziji = $(R.id.tv_notice_ziji);
        tv_shopname.setText(confirmOrder.getShopName());
        // Both total labels start with the delivery total. Pickup switches them to the total
        // without the delivery fee.
        tv_totalprice.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPrice()));
        tv_sendFee.setText("￥" + DisplayUtil.NumFormat(confirmOrder.getSendFee()));
        tv_bzFee.setText("￥" + DisplayUtil.NumFormat(confirmOrder.getBzFee()));
        tv_pay.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPrice()));
        shopCarList.addAll(confirmOrder.getFoods());
        et_remark = $(R.id.et_remark);
        rl_songdatime = $(R.id.rl_songdatime);
        // Limits what can be typed into the remark field through the project helper, before the
        // text is sent as the order remark.
        DisplayUtil.noSpecial50(et_remark);
        tv_address = $(R.id.tv_address);
        tv_user = $(R.id.tv_user);
        // A reduce price that parses to zero hides both discount labels. Otherwise both show the
        // same formatted amount.
        if (Double.parseDouble(confirmOrder.getReducePrice()) == 0) {
            tv_youhui.setVisibility(View.GONE);
            tv_yiyouhui.setVisibility(View.GONE);
        } else {
            tv_youhui.setText("优惠￥" + DisplayUtil.NumFormat(confirmOrder.getReducePrice()));
            tv_yiyouhui.setText("已优惠￥" + DisplayUtil.NumFormat(confirmOrder.getReducePrice()));
        }
        deliveryTypeList = confirmOrder.getDeliveryType();
        List<String> deliveryTypeViewList = new ArrayList<>();
        if (EmptyUtils.isNotEmpty(deliveryTypeList)) {
            // The store's modes arrive as one comma-separated string, for example "send,arrival",
            // and are split into a list.
            String[] deliveryTypeBackList = deliveryTypeList.split(",");
            for (int i = 0; i < deliveryTypeBackList.length; i++) {
                deliveryTypeViewList.add(deliveryTypeBackList[i]);
            }
        }
        if (EmptyUtils.isEmpty(deliveryTypeViewList)) {

        }
        // With a single mode the switcher is hidden and that mode is fixed. Any entry containing
        // "arrival" means pickup ("1"), and anything else means delivery ("0"). With more modes
        // the switcher stays visible and deliveryType keeps its default of "0".
        if (deliveryTypeViewList.size() == 1) {
            rl_type.setVisibility(View.GONE);
            if (deliveryTypeViewList.get(0).contains("arrival")) {//只有到店自取
                rl_type.setBackgroundResource(R.mipmap.dicon_arrival_bg);
                rl_send.setVisibility(View.GONE);
                rl_peisong.setVisibility(View.GONE);
                rl_arrvial.setVisibility(View.VISIBLE);
                tv_send.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_arrival.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_pay.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPriceWithoutPs()));
                tv_totalprice.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPriceWithoutPs()));
                deliveryType = "1";
            } else {//只有配送
                rl_type.setBackgroundResource(R.mipmap.dicon_send_bg);
                rl_send.setVisibility(View.VISIBLE);
                rl_arrvial.setVisibility(View.GONE);
                rl_peisong.setVisibility(View.VISIBLE);
                tv_send.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_arrival.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_pay.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPrice()));
                tv_totalprice.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPrice()));
                deliveryType = "0";
            }
        } else {
            rl_type.setVisibility(View.VISIBLE);
        }
        // "autogamy" anywhere in the string overrides the choice above, sets deliveryType to "2"
        // and shows the self-delivery notices.
        if (deliveryTypeList.contains("autogamy")) {
            rl_peisong.setVisibility(View.GONE);
            tv_selfnotice.setVisibility(View.VISIBLE);
            tv_notice_ziji.setVisibility(View.VISIBLE);
            deliveryType = "2";
        }
        // A saved address from the order is shown only when its distance to the store is below
        // KeyParams.Distance. Otherwise deliveryAddressId stays empty and the user has to pick
        // one.
        if (EmptyUtils.isNotEmpty(confirmOrder.getDeliveryAddressId())) {
            double leadTime = Double.parseDouble(confirmOrder.getTotalLeadTime());
            if (leadTime < 20) {
                leadTime = 20;
            }
            LatLng shopLatLng = new LatLng(Double.parseDouble(confirmOrder.getStoreLat()), Double.parseDouble(confirmOrder.getStoreLon()));//商家的
            LatLng address = new LatLng(Double.parseDouble(confirmOrder.getLatitude()), Double.parseDouble(confirmOrder.getLongitude()));//选择的地址
            double distance = AMapUtils.calculateLineDistance(address, shopLatLng);
            Log.e("distancedistance", GsonUtil.parseBeanToJson(address) + "initView: " + GsonUtil.parseBeanToJson(shopLatLng));
            Log.e("distancedistance", "initView: " + distance);
            int distancetime = 0;
            if (distance < KeyParams.Distance) {
                distancetime = new Double(leadTime + 5 + distance / 250).intValue();
                tv_sendtime.setText("大约" + distancetime + "分钟后送达");
                tv_add_address.setVisibility(View.GONE);
                tv_address.setVisibility(View.VISIBLE);
                tv_user.setVisibility(View.VISIBLE);
                rl_songdatime.setVisibility(View.VISIBLE);
                tv_address.setText(confirmOrder.getContactAddress() + confirmOrder.getContactHouse());
                tv_user.setText(confirmOrder.getContactName() + "  " + confirmOrder.getContactPhone());
                deliveryAddressId = confirmOrder.getDeliveryAddressId();
            }
        }
        // Runs after the order fields are read, because it needs the store's busy times from
        // confirmOrder.
        initArrivalTime();
    }

    /**
     * Result of the pick-time popup. The indexes are kept so the popup can reopen on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PickTime event) {
        pickLeft = event.getPickLeft();
        pickRight = event.getPickRight();
        uploadArrivalTime = event.getUploadTime();//yyyy-MM-dd HH:mm
        // The stored value keeps the full "yyyy-MM-dd HH:mm" form for the server. The label drops
        // the first five characters, the year and its dash, and shows "MM-dd HH:mm".
        tv_arrival_time.setText(uploadArrivalTime.substring(5, uploadArrivalTime.length()));//MM-dd HH:mm
    }

    @Override
    public void widgetClick(View view) {

    }

    /**
     * Wires the address pickers, the confirm button, the pickup-time popup, the two mode tabs and
     * the back button. All of them read and change the shared selection fields.
     */
    @Override
    public void setListener() {
        tv_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store's coordinates are posted as a sticky event before the popup opens, so
                // the popup can read them even though it subscribes later.
                if (isClickFast()) {
                    latLon latLon = new latLon();
                    latLon.setLat(confirmOrder.getStoreLat());
                    latLon.setLon(confirmOrder.getStoreLon());
                    EventBus.getDefault().postSticky(latLon);
                    new Pop_GetAddress(DConfirmOrderActivity.this, confirmOrder.getShopid(), deliveryAddressId).show(tv_add_address);
                }
                LogUtil.e("shuju", "============tv_add_address=============>getStoreLat" + confirmOrder.getStoreLat() + "       confirmOrder.getStoreLon()" + confirmOrder.getStoreLon());
            }
        });
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    latLon latLon = new latLon();
                    latLon.setLat(confirmOrder.getStoreLat());
                    latLon.setLon(confirmOrder.getStoreLon());
                    EventBus.getDefault().postSticky(latLon);
                    new Pop_GetAddress(DConfirmOrderActivity.this, confirmOrder.getShopid(), deliveryAddressId).show(tv_address);
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delivery ("0") needs a selected address and a passed fast-click check before
                // ordering. Pickup and "autogamy" order directly without that check.
                if (deliveryType.equals("0")) {
                    if (EmptyUtils.isNotEmpty(deliveryAddressId)) {
                        if (isClickFast()) {
                            placeOrder();
                        }
                    } else {
                        showToast("请选择收货地址");
                    }
                } else {
                    placeOrder();
                }
            }
        });
        rl_arrvial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the time picker with the store's busy window and the last chosen indexes.
                // Its choice comes back as a PickTime event.
                new popPickTime(DConfirmOrderActivity.this, busyTimeBegin, busyTimeEnd, pickLeft, pickRight).show(rl_arrvial);
            }
        });
        // Switching to delivery restores the full totals. deliveryType ends as "2" instead of "0"
        // when the store lists "autogamy".
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_type.setBackgroundResource(R.mipmap.dicon_send_bg);
                rl_send.setVisibility(View.VISIBLE);
                rl_arrvial.setVisibility(View.GONE);
                tv_send.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_arrival.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_pay.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPrice()));
                tv_totalprice.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPrice()));
                deliveryType = "0";
                if (deliveryTypeList.contains("autogamy")) {
                    rl_peisong.setVisibility(View.GONE);
                    tv_selfnotice.setVisibility(View.VISIBLE);
                    tv_notice_ziji.setVisibility(View.VISIBLE);
                    deliveryType = "2";
                } else {
                    tv_selfnotice.setVisibility(View.GONE);
                }
            }
        });
        // Switching to pickup shows the totals without the delivery fee and the arrival-time row,
        // and sets deliveryType to "1".
        tv_arrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_type.setBackgroundResource(R.mipmap.dicon_arrival_bg);
                rl_send.setVisibility(View.GONE);
                rl_peisong.setVisibility(View.GONE);
                rl_arrvial.setVisibility(View.VISIBLE);
                tv_send.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_arrival.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_pay.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPriceWithoutPs()));
                tv_totalprice.setText(DisplayUtil.NumFormat(confirmOrder.getTotalPriceWithoutPs()));
                tv_selfnotice.setVisibility(View.GONE);
                deliveryType = "1";
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(iv_back);
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        initShopCar();

    }

    /**
     * Shows the cart lines from shopCarList, which initView filled from confirmOrder, so this must
     * run after initView.
     */
    private void initShopCar() {
        rv_foods.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        shopCarCommonAdapter = new CommonAdapter<Food.goodsVOList>(this, R.layout.ui_confirm_food_listitem, shopCarList) {
            @Override
            protected void convert(ViewHolder holder, Food.goodsVOList food, int position) {
                // The line total is the formatted unit price times the count, both as BigDecimal
                // so no binary rounding is added. A formatted price of 12.50 with count 3 shows
                // ￥37.50.
                BigDecimal bigDecimal = new BigDecimal(DisplayUtil.NumFormat(food.getPresentPrice()));
                BigDecimal bigDecimal2 = new BigDecimal(food.getGoodsCount());
                holder.setText(R.id.tv_price, "￥" + bigDecimal.multiply(bigDecimal2));
                TextView priceold = holder.getView(R.id.tv_priceold);
                // The old-price text is always struck through, but it is set only when an old
                // price is present and not zero.
                priceold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                if (EmptyUtils.isNotEmpty(food.getOldPrice()) && Double.parseDouble(food.getOldPrice()) != 0) {
                    priceold.setText("￥" + new BigDecimal(DisplayUtil.NumFormat(food.getOldPrice())).multiply(bigDecimal2));
                }
                holder.setText(R.id.tv_name, food.getGoodsName());
                holder.setText(R.id.tv_num, "x" + bigDecimal2);
                Glide.with(DConfirmOrderActivity.this)
                        .load(AppApi.url + "/common/getImage?fileId=" + food.getGoodsLogo() + "&width=150")
                        .into((ImageView) holder.getView(R.id.iv_food));
            }


            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales each row for the screen size before the adapter's own setup runs.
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
     * Activity.startActivity also routes through this method, so every launch from this screen
     * passes the repeated-launch check first, and a launch that fails it is dropped.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }


    /**
     * Builds the settle request from the cart and the current selection and posts it as JSON. The
     * progress dialog is closed and tv_pay re-enabled in both callbacks, whatever the outcome.
     */
    public void placeOrder() {
        showProgressDialog();
        settleOrder settleOrder = new settleOrder();
        Map<String, String> shopFood = new HashMap<>();
        List<goodsItemList> goodsItemList = new ArrayList<>();
        for (int i = 0; i < shopCarList.size(); i++) {
            goodsItemList.add(new goodsItemList(
                    shopCarList.get(i).getId(),
                    Integer.parseInt(shopCarList.get(i).getGoodsCount())));
            // Maps each goods id, wrapped in quote marks, to its name. A 501 reply's id lists are
            // stripped of brackets and split on commas, so text like ["a","b"] gives the quoted
            // tokens "a" and "b", which match these keys.
            shopFood.put("\"" + shopCarList.get(i).getId() + "\"", shopCarList.get(i).getGoodsName());
        }
        settleOrder.setGoodsItemList(goodsItemList);
        settleOrder.setStoreId(confirmOrder.getShopid());
        settleOrder.setRemark(et_remark.getText().toString());
        // Only pickup orders carry an arrival time. Delivery and "autogamy" orders leave it unset.
        if (deliveryType.equals("1")) {
            settleOrder.setArrivalTime(uploadArrivalTime);
        }
        settleOrder.setDeliveryAddressId(deliveryAddressId);
        settleOrder.setDeliveryType(deliveryType);//当前外送状态
        AppApi.getInstance().placeOrder(GsonUtil.parseBeanToJson(settleOrder), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // Code "0" means the order was created. The returned id is stored for the payment
                // events, other screens are told with "CreateOrderSuccess", and the payment popup
                // opens with a hand-built JSON naming this order.
                if (code.equals("0")) {//下单成功
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        id = GsonUtil.getFieldValue(data, "id");
                        EventBus.getDefault().post("CreateOrderSuccess");
                        String paramsOrder = "{" + "\"transactionType\": " + "\"storeOrder\"," + "\"orderId\": " + "\"" + id + "\"," + "\"isUseRoll\": " + 0 + "}";
                        new popShopPay(DConfirmOrderActivity.this, paramsOrder, "0").show(iv_back);
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    // Code 501 lists goods that cannot be ordered, in four groups: removed from
                    // sale, over stock, sold out and removed from the cart's store. Each group's
                    // ids are turned into names wrapped in 【】.
                    if (code.equals("501")) {//存在不能下单的商品
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            String dismountList = "";
                            String dismountListName = "", exceedListName = "", soldOutListName = "", removeListName = "";//购物车移除商家下部分商品
                            dismountList = GsonUtil.getFieldValue(data, "dismountList").replace("[", "").replace("]", "");
                            String exceedList = GsonUtil.getFieldValue(data, "exceedList").replace("[", "").replace("]", "");
                            String soldOutList = GsonUtil.getFieldValue(data, "soldOutList").replace("[", "").replace("]", "");
                            String removeList = GsonUtil.getFieldValue(data, "removeList").replace("[", "").replace("]", "");
                            if (EmptyUtils.isNotEmpty(removeList)) {
                                String[] removeListItem = removeList.split(",");
                                for (int i = 0; i < removeListItem.length; i++) {
                                    removeListName = removeListName + "【" + shopFood.get(removeListItem[i]) + "】";
                                }
                            }
                            if (EmptyUtils.isNotEmpty(dismountList)) {
                                String[] dismountListItem = dismountList.split(",");
                                for (int i = 0; i < dismountListItem.length; i++) {
                                    dismountListName = dismountListName + "【" + shopFood.get(dismountListItem[i]) + "】";
                                }
                            }
                            if (EmptyUtils.isNotEmpty(exceedList)) {
                                String[] exceedListItem = exceedList.split(",");
                                for (int i = 0; i < exceedListItem.length; i++) {
                                    exceedListName = exceedListName + "【" + shopFood.get(exceedListItem[i]) + "】";
                                }
                            }
                            if (EmptyUtils.isNotEmpty(soldOutList)) {
                                String[] soldOutListItem = soldOutList.split(",");
                                for (int i = 0; i < soldOutListItem.length; i++) {
                                    soldOutListName = soldOutListName + "【" + shopFood.get(soldOutListItem[i]) + "】";
                                }
                            }
                            String dismountStr = "您选购的商品" + dismountListName + "已下架，请重新选购\n";
                            String exceeString = "您选购的商品" + exceedListName + "库存不足，请重新选购\n";
                            String soldOutString = "您选购的商品" + soldOutListName + "已售完，请重新选购\n";
                            String removeString = "您选购的商品" + removeListName + "已下架，请重新选购\n";
                            // Only groups with at least one name get a line, added in this order:
                            // removed, sold out, over stock, removed from the store.
                            String noticeString = "";
                            if (EmptyUtils.isNotEmpty(dismountListName)) {
                                noticeString = noticeString + dismountStr;
                            }

                            if (EmptyUtils.isNotEmpty(soldOutListName)) {
                                noticeString = noticeString + soldOutString;
                            }

                            if (EmptyUtils.isNotEmpty(exceedListName)) {
                                noticeString = noticeString + exceeString;
                            }
                            if (EmptyUtils.isNotEmpty(removeListName)) {
                                noticeString = noticeString + removeString;
                            }
                            if (EmptyUtils.isNotEmpty(noticeString)) {
                                new ToastDialogNoTitle(DConfirmOrderActivity.this, noticeString, "我知道了", new ToastDialogNoTitle.OkListener() {
                                    @Override
                                    public void onClick2(View v) {
                                        // Confirming the notice closes the old store page, saves
                                        // the cart under the store id with showCar "1", and
                                        // reopens the store page so the user can edit the cart
                                        // there.
                                        EventBus.getDefault().post("CloseShopDetail");
                                        List<goodsItemList> goodsItemList = new ArrayList<>();
                                        for (int i = 0; i < shopCarList.size(); i++) {
                                            goodsItemList.add(new goodsItemList(
                                                    shopCarList.get(i).getId(),
                                                    Integer.parseInt(shopCarList.get(i).getGoodsCount())));
                                        }
                                        ShopCar shopCar = new ShopCar();
                                        shopCar.setShowCar("1");
                                        shopCar.setGoodsItemLists(goodsItemList);
                                        putSharedPreferences(confirmOrder.getShopid(), GsonUtil.parseBeanToJson(shopCar));
                                        Intent intent = new Intent(DConfirmOrderActivity.this, ShopDetailActivity.class);
                                        intent.putExtra("shopid", confirmOrder.getShopid());
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                            }

                        }
                    } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else if (code.equals("502")) {
                        // 502 and 503 have fixed messages for the amount limit and a changed
                        // business time. Any other code shows the server's msg if it is not empty.
                        showToast("单笔支付最大金额为5万元");
                    } else if ((code.equals("503"))) {
                        showToast("店铺更改了营业时间，请重新选择");
                    } else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }
                dismissProgressDialog();
                tv_pay.setEnabled(true);
            }

            // Network failure re-enables tv_pay, closes the dialog and shows the generic
            // no-network text.
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_pay.setEnabled(true);
                dismissProgressDialog();
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });

    }

    /**
     * Picks the default pickup time from the store's busy window. If now is after today's start,
     * the default is now plus 30 minutes, otherwise the start itself. If that default is not
     * before the end, the next day's start is used.
     */
    public void initArrivalTime() {
        busyTimeBegin = confirmOrder.getBusyTimeBegin();
        busyTimeEnd = confirmOrder.getBusyTimeEnd();
        sendTime = confirmOrder.getSendTime();
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        Date dateEnd = new Date();
        Calendar calendarEnd = Calendar.getInstance();
        try {
            // "HH:mm" is parsed, and only its hour and minute are copied onto today's calendar.
            // The end gets second 59 so that its whole last minute counts as inside the window.
            dateEnd = sf.parse(busyTimeEnd);
            calendarEnd.set(Calendar.HOUR_OF_DAY, dateEnd.getHours());
            calendarEnd.set(Calendar.MINUTE, dateEnd.getMinutes());
            calendarEnd.set(Calendar.SECOND, 59);
        } catch (ParseException e) {
            // If either time fails to parse, the stack trace is printed and that calendar keeps
            // the current time.
            e.printStackTrace();
        }
        Date dateBegin = new Date();
        Calendar calendarBegin = Calendar.getInstance();
        try {
            dateBegin = sf.parse(busyTimeBegin);
            calendarBegin.set(Calendar.HOUR_OF_DAY, dateBegin.getHours());
            calendarBegin.set(Calendar.MINUTE, dateBegin.getMinutes());
            calendarBegin.set(Calendar.SECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        //当前时间
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (cal.getTime().compareTo(calendarBegin.getTime()) > 0) {//当前时间晚于营业开始时间，取当前时间30分钟后
            // Calendar is lenient, so minutes past 59 roll into the next hour: 10:45 gives minute
            // 75, which becomes 11:15.
            cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 30);
        } else {//否则取营业开始时间
            cal.setTime(calendarBegin.getTime());
        }

        //结束时间不晚于开始时间时，按次日结束计算
        if (calendarEnd.getTime().compareTo(calendarBegin.getTime()) <= 0) {
            // An end at or before the start is treated as next day, so a 22:00–02:00 window ends
            // at 02:00 tomorrow.
            calendarEnd.add(Calendar.DATE, 1);
        }

        // If the default is at or past the end, the next day's start is used instead. With
        // 09:00–21:00 and now 20:45, the default 21:15 is past 21:00, so tomorrow 09:00 is used.
        if (calendarEnd.getTime().compareTo(cal.getTime()) <= 0) {
            calendarBegin.add(Calendar.DATE, 1);
            // The full date-time is kept for upload, and the label drops the leading year and
            // dash, the same as in the PickTime handler.
            String dateStr = simp.format(calendarBegin.getTime());
            uploadArrivalTime = dateStr;
            tv_arrival_time.setText(dateStr.substring(5, dateStr.length()));
        } else {
            String dateStr = simp.format(cal.getTime());
            uploadArrivalTime = dateStr;
            tv_arrival_time.setText(dateStr.substring(5, dateStr.length()));//从MM-dd HH:mm 开始
        }
    }

    /**
     * Image loading follows the screen's visibility: it is resumed here and paused in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }
}
