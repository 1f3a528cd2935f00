/*
 * Shows the detail screen for one wallet ledger entry that arrives as JSON in the launch bundle
 * under "bill". initParms parses it into the bill field, and initView hides every optional row.
 * doBusiness then switches on the entry's transaction type to fill the texts and reveal only the
 * rows that type uses. For payment, refund and withdrawal types it also calls getDetail, whose
 * network reply fills the pay-mode, destination or status rows later. An unknown type sets no text
 * and leaves every optional row hidden.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Bill;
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
 * 用户端-明细详情
 */
public class DBillDetailActivity extends BaseActivity {
    RelativeLayout rl_paytype;
    TextView tv_paytype;
    ImageView iv_back;
    /**
     * tv_reark holds the remark, tv_in the money's source or destination, tv_back the refund
     * destination and tv_status the withdrawal state; each sits inside the matching rl_ row below.
     */
    TextView tv_name, tv_money, tv_type, tv_time, tv_back, tv_orderno, tv_reark, tv_in, tv_status;
    /**
     * Starts as an empty Bill and is replaced in initParms; doBusiness and getDetail both read it,
     * so it must be parsed before either runs.
     */
    Bill bill = new Bill();

    /**
     * Row containers that wrap the texts above; a text may be set while its row stays hidden, so
     * visibility is what decides what the user sees.
     */
    RelativeLayout rl_type, rl_time, rl_back, rl_orderno, rl_remark, rl_in, rl_status;

    @Override
    public void initParms(Bundle parms) {
        // Logs the raw entry JSON under the okgo tag; parms must carry a "bill" string for the
        // parse below to have input.
        Log.e("okgo", parms.getString("bill"));
        bill = GsonUtil.parseJsonToBean(parms.getString("bill"), Bill.class);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_bill_detail;
    }

    @Override
    public void initView() {
        rl_paytype = $(R.id.rl_paytype);
        tv_paytype = $(R.id.tv_paytype);
        iv_back = $(R.id.iv_back);
        tv_name = $(R.id.tv_name);
        tv_money = $(R.id.tv_money);
        tv_type = $(R.id.tv_type);
        tv_time = $(R.id.tv_time);
        tv_back = $(R.id.tv_back);
        tv_orderno = $(R.id.tv_orderno);
        tv_reark = $(R.id.tv_reark);
        tv_in = $(R.id.tv_in);
        tv_status = $(R.id.tv_status);
        rl_type = $(R.id.rl_type);
        rl_time = $(R.id.rl_time);
        rl_back = $(R.id.rl_back);
        rl_orderno = $(R.id.rl_orderno);
        rl_remark = $(R.id.rl_remark);
        rl_in = $(R.id.rl_in);
        rl_status = $(R.id.rl_status);
        // Every optional row starts hidden so each case in doBusiness only has to make visible the
        // rows it uses; a row a case doesn't mention stays gone.
        rl_type.setVisibility(View.GONE);
        rl_time.setVisibility(View.GONE);
        rl_back.setVisibility(View.GONE);
        rl_orderno.setVisibility(View.GONE);
        rl_remark.setVisibility(View.GONE);
        rl_in.setVisibility(View.GONE);
        rl_status.setVisibility(View.GONE);
        rl_paytype.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBillDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // A String switch calls hashCode, so a null transaction type throws here. Each case sets
        // the type and name labels and prefixes the amount with + for money coming in or - for
        // money going out, e.g. a total of 12.00 on a cash entry shows -12.00.
        switch (bill.getTransactionType()) {
            //分成奖励
            case "divideinfo": {
                tv_type.setText("分成奖励");
                tv_name.setText("分成奖励");
                tv_money.setText("+" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                // The remark row is revealed only when a remark exists, so entries without one
                // show no blank remark line.
                if (EmptyUtils.isNotEmpty(bill.getRemark())) {
                    tv_reark.setText(bill.getRemark());
                    rl_remark.setVisibility(View.VISIBLE);
                }
                break;
            }
            //红包奖励
            case "redpackage": {
                tv_type.setText("红包奖励");
                tv_name.setText("红包奖励");
                tv_money.setText("+" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                if (EmptyUtils.isNotEmpty(bill.getRemark())) {
                    tv_reark.setText(bill.getRemark());
                    rl_remark.setVisibility(View.VISIBLE);
                }
                break;
            }
            // helpAward gets the same red-packet label and rows as redpackage.
            case "helpAward": {
                tv_type.setText("红包奖励");
                tv_name.setText("红包奖励");
                tv_money.setText("+" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                if (EmptyUtils.isNotEmpty(bill.getRemark())) {
                    tv_reark.setText(bill.getRemark());
                    rl_remark.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Refund entries use the server-supplied name as label and also reveal rl_in, whose
            // text getDetail fills with the pay mode the money returned through.
            case "storepayback": {
                tv_type.setText(bill.getName());
                tv_name.setText(bill.getName());
                tv_money.setText("+" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                rl_in.setVisibility(View.VISIBLE);
                if (EmptyUtils.isNotEmpty(bill.getRemark())) {
                    tv_reark.setText(bill.getRemark());
                    rl_remark.setVisibility(View.VISIBLE);
                }
                getDetail();
                break;
            }

            case "visitFeeBack": {
                tv_type.setText(bill.getName());
                tv_name.setText(bill.getName());
                tv_money.setText("+" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                rl_in.setVisibility(View.VISIBLE);
                if (EmptyUtils.isNotEmpty(bill.getRemark())) {
                    tv_reark.setText(bill.getRemark());
                    rl_remark.setVisibility(View.VISIBLE);
                }
                getDetail();
                break;
            }
            // Withdrawals reveal the destination and status rows; getDetail fills both and makes
            // the status row open the withdrawal screen. This case shows no remark row.
            case "cash": {
                tv_type.setText("提现");
                tv_name.setText("提现");
                tv_money.setText("-" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                rl_in.setVisibility(View.VISIBLE);
                rl_status.setVisibility(View.VISIBLE);
                getDetail();
                break;
            }
            // The withdrawal service fee makes no follow-up request, so only type, time and number
            // rows appear.
            case "cashservice": {
                tv_type.setText("提现服务费");
                tv_name.setText("提现服务费");
                tv_money.setText("-" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                break;
            }
            // Withdrawal reversals show the remark row even when the remark is empty, plus the
            // back row with a fixed wallet-balance label.
            case "cashback": {
                tv_type.setText("提现金额退回");
                tv_name.setText("提现金额退回");
                tv_money.setText("+" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_reark.setText(bill.getRemark());
                tv_orderno.setText(bill.getDetailNo());
                tv_back.setText("钱包余额");
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                rl_remark.setVisibility(View.VISIBLE);
                rl_back.setVisibility(View.VISIBLE);
                break;
            }
            case "cashserviceback": {
                tv_type.setText("提现手续费退回");
                tv_name.setText("提现手续费退回");
                tv_money.setText("+" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_reark.setText(bill.getRemark());
                tv_orderno.setText(bill.getDetailNo());
                tv_back.setText("钱包余额");
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_type.setVisibility(View.VISIBLE);
                rl_remark.setVisibility(View.VISIBLE);
                rl_back.setVisibility(View.VISIBLE);
                break;
            }

            // orderpay and visitFee share this block; rl_paytype is made visible now and its text
            // arrives when getDetail's reply is handled, so calling getDetail before the remark
            // step changes nothing.
            case "orderpay":
            case "visitFee": {
                rl_type.setVisibility(View.VISIBLE);
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);
                rl_paytype.setVisibility(View.VISIBLE);
                tv_type.setText(bill.getName());
                tv_name.setText(bill.getName());
                tv_money.setText("-" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                getDetail();
                if (EmptyUtils.isNotEmpty(bill.getRemark())) {
                    tv_reark.setText(bill.getRemark());
                    rl_remark.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Same as the block above but for store payments; the pay-mode row is filled by
            // getDetail.
            case "storepay": {
                rl_type.setVisibility(View.VISIBLE);
                rl_time.setVisibility(View.VISIBLE);
                rl_orderno.setVisibility(View.VISIBLE);

                tv_type.setText(bill.getName());
                tv_name.setText(bill.getName());
                tv_money.setText("-" + bill.getMoneyTotal());
                tv_time.setText(bill.getCreateDate());
                tv_orderno.setText(bill.getDetailNo());
                rl_paytype.setVisibility(View.VISIBLE);
                getDetail();
                if (EmptyUtils.isNotEmpty(bill.getRemark())) {
                    tv_reark.setText(bill.getRemark());
                    rl_remark.setVisibility(View.VISIBLE);
                }
                break;
            }

            // Unknown types fall through with no text set and every optional row still hidden.
            default:
                break;
        }
    }

    /**
     * Loads the entry's detail by bill id and fills the rows that depend on it. The branch mirrors
     * doBusiness: refund types write modeName into tv_in, payment types write it into tv_paytype,
     * and every other caller (only cash, given the cases above) is read as a withdrawal.
     */
    public void getDetail() {
        // The dialog opened here is closed at the end of onSuccess and in onError.
        showProgressDialog();
        AppApi.getInstance().detailInfo(bill.getId(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // "0" marks success; the expired-token code logs out, and any other code shows the
                // server's msg if it has one.
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if(bill.getTransactionType().equals("storepayback")||bill.getTransactionType().equals("visitFeeBack")){
                            String modeName = GsonUtil.getFieldValue(data, "modeName");
                            tv_in.setText(modeName);
                        }else if(bill.getTransactionType().equals("orderpay")||bill.getTransactionType().equals("storepay")||bill.getTransactionType().equals("visitFee")){
                            String modeName = GsonUtil.getFieldValue(data, "modeName");
                            tv_paytype.setText(modeName);

                        }else {

                            // transStatus 0, 1 and 2 map to processing, arrived and failed; any
                            // other value leaves tv_status as the layout had it.
                            String transStatus = GsonUtil.getFieldValue(data, "transStatus");
                            if (transStatus.equals("0")) {
                                tv_status.setText("处理中");
                            } else if (transStatus.equals("1")) {
                                tv_status.setText("到账成功");

                            } else if (transStatus.equals("2")) {
                                tv_status.setText("到账失败");
                            }
                            // The click handler is set only after a successful detail load, so the
                            // status row opens Withdraw_Activity, with the entry's objectId passed
                            // as withdrewId, only from then on.
                            rl_status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(DBillDetailActivity.this, Withdraw_Activity.class);
                                    intent.putExtra("withdrewId", bill.getObjectId());
                                    startActivity(intent);
                                }
                            });
                            String bankName = GsonUtil.getFieldValue(data, "bankName");
                            String bankCardNo = GsonUtil.getFieldValue(data, "bankCardNo");
                            // Destination reads bank name then card number in brackets, e.g.
                            // "Bank" and "1234" give "Bank(1234)".
                            tv_in.setText(bankName + "(" + bankCardNo + ")");
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // An expired token calls ExitLogin instead of filling any row.
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }

                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On a network failure the shared network-error text is shown and the rows keep
                // whatever doBusiness set.
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * eventbus
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg messageEvent) {
        // EventBus delivers socket messages on the main thread; each is handed to
        // PopupNoticeWindowMana together with iv_back.
        PopupNoticeWindowMana(messageEvent, iv_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // A launch is forwarded only when checkDoubleClick returns true for the intent; otherwise
        // it is dropped with no feedback.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);

        }
    }
}
