/*
 * Asks the package manager for the Alipay package and reports whether that lookup succeeds, so
 * callers can check before offering Alipay.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查是否安装了支付宝
 */
public class IsInstallWeChatOrAliPay {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * True when the package manager knows the Alipay app.
     */
    public static boolean checkAliPayInstalled(Context context) {
        try {
            // Flags 0 asks for no extra details; only whether NameNotFoundException is thrown
            // matters.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
