/*
 * Runs the withdrawal screen. On resume it loads the user's bank cards and wallet balance; the
 * user then types an amount or taps the all button. The withdraw button checks the amount against
 * the balance and asks the server about this month's fee. The rest of the flow runs through
 * EventBus strings: a PopNotice shows the fee text, a "dismiss" event opens a six-digit pay
 * password input, and that entry calls show() to submit the cash application. balance, orderList
 * and pickPosition are shared by the click handlers, network callbacks and event handlers. The
 * disabled button and isPaying block a second submission, and a successful submission opens
 * Withdraw_Activity with the returned id.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Bank;
import cn.priririo.dsf.userclient.Bean.CardPick;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopNotice;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopPickBankCard;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.PayMoneyUtil;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明：提现页面
 */
public class DWithdrawActivity extends BaseActivity{

    ImageView iv_back,iv_bank;
    RelativeLayout rl_bank;
    TextView tv_bank,tv_balance,tv_all,tv_withdrew,tv_notice;
    EditText et_money;

    /**
     * Wallet balance parsed from the info response's moneyBalance. It stays 0 until that response
     * arrives, so before then any positive amount is rejected as over the limit.
     */
    double balance=0;
    /**
     * Index into orderList of the chosen card. It is set from CardPick and reset to 0 on the
     * add-card event. It becomes -1 when the bank list response has no list.
     */
    int pickPosition=0;
    /**
     * Bank cards from the last list response. Each successful list response clears and refills it,
     * and an empty list blocks the withdraw click.
     */
    List<Bank> orderList = new ArrayList<>();
    boolean isFirst;
    /**
     * Set when a six-digit password is submitted and cleared in both callbacks of show(), so
     * password input is ignored while a cash application is in flight.
     */
    boolean isPaying=false;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_withdraw;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        iv_back=$(R.id.iv_back);
        iv_bank=$(R.id.iv_bank);
        rl_bank=$(R.id.rl_bank);
        tv_bank=$(R.id.tv_bank);
        tv_balance=$(R.id.tv_balance);
        tv_all=$(R.id.tv_all);
        et_money=$(R.id.et_money);
        tv_withdrew=$(R.id.tv_withdrew);
        tv_notice=$(R.id.tv_notice);
    }

    @Override
    public void setListener() {
        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(iv_back);
                finish();
            }
        });
        //全部
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the double's default string form, for example 120.5 becomes "120.5" and 0
                // becomes "0.0". The text watcher below then trims anything past two decimals.
                et_money.setText(balance+"");
            }
        });
        //银行卡
        rl_bank .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current index to the popup. A chosen card comes back later as a
                // CardPick event.
                new PopPickBankCard(DWithdrawActivity.this,pickPosition).show(rl_bank);
            }
        });
        //提现
        tv_withdrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-numeric text such as "1.2.3" is caught below and reported with the same
                // message as an empty field.
                if(EmptyUtils.isNotEmpty(et_money.getText().toString())){
                    double money;
                    try{
                        money=Double.parseDouble(et_money.getText().toString());
                    }catch(NumberFormatException e){
                        showToast("请输入提现金额");
                        return;
                    }
                    // The amount is compared with the raw balance: with a balance of 100, 100
                    // passes and 100.01 is rejected.
                    if(money<=balance){
                        // Reaching checkServiceFee needs at least one loaded card. The button then
                        // stays disabled until that call fails or the "dismiss" event re-enables
                        // it.
                        if(orderList.size()==0){
                            showToast("请选择银行卡");
                        }else{
                            //防连击
                            tv_withdrew.setEnabled(false);
                            //先判断免费次数
                            checkServiceFee();
                        }
                    }else{
                        showToast("提现金额超限");
                    }
                }else{
                    showToast("请输入提现金额");
                }
            }
        });

        // Swaps the balance and all-button row for the fee notice whenever the field has text, and
        // cuts the decimal part to two digits.
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if(EmptyUtils.isNotEmpty(et_money.getText().toString())){
                    tv_balance.setVisibility(View.GONE);
                    tv_all.setVisibility(View.GONE);
                    tv_notice.setVisibility(View.VISIBLE);
                    tv_notice.setText("额外收取￥5.00提现手续费");
                    //限制保留两位小数
                    String s = editable.toString();
                    int posDot = s.indexOf(".");
                    // No dot, or a dot in first position, skips the trim, so ".123" stays as
                    // typed.
                    if (posDot <= 0) return;
                    // Removes one character at the third decimal place. For "12.345", posDot is 2
                    // and there are 3 decimals, so index 5 goes and the text becomes "12.34". The
                    // delete makes this watcher run again, so a pasted longer tail is trimmed one
                    // character per pass.
                    if (s.length() - posDot - 1 > 2)
                    {
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }else{
                    tv_balance.setVisibility(View.VISIBLE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_notice.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Sends two independent requests, the card list and the user info, whose callbacks may arrive
     * in either order. Only the card list callbacks close the progress dialog.
     */
    public void getData(){
        showProgressDialog();
        //获取银行卡列表
        AppApi.getInstance().getBankCardListNoPage(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if(code.equals("0")){
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String list = GsonUtil.getFieldValue(data, "list");
                        if (EmptyUtils.isNotEmpty(list)) {
                            if(EmptyUtils.isNotEmpty(orderList)){
                                orderList.clear();
                            }
                            orderList.addAll(GsonUtil.jsonToArrayList(list, Bank.class));
                            if(orderList.size()>0){
                                // Pulls a stale index back to the first card, for example 3 after
                                // the list shrank to 2 cards, or -1 left by an earlier response
                                // without a list.
                                if(pickPosition<0 || pickPosition>=orderList.size()){
                                    pickPosition=0;
                                }
                                String name = orderList.get(pickPosition).getBankName();
                                String number = orderList.get(pickPosition).getCardNo();
                                Glide.with(DWithdrawActivity.this).load(AppApi.url +"/common/getImage?fileId="+orderList.get(pickPosition).getBankIcon()).into(iv_bank);
                                // Shows the bank name and only the last four characters of the
                                // card number, as in "(1234)". The card number must be at least
                                // four characters long here.
                                tv_bank.setText(name+"("+number.substring(number.length() - 4,number.length())+")");
                            }
                        }else{
                            // A data object without a list drops all cards and sets the index to
                            // -1, so the withdraw click then reports that no card is chosen.
                            orderList.clear();
                            pickPosition=-1;
                        }
                    }
                }else if(code.equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else{
                    if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Runs after every server code, including the logout case, so any successful
                // response closes the dialog.
                dismissProgressDialog();
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });

        //获取用户信息
        AppApi.getInstance().info(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if(code.equals("0")){
                    String data = GsonUtil.getFieldValue(s, "data");
                    // moneyBalance is parsed as a double and shown in its default form, so 50
                    // appears as "钱包余额50.0元".
                    if (EmptyUtils.isNotEmpty(data)) {
                        //钱包余额
                        balance = Double.parseDouble(GsonUtil.getFieldValue(data, "moneyBalance"));
                        tv_balance.setText("钱包余额"+balance+"元");
                    }
                }else if(code.equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else{
                    if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                        showToast(GsonUtil.getFieldValue(s, "msg"));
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

    //校验服务费
    public void checkServiceFee(){
        // Asks the server for this month's withdrawal count. "0" gives the free-fee text and any
        // other value gives the 5-yuan text, shown in a PopNotice. This method re-enables the
        // button only on failure.
        AppApi.getInstance().selectBeforeCash(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if(code.equals("0")){
                    String data = GsonUtil.getFieldValue(s, "data");
                    String num = GsonUtil.getFieldValue(data, "monthCashNum");
                    String str = num.equals("0")?"本次提现为当月第一次操作，本次提现免除提现服务费":"本次提现将收取手续费5元";
                    new PopNotice(DWithdrawActivity.this,str).show(iv_back);
                }else if(code.equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else{
                    tv_withdrew.setEnabled(true);
                    if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                tv_withdrew.setEnabled(true);
            }
        });
    }

    //订阅消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg message){
        PopupNoticeWindowMana(message,iv_back);
    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message){
        // Resets to the first card and reloads both the list and the balance.
        if(message.equals("AddBankCardSuccess")){
            pickPosition=0;
            getData();
        }

        //提示关闭后弹出支付密码输入
        if(message.equals("dismiss")){
            // Re-enables the button before the password input opens, so a later tap can start the
            // flow again.
            tv_withdrew.setEnabled(true);
            new PayMoneyUtil(DWithdrawActivity.this,et_money.getText().toString(), new PayMoneyUtil.InputListener(){
                @Override
                public void Input(CharSequence s) {
                    // Acts only on a full six-character entry while no submission is pending.
                    if(s.length()==6 && !s.toString().equals("") && !isPaying){
                        isPaying=true;
                        show(String.valueOf(s));
                    }
                }
            });
        }
    }
    /**
     * Builds the JSON body by string concatenation: the card id at pickPosition, the typed amount
     * as a bare number, and the password as a string.
     */
    public void show(String password){
        String money = et_money.getText().toString();
        // Makes the amount a valid JSON number: ".5" becomes "0.5" and "5." becomes "5.0".
        if(money.startsWith(".")) money = "0" + money;
        if(money.endsWith(".")) money = money + "0";
        AppApi.getInstance().cashApply("{\"cardId\": \"" + orderList.get(pickPosition).getId() + "\",\"freezeTotal\": "
                + money + ",\"payPassword\": \"" + password + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if(code.equals("0")){
                    //进入提现详情页
                    String data = GsonUtil.getFieldValue(s,"data");
                    if(EmptyUtils.isNotEmpty(data)) {
                        String id = GsonUtil.getFieldValue(data,"id");
                        Intent intent=new Intent(DWithdrawActivity.this,Withdraw_Activity.class);
                        intent.putExtra("withdrewId",id);
                        startActivity(intent);
                        // After the detail screen is started, the password input is closed and the
                        // amount field is cleared, which also restores the balance row through the
                        // watcher.
                        PayMoneyUtil.dismiss();
                        et_money.setText("");
                    }
                }else if(code.equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else{
                    if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Cleared for every server code so another password can be entered after an error.
                isPaying=false;
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                isPaying=false;
                showToast(KeyParams.NotWork);
            }
        });
    }



    //用来回传选择了某个卡片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CardPick cardPick){
        // Stores the chosen index and reloads, so the card label and icon follow the new card.
        pickPosition=cardPick.getPosion();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cards and the balance every time the screen resumes.
        getData();
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }


    //防连击
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The activity is started only when CheckDoubleUtil accepts the intent; otherwise nothing
        // happens.
        if(CheckDoubleUtil.getInstance().checkDoubleClick(intent)){
            super.startActivityForResult(intent,requestCode,options);
        }
    }
}
