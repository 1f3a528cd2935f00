/*
 * Lets the user withdraw balance to Alipay when the "type" parameter is "1", otherwise to WeChat.
 * doBusiness fires two requests: info fills the available balance, and selectWithdraw fills the
 * minimum and maximum limits, the account label and the weekly flag. The withdraw button checks
 * the entered amount against those values, then opens PayMoneyUtil for a six-character password.
 * show() then posts the cash application and, on success, opens Withdraw_Activity with the
 * returned id. The isPaying flag is set on password entry and cleared when the request ends, so
 * repeated password callbacks cannot post again meanwhile.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.User.Withdraw_Activity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.PayMoneyUtil;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 可提现金额
 */

public class DWithdrawMoneyActivity extends BaseActivity {
    EditText et_money;
    TextView tv_all, tv_limit, tv_bank, tv_balance, tv_withdrew;
    ImageView iv_back, iv_type;
    TextView tv_title;
    String type;
    /**
     * Starts empty and is overwritten by selectWithdraw. The withdraw check passes only on the
     * exact string "false", so until that reply arrives every attempt gets the once-a-week toast.
     */
    String isWeekCash = ""; //是否本周已提现

    @Override
    public void initParms(Bundle params) {
        // Must be present, because initView, show and the selectWithdraw callback all call equals
        // on it.
        type = params.getString("type");
    }

    /**
     * Filled by the info request; while it is still 0, any positive amount fails the balance
     * check.
     */
    double balance = 0;
    /**
     * Set when a six-character password arrives and reset by both callbacks of show(), so further
     * input events cannot post a second application while one is pending.
     */
    boolean isPaying = false;
    /**
     * Limits for the chosen channel, set by selectWithdraw; while both are still 0, a positive
     * amount fails the maximum check.
     */
    double min = 0;
    double max = 0;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_withdraw_money;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Hands pushed socket messages to the base class popup, anchored on the back button.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    @Override
    public void initView() {
        et_money = (EditText) $(R.id.et_money);
        tv_all = (TextView) $(R.id.tv_all);
        iv_back = (ImageView) $(R.id.iv_back);
        tv_limit = (TextView) $(R.id.tv_limit);
        iv_type = (ImageView) $(R.id.iv_type);
        tv_title = (TextView) $(R.id.tv_title);
        tv_bank = (TextView) $(R.id.tv_bank);
        tv_balance = (TextView) $(R.id.tv_balance);
        tv_withdrew = (TextView) $(R.id.tv_withdrew);
        // The same "1"-means-Alipay test appears in show() and in the selectWithdraw callback, so
        // all three places must agree.
        if (type.equals("1")) {
            iv_type.setImageResource(R.mipmap.dicon_ali);
            tv_title.setText("提现到支付宝");
        } else {
            iv_type.setImageResource(R.mipmap.dicon_with_wechat);
            tv_title.setText("提现到微信");
        }
    }

    @Override
    public void setListener() {
        tv_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DWithdrawMoneyActivity.this, DWithdrawLimitActivity.class);
                // Passes the same channel value on to the limit screen.
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(iv_back);
                finish();
            }
        });
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the balance as double text, so 12.5 becomes "12.5"; that text then runs
                // through the text watcher below like typed input.
                et_money.setText(balance + "");
            }
        });
        tv_withdrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole check and the keyboard hiding run only when isClickFast() returns
                // true.
                if (isClickFast()) {
                    if (EmptyUtils.isNotEmpty(et_money.getText().toString())) {
                        Double money = Double.parseDouble(et_money.getText().toString());
                        Log.e("money", money + "----" + max + "----" + min);
                        // Checks run in the order minimum, maximum, balance, weekly flag, and the
                        // first failure shows its toast. For example, with min 10, max 500 and
                        // balance 100, entering 200 passes the first two checks and stops at the
                        // balance check.
                        if (money >= min) {
                            if (money <= max) {
                                if (money <= balance) {
                                    if (isWeekCash.equals("false")) {
                                        new PayMoneyUtil(DWithdrawMoneyActivity.this, String.valueOf(money), new PayMoneyUtil.InputListener() {
                                            @Override
                                            public void Input(CharSequence s) {
                                                // The listener gets the password text as it changes;
                                                // only a full six-character value, while no request
                                                // is pending, triggers show().
                                                if (s.length() == 6 && !s.toString().equals("") && !isPaying) {
                                                    isPaying = true;
                                                    show(s + "");
                                                }
                                            }
                                        });
                                    } else {
                                        showToast("每周仅可提现一次哦");
                                    }
                                } else {
                                    showToast("提现金额超出可提现余额");
                                }
                            } else {
                                showToast("提现金额超出最大限额");
                            }
                        } else {
                            showToast("提现金额低于最低提现金额");
                        }
                    } else {
                        showToast("请输入提现金额");
                    }
                    // Reached after every branch above, so the keyboard closes whether or not the
                    // checks passed.
                    hideSoftInput(tv_withdrew);
                }
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * 编辑框的内容正在发生改变时的回调方法 >>用户正在输入 >>我们可以在这里实时地 通过搜索匹配用户的输入
             *
             * 显示的数字可以为:
             *
             * 0
             * 123456789
             * 123456789.
             * 123456789.1
             * 123456789.12
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //删除“.”后面超过2位后的数据
                if (s.toString().contains(".")) {
                    // Counts the digits after the point. For "12.345", 6 - 1 - 2 = 3 exceeds 2, so
                    // the text is cut to its first 5 characters, "12.34", and the cursor moves to
                    // the end; setText fires this watcher again with the shortened text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        et_money.setText(s);
                        et_money.setSelection(s.length());
                    }
                }
                //如果"."在起始位置,则起始位置自动补0
                if (s.toString().trim().substring(0).equals(".")) {
                    // substring(0) returns the whole trimmed text, so this fires only when the
                    // field is exactly "."; the text becomes "0." with the cursor after the point.
                    s = "0" + s;
                    et_money.setText(s);
                    et_money.setSelection(2);
                }

                //如果起始位置为0,且第二位跟的不是".",则无法后续输入
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero may only be followed by a point, so "05" is cut back to "0"
                    // while "0.5" is kept.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_money.setText(s.subSequence(0, 1));
                        et_money.setSelection(1);
                        return;
                    }
                }
            }

            /**
             * 编辑框的内容改变以后,用户没有继续输入时 的回调方法
             */

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Both requests start together and may finish in either order; each fills only its own
        // fields.
        getUserInfo();
    }

    public void show(String psd) {
        String modeChannel = "";
        // Maps the channel to the modeChannel string sent in the request body.
        if (type.equals("1")) {
            modeChannel = "alipay";
        } else {
            modeChannel = "wechat";
        }
        // freezeTotal is the field text in plain decimal form, placed unquoted so it reads as a JSON number.
        // The password is placed between quotes as given.
        AppApi.getInstance().cashApplyAdd("{\"freezeTotal\": " + new BigDecimal(et_money.getText().toString()).toPlainString() +
                        ",\"modeChannel\": \"" + modeChannel + "\",\"payPassword\": \"" + psd + "\"}",
                new StringCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        // A code of "0" means success and AppApi.tokenDespire logs the user out;
                        // any other code shows the server's msg when one is given. The callbacks
                        // in getUserInfo follow the same pattern.
                        String msg = GsonUtil.getFieldValue(result, "code");
                        if (msg.equals("0")) {
                            String data = GsonUtil.getFieldValue(result, "data");
                            // On success with empty data, the screen stays open and only the reset
                            // below runs.
                            if (EmptyUtils.isNotEmpty(data)) {
                                String id = GsonUtil.getFieldValue(data, "id");
                                Intent intent = new Intent(DWithdrawMoneyActivity.this, Withdraw_Activity.class);
                                intent.putExtra("withdrewId", id);
                                startActivity(intent);
                                // Closes the password popup before leaving, since this screen
                                // finishes right after.
                                PayMoneyUtil.dismiss();
                                finish();
                            }
                        } else if (msg.equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        } else {
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                                showToast(GsonUtil.getFieldValue(result, "msg"));
                            }
                        }
                        // Runs after every branch of the success callback, clearing the typed
                        // password and isPaying so the user can enter the password again after a
                        // refusal.
                        PayMoneyUtil.clear();
                        isPaying = false;
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On a network failure only isPaying is reset; the password popup keeps
                        // its text.
                        isPaying = false;
                        showToast(KeyParams.NotWork);
                    }
                });
    }

    public void getUserInfo() {
        AppApi.getInstance().info(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                String msg = GsonUtil.getFieldValue(result, "code");
                if (msg.equals("0")) {
                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // The label shows the parsed double, so a moneyBalance of "12.50" displays
                        // as 12.5.
                        balance = Double.parseDouble(GsonUtil.getFieldValue(data, "moneyBalance"));
                        tv_balance.setText("可提现金额" + balance + "元");
                    }
                } else if (msg.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        showToast(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
        AppApi.getInstance().selectWithdraw(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                String msg = GsonUtil.getFieldValue(result, "code");
                if (msg.equals("0")) {
                    String data = GsonUtil.getFieldValue(result, "data");
                    // Kept as the raw string; the withdraw click compares it with "false".
                    isWeekCash = GsonUtil.getFieldValue(data, "isWeekCash");
                    String account;
                    if (type.equals("1")) {
                        account = GsonUtil.getFieldValue(data, "aliPayCashAccount");
                        if (EmptyUtils.isNotEmpty(account)) {
                            tv_bank.setText("支付宝(" + account + ")");
                        } else {
                            tv_bank.setText("支付宝");
                        }
                        // min and max come from the Alipay fields here and the WeChat fields
                        // below, so the limits match type.
                        min = Double.parseDouble(GsonUtil.getFieldValue(data, "aliPayMinNorm"));
                        max = Double.parseDouble(GsonUtil.getFieldValue(data, "aliPayMaxNorm"));
                    } else {
                        account = GsonUtil.getFieldValue(data, "weixinCashAccount");
                        if (EmptyUtils.isNotEmpty(account)) {
                            tv_bank.setText("微信(" + account + ")");
                        } else {
                            tv_bank.setText("微信");
                        }
                        min = Double.parseDouble(GsonUtil.getFieldValue(data, "weixinMinNorm"));
                        max = Double.parseDouble(GsonUtil.getFieldValue(data, "weixinMaxNorm"));
                    }

                } else if (msg.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        showToast(GsonUtil.getFieldValue(result, "msg"));
                    }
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
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this method, so every launch from here, such as
        // the limit screen, first passes CheckDoubleUtil's check on the intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Left empty because each click is wired directly in setListener.
     */
    @Override
    public void widgetClick(View view) {
    }
}
