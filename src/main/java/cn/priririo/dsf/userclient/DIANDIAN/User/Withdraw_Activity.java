/*
 * Shows the state of one withdrawal. initParms reads the "withdrewId" extra that DWithdrawActivity
 * puts on its intent, and doBusiness sends selectCash with that id. The response's status decides
 * which progress line image, labels and icons are visible, and the amount, fee, bank and card go
 * into the text views. Both buttons only close the screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * 说明：提现详情
 */
public class Withdraw_Activity extends BaseActivity {
    private ImageView img_title_return;
    private TextView tv_title_name;
    private Button btn_withdraw;        //返回钱包
    private TextView tv_withdrew_money;    //金额
    private TextView tv_withdrew_back;    //到账银行卡
    private TextView tv_withdrew_feiyong; //费用
    private TextView tv_update_time;        //更新时间
    private TextView tv_first_time;        //第一次开始时间
    private TextView tv_with_dian;        //处理中
    private TextView tv_dispose;          //已处理
    private TextView tv_withdraw_succse;  //提现成功
    private ImageView iv_status;
    private ImageView img_succeed;          //成功图片
    private ImageView img_dispose;           //申请提现

    /**
     * Withdrawal id from the launching intent's extras, and the only argument passed to
     * selectCash.
     */
    String withdrewId;

    @Override
    public int bindLayout() {
        return R.layout.withdraw_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // Reads the same "withdrewId" key that DWithdrawActivity writes, so both sides must keep
        // that spelling.
        withdrewId=parms.getString("withdrewId");
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name=$(R.id.tv_title_name);
        tv_title_name.setText("提现");
        btn_withdraw = $(R.id.btn_withdraw);
        tv_withdrew_money=$(R.id.tv_withdrew_money);
        tv_withdrew_back=$(R.id.tv_withdrew_back);
        tv_withdrew_feiyong=$(R.id.tv_withdrew_feiyong);
        tv_update_time=$(R.id.tv_update_time);
        tv_first_time=$(R.id.tv_first_time);
        tv_with_dian=$(R.id.tv_with_dian);
        tv_dispose=$(R.id.tv_dispose);
        tv_withdraw_succse=$(R.id.tv_withdraw_succse);
        iv_status=$(R.id.iv_status);
        img_succeed=$(R.id.img_succeed);
        img_dispose=$(R.id.img_dispose);
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // getDetail is called only from this hook, so the status on screen changes only when this
        // runs.
        getDetail();
    }

    @Override
    public void widgetClick(View v) {

    }

    public void getDetail(){
        AppApi.getInstance().selectCash(withdrewId,new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if(code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s,"data");
                    if(EmptyUtils.isNotEmpty(data)) {
                        tv_first_time.setText(GsonUtil.getFieldValue(data,"createDate"));
                        //3提现成功 1，2状态处理中
                        String status=GsonUtil.getFieldValue(data,"status");
                        // Sets the defaults first: processed label hidden, apply icon shown and
                        // result text gray. The status branches below override these.
                        tv_dispose.setVisibility(View.GONE);
                        img_dispose.setVisibility(View.VISIBLE);
                        tv_withdraw_succse.setTextColor(Color.parseColor("#AAAAAA"));
                        // Status "3" is success: blue line and success icon, processed label
                        // instead of the apply icon, in-progress label hidden, and updateDate
                        // shown.
                        if(status.equals("3")){ //提现成功
                            iv_status.setImageResource(R.mipmap.wallet_line_blue);
                            img_succeed.setVisibility(View.VISIBLE); //提现成功
                            tv_dispose.setVisibility(View.VISIBLE);  //已处理
                            img_dispose.setVisibility(View.GONE);
                            tv_with_dian.setVisibility(View.GONE); //处理中
                            tv_update_time.setText(GsonUtil.getFieldValue(data,"updateDate"));
                            tv_withdraw_succse.setTextColor(Color.parseColor("#333333"));
                        }else if(status.equals("1")){ //1处理中
                            // Statuses "1" and "2" are handled the same way: gray line, the
                            // in-progress label, and no update time.
                            iv_status.setImageResource(R.mipmap.wallet_line_gray);
                            tv_with_dian.setVisibility(View.VISIBLE);

                        }else if(status.equals("2")){ //2处理中
                            iv_status.setImageResource(R.mipmap.wallet_line_gray);
                            tv_with_dian.setVisibility(View.VISIBLE);

                        }else if(status.equals("4")||status.equals("5")){ //4、5提现失败

                            // Status "4" or "5" uses the success layout, with the blue line and
                            // success icon, but replaces the result text to say the amount went
                            // back to the balance.
                            tv_update_time.setText(GsonUtil.getFieldValue(data,"updateDate"));
                            iv_status.setImageResource(R.mipmap.wallet_line_blue);
                            tv_withdraw_succse.setText("提现失败，提现金额已返回至余额");
                            img_dispose.setVisibility(View.GONE);
                            tv_dispose.setVisibility(View.VISIBLE);
                            tv_with_dian.setVisibility(View.GONE); //处理中
                            img_succeed.setVisibility(View.VISIBLE);
                            tv_withdraw_succse.setTextColor(Color.parseColor("#333333"));
                        }


                        // Runs for every status. Values outside "1" to "5" keep only the defaults
                        // set above. depositTotal is shown as the fee and freezeTotal as the
                        // amount.
                        tv_withdrew_feiyong.setText("￥ "+GsonUtil.getFieldValue(data,"depositTotal"));
                        tv_withdrew_money.setText("￥ "+GsonUtil.getFieldValue(data,"freezeTotal"));
                        String text=GsonUtil.getFieldValue(data,"bankName");
                        String card=GsonUtil.getFieldValue(data,"cardNo");
                        // The card number is shown in full as the server sends it, not cut to four
                        // digits as on the withdraw screen.
                        tv_withdrew_back.setText(text+"("+card+")");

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


    //订阅消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg message){
        // Socket messages are shown through the base class popup, anchored on the title view.
        PopupNoticeWindowMana(message,tv_title_name);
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
