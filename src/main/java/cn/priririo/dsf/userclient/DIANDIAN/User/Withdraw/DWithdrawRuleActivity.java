/*
 * Shows the withdrawal rules layout with a back button that closes the screen, and shows pushed
 * socket messages as a popup anchored on that button.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw;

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
 * 提现规则
 */

public class DWithdrawRuleActivity extends BaseActivity {
    ImageView iv_back;
    @Override
    public int bindLayout() {
        return R.layout.d_ui_withdraw_rule;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle params) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Delivered on the main thread, where the base class popup is shown anchored on the back
        // button.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Nothing is loaded; the rules come entirely from the layout.
     */
    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity calls this method, so any launch from here first passes
        // CheckDoubleUtil's check on the intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Empty, since the only click is wired in setListener.
     */
    @Override
    public void widgetClick(View view) {
    }
}
