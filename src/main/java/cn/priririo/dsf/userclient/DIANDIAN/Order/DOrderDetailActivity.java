/*
 * Loads one service order by its id and lets the customer act on it according to the status code
 * the server returns. getData posts the order id, and its success callback copies fields into
 * shared members (status, priceType, priceMoney, visitFee, workerDetailList, chatId, calleeId,
 * isFinish) and shows or hides views status by status. Click handlers and the cancel, confirm,
 * price-change and payment requests read those members and end by calling getData again, as do
 * onResume, socket and string EventBus events and a successful Alipay result. Two Timers tick once
 * a second into main-thread Handlers to show elapsed waiting time and a fee-payment countdown.
 * getData needs orderId and showPay from initParms and the views bound in initView.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.PayResult;
import cn.priririo.dsf.userclient.Bean.PopDismiss;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.ThreePay;
import cn.priririo.dsf.userclient.Bean.UpdateData;
import cn.priririo.dsf.userclient.Bean.User;
import cn.priririo.dsf.userclient.Bean.WorkerDetail;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.DChatActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopCall;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopCurrentMoney;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopPay;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopRate;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopToDoorFeeDetail;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopToDoorFeePay;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;
import cn.priririo.dsf.userclient.Util.TimeUtil;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DOrderDetailActivity extends BaseActivity {

    /**
     * Header views bound in initView and rewritten on every getData load; tv_bill is the invoice
     * button, whose label and target depend on invoiceId.
     */
    TextView tv_order_no,
            tv_state,
            tv_work,
            tv_price,
            tv_address,
            tv_bill;
    /**
     * Rows that each status branch of getData shows or hides; rl_money opens the amount popup and
     * rl_to_door_fee_more gets its click listener anew on each load so the popup sees that load's
     * fee values.
     */
    RelativeLayout rl_cancle_time,
            rl_cancle_reason,
            rl_startinfo,
            rl_worker,
            rl_contact,
            rl_cert,
            rl_strat_time,
            rl_finish_time,
            rl_money,
            rl_youhu,
            rl_actual,
            rl_exception,
            rl_to_door_fee_more;
    /**
     * Text views and buttons switched per status; several (tv_cancel_order, tv_close_order,
     * tv_fixed_price_agree, tv_fixed_price_reject) get their click listeners inside getData rather
     * than in setListener, so their behaviour follows the last loaded status.
     */
    TextView tv_createtime,
            tv_cancel_order,
            tv_starttime,
            tv_finishtime,
            tv_money,
            tv_paymoney,
            tv_confus,
            tv_confirm,
            tv_username,
            tv_worker_price,
            tv_score,
            tv_num,
            tv_msg,
            tv_call,
            tv_pay,
            tv_countdown,
            tv_comment,
            tv_cancle_reason,
            tv_cancle_time,
            tv_select,
            tv_close_order,
            tv_cert,
            tv_fixed_price,
            tv_fixed_price_reject,
            tv_fixed_price_agree,
            tv_status_tips,
            tv_exception,
            tv_youhuijine,
            tv_youhui,
            tv_actual,
            tv_time;
    /**
     * ll_to_door_fee_tips is only shown by the closed branch when the fee was paid; ll_status_tips
     * is hidden at the start of each successful load and reopened by ifHasApplyFixedPrice.
     */
    LinearLayout ll_status_tips, ll_to_door_fee_tips;
    TextView tv_to_door_fee, tv_payment_send_order, tv_to_door_fee_tips;
    /**
     * Copied from the order's createTime on each load; the fee countdown handler only updates the
     * status line while both this and overTime are non-empty.
     */
    String createTime;
    ImageView iv_back,
            iv_actual,
            profile_image;
    User user;
    /**
     * Stays empty until a finished-status load fills it from actualMoney; tv_bill adds visitFee to
     * it when non-empty and falls back to totalMoney otherwise.
     */
    String actMoney = "";
    StarRatingView srv_ratable;
    RecyclerView rv_label;
    RelativeLayout rl_worker_click;

    /**
     * Group-order views: rv_group lists every worker when the order has more than one, and
     * rl_action_group holds the confirm buttons shown only for status 0902.
     */
    RecyclerView rv_group;
    ImageView iv_group_call, iv_group_chat, iv_help, iv_loading;
    LinearLayout rl_action,
            rl_action_group,
            rl_worker_group,
            ll_price_type_fixed_price,
            ll_price_type_normal,
            ll_wait_time;
    /**
     * tv_msg_1..3 and tv_group_1..3 are the unread badges for one, two and three-plus digit
     * counts; setMsg shows at most one of each trio.
     */
    TextView tv_group_cancle,
            tv_group_confuse,
            tv_group_agree,
            tv_msg_1,
            tv_msg_2,
            tv_msg_3,
            tv_group_1,
            tv_group_2,
            tv_group_3,
            tv_waiting_time;

    TextView tv_qi;
    ImageView tv_to_door_fee_more;

    /**
     * Built in initView from reasonList; picking a reason stores it in reason and starts cancle,
     * while the picker's cancel button re-enables tv_cancel_order.
     */
    OptionsPickerView reasonPick;
    /**
     * Set to "1" for status 0404 and "0" for 0401 and 0402, then passed as an extra when
     * tv_countdown opens DWorkingActivity.
     */
    String isSend;
    boolean isAccept = false;
    /**
     * Message account of the single worker or of the group's receiver; initUnreadMsg opens the C2C
     * conversation with this id and both chat buttons put it into ChatInfo.
     */
    String orderId, chatId = "";
    String chatName;
    /**
     * Filled only by the finished-status branch; non-empty sends tv_bill to
     * DInvoiceDetailActivity, empty sends it to DInvoiceActivity to apply.
     */
    String invoiceId;
    /**
     * Set true just before cancle runs and reset in both of its callbacks, so picking a reason
     * again while the request is pending sends no second cancel.
     */
    boolean isCancleing = false;
    /**
     * The message code getData sends to handler when showPay is "true"; handler ignores every
     * other code.
     */
    public int PayRequest = 9468;//支付
    /**
     * Created during field initialisation, so it is bound to the looper of the thread building the
     * activity. Sending a message instead of calling PopPay directly opens the popup on a later
     * loop pass, after getData's callback has finished laying out the views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message message) {
            if (message.what == PayRequest) {
                showProgressDialog();
                // The request body is built by string concatenation with isUseRoll "1" and an
                // empty userRollId, the same body tv_pay sends.
                new PopPay(DOrderDetailActivity.this, "{\"isUseRoll\": \"1\",\"orderId\": \"" + orderId + "\",\"userRollId\": \"\"}").show(tv_pay);
            }
        }
    };

    /**
     * Elapsed waiting seconds: getData seeds it from visitPayTime through TimeUtil.elapsedSecond
     * and task adds one per tick, so a seed of 125 shows 126 one second later.
     */
    private int waitTime = 0;
    /**
     * Renders waitTime as HTML through TimeUtil.getTimeHtmlString on the thread that owns this
     * handler; from API 24 the flags overload of Html.fromHtml is used because the one-argument
     * form is deprecated there.
     */
    private Handler updateWaitTimeHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message message) {
            if (message.what == 100) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tv_waiting_time.setText(Html.fromHtml(TimeUtil.getTimeHtmlString(waitTime), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tv_waiting_time.setText(Html.fromHtml(TimeUtil.getTimeHtmlString(waitTime)));
                }
            }
            super.handleMessage(message);
        }

    };
    /**
     * Guards timer.schedule in getData; scheduling the same TimerTask twice throws
     * IllegalStateException, and getData runs on every refresh.
     */
    private boolean waitTimerRun = false;
    private Timer timer = new Timer();
    /**
     * Runs on the Timer's own background thread, so it only counts and posts message 100; the view
     * update happens in updateWaitTimeHandler.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            waitTime++;
            Message message = new Message();
            message.what = 100;
            updateWaitTimeHandler.sendMessage(message);
        }
    };

    /**
     * Cancels the waiting-time Timer only when it was started and clears the flag, so calling it
     * from every close and cancel path does nothing when no timer is running.
     */
    private void closeUpdateWaitTimer() {
        if (waitTimerRun) {
            waitTimerRun = false;
            timer.cancel();
        }
    }

    /**
     * Format for the status line while the visit fee is unpaid; %s receives the mm:ss text from
     * TimeUtil.getCountDownMinuteSecond, for example "14:59".
     */
    String toDoPaidTitle = "待支付上门费，剩余%s";
    /**
     * Each tick recomputes the remaining time from overTime instead of counting ticks, so a late
     * tick still shows the right value. When the text reaches exactly "00:00" the countdown timer
     * is stopped and the last text stays on screen.
     */
    private Handler updateToDoPaidWaitTimeHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message message) {
            if (message.what == 100) {
                if (EmptyUtils.isNotEmpty(createTime) && EmptyUtils.isNotEmpty(overTime)) {
                    String countDownMinuteSecond = TimeUtil.getCountDownMinuteSecond(overTime);
                    tv_state.setText(String.format(toDoPaidTitle, countDownMinuteSecond));
                    if ("00:00".equals(countDownMinuteSecond)) {
                        closeToDoPaidWaitTimeimer();
                    }
                }
            }
            super.handleMessage(message);
        }

    };
    private boolean toDoPaidTimerRun = false;
    private Timer toDoPaidTimer = new Timer();
    /**
     * Like task, it runs off the main thread and only posts message 100; the countdown text is
     * computed in the handler.
     */
    private TimerTask toDoPaidTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 100;
            updateToDoPaidWaitTimeHandler.sendMessage(message);
        }
    };
    /**
     * Derived in getData by TimeUtil.addMinute(createTime, 15) and passed on each tick to
     * getCountDownMinuteSecond.
     */
    String overTime;

    /**
     * A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice, so both
     * are rebuilt here; a later refresh that still finds the fee unpaid can then start the
     * countdown anew.
     */
    private void closeToDoPaidWaitTimeimer() {
        if (toDoPaidTimerRun) {
            toDoPaidTimerRun = false;
            toDoPaidTimer.cancel();
            toDoPaidTimer = new Timer();
            toDoPaidTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 100;
                    updateToDoPaidWaitTimeHandler.sendMessage(message);
                }
            };
        }
    }

    /**
     * One list reused for the whole activity: getData clears and refills it, and the comment
     * button, the balance-payment event, the worker click listeners and the group adapter all read
     * this same instance.
     */
    List<WorkerDetail> workerDetailList = new ArrayList<>();

    /**
     * Read once after the first successful load; when "true" it triggers the payment popup and is
     * then set to "false" so later refreshes do not reopen it.
     */
    String showPay; //是否显示支付框

    /**
     * Starts as "" and is set to "true" or "false" by the status branches; a status with no branch
     * keeps the value from the previous load. It decides whether contact buttons show and whether
     * worker rows open DWaitingService.
     */
    String isFinish = "";

    /**
     * Mode name from the order, passed unchanged to PopCurrentMoney when rl_money is tapped.
     */
    String modeName = "";
    /**
     * Worker id used as callerId in addCalling and passed to PopCall; set from the single worker,
     * from the group receiver, or from the 0901 receiver.
     */
    String calleeId;

    /**
     * Formatted totalPrice of the last load; tv_bill uses it when actMoney is empty and onDestroy
     * sends it in UpdateData.
     */
    String totalMoney;

    /**
     * Reads orderId and showPay from the launch bundle, with showPay defaulting to ""; when the
     * bundle is empty both fields stay unset.
     */
    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            orderId = parms.getString("orderId");
            showPay = parms.getString("showPay", "");
        }
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_orderdetail;
    }

    /**
     * Binds every view used later; must run before setListener and getData, which touch these
     * fields without null checks.
     */
    @Override
    public void initView() {
        iv_loading = $(R.id.iv_loading);
        iv_help = $(R.id.iv_help);
        rl_action_group = $(R.id.rl_group_action);
        iv_back = $(R.id.iv_back);
        tv_state = $(R.id.tv_state);
        tv_waiting_time = $(R.id.tv_waiting_time);
        ll_wait_time = $(R.id.ll_wait_time);
        tv_to_door_fee = $(R.id.tv_to_door_fee);
        tv_payment_send_order = $(R.id.tv_payment_send_order);
        tv_to_door_fee_more = $(R.id.tv_to_door_fee_more);
        rl_to_door_fee_more = $(R.id.rl_to_door_fee_more);
        tv_price = $(R.id.tv_price);
        tv_qi = $(R.id.tv_qi);
        ll_price_type_normal = $(R.id.ll_price_type_normal);
        ll_price_type_fixed_price = $(R.id.ll_price_type_fixed_price);
        tv_fixed_price = $(R.id.tv_fixed_price);
        tv_work = $(R.id.tv_work);
        tv_address = $(R.id.tv_address);
        tv_cancel_order = $(R.id.tv_cancel_order);
        tv_order_no = $(R.id.tv_order_no);
        tv_createtime = $(R.id.tv_createtime);
        tv_countdown = $(R.id.tv_countdown);
        rl_strat_time = $(R.id.rl_strat_time);
        rl_action = $(R.id.rl_action);
        tv_starttime = $(R.id.tv_starttime);
        rl_startinfo = $(R.id.rl_startinfo);
        rl_cancle_time = $(R.id.rl_cancle_time);
        rl_cancle_reason = $(R.id.rl_cancle_reason);
        tv_cancle_time = $(R.id.tv_cancle_time);
        tv_cancle_reason = $(R.id.tv_cancle_reason);
        tv_select = $(R.id.tv_select);
        rl_worker = $(R.id.rl_worker);
        rl_contact = $(R.id.rl_contact);
        tv_username = $(R.id.tv_username);
        tv_worker_price = $(R.id.tv_worker_price);
        tv_score = $(R.id.tv_score);
        tv_num = $(R.id.tv_num);
        tv_msg = $(R.id.tv_msg);
        tv_call = $(R.id.tv_call);
        profile_image = $(R.id.profile_image);
        srv_ratable = $(R.id.srv_ratable);
        rl_worker_click = $(R.id.rl_worker_click);
        tv_pay = $(R.id.tv_pay);
        tv_confus = $(R.id.tv_confus);
        tv_confirm = $(R.id.tv_confirm);
        tv_close_order = $(R.id.tv_close_order);
        tv_fixed_price_reject = $(R.id.tv_fixed_price_reject);
        tv_fixed_price_agree = $(R.id.tv_fixed_price_agree);
        ll_status_tips = $(R.id.ll_status_tips);
        tv_status_tips = $(R.id.tv_status_tips);
        tv_to_door_fee_tips = $(R.id.tv_to_door_fee_tips);
        ll_to_door_fee_tips = $(R.id.ll_to_door_fee_tips);
        rl_exception = $(R.id.rl_exception);
        tv_exception = $(R.id.tv_exception);
        rl_youhu = $(R.id.rl_youhu);
        rl_actual = $(R.id.rl_actual);
        tv_actual = $(R.id.tv_actual);
        tv_youhui = $(R.id.tv_youhui);
        tv_youhuijine = $(R.id.tv_youhuijine);
        iv_actual = $(R.id.iv_actual);
        tv_comment = $(R.id.tv_comment);
        tv_bill = $(R.id.tv_bill);
        tv_time = $(R.id.tv_time);
        tv_finishtime = $(R.id.tv_finishtime);
        tv_money = $(R.id.tv_money);
        rl_finish_time = $(R.id.rl_finish_time);
        rl_money = $(R.id.rl_money);
        tv_paymoney = $(R.id.tv_paymoney);
        tv_cert = $(R.id.tv_cert);
        rv_label = $(R.id.rv_label);
        rl_cert = $(R.id.rl_cert);

        rv_group = $(R.id.rv_group);
        iv_group_call = $(R.id.iv_group_call);
        iv_group_chat = $(R.id.iv_group_chat);
        rl_worker_group = $(R.id.rl_worker_group);
        tv_group_cancle = $(R.id.tv_group_cancle);
        tv_group_confuse = $(R.id.tv_group_confuse);
        tv_group_agree = $(R.id.tv_group_agree);
        tv_msg_1 = $(R.id.tv_msg_1);
        tv_msg_2 = $(R.id.tv_msg_2);
        tv_msg_3 = $(R.id.tv_msg_3);
        tv_group_1 = $(R.id.tv_group_1);
        tv_group_2 = $(R.id.tv_group_2);
        tv_group_3 = $(R.id.tv_group_3);

        // options1 is the index into reasonList of the chosen row; the cancel button is disabled
        // at once and only cancle's callbacks or the picker's cancel action enable it again.
        reasonPick = new OptionsPickerBuilder(this, (options1, option2, option3, v) -> {
            reason = reasonList.get(options1);
            tv_cancel_order.setEnabled(false);
            if (!isCancleing) {
                isCancleing = true;
                cancle();
            }
        }).setTitleText("请选择取消原因").setOnCancelClickListener(view -> {
            tv_cancel_order.setEnabled(true);
        }).build();
        // reasonList is declared further down but initialised when the activity is constructed, so
        // it is already filled when initView runs.
        reasonPick.setPicker(reasonList);
    }

    /**
     * The unread count is read only while a chat entry is visible; otherwise all six badges are
     * hidden, so a finished order shows no count even when messages are waiting.
     */
    public void initUnreadMsg() {
        if (iv_group_chat.getVisibility() == View.VISIBLE || rl_contact.getVisibility() == View.VISIBLE) {
            TIMConversation conversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,
                    chatId); //获取会话扩展实例
            long unreadMessageNum = conversation.getUnreadMessageNum();
            setMsg(unreadMessageNum);
        } else {
            tv_msg_1.setVisibility(View.GONE);
            tv_msg_2.setVisibility(View.GONE);
            tv_msg_3.setVisibility(View.GONE);

            tv_group_1.setVisibility(View.GONE);
            tv_group_2.setVisibility(View.GONE);
            tv_group_3.setVisibility(View.GONE);

        }
    }

    /**
     * Chooses a badge by digit count: 0 hides all, 7 shows tv_msg_1 and tv_group_1 with "7", 42
     * uses the two-digit badges with "42", and 150 shows "99+". A negative count also lands in the
     * last branch.
     */
    public void setMsg(long unreadMsg) {
        if (unreadMsg == 0) {
            tv_msg_1.setVisibility(View.GONE);
            tv_msg_2.setVisibility(View.GONE);
            tv_msg_3.setVisibility(View.GONE);

            tv_group_1.setVisibility(View.GONE);
            tv_group_2.setVisibility(View.GONE);
            tv_group_3.setVisibility(View.GONE);
        } else if (unreadMsg > 0 && unreadMsg < 10) {
            tv_msg_1.setVisibility(View.VISIBLE);
            tv_msg_2.setVisibility(View.GONE);
            tv_msg_3.setVisibility(View.GONE);

            tv_group_1.setVisibility(View.VISIBLE);
            tv_group_2.setVisibility(View.GONE);
            tv_group_3.setVisibility(View.GONE);

            tv_group_1.setText(unreadMsg + "");
            tv_msg_1.setText(unreadMsg + "");
        } else if (unreadMsg > 9 && unreadMsg < 100) {
            tv_msg_1.setVisibility(View.GONE);
            tv_msg_2.setVisibility(View.VISIBLE);
            tv_msg_3.setVisibility(View.GONE);
            tv_msg_2.setText(unreadMsg + "");

            tv_group_1.setVisibility(View.GONE);
            tv_group_2.setVisibility(View.VISIBLE);
            tv_group_3.setVisibility(View.GONE);
            tv_group_2.setText(unreadMsg + "");
        } else {
            tv_msg_1.setVisibility(View.GONE);
            tv_msg_2.setVisibility(View.GONE);
            tv_msg_3.setVisibility(View.VISIBLE);

            tv_group_1.setVisibility(View.GONE);
            tv_group_2.setVisibility(View.GONE);
            tv_group_3.setVisibility(View.VISIBLE);
            tv_msg_3.setText("99+");
            tv_group_3.setText("99+");
        }
    }

    @Override
    public void setListener() {
        // An empty listener still makes the loading image clickable, so taps on it are consumed
        // instead of reaching the views beneath while a load runs.
        iv_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DOrderDetailActivity.this.startActivity(DHelpActivity.class);
            }
        });

        // Shown instead of tv_comment for statuses 0602 and 0803; opens DMyEvaluateActivity for
        // this order.
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_money.setEnabled(false);
                Intent intent1 = new Intent(DOrderDetailActivity.this, DMyEvaluateActivity.class);
                intent1.putExtra("orderId", orderId);
                startActivity(intent1);
                rl_money.setEnabled(true);
            }
        });

        // Disables the button only while PopPay is built and shown, then re-enables it; the popup
        // is anchored at tv_pay.
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pay.setEnabled(false);
                showProgressDialog();
                new PopPay(DOrderDetailActivity.this, "{\"isUseRoll\": \"1\",\"orderId\": \"" + orderId + "\",\"userRollId\": \"\"}").show(tv_pay);
                tv_pay.setEnabled(true);
            }
        });

        // Posts UpdateData only after a load has filled status, then always posts
        // "refreshIncomplete" before finishing; onKeyDown posts the same two events for the
        // hardware back key.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isNotEmpty(status)) {
                    Log.e("数据", "DOrderDetailActivity iv_back: " + status);
                    UpdateData updateData = new UpdateData();
                    updateData.setStatus(status);
                    updateData.setVisitPayStatus(visitPayStatus);
                    EventBus.getDefault().post(updateData);
                }
                EventBus.getDefault().post("refreshIncomplete");
                finish();
            }
        });

        // PopCurrentMoney receives the fields of the last load; priceMoney is only refreshed when
        // priceType is "1".
        rl_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_money.setEnabled(false);
                new PopCurrentMoney(DOrderDetailActivity.this, orderId, "订单金额详情", modeName, priceType, status, priceMoney).show(rl_money);
                rl_money.setEnabled(true);
            }
        });

        // With actMoney "120.00" and visitFee "30", the price extra is displayCashNumber(150.00).
        // visitFee is forced to "0" in getData when missing, so the sum reduces to the base amount
        // then.
        tv_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isNotEmpty(invoiceId)) {
                    Intent intent4 = new Intent(DOrderDetailActivity.this, DInvoiceDetailActivity.class);
                    intent4.putExtra("invoiceId", invoiceId);
                    startActivity(intent4);
                } else {
                    Intent intent2 = new Intent(DOrderDetailActivity.this, DInvoiceActivity.class);
                    intent2.putExtra("orderNo", tv_order_no.getText().toString());
                    intent2.putExtra("orderId", orderId);
                    if (EmptyUtils.isNotEmpty(actMoney)) {
                        intent2.putExtra("price", DisplayUtil.displayCashNumber(new BigDecimal(actMoney).add(new BigDecimal(visitFee))));
                    } else {
                        intent2.putExtra("price", DisplayUtil.displayCashNumber(new BigDecimal(totalMoney).add(new BigDecimal(visitFee))));
                    }
                    startActivity(intent2);
                }
            }
        });

        // Opens the same reason picker as the other cancel paths, so a group cancel also ends in
        // cancle.
        tv_group_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonPick.show();
            }
        });

        // Both group buttons are disabled until confirmGroupResult's callbacks enable them, so
        // only one answer can be sent per request.
        tv_group_confuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_group_agree.setEnabled(false);
                tv_group_confuse.setEnabled(false);
                confirmGroupResult("false");
            }
        });

        tv_group_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_group_agree.setEnabled(false);
                tv_group_confuse.setEnabled(false);
                confirmGroupResult("true");
            }
        });

        // Visible only in the in-service statuses; passes isSend, priceType and priceMoney from
        // the last load to DWorkingActivity.
        tv_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_countdown.setEnabled(false);
                Intent intent1 = new Intent(DOrderDetailActivity.this, DWorkingActivity.class);
                intent1.putExtra("orderId", orderId);
                intent1.putExtra("isSend", isSend);
                intent1.putExtra("priceType", priceType);
                intent1.putExtra("priceMoney", priceMoney);
                startActivity(intent1);
                tv_countdown.setEnabled(true);
            }
        });

        // One worker opens DCommentActivity with that worker as JSON; several open
        // DServiceEvaluateActivity with the whole list; an empty list does nothing.
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isNotEmpty(workerDetailList)) {
                    if (workerDetailList.size() == 1) {
                        Intent intent2 = new Intent(DOrderDetailActivity.this, DCommentActivity.class);
                        intent2.putExtra("orderId", orderId);
                        intent2.putExtra("workerInfo", GsonUtil.parseBeanToJson(workerDetailList.get(0)));
                        startActivity(intent2);
                    } else {
                        Intent activity = new Intent(DOrderDetailActivity.this, DServiceEvaluateActivity.class);
                        activity.putExtra("orderId", orderId);
                        activity.putExtra("ServiceEvalute", GsonUtil.parseBeanToJson(workerDetailList));
                        startActivity(activity);
                    }
                }
            }
        });

        // Sends ifAgree true; the button stays disabled until action's callbacks re-enable both
        // confirm buttons.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_confirm.setEnabled(false);
                //确认服务结果
                action("true");
            }
        });

        // Tapping the status line opens PopRate for this order anchored at tv_state.
        tv_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_state.setEnabled(false);
                new PopRate(DOrderDetailActivity.this, orderId).show(tv_state);
                tv_state.setEnabled(true);
            }
        });

        // Sends ifAgree false through the same action request as tv_confirm.
        tv_confus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_confus.setEnabled(false);
                //确认服务结果
                action("false");
            }
        });

        // Opens DCheckPhotoActivity with the order id; shown from status 1001 onward.
        rl_startinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_startinfo.setEnabled(false);
                Intent intent = new Intent(DOrderDetailActivity.this, DCheckPhotoActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                rl_startinfo.setEnabled(true);
            }
        });

        // Unlike tv_call, this opens PopCall directly without first calling addCalling;
        // requestPermission returns before the user answers.
        iv_group_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
                iv_group_call.setEnabled(false);
                popCall = new PopCall(DOrderDetailActivity.this, calleeId, orderId, privatePhone);
                popCall.show(iv_group_call);
                iv_group_call.setEnabled(true);
            }
        });

        // checkIMLogin runs first, then a C2C ChatInfo built from chatName and chatId goes to
        // DChatActivity as JSON.
        iv_group_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_group_chat.setEnabled(false);
                checkIMLogin();
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setChatName(chatName);
                chatInfo.setId(chatId);
                chatInfo.setType(TIMConversationType.C2C);

                Intent intent = new Intent(DOrderDetailActivity.this, DChatActivity.class);
                intent.putExtra("chatStr", GsonUtil.parseBeanToJson(chatInfo));
                startActivity(intent);
                iv_group_chat.setEnabled(true);
            }
        });

        // getPhone is asynchronous, so the button is enabled again right away here and once more
        // in getPhone's callbacks.
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
                tv_call.setEnabled(false);
                getPhone();
                tv_call.setEnabled(true);
            }
        });

        // Same chat launch as iv_group_chat, used when the single-worker contact row is visible.
        tv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_msg.setEnabled(false);
                checkIMLogin();
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setChatName(chatName);
                chatInfo.setId(chatId);
                chatInfo.setType(TIMConversationType.C2C);

                Intent intent = new Intent(DOrderDetailActivity.this, DChatActivity.class);
                intent.putExtra("chatStr", GsonUtil.parseBeanToJson(chatInfo));
                startActivity(intent);
                tv_msg.setEnabled(true);
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * The update events are posted on every back press, even when the press is consumed. While
     * popCall is showing the method returns true, so the press does not finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (EmptyUtils.isNotEmpty(status)) {
                Log.e("数据", "DOrderDetailActivity KEYCODE_BACK: " + status);
                UpdateData updateData = new UpdateData();
                updateData.setStatus(status);
                updateData.setVisitPayStatus(visitPayStatus);
                EventBus.getDefault().post(updateData);
            }
            EventBus.getDefault().post("refreshIncomplete");
            if (EmptyUtils.isNotEmpty(popCall)) {
                if (popCall.isShowing()) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                if (EmptyUtils.isEmpty(popCall)) {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Set by getPhone and by iv_group_call; onKeyDown checks whether it is showing.
     */
    private PopCall popCall;

    /**
     * callerId carries the worker's id and calleeId the user's id. user is loaded in doBusiness,
     * so that must run before a call. Only code "0" with a non-empty data field opens PopCall;
     * other codes show the server message.
     */
    public void getPhone() {
        AppApi.getInstance().addCalling("{\"callerId\": \"" + calleeId + "\",\"calleeId\": \"" + user.getUserId() + "\",\"orderId\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "data"))) {
                        popCall = new PopCall(DOrderDetailActivity.this, calleeId, orderId, privatePhone);
                        popCall.show(tv_call);
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                tv_call.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_call.setEnabled(true);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    /**
     * Registers for EventBus only once even if called again, loads the saved User JSON from the
     * "load_cache" preferences, and posts PopDismiss("").
     */
    @Override
    public void doBusiness(Context mContext) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //获取配置数据
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("load_cache", Context.MODE_PRIVATE);
        String user_str = sharedPreferences.getString("User", "");
        user = GsonUtil.parseJsonToBean(user_str, User.class);

        EventBus.getDefault().post(new PopDismiss(""));
    }

    /**
     * Any socket message shows the notice popup anchored at iv_back and reloads the order, since
     * it may have changed status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, iv_back);
        getData();
    }

    //选择原因拾取器数据
    List<String> reasonList = new ArrayList<>(Arrays.asList(
            "内容发布有误，需重新发单",
            "施工计划更改",
            "师傅沟通后不符合，需重新发单",
            "师傅未上门",
            "师傅未沟通",
            "其他"
    ));
    /**
     * Concatenated into the cancel request body as is; set only by the picker.
     */
    String reason;

    /**
     * Both go in one request with code 1002, and requestPermissions returns immediately. Callers go
     * on to the call popup whether or not the permission has been granted yet.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 1002);
        }
    }

    /**
     * Only three string events act here: "hasNewImMsg" recounts unread badges, "dismissPayDialog"
     * hides the progress dialog, and "refreshDetail" reloads; any other string is ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (event.equals("hasNewImMsg")) {//有新的IM消息
            initUnreadMsg();
        }
        if (event.equals("dismissPayDialog")) {
            dismissProgressDialog();
        }
        if (event.equals("refreshDetail")) {
            getData();
        }
    }

    String privatePhone;
    /**
     * Starts empty so back, key and destroy skip UpdateData until a load has filled it.
     */
    private String status = "";
    private String priceType;
    private String duringTime = "";
    private String priceMoney;
    /**
     * Forced to "0" in getData when missing or "null", so the BigDecimal sum in tv_bill and the
     * "￥" label always get a number.
     */
    private String visitFee;
    private String visitPayStatus;
    /**
     * Index of the worker marked as receiver for status 0901; the loop keeps the last match and
     * leaves the previous value when none is marked.
     */
    int receiver = 0;

    /**
     * Reloads every time the activity returns to the front, so screens opened from here (work,
     * payment, comment) are reflected without an explicit event.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
        getData();
    }

    /**
     * Only events for this orderId act. "weixin" checks the WeChat client via ShareSDK, fills
     * payReq from the params JSON and starts weChatPay; "alipay" checks the Alipay app, stores
     * params and starts aliPay; "balencePaySuccess" routes to comment like tv_comment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThreePay pay) {
        if (pay.getPayChannel().equals("weixin") && orderId.equals(pay.getOrderId())) {
            if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                ToastDialogNoTitle toastDialog = new ToastDialogNoTitle(DOrderDetailActivity.this, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View v) {
                    }
                });
                toastDialog.show();
            } else {
                // payReq is one shared field; every field is overwritten here just before the
                // sending thread starts.
                payReq.appId = BaseApplication.WXAPPID;
                payReq.partnerId = GsonUtil.getFieldValue(pay.getParams(), "partnerid");
                payReq.prepayId = GsonUtil.getFieldValue(pay.getParams(), "prepayid");
                payReq.packageValue = GsonUtil.getFieldValue(pay.getParams(), "package");
                payReq.nonceStr = GsonUtil.getFieldValue(pay.getParams(), "noncestr");
                payReq.timeStamp = GsonUtil.getFieldValue(pay.getParams(), "timestamp");
                payReq.sign = GsonUtil.getFieldValue(pay.getParams(), "sign");
                new weChatPay().start();
            }
        }
        if (pay.getPayChannel().equals("alipay") && orderId.equals(pay.getOrderId())) {
            if (IsInstallWeChatOrAliPay.checkAliPayInstalled(DOrderDetailActivity.this)) {
                aliPayParams = pay.getParams();
                new aliPay().start();
            } else {
                ToastDialogNoTitle toastDialog = new ToastDialogNoTitle(DOrderDetailActivity.this, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View v) {
                    }
                });
                toastDialog.show();
            }
        }
        // Balance payment needs no external app, so it goes straight to the comment screen: one
        // worker opens DCommentActivity, several open DServiceEvaluateActivity.
        if (pay.getPayChannel().equals("balencePaySuccess") && orderId.equals(pay.getOrderId())) {
            if (EmptyUtils.isNotEmpty(workerDetailList)) {
                if (workerDetailList.size() == 1) {
                    Intent intent2 = new Intent(DOrderDetailActivity.this, DCommentActivity.class);
                    intent2.putExtra("orderId", orderId);
                    intent2.putExtra("workerInfo", GsonUtil.parseBeanToJson(workerDetailList.get(0)));
                    startActivity(intent2);
                } else {
                    Intent activity = new Intent(DOrderDetailActivity.this, DServiceEvaluateActivity.class);
                    activity.putExtra("orderId", orderId);
                    activity.putExtra("ServiceEvalute", GsonUtil.parseBeanToJson(workerDetailList));
                    startActivity(activity);
                }
            }
        }
    }

    /**
     * Written on the main thread just before aliPay starts; the thread reads it once when calling
     * payV2.
     */
    String aliPayParams;

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on this separate thread.
     * Looper.prepare gives the thread a Looper. The result is handled on the UI thread, and the
     * looper is quit before Looper.loop, so Looper.loop returns and the thread ends.
     */
    public class aliPay extends Thread {

        @Override
        public void run() {
            Looper.prepare();
            PayTask alipay = new PayTask(DOrderDetailActivity.this);
            // The result map is wrapped in PayResult and only status "9000" is acted on; any other
            // result returns without a message.
            Map<String, String> result = alipay.payV2(aliPayParams, true);

            PayResult payResult = new PayResult(result);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                runOnUiThread(() -> {
                    showToast("支付成功");
                    getData();
                });
            }

            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Builds the WeChat API object, registers the app id and sends payReq off the main thread; the
     * payment outcome is not handled in this class.
     */
    public class weChatPay extends Thread {

        @Override
        public void run() {
            IWXAPI api = WXAPIFactory.createWXAPI(DOrderDetailActivity.this, BaseApplication.WXAPPID);
            api.registerApp(BaseApplication.WXAPPID);
            api.sendReq(payReq);
        }
    }

    /**
     * Filled by the ThreePay handler and read by weChatPay.
     */
    PayReq payReq = new PayReq();

    /**
     * Pauses Glide loads while hidden; onResume resumes them before reloading.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    /**
     * Activity.startActivity(Intent) calls this method, so every launch from this class passes
     * CheckDoubleUtil; when checkDoubleClick returns false the intent is dropped without notice.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Shows the loading image and progress dialog, requests the order, then rebuilds the screen.
     * Each status block below sets its own visibilities, so a new status must hide every view the
     * earlier state showed.
     */
    public void getData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_loading.setVisibility(View.VISIBLE);
            }
        });
        showProgressDialog();
        AppApi.getInstance().getOrder("{\"orderId\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    // Price-change tips and buttons are hidden at the start of every load;
                    // ifHasApplyFixedPrice shows them again only while a change is pending.
                    ll_status_tips.setVisibility(View.GONE);
                    String data = GsonUtil.getFieldValue(s, "data");

                    if (EmptyUtils.isNotEmpty(data)) {
                        tv_fixed_price_reject.setVisibility(View.GONE);
                        tv_fixed_price_agree.setVisibility(View.GONE);
                        status = GsonUtil.getFieldValue(data, "status");
                        visitPayStatus = GsonUtil.getFieldValue(data, "visitPayStatus");
                        priceType = GsonUtil.getFieldValue(data, "priceType");
                        // priceType "1" shows the fixed-price block and refreshes priceMoney; "0"
                        // shows startPrice instead and leaves priceMoney as it was.
                        if ("1".equals(priceType)) {
                            priceMoney = GsonUtil.getFieldValue(data, "priceMoney");
                            tv_fixed_price.setText("一口价￥" + DisplayUtil.NumFormat(priceMoney));
                            ll_price_type_fixed_price.setVisibility(View.VISIBLE);
                            ll_price_type_normal.setVisibility(View.GONE);
                        } else if ("0".equals(priceType)) {
                            tv_price.setText(DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "startPrice")));
                            ll_price_type_normal.setVisibility(View.VISIBLE);
                        }

                        duringTime = GsonUtil.getFieldValue(data, "duringTime");
                        tv_work.setText((GsonUtil.getFieldValue(data, "categoryName")));
                        tv_address.setText(GsonUtil.getFieldValue(data, "address"));
                        tv_order_no.setText(GsonUtil.getFieldValue(data, "orderNo"));
                        createTime = GsonUtil.getFieldValue(data, "createTime");
                        tv_createtime.setText(createTime);
                        totalMoney = DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "totalPrice"));

                        // orderType "0" hides the visiting-time row; the text is still set so it
                        // is correct if a later load shows the row.
                        String orderType = GsonUtil.getFieldValue(data, "orderType");
                        if (orderType.equals("0")) {
                            tv_time.setVisibility(View.GONE);
                        } else {
                            tv_time.setVisibility(View.VISIBLE);
                        }
                        tv_time.setText("上门时间 " + GsonUtil.getFieldValue(data, "startTime"));

                        String latitude = GsonUtil.getFieldValue(data, "latitude");
                        String longitude = GsonUtil.getFieldValue(data, "longitude");

                        privatePhone = GsonUtil.getFieldValue(data, "privatePhone");
                        modeName = GsonUtil.getFieldValue(data, "modeName");

                        // The list is cleared before refilling so repeated loads do not append the
                        // same workers twice.
                        String workerList = GsonUtil.getFieldValue(data, "workerList");
                        if (EmptyUtils.isNotEmpty(workerDetailList)) {
                            workerDetailList.clear();
                        }
                        if (EmptyUtils.isNotEmpty(workerList)) {
                            workerDetailList.addAll(GsonUtil.jsonToArrayList(workerList, WorkerDetail.class));
                            if (workerDetailList.size() != 0) {
                                // Single-worker layout: the rl_worker card is filled from the
                                // first entry and the group list is hidden.
                                if (workerDetailList.size() == 1) {//单师傅
                                    rl_worker.setVisibility(View.VISIBLE);
                                    rl_worker_click.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // For a non-zero orderType the start time is parsed to
                                            // epoch seconds, for example 1700000000000 ms becomes
                                            // "1700000000". If DisplayUtil.getGapMinutes of now
                                            // and that value exceeds 60 the tap does nothing. A
                                            // parse failure passes "" on.
                                            String startTime = "";
                                            if (isFinish.equals("false")) {
                                                if (!orderType.equals("0")) {
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    try {
                                                        Date date = format.parse(GsonUtil.getFieldValue(data, "startTime"));
                                                        startTime = date.getTime() / 1000 + "";
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (DisplayUtil.getGapMinutes(DisplayUtil.getTime(), startTime) > 60) {
                                                        return;
                                                    }
                                                }
                                                Intent intent1 = new Intent(DOrderDetailActivity.this, DWaitingService.class);
                                                intent1.putExtra("WorkerDetail", GsonUtil.parseBeanToJson(workerDetailList.get(0)));
                                                intent1.putExtra("latitude", latitude);
                                                intent1.putExtra("longitude", longitude);
                                                // The showSoon extra is added only for 0201 and
                                                // 0301.
                                                if (status.equals("0201") || status.equals("0301")) {
                                                    intent1.putExtra("showSoon", "1");
                                                }
                                                startActivity(intent1);
                                            }
                                        }
                                    });
                                    rl_worker_group.setVisibility(View.GONE);

                                    if (EmptyUtils.isNotEmpty(workerDetailList.get(0).getAvatarId())) {
                                        // Glide refuses to start a load for a destroyed activity,
                                        // and this callback can arrive after the activity is gone.
                                        if (!isDestroyed()) { //super.isDestroyed() Android 4.2（17以上使用，17以下无法使用）
                                            Glide.with(DOrderDetailActivity.this).load(AppApi.url + "/common/getImage?fileId=" + workerDetailList.get(0).getAvatarId()).into(profile_image);
                                        } else {
                                            Log.i(TAG, "Picture loading failed,activity is Destroyed");
                                        }
                                    }
                                    profile_image.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent_detail = new Intent(DOrderDetailActivity.this, DMasterDetailActivity.class);
                                            intent_detail.putExtra("orderId", orderId);
                                            intent_detail.putExtra("canCall", "true");
                                            intent_detail.putExtra("isFinish", isFinish);
                                            intent_detail.putExtra("workerId", workerDetailList.get(0).getWorkerId());
                                            intent_detail.putExtra("privatePhone", privatePhone);
                                            intent_detail.putExtra("chatName", workerDetailList.get(0).getName());
                                            intent_detail.putExtra("chatId", workerDetailList.get(0).getMessageAccount());
                                            startActivity(intent_detail);
                                        }
                                    });

                                    // The single worker becomes the chat and call target for the
                                    // contact buttons.
                                    chatName = workerDetailList.get(0).getName();
                                    chatId = workerDetailList.get(0).getMessageAccount();
                                    calleeId = workerDetailList.get(0).getWorkerId();

                                    tv_username.setText(workerDetailList.get(0).getName());
                                    // For fixed-price orders the card and tv_price both show
                                    // priceMoney; otherwise the card shows the worker's start
                                    // price followed by "起".
                                    if ("1".equals(priceType)) {
                                        tv_price.setText(DisplayUtil.NumFormat(priceMoney));
                                        tv_worker_price.setText("一口价￥" + DisplayUtil.NumFormat(priceMoney));
                                    } else if ("0".equals(priceType)) {
                                        tv_worker_price.setText("￥" + DisplayUtil.NumFormat(workerDetailList.get(0).getStartPrice()) + "起");
                                    }
                                    tv_num.setText(workerDetailList.get(0).getCompleteOrderCount() + "单");
                                    tv_score.setText(workerDetailList.get(0).getRankScore());

                                    //设置评分
                                    String rankScore = workerDetailList.get(0).getRankScore();
                                    // Whole scores map to half-step rate units: "4.0" or "4" gives
                                    // 4.0 × 2 = 8. Other strings go through star_Number, and only
                                    // "1.5", "2.5", "3.5" and "4.5" are matched, giving 3, 5, 7
                                    // and 9; anything else leaves the rating unchanged.
                                    if (rankScore.equals("1.0") || rankScore.equals("2.0") || rankScore.equals("3.0") || rankScore.equals("4.0") || rankScore.equals("5.0")) {
                                        int rate = (int) (Double.parseDouble(rankScore) * 2.0);
                                        srv_ratable.setRate(rate);
                                    } else if (rankScore.equals("1") || rankScore.equals("2") || rankScore.equals("3") || rankScore.equals("4") || rankScore.equals("5")) {
                                        int rate = (int) (Double.parseDouble(rankScore) * 2.0);
                                        srv_ratable.setRate(rate);
                                    } else {
                                        String star_number = star_Number(rankScore);
                                        switch (star_number) {
                                            case "1.5":
                                                srv_ratable.setRate(3);
                                                break;
                                            case "2.5":
                                                srv_ratable.setRate(5);
                                                break;
                                            case "3.5":
                                                srv_ratable.setRate(7);
                                                break;
                                            case "4.5":
                                                srv_ratable.setRate(9);
                                                break;
                                        }
                                    }

                                    //设置证书
                                    List<WorkerDetail.CertificateList> certificateList = new ArrayList<>();
                                    if (EmptyUtils.isNotEmpty(workerDetailList.get(0)) && EmptyUtils.isNotEmpty(workerDetailList.get(0).getCertificateList())) {
                                        certificateList.addAll(workerDetailList.get(0).getCertificateList());
                                    }
                                    if (certificateList.size() > 0) {
                                        rl_cert.setVisibility(View.VISIBLE);
                                        tv_cert.setText(certificateList.get(0).getName());
                                    } else {
                                        rl_cert.setVisibility(View.GONE);
                                    }

                                    // Category labels wrap in a FlowLayoutManager; each item view
                                    // is scaled by AutoUtils.autoSize when created.
                                    List<WorkerDetail.CategoryList> categoryLists = new ArrayList<>();
                                    categoryLists.addAll(workerDetailList.get(0).getCategoryList());

                                    rv_label.setLayoutManager(new FlowLayoutManager(DOrderDetailActivity.this, false));
                                    rv_label.setAdapter(new CommonAdapter<WorkerDetail.CategoryList>(DOrderDetailActivity.this, R.layout.d_order_label_listitem, categoryLists) {
                                        @Override
                                        protected void convert(ViewHolder holder, WorkerDetail.CategoryList o, int position) {
                                            holder.setText(R.id.tv_label, o.getName());
                                        }

                                        @Override
                                        public void onViewHolderCreated(ViewHolder holder, View itemView) {
                                            AutoUtils.autoSize(itemView);
                                            super.onViewHolderCreated(holder, itemView);
                                        }
                                    });
                                } else { //多师傅
                                    // The loop keeps the last worker whose ifReceiver is "true" as
                                    // chat and call target; with none marked, chatName, chatId and
                                    // calleeId keep their earlier values.
                                    rl_worker.setVisibility(View.GONE);

                                    rl_worker_group.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < workerDetailList.size(); i++) {
                                        if (workerDetailList.get(i).getIfReceiver().equals("true")) {
                                            chatName = workerDetailList.get(i).getName();
                                            chatId = workerDetailList.get(i).getMessageAccount();
                                            calleeId = workerDetailList.get(i).getWorkerId();
                                        }
                                    }
                                    rv_group.setLayoutManager(new LinearLayoutManager(DOrderDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                                    // Binds every worker of the group; the receiver's name gets
                                    // the "(发起人)" suffix.
                                    rv_group.setAdapter(new CommonAdapter<WorkerDetail>(DOrderDetailActivity.this, R.layout.d_group_detail_listitem, workerDetailList) {
                                        @Override
                                        protected void convert(ViewHolder holder, WorkerDetail results, int position) {
                                            if (results.getIfReceiver().equals("false")) {
                                                holder.setText(R.id.tv_username, results.getName());
                                            } else {
                                                holder.setText(R.id.tv_username, results.getName() + " (发起人)");
                                            }
                                            holder.setText(R.id.tv_worker_price, "￥" + DisplayUtil.NumFormat(results.getStartPrice()) + "起");

                                            // Same one-hour gate as the single-worker card, but
                                            // opens DWaitingService with the row's own worker.
                                            holder.setOnClickListener(R.id.rl_worker, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String startTime = "";
                                                    if (isFinish.equals("false")) {
                                                        if (!orderType.equals("0")) {
                                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            try {
                                                                Date date = format.parse(GsonUtil.getFieldValue(data, "startTime"));
                                                                startTime = date.getTime() / 1000 + "";
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (DisplayUtil.getGapMinutes(DisplayUtil.getTime(), startTime) > 60) {
                                                                return;
                                                            }
                                                        }

                                                        Intent intent1 = new Intent(DOrderDetailActivity.this, DWaitingService.class);
                                                        intent1.putExtra("WorkerDetail", GsonUtil.parseBeanToJson(results));
                                                        intent1.putExtra("latitude", latitude);
                                                        intent1.putExtra("longitude", longitude);
                                                        if (status.equals("0201") || status.equals("0301")) {
                                                            intent1.putExtra("showSoon", "1");
                                                        }
                                                        startActivity(intent1);
                                                    }

                                                }
                                            });

                                            holder.setOnClickListener(R.id.profile_image, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent_detail = new Intent(DOrderDetailActivity.this, DMasterDetailActivity.class);
                                                    intent_detail.putExtra("orderId", orderId);
                                                    // The canCall extra carries the row's ifReceiver
                                                    // string, so only the receiver is marked callable.
                                                    intent_detail.putExtra("canCall", results.getIfReceiver());//IfReceiver = true 为发起人
                                                    intent_detail.putExtra("isFinish", isFinish);
                                                    intent_detail.putExtra("workerId", results.getWorkerId());
                                                    intent_detail.putExtra("privatePhone", privatePhone);
                                                    intent_detail.putExtra("chatName", results.getName());
                                                    intent_detail.putExtra("chatId", results.getMessageAccount());
                                                    startActivity(intent_detail);
                                                }
                                            });

                                            String rankScore = results.getRankScore();
                                            holder.setText(R.id.tv_score, rankScore);
                                            holder.setText(R.id.tv_num, results.getCompleteOrderCount() + "单");

                                            if (EmptyUtils.isNotEmpty(results.getAvatarId())) {
                                                Glide.with(DOrderDetailActivity.this).load(AppApi.url + "/common/getImage?fileId=" + results.getAvatarId()).into((ImageView) holder.getView(R.id.profile_image));
                                            }

                                            List<WorkerDetail.CertificateList> certificateList = new ArrayList<>();
                                            certificateList.addAll(results.getCertificateList());

                                            if (certificateList.size() > 0) {
                                                holder.setVisible(R.id.rl_cert, true);
                                                holder.setText(R.id.tv_cert, certificateList.get(0).getName());
                                            } else {
                                                holder.setVisible(R.id.rl_cert, false);
                                            }

                                            // Here only the ".0" forms map directly; every other
                                            // string, including a bare "3", goes through
                                            // star_Number and the four half-step cases.
                                            StarRatingView srv_ratable = holder.getView(R.id.srv_ratable);
                                            if (rankScore.equals("1.0") || rankScore.equals("2.0") || rankScore.equals("3.0") || rankScore.equals("4.0") || rankScore.equals("5.0")) {
                                                int rate = (int) (Double.parseDouble(rankScore) * 2.0);
                                                srv_ratable.setRate(rate);
                                            } else {
                                                String star_number = star_Number(rankScore);
                                                switch (star_number) {
                                                    case "1.5":
                                                        srv_ratable.setRate(3);
                                                        break;
                                                    case "2.5":
                                                        srv_ratable.setRate(5);
                                                        break;
                                                    case "3.5":
                                                        srv_ratable.setRate(7);
                                                        break;
                                                    case "4.5":
                                                        srv_ratable.setRate(9);
                                                        break;
                                                }
                                            }

                                            // Each row builds a fresh label adapter on every bind,
                                            // so recycled rows show their own worker's categories.
                                            RecyclerView rv_label = holder.getView(R.id.rv_label);
                                            List<WorkerDetail.CategoryList> categoryLists = new ArrayList<>();
                                            categoryLists.addAll(results.getCategoryList());
                                            rv_label.setLayoutManager(new FlowLayoutManager(DOrderDetailActivity.this, false));
                                            rv_label.setAdapter(new CommonAdapter<WorkerDetail.CategoryList>(DOrderDetailActivity.this, R.layout.d_order_label_listitem, categoryLists) {
                                                @Override
                                                protected void convert(ViewHolder holder, WorkerDetail.CategoryList o, int position) {
                                                    holder.setText(R.id.tv_label, o.getName());
                                                }

                                                @Override
                                                public void onViewHolderCreated(ViewHolder holder, View itemView) {
                                                    AutoUtils.autoSize(itemView);
                                                    super.onViewHolderCreated(holder, itemView);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onViewHolderCreated(ViewHolder holder, View itemView) {
                                            AutoUtils.autoSize(itemView);
                                            super.onViewHolderCreated(holder, itemView);
                                        }
                                    });
                                }
                            } else {
                                // An empty worker array hides both the single and group worker
                                // cards.
                                rl_worker.setVisibility(View.GONE);
                                rl_worker_group.setVisibility(View.GONE);
                            }
                        }

                        visitFee = GsonUtil.getFieldValue(data, "visitFee");
                        // Example: a missing visitFee shows "￥0" and adds 0 in tv_bill.
                        if (EmptyUtils.isEmpty(visitFee) || "null".equalsIgnoreCase(visitFee)) {
                            visitFee = "0";
                        }
                        String visitFeeModeName = GsonUtil.getFieldValue(data, "visitFeeModeName");
                        // This local shadows the field with the same value; the popup lambda
                        // captures these locals, so it shows this load's fee data.
                        String visitPayStatus = GsonUtil.getFieldValue(data, "visitPayStatus");
                        String visitPayTime = GsonUtil.getFieldValue(data, "visitPayTime");

                        tv_to_door_fee.setText("￥" + visitFee);
                        rl_to_door_fee_more.setOnClickListener(view -> new PopToDoorFeeDetail(DOrderDetailActivity.this, orderId, visitFee, visitFeeModeName, visitPayStatus, visitPayTime).show(rl_to_door_fee_more));

                        //待接单状态
                        if (status.equals("0101")) {
                            isAccept = false;
                            isFinish = "false";

                            ll_wait_time.setVisibility(View.VISIBLE);
                            tv_state.setText("派单中，请等待师傅接单");

                            // Paid fee with a pay time: waitTime is seeded from the elapsed
                            // seconds, the one-second timer starts once, and any running payment
                            // countdown stops.
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "visitPayTime"))) {
                                if ("1".equals(visitPayStatus)) {
                                    waitTime = TimeUtil.elapsedSecond(GsonUtil.getFieldValue(data, "visitPayTime"));
                                    if (!waitTimerRun) {
                                        waitTimerRun = true;
                                        timer.schedule(task, 0, 1000);
                                    }
                                    closeToDoPaidWaitTimeimer();
                                }
                            }

                            // Unpaid fee: the wait row is hidden, the countdown to overTime starts
                            // once, and the pay button appears. Cancelling here needs only a
                            // confirm dialog, which calls cancleOrder without a reason.
                            if ("0".equals(visitPayStatus)) {
                                ll_wait_time.setVisibility(View.GONE);
                                tv_state.setText("待支付上门费");
                                overTime = TimeUtil.addMinute(createTime, 15);
                                if (!toDoPaidTimerRun) {
                                    toDoPaidTimerRun = true;
                                    toDoPaidTimer.schedule(toDoPaidTask, 0, 1000);
                                }

                                tv_payment_send_order.setVisibility(View.VISIBLE);
                                tv_payment_send_order.setOnClickListener(view -> {
                                    if (isLogin()) {
                                        // isUseRoll is "0" here, while the order payment popups
                                        // send "1"; users not logged in are sent to DLoginActivity
                                        // instead.
                                        new PopToDoorFeePay(DOrderDetailActivity.this, null, "{\"isUseRoll\": \"0\",\"orderId\": \"" + orderId + "\",\"userRollId\": \"\"}").show(tv_payment_send_order);
                                    } else {
                                        showToast("请先登录");
                                        startActivity(DLoginActivity.class);
                                    }
                                });
                                tv_cancel_order.setOnClickListener(view -> {
                                    new ToastDialogNoInfo(DOrderDetailActivity.this, "支付后将会立刻为您派单匹配师傅，确定要取消订单吗？", "暂不取消", "确定取消", view1 -> {
                                        tv_cancel_order.setEnabled(true);
                                    }, view1 -> {
                                        tv_cancel_order.setEnabled(false);
                                        cancleOrder();
                                    }).show();
                                });

                            } else {
                                // Paid fee: the same cancel flow with a different confirm text;
                                // either way the listener is replaced on each load.
                                tv_cancel_order.setOnClickListener(view -> {
                                    new ToastDialogNoInfo(DOrderDetailActivity.this, "正在为您匹配师傅，确定要取消吗？", "暂不取消", "确定取消", view1 -> {
                                        tv_cancel_order.setEnabled(true);
                                    }, view1 -> {
                                        tv_cancel_order.setEnabled(false);
                                        cancleOrder();
                                    }).show();
                                });

                            }
                            tv_cancel_order.setText("取消订单");

                            rl_action.setVisibility(View.VISIBLE);

                            tv_cancel_order.setVisibility(View.VISIBLE);
                            rl_cancle_reason.setVisibility(View.GONE);
                            rl_cancle_time.setVisibility(View.GONE);
                            rl_startinfo.setVisibility(View.GONE);
                            rl_worker.setVisibility(View.GONE);
                            rl_exception.setVisibility(View.GONE);

                            tv_confus.setVisibility(View.GONE);
                            tv_confirm.setVisibility(View.GONE);
                            tv_close_order.setVisibility(View.GONE);
                            tv_countdown.setVisibility(View.GONE);
                            rl_strat_time.setVisibility(View.GONE);
                            rl_finish_time.setVisibility(View.GONE);
                            rl_money.setVisibility(View.GONE);
                            tv_pay.setVisibility(View.GONE);
                            tv_paymoney.setVisibility(View.GONE);

                            tv_comment.setVisibility(View.GONE);
                            tv_bill.setVisibility(View.GONE);
                            tv_select.setVisibility(View.GONE);

                            rl_action_group.setVisibility(View.GONE);
                        }

                        // Closed states stop both timers and show cancel reason and time; the
                        // paid-fee tip appears only for 0701 and 0702.
                        if (status.equals("0701") || status.equals("0702") || status.equals("0703")) {
                            tv_state.setText("订单关闭");
                            rl_action.setVisibility(View.GONE);

                            rl_cancle_reason.setVisibility(View.VISIBLE);
                            rl_cancle_time.setVisibility(View.VISIBLE);

                            isFinish = "true";

                            tv_cancle_reason.setText(GsonUtil.getFieldValue(data, "cancelReason"));
                            tv_cancle_time.setText(GsonUtil.getFieldValue(data, "transactionTime"));

                            rl_startinfo.setVisibility(View.GONE);
                            rl_exception.setVisibility(View.GONE);
                            tv_confus.setVisibility(View.GONE);
                            tv_confirm.setVisibility(View.GONE);
                            tv_close_order.setVisibility(View.GONE);
                            tv_select.setVisibility(View.GONE);
                            tv_countdown.setVisibility(View.GONE);
                            rl_strat_time.setVisibility(View.GONE);
                            rl_finish_time.setVisibility(View.GONE);
                            rl_money.setVisibility(View.GONE);
                            tv_pay.setVisibility(View.GONE);
                            tv_paymoney.setVisibility(View.GONE);
                            tv_comment.setVisibility(View.GONE);
                            tv_bill.setVisibility(View.GONE);
                            rl_action_group.setVisibility(View.GONE);

                            if (status.equals("0703")) {
                                rl_contact.setVisibility(View.GONE);
                            }

                            closeUpdateWaitTimer();
                            closeToDoPaidWaitTimeimer();
                            ll_wait_time.setVisibility(View.GONE);

                            if ((status.equals("0701") || status.equals("0702")) && EmptyUtils.isNotEmpty(visitPayStatus) && "1".equals(visitPayStatus)) {
                                ll_to_door_fee_tips.setVisibility(View.VISIBLE);
                                tv_to_door_fee_tips.setVisibility(View.VISIBLE);
                            }
                        }

                        // 1001 shows both service-confirm buttons and tv_close_order. Closing
                        // needs the confirm dialog and then the reason picker, which calls cancle.
                        // ifHasApplyFixedPrice may then hide the confirm buttons.
                        if (status.equals("1001")) {
                            tv_state.setText("开工申请中");
                            isAccept = true;

                            tv_select.setVisibility(View.GONE);
                            rl_action.setVisibility(View.VISIBLE);
                            tv_cancel_order.setVisibility(View.GONE);
                            rl_cancle_reason.setVisibility(View.GONE);
                            rl_cancle_time.setVisibility(View.GONE);
                            rl_exception.setVisibility(View.GONE);

                            isFinish = "false";
                            rl_startinfo.setVisibility(View.VISIBLE);
                            rl_action_group.setVisibility(View.GONE);

                            tv_confus.setVisibility(View.VISIBLE);
                            tv_confirm.setVisibility(View.VISIBLE);
                            tv_close_order.setVisibility(View.VISIBLE);
                            tv_countdown.setVisibility(View.GONE);
                            rl_strat_time.setVisibility(View.GONE);
                            rl_finish_time.setVisibility(View.GONE);
                            rl_money.setVisibility(View.GONE);
                            tv_pay.setVisibility(View.GONE);
                            tv_paymoney.setVisibility(View.GONE);
                            tv_comment.setVisibility(View.GONE);
                            tv_bill.setVisibility(View.GONE);

                            tv_close_order.setOnClickListener(view -> new ToastDialogNoInfo(DOrderDetailActivity.this, "取消订单后，上门费用不退，请确认取消。如果您有任何问题，请联系客服解决。", "暂不取消", "确定取消", view1 -> {
                                tv_cancel_order.setEnabled(true);
                            }, view1 -> {
                                tv_cancel_order.setEnabled(false);
                                reasonPick.show();
                            }).show());
                            ifHasApplyFixedPrice(data);
                        }

                        //0301待开工 0201已接单
                        if (status.equals("0201") || status.equals("0301") || status.equals("0901")) {
                            closeToDoPaidWaitTimeimer();
                            ll_wait_time.setVisibility(View.GONE);

                            tv_state.setText("师傅已接单");
                            isAccept = true;
                            isFinish = "false";

                            tv_cancel_order.setText("取消订单");
                            rl_action.setVisibility(View.VISIBLE);
                            tv_cancel_order.setVisibility(View.VISIBLE);

                            rl_startinfo.setVisibility(View.GONE);
                            rl_cancle_reason.setVisibility(View.GONE);
                            rl_cancle_time.setVisibility(View.GONE);

                            tv_select.setVisibility(View.GONE);

                            tv_confus.setVisibility(View.GONE);
                            tv_confirm.setVisibility(View.GONE);
                            tv_close_order.setVisibility(View.GONE);
                            rl_exception.setVisibility(View.GONE);
                            rl_finish_time.setVisibility(View.GONE);
                            rl_money.setVisibility(View.GONE);
                            tv_pay.setVisibility(View.GONE);
                            tv_paymoney.setVisibility(View.GONE);
                            tv_countdown.setVisibility(View.GONE);
                            rl_strat_time.setVisibility(View.GONE);
                            tv_comment.setVisibility(View.GONE);
                            tv_bill.setVisibility(View.GONE);
                            rl_action_group.setVisibility(View.GONE);

                            // Unlike the dispatching state, cancelling here asks for a reason and
                            // goes through cancle rather than cancleOrder.
                            tv_cancel_order.setOnClickListener(view -> new ToastDialogNoInfo(DOrderDetailActivity.this, "取消订单后，上门费用不退，请确认取消。如果您有任何问题，请联系客服解决。", "暂不取消", "确定取消", view1 -> {
                                tv_cancel_order.setEnabled(true);
                            }, view1 -> {
                                tv_cancel_order.setEnabled(false);
                                reasonPick.show();
                            }).show());

                            if (status.equals("0301")) {
                                tv_state.setText("待开工");
                            }
                            ifHasApplyFixedPrice(data);

                            // For 0901 the single-worker card is shown again, filled from the
                            // worker at index receiver instead of the first entry.
                            if (status.equals("0901") && workerDetailList.size() > 0) {
                                for (int i = 0; i < workerDetailList.size(); i++) {
                                    if (workerDetailList.get(i).getIfReceiver().equals("true")) {
                                        receiver = i;
                                    }
                                }
                                // This overrides the group layout chosen earlier in the same load,
                                // because the worker-list block ran before the status blocks.
                                rl_worker.setVisibility(View.VISIBLE);
                                rl_action_group.setVisibility(View.GONE);

                                rl_worker_click.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String startTime = "";
                                        if (isFinish.equals("false")) {
                                            if (!orderType.equals("0")) {
                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                try {
                                                    Date date = format.parse(GsonUtil.getFieldValue(data, "startTime"));
                                                    startTime = date.getTime() / 1000 + "";
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                if (DisplayUtil.getGapMinutes(DisplayUtil.getTime(), startTime) > 60) {
                                                    return;
                                                }
                                            }
                                            Intent intent1 = new Intent(DOrderDetailActivity.this, DWaitingService.class);
                                            intent1.putExtra("WorkerDetail", GsonUtil.parseBeanToJson(workerDetailList.get(receiver)));
                                            intent1.putExtra("latitude", latitude);
                                            intent1.putExtra("longitude", longitude);
                                            if (status.equals("0201") || status.equals("0301")) {
                                                intent1.putExtra("showSoon", "1");
                                            }
                                            startActivity(intent1);
                                        }
                                    }
                                });
                                rl_worker_group.setVisibility(View.GONE);

                                if (EmptyUtils.isNotEmpty(workerDetailList.get(receiver).getAvatarId())) {
                                    GlideLoadUtils.getInstance().glideLoad(DOrderDetailActivity.this, AppApi.url + "/common/getImage?fileId=" + workerDetailList.get(receiver).getAvatarId(), profile_image);
                                }

                                profile_image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent_detail = new Intent(DOrderDetailActivity.this, DMasterDetailActivity.class);
                                        intent_detail.putExtra("orderId", orderId);
                                        intent_detail.putExtra("canCall", "true");
                                        intent_detail.putExtra("isFinish", isFinish);
                                        intent_detail.putExtra("workerId", workerDetailList.get(receiver).getWorkerId());
                                        intent_detail.putExtra("privatePhone", privatePhone);
                                        intent_detail.putExtra("chatName", workerDetailList.get(receiver).getName());
                                        intent_detail.putExtra("chatId", workerDetailList.get(receiver).getMessageAccount());
                                        startActivity(intent_detail);
                                    }
                                });

                                // The receiver becomes the chat and call target, overriding any
                                // earlier assignment in this load.
                                chatName = workerDetailList.get(receiver).getName();
                                chatId = workerDetailList.get(receiver).getMessageAccount();
                                calleeId = workerDetailList.get(receiver).getWorkerId();

                                tv_username.setText(workerDetailList.get(receiver).getName());
                                tv_worker_price.setText("￥" + workerDetailList.get(receiver).getStartPrice() + "起");
                                tv_num.setText(workerDetailList.get(receiver).getCompleteOrderCount() + "单");
                                tv_score.setText(workerDetailList.get(receiver).getRankScore());

                                //设置评分
                                String rankScore = workerDetailList.get(receiver).getRankScore();
                                if (rankScore.equals("1.0") || rankScore.equals("2.0") || rankScore.equals("3.0") || rankScore.equals("4.0") || rankScore.equals("5.0")) {
                                    int rate = (int) (Double.parseDouble(rankScore) * 2.0);
                                    srv_ratable.setRate(rate);
                                } else if (rankScore.equals("1") || rankScore.equals("2") || rankScore.equals("3") || rankScore.equals("4") || rankScore.equals("5")) {
                                    int rate = (int) (Double.parseDouble(rankScore) * 2.0);
                                    srv_ratable.setRate(rate);
                                } else {
                                    String star_number = star_Number(rankScore);
                                    switch (star_number) {
                                        case "1.5":
                                            srv_ratable.setRate(3);
                                            break;
                                        case "2.5":
                                            srv_ratable.setRate(5);
                                            break;
                                        case "3.5":
                                            srv_ratable.setRate(7);
                                            break;
                                        case "4.5":
                                            srv_ratable.setRate(9);
                                            break;
                                    }
                                }

                                List<WorkerDetail.CertificateList> certificateList = new ArrayList<>();
                                certificateList.addAll(workerDetailList.get(receiver).getCertificateList());

                                if (certificateList.size() > 0) {
                                    rl_cert.setVisibility(View.VISIBLE);
                                    tv_cert.setText(certificateList.get(0).getName());
                                } else {
                                    rl_cert.setVisibility(View.GONE);
                                }

                                List<WorkerDetail.CategoryList> categoryLists = new ArrayList<>();
                                categoryLists.addAll(workerDetailList.get(receiver).getCategoryList());

                                rv_label.setLayoutManager(new FlowLayoutManager(DOrderDetailActivity.this, false));
                                rv_label.setAdapter(new CommonAdapter<WorkerDetail.CategoryList>(DOrderDetailActivity.this, R.layout.d_order_label_listitem, categoryLists) {
                                    @Override
                                    protected void convert(ViewHolder holder, WorkerDetail.CategoryList o, int position) {
                                        holder.setText(R.id.tv_label, o.getName());
                                    }

                                    @Override
                                    public void onViewHolderCreated(ViewHolder holder, View itemView) {
                                        AutoUtils.autoSize(itemView);
                                        super.onViewHolderCreated(holder, itemView);
                                    }
                                });
                            }
                        }

                        //0902团队服务申请
                        if (status.equals("0902")) {
                            tv_state.setText("团队服务申请中");
                            isAccept = true;
                            isFinish = "false";

                            rl_action.setVisibility(View.VISIBLE);
                            tv_cancel_order.setVisibility(View.GONE);
                            rl_startinfo.setVisibility(View.GONE);
                            rl_cancle_reason.setVisibility(View.GONE);
                            rl_cancle_time.setVisibility(View.GONE);

                            tv_select.setVisibility(View.GONE);

                            tv_confus.setVisibility(View.GONE);
                            tv_confirm.setVisibility(View.GONE);
                            tv_close_order.setVisibility(View.GONE);
                            rl_exception.setVisibility(View.GONE);
                            rl_finish_time.setVisibility(View.GONE);
                            rl_money.setVisibility(View.GONE);
                            tv_pay.setVisibility(View.GONE);
                            tv_paymoney.setVisibility(View.GONE);
                            tv_countdown.setVisibility(View.GONE);
                            rl_strat_time.setVisibility(View.GONE);
                            tv_comment.setVisibility(View.GONE);
                            tv_bill.setVisibility(View.GONE);
                            rl_action_group.setVisibility(View.VISIBLE);
                        }

                        //已完成、异常单（已处理）
                        if (status.equals("0601") || status.equals("0602") || status.equals("0802") || status.equals("0803")) {
                            if (status.equals("0601") || status.equals("0602")) {
                                tv_state.setText("已完成");
                                rl_exception.setVisibility(View.GONE);
                            } else if (status.equals("0802")) {
                                tv_state.setText("异常单（已处理）");
                                rl_exception.setVisibility(View.VISIBLE);
                                String exceptionExplain = GsonUtil.getFieldValue(data, "exceptionExplain");
                                if (EmptyUtils.isNotEmpty(exceptionExplain)) {
                                    tv_exception.setText(exceptionExplain);
                                }
                            } else if (status.equals("0803")) {
                                tv_state.setText("异常单（已处理）");
                                rl_exception.setVisibility(View.VISIBLE);
                                String exceptionExplain = GsonUtil.getFieldValue(data, "exceptionExplain");
                                if (EmptyUtils.isNotEmpty(exceptionExplain)) {
                                    tv_exception.setText(exceptionExplain);
                                }
                            }


                            isFinish = "true";
                            rl_action.setVisibility(View.VISIBLE);

                            tv_cancel_order.setVisibility(View.GONE);
                            rl_startinfo.setVisibility(View.VISIBLE);
                            rl_cancle_reason.setVisibility(View.GONE);
                            rl_cancle_time.setVisibility(View.GONE);
                            rl_strat_time.setVisibility(View.VISIBLE);
                            tv_starttime.setText(GsonUtil.getFieldValue(data, "serviceStartTime"));
                            rl_contact.setVisibility(View.GONE);
                            rl_action_group.setVisibility(View.GONE);
                            tv_confus.setVisibility(View.GONE);
                            tv_confirm.setVisibility(View.GONE);
                            tv_close_order.setVisibility(View.GONE);

                            tv_countdown.setVisibility(View.GONE);
                            rl_finish_time.setVisibility(View.VISIBLE);
                            rl_money.setVisibility(View.VISIBLE);
                            tv_finishtime.setText(GsonUtil.getFieldValue(data, "serviceEndTime"));
                            // Fixed-price orders show priceMoney through BigDecimal; others show
                            // the order's totalPrice.
                            if ("1".equals(priceType)) {
                                tv_money.setText("￥" + DisplayUtil.displayCashNumber(new BigDecimal(priceMoney)));
                            } else {
                                tv_money.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "totalPrice")));
                            }

                            tv_comment.setVisibility(View.VISIBLE);
                            tv_bill.setVisibility(View.VISIBLE);
                            tv_select.setVisibility(View.GONE);
                            tv_paymoney.setVisibility(View.GONE);
                            tv_pay.setVisibility(View.GONE);

                            invoiceId = GsonUtil.getFieldValue(data, "invoiceId");
                            if (EmptyUtils.isNotEmpty(invoiceId)) {
                                tv_bill.setText("查看发票");
                            } else {
                                tv_bill.setText("申请发票");
                            }

                            // For 0602 and 0803 the evaluation view button replaces the comment
                            // button.
                            if (status.equals("0602") || status.equals("0803")) {
                                tv_select.setVisibility(View.VISIBLE);
                                tv_comment.setVisibility(View.GONE);
                            }

                            // A userRollItem adds the paid-amount row with the coupon name and
                            // value; tapping the row toggles the coupon detail and flips the
                            // arrow.
                            String userRollItem = GsonUtil.getFieldValue(data, "userRollItem");
                            actMoney = DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "actualMoney"));
                            if (EmptyUtils.isNotEmpty(userRollItem)) {
                                rl_actual.setVisibility(View.VISIBLE);
                                tv_actual.setText("￥" + actMoney);

                                tv_youhui.setText(GsonUtil.getFieldValue(userRollItem, "rollName"));
                                tv_youhuijine.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(userRollItem, "rollMoney")));
                                rl_actual.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (rl_youhu.getVisibility() == View.VISIBLE) {
                                            rl_youhu.setVisibility(View.GONE);
                                            iv_actual.setImageResource(R.mipmap.dicon_label_down);
                                        } else {
                                            iv_actual.setImageResource(R.mipmap.dicon_label_up);
                                            rl_youhu.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } else {
                                rl_youhu.setVisibility(View.GONE);
                                rl_actual.setVisibility(View.GONE);
                            }
                        }

                        //服务中 0401 0402 0404
                        if (status.equals("0401") || status.equals("0402") || status.equals("0404")) {
                            tv_state.setText("服务中");
                            isFinish = "false";

                            rl_action_group.setVisibility(View.GONE);
                            tv_cancel_order.setText("取消订单");
                            rl_action.setVisibility(View.VISIBLE);
                            tv_cancel_order.setVisibility(View.GONE);
                            rl_startinfo.setVisibility(View.VISIBLE);
                            rl_cancle_reason.setVisibility(View.GONE);
                            rl_cancle_time.setVisibility(View.GONE);

                            tv_select.setVisibility(View.GONE);

                            tv_confus.setVisibility(View.GONE);
                            tv_confirm.setVisibility(View.GONE);
                            tv_close_order.setVisibility(View.GONE);
                            tv_paymoney.setVisibility(View.GONE);

                            tv_countdown.setVisibility(View.VISIBLE);
                            rl_strat_time.setVisibility(View.VISIBLE);
                            tv_starttime.setText(GsonUtil.getFieldValue(data, "serviceStartTime"));
                            rl_finish_time.setVisibility(View.GONE);
                            rl_money.setVisibility(View.GONE);
                            tv_pay.setVisibility(View.GONE);
                            rl_exception.setVisibility(View.GONE);

                            tv_comment.setVisibility(View.GONE);
                            tv_bill.setVisibility(View.GONE);

                            if (status.equals("0404")) {
                                isSend = "1";
                            } else {
                                isSend = "0";
                            }
                            ifHasApplyFixedPrice(data);
                        }

                        //待支付 0501，异常单 0801 0804

                        if (status.equals("0501") || status.equals("0801") || status.equals("0804")) {
                            if (status.equals("0501")) {//待支付
                                tv_state.setText("待支付");
                                rl_exception.setVisibility(View.GONE);
                                rl_action.setVisibility(View.VISIBLE);
                            } else if (status.equals("0801")) {//异常单
                                tv_state.setText("异常单");
                                rl_action.setVisibility(View.VISIBLE);
                                rl_exception.setVisibility(View.VISIBLE);
                                String exceptionExplain = GsonUtil.getFieldValue(data, "exceptionExplain");
                                if (EmptyUtils.isNotEmpty(exceptionExplain)) {
                                    tv_exception.setText(exceptionExplain);
                                }
                            } else if (status.equals("0804")) {//异常单(已关闭)
                                tv_state.setText("异常单（已关闭）");
                                rl_action.setVisibility(View.GONE);
                                rl_exception.setVisibility(View.VISIBLE);
                                String exceptionExplain = GsonUtil.getFieldValue(data, "exceptionExplain");
                                if (EmptyUtils.isNotEmpty(exceptionExplain)) {
                                    tv_exception.setText(exceptionExplain);
                                }
                            }

                            rl_action_group.setVisibility(View.GONE);
                            isFinish = "true";

                            tv_select.setVisibility(View.GONE);
                            tv_cancel_order.setVisibility(View.GONE);
                            rl_startinfo.setVisibility(View.VISIBLE);
                            rl_cancle_reason.setVisibility(View.GONE);
                            rl_cancle_time.setVisibility(View.GONE);
                            rl_strat_time.setVisibility(View.VISIBLE);
                            tv_starttime.setText(GsonUtil.getFieldValue(data, "serviceStartTime"));
                            tv_confus.setVisibility(View.GONE);
                            tv_confirm.setVisibility(View.GONE);
                            tv_close_order.setVisibility(View.GONE);

                            tv_countdown.setVisibility(View.GONE);
                            tv_paymoney.setVisibility(View.VISIBLE);
                            rl_finish_time.setVisibility(View.VISIBLE);
                            rl_money.setVisibility(View.VISIBLE);
                            tv_pay.setVisibility(View.VISIBLE);
                            tv_finishtime.setText(GsonUtil.getFieldValue(data, "serviceEndTime"));
                            if ("1".equals(priceType)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    tv_paymoney.setText(Html.fromHtml("合计： <font color='#FF8A00'>" + "￥" + DisplayUtil.displayCashNumber(new BigDecimal(priceMoney)) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    tv_paymoney.setText(Html.fromHtml("合计： <font color='#FF8A00'>" + "￥" + DisplayUtil.displayCashNumber(new BigDecimal(priceMoney)) + "</font>"));
                                }
                                tv_money.setText("￥" + DisplayUtil.displayCashNumber(new BigDecimal(priceMoney)));
                            } else {
                                tv_paymoney.setText(Html.fromHtml("合计： <font color='#FF8A00'>" + "￥" + DisplayUtil.displayCashNumber(new BigDecimal(GsonUtil.getFieldValue(data, "totalPrice"))) + "</font>"));
                                tv_money.setText("￥" + DisplayUtil.displayCashNumber(new BigDecimal(GsonUtil.getFieldValue(data, "totalPrice"))));
                            }
                            tv_comment.setVisibility(View.GONE);
                            tv_bill.setVisibility(View.GONE);
                        }

                        // Runs after the status branches because it reads isFinish; a status with
                        // no branch keeps the previous visibility.
                        if (isFinish.equals("true")) {
                            iv_group_call.setVisibility(View.GONE);
                            iv_group_chat.setVisibility(View.GONE);
                            rl_contact.setVisibility(View.GONE);
                        } else {
                            iv_group_call.setVisibility(View.VISIBLE);
                            iv_group_chat.setVisibility(View.VISIBLE);
                            rl_contact.setVisibility(View.VISIBLE);
                        }
                    }
                    // The popup opens through handler only after the first successful response and
                    // only once, because showPay is reset here.
                    if (showPay.equals("true")) {
                        Message message = new Message();
                        message.what = PayRequest;
                        handler.sendMessage(message);
                        showPay = "false";
                    }
                    // Called after the visibility changes above, because initUnreadMsg decides by
                    // whether the chat entries are visible.
                    initUnreadMsg();
                } else {
                    // An expired token triggers ExitLogin; other failures show the server message
                    // when present.
                    if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_loading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_loading.setVisibility(View.GONE);
                    }
                });
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * priceStatus "1" is a request to switch to a fixed price and "2" a request to change the
     * fixed price; for example a priceMoneyChange of "200" puts ￥200 in the tip. Any other value
     * leaves the tips hidden.
     */
    private void ifHasApplyFixedPrice(String data) {
        String priceStatus = GsonUtil.getFieldValue(data, "priceStatus");
        if ("1".equals(priceStatus)) {
            String priceMoney = GsonUtil.getFieldValue(data, "priceMoneyChange");
            String content = getString(R.string.apply_to_fixed_price_tips, priceMoney);
            tv_status_tips.setText(String.format("师傅申请将计时计费方式改为一口价方式，价格为固定费用￥%s，请及时处理。如有疑问，请联系师傅。", priceMoney));
            ll_status_tips.setVisibility(View.VISIBLE);
            displayApplyFixedPrice(content);
        } else if ("2".equals(priceStatus)) {
            String oldPriceMoney = GsonUtil.getFieldValue(data, "priceMoney");
            String newPriceMoney = GsonUtil.getFieldValue(data, "priceMoneyChange");
            String content = getString(R.string.apply_change_fixed_price_tips, oldPriceMoney, newPriceMoney);
            tv_status_tips.setText(String.format("师傅申请将一口价价格改为￥%s，请及时处理。如有疑问，请联系师傅。", newPriceMoney));
            ll_status_tips.setVisibility(View.VISIBLE);
            displayApplyFixedPrice(content);
        }
    }

    /**
     * Replaces the service-confirm buttons with reject and agree. Reject sends at once; agree
     * first shows the confirm dialog with the given text. Both stay disabled while a request runs.
     */
    private void displayApplyFixedPrice(String content) {
        tv_fixed_price_reject.setVisibility(View.VISIBLE);
        tv_fixed_price_agree.setVisibility(View.VISIBLE);

        tv_confus.setVisibility(View.GONE);
        tv_confirm.setVisibility(View.GONE);

        tv_fixed_price_reject.setOnClickListener(view -> {
            tv_fixed_price_reject.setEnabled(false);
            tv_fixed_price_agree.setEnabled(false);
            priceChangeReject();
        });
        tv_fixed_price_agree.setOnClickListener(view -> {
            new ToastDialogNoInfo(DOrderDetailActivity.this, content, "取消", "确定", view1 -> {
                tv_fixed_price_reject.setEnabled(true);
                tv_fixed_price_agree.setEnabled(true);
            }, view1 -> {
                tv_fixed_price_reject.setEnabled(false);
                tv_fixed_price_agree.setEnabled(false);
                priceChangeAgree();
            }).show();
        });
    }

    //取消订单
    public void cancle() {
        showProgressDialog();
        AppApi.getInstance().cancel("{\"orderId\": \"" + orderId + "\",\"reason\": \"" + reason + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                } else {
                    if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }
                getData();
                tv_close_order.setEnabled(true);
                tv_cancel_order.setEnabled(true);
                isCancleing = false;

                closeUpdateWaitTimer();
                closeToDoPaidWaitTimeimer();
                ll_wait_time.setVisibility(View.GONE);

                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_cancel_order.setEnabled(true);
                tv_close_order.setEnabled(true);
                isCancleing = false;
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Code "0" posts "CancleCallWorker"; "501" shows a dialog saying a worker has already
     * accepted; expired tokens log out. Every response ends with a reload.
     */
    public void cancleOrder() {
        showProgressDialog();
        AppApi.getInstance().cancelOrder("{\"orderId\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    EventBus.getDefault().post("CancleCallWorker");
                } else if ("501".equals(code)) {
                    ToastDialogNoTitle toastDialog = new ToastDialogNoTitle(DOrderDetailActivity.this, "师傅已接单，如需继续取消订单，请与师傅沟通后取消。", "我知道了", new ToastDialogNoTitle.OkListener() {
                        @Override
                        public void onClick2(View v) {

                        }
                    });
                    toastDialog.show();
                } else {
                    if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }
                getData();
                tv_cancel_order.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_cancel_order.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * isAgree is inserted without quotes, so the body carries a JSON boolean, for example
     * {"ifConfirm": true, "orderId": "…"}.
     */
    public void confirmGroupResult(String isAgree) {
        showProgressDialog();
        AppApi.getInstance().confirmGroupResult("{\"ifConfirm\": " + isAgree + ",\"orderId\": \"" + orderId + "\"}", new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                getData();
                tv_group_agree.setEnabled(true);
                tv_group_confuse.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_group_agree.setEnabled(true);
                tv_group_confuse.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Like confirmGroupResult, ifAgree is sent as a bare JSON boolean; both service-confirm
     * buttons are re-enabled after any response.
     */
    public void action(String isAgree) {
        showProgressDialog();
        AppApi.getInstance().confirmServiceResult("{\"ifAgree\": " + isAgree + ",\"orderId\": \"" + orderId + "\"}", new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {

                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }

                }
                getData();
                tv_confirm.setEnabled(true);
                tv_confus.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_confirm.setEnabled(true);
                tv_confus.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * 用户接受切换成固定价
     */
    private void priceChangeAgree() {
        showProgressDialog();
        AppApi.getInstance().priceChangeAgree("{\"orderId\": \"" + orderId + "\"}", new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    getData();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_fixed_price_reject.setEnabled(true);
                tv_fixed_price_agree.setEnabled(true);
                ToastUtil.showToastShort(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * 用户拒绝接受切换成固定价
     */
    private void priceChangeReject() {
        showProgressDialog();
        AppApi.getInstance().priceChangeReject("{\"orderId\": \"" + orderId + "\"}", new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    getData();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_fixed_price_reject.setEnabled(true);
                tv_fixed_price_agree.setEnabled(true);
                ToastUtil.showToastShort(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (EmptyUtils.isNotEmpty(status)) {
            UpdateData updateData = new UpdateData();
            if (EmptyUtils.isNotEmpty(duringTime)) {
                updateData.setTime(duringTime);
            }
            if (EmptyUtils.isNotEmpty(status)) {
                updateData.setStatus(status);
            }
            if (EmptyUtils.isNotEmpty(totalMoney)) {
                updateData.setMoney(totalMoney);
            }
            EventBus.getDefault().post(updateData);
        }
        closeUpdateWaitTimer();
        closeToDoPaidWaitTimeimer();
        toDoPaidTimer.cancel();
        super.onDestroy();
    }
}
