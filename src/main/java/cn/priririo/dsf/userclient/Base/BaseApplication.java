/*
 * Runs once per process as the Application: onCreate stores itself in the static instance and
 * builds the shared WeChat API object, so both stay null until then. It also tracks open
 * activities: addActivity records one after dropping destroyed ones, and exit finishes them all
 * and empties the list.
 */
package cn.priririo.dsf.userclient.Base;

import android.app.Activity;
import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例，登记打开的页面
 */
public class BaseApplication extends Application {
    // 微信开放平台应用ID
    public static final String WXAPPID = "wx_app_id";
    // 微信接口，登录、绑定时用它发起授权
    public static IWXAPI api;

    /**
     * Both instance() and getInstance() return this; it is set only in onCreate.
     */
    private static BaseApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static BaseApplication instance() {
        return instance;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        api = WXAPIFactory.createWXAPI(this, WXAPPID, true);
        api.registerApp(WXAPPID);
    }

    /**
     * 登记页面；已销毁的页面顺便移除
     */
    public void addActivity(Activity activity) {
        // Walks from the end so removing an entry does not shift indexes still to be checked.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isDestroyed()) {
                activities.remove(i);
            }
        }
        // contains keeps one entry per activity even if it registers again.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 关闭所有页面，退出程序
     */
    public void exit() {
        for (Activity activity : activities) {
            // Skips activities already finishing so finish is not repeated.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
