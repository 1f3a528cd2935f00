/*
 * Shows a full-screen bottom popup for paying a shop order, built once in the constructor through
 * initPop. getData fetches the amount due and the list of pay modes, and getUserInfo fetches the
 * real-name and pay-password flags; both run in the background while the popup is open. The user
 * picks a row in the RecyclerView, which sets the shared payChannel, modeId and pickIndex. The pay
 * button then either asks the server for WeChat or Alipay signing data in ThreePay, or leads to
 * balancePay, which runs at once for a zero amount and otherwise after a password is typed on the
 * popup's keypad. The isPaying and isPayBtnClick flags stop a second request while one is running,
 * and the clo field decides whether dismissing opens the order detail screen.
 */
package cn.priririo.dsf.userclient.Shop.Order;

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
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.NewPayment_Activity;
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
 * Owns the PopupWindow and every view in it; all callbacks change these fields directly, so it
 * must be used on the UI thread.
 */
public class popShopPay {
    View view;
    PopupWindow mPopupWindow;
    LinearLayout ll_bg;
    ImageView iv_dissmiss;
    RelativeLayout rl_pwd;
    RelativeLayout rl_pay;
    RecyclerView rv_pay;
    TextView tv_money, tv_pay, tv_title, tv_yue, tv_card,tv_pwd;
    TextView tv_total;
    RelativeLayout rl_back;
    RelativeLayout rl_zhifu;
    private RelativeLayout btnDel;
    private TextView btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0;
    private VerifyCodeEditText verifyCode;
    /**
     * Id of the chosen pay mode, sent as modeId in both ThreePay and balancePay; getData sets a
     * default and row clicks change it.
     */
    String modeId;

    /**
     * params is a JSON string, not a bare id: getData parses it as a PayParam, and the other calls
     * read its "orderId" field. clo is kept as given; dissMiss opens the order detail screen only
     * when it equals "0".
     */
    public popShopPay(Context mContext, String params, String clo) {
        this.mContext = mContext;
        this.orderId = params;
        this.clo = clo;
        initPop();

    }


    /**
     * True from the moment balancePay is started until its callback runs, so a completed code or a
     * second tap on a zero amount cannot send the same order twice.
     */
    boolean isPaying = false;
    /**
     * True while a pay-button press is being handled; row clicks are ignored while it is set, so
     * the chosen mode cannot change under a running ThreePay request.
     */
    boolean isPayBtnClick = false;

    /**
     * Builds the view tree and wires every listener before starting the two network calls at its
     * end, so the callbacks always find tv_money, tv_pay and the adapter in place.
     */
    public void initPop() {
        // Inflated with no parent, so the popup's own MATCH_PARENT width and height decide the
        // size.
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_shoppay, null);

        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With outside touches off and no focus, the popup is not closed by tapping outside it;
        // only the close icon, a dialog action or a finished payment dismisses it.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        AutoUtils.auto(view);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        rl_pwd = (RelativeLayout) view.findViewById(R.id.rl_pwd);
        rl_pay = (RelativeLayout) view.findViewById(R.id.rl_pay);
        tv_card = (TextView) view.findViewById(R.id.tv_card);
        iv_dissmiss = (ImageView) view.findViewById(R.id.iv_dissmiss);
        tv_pwd = (TextView) view.findViewById(R.id.tv_pwd);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_pay = (TextView) view.findViewById(R.id.tv_pay);
        tv_yue = (TextView) view.findViewById(R.id.tv_yue);
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        // The empty listener makes the background clickable, so taps on it are used up here and do
        // not reach the views beneath it.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        // Goes back from the password keypad to the list of pay modes, undoing the visibility
        // changes the pay button makes before it asks for a password.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_pay.setVisibility(View.VISIBLE);
                rl_pwd.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_pwd.setVisibility(View.GONE);
                rl_back.setVisibility(View.GONE);

            }
        });
        rv_pay = (RecyclerView) view.findViewById(R.id.rv_pay);
        verifyCode = (VerifyCodeEditText) view.findViewById(R.id.verifyCode);
        // The code field cannot take focus, so no soft keyboard opens; digits only come in through
        // the keypad buttons and the shared listener below.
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

        // All eleven keys share one listener, which tells them apart by view id.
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

        // onInputCompleted fires once the code field reports a full entry; the typed code is then
        // sent as the pay password.
        verifyCode.setOnVerifyCodeChangedListener(new VerifyCodeEditText.OnVerifyCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // Guards against a second request for the same code; balancePay clears isPaying in
                // both its success and error callbacks.
                if (!isPaying) {
                    isPaying = true;
                    balancePay(s + "");

                }
            }
        });

        rv_pay.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter reads orderList, which getData fills, and pickIndex, which marks the checked
        // row; both are fields, so any change needs a notifyDataSetChanged to redraw.
        adapterOrder = new CommonAdapter<Pay>(mContext, R.layout.d_ui_pay_listitem, orderList) {
            @Override
            protected void convert(ViewHolder holder, final Pay results, final int position) {

                // For the wallet row, tv_money holds the amount due set by getData. For example, a
                // walletTotal of "50.00" against "80.00" shows the row with the low-balance
                // suffix. tv_yue gets the plain balance text either way.
                if (results.getPayChannel().equals("wallet")) {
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

                // Only the row at pickIndex gets the checked icon; with pickIndex -1 no row is
                // checked.
                if (position == pickIndex) {
                    holder.setImageResource(R.id.iv_check, R.mipmap.dicon_friend_checked);
                } else {
                    holder.setImageResource(R.id.iv_check, R.mipmap.dicon_friend_check);
                }

                // A tap picks this row only when no pay press is in progress. A wallet row whose
                // balance is below tv_money does nothing, so it can never become the chosen mode
                // by a tap.
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isPayBtnClick) {
                            if (results.getPayChannel().equals("wallet")) {
                                if (Double.parseDouble(results.getWalletTotal()) < Double.parseDouble(tv_money.getText().toString())) {

                                } else {
                                    // The pay button is off while the three selection fields
                                    // change and the list redraws, and is turned back on
                                    // afterwards.
                                    tv_pay.setEnabled(false);
                                    payChannel = results.getPayChannel();
                                    modeId = results.getId();
                                    pickIndex = position;
                                    notifyDataSetChanged();
                                    tv_pay.setEnabled(true);
                                }
                            } else {
                                tv_pay.setEnabled(false);
                                payChannel = results.getPayChannel();
                                modeId = results.getId();
                                pickIndex = position;
                                notifyDataSetChanged();
                                tv_pay.setEnabled(true);
                            }
                        }
                    }
                });
            }


            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Rescales each new row view as it is created, in the same way AutoUtils.auto
                // scales the popup's own layout.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_pay.setAdapter(adapterOrder);
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through dissMiss, so closing with the icon also posts "PaySuccess" and,
                // when clo is "0", opens the detail screen.
                dissMiss();
            }
        });
        // Off until getData's callback turns it back on, so paying cannot start before a mode list
        // (or an error) has come back.
        tv_pay.setEnabled(false);
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPayBtnClick = true;

                // Both the mode id and the channel must be set, either by getData's default pick
                // or by a row tap; otherwise only a toast asks the user to pick one.
                if (EmptyUtils.isNotEmpty(modeId) && EmptyUtils.isNotEmpty(payChannel)) {
                    if (payChannel.equals("weixin")) {
                        // WeChat is only used when ShareSDK finds a usable WeChat client; ThreePay
                        // clears isPayBtnClick in its callbacks, and the not-installed branch
                        // clears it here.
                        if (ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                            tv_pay.setEnabled(false);
                            ThreePay();
                        } else {
                            isPayBtnClick = false;
                            new ToastDialogNoTitle(mContext, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                                @Override
                                public void onClick2(View v) {

                                }
                            }).show();
                        }

                    } else if (payChannel.equals("alipay")) {
                        // Same check for the Alipay app, through the project's own install helper.
                        if (IsInstallWeChatOrAliPay.checkAliPayInstalled(mContext)) {
                            tv_pay.setEnabled(false);
                            ThreePay();
                        } else {
                            isPayBtnClick = false;
                            new ToastDialogNoTitle(mContext, "检测到您未安装“支付宝”", "知道了", new ToastDialogNoTitle.OkListener() {
                                @Override
                                public void onClick2(View v) {

                                }
                            }).show();

                        }
                    } else {
                        // Any other channel goes to balancePay. When the amount due parses to
                        // exactly zero, it is sent at once with an empty password and no identity
                        // checks.
                        if (Double.parseDouble(tv_money.getText().toString()) == 0d) {
                            if (!isPaying) {
                                isPaying = true;
                                balancePay("");
                            }
                        } else {
                            // realnameAuth starts as "" and is only set by getUserInfo, so until
                            // that call returns "1" the user is sent to the real-name screen
                            // instead of the keypad.
                            if (!realnameAuth.equals("1")) {
                                new ToastDialogTileInfo(mContext, "实名认证提示", "您还没有实名认证，通过认证后才可以使用此功能，请前往认证。", "取消", "去认证", new ToastDialogTileInfo.LeftListener() {
                                    @Override
                                    public void onClick1(View v) {

                                    }
                                }, new ToastDialogTileInfo.RightListener() {
                                    @Override
                                    public void onClick2(View v) {
                                        dissMiss();
                                        mContext.startActivity(new Intent(mContext, DRealNameActivity.class));
                                    }
                                }).show();
                            } else if (hasCashPassword.equals("false")) {
                                // Shown when the user detail says no pay password exists; the
                                // right button closes the popup through dissMiss before opening
                                // the password settings screen.
                                new ToastDialogTileInfo(mContext, "设置支付密码提醒", "您还没有设置支付密码，请前往设置支付密码后再进行此操作。", "取消", "前往设置", new ToastDialogTileInfo.LeftListener() {
                                    @Override
                                    public void onClick1(View v) {

                                    }
                                }, new ToastDialogTileInfo.RightListener() {
                                    @Override
                                    public void onClick2(View v) {
                                        dissMiss();
                                        mContext.startActivity(new Intent(mContext, NewPayment_Activity.class));
                                    }
                                }).show();
                            } else {
                                // With both checks passed, the list is swapped for the keypad; the
                                // payment itself starts later, from onInputCompleted.
                                rl_pay.setVisibility(View.GONE);
                                rl_pwd.setVisibility(View.VISIBLE);
                                tv_title.setVisibility(View.GONE);
                                tv_pwd.setVisibility(View.VISIBLE);
                                rl_back.setVisibility(View.VISIBLE);
                            }
                        }
                        // These branches start no request of their own, so the flag is cleared
                        // here and row taps work again.
                        isPayBtnClick = false;
                    }

                } else {
                    // isPayBtnClick stays set on this path.
                    ToastUtil.showToastShort("请选择支付方式");
                }


            }
        });
        // Both requests run at the same time and their answers can arrive in either order; the pay
        // button reads fields from both.
        getData();
        getUserInfo();
    }

    /**
     * Adapter over orderList; getData clears and refills the same list object, so the adapter
     * never needs replacing.
     */
    CommonAdapter<Pay> adapterOrder;
    List<Pay> orderList = new ArrayList<Pay>();
    /**
     * Position of the chosen row in orderList; -1 means none, which getData changes to 0 or to the
     * wallet row once modes arrive.
     */
    int pickIndex = -1;
    /**
     * Channel string of the chosen row; the code tells apart "wallet", "alipay" and "weixin", and
     * treats any other value like the wallet path.
     */
    String payChannel = "";
    Context mContext;

    /**
     * Set to "1" by ThreePay before it closes the popup, which keeps a later dissMiss from opening
     * the detail screen.
     */
    String clo = "";

    /**
     * Keypad handler: each digit key appends its digit to the code field, and the delete key
     * removes the last character.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn0:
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
                case R.id.btnDel:
                    // Removes only the last character, e.g. "123" becomes "12"; on an empty field
                    // it sets "" again rather than calling substring with a bad index.
                    verifyCode.setText(!TextUtils.isEmpty(verifyCode.getText().toString()) ? verifyCode.getText().toString().substring(0, verifyCode.getText().toString().length() - 1) : "");
                    break;
            }
        }
    };

    /**
     * The JSON string passed to the constructor; its "orderId" field is read whenever an order id
     * is sent or passed on.
     */
    String orderId;
    /**
     * Filled by getUserInfo from the user detail; the pay button compares it with "false".
     */
    String hasCashPassword;
    String realnameAuth = "";

    /**
     * Loads the modes for this order, shows the amounts, fills orderList, and picks a default mode
     * before redrawing the list.
     */
    public void getData() {
        PayParam payParam = new PayParam();
        // Turns the constructor's JSON into a PayParam and back, so modeList gets the bean's own
        // form of the same data.
        payParam = GsonUtil.parseJsonToBean(orderId, PayParam.class);
        AppApi.getInstance().modeList(GsonUtil.parseBeanToJson(payParam), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // On any code other than "0" the list is left as it was and only the server
                // message, if there is one, is shown.
                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // waitPayMoney goes into tv_money as raw text, because the adapter and the
                        // pay button later parse that text as a number.
                        String waitPayMoney = GsonUtil.getFieldValue(data, "waitPayMoney");
                        tv_money.setText(waitPayMoney);
                        tv_total.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "totalAccount")));
                        GsonUtil.getFieldValue(data, "userRollMax");

                        String payModeList = GsonUtil.getFieldValue(data, "payModeList");
                        if (EmptyUtils.isNotEmpty(payModeList)) {
                            // The list is cleared before the refill, so calling getData again does
                            // not duplicate rows.
                            if (EmptyUtils.isNotEmpty(orderList)) {
                                orderList.clear();
                            }
                            orderList.addAll(GsonUtil.jsonToArrayList(payModeList, Pay.class));
                            // The first entry is the default pick, so a mode is chosen even when
                            // no wallet row qualifies.
                            if (orderList.size() > 0) {
                                payChannel = orderList.get(0).getPayChannel();
                                modeId = orderList.get(0).getId();
                                pickIndex = 0;
                            }
                            int index = 0;
                            // Only the first wallet entry is considered; it is preselected when it covers the amount
                            for (Pay pay : orderList) {
                                // BigDecimal compares the exact decimal amounts. For example, with
                                // modes [alipay, wallet of "100"] and waitPayMoney "80", pickIndex
                                // becomes 1; with a wallet of "50" it stays 0 on alipay.
                                if (pay.getPayChannel().equals("wallet")) {
                                    if (new BigDecimal(pay.getWalletTotal()).compareTo(new BigDecimal(waitPayMoney)) >= 0) {
                                        payChannel = pay.getPayChannel();
                                        modeId = pay.getId();
                                        pickIndex = index;
                                    }
                                    break;
                                }
                                index++;
                            }
                            adapterOrder.notifyDataSetChanged();
                        }
                    }
                } else {

                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Turned on for success and for error codes alike, ending the disabled state set
                // in initPop.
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
     * Asks the server for WeChat or Alipay pay data for the chosen mode. On success it posts that
     * data in a ThreePay event and closes the popup without going through dissMiss.
     */
    public void ThreePay() {
        // The body is built by joining strings, with modeId, the order id from the constructor
        // JSON, an empty password, and the transaction type "storeOrder".
        AppApi.getInstance().payParams("{\"modeId\":\"" + modeId + "\",\"orderId\":\"" + GsonUtil.getFieldValue(orderId, "orderId") + "\",\"payPassward\":\"\",\"transactionType\":\"storeOrder\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");

                if (code.equals("0")) {
                    // The two branches differ only in the channel value the event carries; the
                    // "data" field is passed on unchanged as the signature.
                    if (payChannel.equals("weixin")) {
                        String signature = GsonUtil.getFieldValue(s, "data");
                        EventBus.getDefault().post(new ThreePay(signature, payChannel, GsonUtil.getFieldValue(orderId, "orderId")));
                        // Marking clo as "1" keeps any later dissMiss from opening the order
                        // detail screen for this popup.
                        clo = "1";
                        isPayBtnClick = false;
                        // Dismisses the window directly, so neither "PaySuccess" nor the detail
                        // screen follows a third-party request.
                        mPopupWindow.dismiss();
                    } else if (payChannel.equals("alipay")) {
                        String signature = GsonUtil.getFieldValue(s, "data");
                        EventBus.getDefault().post(new ThreePay(signature, payChannel, GsonUtil.getFieldValue(orderId, "orderId")));
                        clo = "1";
                        isPayBtnClick = false;

                        mPopupWindow.dismiss();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Runs on every success path, so after a failure code the button and row taps work
                // again.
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
     * Sends the order payment with the chosen modeId. payPassward is the keypad code, or "" when
     * the amount due is zero.
     */
    public void balancePay(final String payPassward) {
        // The password goes into the JSON body as typed, between quotes, with the same fields as
        // ThreePay.
        AppApi.getInstance().orderPay("{\"modeId\":\"" + modeId + "\",\"orderId\":\"" + GsonUtil.getFieldValue(orderId, "orderId") + "\",\"payPassward\":\"" + payPassward + "\",\"transactionType\":\"storeOrder\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                String code = GsonUtil.getFieldValue(s, "code");

                // On code "0" the popup closes through dissMiss, which posts "PaySuccess" and may
                // open the detail screen.
                if (code.equals("0")) {

                    ToastUtil.showToastLong("支付成功");
                    isPayBtnClick = false;
                    dissMiss();

                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        // The failure dialog only appears while the popup is still showing, so a
                        // late reply after closing shows nothing.
                        if (mPopupWindow.isShowing()) {
                            new ToastDialogNoTitle(mContext, GsonUtil.getFieldValue(s, "msg"), "知道了", new ToastDialogNoTitle.OkListener() {
                                @Override
                                public void onClick2(View v) {

                                }
                            }).show();
                        }

                    }
                }
                // On every outcome the code field is emptied and isPaying is cleared, so the user
                // can type a new code right away.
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

    /**
     * Reports whether the PopupWindow is currently on screen.
     */
    public boolean isShow() {
        return mPopupWindow.isShowing();
    }

    /**
     * Every call posts the plain string "PaySuccess" on the default EventBus before the popup
     * closes, whatever the reason for closing.
     */
    public void dissMiss() {
        EventBus.getDefault().post("PaySuccess");
        // When the caller passed clo "0" and ThreePay has not changed it, the order detail screen
        // opens with the order id from the constructor JSON.
        if (clo.equals("0")) {
            Intent intent = new Intent(mContext, ShopOrderDetailActivity.class);
            intent.putExtra("orderId", GsonUtil.getFieldValue(orderId, "orderId"));
            mContext.startActivity(intent);

        }
        mPopupWindow.dismiss();
    }

    /**
     * The anchor view only supplies the window token; the popup fills the screen and is placed at
     * the bottom.
     */
    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads the user detail so the pay button can tell whether real-name checks and a pay password
     * are in place; on failure both flags keep their earlier values.
     */
    public void getUserInfo() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // String.valueOf turns the field into text so that it can be compared with
                    // "false".
                    hasCashPassword = String.valueOf(GsonUtil.getFieldValue(data, "hasCashPassword"));//是否有支付密码
                    realnameAuth = GsonUtil.getFieldValue(data, "realnameAuth");//是否已实名认证
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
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

}
