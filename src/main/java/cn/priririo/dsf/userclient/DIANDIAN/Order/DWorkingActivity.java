/*
 * Runs a per-order work timer that shows elapsed time and the charge so far, and lets the user ask
 * to pause or resume timing. The launch bundle supplies the order id, price type, fixed price and
 * whether a pause request was already sent. doBusiness then calls getData, whose result seeds the
 * elapsed time once and either starts or stops a one-second tick depending on the log status. The
 * tick (msgAction posting to mHandler) updates countTime and calls getData again every sixty
 * ticks. Socket push messages and string events from the popups can trigger a resume, a refresh or
 * finish(), and onDestroy removes the pending tick.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopCurrentMoney;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopPause;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DWorkingActivity extends BaseActivity {

    private ImageView iv_back;

    private TextView tv_countdown;
    private TextView tv_money;
    private TextView tv_action;
    private TextView tv_state;
    private ImageView iv_help;
    private TextView tv_detail;
    private TextView tv_price_type_name;

    private String orderId;
    private String priceType;
    private String priceMoney;

    /**
     * Elapsed time in milliseconds. It is seeded from the server's totalTime only on the first
     * successful getData, and after that it only grows by 1000 per tick.
     */
    private double countTime = 0;
    /**
     * Counts ticks since the last server refresh. When it reaches 60 it returns to 0 and getData
     * runs, so the screen re-syncs about once a minute while ticking.
     */
    private int refresh = 0;
    private String isSend = "";
    /**
     * Stays false until the first successful getData, so later refreshes do not overwrite the
     * locally advanced countTime.
     */
    private boolean isFirst = false;
    /**
     * Mirrors the last logStatus: false only when it was "2". The action button uses it to choose
     * between sending a pause request and opening PopPause.
     */
    private boolean isWorking = true;
    /**
     * True while a pause request is pending. It is set from isSend "1" at launch or when pause()
     * succeeds, and cleared by socket message 4303.
     */
    private boolean isSendPause = false;

    /**
     * Each message adds one second to countTime and redraws the timer. Every 60th message also
     * starts a server refresh, which shows the progress dialog.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            countTime += 1000;   //添加的时间
            refresh++;
            if (refresh == 60) {
                refresh = 0;
                getData();
            }
            tv_countdown.setText(getTime(countTime));
        }
    };

    /**
     * Converts milliseconds to zero-padded H:M:S, truncating fractions. For example, 3725000 ms
     * gives 3725 s, so hour 1, min (3725-3600)/60 = 2, sec 5, shown as "01:02:05". Hours are not
     * capped, so 100 hours prints "100".
     */
    private static String getTime(double time) {

        time = time / 1000;
        int hour = (int) (time / 3600);
        int min = (int) ((time - hour * 60 * 60) / 60);
        double x = time - hour * 60 * 60 - min * 60;
        int sec2 = (int) (x);

        String hour1 = hour + "";
        String min1 = min + "";
        String sec1 = sec2 + "";
        if (hour < 10) {
            hour1 = "0" + hour1;
        }
        if (min < 10) {
            min1 = "0" + min1;
        }
        if (sec2 < 10) {
            sec1 = "0" + sec1;
        }
        return hour1 + ":" + min1 + ":" + sec1;
    }


    /**
     * Sends one tick and reschedules itself one second later, so the chain continues until
     * removeCallbacks(msgAction) is called.
     */
    private Runnable msgAction = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);            //修改重复时间
            mHandler.postDelayed(msgAction, 1000);
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.d_ui_working;
    }


    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

        // The "" default keeps equals from being called on null when the key is absent. Only "1"
        // marks a pause request as already sent.
        isSend = parms.getString("isSend", "");
        if (isSend.equals("1")) {
            isSendPause = true;
        } else {
            isSendPause = false;
        }

        // These may be null if the bundle lacks them. getData and onEvent only compare priceType
        // against "1", using a null-safe check.
        orderId = parms.getString("orderId");
        priceType = parms.getString("priceType");
        priceMoney = parms.getString("priceMoney");
    }

    @Override
    public void initView() {

        iv_back = $(R.id.iv_back);
        tv_countdown = $(R.id.tv_countdown);

        tv_money = $(R.id.tv_money);
        tv_action = $(R.id.tv_action);
        tv_detail = $(R.id.tv_detail);
        tv_state = $(R.id.tv_state);
        iv_help = $(R.id.iv_help);
        tv_price_type_name = $(R.id.tv_price_type_name);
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

        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled only while the popup is built and shown, and is enabled
                // again as soon as show returns.
                tv_detail.setEnabled(false);
                PopCurrentMoney mCurrentMoney = new PopCurrentMoney(
                        DWorkingActivity.this, orderId, "当前计费详情",
                        null, null, null, null);
                mCurrentMoney.show(tv_detail);
                tv_detail.setEnabled(true);
            }
        });

        tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // While working, a tap sends a pause request unless one is pending. While
                    // paused, it disables the button and opens PopPause. The "pause" event
                    // re-enables the button, and "pauseTime" calls contiue.
                    if (isWorking) {
                        if (isSendPause == false) {
                            tv_action.setEnabled(false);
                            pause();
                        } else {
                            showToast("您已发送了暂停申请");
                        }

                    } else {
                        tv_action.setEnabled(false);
                        PopPause mPause = new PopPause(DWorkingActivity.this);
                        mPause.show(tv_action);
                    }
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void doBusiness(Context mContext) {

        // Keeps the action button off until the first getData answers, because the pause state is
        // unknown before then. Both the success and error callbacks re-enable it.
        tv_action.setEnabled(false);

        getData();
    }

    /**
     * Posts the order id as a hand-built JSON string. Success only marks the request as pending
     * and relabels the button; the outcome arrives later as socket message 4303, which clears
     * isSendPause.
     */
    public void pause() {
        showProgressDialog();
        AppApi.getInstance().pauseOrder("{" +
                        "\"orderId\": \"" + orderId + "\"" +
                        "}",
                new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {


                        String code = GsonUtil.getFieldValue(s, "code");

                        if (code.equals("0")) {
                            showToast("已发送暂停申请");
                            tv_action.setText("暂停申请中");
                            isSendPause = true;
                        } else if (code.equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")) && !GsonUtil.getFieldValue(s, "msg").equals("订单状态已变更,不可提交暂停申请")) {
                            Toast.makeText(DWorkingActivity.this, GsonUtil.getFieldValue(s, "msg"), Toast.LENGTH_LONG).show();
                        }
                        // Reached for every server reply, so a failed request never leaves the
                        // button locked.
                        tv_action.setEnabled(true);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        tv_action.setEnabled(true);
                        showToast(KeyParams.NotWork);
                        dismissProgressDialog();
                    }
                });

    }

    /**
     * Asks the server to resume timing. On success, getData reloads the log, which restarts the
     * tick when the status is no longer "2".
     */
    public void contiue() {

        showProgressDialog();
        AppApi.getInstance().continueOrder("{" +
                        "\"orderId\": \"" + orderId + "\"" +
                        "}",
                new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        String code = GsonUtil.getFieldValue(s, "code");
                        if (code.equals("0")) {
                            getData();
                            showToast("已开始继续计时");
                        } else if (code.equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            Toast.makeText(DWorkingActivity.this, GsonUtil.getFieldValue(s, "msg"), Toast.LENGTH_LONG).show();
                        }
                        // On success the button stays disabled, because the getData started above
                        // re-enables it once the new state is known.
                        if (!code.equals("0")) {
                            tv_action.setEnabled(true);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        tv_action.setEnabled(true);
                        showToast(KeyParams.NotWork);
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removes queued tick posts so the chain stops rescheduling after the activity is
        // destroyed.
        mHandler.removeCallbacks(msgAction);
        super.onDestroy();
    }

    /**
     * Loads the order's time log and applies it: it seeds countTime once, starts or stops ticking,
     * sets the state and button labels, and fills in the money. Every reply and every error ends
     * with the button enabled and the dialog dismissed.
     */
    public void getData() {
        showProgressDialog();
        AppApi.getInstance().selectOrderLogTimeByOrderId("{" +
                        "\"orderId\": \"" + orderId + "\"" +
                        "}",
                new StringCallback() {


                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String code = GsonUtil.getFieldValue(s, "code");

                        if (code.equals("0")) {
                            String data = GsonUtil.getFieldValue(s, "data");

                            if (!isFirst) {
                                isFirst = !isFirst;
                                countTime = Double.parseDouble(GsonUtil.getFieldValue(data, "totalTime"));
                                tv_countdown.setText(getTime(countTime));
                            }


                            String logStatus = GsonUtil.getFieldValue(data, "logStatus");

                            // Status "2" is the paused state. The tick is removed and isWorking
                            // becomes false, so the next tap opens PopPause. Any other status
                            // counts as running.
                            if (logStatus.equals("2")) {
                                if (EmptyUtils.isNotEmpty(msgAction) && EmptyUtils.isNotEmpty(mHandler)) {
                                    mHandler.removeCallbacks(msgAction);
                                }
                                tv_state.setText("暂停计时");
                                tv_action.setText("继续计时");
                                isWorking = false;
                            } else {

                                // Removing first keeps repeated getData calls from starting a
                                // second msgAction chain, which would make the timer advance two
                                // seconds per second.
                                if (EmptyUtils.isNotEmpty(msgAction) && EmptyUtils.isNotEmpty(mHandler)) {
                                    mHandler.removeCallbacks(msgAction);
                                }
                                mHandler.postDelayed(msgAction, 1000);
                                tv_state.setText("计时中");
                                tv_action.setText("暂停");
                                isWorking = true;

                                // A pending pause request keeps its label even though the log
                                // still says running.
                                if (isSendPause) {
                                    tv_action.setText("暂停申请中");
                                }
                            }

                            // 如果订单是一口价的 则显示一口价总费用 隐藏详情
                            if (EmptyUtils.isNotEmpty(priceType) && "1".equals(priceType)) {

                                // With a fixed price, the amount comes from priceMoney in the
                                // bundle (or from getOrderData), not from the log, and the detail
                                // link is hidden.
                                tv_detail.setVisibility(View.GONE);
                                tv_price_type_name.setText("一口价");
                                tv_money.setText(DisplayUtil.NumFormat(priceMoney));
                            } else {
                                String totalSalary = GsonUtil.getFieldValue(data, "totalSalary");
                                double money = Double.parseDouble(totalSalary);

                                if (money > 0) {
                                    // A "#.00" format of 0.5 gives ".50", shown as "0.50", while
                                    // 12.3 gives "12.30". Zero or negative totals show "0".
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    String format = df.format(money);

                                    // "#.00" drops the leading zero only for values below 1
                                    if (money >= 1) {

                                        tv_money.setText(format);
                                    } else {
                                        tv_money.setText("0" + format);
                                    }

                                } else {
                                    tv_money.setText("0");
                                }
                            }


                        } else if (code.equals(AppApi.tokenDespire)) {
                            // An expired token stops the tick before logging out, so no further
                            // refreshes are started.
                            mHandler.removeCallbacks(msgAction);
                            ExitLogin();
                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }

                        tv_action.setEnabled(true);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        tv_action.setEnabled(true);
                        dismissProgressDialog();
                        showToast(KeyParams.NotWork);
                    }
                });
    }

    /**
     * Refreshes only the fixed price and redraws tv_money. Unlike the other requests, it shows no
     * progress dialog and does not touch the action button.
     */
    private void getOrderData(){

        AppApi.getInstance().getOrder("{" +
                "\"orderId\": \"" + orderId + "\"" +
                "}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {

                    String data = GsonUtil.getFieldValue(s, "data");

                    if (EmptyUtils.isNotEmpty(data)) {

                        priceMoney = GsonUtil.getFieldValue(data,"priceMoney");
                        tv_money.setText(DisplayUtil.NumFormat(priceMoney));
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }
        });


    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String code) {

        // "pauseTime" resumes timing and "pause" re-enables the action button. "refreshDetail"
        // re-reads the price only for fixed-price orders, because hourly totals come from getData.
        if (code.equals("pauseTime")) {
            contiue();
        }
        if (code.equals("pause")) {
            tv_action.setEnabled(true);
        }
        if(code.equals("refreshDetail")){
            if(EmptyUtils.isNotEmpty(priceType)&&"1".equals(priceType)){
                getOrderData();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {

        // Every push message is first handed to PopupNoticeWindowMana, whatever its code.
        PopupNoticeWindowMana(msg, tv_detail);
        if (msg.getCode().equals("4305")) {
            finish();
            showToast("订单已完工");
        }
        if (msg.getCode().equals("4303")) {
            // Code 4303 clears the pending flag either way. A "0" result reloads state from the
            // server; any other result just restores the "暂停" label, and timing continues.
            if (GsonUtil.getFieldValue(msg.getData(), "result").equals("0")) {
                isSendPause = false;
                getData();
            } else {
                isSendPause = false;
                tv_action.setText("暂停");
            }

        }

        // Code 4444 triggers a reload. Codes 4305 and 4502 close the screen, and only 4305 shows
        // the completion toast.
        if(msg.getCode().equals("4444")){
            getData();
        }

        if (msg.getCode().equals("4502")) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Launches proceed only when CheckDoubleUtil.checkDoubleClick(intent) returns true;
        // otherwise the intent is dropped.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
