/*
 * Shows a splash layout and, after a delay, moves on to DHomeActivity and closes itself. A single
 * Timer runs the shared task either 2000 ms after doBusiness or 500 ms after a sticky
 * "UpdateVersion" event, whichever creates the timer first. The other path then finds the timer
 * set and does nothing, so the task is never scheduled twice.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Splash screen that waits briefly and then opens DHomeActivity.
 */
public class DSpalashActivity extends BaseActivity {
    private volatile Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_spalash;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 2000);// 启动定时器
        }
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Cancelling discards a task that is still pending, so leaving the splash early does not
        // open the home screen later.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's own background thread. A logged-in user gets push registration,
     * KeyParams.IsShow is set, and DHomeActivity starts as the root of a new task that clears the
     * existing one; otherwise it opens through the base class's startActivity(Class). Either way
     * the splash then finishes.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (isLogin()) {
                addPush();
                KeyParams.IsShow = true;
                Intent intent = new Intent(DSpalashActivity.this, DHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                startActivity(DHomeActivity.class);
            }
            finish();
        }
    };


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(String msg) {
        if (msg.equals("UpdateVersion")) {
            if (timer == null) {
                timer = new Timer();
                timer.schedule(task, 500);// 启动定时器
            }
        }
        // Every String event that reaches this subscriber is removed from the sticky store after
        // handling, not only "UpdateVersion", so it is not delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(msg);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
