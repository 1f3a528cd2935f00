/*
 * Checks the permission to draw over other apps. When it is missing, a two-button dialog asks for
 * it and can lead into system settings. A lazily created singleton holds no state, so getInstance
 * only shares one object.
 */
package cn.priririo.dsf.userclient.Util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;

/**
 * 悬浮窗权限：未开启时提示用户去系统设置开启
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    //是否已允许显示在其他应用上层
    public boolean checkPermission(Context context) {
        // Settings.canDrawOverlays is available from API 23 on.
        return Settings.canDrawOverlays(context);
    }

    /**
     * With the overlay permission granted nothing more is needed. Otherwise a dialog asks for it
     * and its confirm button opens this app's page of the system overlay setting. Skipped when
     * the activity is already finishing.
     */
    public void applyOrShowFloatWindow(final Context context) {
        if (checkPermission(context)) {
            return;
        }
        // Showing a dialog on a finishing activity's window can fail with a bad-token error, so
        // the request is dropped instead.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new ToastDialogTileInfo(context, "悬浮窗权限", "开启悬浮窗权限，及时收到订单提醒", "暂不开启", "去开启",
                new ToastDialogTileInfo.LeftListener() {
                    @Override
                    public void onClick1(View v) {
                    }
                }, new ToastDialogTileInfo.RightListener() {
            @Override
            public void onClick2(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                // A context that is not an activity has no task to join, so the settings screen
                // must start in a new task; if it cannot be started, such as when no matching
                // settings screen exists, the failure is only logged.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }
}
