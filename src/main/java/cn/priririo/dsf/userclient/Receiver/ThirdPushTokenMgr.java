/*
 * Keeps the device's vendor push token in a shared instance and registers it with the Tencent IM
 * SDK as its offline push token. setThirdPushToken must run before setPushTokenToTIM.
 * setPushTokenToTIM picks the business id by phone brand and makes no call when the token is empty
 * or the brand is not Xiaomi, Huawei or OPPO. A failed registration clears the static isSet flag
 * and retries on a new thread after three seconds, and it does so after every failure. Success
 * sets isSet, which getIsSet reports.
 */
package cn.priririo.dsf.userclient.Receiver;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.utils.IMFunc;

public class ThirdPushTokenMgr {
    private static final String TAG = "ThirdPushTokenMgr";

    private String mThirdPushToken;

    /**
     * Static, so it holds the result of the latest callback; it stays false until the first
     * success.
     */
    private static boolean isSet = false;
    public static boolean getIsSet() { return isSet; }

    /**
     * The class loader creates the instance once, the first time getInstance touches this holder.
     */
    private static class ThirdPushTokenHolder {
        private static final ThirdPushTokenMgr instance = new ThirdPushTokenMgr();
    }

    public static ThirdPushTokenMgr getInstance() {
        return ThirdPushTokenHolder.instance;
    }

    public void setThirdPushToken(String token) {
        mThirdPushToken = token;
    }

    public void setPushTokenToTIM() {
        // Reads the token from the shared instance rather than from this object.
        String token = getInstance().mThirdPushToken;
        if (TextUtils.isEmpty(token)) {
            QLog.i(TAG, "setPushTokenToTIM third token is empty");

            return;
        }

        TIMOfflinePushToken param = null;
        if (IMFunc.isBrandXiaoMi()) {
            param = new TIMOfflinePushToken(Constants.XM_PUSH_BUZID, token);
        }
        else if (IMFunc.isBrandHuawei()) {
            param = new TIMOfflinePushToken(Constants.HW_PUSH_BUZID, token);
        }
        else if (IMFunc.isBrandOppo()) {
            param = new TIMOfflinePushToken(Constants.OPPO_PUSH_BUZID, token);
        }
        else {
            // Other brands get no offline push token and no callback, so isSet keeps its value.
            return;
        }

        TIMManager.getInstance().setOfflinePushToken(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                isSet = false;
                Log.d(TAG, "setOfflinePushToken err code = " + code);
                Log.d(TAG, "setOfflinePushToken err desc = " + desc);

                // 3 秒后重新设置离线推送 token
                new Thread(){
                    @Override
                    public void run() {
                        // Gives the retry thread its own Looper; the Looper is quit so the thread
                        // ends after the call returns.
                        Looper.prepare();
                        super.run();
                        // An interrupt only cuts the wait short; the retry still runs.
                        try { Thread.sleep(3000); } catch (InterruptedException e) {e.printStackTrace();}
                        setPushTokenToTIM();
                        Looper.myLooper().quit();
                    }
                }.start();

            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "setOfflinePushToken success");
                isSet = true;
            }
        });
    }
}
