/*
 * Runs a full-screen payment popup for one order: it loads the amount due, the payment modes and
 * the best coupon, lets the user pick a mode and a coupon, and submits the payment. The
 * constructor inflates the layout, wires every view, then calls getData and getUserInfo. getData
 * fills the price, coupon line and mode list, picks a default mode, and then calls getDiscount to
 * load the coupon list. The pay button sends WeChat or Alipay orders through ThreePay. Other modes
 * go to balancePay, either at once for a zero amount or after a password typed on the built-in
 * keypad. All handlers share the selection fields (modeId, payChannel, pickIndex, discountId,
 * roll) and two busy flags, and results go to other screens as EventBus posts.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.priririo.dsf.userclient.Bean.getUserRollListByUserId;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DRealNameActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPriceRuleActivity;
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
 * Holds both the popup and all of its state, so one instance serves one order; dissMiss only hides
 * the window, so calling show again brings back the same state.
 */
public class PopPay {
    View view;
    private RelativeLayout btnDel;
    private TextView btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0;
    ImageView iv_back;
    ImageView iv_back_click, iv_quan_back, iv_dissmiss;
    Context mContext;
    /**
     * Holds JSON text rather than a bare id: getData parses it into a PayParam, and the other
     * requests read its "orderId" field.
     */
    String orderId;
    PopupWindow mPopupWindow;
    RecyclerView rv_pay;
    private VerifyCodeEditText verifyCode;
    /**
     * Id of the coupon applied to the order; empty means none. getData overwrites it with the id
     * of the coupon returned by the server, and both payment bodies send it as userRollId.
     */
    String discountId = "";
    RelativeLayout rl_pwd, rl_pay, rl_card, rl_quan, rl_zhifu, rl_rule;
    LinearLayout ll_bg;
    TextView tv_money, tv_pay, tv_title, tv_card, tv_total, tv_yue;
    CommonAdapter<Pay> adapterOrder;
    List<Pay> orderList = new ArrayList<>();
    /**
     * Row index in orderList whose check icon is shown; -1 until getData picks a default.
     */
    int pickIndex = -1;
    /**
     * payChannel and modeId are always set together, from the same Pay entry, by a row click or by
     * getData's default pick.
     */
    String payChannel = "";
    String modeId;
    /**
     * hasCashPassword and realnameAuth are filled by getUserInfo and read only when the pay button
     * is pressed with a non-zero amount in a non-third-party mode.
     */
    String hasCashPassword;
    String realnameAuth = "";
    private RecyclerView rv_discount_list;
    CommonAdapter<getUserRollListByUserId> questionOrder;
    List<getUserRollListByUserId> listData = new ArrayList<>();
    /**
     * Set when a full password is entered and cleared by balancePay's callbacks, so one completed
     * code sends only one orderPay request.
     */
    boolean isPaying = false;
    /**
     * True from a pay-button press until that attempt ends; while set, mode rows ignore clicks, so
     * the channel can't change under a pending request.
     */
    boolean isPayBtnClick = false;
    /**
     * Sent to the server as isUseRoll: "1" asks for a coupon and "0" means the user turned the
     * coupon off. It also sets the wording of the coupon line when no coupon comes back.
     */
    String roll = "1";

    /**
     * Everything is built and both requests start here, but the popup stays hidden until show is
     * called.
     */
    public PopPay(Context context, String orderId) {
        mContext = context;
        this.orderId = orderId;
        initPop();
    }

    /**
     * Inflates the layout and wires every listener before the first getData, because getData's
     * callback writes into tv_money, tv_card, orderList and the adapters created here.
     */
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_pay, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // The popup neither takes focus nor closes on outside touches; it closes only through
        // dissMiss, called from the close icon or a finished payment.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        AutoUtils.auto(view);
        iv_quan_back = view.findViewById(R.id.iv_quan_back);
        iv_back = view.findViewById(R.id.iv_back);
        iv_back_click = view.findViewById(R.id.iv_back_click);
        tv_title = view.findViewById(R.id.tv_title);
        rl_pwd = view.findViewById(R.id.rl_pwd);
        rl_pay = view.findViewById(R.id.rl_pay);
        rv_discount_list = view.findViewById(R.id.rv_discount_list);
        tv_card = view.findViewById(R.id.tv_card);
        iv_dissmiss = view.findViewById(R.id.iv_dissmiss);
        tv_money = view.findViewById(R.id.tv_money);
        tv_total = view.findViewById(R.id.tv_total);
        tv_pay = view.findViewById(R.id.tv_pay);
        tv_yue = view.findViewById(R.id.tv_yue);
        rl_rule = view.findViewById(R.id.rl_rule);
        ll_bg = view.findViewById(R.id.ll_bg);
        // Setting a listener makes the background clickable, so taps on it are taken and do
        // nothing instead of reaching views below.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rv_pay = view.findViewById(R.id.rv_pay);
        verifyCode = view.findViewById(R.id.verifyCode);
        // The password field can't take focus, so no soft keyboard opens; digits arrive only
        // through the keypad buttons, which all share the listener at the end of the class.
        verifyCode.setFocusable(false);
        verifyCode.setFocusableInTouchMode(false);
        btnDel = view.findViewById(R.id.btnDel);
        btn1 = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);
        btn3 = view.findViewById(R.id.btn3);
        btn4 = view.findViewById(R.id.btn4);
        btn5 = view.findViewById(R.id.btn5);
        btn6 = view.findViewById(R.id.btn6);
        btn7 = view.findViewById(R.id.btn7);
        btn8 = view.findViewById(R.id.btn8);
        btn9 = view.findViewById(R.id.btn9);
        btn0 = view.findViewById(R.id.btn0);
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
        rl_quan = view.findViewById(R.id.rl_quan);
        rl_card = view.findViewById(R.id.rl_card);
        rl_zhifu = view.findViewById(R.id.rl_zhifu);
        rl_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no coupon id and roll still "1", there is nothing to pick, so only a toast
                // is shown. After the user has turned a coupon off (roll "0"), the list opens even
                // with an empty id, so a coupon can be picked again.
                if (EmptyUtils.isEmpty(discountId) && roll.equals("1")) {
                    ToastUtil.showToastShort("暂无优惠券");
                } else {
                    // The mode pane and the coupon pane share one place, so showing one hides the
                    // other.
                    rl_zhifu.setVisibility(View.GONE);
                    rl_quan.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_quan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_zhifu.setVisibility(View.VISIBLE);
                rl_quan.setVisibility(View.GONE);
            }
        });
        verifyCode.setOnVerifyCodeChangedListener(new VerifyCodeEditText.OnVerifyCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // Starts balance payment once per completed code; more completions are dropped
                // until balancePay's callback clears isPaying.
                if (!isPaying) {
                    isPaying = true;
                    //调余额支付
                    balancePay(s + "");
                }
            }
        });
        rv_pay.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Renders each payment mode and handles its selection. For the wallet, the row label and
        // tv_yue both show the balance.
        adapterOrder = new CommonAdapter<Pay>(mContext, R.layout.d_ui_pay_listitem, orderList) {
            @Override
            protected void convert(ViewHolder holder, final Pay results, final int position) {
                if (results.getPayChannel().equals("wallet")) {
                    // Compares the wallet balance with the amount due shown in tv_money, as filled
                    // by getData. For example, a balance of 50 against 80 due gives the row an
                    // extra "insufficient balance" note.
                    if (Double.parseDouble(results.getWalletTotal()) >= Double.parseDouble(tv_money.getText().toString())) {
                        tv_yue.setText(results.getName() + "（剩余￥" + DisplayUtil.NumFormat(results.getWalletTotal()) + "）");
                        holder.setText(R.id.tv_des, results.getName() + "（剩余￥" + DisplayUtil.NumFormat(results.getWalletTotal()) + "）");
                        holder.setImageResource(R.id.iv_icon, R.mipmap.dicon_balence);

                    } else {
                        tv_yue.setText(results.getName() + "（剩余￥" + DisplayUtil.NumFormat(results.getWalletTotal()) + "）");
                        holder.setText(R.id.tv_des, results.getName() + "（剩余￥" + DisplayUtil.NumFormat(results.getWalletTotal()) + "，余额不足）");
                        holder.setImageResource(R.id.iv_icon, R.mipmap.dicon_balence);

                    }
                }
                if (results.getPayChannel().equals("alipay")) {
                    holder.setText(R.id.tv_des, results.getName());
                    holder.setImageResource(R.id.iv_icon, R.mipmap.dicon_alipay);
                }
                if (results.getPayChannel().equals("weixin")) {
                    holder.setText(R.id.tv_des, results.getName());
                    holder.setImageResource(R.id.iv_icon, R.mipmap.dicon_wechat_pay);
                }
                // The check mark follows pickIndex, so after any change the whole list is redrawn
                // with notifyDataSetChanged.
                if (position == pickIndex)
                    holder.setImageResource(R.id.iv_check, R.mipmap.dicon_friend_checked);
                else
                    holder.setImageResource(R.id.iv_check, R.mipmap.dicon_friend_check);

                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //余额不足
                        if (isPayBtnClick) {

                        } else {
                            // A wallet row whose balance is below the amount due can't be picked;
                            // the click returns before the selection changes. Using the example
                            // above, 50 against 80 is rejected.
                            if (results.getPayChannel().equals("wallet") && (Double.parseDouble(results.getWalletTotal())
                                    < Double.parseDouble(tv_money.getText().toString())))
                                return;
                            // The pay button ends up enabled after any accepted pick, even if it
                            // was disabled while getData was loading.
                            tv_pay.setEnabled(false);
                            payChannel = results.getPayChannel();
                            modeId = results.getId();
                            pickIndex = position;
                            notifyDataSetChanged();
                            tv_pay.setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, final View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        // The adapter keeps a reference to orderList, so getData refreshes rows by clearing and
        // refilling that same list rather than assigning a new one.
        rv_pay.setAdapter(adapterOrder);
        rl_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, DPriceRuleActivity.class));
            }
        });
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
        // Goes back from the password pane to the mode pane, hiding both back icons and restoring
        // the title.
        iv_back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_pay.setVisibility(View.VISIBLE);
                rl_pwd.setVisibility(View.GONE);
                iv_back.setVisibility(View.GONE);
                iv_back_click.setVisibility(View.GONE);
                tv_title.setText("支付订单金额");
            }
        });
        // Disabled until the first getData callback re-enables it, whether that call succeeds or
        // fails.
        tv_pay.setEnabled(false);
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raised before any check; each early exit below lowers it again, and the request
                // paths lower it in their callbacks.
                isPayBtnClick = true;
                if (EmptyUtils.isNotEmpty(modeId) && EmptyUtils.isNotEmpty(payChannel)) {
                    // WeChat needs its client installed. Without it, a notice is shown and the
                    // button stays enabled for another try.
                    if (payChannel.equals("weixin")) {
                        if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                            isPayBtnClick = false;
                            new ToastDialogNoTitle(mContext, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                                @Override
                                public void onClick2(View v) {

                                }
                            }).show();
                            return;
                        } else {
                            tv_pay.setEnabled(false);
                            ThreePay();
                        }
                    } else if (payChannel.equals("alipay")) {
                        // Alipay checks that its app is installed in the same way.
                        if (!IsInstallWeChatOrAliPay.checkAliPayInstalled(mContext)) {
                            isPayBtnClick = false;
                            new ToastDialogNoTitle(mContext, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                                @Override
                                public void onClick2(View v) {

                                }
                            }).show();
                            return;
                        } else {
                            tv_pay.setEnabled(false);
                            ThreePay();
                        }
                    } else {
                        tv_pay.setEnabled(false);
                        // A zero amount due is paid at once with an empty password, with no
                        // real-name or password checks. The return skips the flag reset below, so
                        // balancePay's callbacks do that instead.
                        if (Double.parseDouble(tv_money.getText().toString()) == 0) {
                            //支付接口
                            balancePay("");
                            return;
                        } else {
                            // Only the value "1" counts as verified. realnameAuth starts empty, so
                            // until getUserInfo returns, every user is treated as unverified.
                            if (!realnameAuth.equals("1")) {
                                new ToastDialogTileInfo(mContext, "实名认证提示", "您还没有实名认证，通过认证后才可以使用此功能，请前往认证。", "取消", "去认证", new ToastDialogTileInfo.LeftListener() {
                                    @Override
                                    public void onClick1(View v) {

                                    }
                                }, new ToastDialogTileInfo.RightListener() {
                                    // Leaves this popup before opening the verification screen.
                                    @Override
                                    public void onClick2(View v) {
                                        dissMiss();
                                        mContext.startActivity(new Intent(mContext, DRealNameActivity.class));
                                    }
                                }).show();
                            } else {
                                //是否设置支付密码
                                if (hasCashPassword.equals("false")) {
                                    // A string "false" from the user details means no payment
                                    // password is set. This popup closes, and the notice popup is
                                    // anchored to the pay button.
                                    dissMiss();
                                    new PopSetPwdNotice(mContext).show(tv_pay);
                                } else {
                                    // Switches to the password pane. The payment itself starts
                                    // later, from onInputCompleted, once the keypad has filled the
                                    // code.
                                    rl_pay.setVisibility(View.GONE);
                                    rl_pwd.setVisibility(View.VISIBLE);
                                    iv_back.setVisibility(View.VISIBLE);
                                    iv_back_click.setVisibility(View.VISIBLE);
                                    tv_title.setText("输入支付密码");
                                }
                            }
                        }
                        // Nothing is in flight at this point, so mode rows and the pay button are
                        // unlocked again.
                        isPayBtnClick = false;
                        tv_pay.setEnabled(true);
                    }
                } else {
                    ToastUtil.showToastShort("请选择支付方式");
                }
            }
        });
        rv_discount_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Renders coupons from getDiscount. A tap toggles the coupon and reloads the price through
        // getData, which sets discountId again from the server's reply.
        questionOrder = new CommonAdapter<getUserRollListByUserId>(mContext, R.layout.rv_discount_item, listData) {
            @Override
            protected void convert(ViewHolder holder, final getUserRollListByUserId results, final int position) {
                holder.setOnClickListener(R.id.rl_discount_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the coupon already applied turns coupons off: the id is cleared
                        // and roll becomes "0". Tapping any other coupon applies it with roll "1".
                        if (EmptyUtils.isNotEmpty(discountId) && discountId.equals(results.getId())) {
                            discountId = "";
                            rl_zhifu.setVisibility(View.VISIBLE);
                            rl_quan.setVisibility(View.GONE);
                            roll = "0";
                            getData();
                        } else {
                            discountId = results.getId();
                            rl_zhifu.setVisibility(View.VISIBLE);
                            rl_quan.setVisibility(View.GONE);
                            roll = "1";
                            getData();
                        }
                        notifyDataSetChanged();
                    }
                });
                // Maps the scope codes "0", "1" and "2" to their labels; any other code sets no
                // text.
                if (results.getUseScope().equals("0"))
                    holder.setText(R.id.tv_discount_user, "全部可用");
                else if (results.getUseScope().equals("1"))
                    holder.setText(R.id.tv_discount_user, "限劳务订单使用");
                else if (results.getUseScope().equals("2"))
                    holder.setText(R.id.tv_discount_user, "限商城订单使用");
                // The tick marks the row whose id equals discountId, so it follows whatever coupon
                // the last getData returned.
                if (EmptyUtils.isNotEmpty(discountId) && discountId.equals(results.getId())) {
                    holder.setImageResource(R.id.img_checked, R.mipmap.icon_checked);
                } else {
                    holder.setImageResource(R.id.img_checked, R.mipmap.icon_not_checked);
                }
                // Needs start and end times of at least 16 characters; a value in yyyy-MM-dd
                // HH:mm:ss form is shown as yyyy.MM.dd HH:mm, with seconds dropped.
                holder.setText(R.id.tv_discount_time, results.getStartTime().replace("-", ".").substring(0, 16) + " 一 " + results.getEndTime().replace("-", ".").substring(0, 16));
                holder.setText(R.id.tv_discount_money, results.getRollName());
                // Type "1" shows the ratio card and type "2" the deduction card; for other types,
                // neither visibility is set.
                if (results.getRollType().equals("1")) {
                    holder.setVisible(R.id.rl_discount_zhekou, true);
                    holder.setVisible(R.id.rl_discount_dikou, false);
                    holder.setBackgroundRes(R.id.rl_discount_bg, R.mipmap.wallet_photo_discount_background);
                    // The ratio text ends in one unit character, which is dropped. If more than
                    // one character remains, the part before the decimal point goes to the large
                    // field and the rest to the small one. "8.5" plus the unit gives "8" and
                    // ".5"; a single digit such as "9" fills only the large field.
                    if (results.getSaleRatioStr().substring(0, results.getSaleRatioStr().length() - 1).length() > 1) {
                        String ratio = results.getSaleRatioStr().substring(0, results.getSaleRatioStr().length() - 1);
                        int dot = ratio.indexOf('.') < 0 ? ratio.length() : ratio.indexOf('.');
                        holder.setText(R.id.tv_discount_number, ratio.substring(0, dot));
                        holder.setText(R.id.tv_discount_number2, ratio.substring(dot));
                        holder.setVisible(R.id.tv_discount_number2, true);
                    } else {
                        holder.setText(R.id.tv_discount_number, results.getSaleRatioStr().substring(0, results.getSaleRatioStr().length() - 1));
                        holder.setVisible(R.id.tv_discount_number2, false);
                    }
                }
                if (results.getRollType().equals("2")) {
                    holder.setVisible(R.id.rl_discount_zhekou, false);
                    holder.setVisible(R.id.rl_discount_dikou, true);
                    holder.setBackgroundRes(R.id.rl_discount_bg, R.mipmap.wallet_photo_rebate_background);
                    // Amounts of one or two characters use 48dp text and longer ones 34dp, so "20"
                    // is shown large and "100" smaller.
                    if (results.getDeductAmount().length() <= 2) {
                        TextView textView = holder.getView(R.id.tv_input_number);
                        holder.setText(R.id.tv_input_number, results.getDeductAmount());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
                    } else {
                        TextView textView = holder.getView(R.id.tv_input_number);
                        holder.setText(R.id.tv_input_number, results.getDeductAmount());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
                    }
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, final View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        // Created empty; rows appear only after getData succeeds and calls getDiscount.
        rv_discount_list.setAdapter(questionOrder);
        getData();
        getUserInfo();
    }

    /**
     * Loads the coupons usable for this order, sending only the orderId field read from the order
     * JSON.
     */
    private void getDiscount() {
        AppApi.getInstance().getSysUserRollForUse(GsonUtil.getFieldValue(orderId, "orderId"), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // The list is replaced only when data is non-empty; an empty reply leaves
                        // the previous coupons in place.
                        if (EmptyUtils.isNotEmpty(listData)) {
                            listData.clear();
                        }
                        listData.addAll(GsonUtil.jsonToArrayList(data, getUserRollListByUserId.class));
                        questionOrder.notifyDataSetChanged();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                // The "dismissPayDialog" string is posted whatever the result, both here and on
                // network error, so any subscriber hears that loading has finished.
                EventBus.getDefault().post("dismissPayDialog");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                EventBus.getDefault().post("dismissPayDialog");
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    /**
     * Asks the server for the price, best coupon and payment modes, using the current roll and
     * discountId. Coupon taps call it again, so every result field is rewritten on each reply.
     */
    public void getData() {
        PayParam payParam = new PayParam();
        // The bean sent is the one parsed from the order JSON, with the two coupon fields then set
        // on it.
        payParam = GsonUtil.parseJsonToBean(orderId, PayParam.class);
        payParam.setIsUseRoll(roll);
        payParam.setUserRollId(discountId);
        AppApi.getInstance().modeList(GsonUtil.parseBeanToJson(payParam), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String waitPayMoney = GsonUtil.getFieldValue(data, "waitPayMoney");
                        // tv_money keeps the raw string because other code parses it back as a
                        // number: the wallet checks and the zero-amount test.
                        tv_money.setText(waitPayMoney);
                        tv_total.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "totalAccount")));
                        String userRollMax = GsonUtil.getFieldValue(data, "userRollMax");
                        // The coupon the server returns becomes the active one, replacing whatever
                        // id was sent.
                        discountId = GsonUtil.getFieldValue(userRollMax, "id");
                        if (EmptyUtils.isEmpty(discountId)) {
                            // An empty coupon reply is shown two ways: "no coupons" while roll is
                            // "1", and "coupon not used" after the user turned it off.
                            if (roll.equals("1")) {
                                tv_card.setText("暂无优惠券");
                            } else {
                                tv_card.setText("未使用优惠券");
                            }
                            tv_card.setTextColor(Color.parseColor("#999999"));
                        } else {
                            tv_card.setText(GsonUtil.getFieldValue(userRollMax, "rollName"));
                            tv_card.setTextColor(Color.parseColor("#FFA53B"));
                        }
                        String payModeList = GsonUtil.getFieldValue(data, "payModeList");
                        if (EmptyUtils.isNotEmpty(payModeList)) {
                            if (EmptyUtils.isNotEmpty(orderList)) {
                                orderList.clear();
                            }
                            orderList.addAll(GsonUtil.jsonToArrayList(payModeList, Pay.class));
                            // The first mode is the default. For example, with modes [alipay,
                            // wallet] and 80 due, a wallet of 100 moves the pick to index 1, while
                            // a wallet of 50 leaves it on alipay at index 0.
                            if (orderList.size() > 0) {
                                payChannel = orderList.get(0).getPayChannel();
                                modeId = orderList.get(0).getId();
                                pickIndex = 0;
                            }
                            // Prefer the wallet when its balance covers the amount due
                            int i = 0;
                            for (Pay bean : orderList) {
                                if (bean.getPayChannel().equals("wallet")) {
                                    // BigDecimal compares exact decimal values, so "80.00" and
                                    // "80" are equal and a balance of exactly the amount due
                                    // counts as enough.
                                    BigDecimal a = new BigDecimal(bean.getWalletTotal());
                                    BigDecimal b = new BigDecimal(waitPayMoney);
                                    if (a.compareTo(b) >= 0) {
                                        payChannel = bean.getPayChannel();
                                        modeId = bean.getId();
                                        pickIndex = i;
                                    }
                                    // Only the first wallet entry is looked at, whether or not it
                                    // qualifies.
                                    break;
                                }
                                i++;
                            }
                            adapterOrder.notifyDataSetChanged();
                        }
                        // Coupons load only after a successful reply with data, so the coupon list
                        // never starts before the price it depends on.
                        getDiscount();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                // Re-enables payment whatever code the server returns; on a failing code, the old
                // fields and list stay as they were.
                tv_pay.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_pay.setEnabled(true);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    /**
     * Requests third-party payment parameters. On success, it hands them to subscribers as a
     * ThreePay event and closes the popup; the subscriber is expected to launch the payment.
     */
    public void ThreePay() {
        // Builds the body by joining strings, with an empty password, "order" as the transaction
        // type, and the coupon id or an empty string.
        String cSele = "{\"modeId\":\"" + modeId + "\",\"orderId\":\"" + GsonUtil.getFieldValue(orderId, "orderId") + "\"" + ",\"payPassward\":\"\",\"transactionType\":\"order\",\"userRollId\": \"" + (EmptyUtils.isNotEmpty(discountId) ? discountId : "") + "\"}";
        AppApi.getInstance().payParams(cSele, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    // The data is forwarded only for weixin or alipay; for any other channel, a
                    // successful reply posts nothing and the popup stays open.
                    if (payChannel.equals("weixin") || payChannel.equals("alipay")) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        EventBus.getDefault().post(new ThreePay(data, payChannel, GsonUtil.getFieldValue(orderId, "orderId")));
                        dissMiss();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                // Both callbacks restore the button and unlock mode rows, so a failed attempt can
                // be retried.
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

    /**
     * Pays the order from the balance; the password is empty for a zero amount, or else the code
     * typed on the keypad. The body matches ThreePay's apart from the password.
     */
    public void balancePay(String payPassword) {
        String cSele = "{\"modeId\":\"" + modeId + "\",\"orderId\":\"" + GsonUtil.getFieldValue(orderId, "orderId") + "\"" + ",\"payPassward\":\"" + payPassword + "\",\"transactionType\":\"order\",\"userRollId\": \"" + (EmptyUtils.isNotEmpty(discountId) ? discountId : "") + "\"}";
        AppApi.getInstance().orderPay(cSele, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    ToastUtil.showToastLong("支付成功");
                    // Success uses the "balencePaySuccess" marker as its channel with empty data,
                    // so subscribers can tell it apart from third-party payments.
                    EventBus.getDefault().post(new ThreePay("", "balencePaySuccess", GsonUtil.getFieldValue(orderId, "orderId")));
                    dissMiss();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                tv_pay.setEnabled(true);
                // Whether it succeeds or fails, the code is cleared and isPaying drops, so a wrong
                // password can be typed again straight away.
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

    public boolean isShow() {
        return mPopupWindow.isShowing();
    }

    /**
     * 隐藏弹出窗口
     */
    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Anchored to the bottom of the parent's window; with match-parent size, the popup covers the
     * screen.
     */
    public void show(View parent) {
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fetches the password and real-name flags. The pay button reads them, so a press before this
     * returns sees their initial values.
     */
    public void getUserInfo() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // Stored as a string because the pay handler compares it with the text
                    // "false".
                    hasCashPassword = String.valueOf(GsonUtil.getFieldValue(data, "hasCashPassword"));
                    realnameAuth = GsonUtil.getFieldValue(data, "realnameAuth");
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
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
     * Shared by the ten digit keys and the delete key. Each key rewrites the whole code, and once
     * the field reports it complete, onInputCompleted starts the payment.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDel:
                    // Drops the last character, so "123" becomes "12"; an empty field stays empty.
                    verifyCode.setText(!TextUtils.isEmpty(verifyCode.getText().toString()) ? verifyCode.getText().toString().substring(0, verifyCode.getText().toString().length() - 1) : "");
                    break;
                case R.id.btn0:
                    // Appends the pressed digit to the current code, as each case below does.
                    verifyCode.setText(verifyCode.getText().toString() + "0");
                    break;
                case R.id.btn1:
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
                default:
                    break;
            }
        }
    };
}
