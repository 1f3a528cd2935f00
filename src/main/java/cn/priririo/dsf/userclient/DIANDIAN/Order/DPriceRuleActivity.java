/*
 * Shows the price rule text, read from the price_rule_desc string resource and rendered as HTML,
 * with a back button that closes the screen. Like the other screens, it passes activity launches
 * through CheckDoubleUtil and shows socket notices anchored to the back button.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DPriceRuleActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_price_rule_desc;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_rule;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        tv_price_rule_desc = $(R.id.tv_price_rule_desc);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(v -> finish());
    }

    @Override
    public void doBusiness(Context mContext) {
        // From Android N onward the two-argument fromHtml with legacy mode is used; older versions
        // only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_price_rule_desc.setText(Html.fromHtml(getString(R.string.price_rule_desc), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_price_rule_desc.setText(Html.fromHtml(getString(R.string.price_rule_desc)));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Launches go ahead only when CheckDoubleUtil's check on the intent returns true;
        // otherwise they are dropped.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void widgetClick(View v) {
    }

    /**
     * EventBus delivers socket notices on the main thread, and they pop up anchored to iv_back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, iv_back);
    }
}
