/*
 * Confirms a successful store order cancellation. On start it posts the string
 * "refreshShopOrderDetail" on the default EventBus, and both the back icon and the back text
 * simply close the screen. Socket messages that arrive while it is open are shown as a notice
 * popup on the back icon.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CancleSuccessActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_back;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, iv_back);
    }
    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.ui_cancle_success;
    }

    @Override
    public void initView() {
        iv_back = (ImageView)$(R.id.iv_back);
        tv_back = (TextView)$(R.id.tv_back);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // A plain String event, so only subscribers that take a String receive it; it is posted
        // each time this screen is built.
        EventBus.getDefault().post("refreshShopOrderDetail");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Launches go ahead only when CheckDoubleUtil.checkDoubleClick accepts the intent, as on
        // the cancel screen.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }
}
