/*
 * Base for the app's activities: after the parent onCreate it locks the screen to portrait and
 * registers the activity with the BaseApplication singleton.
 */
package cn.priririo.dsf.userclient.Base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public abstract class BaseActivity extends TranslucentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseApplication.getInstance().addActivity(this);
    }
}
