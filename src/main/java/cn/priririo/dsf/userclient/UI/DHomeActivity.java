package cn.priririo.dsf.userclient.UI;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.MainActivity;
import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.Order;
import cn.priririo.dsf.userclient.Bean.PayResult;
import cn.priririo.dsf.userclient.Bean.PopDismiss;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.ThreePay;
import cn.priririo.dsf.userclient.Bean.WaitPayOrder;
import cn.priririo.dsf.userclient.Bean.Work;
import cn.priririo.dsf.userclient.Bean.WorkerLocation;
import cn.priririo.dsf.userclient.Bean.WorkingOrder;
import cn.priririo.dsf.userclient.Bean.getUserRollListByUserId;
import cn.priririo.dsf.userclient.Bean.order.ConfirmCallDTO;
import cn.priririo.dsf.userclient.Bean.order.OrderToDoorFeeDTO;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.DLocationActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.DMessageActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DialogActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.UpdateVersionAty;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPriceRuleActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.IncompleteOrderListActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.OrderListActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.ClauseAndPolicy;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.SettingActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DMoneyActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DShareActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DUserCenterActivity;
import cn.priririo.dsf.userclient.DIANDIAN.activities.FriendsPowerShareActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopNotSetPwd;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopToDoorFeePay;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopWaitPay;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopWorkingOrder;
import cn.priririo.dsf.userclient.DIANDIAN.pop.popPayNotice;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.JWebSocketClient;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.LogUtil;
import cn.priririo.dsf.userclient.Util.ShadowLayout;
import cn.priririo.dsf.userclient.Util.TimeUtil;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.priririo.dsf.userclient.Util.permission.FloatWindowManager;
import cn.priririo.dsf.userclient.Util.permission.rom.RomUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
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

/**
 * Location fixes arrive through onLocationChanged, but the listener is only attached in initMap,
 * so no fixes arrive before initMap has run.
 */
public class DHomeActivity extends BaseActivity implements AMapLocationListener {
    ImageView iv_head;
    private LinearLayout ll_work_layout;
    LinearLayout ll_notworke;
    private RelativeLayout rl_set;
    ShadowLayout ll_price;
    DrawerLayout dl_dl;
    private RelativeLayout rl_service;
    private RelativeLayout rl_wallet, rl_order;
    LinearLayout ll_order, ll_price_hint;
    private RelativeLayout rl_recruit, rl_recommend;
    RelativeLayout rl_tuijian, rl_huodong;
    RelativeLayout rl_back;
    ShadowLayout sl_has_incomplete;
    ImageView iv_back;
    LinearLayout ll_work;
    RecyclerView rv_category, rv_category2, rv_category3;
    RelativeLayout rl_msg;
    ShadowLayout ll_waiting;
    ShadowLayout ll_noworker, ll_appointment;
    TextView tv_refresh, tv_address, tv_cancle_order, tv_work, tv_setting, tv_resend_order, tv_cancle_work;
    TextView tv_adv_detail;
    TextView tv_price_detail, tv_service_content, tv_service_time, tv_service_address, tv_send_order,
            tv_service_price, tv_service_price_desc, tv_service_price_desc_rules, tv_call;
    TextView tv_service_price_to_door_fee, tv_payment_to_door_fee, tv_payment_send_order, tv_appointment, tv_appointment_order, tv_order_type, tv_service_price_to_door_fee_desc;
    LinearLayout ll_bg;
    RelativeLayout rl_user;
    LinearLayout ll_address, ll_location;
    TextView et_work;
    ImageView iv_close;
    /**
     * Assigned in initView. onCreate, onResume, onPause, onSaveInstanceState and onDestroy each
     * forward to it, as the AMap MapView requires.
     */
    MapView mMapView = null;
    TextView tv_location;
    ImageView iv_waiting;
    RelativeLayout rl_adv, rl_adv_s;
    TextView tv_waiting_time;
    RelativeLayout rl_picktime;
    /**
     * Built once in initView. rl_picktime resets its shown date to getStartTime() before each
     * show, and a valid pick writes both appointmentTime and tv_time.
     */
    TimePickerView pvStartTime;

    /**
     * There is one adapter per category level, each bound in initUI to workData, workData2 or
     * workData3. Those lists are cleared and refilled in place and then the adapter is notified,
     * so replacing a list object would detach it from its adapter.
     */
    CommonAdapter<Work> adapterWork, adapterWork2, adapterWork3;

    ImageView iv_adv, iv_adv_close, img_close;

    /**
     * Last known city. It is set from each successful location fix and from the city picker result
     * (request 77).
     */
    String city;

    private LinearLayout ll_title_shop, ll_title_laowu;
    ImageView img_home_click;

    TextView tv_msg_1, tv_msg_2, tv_msg_3;

    TextView tv_mine, tv_score_mine, tv_private;

    RelativeLayout rl_rule;

    private ImageView userImg;

    TextView tv_center;

    ImageView iv_ordering;

    TextView tv_title;

    /**
     * Camera target for moveCurrent. It is set both from each location fix and from the address
     * picker result, so whichever came last wins.
     */
    LatLng currentLocation;

    AMap aMap;

    TextView tv_time;

    MyLocationStyle myLocationStyle;

    /**
     * Time of the last back press that showed the exit hint. exit() measures the 2000 ms
     * double-press window from here.
     */
    long mExitTime;

    /**
     * Works together with the "hasPassword" preference to keep getHomeData from scheduling the
     * no-password popup more than once.
     */
    boolean isNoticePwd = false;

    /**
     * Chosen appointment start, in "yyyy-MM-dd HH:mm:ss" form. An empty value means no time was
     * picked, and that blocks tv_appointment_order. sendOrder clears it after a successful submit.
     */
    String appointmentTime = "";

    private ImageView iv_msg;

    /**
     * Seconds shown while waiting for a worker. mHandler increments it, every path that ends
     * waiting resets it to 0, and getSendOrderStatus seeds it from the order's creation time.
     */
    int waitTime = 0;

    // 每秒刷新一次等待时间，每 10 秒查询一次订单是否已被接单
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each tick comes from msgAction's sendEmptyMessage, so ticking only stops once
            // msgAction's self-repost is removed with removeCallbacks.
            waitTime++;
            initTime();
            // Example: starting from 0, ticks 10, 20 and 30 call getOrderIsAccpet, while ticks 1
            // to 9 only refresh the label. If getSendOrderStatus seeds 75, the first poll comes at
            // 80.
            if (waitTime % 10 == 0)
                getOrderIsAccpet();
        }
    };

    /**
     * Cancel-confirmation dialog built in onCreate. Its left button disables tv_cancle_order and
     * calls cancleOrder. Several paths dismiss it when waiting ends, so it must exist before any
     * of them run.
     */
    ToastDialogNoInfo toastDialogNoInfo = null;

    /**
     * Writes waitTime into tv_waiting_time. Below 60 it shows seconds only; otherwise it shows
     * whole minutes and the remainder. For example, 125 gives 2 minutes and 5 seconds, since 125 /
     * 60 = 2 and 125 % 60 = 5.
     */
    public void initTime() {
        if (waitTime < 60)
            tv_waiting_time.setText("等待时间 " + waitTime + " 秒");
        else
            tv_waiting_time.setText("等待时间 " + waitTime / 60 + " 分 " + waitTime % 60 + " 秒");
    }

    private String cityName = "";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Every socket message first goes to PopupNoticeWindowMana, anchored on tv_address. Only
        // code "2301" also ends the waiting state.
        PopupNoticeWindowMana(msg, tv_address);
        // The code string is dereferenced directly, so a message without a code would throw here.
        // The dialog, timer and panel are reset before any navigation, so the home screen is back
        // in browsing state when the user returns.
        if (msg.getCode().equals("2301")) {
            toastDialogNoInfo.dismiss();
            waitTime = 0;
            mHandler.removeCallbacks(msgAction);
            normal();
            // The detail screen opens only while this activity is in the foreground; otherwise
            // only the reset happens. The order id is read from the message's data JSON.
            if (isForeground(DHomeActivity.this)) {
                Intent intent = new Intent(DHomeActivity.this, DOrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("orderId", GsonUtil.getFieldValue(msg.getData(), "orderId"));
                startActivity(intent);
            }
        }
    }

    @Subscribe(sticky = true)
    public void events(String msg) {//订阅事件
        // The subscription is sticky, so a "UserRoll" posted before this activity registered is
        // still delivered. Removing the sticky event afterwards stops it from being redelivered on
        // the next registration. Any other string is ignored here.
        if (msg.equals("UserRoll"))
        {
            getDisData();
            EventBus.getDefault().removeStickyEvent(msg);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message) {
        // All branches run on the main thread, and unknown messages fall through with no effect.
        switch (message) {
            // On logout the location client stops and the socket service is unbound. unBindService
            // clears serviceConnection, so a later unbind does nothing.
            case "logout":
                if (mlocationClient != null)
                    mlocationClient.stopLocation();
                unBindService();
                break;
            case "hasNewImMsg":
                initUnreadMsg();
                break;
            // Performs the same reset as a successful cancel in cancleOrder: the timer stops, the
            // counter is zeroed and the panel returns to normal.
            case "CancleCallWorker":
                waitTime = 0;
                mHandler.removeCallbacks(msgAction);
                normal();
                break;
            case "refreshIncomplete":
                normal();
                hasIncomplete();
                break;
            // orderId here is the one saved by saveOrder or restored from preferences in onResume.
            // If it is empty, the screen only refreshes and no detail screen opens.
            case "WXPAYSUCCESS":
                if (EmptyUtils.isNotEmpty(orderId)) {
                    Intent intent2 = new Intent(DHomeActivity.this, DOrderDetailActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("orderId", orderId);
                    startActivity(intent2);
                }
                normal();
                hasIncomplete();
                break;
        }
    }

    /**
     * Alipay order string, copied from the ThreePay event just before AliPay starts. The thread
     * reads it, so it must be set before start().
     */
    String aliPayParams;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThreePay pay) {
        // Each branch requires the event's order id to equal the current orderId, so payment
        // events for other orders are ignored. If orderId is null, equals returns false and no
        // branch runs.
        if (pay.getPayChannel().equals("weixin") && pay.getOrderId().equals(orderId)) {
            // WeChat presence is checked through ShareSDK's Wechat platform. If the client is
            // missing, only an informational dialog appears and no request is sent.
            if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                new ToastDialogNoTitle(this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View view) {

                    }
                }).show();
            } else {
                // The shared payReq is filled field by field from the params JSON before the
                // sending thread starts, so Thread.start guarantees the thread sees this event's
                // values.
                payReq.appId = BaseApplication.WXAPPID;
                payReq.partnerId = GsonUtil.getFieldValue(pay.getParams(), "partnerid");
                payReq.prepayId = GsonUtil.getFieldValue(pay.getParams(), "prepayid");
                payReq.packageValue = GsonUtil.getFieldValue(pay.getParams(), "package");
                payReq.nonceStr = GsonUtil.getFieldValue(pay.getParams(), "noncestr");
                payReq.timeStamp = GsonUtil.getFieldValue(pay.getParams(), "timestamp");
                payReq.sign = GsonUtil.getFieldValue(pay.getParams(), "sign");
                new WeChatPay().start();
            }
        }
        if (pay.getPayChannel().equals("alipay") && pay.getOrderId().equals(orderId)) {
            // The Alipay branch uses IsInstallWeChatOrAliPay for its presence check, not ShareSDK.
            if (IsInstallWeChatOrAliPay.checkAliPayInstalled(this)) {
                aliPayParams = pay.getParams();
                new AliPay().start();
            } else {
                new ToastDialogNoTitle(this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View view) {
                    }
                }).show();
            }
        }
        // Balance payments need no client SDK: a matching, non-empty orderId goes straight to the
        // order detail screen.
        if (pay.getPayChannel().equals("balencePaySuccess") && pay.getOrderId().equals(orderId) && EmptyUtils.isNotEmpty(orderId)) {
            Intent intent = new Intent(DHomeActivity.this, DOrderDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        }
    }

    /**
     * Creates the WeChat API object, registers the app id and sends the prepared payReq off the
     * main thread. No result is read here; onEvent(String) has a "WXPAYSUCCESS" branch for the
     * success follow-up.
     */
    public class WeChatPay extends Thread {
        @Override
        public void run() {
            IWXAPI api = WXAPIFactory.createWXAPI(DHomeActivity.this, BaseApplication.WXAPPID);
            api.registerApp(BaseApplication.WXAPPID);
            api.sendReq(payReq);
        }
    }

    /**
     * payV2 blocks until the user finishes paying, which is why it runs on its own thread. Only
     * result status "9000" is treated as success here, and every other status ends without any
     * message.
     */
    public class AliPay extends Thread {
        @Override
        public void run() {
            // PayTask runs on this worker thread. The toast is posted to the main thread, and this
            // thread's looper is quit once the result has been handled.
            Looper.prepare();
            PayTask alipay = new PayTask(DHomeActivity.this);
            Map<String, String> result = alipay.payV2(aliPayParams, true);
            PayResult payResult = new PayResult(result);
            String resultInfo = payResult.getResultStatus();
            if (TextUtils.equals(resultInfo, "9000")) {
                runOnUiThread(() -> showToast("支付成功"));
                // Navigation uses orderId as it stands when payment returns, not a value captured
                // when the thread started.
                if (EmptyUtils.isNotEmpty(orderId)) {
                    Intent intent2 = new Intent(DHomeActivity.this, DOrderDetailActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("orderId", orderId);
                    startActivity(intent2);
                }
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * A single request object reused for every WeChat payment. Each matching ThreePay event
     * overwrites all of its fields before sending.
     */
    PayReq payReq = new PayReq();

    /**
     * Created by initSocket and cleared by unBindService. bindService passes it straight to
     * Context.bindService, so initSocket has to run first.
     */
    private ServiceConnection serviceConnection;
    private JWebSocketClientService.JWebSocketClientBinder binder;
    private JWebSocketClientService jWebSClientService;
    /**
     * Socket client taken from the service on connect, and closed and cleared on disconnect.
     */
    private JWebSocketClient client;


    /**
     * AppApi.token is refreshed from the stored user only when logged in; otherwise it keeps its
     * previous value. BIND_AUTO_CREATE starts the service if it is not already running.
     */
    private void bindService() {
        if (isLogin()) {
            AppApi.token = getUser_2().getToken();
        }
        bindService(new Intent(this, JWebSocketClientService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * A second call does nothing, because the connection is nulled after unbinding.
     */
    public void unBindService() {
        if (EmptyUtils.isNotEmpty(serviceConnection)) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Reads the system location switch, not the app's permissions. From KitKat on, a missing
     * LOCATION_MODE setting counts as disabled; earlier versions treat any non-empty
     * allowed-providers list as enabled.
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Binds every view through the base $ helper. Every later method that touches views relies on
     * these fields being assigned here.
     */
    @Override
    public void initView() {
        img_close = $(R.id.img_close);
        ll_work_layout = $(R.id.ll_work_layout);
        tv_refresh = $(R.id.tv_refresh);
        tv_setting = $(R.id.tv_setting);
        ll_location = $(R.id.ll_location);
        ll_notworke = $(R.id.ll_notworke);
        tv_center = $(R.id.tv_center);
        ll_title_shop = $(R.id.ll_title_shop);
        ll_title_laowu = $(R.id.ll_title_laowu);
        img_home_click = $(R.id.img_home_click);
        rv_category = $(R.id.rv_category);
        ll_waiting = $(R.id.ll_waiting);
        rv_category2 = $(R.id.rv_category2);
        rv_category3 = $(R.id.rv_category3);
        tv_cancle_order = $(R.id.tv_cancle_order);
        ll_work = $(R.id.ll_work);
        tv_work = $(R.id.tv_work);
        iv_close = $(R.id.iv_close);
        rl_adv_s = $(R.id.rl_adv_s);
        mMapView = $(R.id.map);
        iv_waiting = $(R.id.iv_waiting);
        tv_location = $(R.id.tv_location);
        rl_user = $(R.id.rl_user);
        dl_dl = $(R.id.dl_dl);
        ll_bg = $(R.id.ll_bg);
        rl_picktime = $(R.id.rl_picktime);
        rl_adv = $(R.id.rl_adv);
        tv_adv_detail = $(R.id.tv_adv_detail);
        iv_adv_close = $(R.id.iv_adv_close);
        iv_adv = $(R.id.iv_adv);
        tv_waiting_time = $(R.id.tv_waiting_time);
        tv_send_order = $(R.id.tv_send_order);
        tv_call = $(R.id.tv_call);
        iv_head = $(R.id.iv_head);
        ll_price = $(R.id.ll_price);
        et_work = $(R.id.et_work);
        ll_address = $(R.id.ll_address);
        tv_address = $(R.id.tv_address);
        tv_appointment = $(R.id.tv_appointment);
        rl_set = $(R.id.rl_set);
        rl_service = $(R.id.rl_service);
        rl_wallet = $(R.id.rl_wallet);
        rl_order = $(R.id.rl_order);
        rl_recruit = $(R.id.rl_recruit);
        ll_order = $(R.id.ll_order);
        ll_price_hint = $(R.id.ll_price_hint);
        tv_appointment_order = $(R.id.tv_appointment_order);
        tv_order_type = $(R.id.tv_order_type);
        tv_service_content = $(R.id.tv_service_content);
        tv_service_address = $(R.id.tv_service_address);
        tv_service_time = $(R.id.tv_service_time);
        tv_service_price_to_door_fee = $(R.id.tv_service_price_to_door_fee);
        tv_payment_to_door_fee = $(R.id.tv_payment_to_door_fee);
        tv_payment_send_order = $(R.id.tv_payment_send_order);
        tv_service_price = $(R.id.tv_service_price);
        tv_service_price_desc = $(R.id.tv_service_price_desc);
        tv_service_price_desc_rules = $(R.id.tv_service_price_desc_rules);
        tv_service_price_to_door_fee_desc = $(R.id.tv_service_price_to_door_fee_desc);
        rl_tuijian = $(R.id.rl_tuijian);
        rl_huodong = $(R.id.rl_huodong);
        rl_back = $(R.id.rl_back);
        iv_back = $(R.id.iv_back);
        tv_title = $(R.id.tv_title);
        tv_private = $(R.id.tv_private);
        userImg = $(R.id.userImg);
        tv_mine = $(R.id.tv_mine);
        rl_msg = $(R.id.rl_msg);
        iv_msg = $(R.id.iv_msg);
        rl_rule = $(R.id.rl_rule);
        rl_recommend = $(R.id.rl_recommend);
        ll_noworker = $(R.id.ll_noworker);
        ll_appointment = $(R.id.ll_appointment);
        sl_has_incomplete = $(R.id.sl_has_incomplete);
        tv_resend_order = $(R.id.tv_resend_order);
        tv_cancle_work = $(R.id.tv_cancle_work);
        img_private = $(R.id.img_private);
        tv_time = $(R.id.tv_time);
        iv_ordering = $(R.id.iv_ordering);
        tv_msg_1 = $(R.id.tv_msg_1);
        tv_msg_2 = $(R.id.tv_msg_2);
        tv_msg_3 = $(R.id.tv_msg_3);

        // Shows the avatar URL cached by getHomeData, so the drawer and header have an image
        // before the profile request answers.
        if (EmptyUtils.isNotEmpty(getSharedPreferences("avatarId"))) {
            GlideLoadUtils.getInstance().glideLoad(DHomeActivity.this,
                    getSharedPreferences("avatarId"), userImg);
            GlideLoadUtils.getInstance().glideLoad(DHomeActivity.this,
                    getSharedPreferences("avatarId"), iv_head);
        }

        iv_dingwei = $(R.id.iv_dingwei);

        // The picker offers year down to minute, with seconds switched off, between getStartTime()
        // and getEndTime().
        pvStartTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Rejects starts less than three hours ahead, as the toast says. The difference is
                // in seconds and negative for future times, so 10800 is three hours: a pick two
                // hours out gives about -7200, which is greater than -10800 and is refused.
                if (TimeUtil.calDateDifferent(getTime(date)) > -10800) {
                    showToast("预约单开工时间至少为三个小时之后");
                } else {
                    appointmentTime = getTime(date);
                    tv_time.setText(getTimeStr(date));
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setDate(Calendar.getInstance())
                .setTitleText("请选择开始日期")
                .setRangDate(getStartTime(), getEndTime())
                .isCenterLabel(true).build();
    }

    /**
     * Timestamp format sent to the server. TimeUtil.calDateDifferent also receives this format
     * here.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }


    /**
     * Display-only format for tv_time; appointmentTime keeps the full timestamp.
     */
    private String getTimeStr(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日HH时mm分");
        return format.format(date);
    }

    /**
     * Adds 11000 seconds to the current time, and the lenient Calendar carries the overflow into
     * minutes, hours and days. The earliest selectable start is therefore about 3 h 3 min 20 s
     * from now, since 11000 = 3 × 3600 + 200.
     */
    protected Calendar getStartTime() {

        Calendar startDate = Calendar.getInstance();

        startDate.set(Calendar.SECOND, startDate.get(Calendar.SECOND) + 11000);

        return startDate;
    }

    /**
     * 604800 seconds is 7 × 24 × 3600, so the picker's range ends one week from now.
     */
    protected Calendar getEndTime() {

        Calendar endDate = Calendar.getInstance();

        endDate.set(Calendar.SECOND, endDate.get(Calendar.SECOND) + 604800);

        return endDate;
    }

    /**
     * Panel state while an order waits for a worker: only the waiting card and the title show, and
     * the message entry is hidden. The callers start the timer themselves by posting msgAction.
     */
    public void waiting() {

        ll_title_shop.setVisibility(View.GONE);

        ll_title_laowu.setVisibility(View.GONE);

        tv_location.setVisibility(View.GONE);

        img_close.setVisibility(View.GONE);

        rl_adv.setVisibility(View.GONE);

        rl_adv_s.setVisibility(View.GONE);

        ll_address.setVisibility(View.GONE);

        ll_order.setVisibility(View.GONE);

        rv_category.setVisibility(View.GONE);

        ll_price.setVisibility(View.GONE);

        ll_waiting.setVisibility(View.VISIBLE);

        rl_back.setVisibility(View.GONE);

        hiddenMsg();

        ll_noworker.setVisibility(View.GONE);

        ll_appointment.setVisibility(View.GONE);

        tv_title.setVisibility(View.VISIBLE);

        tv_title.setText("等待接单");
    }

    /**
     * Shows the no-worker card. Unlike waiting and price, it leaves the shop and labour tabs, the
     * location label and img_close as they were.
     */
    public void noWorker() {
        rl_adv.setVisibility(View.GONE);

        rl_adv_s.setVisibility(View.GONE);

        ll_address.setVisibility(View.GONE);

        ll_order.setVisibility(View.GONE);

        rv_category.setVisibility(View.GONE);

        ll_price.setVisibility(View.GONE);

        ll_waiting.setVisibility(View.GONE);

        rl_back.setVisibility(View.GONE);

        hiddenMsg();

        ll_noworker.setVisibility(View.VISIBLE);

        tv_title.setVisibility(View.VISIBLE);

        tv_title.setText("等待接单");

        ll_appointment.setVisibility(View.GONE);
    }

    /**
     * Switches to the appointment form and sets orderType to "1". confirmCall and saveOrder read
     * that value to label the order and send appointmentTime as its start.
     */
    public void appointment() {
        rl_adv.setVisibility(View.GONE);

        rl_adv_s.setVisibility(View.GONE);

        ll_address.setVisibility(View.GONE);

        ll_order.setVisibility(View.GONE);

        rv_category.setVisibility(View.GONE);

        ll_price.setVisibility(View.GONE);

        ll_waiting.setVisibility(View.GONE);

        rl_back.setVisibility(View.VISIBLE);

        ll_noworker.setVisibility(View.GONE);

        tv_title.setVisibility(View.VISIBLE);

        showMsg();

        orderType = "1";
        ll_appointment.setVisibility(View.VISIBLE);

        tv_title.setText("预约服务");
    }

    /**
     * Confirmation panel shown after confirmCall or getPrice succeeds. Its padding is reset to
     * zero each time it appears.
     */
    public void price() {
        ll_title_shop.setVisibility(View.GONE);

        ll_title_laowu.setVisibility(View.GONE);

        tv_location.setVisibility(View.GONE);

        img_close.setVisibility(View.GONE);

        rl_adv.setVisibility(View.GONE);

        rl_adv_s.setVisibility(View.GONE);

        ll_address.setVisibility(View.GONE);

        ll_order.setVisibility(View.GONE);

        rv_category.setVisibility(View.GONE);

        ll_price.setVisibility(View.VISIBLE);

        ll_waiting.setVisibility(View.GONE);

        rl_back.setVisibility(View.VISIBLE);

        ll_noworker.setVisibility(View.GONE);

        tv_title.setVisibility(View.VISIBLE);

        tv_title.setText("确认呼叫");

        ll_appointment.setVisibility(View.GONE);

        hiddenMsg();
        ll_price.setPadding(0, 0, 0, 0);
    }

    /**
     * Browsing state, and the reset target after cancels, acceptance and payment. It puts
     * orderType back to "0", so the next call is an immediate order unless appointment() runs
     * again.
     */
    public void normal() {

        ll_title_shop.setVisibility(View.VISIBLE);

        ll_title_laowu.setVisibility(View.VISIBLE);

        rl_back.setVisibility(View.GONE);

        ll_price.setVisibility(View.GONE);

        rl_adv.setVisibility(View.VISIBLE);

        rl_adv_s.setVisibility(View.GONE);

        ll_address.setVisibility(View.VISIBLE);

        ll_order.setVisibility(View.VISIBLE);

        rv_category.setVisibility(View.VISIBLE);

        ll_waiting.setVisibility(View.GONE);

        ll_noworker.setVisibility(View.GONE);

        tv_title.setVisibility(View.GONE);

        ll_appointment.setVisibility(View.GONE);

        showMsg();

        orderType = "0";
    }

    private void showMsg() {
        rl_msg.setVisibility(View.VISIBLE);
    }

    private void hiddenMsg() {
        rl_msg.setVisibility(View.GONE);
    }

    private ImageView img_private;

    /**
     * Wires the two choices of the mode popup. Choosing service stores "service" under "session"
     * and refreshes pending payments, the profile and running orders. Choosing shopping stores
     * "shopping" and opens MainActivity. Both choices dismiss the popup if it exists.
     */
    private void handleLogic(View contentView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_click_service:
                        putSharedPreferences("session", "service");
                        getWaitPayOrder();
                        getHomeData();
                        // Passing false makes running orders show as the iv_ordering icon rather
                        // than the startup dialog.
                        getOrderStatus(false);
                        if (EmptyUtils.isNotEmpty(mPopupWindow)) {
                            mPopupWindow.dismiss();
                        }
                        break;
                    case R.id.tv_click_shopping:
                        putSharedPreferences("session", "shopping");
                        startActivity(MainActivity.class);
                        if (EmptyUtils.isNotEmpty(mPopupWindow)) {
                            mPopupWindow.dismiss();
                        }
                        break;
                }
            }
        };
        contentView.findViewById(R.id.tv_click_shopping).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_click_service).setOnClickListener(listener);
    }

    private PopupWindow mPopupWindow;

    @Override
    public void setListener() {
        // When logged in, the socket is rebuilt in the order unBindService, initSocket,
        // bindService: the old binding must be released first, and bindService needs the new
        // connection object. Logged-out users only reload categories and the profile.
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    getWaitPayOrder();
                    getHomeData();
                    checkIMLogin();
                    initUnreadMsg();
                    unBindService();
                    initSocket();
                    bindService();
                    getOrderStatus(true);
                    getData();
                } else {
                    getData();
                    getHomeData();
                }
            }
        });

        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the system location switch is off, the settings screen opens with request 100
                // and onActivityResult re-checks it. On ROMs matched by the two RomUtils checks,
                // running below Android O, the app permission page is also opened through
                // Permission().
                if (isClickFast()) {
                    if (!isLocationEnabled()) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 100);
                        if ((RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Permission();
                        }
                    } else {
                        // With location on, those ROMs only act below O, where they call
                        // Permission(). Every other ROM gets the work layout, the map and a
                        // category reload.
                        if (RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                Permission();
                            }
                        } else {
                            ll_work_layout.setVisibility(View.VISIBLE);
                            ll_notworke.setVisibility(View.GONE);
                            ll_location.setVisibility(View.GONE);
                            initMap();
                            getData();
                        }
                    }
                }
            }
        });

        ll_title_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    startActivity(MainActivity.class);
                    overridePendingTransition(0, 0);
                }
            }
        });

        // Starts this same activity class with transition animations disabled.
        ll_title_laowu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    startActivity(DHomeActivity.class);
                    overridePendingTransition(0, 0);
                }
            }
        });

        img_home_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode popup is rebuilt on every tap and stored in mPopupWindow, so
                // handleLogic's listeners dismiss the one currently shown.
                View mPopView = LayoutInflater.from(DHomeActivity.this).inflate(R.layout.pop_user_main_layout, null);
                handleLogic(mPopView);
                mPopupWindow = new PopupWindow();
                mPopupWindow.setContentView(mPopView);
                mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                AutoUtils.auto(mPopView);
                mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);

                // Tapping the popup's background area closes it.
                RelativeLayout rl_bg_click = mPopView.findViewById(R.id.rl_bg_click);
                rl_bg_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmptyUtils.isNotEmpty(mPopupWindow)) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
            }
        });

        // Loads protocol "135" and shows its content in MLoadWebAty. The progress dialog is
        // dismissed in both callbacks, and empty data or content shows nothing.
        tv_adv_detail.setOnClickListener(view -> {
            showProgressDialog();
            AppApi.getInstance().selectProtocol("135", new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    dismissProgressDialog();
                    if ("0".equals(GsonUtil.getFieldValue(s, "code"))) {
                        String fieldValue = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(fieldValue)) {
                            String content = GsonUtil.getFieldValue(fieldValue, "content");
                            if (EmptyUtils.isNotEmpty(content)) {
                                MLoadWebAty.show(DHomeActivity.this, content, "福利申请说明");
                            }
                        }
                    } else if (AppApi.tokenDespire.equals(GsonUtil.getFieldValue(s, "code"))) {
                        ExitLogin();
                    } else
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    dismissProgressDialog();
                    ToastUtil.showToastLong(KeyParams.NotWork);
                }
            });
        });

        // Collapsing the banner swaps rl_adv for the small rl_adv_s and iv_adv; tapping either of
        // those restores the full banner.
        iv_adv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_adv.setVisibility(View.GONE);
                rl_adv_s.setVisibility(View.VISIBLE);
                iv_adv.setVisibility(View.VISIBLE);
            }
        });

        rl_adv_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_adv.setVisibility(View.VISIBLE);
                rl_adv_s.setVisibility(View.GONE);
                iv_adv.setVisibility(View.GONE);
            }
        });

        iv_adv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_adv.setVisibility(View.VISIBLE);
                rl_adv_s.setVisibility(View.GONE);
                iv_adv.setVisibility(View.GONE);
            }
        });

        img_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_private.setEnabled(false);
                startActivity(ClauseAndPolicy.class);
                img_private.setEnabled(true);
            }
        });

        // Opens the city picker with request 77. When no city has been picked yet, a placeholder
        // text is passed instead of the stored "mCity".
        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isNotEmpty(pickedCity)){
                    Intent intent = new Intent(DHomeActivity.this, DLocationActivity.class);
                    intent.putExtra("city", getSharedPreferences("mCity"));
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 77);
                }else {
                    Intent intent = new Intent(DHomeActivity.this, DLocationActivity.class);
                    intent.putExtra("city", "无法获取当前定位");
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 77);
                }
            }
        });

        tv_service_price_desc_rules.setOnClickListener(view -> startActivity(DPriceRuleActivity.class));

        // Same flow as the banner details, but for protocol "134", titled as the door-fee
        // explanation.
        tv_service_price_to_door_fee_desc.setOnClickListener(view -> {
            showProgressDialog();
            AppApi.getInstance().selectProtocol("134", new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    dismissProgressDialog();
                    if ("0".equals(GsonUtil.getFieldValue(s, "code"))) {
                        String fieldValue = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(fieldValue)) {
                            String content = GsonUtil.getFieldValue(fieldValue, "content");
                            if (EmptyUtils.isNotEmpty(content)) {
                                MLoadWebAty.show(DHomeActivity.this, content, "上门费说明");
                            }
                        }
                    } else if (AppApi.tokenDespire.equals(GsonUtil.getFieldValue(s, "code"))) {
                        ExitLogin();
                    } else
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    dismissProgressDialog();
                    ToastUtil.showToastLong(KeyParams.NotWork);
                }
            });
        });

        rl_picktime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's shown date is reset to the earliest allowed start each time it
                // opens.
                pvStartTime.setDate(getStartTime());
                pvStartTime.show();
            }
        });

        // The checks run in order: login, double-tap guard, category, address, then pending
        // payment. If hasWaitPay is not "false", the first pending order's popup appears instead.
        // getWaitPayOrder sets "true" only after filling a non-empty waitPayOrderList.
        tv_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    if (isClickFast()) {
                        if (EmptyUtils.isNotEmpty(workId)) {
                            if (EmptyUtils.isNotEmpty(address)) {
                                if ("false".equals(hasWaitPay))
                                    appointment();
                                else {
                                    PopWaitPay popWaitPay = new PopWaitPay(DHomeActivity.this, waitPayOrderList.get(0).getOrderId());
                                    if (!isDestroyed())
                                        popWaitPay.show(tv_payment_send_order);
                                }
                            } else {
                                showToast("请选择位置");
                            }
                        } else {
                            showToast("请选择工作种类");
                        }
                    }
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    iv_msg.setEnabled(false);
                    startActivity(DMessageActivity.class);
                    iv_msg.setEnabled(true);
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        // Leaves the no-worker card for browsing without contacting the server.
        tv_cancle_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    normal();
                }
            }
        });

        // The button stays disabled until resendOrder's callback re-enables it, which blocks
        // repeated resends while a request is in flight.
        tv_resend_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    tv_resend_order.setEnabled(false);
                    resendOrder();
                }
            }
        });

        rl_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    rl_recommend.setEnabled(false);
                    startActivity(DShareActivity.class);
                    rl_recommend.setEnabled(true);
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        tv_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ClauseAndPolicy.class);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normal();
            }
        });

        // Only opens the confirmation dialog; the actual cancel runs from the dialog's left
        // button.
        tv_cancle_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDestroyed())
                    toastDialogNoInfo.show();
            }
        });

        // The waiting spinner starts once here and keeps running even while hidden. The linear
        // interpolator keeps the rotation speed constant.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);

        animation.setInterpolator(new LinearInterpolator());

        iv_waiting.startAnimation(animation);

        // Opens PublishInfoActivity with "flag" set to "yes" for logged-in users.
        rl_recruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    if (isClickFast()) {
                        Intent intent = new Intent(DHomeActivity.this, PublishInfoActivity.class);
                        intent.putExtra("flag", "yes");
                        startActivity(intent);
                    }
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        rl_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    if (isClickFast()) {
                        startActivity(OrderListActivity.class);
                    }
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        rl_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    rl_wallet.setEnabled(false);
                    startActivity(DMoneyActivity.class);
                    rl_wallet.setEnabled(true);
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        rl_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    rl_service.setEnabled(false);
                    startActivity(DHelpActivity.class);
                    rl_service.setEnabled(true);
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        // An empty listener still makes the view clickable, so taps on it are consumed instead of
        // reaching the map or views beneath.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    if (isClickFast())
                        startActivity(SettingActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        // Opens the user center without a login check.
        rl_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DUserCenterActivity.class);
            }
        });

        // Opens the left drawer, but only for logged-in users.
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    iv_head.setEnabled(false);
                    dl_dl.openDrawer(Gravity.LEFT);
                    iv_head.setEnabled(true);
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        // Needs a picked city. isMyLocation is "1" only when the location label equals one fixed
        // city name, otherwise "2". The "city" extra is put twice, and the second put with
        // pickedCity replaces the first. The result comes back as request 99.
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EmptyUtils.isNotEmpty(pickedCity)) {
                    Intent intent = new Intent(DHomeActivity.this, DSelectAddressActivity.class);
                    intent.putExtra("city", city);
                    if (EmptyUtils.isNotEmpty(tv_location.getText().toString())
                            && tv_location.getText().toString().equals("武汉市"))
                        intent.putExtra("isMyLocation", "1");
                    else
                        intent.putExtra("isMyLocation", "2");
                    intent.putExtra("city", pickedCity);
                    if (EmptyUtils.isNotEmpty(Street))
                        intent.putExtra("Street", Street);
                    startActivityForResult(intent, 99);
                } else {
                    showToast("请选择服务城市");
                }
            }
        });

        // Opens the full category picker with request 88. Its result sets workId, workName and
        // et_work.
        et_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DHomeActivity.this, DSelectWorkActivity.class);
                startActivityForResult(intent, 88);
            }
        });

        // Closes the sub-category panel, hides both lower levels and shows the top row again;
        // workId is left as it was.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_work.setVisibility(View.GONE);
                rv_category2.setVisibility(View.GONE);
                rv_category3.setVisibility(View.GONE);
                rv_category.setVisibility(View.VISIBLE);
            }
        });

        // Like ll_bg, this empty listener keeps taps on the category panel from falling through to
        // what lies behind it.
        ll_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Immediate order, with the same gates as the appointment button. The button is disabled
        // before confirmCall, and the callback re-enables it because orderType is "0" in this
        // state.
        tv_send_order.setOnClickListener(view -> {
            if (isLogin()) {
                if (isClickFast()) {
                    if (EmptyUtils.isNotEmpty(workId)) {
                        if (EmptyUtils.isNotEmpty(address)) {
                            if ("false".equals(hasWaitPay)) {
                                tv_send_order.setEnabled(false);
                                confirmCall();
                            } else {
                                PopWaitPay popWaitPay = new PopWaitPay(DHomeActivity.this, waitPayOrderList.get(0).getOrderId());
                                if (!isDestroyed())
                                    popWaitPay.show(tv_payment_send_order);
                            }
                        } else {
                            showToast("请选择位置");
                        }
                    } else {
                        showToast("请选择工作种类");
                    }
                }
            } else {
                showToast("请先登录");
                startActivity(DLoginActivity.class);
            }
        });

        // Appointment submission needs a picked time. confirmCall's callback re-enables this
        // button because appointment() set orderType to "1".
        tv_appointment_order.setOnClickListener(view -> {
            if (isClickFast()) {
                if (EmptyUtils.isNotEmpty(appointmentTime)) {
                    tv_appointment_order.setEnabled(false);
                    confirmCall();
                } else {
                    showToast("请填写预约上门时间");
                }
            }
        });

        // Creates the order and opens the door-fee payment popup through saveOrder. The progress
        // dialog shown here is dismissed in saveOrder's callbacks.
        tv_payment_send_order.setOnClickListener(view -> {
            if (isLogin()) {
                if (isClickFast()) {
                    showProgressDialog();
                    tv_payment_send_order.setEnabled(false);
                    saveOrder();
                }
            } else {
                showToast("请先登录");
                startActivity(DLoginActivity.class);
            }
        });

        rl_tuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    if (isClickFast()) {
                        startActivity(DShareActivity.class);
                    }
                } else {
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }
            }
        });

        // Logged-out users are sent to login without the toast the other entries show.
        rl_huodong.setOnClickListener(view -> {
            if (!isLogin()) {
                startActivity(DLoginActivity.class);
                return;
            }
            startActivity(FriendsPowerShareActivity.class);
        });
    }

    /**
     * Cancels waitingOrderId. On "0" the timer stops and the panel resets. Code "501" only shows a
     * dialog saying the worker has already taken the order, and the waiting state stays.
     * tv_cancle_order is re-enabled in every outcome, because the dialog disabled it.
     */
    public void cancleOrder() {
        showProgressDialog();

        // The request body is built by string concatenation, with waitingOrderId inserted as it
        // is, so an empty id is sent as an empty string.
        AppApi.getInstance().cancelOrder("{\"orderId\": \"" + waitingOrderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    waitTime = 0;
                    mHandler.removeCallbacks(msgAction);
                    normal();
                } else if ("501".equals(code)) {
                    new ToastDialogNoTitle(DHomeActivity.this, "师傅已接单，如需继续取消订单，请与师傅沟通后取消。", "我知道了", new ToastDialogNoTitle.OkListener() {
                        @Override
                        public void onClick2(View view) {
                        }
                    }).show();
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
                tv_cancle_order.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_cancle_order.setEnabled(true);

                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Asks the server for a price preview for the chosen category at the picked coordinates, then
     * fills the confirmation panel. No order exists yet at this point.
     */
    public void confirmCall() {
        ConfirmCallDTO confirmCallDTO = new ConfirmCallDTO();

        confirmCallDTO.setCategoryId(workId);

        confirmCallDTO.setLatitude(String.valueOf(latitude));

        confirmCallDTO.setLongitude(String.valueOf(longitude));

        AppApi.getInstance().confirmCall(confirmCallDTO, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String orderInfo = GsonUtil.getFieldValue(s, "data");

                    // orderType decides both the order label and the time line: "0" shows an
                    // immediate visit, and anything else shows appointmentTime.
                    if ("0".equals(orderType)) {
                        tv_order_type.setText("即时单");
                        tv_service_time.setText("立即上门");
                    } else {
                        tv_order_type.setText("预约单");
                        tv_service_time.setText(appointmentTime);
                    }
                    tv_service_content.setText(workName);

                    tv_service_address.setText(address);

                    tv_service_price.setText(String.format("预估￥%s 起", GsonUtil.getFieldValue(orderInfo, "price")));

                    tv_service_price_desc.setText(String.format("起步价￥%s | 时薪￥%s", GsonUtil.getFieldValue(orderInfo, "price"), GsonUtil.getFieldValue(orderInfo, "predictHourPrice")));

                    // visitFee must be a numeric string, because it goes through new BigDecimal.
                    // The same value feeds both the fee row and the payment button label.
                    tv_service_price_to_door_fee.setText("￥" + DisplayUtil.displayCashNumber(new BigDecimal(GsonUtil.getFieldValue(orderInfo, "visitFee"))));
                    tv_payment_to_door_fee.setText(DisplayUtil.displayCashNumber(new BigDecimal(GsonUtil.getFieldValue(orderInfo, "visitFee"))));

                    // The price hint shows when activity is present and its floatRatio is anything
                    // other than "0".
                    String activity = GsonUtil.getFieldValue(orderInfo, "activity");
                    if (EmptyUtils.isNotEmpty(activity)) {
                        if (!"0".equals(GsonUtil.getFieldValue(activity, "floatRatio")))
                            ll_price_hint.setVisibility(View.VISIBLE);
                        else
                            ll_price_hint.setVisibility(View.GONE);
                    } else
                        ll_price_hint.setVisibility(View.GONE);

                    price();
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                // Re-enables whichever button started the call, chosen by orderType, after both
                // success and server errors.
                if ("0".equals(orderType)) {
                    tv_send_order.setEnabled(true);
                } else {
                    tv_appointment_order.setEnabled(true);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if ("0".equals(orderType)) {
                    tv_send_order.setEnabled(true);
                } else {
                    tv_appointment_order.setEnabled(true);
                }
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Creates the real order from the same state confirmCall used, plus the address and the
     * category name as description. Immediate orders send an empty start time.
     */
    public void saveOrder() {
        OrderToDoorFeeDTO orderToDoorFeeDTO = new OrderToDoorFeeDTO();

        orderToDoorFeeDTO.setAddress(address);

        orderToDoorFeeDTO.setCategoryId(workId);

        orderToDoorFeeDTO.setLatitude(String.valueOf(latitude));

        orderToDoorFeeDTO.setLongitude(String.valueOf(longitude));

        orderToDoorFeeDTO.setOrderDescription(workName);

        orderToDoorFeeDTO.setOrderType(orderType);

        if ("0".equals(orderType))
            orderToDoorFeeDTO.setStartTime("");
        else
            orderToDoorFeeDTO.setStartTime(appointmentTime);

        AppApi.getInstance().saveOrder(GsonUtil.parseBeanToJson(orderToDoorFeeDTO), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");

                    // orderId is kept both in the field and in preferences. ThreePay events and
                    // the payment-success paths compare against the field, and onResume restores
                    // the field from preferences.
                    orderId = GsonUtil.getFieldValue(data, "id");

                    putSharedPreferences("orderId", orderId);

                    String visitFee = GsonUtil.getFieldValue(data, "visitFee");

                    // Door-fee payment parameters without a coupon: isUseRoll is "0" and
                    // userRollId is empty.
                    String params = "{\"isUseRoll\": \"0\",\"orderId\": \"" + orderId + "\",\"userRollId\": \"\"}";

                    PopToDoorFeePay popToDoorFeePay = new PopToDoorFeePay(DHomeActivity.this, visitFee, params);

                    popToDoorFeePay.show(tv_payment_send_order);

                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        new ToastDialogNoTitle(DHomeActivity.this, GsonUtil.getFieldValue(s, "msg"), "我知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View view) {
                            }
                        }).show();
                    }
                }
                dismissProgressDialog();
                tv_payment_send_order.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_payment_send_order.setEnabled(true);

                dismissProgressDialog();

                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Price preview by category only. DisplayUtil.NumFormat formats the amounts, and tv_send_order
     * is re-enabled in every outcome.
     */
    public void getPrice() {
        AppApi.getInstance().getPredictPrice("{\"categoryId\": \"" + workId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    tv_service_price.setText("预估￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "price")) + "起");
                    tv_service_price_desc.setText("起步价￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "price")) + " | 时薪￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "predictHourPrice")));
                    price();
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                tv_send_order.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_send_order.setEnabled(true);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Asks the server to resend the current waiting order. The returned id replaces
     * waitingOrderId, so later polls and cancels target the new order, and the counter restarts
     * from 0.
     */
    public void resendOrder() {
        showProgressDialog();

        AppApi.getInstance().resendOrder("{\"orderId\": \"" + waitingOrderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        waitingOrderId = GsonUtil.getFieldValue(data, "id");
                        waitTime = 0;
                        // From here msgAction reposts itself every second until removeCallbacks
                        // stops it.
                        mHandler.post(msgAction);
                        waiting();
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
                tv_resend_order.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_resend_order.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Submits a ready-made JSON body and enters the waiting state with the returned id. The
     * appointment time is cleared so the next order starts without one, and tv_call is re-enabled
     * in both callbacks.
     */
    public void sendOrder(String params) {
        showProgressDialog();

        AppApi.getInstance().saveOrder(params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        appointmentTime = "";
                        tv_time.setText("");
                        waitingOrderId = GsonUtil.getFieldValue(data, "id");
                        mHandler.post(msgAction);
                        waiting();
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
                tv_call.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                tv_call.setEnabled(true);

                showToast(KeyParams.NotWork);

                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestPermission runs after every returned result, so location permission is asked for
        // again whenever any child screen comes back without it granted.
        requestPermission();
        // Request 100 is handled before the RESULT_OK check because the system settings screen
        // does not report RESULT_OK. The location switch is read again either way.
        if (requestCode == 100) {
            if (isLocationEnabled()) {
                ll_work_layout.setVisibility(View.VISIBLE);
                ll_notworke.setVisibility(View.GONE);
                ll_location.setVisibility(View.GONE);
                initMap();
                getData();
            } else {
                ll_work_layout.setVisibility(View.GONE);
                ll_notworke.setVisibility(View.GONE);
                ll_location.setVisibility(View.VISIBLE);
            }
        }
        // data is read without a null check, so each of these requests must return an Intent along
        // with RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 77:
                    // Picking a city by hand resets Street, since the stored POI name belongs to
                    // the previous location.
                    city = data.getStringExtra("city");
                    pickedCity = city;
                    tv_location.setText(city);
                    Street = "";
                    break;
                case 88:
                    workId = data.getStringExtra("id");
                    et_work.setText(data.getStringExtra("name"));
                    workName = data.getStringExtra("name");
                    break;
                case 99:
                    // Periodic location stops once an address is picked, so later fixes no longer
                    // query workers or zoom around the device position. latitude and longitude are
                    // set only here, with 0 if an extra is missing, and confirmCall and saveOrder
                    // send them.
                    mlocationClient.stopLocation();
                    address = data.getStringExtra("address") + " " + data.getStringExtra("detail");
                    tv_address.setText(address);
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                    currentLocation = new LatLng(latitude, longitude);
                    moveCurrent();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancel dialog is built after super.onCreate. Its right-button listener has an empty
        // body.
        toastDialogNoInfo = new ToastDialogNoInfo(this, "正在为您匹配师傅，确定要取消吗？",
                "确定取消",
                "继续等待",
                new ToastDialogNoInfo.LeftListener() {
                    @Override
                    public void onClick1(View v) {
                        tv_cancle_order.setEnabled(false);
                        cancleOrder();
                    }
                },
                new ToastDialogNoInfo.RightListener() {
                    @Override
                    public void onClick2(View v) {

                    }
                }
        );

        // mMapView must already be assigned by initView when super.onCreate returns, because it is
        // used directly here.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        // EventBus is unregistered first, so no event reaches the activity while the timer, socket
        // binding, location client and map are released.
        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacks(msgAction);

        unBindService();

        if (mlocationClient != null)
            mlocationClient.onDestroy();

        mMapView.onDestroy();

        // Clears the stored order id, so a later instance does not pick up this one's order in
        // onResume.
        putSharedPreferences("orderId", null);

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();

        mMapView.onResume();

        if (isLogin()) {
            // The saved id is consumed once: it is copied into orderId and removed from
            // preferences, so it is restored only on the first resume after saveOrder.
            String sharedPreferences = getSharedPreferences("orderId");
            if (EmptyUtils.isNotEmpty(sharedPreferences)) {
                orderId = sharedPreferences;
                putSharedPreferences("orderId", null);
            }
            getWaitPayOrder();
            getHomeData();
            checkIMLogin();
            initUnreadMsg();
            getOrderStatus(false);
            hasIncomplete();
        }

        Glide.with(this).resumeRequests();
    }

    public void initUnreadMsg() {
        // Sums unread counts over every IM conversation. An empty list gives 0, which hides all
        // badges.
        List<TIMConversation> conversationList = TIMManager.getInstance().getConversationList();
        long count = 0;
        for (int i = 0; i < conversationList.size(); i++) {
            count += conversationList.get(i).getUnreadMessageNum();
        }
        setMsg(count);
    }

    /**
     * Picks one of three badge views by digit count: 1 to 9 go in tv_msg_1, 10 to 99 in tv_msg_2,
     * and anything else (150, for example) shows "99+" in tv_msg_3.
     */
    public void setMsg(long count) {
        if (count == 0) {
            tv_msg_1.setVisibility(View.GONE);
            tv_msg_2.setVisibility(View.GONE);
            tv_msg_3.setVisibility(View.GONE);
        } else if (count > 0 && count < 10) {
            tv_msg_1.setVisibility(View.VISIBLE);
            tv_msg_2.setVisibility(View.GONE);
            tv_msg_3.setVisibility(View.GONE);
            tv_msg_1.setText(count + "");
        } else if (count > 9 && count < 100) {
            tv_msg_1.setVisibility(View.GONE);
            tv_msg_2.setVisibility(View.VISIBLE);
            tv_msg_3.setVisibility(View.GONE);
            tv_msg_2.setText(count + "");
        } else {
            tv_msg_1.setVisibility(View.GONE);
            tv_msg_2.setVisibility(View.GONE);
            tv_msg_3.setVisibility(View.VISIBLE);
            tv_msg_3.setText("99+");
        }
    }

    /**
     * A single pending-payment popup reused across getWaitPayOrder replies; once it exists, only
     * its order id is updated.
     */
    popPayNotice popPayNotice;

    /**
     * Closes the pending-payment popup when another screen posts PopDismiss. Nothing happens if
     * the popup has never been created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PopDismiss dismiss) {
        Log.e("PopDismiss", "PopDismiss: ");
        if (EmptyUtils.isNotEmpty(popPayNotice)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popPayNotice.dissMiss();
                }
            });
        }
    }

    /**
     * Keeps hasWaitPay and waitPayOrderList in step with the server. A non-empty list sets "true"
     * and shows the popup for the first order; an empty list closes the popup and sets "false". If
     * data is missing entirely, both keep their previous values.
     */
    public void getWaitPayOrder() {

        AppApi.getInstance().getWaitPayOrder(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(waitPayOrderList))
                            waitPayOrderList.clear();
                        waitPayOrderList.addAll(GsonUtil.jsonToArrayList(data, WaitPayOrder.class));
                        if (waitPayOrderList.size() > 0) {
                            hasWaitPay = "true";
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (EmptyUtils.isNotEmpty(popPayNotice)) {
                                        popPayNotice.setOrderId(waitPayOrderList.get(0).getOrderId());
                                    } else {
                                        popPayNotice = new popPayNotice(DHomeActivity.this, waitPayOrderList.get(0).getOrderId());
                                    }
                                    // The popup is shown 1000 ms later, and only if the activity
                                    // has not been destroyed by then.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isDestroyed())
                                                popPayNotice.show(tv_payment_send_order);
                                        }
                                    }, 1000);
                                }
                            });
                        } else {
                            if (EmptyUtils.isNotEmpty(popPayNotice)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        popPayNotice.dissMiss();
                                    }
                                });
                            }
                            hasWaitPay = "false";
                        }
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Loads the user profile. The avatar URL is built from AppApi.url and the file id, loaded into
     * both image views and cached under "avatarId" for initView; the nickname fills tv_mine.
     */
    private void getHomeData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String avatarId = GsonUtil.getFieldValue(data, "avatarId");
                        if (EmptyUtils.isNotEmpty(avatarId)) {
                            GlideLoadUtils.getInstance().glideLoad(DHomeActivity.this,
                                    AppApi.url + "/common/getImage?fileId=" + avatarId, userImg);
                            GlideLoadUtils.getInstance().glideLoad(DHomeActivity.this,
                                    AppApi.url + "/common/getImage?fileId=" + avatarId, iv_head);
                            putSharedPreferences("avatarId", AppApi.url + "/common/getImage?fileId=" + avatarId);
                        }

                        tv_mine.setText(GsonUtil.getFieldValue(data, "nickName"));

                        // 未设置密码时只提示一次
                        if ("false".equals(GsonUtil.getFieldValue(data, "hasPassword"))) {
                            // The preference limits this popup to once for as long as the stored
                            // preferences last, and isNoticePwd limits it to once per instance.
                            // The popup appears after 1000 ms, anchored to the map.
                            if (EmptyUtils.isEmpty(getSharedPreferences("hasPassword")) && !isNoticePwd) {
                                isNoticePwd = !isNoticePwd;
                                putSharedPreferences("hasPassword", "true");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PopNotSetPwd popNotSetPwd = new PopNotSetPwd(DHomeActivity.this);
                                        if (!isDestroyed())
                                            popNotSetPwd.show(mMapView);
                                    }
                                }, 1000);
                            }
                        }
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * The map and Glide are paused before super.onPause, the reverse of onResume, where they
     * resume after super.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();

        Glide.with(this).pauseRequests();

        super.onPause();
    }

    /**
     * Only builds the connection callbacks; nothing is bound until bindService runs.
     */
    public void initSocket() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Keeps the binder, the service and its client, so onLocationChanged can hand the
                // service an INIT message.
                binder = (JWebSocketClientService.JWebSocketClientBinder) iBinder;
                jWebSClientService = binder.getService();
                client = jWebSClientService.client;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Runs when the connection to the service is lost. The client is closed and
                // cleared, and a later onServiceConnected sets it again.
                client.close();
                client = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {

            }

            @Override
            public void onNullBinding(ComponentName name) {

            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    ImageView iv_dingwei;

    /**
     * Creates the AMap on the first call only, but reapplies the listeners, location style and
     * location client on every call, so calling it again after a settings change restarts
     * location.
     */
    public void initMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(true);//设置地图是否可以手动缩放

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // target follows the camera during every move, and the query uses its last value
                // once movement ends.
                target = cameraPosition.target;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Old worker markers are cleared as soon as the camera stops, before the new
                // nearby query answers.
                if (EmptyUtils.isNotEmpty(aMap)) {
                    aMap.clear(true);
                }
                // The query covers 2500 metres around the camera centre, with x as longitude and y
                // as latitude. It runs only while isCurrentActivit is true.
                if (EmptyUtils.isNotEmpty(target) && isCurrentActivit) {
                    getNearWorker("{\"radius\": 2500,\"unit\": \"M\",\"x\": " + target.longitude + ",\"y\": " + target.latitude + "}");
                }
            }
        });

        myLocationStyle = new MyLocationStyle();

        // 10000 ms matches the location client interval set below. LOCATION_TYPE_LOCATE centres
        // once rather than following the device, and the stroke and fill colours have alpha 0, so
        // no accuracy circle is drawn.
        myLocationStyle.interval(10000);

        myLocationStyle.strokeWidth(0);

        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));

        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));

        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);

        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style

        aMap.setMyLocationEnabled(true);

        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

        // Each call destroys any previous location client and creates a new one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔//毫秒
        mLocationOption.setInterval(10000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient.startLocation();

        // The custom style files are copied out of assets first. Any failure is only logged, and
        // the default map style stays.
        try {
            aMap.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath(
                            AppUtils.copyAssetAndWrite(this, "style.data"))
                    .setStyleExtraPath(
                            AppUtils.copyAssetAndWrite(this, "style_extra.data")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int screenWidth = point.x;
        int screenHeight = point.y;
        int pointX = screenWidth / 2;
        // Places the map centre at half the width and at 11/38 of the height, dividing before
        // multiplying. For example, a 1080 × 1900 screen gives 540 and 1900 / 38 × 11 = 550.
        int pointY = screenHeight / 38 * 11;

        aMap.setPointToCenter(pointX, pointY);
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_home;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * Runs the startup sequence. initUI must come before getData, because getData's reply notifies
     * adapterWork, which initUI creates.
     */
    @Override
    public void doBusiness(Context mContext) {
        requestPermission();

        KeyParams.Status = 1;

        initUI();

        getData();

        // KeyParams.IsLogin, IsShow and IsUpdate are one-shot flags, each cleared here after use.
        // exit() sets all three back to true, so the next launch repeats the login redirect, the
        // float-window request with the notification check, and the version check.
        if (!isLogin() && KeyParams.IsLogin) {
            startActivity(DLoginActivity.class);
            KeyParams.IsLogin = false;
        }

        LogUtil.e("shuju", "=============KeyParams.IsShow===========>" + KeyParams.IsShow);

        if (KeyParams.IsShow) {
            FloatWindowManager.getInstance().applyOrShowFloatWindow(this);//申请浮窗
            checkNotifySetting();
            KeyParams.IsShow = false;
        }

        if (KeyParams.IsUpdate) {
            getVersion();
            KeyParams.IsUpdate = false;
        }


        // The socket, IM login check, running-order dialog (isFirst true) and incomplete-order
        // shortcut run only for logged-in users.
        if (isLogin()) {
            initSocket();
            bindService();
            checkIMLogin();
            getOrderStatus(true);
            hasIncomplete();
        }
        // Without location, the work layout is hidden and the location prompt shows. tv_setting's
        // handler and request 100 take it from there.
        if (isLocationEnabled()) {
            ll_work_layout.setVisibility(View.VISIBLE);
            ll_notworke.setVisibility(View.GONE);
            ll_location.setVisibility(View.GONE);
            initMap();
        } else {
            ll_work_layout.setVisibility(View.GONE);
            ll_notworke.setVisibility(View.GONE);
            ll_location.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fine and coarse location are requested together in one request with code 1002.
     */
    public void requestPermission() {
        // Both permissions are requested when either one is missing. onRequestPermissionsResult
        // only passes the result on to super.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1002);
        }
    }

    /**
     * Sets up the three category levels: a horizontal top row and two vertical sub-lists.
     * WorkPositon and WorkPositon2 hold the highlighted rows, and each click updates them before
     * notifyDataSetChanged redraws.
     */
    private void initUI() {
        rv_category.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapterWork = new CommonAdapter<Work>(this, R.layout.d_work_listitem, workData) {
            @Override
            protected void convert(ViewHolder holder, Work works, int position) {
                TextView tv = holder.getView(R.id.tv_work);
                tv.setText(works.getName());
                // The selected top item is dark, bold and underlined; all others are grey with no
                // underline.
                if (position == WorkPositon) {
                    tv.setTextColor(Color.parseColor("#333333"));
                    tv.getPaint().setFakeBoldText(true);
                    holder.setVisible(R.id.line, true);
                } else {
                    tv.setTextColor(Color.parseColor("#999999"));
                    tv.getPaint().setFakeBoldText(false);
                    holder.setVisible(R.id.line, false);
                }
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WorkPositon = position;
                        notifyDataSetChanged();
                        // Position 0 is the local entry getData puts first. Tapping it clears the
                        // category choice instead of opening a sub-list.
                        if (position != 0) {
                            ll_work.setVisibility(View.VISIBLE);
                            rv_category.setVisibility(View.GONE);
                            rv_category3.setVisibility(View.GONE);
                            tv_work.setText(works.getName());
                            // Level 2 is loaded for the tapped category, while the third list
                            // stays hidden until a level-2 row opens it.
                            getData2(works.getId());
                        } else {
                            workId = "";
                            et_work.setText("");
                        }
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_category.setAdapter(adapterWork);

        rv_category2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterWork2 = new CommonAdapter<Work>(this, R.layout.d_work_listitem2, workData2) {
            @Override
            protected void convert(ViewHolder holder, Work works, int position) {
                TextView tv = holder.getView(R.id.tv_work);
                tv.setText(works.getName());
                if (position == WorkPositon2) {
                    holder.setBackgroundColor(R.id.rl_click, Color.parseColor("#eeeeee"));
                    tv.setTextColor(Color.parseColor("#57A8FF"));
                } else {
                    holder.setBackgroundColor(R.id.rl_click, Color.parseColor("#ffffff"));
                    tv.setTextColor(Color.parseColor("#666666"));
                }
                // ifLast "true" marks a leaf: tapping it selects it as the category and closes the
                // panel. Other rows highlight themselves and load their children into level 3.
                if ("true".equals(works.getIfLast())) {
                    holder.setVisible(R.id.iv_more, false);
                    holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et_work.setText(works.getName());
                            workId = works.getId();
                            ll_work.setVisibility(View.GONE);
                            rv_category2.setVisibility(View.GONE);
                            rv_category3.setVisibility(View.GONE);
                            rv_category.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    holder.setVisible(R.id.iv_more, true);
                    holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WorkPositon2 = position;
                            notifyDataSetChanged();
                            getData3(works.getId());
                        }
                    });
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_category2.setAdapter(adapterWork2);

        rv_category3.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterWork3 = new CommonAdapter<Work>(this, R.layout.d_work_listitem2, workData3) {
            @Override
            protected void convert(ViewHolder holder, Work works, int position) {
                TextView tv = holder.getView(R.id.tv_work);
                tv.setText(works.getName());
                // Level-3 rows are always leaves and are never highlighted.
                holder.setBackgroundColor(R.id.rl_click, Color.parseColor("#f5f5f5"));
                tv.setTextColor(Color.parseColor("#666666"));
                holder.setVisible(R.id.iv_more, false);
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_work.setText(works.getName());
                        workId = works.getId();
                        ll_work.setVisibility(View.GONE);
                        rv_category2.setVisibility(View.GONE);
                        rv_category3.setVisibility(View.GONE);
                        rv_category.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_category3.setAdapter(adapterWork3);
    }

    /**
     * Restores the waiting state from the server. If an order is being assigned, its id becomes
     * waitingOrderId and waitTime starts at the seconds since its createTime; for example, 75
     * seconds shows 1 minute 15 seconds and polls at tick 80. No order means the browsing state.
     */
    public void getSendOrderStatus() {
        AppApi.getInstance().getAssigningOrder(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String orderInfo = GsonUtil.getFieldValue(s, "data");

                    if (EmptyUtils.isNotEmpty(orderInfo)) {
                        waitingOrderId = GsonUtil.getFieldValue(orderInfo, "orderId");

                        waitTime = TimeUtil.calDateDifferent(GsonUtil.getFieldValue(orderInfo, "createTime"));

                        mHandler.post(msgAction);

                        waiting();
                    } else {
                        normal();
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Each run sends one tick and schedules itself 1000 ms later, and removeCallbacks(msgAction)
     * stops the chain. It must not be posted while a chain is already running, or two chains tick
     * together.
     */
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
            mHandler.postDelayed(msgAction, 1000);
        }
    };


    /**
     * Orders currently in service, refilled by getOrderStatus. The iv_ordering click reads it
     * later and so sees the latest reply.
     */
    List<WorkingOrder> workingOrders = new ArrayList<>();

    /**
     * isFirst chooses between a dialog with the order count (startup and manual refresh) and the
     * iv_ordering icon (resume and service mode).
     */
    public void getOrderStatus(boolean isFirst) {
        showProgressDialog();

        AppApi.getInstance().getServicingOrder(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e("getServicingOrder", "onSuccess: " + s);
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String orderInfo = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(workingOrders))
                        workingOrders.clear();
                    if (EmptyUtils.isNotEmpty(orderInfo))
                        workingOrders.addAll(GsonUtil.jsonToArrayList(orderInfo, WorkingOrder.class));
                    if (workingOrders.size() > 0) {
                        if (isFirst) {
                            if (!isDestroyed()) {
                                new ToastDialogNoInfo(DHomeActivity.this,
                                        "您有 " + workingOrders.size() + " 笔订单正在进行中",
                                        "暂不查看",
                                        "去查看",
                                        new ToastDialogNoInfo.LeftListener() {
                                            @Override
                                            public void onClick1(View v) {
                                            }
                                        },
                                        new ToastDialogNoInfo.RightListener() {
                                            @Override
                                            public void onClick2(View v) {
                                                Intent intent = new Intent(DHomeActivity.this, DOrderDetailActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("orderId", workingOrders.get(0).getOrderId());
                                                startActivity(intent);
                                            }
                                        }
                                ).show();
                            }
                        } else {
                            iv_ordering.setVisibility(View.VISIBLE);
                            iv_ordering.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // One order opens its details directly; two or more open
                                    // PopWorkingOrder with the raw JSON array.
                                    if (workingOrders.size() == 1) {
                                        Intent intent = new Intent(DHomeActivity.this, DOrderDetailActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("orderId", workingOrders.get(0).getOrderId());
                                        startActivity(intent);
                                    } else if (workingOrders.size() > 1) {
                                        PopWorkingOrder popWorkingOrder = new PopWorkingOrder(DHomeActivity.this, orderInfo);
                                        if (!isDestroyed())
                                            popWorkingOrder.show(mMapView);
                                    }
                                }
                            });
                        }
                    } else {
                        // With no running orders the icon is hidden. When isFirst is true and
                        // orders exist, the icon is left as it was.
                        iv_ordering.setVisibility(View.GONE);
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Last nearby-worker reply, refilled before the markers are drawn.
     */
    List<WorkerLocation> worker = new ArrayList<>();

    /**
     * Draws one marker per worker returned for the given JSON query, using an icon inflated from
     * d_ui_worker_lacation for each one.
     */
    public void getNearWorker(String param) {
        AppApi.getInstance().getNearWorker(param, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(worker)) {
                            worker.clear();
                        }
                        worker.addAll(GsonUtil.jsonToArrayList(data, WorkerLocation.class));
                        aMap.clear(true);
                        if (EmptyUtils.isNotEmpty(worker)) {
                            for (int i = 0; i < worker.size(); i++) {
                                View view = LayoutInflater.from(DHomeActivity.this).inflate(R.layout.d_ui_worker_lacation, mMapView, false);
                                // The server's y is latitude and x is longitude, matching how the
                                // query was built.
                                LatLng latLng = new LatLng(worker.get(i).getY(), worker.get(i).getX());
                                MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(view));
                                // Earlier markers were cleared above; the my-location overlay
                                // is kept.
                                aMap.addMarker(markerOption);
                            }
                        }
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                // A network failure here hides the work layout and shows ll_notworke; the next
                // successful getData shows the work layout again.
                ll_work_layout.setVisibility(View.GONE);
                ll_notworke.setVisibility(View.VISIBLE);
                ll_location.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Top-level categories are requested with an empty parent id. The list is rebuilt with a
     * locally made entry at position 0, followed by the server's items.
     */
    public void getData() {
        AppApi.getInstance().getCategoryList("", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String categoryInfo = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(categoryInfo)) {
                        if (EmptyUtils.isNotEmpty(workData))
                            workData.clear();
                        workData.add(new Work("钉零"));
                        workData.addAll(GsonUtil.jsonToArrayList(categoryInfo, Work.class));
                        adapterWork.notifyDataSetChanged();
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                // The work layout is shown again after any answered request, even when the server
                // reported an error.
                ll_work_layout.setVisibility(View.VISIBLE);
                ll_notworke.setVisibility(View.GONE);
                ll_location.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    public void getData2(String id) {
        AppApi.getInstance().getCategoryList(id, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String categoryInfo = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(workData2))
                        workData2.clear();
                    if (EmptyUtils.isNotEmpty(categoryInfo))
                        workData2.addAll(GsonUtil.jsonToArrayList(categoryInfo, Work.class));
                    // Resets the level-2 highlight, so no row of the new list starts out selected.
                    WorkPositon2 = -1;
                    adapterWork2.notifyDataSetChanged();
                    rv_category2.setVisibility(View.VISIBLE);
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    public void getData3(String id) {
        AppApi.getInstance().getCategoryList(id, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String categoryInfo = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(workData3))
                        workData3.clear();
                    if (EmptyUtils.isNotEmpty(categoryInfo))
                        workData3.addAll(GsonUtil.jsonToArrayList(categoryInfo, Work.class));
                    adapterWork3.notifyDataSetChanged();
                    rv_category3.setVisibility(View.VISIBLE);
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Coordinates and address of the picked service location, set only by the address picker
     * result. Until then they are 0 and null; confirmCall and saveOrder send them.
     */
    double latitude;

    double longitude = 0;

    String address;

    /**
     * POI name from the last location fix, passed to the address picker. It is cleared when a city
     * is picked by hand.
     */
    String Street = "";

    /**
     * Id of the order being paid for. It is set by saveOrder or restored in onResume, and matched
     * against ThreePay events.
     */
    String orderId;

    /**
     * Chosen leaf category id; an empty or null value blocks both order buttons.
     */
    String workId;

    String workName;
    LatLng target;

    /**
     * Top-level categories; index 0 is the local entry added in getData.
     */
    List<Work> workData = new ArrayList<>();
    /**
     * Highlighted top row. It starts at 0, the local entry.
     */
    int WorkPositon = 0;
    List<Work> workData2 = new ArrayList<>();
    /**
     * -1 means no level-2 row is highlighted.
     */
    int WorkPositon2 = -1;
    List<Work> workData3 = new ArrayList<>();
    int requestCode = (int) SystemClock.uptimeMillis();
    /**
     * Order currently waiting for a worker. Cancel, resend and the acceptance poll all send this
     * id.
     */
    String waitingOrderId = "";
    /**
     * "0" for an immediate order and "1" after appointment(); normal() resets it to "0".
     */
    String orderType = "0";
    /**
     * City the service is for; an empty value blocks the address picker.
     */
    String pickedCity = "";
    /**
     * String flag holding "true" or "false", kept up to date by getWaitPayOrder. The order buttons
     * proceed only on "false".
     */
    String hasWaitPay = "false";
    List<WaitPayOrder> waitPayOrderList = new ArrayList<>();

    /**
     * Moves the camera without animation. currentLocation must already be set, either by a fix or
     * by the address result.
     */
    public void moveCurrent() {
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLocation));
    }

    AMapLocation myLocation;

    /**
     * Failed fixes, those with a non-zero error code, are only logged. Successful ones update
     * city, the preferences and currentLocation, and while isCurrentActivit is true they reload
     * nearby workers around the device and zoom to level 14.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            myLocation = aMapLocation;
            if (aMapLocation.getErrorCode() == 0) {
                city = aMapLocation.getCity() + "";

                String token = getSharedPreferences("token");
                // The INIT message carrying the stored token goes into the service's message
                // field. This needs both a token and a connected service; otherwise nothing is
                // set.
                if (EmptyUtils.isNotEmpty(token) && jWebSClientService != null)
                    jWebSClientService.message = "{\"type\":\"INIT\",\"token\":\"" + token + "\"}";

                putSharedPreferences("Latitude", String.valueOf(aMapLocation.getLatitude()));

                putSharedPreferences("Longitude", String.valueOf(aMapLocation.getLongitude()));

                putSharedPreferences("mCity", aMapLocation.getCity());

                putSharedPreferences("mStreet", aMapLocation.getPoiName());

                putSharedPreferences("mLongtitude", aMapLocation.getLongitude() + "");

                putSharedPreferences("mLatitude", aMapLocation.getLatitude() + "");

                putSharedPreferences("mAddress", aMapLocation.getAddress());

                currentLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                // Only the first fix after start, or after tapping iv_dingwei, recentres the
                // camera.
                if (firstLocation) {
                    firstLocation = false;
                    moveCurrent();
                }

                iv_dingwei.setVisibility(View.VISIBLE);
                // The listener is reattached on every fix. Tapping restarts location and sets
                // firstLocation, so the next fix recentres the camera.
                iv_dingwei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlocationClient.startLocation();
                        firstLocation = true;
                    }
                });

                // The city label is filled only while it shows the placeholder or is empty, so a
                // city chosen in the picker is not overwritten by later fixes.
                if (tv_location.getText().equals("定位中") || tv_location.getText().toString().equals("")) {
                    if (EmptyUtils.isEmpty(city)) {
                        tv_location.setText("定位中");
                    } else {
                        pickedCity = city;
                        tv_location.setText(pickedCity);
                        Street = aMapLocation.getPoiName();
                    }
                }

                if (isCurrentActivit) {
                    getNearWorker("{\"radius\": 2500,\"unit\": \"M\",\"x\": " + aMapLocation.getLongitude() + ",\"y\": " + aMapLocation.getLatitude() + "}");
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                }
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    private boolean firstLocation = true;

    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Every launch from this activity passes through here, since Activity.startActivity forwards
     * to startActivityForResult. When checkDoubleClick returns false the launch is dropped, so a
     * rapid double tap opens one screen.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes any open drawer and then goes through exit(). It never reaches super, so the
        // default back handling is not started from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dl_dl.closeDrawers();
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two presses within 2000 ms leave the app. A first press at 0 ms shows the hint and a second
     * at 1500 ms exits, but one at 2500 ms only shows the hint again. Before leaving, the one-shot
     * launch flags are set back to true.
     */
    public void exit() {
        if (System.currentTimeMillis() - mExitTime > 2000) {
            showToast("再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            KeyParams.IsShow = true;
            KeyParams.IsLogin = true;
            KeyParams.IsUpdate = true;
            BaseApplication.getInstance().exit();
        }
    }

    /**
     * Polled every tenth tick. Status "0101" keeps waiting, and "0801" stops the timer but leaves
     * the waiting panel up. Any other status resets the screen and opens the order's details.
     * Non-zero codes other than token expiry are ignored without a message.
     */
    public void getOrderIsAccpet() {
        AppApi.getInstance().getOrder("{\"orderId\": \"" + waitingOrderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String status = GsonUtil.getFieldValue(data, "status");
                        if (!"0101".equals(status)) {
                            if ("0801".equals(status)) {
                                waitTime = 0;
                                mHandler.removeCallbacks(msgAction);
                            } else {
                                toastDialogNoInfo.dismiss();
                                waitTime = 0;
                                mHandler.removeCallbacks(msgAction);
                                normal();
                                Intent intent = new Intent(DHomeActivity.this, DOrderDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("orderId", waitingOrderId);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (AppApi.tokenDespire.equals(code)) {
                    ExitLogin();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    // 按 ROM 类型跳转到对应的权限设置页
    private void Permission() {
        // The settings screen is chosen by the RomUtils checks. The first ROM family picks its
        // editor by version: 5 to 7 use one class, 8 and up another, and anything else gets the
        // app details page. Each other recognised ROM opens its own permission manager. Only the
        // final fallback starts with request 100, so only it triggers the location re-check in
        // onActivityResult.
        if (RomUtils.checkIsMiuiRom()) {
            int miuiVersion = RomUtils.getMiuiVersion();
            if (miuiVersion == 5 || miuiVersion == 6 || miuiVersion == 7) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", this.getPackageName());
                startActivity(intent);
            } else if (miuiVersion >= 8) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", this.getPackageName());
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + this.getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        } else if (RomUtils.checkIsMeizuRom()) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "cn.priririo.dsf.userclient");
            startActivity(intent);
        } else if (RomUtils.checkIsHuaweiRom()){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.priririo.dsf.userclient");
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } else if (RomUtils.checkIs360Rom()){
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.priririo.dsf.userclient");
            ComponentName comp = new ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            intent.setComponent(comp);
            startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + this.getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Loads the list from getSysUserRoll. A non-empty array is posted as a sticky event before
     * DialogActivity starts, so the event is already waiting when that screen registers. An empty
     * array "[]" does nothing.
     */
    private void getDisData() {
        AppApi.getInstance().getSysUserRoll(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ("0".equals(GsonUtil.getFieldValue(s, "code"))) {
                    String fieldValue = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(fieldValue) && !fieldValue.equals("[]")) {
                        //传递给新的activity
                        EventBus.getDefault().postSticky(new getUserRollListByUserId(fieldValue));
                        //弹窗Activity展示
                        startActivity(new Intent(DHomeActivity.this, DialogActivity.class));
                    }
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }




    /**
     * Compares the installed version code with the server's serialNo and opens UpdateVersionAty
     * when the server's is higher, for example installed 12 against serialNo "13". A data string
     * of two characters or fewer, such as "{}", is skipped. serialNo must parse as an integer, and
     * it is saved under "VersionCode" before the comparison.
     */
    private void getVersion() {
        AppApi.getInstance().selectNewestNew("3", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ("0".equals(GsonUtil.getFieldValue(s, "code"))) {
                    String fieldValue = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(fieldValue) && fieldValue.length() > 2) {
                        int versionCode = AppUtils.getVersionCode(DHomeActivity.this);
                        String prompt = GsonUtil.getFieldValue(fieldValue, "prompt");
                        String serialNo = GsonUtil.getFieldValue(fieldValue, "serialNo");
                        putSharedPreferences("VersionCode", serialNo);
                        boolean isRenewal = false;
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(fieldValue, "isRenewal"))) {
                            // isRenewal defaults to false when the field is absent, and
                            // Boolean.parseBoolean turns any text other than "true" (ignoring
                            // case) into false.
                            isRenewal = Boolean.parseBoolean(GsonUtil.getFieldValue(fieldValue, "isRenewal"));
                        }
                        if (versionCode < Integer.parseInt(serialNo)) {
                            Intent intent = new Intent(DHomeActivity.this, UpdateVersionAty.class);
                            if (EmptyUtils.isNotEmpty(prompt)) {
                                intent.putExtra("update", prompt);
                            }
                            if (EmptyUtils.isNotEmpty(isRenewal)) {
                                intent.putExtra("isRenewal", isRenewal);
                            }
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }


    /**
     * Queries orders with status "8". When the returned list has any entries, the
     * sl_has_incomplete shortcut to IncompleteOrderListActivity is shown; otherwise it is hidden.
     * Error codes leave the shortcut as it was.
     */
    private void hasIncomplete() {
        AppApi.getInstance().queryOrderList("{\"status\": \"8\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ("0".equals(GsonUtil.getFieldValue(s, "code"))) {
                    String orderInfo = GsonUtil.getFieldValue(GsonUtil.getFieldValue(s, "data"), "list");
                    if (EmptyUtils.isNotEmpty(orderInfo)
                            && GsonUtil.jsonToArrayList(orderInfo, Order.class).size() > 0) {
                        sl_has_incomplete.setVisibility(View.VISIBLE);
                        sl_has_incomplete.setOnClickListener(view -> {
                            startActivity(IncompleteOrderListActivity.class);
                        });
                    } else
                        sl_has_incomplete.setVisibility(View.GONE);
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
