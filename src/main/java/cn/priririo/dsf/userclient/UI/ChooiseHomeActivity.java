/*
 * Start-up screen that lets the user pick the shopping or the service section, or goes straight to
 * the one recorded in the "session" preference. doBusiness drives start-up: it may auto-route,
 * requests the floating window, checks notification settings after a delay and starts periodic
 * location. For a logged-in user it first builds the ServiceConnection in initSocket and then
 * binds the socket service with it. Each location fix is written to preferences, and once the
 * bound service is known, its INIT message is set with the token. EventBus events trigger notice
 * popups, the share popup, or a role-list fetch that opens a dialog screen.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.priririo.dsf.userclient.MainActivity;
import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.getUserRollListByUserId;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DialogActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopShare;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.JWebSocketClient;
import cn.priririo.dsf.userclient.Util.JWebSocketClientService;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.priririo.dsf.userclient.Util.permission.FloatWindowManager;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.MyLocationStyle;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：选择页面，选择业务界面
 */
public class ChooiseHomeActivity extends BaseActivity implements AMapLocationListener {

    private RelativeLayout rl_shopping, rl_find_service, rl_service_fenxiang;
    private ServiceConnection serviceConnection;
    private JWebSocketClientService jWebSClientService;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    MyLocationStyle myLocationStyle;
    private JWebSocketClient client;
    private JWebSocketClientService.JWebSocketClientBinder binder;
    long mExitTime;
    /**
     * Read from the start-up bundle and false when none is passed. When true, doBusiness skips the
     * first auto-route and the forced jump to login.
     */
    private boolean isShow;

    @Override
    public int bindLayout() {
        return R.layout.chooise_type_aty;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            isShow = parms.getBoolean("isShow");
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initView() {
        rl_shopping = (RelativeLayout) $(R.id.rl_shopping);
        rl_find_service = (RelativeLayout) $(R.id.rl_find_service);
        rl_service_fenxiang = (RelativeLayout) $(R.id.rl_service_fenxiang);


    }

    @Override
    public void setListener() {
        rl_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each section button starts its screen only when isClickFast returns true, so
                // rapid repeat taps are dropped.
                if (isClickFast()) {
                    startActivity(MainActivity.class);
                }
            }
        });
        rl_find_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast())
                    startActivity(DHomeActivity.class);
            }
        });
        rl_service_fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a logged-in user and an installed Wechat client. If the client is
                // missing, an info dialog is shown whose OK handler is empty.
                if (isLogin()) {
                    Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                    if (!plat.isClientValid()) {
                        ToastDialogNoTitle toastDialog = new ToastDialogNoTitle(ChooiseHomeActivity.this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View v) {

                            }
                        });
                        toastDialog.show();
                    } else {
                        PopShare popShare = new PopShare(ChooiseHomeActivity.this, "https://download.example/app-download.html", "邻帮", "互联网智能生活服务平台，找人干活用邻帮，手机逛街用邻帮");
                        popShare.show(rl_service_fenxiang);
                    }

                } else {
                    // A guest is told to log in and sent to the login screen instead of sharing.
                    showToast("请先登录");
                    startActivity(DLoginActivity.class);
                }

            }
        });

    }

    @Override
    public void doBusiness(Context mContext) {
        String session = getSharedPreferences("session");
        String isFrist = getSharedPreferences("isFrist");
        // 根据上次选择的业务直接进入对应页面
        if (!isShow) {
            if (EmptyUtils.isNotEmpty(session)) {
                // "service" is checked first, so a session containing both words opens
                // DHomeActivity.
                if (session.contains("service")) {
                    startActivity(DHomeActivity.class);
                } else if (session.contains("shopping")) {
                    startActivity(MainActivity.class);
                }
            }
          }
        // Second route, used whenever the isFrist flag is stored, whatever isShow is. With isShow
        // false and both values present, both blocks start the same screen.
        if(EmptyUtils.isNotEmpty(isFrist)&&EmptyUtils.isNotEmpty(session)){
            if (session.contains("service")) {
                startActivity(DHomeActivity.class);
            } else if (session.contains("shopping")) {
                startActivity(MainActivity.class);
            }
        }
            // The float-window request is skipped if the activity is already being destroyed.
            // Otherwise the notification check follows 500 ms later.
            if (!isDestroy(this)) {
                FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        checkNotifySetting();
                    }
                }, 500);
            }

        // Periodic location starts for every visitor, logged in or not.
        initMap();
        if (isLogin()) {
            // initSocket must run before bindService because it creates the serviceConnection that
            // bindService passes on; in the other order the bind would get a null connection.
            initSocket();
            bindService();
            checkIMLogin();
        } else if (EmptyUtils.isEmpty(isFrist) && !isShow) {
            startActivity(DLoginActivity.class);
        }
    }

    /**
     * 检测定位服务是否打开
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;
        // On API 19 and later the single LOCATION_MODE setting decides, and a missing setting
        // counts as disabled. Older versions treat any non-empty allowed-providers string as
        // enabled.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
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
     * 定位回调，保存经纬度
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (null != location) {
            // An error code of 0 marks a usable fix; any other code is only logged.
            if (location.getErrorCode() == 0) {
                //解析定位结果
                putSharedPreferences("Latitude", String.valueOf(location.getLatitude()));
                putSharedPreferences("Longitude", String.valueOf(location.getLongitude()));
                String token = getSharedPreferences("token");
                // jWebSClientService is set only in onServiceConnected, so fixes that arrive
                // before the bind completes, or for guests, leave the INIT message unset. The
                // token is concatenated into the JSON text as is.
                if (EmptyUtils.isNotEmpty(token) && jWebSClientService != null) {
                    jWebSClientService.message = "{\"type\":\"INIT\",\"token\":\"" + token + "\"}";
                }
                putSharedPreferences("mCity", location.getCity());
                putSharedPreferences("mStreet", location.getPoiName());
                putSharedPreferences("mLongtitude", location.getLongitude() + "");
                putSharedPreferences("mLatitude", location.getLatitude() + "");
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
            }
        }
    }

    private void bindService() {
        if (isLogin()) {
            // Publishes the user's token to AppApi before binding. BIND_AUTO_CREATE creates the
            // socket service if it is not already running.
            AppApi.token = getUser_2().getToken();
        }
        bindService(new Intent(this, JWebSocketClientService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    public void unBindService() {
        // Nulling the field makes a second call do nothing. For guests, initSocket never ran and
        // the field is already null, so onDestroy can call this unconditionally.
        if (EmptyUtils.isNotEmpty(serviceConnection)) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to exit() instead of the default finish.
        if (keyCode == event.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 再按一次退出程序
     */
    public void exit() {
        // mExitTime starts at 0, so the first press always shows the hint. A second press within
        // 2000 ms (for example 1500 ms later) exits the whole app, while one after 2500 ms only
        // shows the hint again and restarts the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            showToast("再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            BaseApplication.getInstance().exit();
        }

    }

    /**
     * 初始化Socket
     */
    public void initSocket() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder hands out the running service, whose client field becomes this
                // screen's socket reference.
                binder = (JWebSocketClientService.JWebSocketClientBinder) service;
                jWebSClientService = binder.getService();
                client = jWebSClientService.client;
            }

            @Override
            public void onBindingDied(ComponentName name) {

            }

            @Override
            public void onNullBinding(ComponentName name) {

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // When the service drops, the socket taken in onServiceConnected is closed and the
                // reference cleared.
                client.close();
                client = null;

            }

        };

    }

    /**
     * 初始化定时定位
     */
    public void initMap() {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(30000);
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationOption.setInterval(30000);//设置定位间隔,单位毫秒
        // With the 30000 ms interval set above, startLocation delivers a fix to onLocationChanged
        // about every 30 seconds until onDestroy stops it.
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();//启动定位
    }

    @Override
    protected void onDestroy() {

        unBindService();
        // The location client is stopped and released before super.onDestroy, then nulled so the
        // released instance is not reused.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }

        super.onDestroy();
    }


    /**
     * 获取用户Roll列表
     */
    private void getDisData() {
        AppApi.getInstance().getSysUserRoll(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A code of "0" means success. An empty data field or an empty JSON array "[]"
                // opens nothing; on failure, a non-empty msg is shown as a toast.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data) && !data.equals("[]")) {
                        // The role list is posted as a sticky event before DialogActivity starts,
                        // so a subscriber that registers later still receives it.
                        EventBus.getDefault().postSticky(new getUserRollListByUserId(data));
                        startActivity(new Intent(ChooiseHomeActivity.this, DialogActivity.class));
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
                // Network failures only show the shared not-working message.
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Every socket message goes to the notice popup anchored on the share button. Code "55555"
        // additionally opens the share popup.
        PopupNoticeWindowMana(socketMsg, rl_service_fenxiang);
        if (socketMsg.getCode().equals("55555")) {
            PopShare popShare = new PopShare(this, "https://download.example/app-download.html", "邻帮", "互联网智能生活服务平台，找人干活用邻帮，手机逛街用邻帮");
            popShare.show(rl_service_fenxiang);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(String msg) {
        // Only the "UserRoll" string triggers the role-list fetch.
        if (msg.equals("UserRoll")) {
            getDisData();
        }
        // The sticky string is removed after handling, whatever its value, so it is not delivered
        // again the next time this subscriber registers.
        EventBus.getDefault().removeStickyEvent(msg);
    }

    @Override    //限制重复点击
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // A launch that reaches this method goes ahead only when CheckDoubleUtil accepts the
        // intent; otherwise it is dropped without notice.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }

    private void showDialog() {

    }


}
