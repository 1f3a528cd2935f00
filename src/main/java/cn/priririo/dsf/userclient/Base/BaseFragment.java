/*
 * Base fragment that gives subclasses helpers built on one SharedPreferences file, "load_cache":
 * string get and put, the stored user and a login check, a click-rate limiter and a blocking
 * progress dialog. sp, editor and mDialog are set in onCreate, so none of the helpers may run
 * before it. ExitLogin and the "9999" branch of PopupNoticeWindowMana both log out of the IM
 * service, wipe the preferences except "guide" and drop the push alias before moving to the login
 * screen. In the "9999" case the move happens only when the fragment is current and the app is in
 * the foreground. PopupNoticeWindowMana also turns socket messages into popups or order
 * navigation. For every code except 4311 and 4312 it parks the message under "notShowPop" until
 * the message is acted on.
 */
package cn.priririo.dsf.userclient.Base;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.User;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopApplyingFixedPrice;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopGroupWork;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopPause;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopStartWork;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment {


    /**
     * Time in ms of the previous isClickFast call, accepted or not; starting at 0 means the first
     * call always passes.
     */
    private long lastClickTime;
    /**
     * Every read and write in this class goes through this file and editor, always as strings.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Loading dialog built in onCreate and reused by showProgressDialog and dismissProgressDialog.
     */
    private ProgressDialog mDialog;
    /**
     * Minimum gap in milliseconds that isClickFast requires between two calls.
     */
    private final int MIN_CLICK_DELAY_TIME = 800;
    /**
     * The latest popup of each kind is kept here and in popStartWork and popApplyingFixedPrice so
     * that a later "8888" message can close it.
     */
    private PopGroupWork popGorupWork;
    /**
     * Gate read by PopupNoticeWindowMana: when false, the popup or navigation for codes 4301,
     * 4302, 4305 and 9999 is skipped and the message stays parked under "notShowPop".
     */
    public boolean isCurrentActivit = false;
    PopApplyingFixedPrice popApplyingFixedPrice;
    private PopStartWork popStartWork;
    private PopPause popPause;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SharedPreferences
        sp = getActivity().getSharedPreferences("load_cache", Context.MODE_PRIVATE);
        editor = sp.edit();
        if (EmptyUtils.isEmpty(mDialog)) {
            mDialog = new ProgressDialog(getActivity(), R.style.mydialog2);
            // Not cancelable, so the back key cannot close it and only dismissProgressDialog does.
            mDialog.setCancelable(false);
            mDialog.setOwnerActivity(getActivity());
            mDialog.setContentView(R.layout.public_dialog);
            ImageView img_anim = mDialog.findViewById(R.id.img_anime_show);
            // The frame animation of the layout's image is started once here rather than on each
            // show.
            AnimationDrawable animationDrawable = (AnimationDrawable) img_anim.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * 获取共享存储 String 数据
     */
    public String getSharedPreferences(String tag) {
        // A missing key reads as the empty string, the same value that isLogin and the
        // "notShowPop" handling write to blank an entry.
        String result = sp.getString(tag, "");
        return result;
    }

    public void putSharedPreferences(String tag, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.putString(tag, value);
        editor.commit();
    }

    //获取user用户对象
    public User getUser() {
        String json = getSharedPreferences("User");
        User user = GsonUtil.parseJsonToBean(json, User.class);
        return user;
    }

    // 判断是否点击过快
    public boolean isClickFast() {
        // Returns true only when at least 800 ms have passed since the previous call, and the
        // timestamp is updated even on a rejected call; calls at t, t+500 and t+1000 give true,
        // false, false, because 1000 − 500 is still under 800.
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


    public void showProgressDialog() {
        // Shows only when not already showing; the show is posted to the UI thread so this can be
        // called off it, and if the fragment is detached the exception from the null activity is
        // caught and nothing happens.
        if (EmptyUtils.isNotEmpty(mDialog) && !mDialog.isShowing()) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.show();
                    }
                });
            } catch (Exception e) {
                return;
            }
        }
    }

    public void dismissProgressDialog() {
        if (EmptyUtils.isNotEmpty(mDialog) || mDialog.isShowing()) {
            // The dismiss is posted to the UI thread only while an activity is attached, and any
            // exception from posting is swallowed.
            if (EmptyUtils.isNotEmpty(getActivity())) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    return;
                }

            }
        }
    }

    public boolean isLogin() {
        // A stored user that comes back empty counts as logged out, and the "User" and "session"
        // entries are blanked so later checks start from empty values.
        if (EmptyUtils.isNotEmpty(getUser())) {
            return true;
        } else {
            putSharedPreferences("User", "");
            putSharedPreferences("session", "");
            return false;
        }
    }

    /**
     * 退出登录
     */

    public void ExitLogin() {
        dismissProgressDialog();

        // Logout from the IM service is asynchronous and its callbacks only log, so the steps
        // below do not wait for it.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("Tim", desc + "logout fair" + code);

            }

            @Override
            public void onSuccess() {
                Log.e("Tim", "logout success");

            }
        });
        // "guide" is read before the clear and written back after it, so it is the only entry of
        // load_cache left once ExitLogin finishes.
        String version = getSharedPreferences("guide");
        editor.clear();
        editor.commit();
        putSharedPreferences("guide", version);
        // Subscribers on the default EventBus receive the plain string "logout".
        EventBus.getDefault().post("logout");
        clearPush();
        Intent intent = new Intent(getActivity(), DLoginActivity.class);
        // NEW_TASK together with CLEAR_TASK ends every activity in the task, so the login screen
        // becomes the only one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * 清除推送，解绑定相关设备
     */
    public void clearPush() {
        //清空别名
        JPushInterface.deleteAlias(getActivity(), 0);
    }
    /**
     * 弹窗管理
     */
    public void PopupNoticeWindowMana(SocketMsg socketMsg, View parentView) {
        // Switching on a null code throws NullPointerException, and codes not listed below do
        // nothing.
        switch (socketMsg.getCode()) {
            case "4301":
                // The message is saved under "notShowPop" first and blanked only after its popup
                // is shown, so a message that arrives while the fragment is not current stays
                // stored.
                putSharedPreferences("notShowPop", cn.priririo.dsf.userclient.Util.GsonUtil.parseBeanToJson(socketMsg));
                if (isCurrentActivit) {
                    popGorupWork = new PopGroupWork(getActivity(), socketMsg.getData());
                    popGorupWork.show(parentView);
                    putSharedPreferences("notShowPop", "");
                }
                break;
            case "4302":
                putSharedPreferences("notShowPop", cn.priririo.dsf.userclient.Util.GsonUtil.parseBeanToJson(socketMsg));
                if (isCurrentActivit) {
                    popStartWork = new PopStartWork(getActivity(), socketMsg.getData());
                    popStartWork.show(parentView);
                    putSharedPreferences("notShowPop", "");
                }
                break;
            case "4305":
                putSharedPreferences("notShowPop", cn.priririo.dsf.userclient.Util.GsonUtil.parseBeanToJson(socketMsg));
                // Besides being current, the app process must be in the foreground; CLEAR_TOP
                // reuses an order detail screen already in the task and closes the activities
                // above it, and the screen gets the orderId field of the message data plus showPay
                // "true".
                if (isCurrentActivit && isTopActivity()) {
                    Intent intent = new Intent(getActivity(), DOrderDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("orderId",
                            cn.priririo.dsf.userclient.Util.GsonUtil.getFieldValue(socketMsg.getData(), "orderId"));
                    intent.putExtra("showPay", "true");
                    startActivity(intent);
                    putSharedPreferences("notShowPop", "");
                }
                break;
            case "8888":
                putSharedPreferences("notShowPop", cn.priririo.dsf.userclient.Util.GsonUtil.parseBeanToJson(socketMsg));
                // Closes whichever of the three kept popups exist, then blanks "notShowPop"
                // whether or not the fragment is current.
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
                //登录失效

                putSharedPreferences("notShowPop", cn.priririo.dsf.userclient.Util.GsonUtil.parseBeanToJson(socketMsg));
                // Unlike ExitLogin, the logout event is posted here before the preferences are
                // wiped.
                EventBus.getDefault().post("logout");
                String version = getSharedPreferences("guide");
                // This clear also wipes the stored user. "guide" is kept the same way as in
                // ExitLogin, and the message is stored again so it can be replayed.
                editor.clear();
                editor.commit();
                putSharedPreferences("guide", version);
                putSharedPreferences("notShowPop", cn.priririo.dsf.userclient.Util.GsonUtil.parseBeanToJson(socketMsg));
                clearPush();
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {

                    }

                    @Override
                    public void onSuccess() {
                        Log.e("Tim", "logout success");
                    }
                });
                // The login screen and toast need the fragment to be current and the app to be in
                // the foreground; otherwise the stored message stays under "notShowPop".
                if (isCurrentActivit && isTopActivity()) {
                    Intent intent = new Intent(getActivity(), DLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ToastUtil.showToastLong("登录已失效，请重新登录");
                    putSharedPreferences("notShowPop", "");
                }
                break;
            case "4311":
                // Codes 4311 and 4312 always show the fixed-price popup, ignore isCurrentActivit
                // and never touch "notShowPop"; the popup also receives the code itself.
                popApplyingFixedPrice = new PopApplyingFixedPrice(getActivity(),
                        socketMsg.getCode(), socketMsg.getData());
                popApplyingFixedPrice.show(parentView);
                break;
            case "4312":
                popApplyingFixedPrice = new PopApplyingFixedPrice(getActivity(),
                        socketMsg.getCode(), socketMsg.getData());
                popApplyingFixedPrice.show(parentView);
                break;
        }
    }

    private boolean isTopActivity() {// 判断本应用进程是否在前台

        // Checks the whole app process rather than this fragment's activity: true only when a
        // running process named after the package has IMPORTANCE_FOREGROUND, and a null process
        // list gives false.
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo app : list) {
            if (app.processName.equals(getContext().getPackageName())) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
