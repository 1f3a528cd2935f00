/*
 * Static getters for the device brand, the Android release string, a device identifier and the
 * app's version name, each read fresh on every call.
 */
package cn.priririo.dsf.userclient.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.priririo.dsf.userclient.Base.BaseApplication;

/**
 * 设备信息：品牌、设备标识、系统版本、应用版本名
 */
public class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 设备标识：无法读取IMEI的系统上用ANDROID_ID代替
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocalVersionName() {
        return AppUtils.getVersionName(BaseApplication.instance());
    }
}
