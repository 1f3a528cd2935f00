/*
 * Review-finished screen: doBusiness posts the string "refreshShopOrderDetail" on EventBus, the
 * back and detail buttons both just close the screen, and the home button restarts the app's task
 * at DHomeActivity. Every launch from this activity passes through the startActivityForResult
 * override, which drops the launch unless CheckDoubleUtil approves the intent.
 */
package cn.priririo.dsf.userclient.Shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//评价完成页面
public class FinishEvaluateActivity extends BaseActivity {

    private ImageView img_title_return;
    private TextView tv_title_name;
    private TextView tv_detail_list;
    private TextView tv_return_home;

    /**
     * Socket messages arrive on the main thread and go to the base-class helper, with the back
     * button as the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, img_title_return);
    }



    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("评价完成");
        tv_detail_list = $(R.id.tv_detail_list);
        tv_return_home = $(R.id.tv_return_home);

    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_detail_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_return_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes home only when isClickFast() returns true.
                if (isClickFast()) {
                    Intent intent = new Intent(FinishEvaluateActivity.this, DHomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the current task first, so
                    // DHomeActivity becomes its only activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Any EventBus subscriber for String events receives this marker.
        EventBus.getDefault().post("refreshShopOrderDetail");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // startActivity also routes through this method, so a launch that fails the check is
        // silently skipped.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.finish_evaluate_aty;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {

    }
}
