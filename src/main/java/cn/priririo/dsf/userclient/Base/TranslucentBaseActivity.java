/*
 * Base Activity that the app's screens extend for shared startup, status-bar styling, the loading
 * dialog, stored settings and server push messages. onCreate builds the preferences, dialog,
 * EventBus registration and network receiver, then calls the subclass hooks in a fixed order:
 * initParms, initView, setListener and doBusiness. The "load_cache" preferences hold the user JSON
 * and a pending push message under "notShowPop". PopupNoticeWindowMana stores each message before
 * acting on it, and onResume re-posts a stored message once the screen is active again.
 * isCurrentActivit is set by the lifecycle callbacks and controls whether a popup or navigation
 * happens now or waits for that replay.
 */
package cn.priririo.dsf.userclient.Base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.User;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopApplyingFixedPrice;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopGroupWork;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopStartWork;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Receiver.ThirdPushTokenMgr;
import cn.priririo.dsf.userclient.Receiver.XiaomiMsgReceiver;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.LogUtil;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.utils.IMFunc;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 需要弹透明状态栏的Activity的基类
 *
 */
public abstract class TranslucentBaseActivity extends AutoLayoutActivity implements View.OnClickListener {
    /**
     * Read in onCreate right after initParms, so a subclass must call setSteepStatusBar there or
     * earlier for the change to take effect.
     */
    protected boolean isSetStatusBar = true;// 是否需要设置沉浸式状态栏
    private boolean isAllowScreenRoate = true;// 是否允许屏幕旋转
    /**
     * Taken from the runtime class, so each subclass logs its lifecycle under its own simple name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected SharedPreferences sp;
    /**
     * Kept as a field so onDestroy can dismiss the notification prompt if it is still showing.
     */
    ToastDialogTileInfo checkNotifySetting;
    /**
     * Minimum gap in milliseconds between two calls to isClickFast that still returns true.
     */
    private static final int MIN_CLICK_DELAY_TIME = 800;
    protected SharedPreferences.Editor editor;
    /**
     * Checked in onCreate after initView, so setSysUiColor must be called in initParms or initView
     * to change the result.
     */
    private boolean sysUiColor = true;//设置沉浸状态栏
    /**
     * The three popup fields hold the last popup created, so code 8888 can dismiss them and the
     * back key can be blocked.
     */
    PopStartWork popStartWork;
    PopGroupWork popGorupWork;
    PopApplyingFixedPrice popApplyingFixedPrice;
    /**
     * True between onStart/onRestart/onResume and onPause/onStop/onDestroy; push messages that
     * arrive while it is false are left in "notShowPop" for later.
     */
    public boolean isCurrentActivit = false;
    private NetworkChangeReceiver networkChangeReceiver;
    private IntentFilter intentFilter;
    private Dialog mDialog;
    /**
     * Reassigned from the dialog's owner on every show or dismiss call.
     */
    private Activity activity;
    /**
     * Starts at 0, so the first isClickFast call always passes because the current time is far
     * past 800 ms.
     */
    private long lastClickTime;//防止连续点击
    private AnimationDrawable animaition;
    public static final int PERMISSIONS_REQUEST_CODE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the application's activity list includes this screen
        // even if anything later in onCreate fails.
        BaseApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up the views it
        // contains.
        setContentView(bindLayout());     //绑定布局文件
        ButterKnife.bind(this);
        Log.d(TAG, "BaseActivity-->onCreate()");
        Bundle bundle = getIntent().getExtras();

        // Preferences and editor are created before initParms so that every subclass hook can read
        // and write stored values.
        sp = getSharedPreferences("load_cache", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The check stops a second registration, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The loading dialog is built only once per instance; its animation starts here and keeps
        // running, and the dialog is only shown or hidden later.
        if (EmptyUtils.isEmpty(mDialog)) {
            mDialog = new Dialog(this, R.style.mydialog21);
            mDialog.setCancelable(false);
            mDialog.setOwnerActivity(this);
            mDialog.setContentView(R.layout.public_dialog);
            ImageView loadingImg = (ImageView) mDialog.findViewById(R.id.img_anime_show);
            animaition = (AnimationDrawable) (loadingImg).getDrawable();
            animaition.start();
        }
        // The hooks run in this order: parameters first, then views, then listeners, then business
        // logic. Each stage may rely on the earlier ones.
        initParms(bundle);
        if (isSetStatusBar) {
            /**设置透明状态栏*/
            steepStatusBar();

        }
        initView();
        init();
        /**对于6.0以上的机型进行设置状态栏字体颜色为黑色*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (sysUiColor) {//设置沉浸状态栏
                // Runs after init(), so these flags are the last system UI flags set on the decor
                // view during onCreate.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        setListener();
        doBusiness(this);
        // The receiver is registered last and unregistered in onDestroy; the two calls must stay
        // paired or the system reports a leaked receiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter); // 注册一个
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (event.equals("getPhoneShatdow")) {
            dismissProgressDialog();
        } else if (event.equals("getPhone")) {
            showProgressDialog();
        }
    }

    // 已登录但IM未登录时登录IM
    public void checkIMLogin() {
        // getUser_2 parses the stored JSON again on each call. Login is started only when a user
        // with a message account is stored and the IM SDK reports no logged-in user.
        if (EmptyUtils.isNotEmpty(getUser_2()) && EmptyUtils.isNotEmpty(getUser_2().getMessageAccount())
                && EmptyUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            AppApi.imLogin(getUser_2().getMessageAccount());
        }
    }

    // 通知权限未开启时提示去设置页开启
    public void checkNotifySetting() {
        // The prompt is shown only when notifications are disabled; the left button does nothing
        // and only closes the dialog.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            checkNotifySetting = new ToastDialogTileInfo(this, "通知权限", "尚未开启通知权限，请开启", "取消", "确认",
                    new ToastDialogTileInfo.LeftListener() {
                        @Override
                        public void onClick1(View view) {
                        }
                    }, new ToastDialogTileInfo.RightListener() {
                        @Override
                        public void onClick2(View view) {
                            // First tries the app's notification settings page, passing the
                            // package and uid under several extra keys. If starting it throws, it
                            // falls back to the app details settings page.
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                                intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                                intent.putExtra("app_package", getPackageName());
                                intent.putExtra("app_uid", getApplicationInfo().uid);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 打开应用详情页
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        }
                    });
            checkNotifySetting.show();
        }
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with no active network, or with an inactive one, shows the
            // KeyParams.NotWork toast. An available network does nothing.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (EmptyUtils.isNotEmpty(networkInfo) && networkInfo.isAvailable()) {

            } else {
                showToast(KeyParams.NotWork);
            }

        }
    }

    /**
     * Layout resource id that onCreate passes to setContentView before views are bound.
     */
    public abstract int bindLayout(); // 绑定布局文件

    public abstract View bindView(); // 绑定布局文件

    public abstract void initParms(Bundle parms); // 获取传递参数

    public abstract void initView();

    public abstract void setListener(); // 设置事件监听

    public abstract void doBusiness(Context mContext); // 执行业务

    /**
     * Receives every click that reaches onClick, so subclasses that register this activity as a
     * listener handle clicks here.
     */
    public abstract void widgetClick(View v); // 点击事件

    protected void steepStatusBar() {
        // The translucent status and navigation flags need API 19 or higher; older devices keep
        // the default bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    protected <T extends View> T $(int id) {
        // Unchecked cast: the caller's target type decides T, so a mismatched view type fails with
        // ClassCastException where the result is assigned.
        return (T) super.findViewById(id);
    }


    @Override
    public void onClick(View v) {
        widgetClick(v);
    }


    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }


    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // A null bundle is skipped, so the target simply gets no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public String getSharedPreferences(String key) {
        // Overloads Context.getSharedPreferences by argument count; it returns an empty string
        // when the key is missing.
        return sp.getString(key, "");
    }

    public void putSharedPreferences(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is stored before this
        // method returns.
        editor.commit();
    }

    public User getUser_2() {
        Log.e("登录日志", "onSuccess: " + getSharedPreferences("User"));
        // Parses the stored "User" JSON on every call, so callers that call it several times parse
        // it each time.
        return GsonUtil.parseJsonToBean(getSharedPreferences("User"), User.class);
    }

    public boolean isLogin() {
        // With a stored user it returns true and, if the push token has not been set yet, tries
        // the vendor push registration. Otherwise it clears "User" and returns false.
        if (EmptyUtils.isNotEmpty(getUser_2())) {
            if (!ThirdPushTokenMgr.getIsSet()) {//为设置成功才重试否因为有耗时
                if (IMFunc.isBrandXiaoMi()) {//去注册厂商推送
                    // Each isLogin call made while the token is still unset starts another such
                    // thread. The 3 second sleep gives the vendor receiver time to set mRegId
                    // before it is read.
                    new Thread() {
                        @Override
                        public void run() {
                            // Looper.prepare lets the push calls create Handlers on this thread.
                            // The Looper is quit so the thread ends after the token is set.
                            Looper.prepare();
                            super.run();
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(XiaomiMsgReceiver.mRegId);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();//设置完token之后才注册回调
                            Looper.myLooper().quit();
                        }
                    }.start();

                }
                if (IMFunc.isBrandHuawei()) {

                }
            }
            return true;
        } else {
            putSharedPreferences("User", "");
            return false;
        }
    }

    /**
     * 判断是否是top
     *
     * @return
     */
    private boolean isTopActivity() {
        // Checks the whole process's importance, not which activity is on top: true when this
        // package's process is in the foreground. A null process list gives false.
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> aList = am.getRunningAppProcesses();
        if (aList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo ai : aList) {
            if (ai.processName.equals(getPackageName())) {
                if (ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isCurrentActivit = true;
        Log.d(TAG, "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        isCurrentActivit = true;
        Log.d(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the check below, so a stored message is replayed on every resume while one
        // exists.
        isCurrentActivit = true;
        if (EmptyUtils.isNotEmpty(getSharedPreferences("notShowPop")) && isCurrentActivit) {
            // The pending message is posted back through EventBus and cleared at once, so it is
            // replayed only once even if the subscriber stores it again.
            SocketMsg socketMsg = GsonUtil.parseJsonToBean(getSharedPreferences("notShowPop"), SocketMsg.class);
            EventBus.getDefault().post(socketMsg);
            putSharedPreferences("notShowPop", "");
        }
        Log.d(TAG, "onResume()");
        // Paired with pauseRequests in onPause, so image loads stop while the screen is hidden.
        Glide.with(this).resumeRequests();

    }

    @Override
    protected void onPause() {
        isCurrentActivit = false;
        // The loading dialog is hidden on pause, stop and destroy, so it never stays over a screen
        // that is not visible.
        dismissProgressDialog();
        Log.d(TAG, "onPause()");
        Glide.with(this).pauseRequests();
        super.onPause();
    }


    @Override
    protected void onStop() {
        isCurrentActivit = false;
        dismissProgressDialog();
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isCurrentActivit = false;
        dismissProgressDialog();
        // Matches the registration in onCreate; without it EventBus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        ImmersionBar.with(this).destroy();
        Log.d(TAG, "onDestroy()");
        unregisterReceiver(networkChangeReceiver); // 取消广播注册
        if (checkNotifySetting != null && checkNotifySetting.isShowing()) {
            checkNotifySetting.dismiss();
        }
        super.onDestroy();
    }


    public void showToast(String msg) {
        // The three token error messages are replaced by one fixed message; any other text is
        // shown as given. A null msg throws NullPointerException from equals.
        if (msg.equals("缺少TOKEN") || msg.equals("TOKEN错误") || msg.equals("TOKEN过期")) {

            Toast toast;
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText("该账号已在其他手机登录");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast;
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * 是否允许屏幕旋转 默认允许
     */
    public void setScreenRoate(boolean isAllowScreenRoate) {
        this.isAllowScreenRoate = isAllowScreenRoate;

    }

    /**
     * 是否允许全屏
     */
    private boolean mAllowFullScreen = true;

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.mAllowFullScreen = allowFullScreen;
    }

    /**
     * 设置是否需要设置沉浸式状态栏
     */
    public void setSteepStatusBar(boolean isSetStatusBar) {
        this.isSetStatusBar = isSetStatusBar;
    }

    public void setSysUiColor(boolean sysUiColor) {
        this.sysUiColor = sysUiColor;
    }

    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    private void init() {
        // Keyboard handling is turned on, the navigation bar is hidden and the status bar gets
        // dark text; this runs after steepStatusBar in onCreate.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)//隐藏导航栏
                .statusBarDarkFont(true)
                .init();
    }

    public void addPush() {
        // Uses the stored user ID as the push alias with sequence 0, so a user must be stored or
        // getUser_2 returns nothing to read.
        JPushInterface.setAlias(this, 0, getUser_2().getUserId());
        Log.e("MobPushLog", "Alias: " + getUser_2().getUserId());
    }

    public void clearPush() {
        JPushInterface.deleteAlias(this, 0);
    }

    /**
     * 隐藏软键盘
     *
     * @param view
     */
    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //防止连续点击
    public boolean isClickFast() {
        // Returns true when at least 800 ms passed since the previous call. The time is saved on
        // every call, even a refused one. Example: calls at 0, 500, 1200 and 2000 ms return true,
        // false, false (700 ms gap), true.
        long currentTime = System.currentTimeMillis();
        boolean isAllowClick;
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            isAllowClick = true;
        } else {
            isAllowClick = false;
        }
        lastClickTime = currentTime;
        return isAllowClick;
    }

    public void PopupNoticeWindowMana(SocketMsg msg, View view) {
        // Each case stores the message in "notShowPop" first, then acts and clears it only when
        // the screen is active. Otherwise onResume replays it later. Codes not listed are ignored.
        switch (msg.getCode()) {
            //得到通知 更新首页按钮
            case "2301":
                EventBus.getDefault().post("Visible04");
                break;
            case "4301":
                putSharedPreferences("notShowPop", GsonUtil.parseBeanToJson(msg));
                if (isCurrentActivit) {
                    popGorupWork = new PopGroupWork(this, msg.getData());
                    popGorupWork.show(view);
                    putSharedPreferences("notShowPop", "");
                }
                break;
            case "4302":
                putSharedPreferences("notShowPop", GsonUtil.parseBeanToJson(msg));
                if (isCurrentActivit) {
                    popStartWork = new PopStartWork(this, msg.getData());
                    popStartWork.show(view);
                    putSharedPreferences("notShowPop", "");
                }
                break;
            case "4305":
                putSharedPreferences("notShowPop", GsonUtil.parseBeanToJson(msg));
                // Besides this screen being active, the app process must be in the foreground
                // before it opens the order detail screen. It passes orderId from the message data
                // and showPay "true".
                if (isCurrentActivit && isTopActivity()) {
                    //跳转订单详情
                    Intent intent = new Intent(this, DOrderDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("orderId", GsonUtil.getFieldValue(msg.getData(), "orderId"));
                    intent.putExtra("showPay", "true");
                    startActivity(intent);
                    putSharedPreferences("notShowPop", "");
                }
                break;
            case "4311":
            case "4312":
                // Codes 4311 and 4312 show their popup at once and are not stored, so they are not
                // replayed on resume.
                popApplyingFixedPrice = new PopApplyingFixedPrice(this, msg.getCode(),msg.getData());
                popApplyingFixedPrice.show(view);
                break;
            case "8888":
                putSharedPreferences("notShowPop", GsonUtil.parseBeanToJson(msg));
                // Dismisses any of the three popups this instance created earlier. The message is
                // stored and cleared within the same call, so nothing is left to replay.
                if (EmptyUtils.isNotEmpty(popStartWork)) {
                    popStartWork.dissMiss();
                }
                if (EmptyUtils.isNotEmpty(popGorupWork)) {
                    popGorupWork.dissMiss();
                }
                if (EmptyUtils.isNotEmpty(popApplyingFixedPrice)) {
                    popApplyingFixedPrice.dissMiss();
                }
                putSharedPreferences("notShowPop", "");
                break;
            case "9999":
                putSharedPreferences("notShowPop", GsonUtil.parseBeanToJson(msg));
                EventBus.getDefault().post("logout");
                // The guide flag is read before the editor is cleared, because clear removes it
                // with all other keys.
                String guide = getSharedPreferences("guide");
                // clear() also wipes the stored user. Only "guide" is carried over, and the
                // message is stored again so it can be replayed.
                editor.clear();
                editor.commit();
                putSharedPreferences("guide", guide);
                putSharedPreferences("notShowPop", GsonUtil.parseBeanToJson(msg));
                clearPush();
                TIMManager.getInstance().logout(new TIMCallBack() {//imsdk 登出
                    @Override
                    public void onError(int code,String desc) {
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("Tim", "logout success");
                    }
                });
                // Only an active screen with the process in the foreground opens the login screen.
                // Otherwise the stored message stays for the replay in onResume.
                if (isCurrentActivit && isTopActivity()) {
                    Intent intent = new Intent(this, DLoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the existing back stack, so back from the
                    // login screen does not return to screens that need a user.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    showToast("登录已失效，请重新登录");
                    putSharedPreferences("notShowPop", "");
                }
                break;

        }
    }

    /**
     * 退出登陆
     * Exit login.
     */
    public void ExitLogin() {
        // The IM logout is asynchronous; the rest of the method does not wait for its callback.
        TIMManager.getInstance().logout(new TIMCallBack() {//imsdk 登出
            @Override
            public void onError(int code, String desc) {
                Log.e("Tim", desc + "logout fair" + code);
            }

            @Override
            public void onSuccess() {
                Log.e("Tim", "logout success");
            }

        });
        String guide = getSharedPreferences("guide");
        // Everything stored is wiped, then the guide flag is restored and three flags are set to
        // fixed values so they survive logout.
        editor.clear();
        editor.commit();
        putSharedPreferences("guide", guide);
        putSharedPreferences("AgreeYinsi", "true");//用户协议隐私
        putSharedPreferences("activitiesWindowOpened", "false");//派单活动弹窗开关
        putSharedPreferences("activitiesHelpedWindowOpened", "false");//派单帮助活动弹窗开关
        // Subscribers to "logout" are notified before the login screen opens.
        EventBus.getDefault().post("logout");
        clearPush();
        Intent intent = new Intent(this, DLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //根据接口返回星星数量 判断属于几星
    public String star_Number(String star_number) {
        // Only the first character picks the band: any other value starting with 1 to 4 becomes
        // that digit plus ".5", and the exact digits "1" to "4" stay whole. Example: "2.3" gives
        // sub "2", which is not equal to "2", so "2.5". An empty string throws
        // StringIndexOutOfBoundsException.
        String sub = star_number.substring(0, 1);
        String s = star_number;
        if (sub.contains("1") && !star_number.equals("1")) { // 一星半
            s = "1.5";
        } else if (sub.contains("2") && !star_number.equals("2")) { // 两星半
            s = "2.5";
        } else if (sub.contains("3") && !star_number.equals("3")) { // 三星半
            s = "3.5";
        } else if (sub.contains("4") && !star_number.equals("4")) { // 四星半
            s = "4.5";
        }
        return s;
    }


    //实现带白色背景的开启关闭
    public void showProgressDialog() {
        // Shows only when the dialog exists, is hidden and its owner activity is not finishing.
        // The show is posted with runOnUiThread, so callers on background threads can use it.
        if (EmptyUtils.isNotEmpty(mDialog) && !mDialog.isShowing() && EmptyUtils.isNotEmpty(activity = mDialog.getOwnerActivity())) {
            if (!activity.isFinishing()) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.show();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 取消加载对话框
     */
    public void dismissProgressDialog() {
        // Same owner and finishing checks as showProgressDialog; also called from onPause, onStop
        // and onDestroy.
        if (EmptyUtils.isNotEmpty(mDialog)) {
            if (EmptyUtils.isNotEmpty(activity = mDialog.getOwnerActivity())) {
                if (!activity.isFinishing()) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while popStartWork exists and is showing; every other path goes to
        // the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (EmptyUtils.isNotEmpty(popStartWork)) {
                boolean showing = popStartWork.isShowing();
                if (showing) {
                    return showing;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else if (EmptyUtils.isEmpty(popStartWork)) {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断当前应用程序处于前台还是后台
     *
     * @param context
     * @return
     */
    public boolean isForeground(Context context) {
        // Same foreground-process test as isTopActivity, but for the given context; a null context
        // or null process list gives false.
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasksInfo = manager.getRunningAppProcesses();
            if (tasksInfo != null) {
                for (ActivityManager.RunningAppProcessInfo fg : tasksInfo) {
                    if (fg.processName.equals(context.getPackageName())) {
                        if (fg.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * 判断Activity页面是否销毁
     *
     * @return
     */
    public boolean isDestroy(Activity mActivity) {
        // isDestroyed exists only from API 17, so older devices are judged only by null and
        // isFinishing.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打开浏览器
     *
     * @param context
     * @param url
     * @param newTask
     */
    public void openBrowser(Context context, String url, boolean newTask) {
        LogUtil.e("shuju","=============openBrowser===========>");
        // Starts ACTION_VIEW from this activity; if no installed app handles the URI,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
