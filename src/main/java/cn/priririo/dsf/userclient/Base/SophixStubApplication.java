/*
 * Sets up Sophix patch loading inside attachBaseContext, ahead of the app's own startup code, and
 * names BaseApplication through @SophixEntry as the application the stub leads to. The version
 * given to Sophix comes from the package info, and debug mode follows the manifest's debuggable
 * flag. Patch load results are only logged, split by their status code.
 */
package cn.priririo.dsf.userclient.Base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixStubApplication extends SophixApplication {
    private final String TAG = "SophixStubApplication";
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initSophix();
    }

    private void initSophix() {
        // If the package lookup throws, the version stays "0.0.0" and initialization still goes
        // ahead.
        String appVersion = "0.0.0";
        try {
            appVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
        }
        Log.e("数据", " appVersion= " + appVersion);
        final SophixManager instance = SophixManager.getInstance();
        instance.setContext(this)
                .setAppVersion(appVersion)
                .setSecretMetaData("YOUR_SOPHIX_ID_SECRET", "YOUR_SOPHIX_APP_SECRET",
                        "YOUR_SOPHIX_RSA_SECRET")
                .setEnableDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    // Only code picks the branch; mode, info and handlePatchVersion are logged
                    // only for codes other than 1 and 12.
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                        if (code == 1) {
                            // 表明补丁加载成功
                            Log.i("数据", "sophix load patch success!");
                        } else if (code == 12) {
                            // 补丁预加载成功，需重启应用生效
                            Log.i("数据", "sophix preload patch success. restart app to make effect.");
                        } else {
                            // 其它错误信息, 查看PatchStatus类说明
                            Log.e("数据", "\n code= " + code);
                            Log.e("数据", "mode= " + mode);
                            Log.e("数据", "info= " + info);
                            Log.e("数据", "handlePatchVersion= " + handlePatchVersion);
                        }
                    }
                }).initialize();
    }
    @SophixEntry(BaseApplication.class)
    static class RealApplicationStub {}
}
