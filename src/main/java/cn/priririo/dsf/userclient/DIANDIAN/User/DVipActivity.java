/*
 * Shows the VIP center page. Its only wired control is the back button, which finishes the
 * activity. Launches go through the same double-click filter as the user center, and SocketMsg
 * events on the main thread pop a notice anchored to the back button.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VIP中心界面
 */

public class DVipActivity extends BaseActivity {
    @Override
    public int bindLayout() {
        return R.layout.d_ui_vip;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    ImageView iv_back;

    @Override
    public void initView() {
        iv_back=$(R.id.iv_back);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }


    @Override
    public void widgetClick(View v) {

    }
    //收到SocketMsg消息时弹出通知窗口
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg data)
    {
        // Uses iv_back as the popup anchor, so initView must run before events are delivered.
        PopupNoticeWindowMana(data,iv_back);
    }

    /**
     * 重写startActivityForResult方法
     * 防止快速点击 启动两次Activity
     * @param intent
     * @param requestCode
     * @param options
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode,Bundle options) {
        // Every startActivity call from this page also lands here, so a launch goes ahead only
        // when checkDoubleClick accepts the intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {

            super.startActivityForResult(intent, requestCode,options);
        }
    }



}
