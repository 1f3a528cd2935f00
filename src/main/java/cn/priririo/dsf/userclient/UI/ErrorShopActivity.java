/*
 * Shows the ui_error_shop layout. It binds no views, sets no listeners and loads no data. Its only
 * behaviour is the startActivityForResult gate, which drops a launch when CheckDoubleUtil rejects
 * it as a repeat.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

public class ErrorShopActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_back;

    @Override
    public int bindLayout() {
        return R.layout.ui_error_shop;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle params) {
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * 规避快速触发事件
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The launch is forwarded only when checkDoubleClick returns true; otherwise the intent is
        // ignored without any feedback.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
