/*
 * Runs the payment step for an order's visit fee inside a full-screen popup, offering wallet,
 * Alipay and WeChat channels and a digit pad for the wallet password. Building the popup wires its
 * views and then starts two independent requests: getData loads the amount due and the payment
 * modes, and getUserInfo loads the real-name and cash-password flags that the wallet path checks
 * later. The chosen mode lives in payChannel, modeId and pickIndex, which the list rows write and
 * the pay button reads. Third-party channels go through ThreePay, which posts the server's data on
 * EventBus. The wallet path shows the digit pad, whose completed input calls balancePay; an amount
 * of zero goes straight to zeroPay or balancePay. The flags isPaying and isPayBtnClick keep a
 * second request or a new selection from starting while one is in flight.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.Pay;
import cn.priririo.dsf.userclient.Bean.PayParam;
import cn.priririo.dsf.userclient.Bean.ThreePay;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DRealNameActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.IsInstallWeChatOrAliPay;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.jc.verifycode.VerifyCodeEditText;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Not a dialog or fragment: callers build it with a Context, then call show with an anchor view.
 * The fee requests start in the constructor, before it is shown.
 */
public class PopToDoorFeePay {

    Context mContext;
    PopupWindow mPopupWindow;
    View view;
    /**
     * getData parses this JSON as a PayParam, and every pay request reads its "orderId" field
     * again.
     */
    String orderId;//订单参数json，包含orderId
    private TextView btn1, btn2, btn3;
    private TextView btn4, btn5, btn6;
    private TextView btn7, btn8, btn9;
    private TextView btn0;
    private RelativeLayout btnDel;
    ImageView iv_dissmiss, iv_back, iv_back_click;
    TextView tv_yue, tv_money, tv_total, tv_pay, tv_title;
    RecyclerView rv_pay;
    LinearLayout ll_bg;
    RelativeLayout rl_pwd, rl_pay, rl_zhifu;
    List<Pay> orderList = new ArrayList<>();
    CommonAdapter<Pay> adapterOrder;
    /**
     * Row position of the selected mode, or -1 while nothing is selected; convert draws the
     * checked icon only on this row.
     */
    int pickIndex = -1;
    /**
     * Empty until a mode is chosen, so the pay button's isNotEmpty check fails until a selection
     * exists.
     */
    String payChannel = "";
    String modeId;
    private VerifyCodeEditText verifyCode;
    /**
     * Set when the digit pad reports a full entry and cleared in the balance and zero-pay
     * callbacks, so a repeated completion event cannot send a second request.
     */
    boolean isPaying = false;
    private String visitFee;
    /**
     * String form of the server flag, filled by getUserInfo; the wallet branch compares it to
     * "false".
     */
    String hasCashPassword;
    /**
     * True from a pay-button tap until that attempt fails or finishes; while it is set, taps on
     * list rows are ignored so the mode cannot change mid-payment.
     */
    boolean isPayBtnClick = false;
    String realnameAuth = "";//是否实名认证，1为已实名

    /**
     * visitFee is a decimal string; when it parses to zero, initPop hides the background and
     * payment sections.
     */
    public PopToDoorFeePay(Context context, String visitFee, String orderId) {
        mContext = context;
        this.orderId = orderId;
        this.visitFee = visitFee;
        initPop();
    }

    public void initPop() {
        // Inflated with no parent, so root layout params come from the PopupWindow's own
        // MATCH_PARENT width and height.
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_to_door_fee_pay, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside taps do not close it; it closes through the close icon or when a payment call
        // succeeds.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        AutoUtils.auto(view);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back_click = (ImageView) view.findViewById(R.id.iv_back_click);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        rl_pwd = (RelativeLayout) view.findViewById(R.id.rl_pwd);
        rl_pay = (RelativeLayout) view.findViewById(R.id.rl_pay);
        iv_dissmiss = (ImageView) view.findViewById(R.id.iv_dissmiss);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_pay = (TextView) view.findViewById(R.id.tv_pay);
        tv_yue = (TextView) view.findViewById(R.id.tv_yue);
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        // The empty listener makes the background clickable, so it takes in taps instead of
        // passing them to the views below.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rv_pay = (RecyclerView) view.findViewById(R.id.rv_pay);
        verifyCode = (VerifyCodeEditText) view.findViewById(R.id.verifyCode);
        // Not focusable, so no soft keyboard appears; digits arrive only through the on-screen pad
        // and its shared listener.
        verifyCode.setFocusable(false);
        verifyCode.setFocusableInTouchMode(false);
        btnDel = (RelativeLayout) view.findViewById(R.id.btnDel);
        btn1 = (TextView) view.findViewById(R.id.btn1);
        btn2 = (TextView) view.findViewById(R.id.btn2);
        btn3 = (TextView) view.findViewById(R.id.btn3);
        btn4 = (TextView) view.findViewById(R.id.btn4);
        btn5 = (TextView) view.findViewById(R.id.btn5);
        btn6 = (TextView) view.findViewById(R.id.btn6);
        btn7 = (TextView) view.findViewById(R.id.btn7);
        btn8 = (TextView) view.findViewById(R.id.btn8);
        btn9 = (TextView) view.findViewById(R.id.btn9);
        btn0 = (TextView) view.findViewById(R.id.btn0);

        // All eleven pad keys share one listener, which switches on the view id.
        btnDel.setOnClickListener(listener);
        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btn4.setOnClickListener(listener);
        btn5.setOnClickListener(listener);
        btn6.setOnClickListener(listener);
        btn7.setOnClickListener(listener);
        btn8.setOnClickListener(listener);
        btn9.setOnClickListener(listener);
        btn0.setOnClickListener(listener);
        rl_zhifu = (RelativeLayout) view.findViewById(R.id.rl_zhifu);
        verifyCode.setOnVerifyCodeChangedListener(new VerifyCodeEditText.OnVerifyCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // onInputCompleted can fire again before the request returns; the flag makes the
                // first full entry the only one sent.
                if (!isPaying) {
                    isPaying = true;
                    balancePay(s + "");
                }

            }
        });
        rv_pay.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapterOrder = new CommonAdapter<Pay>(mContext, R.layout.d_ui_pay_listitem, orderList) {
            @Override
            protected void convert(ViewHolder holder, Pay bean, int position) {
                // A wallet row compares its balance with the amount shown in tv_money. With a
                // balance of 30 and 45 due, the row gets the extra "insufficient" text. tv_money
                // is set in getData before the adapter is notified, so it already holds a number
                // when rows bind.
                if (bean.getPayChannel().equals("wallet")) {
                    if (Double.parseDouble(bean.getWalletTotal()) >= Double.parseDouble(tv_money.getText().toString())) {
                        // Each bind of the wallet row also refreshes tv_yue outside the list,
                        // whether or not the balance is enough.
                        tv_yue.setText(bean.getName() + "（剩余￥" + DisplayUtil.NumFormat(bean.getWalletTotal()) + "）");
                        holder.setText(R.id.tv_des, bean.getName() + "（剩余￥" + DisplayUtil.NumFormat(bean.getWalletTotal()) + "）");
                        holder.setImageResource(R.id.iv_icon, R.mipmap.dicon_balence);
                    } else {
                        tv_yue.setText(bean.getName() + "（剩余￥" + DisplayUtil.NumFormat(bean.getWalletTotal()) + "）");
                        holder.setText(R.id.tv_des, bean.getName() + "（剩余￥" + DisplayUtil.NumFormat(bean.getWalletTotal()) + "，余额不足）");
                        holder.setImageResource(R.id.iv_icon, R.mipmap.dicon_balence);

                    }

                }
                if (bean.getPayChannel().equals("alipay")) {
                    holder.setText(R.id.tv_des, bean.getName());
                    holder.setImageResource(R.id.iv_icon, R.mipmap.dicon_alipay);

                }
                if (bean.getPayChannel().equals("weixin")) {
                    holder.setText(R.id.tv_des, bean.getName());
                    holder.setImageResource(R.id.iv_icon, R.mipmap.dicon_wechat_pay);

                }
                // The check mark follows pickIndex, so changing it and calling
                // notifyDataSetChanged moves the mark.
                if (position == pickIndex) {
                    holder.setImageResource(R.id.iv_check, R.mipmap.dicon_friend_checked);
                } else {
                    holder.setImageResource(R.id.iv_check, R.mipmap.dicon_friend_check);

                }
                // A tap selects the row only when no payment is running and, for the wallet, only
                // when its balance covers the amount; a short wallet row does nothing.
                holder.setOnClickListener(R.id.rl_click, v -> {
                    if (!isPayBtnClick) {
                        //如果余额不足无法点击
                        if (bean.getPayChannel().equals("wallet") && Double.parseDouble(bean.getWalletTotal()) < Double.parseDouble(tv_money.getText().toString())) {
                        } else {
                            // The row writes the shared payChannel, modeId and pickIndex that the
                            // pay button reads, then rebinds every row to redraw the check mark.
                            tv_pay.setEnabled(false);
                            payChannel = bean.getPayChannel();
                            modeId = bean.getId();
                            pickIndex = position;
                            notifyDataSetChanged();
                            tv_pay.setEnabled(true);

                        }

                    }
                });


            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales each new row with AutoUtils, as initPop does for the popup's root view.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }


        };
        rv_pay.setAdapter(adapterOrder);
        // Closing abandons payment and opens the order detail with CLEAR_TOP, passing the id taken
        // from the orderId JSON.
        iv_dissmiss.setOnClickListener(v -> {
            dissMiss();
            Intent intent = new Intent(mContext, DOrderDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("orderId", GsonUtil.getFieldValue(orderId, "orderId"));
            mContext.startActivity(intent);
        });
        // Goes back from the password pane to the mode list; titleStyle with a null second
        // argument leaves the title left-aligned.
        iv_back_click.setOnClickListener(v -> {
            rl_pay.setVisibility(View.VISIBLE);
            rl_pwd.setVisibility(View.GONE);
            iv_back.setVisibility(View.GONE);
            iv_back_click.setVisibility(View.GONE);
            tv_title.setText("支付上门费");
            titleStyle("支付上门费", null);
        });
        // Stays disabled until getData's response arrives, so no tap can run before a mode has
        // been chosen.
        tv_pay.setEnabled(false);
        tv_pay.setOnClickListener(v -> {
            // Set before any check, so each branch that stops early has to clear it again to
            // unlock row selection.
            isPayBtnClick = true;
            // Both values come from getData's default choice or a row tap; when either is empty,
            // only the toast is shown.
            if (EmptyUtils.isNotEmpty(modeId) && EmptyUtils.isNotEmpty(payChannel)) {
                //判断是微信支付还是支付宝支付
                if (payChannel.equals("weixin")) {
                    // ShareSDK reports whether the WeChat client is usable; without it the flag is
                    // cleared and only a notice is shown.
                    if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                        isPayBtnClick = false;
                        ToastDialogNoTitle toastDialogNoTitle = new ToastDialogNoTitle(mContext, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View v) {

                            }
                        });
                        toastDialogNoTitle.show();
                    } else {
                        tv_pay.setEnabled(false);
                        ThreePay();
                    }
                } else if (payChannel.equals("alipay")) {
                    // Alipay is checked with the app's own install helper, not ShareSDK.
                    if (IsInstallWeChatOrAliPay.checkAliPayInstalled(mContext)) {
                        tv_pay.setEnabled(false);
                        ThreePay();
                    } else {
                        isPayBtnClick = false;
                        ToastDialogNoTitle toastDialogNoTitle = new ToastDialogNoTitle(mContext, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                            @Override
                            public void onClick2(View v) {

                            }
                        });
                        toastDialogNoTitle.show();
                    }
                } else {
                    // Every channel other than "weixin" and "alipay" takes the wallet branch.
                    tv_pay.setEnabled(false);
                    //走余额支付
                    if (Double.parseDouble(tv_money.getText().toString()) == 0) {//如果应付金额是0
                        // A zero amount is paid at once with an empty password; the return skips
                        // the re-enable below, so the button stays disabled until balancePay's
                        // callback.
                        balancePay("");
                        return;
                    } else {
                        //是否实名认证
                        if (!realnameAuth.equals("1")) {
                            // Only "1" counts as verified. The right-hand button closes the popup
                            // and opens real-name verification, and the left one only closes the
                            // dialog.
                            ToastDialogTileInfo dialog = new ToastDialogTileInfo(mContext, "实名认证提示", "您还没有实名认证，通过认证后才可以使用此功能，请前往认证。", "取消", "去认证",
                                    new ToastDialogTileInfo.LeftListener() {
                                        @Override
                                        public void onClick1(View v) {

                                        }
                                    }, new ToastDialogTileInfo.RightListener() {
                                @Override
                                public void onClick2(View v) {
                                    dissMiss();
                                    mContext.startActivity(new Intent(mContext, DRealNameActivity.class));
                                }
                            });
                            dialog.show();

                        } else if (hasCashPassword.equals("false")) {
                            // A user with no cash password leaves this popup and gets the
                            // set-password notice, anchored to the pay button.
                            dissMiss();
                            PopSetPwdNotice popSetPwdNotice = new PopSetPwdNotice(mContext);
                            popSetPwdNotice.show(tv_pay);
                        } else {
                            // Switches to the password pane; the payment continues only when the
                            // digit pad reports a full entry.
                            rl_pay.setVisibility(View.GONE);
                            rl_pwd.setVisibility(View.VISIBLE);
                            iv_back.setVisibility(View.VISIBLE);
                            iv_back_click.setVisibility(View.VISIBLE);
                            titleStyle("输入支付密码", "center");
                        }
                    }


                    // Reached after each dialog and after the switch to the password pane, so rows
                    // and the button work again while the password is typed or after a dialog
                    // closes.
                    isPayBtnClick = false;
                    tv_pay.setEnabled(true);

                }
            } else {
                ToastUtil.showToastShort("请选择支付方式");
            }
        });
        // BigDecimal compares by value, so "0", "0.0" and "0.00" all hide the background and
        // payment sections.
        if (EmptyUtils.isNotEmpty(visitFee)) {
            if (new BigDecimal(visitFee).compareTo(new BigDecimal("0")) == 0) {
                ll_bg.setVisibility(View.GONE);
                rl_zhifu.setVisibility(View.GONE);
            }
        }
        // Both calls are asynchronous and can return in either order; the wallet branch needs
        // getUserInfo's flags only when the pay button is tapped.
        getData();
        getUserInfo();
    }

    /**
     * Copies the order JSON into a PayParam, marks it as a visit-fee transaction with isUseRoll
     * "0", and asks modeList for the amount due and the available modes.
     */
    public void getData() {
        final PayParam payParam = GsonUtil.parseJsonToBean(orderId, PayParam.class);
        payParam.setTransactionType("visitFee");
        payParam.setIsUseRoll("0");
        AppApi.getInstance().modeList(GsonUtil.parseBeanToJson(payParam), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // The amount due is stored only as tv_money's text, which the adapter and
                        // the pay button later parse as a double.
                        String money = GsonUtil.getFieldValue(data, "waitPayMoney");
                        tv_money.setText(money);
                        tv_total.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "totalAccount")));
                        String list = GsonUtil.getFieldValue(data, "payModeList");
                        if (EmptyUtils.isNotEmpty(list)) {
                            // Replaces the list in place, because the adapter was built over this
                            // same list instance.
                            if (EmptyUtils.isNotEmpty(orderList)) {
                                orderList.clear();
                            }
                            orderList.addAll(GsonUtil.jsonToArrayList(list, Pay.class));
                            // The first mode is the default choice, and the wallet loop below may
                            // override it.
                            if (orderList.size() > 0) {
                                payChannel = orderList.get(0).getPayChannel();
                                modeId = orderList.get(0).getId();
                                pickIndex = 0;
                            }
                            int i = 0;

                            // Only the first wallet entry is examined, because of the break. With
                            // modes [alipay, wallet 50] and 40 due, index 1 is chosen; with a
                            // wallet of 30, alipay at index 0 stays chosen.
                            for (Pay bean : orderList) {
                                if (bean.getPayChannel().equals("wallet")) {
                                    //余额不少于应付金额才选择
                                    if (new BigDecimal(bean.getWalletTotal()).compareTo(new BigDecimal(money)) >= 0) {
                                        payChannel = bean.getPayChannel();
                                        modeId = bean.getId();
                                        pickIndex = i;
                                    }
                                    break;
                                }
                                i++;
                            }
                            // When nothing is due, the wallet's modeId is picked and zeroPay runs
                            // at once. The return skips both the list refresh and the button
                            // re-enable, so the user cannot tap pay while that call runs.
                            if (new BigDecimal(money).compareTo(new BigDecimal("0")) == 0) {//如果应付金额是0
                                for (Pay bean : orderList) {
                                    if (bean.getPayChannel().equals("wallet")) {
                                        payChannel = bean.getPayChannel();
                                        modeId = bean.getId();
                                        break;
                                    }
                                }
                                zeroPay();
                                return;
                            } else {
                                adapterOrder.notifyDataSetChanged();
                            }

                        }
                    }
                } else {
                    String msg = GsonUtil.getFieldValue(s, "msg");
                    if (EmptyUtils.isNotEmpty(msg)) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Reached on a non-zero amount and on an error code, unlocking the button that
                // initPop disabled.
                tv_pay.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network failure still re-enables the button, leaving the list as it was.
                super.onError(call, response, e);
                tv_pay.setEnabled(true);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });

    }

    //第三方支付
    public void ThreePay() {
        // Builds the request JSON by string concatenation with an empty password and an empty
        // userRollId; transactionType is fixed to "visitFee" as in getData.
        String orderIdParms = "{\"modeId\":\"" + modeId + "\",\"orderId\":\"" + GsonUtil.getFieldValue(orderId, "orderId") + "\",\"payPassward\":\"\",\"transactionType\":\"visitFee\",\"userRollId\": \"\"}";
        AppApi.getInstance().payParams(orderIdParms, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    // Only the two third-party channels post the server's data, together with the
                    // channel and the order id, on EventBus; the popup does not call any payment
                    // SDK itself.
                    if (payChannel.equals("weixin") || payChannel.equals("alipay")) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        EventBus.getDefault().post(new ThreePay(data, payChannel, GsonUtil.getFieldValue(orderId, "orderId")));
                        // A separate plain-string event, also posted by the balance and zero-pay
                        // paths on success.
                        EventBus.getDefault().post("refreshDetail");
                        dissMiss();
                    }
                } else {
                    String msg = GsonUtil.getFieldValue(s, "msg");
                    if (EmptyUtils.isNotEmpty(msg)) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Runs on success and on an error code alike, unlocking both the button and row
                // selection.
                tv_pay.setEnabled(true);
                isPayBtnClick = false;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_pay.setEnabled(true);
                isPayBtnClick = false;
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    //余额支付
    public void balancePay(String pwd) {
        // pwd is the digit pad's text, or "" when the amount is zero; it goes into the payPassward
        // field unchanged.
        String orderIdParms = "{\"modeId\":\"" + modeId + "\",\"orderId\":\"" + GsonUtil.getFieldValue(orderId, "orderId") + "\",\"payPassward\":\"" + pwd + "\",\"transactionType\":\"visitFee\",\"userRollId\": \"\"}";
        AppApi.getInstance().orderPay(orderIdParms, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    ToastUtil.showToastLong("支付成功");
                    // The channel string "balencePaySuccess" marks a wallet payment for
                    // subscribers to the ThreePay event.
                    EventBus.getDefault().post(new ThreePay("", "balencePaySuccess", GsonUtil.getFieldValue(orderId, "orderId")));
                    EventBus.getDefault().post("refreshDetail");
                    dissMiss();
                } else {
                    String msg = GsonUtil.getFieldValue(s, "msg");
                    if (EmptyUtils.isNotEmpty(msg)) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Clearing the digit pad and isPaying lets the user type the password again after
                // a failure.
                tv_pay.setEnabled(true);
                verifyCode.setText("");
                isPaying = false;
                isPayBtnClick = false;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_pay.setEnabled(true);
                verifyCode.setText("");
                isPaying = false;
                isPayBtnClick = false;
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });

    }

    //零元支付
    public void zeroPay() {
        // Same request as balancePay but with no payPassward key at all; getData calls it once the
        // wallet mode has been set.
        String orderIdParms = "{\"modeId\":\"" + modeId + "\",\"orderId\":\"" + GsonUtil.getFieldValue(orderId, "orderId") + "\",\"transactionType\":\"visitFee\",\"userRollId\": \"\"}";
        AppApi.getInstance().orderPay(orderIdParms, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    ToastUtil.showToastLong("支付成功");
                    EventBus.getDefault().post(new ThreePay("", "balencePaySuccess", GsonUtil.getFieldValue(orderId, "orderId")));
                    EventBus.getDefault().post("refreshDetail");
                    dissMiss();
                } else {
                    String msg = GsonUtil.getFieldValue(s, "msg");
                    if (EmptyUtils.isNotEmpty(msg)) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Unlike balancePay, this does not clear isPayBtnClick.
                tv_pay.setEnabled(true);
                verifyCode.setText("");
                isPaying = false;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_pay.setEnabled(true);
                verifyCode.setText("");
                isPaying = false;
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    public boolean isShow() {
        // Reflects the PopupWindow's own state.
        return mPopupWindow.isShowing();
    }

    public void dissMiss() {
        // Only hides the window; the pending requests and state fields stay as they are.
        mPopupWindow.dismiss();
    }

    public void show(View anchor) {
        // Placed at the bottom of the anchor's window; since width and height are MATCH_PARENT, it
        // covers the whole window.
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the password by rewriting the whole text on each key press; the edit view is not
     * focusable, so this is its only input.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDel:
                    // Drops the last character, so "123" becomes "12"; an empty field stays empty.
                    verifyCode.setText((!TextUtils.isEmpty(verifyCode.getText().toString())) ? verifyCode.getText().toString().substring(0, verifyCode.getText().toString().length() - 1) : "");
                    break;
                case R.id.btn1:
                    // Each digit key appends one character; once the field reports a full entry,
                    // onInputCompleted starts the balance payment.
                    verifyCode.setText(verifyCode.getText().toString() + "1");
                    break;
                case R.id.btn2:
                    verifyCode.setText(verifyCode.getText().toString() + "2");
                    break;
                case R.id.btn3:
                    verifyCode.setText(verifyCode.getText().toString() + "3");
                    break;
                case R.id.btn4:
                    verifyCode.setText(verifyCode.getText().toString() + "4");
                    break;
                case R.id.btn5:
                    verifyCode.setText(verifyCode.getText().toString() + "5");
                    break;
                case R.id.btn6:
                    verifyCode.setText(verifyCode.getText().toString() + "6");
                    break;
                case R.id.btn7:
                    verifyCode.setText(verifyCode.getText().toString() + "7");
                    break;
                case R.id.btn8:
                    verifyCode.setText(verifyCode.getText().toString() + "8");
                    break;
                case R.id.btn9:
                    verifyCode.setText(verifyCode.getText().toString() + "9");
                    break;
                case R.id.btn0:
                    verifyCode.setText(verifyCode.getText().toString() + "0");
                    break;
                default:
                    break;
            }

        }
    };

    //获取最新的用户信息
    public void getUserInfo() {
        // Fills the two flags that the wallet branch of the pay button reads; a failure only shows
        // a toast and leaves them unchanged.
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if ("0".equals(code)) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // Stored as a string, so the wallet branch compares it with the literal
                    // "false".
                    hasCashPassword = String.valueOf(GsonUtil.getFieldValue(data, "hasCashPassword"));//是否有支付密码
                    realnameAuth = GsonUtil.getFieldValue(data, "realnameAuth");//是否实名认证
                } else {
                    String msg = GsonUtil.getFieldValue(s, "msg");
                    if (EmptyUtils.isNotEmpty(msg)) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    /**
     * Replaces the title's layout params on each call, so centering set on one call does not
     * remain for the next.
     */
    private void titleStyle(String title, String center) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if ("center".equals(center)) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // Margins of 28dp left and 16dp top become pixels through screen density; at a density of
        // 2.0 that is 56 and 32.
        layoutParams.setMargins(Float.valueOf(28 * scale).intValue(), Float.valueOf((16 * scale)).intValue(), 0, 0);
        tv_title.setLayoutParams(layoutParams);
        tv_title.getPaint().setFakeBoldText(true);
        // The single-argument setTextSize uses sp units.
        tv_title.setTextSize(17);
        tv_title.setText(title);
    }



}
