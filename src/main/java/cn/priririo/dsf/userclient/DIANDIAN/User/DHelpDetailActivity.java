/*
 * Shows one help answer and lets the user mark it good or bad. initParms rebuilds the Help from
 * the JSON passed under "helpStr", and doBusiness fills the title and answer, then calls getZan
 * for the current vote. A tap on either button calls zan with the new vote. A successful zan calls
 * getZan again, so isPraise and the icons come from the server rather than from the tap. Both
 * buttons are disabled while a request runs and re-enabled in every callback branch.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Help;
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

public class DHelpDetailActivity extends BaseActivity {
    ImageView iv_back,iv_good,iv_bad;
    TextView tv_title,tv_answer,tv_good,tv_bad;
    LinearLayout ll_good,ll_bad;
    String helpStr="";
    /**
     * Vote last returned by getZan: "0" shows both icons normal, "1" good checked, "2" bad
     * checked; the click handlers read it to decide which vote to send.
     */
    String isPraise = "0";
    /**
     * Replaced in initParms; its id keys both the vote request and the vote query.
     */
    Help help = new Help();

    @Override
    public int bindLayout() {
        return R.layout.d_ui_help_detail;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // Expects the JSON the help lists put under "helpStr"; the id, name and answer of the
        // parsed Help feed everything below.
        helpStr=parms.getString("helpStr");
        help= GsonUtil.parseJsonToBean(helpStr,Help.class);
    }

    @Override
    public void initView() {
        iv_back=$(R.id.iv_back);
        iv_good=$(R.id.iv_good);
        iv_bad=$(R.id.iv_bad);
        tv_title=$(R.id.tv_title);
        tv_answer=$(R.id.tv_answer);
        ll_good=$(R.id.ll_good);
        ll_bad=$(R.id.ll_bad);
        tv_good=$(R.id.tv_good);
        tv_bad=$(R.id.tv_bad);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when isClickFast() returns true.
                if (isClickFast()){
                    // Tapping good while good is already selected sends "0" to clear the vote,
                    // otherwise "1". Example: with isPraise "2", a good tap sends "1", switching
                    // from bad to good.
                    if (isPraise.equals("1")){
                        // Stays disabled until a zan or getZan callback re-enables both buttons.
                        ll_good.setEnabled(false);
                        zan("0");
                    }else {
                        ll_good.setEnabled(false);
                        zan("1");
                    }
                }
            }
        });
        ll_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()){
                    // Same toggle for bad: with "2" selected it sends "0", otherwise "2".
                    if (isPraise.equals("2")){
                        ll_bad.setEnabled(false);
                        zan("0");
                    }else {
                        ll_bad.setEnabled(false);
                        zan("2");
                    }
                }
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        tv_title.setText(help.getName());
        tv_answer.setText(help.getAnswer());
        // Loads the stored vote; no progress dialog is shown before this call, though its callback
        // dismisses one.
        getZan();
    }

    @Override
    public void widgetClick(View v) {

    }
    /**
     * Posts the vote with answerId quoted and isPraise unquoted as a number. On success the
     * progress dialog stays up until getZan's callback dismisses it; on any other code it is
     * dismissed here.
     */
    public void  zan(String type){
        showProgressDialog();
        AppApi.getInstance().userAnswerPraiseAdd("{\"answerId\": \""+help.getId()+"\",\"isPraise\": "+type+"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s,"code");
                if (code.equals("0")){
                    // Re-reads the vote instead of trusting the tap, so isPraise and the icons
                    // match what the server stored.
                    getZan();
                }else if (code.equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else{
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg")))
                        showToast(GsonUtil.getFieldValue(s,"msg"));
                    dismissProgressDialog();
                }
                ll_good.setEnabled(true);
                ll_bad.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ll_good.setEnabled(true);
                ll_bad.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }
    /**
     * Fetches the vote by help id and repaints both buttons: the selected side gets the check icon
     * and the highlight color, the other side the normal icon and the default color.
     */
    public void  getZan(){
        AppApi.getInstance().userAnswerPraiseSelect(help.getId(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code =GsonUtil.getFieldValue(s,"code");
                if (code.equals("0")){
                    String dataStr = GsonUtil.getFieldValue(s,"data");
                    if (EmptyUtils.isNotEmpty(dataStr)){
                        // isPraise is stored even when it is none of "0", "1" or "2"; the views
                        // are then left as they were.
                        isPraise=GsonUtil.getFieldValue(dataStr,"isPraise");
                        if (isPraise.equals("0")){
                            iv_good.setImageResource(R.mipmap.diocn_good_normal);
                            iv_bad.setImageResource(R.mipmap.diocn_bad_normal);
                            tv_good.setTextColor(Color.parseColor("#333333"));
                            tv_bad.setTextColor(Color.parseColor("#333333"));
                        }else if (isPraise.equals("1")){
                            iv_good.setImageResource(R.mipmap.diocn_good_check);
                            iv_bad.setImageResource(R.mipmap.diocn_bad_normal);
                            tv_good.setTextColor(Color.parseColor("#57A8FF"));
                            tv_bad.setTextColor(Color.parseColor("#333333"));
                        }else if (isPraise.equals("2")){
                            iv_good.setImageResource(R.mipmap.diocn_good_normal);
                            iv_bad.setImageResource(R.mipmap.diocn_bad_check);
                            tv_good.setTextColor(Color.parseColor("#333333"));
                            tv_bad.setTextColor(Color.parseColor("#57A8FF"));
                        }
                    }
                }else if (code.equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else{
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg")))
                        showToast(GsonUtil.getFieldValue(s,"msg"));
                }
                // Re-enables after every outcome, including an expired token.
                ll_good.setEnabled(true);
                ll_bad.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ll_good.setEnabled(true);
                ll_bad.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        //展示公告
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // startActivity routes here, so a launch is skipped whenever checkDoubleClick returns
        // false.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
