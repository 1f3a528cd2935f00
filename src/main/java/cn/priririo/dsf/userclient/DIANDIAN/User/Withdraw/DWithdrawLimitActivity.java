/*
 * Shows the per-withdrawal minimum and maximum for one payout channel. initParms reads "type" and
 * initView sets the title from it. doBusiness then loads the withdraw settings and picks the
 * channel's pair of fields by a name prefix. A progress dialog covers the request and is closed on
 * every reply or failure. SocketMsg events delivered on the main thread are shown as a notice
 * popup.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提现限额: the lowest and highest amount of one withdrawal for the channel in "type" ("1"
 * Alipay, any other value WeChat), the same limits DWithdrawMoneyActivity checks.
 */
public class DWithdrawLimitActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_title, tv_min, tv_max;
    /**
     * Defaults to empty, which selects the WeChat texts and fields.
     */
    String type = "";

    @Override
    public int bindLayout() {
        return R.layout.d_ui_withdraw_limit;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle params) {
        // A missing bundle and an empty "type" both leave the default in place.
        if (EmptyUtils.isNotEmpty(params) && EmptyUtils.isNotEmpty(params.getString("type"))) {
            type = params.getString("type");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Passes the message to PopupNoticeWindowMana together with iv_back.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        tv_title = (TextView) $(R.id.tv_title);
        tv_min = (TextView) $(R.id.tv_min);
        tv_max = (TextView) $(R.id.tv_max);
        tv_title.setText(type.equals("1") ? "支付宝提现限额" : "微信提现限额");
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

    @Override
    public void doBusiness(Context mContext) {
        showProgressDialog();
        AppApi.getInstance().selectWithdraw(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // The prefix builds the field names: type "1" reads aliPayMinNorm and
                    // aliPayMaxNorm, and any other type reads weixinMinNorm and weixinMaxNorm.
                    String prefix = type.equals("1") ? "aliPay" : "weixin";
                    // Values are shown exactly as the server gives them, so a minimum of 1 appears
                    // as 单笔最低提现1元 with no number formatting.
                    tv_min.setText("单笔最低提现" + GsonUtil.getFieldValue(data, prefix + "MinNorm") + "元");
                    tv_max.setText("单笔最高提现" + GsonUtil.getFieldValue(data, prefix + "MaxNorm") + "元");
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // Dismissed after every reply branch, including the ExitLogin branch and the
                // branch for a failure with no msg.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void widgetClick(View view) {
    }
}
