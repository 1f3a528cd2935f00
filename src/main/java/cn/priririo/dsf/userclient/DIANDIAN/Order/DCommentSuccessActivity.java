/*
 * Shows a confirmation screen from the d_ui_comment_success layout with four exits: the help icon
 * opens DHelpActivity, the back icon and the order-detail text both just finish this activity, and
 * the back-to-home text relaunches DHomeActivity as the root of a fresh task. Views are bound in
 * initView before setListener wires them, and the other BaseActivity hooks are left empty.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.DHomeActivity;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 评价完成界面
 */

public class DCommentSuccessActivity extends BaseActivity{
    ImageView iv_back;
    TextView tv_backtohome,tv_orderdetail;
    private ImageView iv_help;

    /**
     * Receives SocketMsg events on the main thread and hands each one to the inherited
     * PopupNoticeWindowMana together with iv_back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg,iv_back);
    }


    @Override
    public void widgetClick(View v) {

    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_comment_success;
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
        iv_back = (ImageView) $(R.id.iv_back);
        tv_backtohome = (TextView) $(R.id.tv_backtohome);
        tv_orderdetail = (TextView) $(R.id.tv_orderdetail);
        iv_help = (ImageView) $(R.id.iv_help);
    }

    @Override
    public void setListener() {
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(DHelpActivity.class);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_backtohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // IsShow is set before the launch so DHomeActivity reads it on creation.
                KeyParams.IsShow = true;
                Intent intent = new Intent(DCommentSuccessActivity.this, DHomeActivity.class);
                // NEW_TASK combined with CLEAR_TASK removes every activity in the current task,
                // this one included, so pressing back from the home screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        tv_orderdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Activity.startActivity passes through this method with request code -1, so the help and home
     * launches above are gated too; when checkDoubleClick returns false for the intent, the launch
     * is dropped without any message.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
