/*
 * Shows the user's wallet balance and routes the withdraw and bank-card buttons through identity
 * checks before opening the withdrawal screens. The balance is fetched again by getData in every
 * onResume. Both withdraw and bank-card taps call withdrew, which reads the user detail and either
 * prompts for real-name verification or a cash password, or continues: "withdraw" goes through
 * getWaitPayOrder, which stops on a pending unpaid order, and "setting" opens the withdrawal
 * settings. The flag field remembers which of the two buttons was pressed so that a later
 * "newActivity" event can open the matching screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.WaitPayOrder;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw.DWithdrawSettingActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw.DWithdrawThreeActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopRealNameNotice;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopSetPwdNotice;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopWaitPay;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DMoneyActivity extends BaseActivity {

    ImageView iv_back;
    TextView tv_balance;
    ImageView iv_withdraw;
    TextView tv_bill;
    RelativeLayout rl_bank;
    TextView tv_recharge;
    private RelativeLayout rl_coupons;
    RelativeLayout rl_jifen;
    /**
     * Last chosen action, "withdraw" or "setting"; empty until one of those buttons passes
     * isClickFast, and read only by the "newActivity" event.
     */
    private String flag = "";

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        tv_balance = $(R.id.tv_balance);
        iv_withdraw = $(R.id.iv_withdraw);
        tv_bill = $(R.id.tv_bill);
        rl_bank = $(R.id.rl_bank);
        tv_recharge = $(R.id.tv_recharge);
        rl_coupons = $(R.id.rl_coupons);
        rl_jifen = $(R.id.rl_jifen);
    }

    @Override
    public void setListener() {

        rl_coupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is disabled only for the duration of the startActivity call and
                // re-enabled as soon as that call returns.
                rl_coupons.setEnabled(false);
                startActivity(DDiscountActivity.class);
                rl_coupons.setEnabled(true);

            }
        });

        rl_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("功能待开发，敬请期待");
            }
        });

        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showToast("功能待开发，敬请期待");

            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when isClickFast() returns true; flag is assigned right after the
                // check request has been started.
                if (isClickFast()) {

                    withdrew("setting");

                    flag = "setting";
                }

            }
        });

        tv_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bill.setEnabled(false);
                startActivity(DBillActivity.class);
                tv_bill.setEnabled(true);
            }
        });

        iv_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isClickFast()) {
                    withdrew("withdraw");

                    flag = "withdraw";
                }

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Runs the pre-withdrawal checks on the user detail response. Real-name status comes first:
     * realnameAuth other than "1" shows the verification prompt and nothing else. Once verified,
     * hasCashPassword must be the string "true"; if so, type "withdraw" goes to getWaitPayOrder,
     * any other non-empty type opens DWithdrawSettingActivity, and an empty type does nothing
     * further. Otherwise the set-password prompt is shown.
     */
    public void withdrew(final String type) { //提现前的实名和支付密码验证
        showProgressDialog();
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String realnameAuth = GsonUtil.getFieldValue(data, "realnameAuth");//实名认证，1为已认证
                        String hasCashPassword = GsonUtil.getFieldValue(data, "hasCashPassword");
                        //hasCashPassword 是否设置提现密码 true / false

                        if (!realnameAuth.equals("1")) {
                            // The prompt is posted to appear one second later through a Handler
                            // bound to the current thread's looper rather than shown immediately.
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    new PopRealNameNotice(DMoneyActivity.this).show(tv_bill);
                                }
                            };
                            handler.postDelayed(runnable, 1000);
                        } else {
                            if (hasCashPassword.equals("true")) {
                                // An empty type, as passed by the "realNameSuccess" event, stops
                                // here once both checks pass, so that event opens no withdrawal
                                // screen.
                                if (EmptyUtils.isNotEmpty(type)) {
                                    if (type.equals("withdraw")) {
                                        getWaitPayOrder();
                                    } else {
                                        startActivity(DWithdrawSettingActivity.class);
                                    }

                                }
                            } else {
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        new PopSetPwdNotice(DMoneyActivity.this).show(tv_bill);
                                    }
                                };
                                handler.postDelayed(runnable, 1000);
                            }
                        }

                    }

                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                }


                // Closed after every response code; the error path below closes it as well.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }
        });


    }

    /**
     * Checks for unpaid orders before allowing a withdrawal. A non-empty list shows a PopWaitPay
     * popup, one second later, for the first order's id only; an empty list opens
     * DWithdrawThreeActivity; empty data opens nothing. Unlike withdrew, this call shows no
     * progress dialog of its own.
     */
    public void getWaitPayOrder() {
        AppApi.getInstance().getWaitPayOrder(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        final List<WaitPayOrder> waitPayOrderList = new ArrayList<>();
                        waitPayOrderList.addAll(GsonUtil.jsonToArrayList(data, WaitPayOrder.class));
                        if (waitPayOrderList.size() > 0) {
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    new PopWaitPay(DMoneyActivity.this, waitPayOrderList.get(0).getOrderId()).show(iv_back);
                                }
                            };
                            handler.postDelayed(runnable, 1000);
                        } else {
                            startActivity(DWithdrawThreeActivity.class);
                        }
                    }

                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }



    /**
     * Truncates num to two decimals toward zero while guarding against binary rounding. For
     * non-zero input it appends "001" to the plain decimal text: 0.29 is stored slightly below
     * 0.29, so truncating it directly gives 0.28, but 0.29001 truncates to 0.29. Zero skips the
     * nudge and returns 0.0. num must not be null, because the comparison unboxes it.
     */
    public static Double dianhou2(Double num) {
        if (num!=0){
            String plain = BigDecimal.valueOf(num).toPlainString();
            // Large values print without a decimal point, such as 1e10 as 10000000000, so ".0" is
            // added first to keep the appended digits after the point.
            if (plain.indexOf('.') < 0) plain = plain + ".0";
            num = Double.valueOf(plain + "001");
        }
        DecimalFormat df = new DecimalFormat("#.00");
        BigDecimal b1 = new BigDecimal(num);
        // The truncated value is formatted with "#.00" and parsed back, so the result has at most
        // two decimals and trailing zeros are not kept: 1.20 comes back as 1.2.
        return Double.valueOf(df.format(b1.setScale(2, BigDecimal.ROUND_DOWN).doubleValue()));
    }

    public void getData() {
        AppApi.getInstance().info(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // moneyBalance arrives as text inside the data object and is parsed as a
                        // double before formatting.
                        double moneyBalance = Double.parseDouble(GsonUtil.getFieldValue(data, "moneyBalance"));
                        // The "#.00" pattern drops the integer zero, so 0.5 formats as ".50"; for
                        // values below 1 the code prefixes "0" to show "0.50", while 12.3 shows as
                        // "12.30" unchanged.
                        DecimalFormat df = new DecimalFormat("#.00");
                        String num = df.format(moneyBalance);
                        String num1 = "0" + num;
                        if (Double.parseDouble(num) < 1) {
                            num1 = num1;
                        } else {
                            num1 = num;
                        }
                        tv_balance.setText(num1);
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String action) {
        // Real-name success re-runs the checks with an empty type, which only shows a prompt that
        // still applies and opens no screen.
        if (action.equals("realNameSuccess")) {
            withdrew("");
        }
        if (action.equals("newActivity")) {
            // Opens the screen matching the last button pressed; with no button pressed yet, flag
            // is empty and nothing opens.
            if (EmptyUtils.isNotEmpty(flag)) {
                if (flag.equals("withdraw")) {
                    startActivity(DWithdrawThreeActivity.class);
                } else {
                    startActivity(DWithdrawSettingActivity.class);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg message) {
        // Server push messages arriving on this screen are shown as a popup anchored on the back
        // button.
        PopupNoticeWindowMana(message, iv_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Any launch from this screen goes ahead only when CheckDoubleUtil accepts the intent;
        // otherwise it is dropped silently.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }


    @Override
    public int bindLayout() {
        return R.layout.d_ui_money;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }
}
