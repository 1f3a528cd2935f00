/*
 * Binds a bank card for the signed-in user. On start it loads the user's name through userDetail,
 * and it looks up the card's bank 800 ms after the card-number field stops changing. The text
 * watcher clears codeStr on every edit and reschedules delayRun on the shared handler. initBank
 * sets codeStr only if the field still holds the number it queried. Confirm submits through
 * addCard only when the number has 13 to 21 characters, codeStr is non-empty and the agreement
 * toggle is on. A successful add finishes the screen and posts the string "AddBankCardSuccess" on
 * the default EventBus.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopNotice;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

//添加银行卡
public class DAddBankCardActivity extends BaseActivity {
    ImageView iv_agree;
    ImageView iv_back;
    EditText ed_bankno;
    EditText ed_bank;
    TextView tv_name;
    TextView tv_bank;
    TextView tv_applybank;
    TextView tv_notice;
    TextView tv_confirm;
    ImageView iv_help2;
    ImageView iv_help1;
    /**
     * Starts as agreed; the iv_agree listener flips it and swaps the checkbox image, and the
     * confirm handler reads it before calling addCard.
     */
    boolean isAgree = true;
    /**
     * Bank code from the most recent successful initBank lookup, sent as bankCode by addCard. It
     * stays empty until a lookup for the current card number succeeds, and any edit clears it.
     */
    String codeStr = "";

    @Override
    public int bindLayout() {
        return R.layout.d_ui_addbankcard;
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
        iv_back = $(R.id.iv_back);
        iv_agree = $(R.id.iv_agree);
        ed_bankno = $(R.id.ed_bankno);
        ed_bank = $(R.id.ed_bank);
        tv_name = $(R.id.tv_name);
        tv_bank = $(R.id.tv_bank);
        tv_applybank = $(R.id.tv_applybank);
        tv_notice = $(R.id.tv_notice);
        tv_confirm = $(R.id.tv_confirm);
        iv_help2 = $(R.id.iv_help2);
        iv_help1 = $(R.id.iv_help1);
        // Html.fromHtml applies the font tag so the agreement title is drawn in a different
        // colour; tapping this text opens the agreement page and does not change isAgree.
        tv_notice.setText(Html.fromHtml("我已同意钉零<font color='#57A8FF'>《服务协议》</font>"));
    }

    @Override
    public void setListener() {
        tv_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    getAgreement();
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing.
                hideSoftInput(iv_back);
                finish();
            }
        });
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgree) {
                    isAgree = !isAgree;
                    iv_agree.setImageResource(R.mipmap.dicon_friend_check);
                } else {
                    isAgree = !isAgree;
                    iv_agree.setImageResource(R.mipmap.dicon_friend_checked);
                }
            }
        });
        tv_applybank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity launches return without waiting for the new screen, so the button is
                // enabled again within this same click.
                tv_applybank.setEnabled(false);
                startActivity(DApplyBankListActivity.class);
                tv_applybank.setEnabled(true);
            }
        });
        iv_help1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_help1.setEnabled(false);
                // The popup is anchored to the tapped icon, which is disabled only while the popup
                // is being built and shown.
                PopNotice popNotice = new PopNotice(DAddBankCardActivity.this, "为了您的资金安全，只能绑定当前持卡人的银行卡");
                popNotice.show(iv_help1);
                iv_help1.setEnabled(true);
            }
        });
        iv_help2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_help2.setEnabled(false);
                PopNotice popNotice = new PopNotice(DAddBankCardActivity.this, "开户支行指办理开户手续的银行营业网点，如需查询支行信息，请点击页面下方“查看支持银行信息”按钮，拨打相应开户银行电话进行查询");
                popNotice.show(iv_help2);
                iv_help2.setEnabled(true);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // Accepts 13 to 21 characters, the same bounds delayRun uses to start a
                    // lookup: a 16-digit number passes, while 12 or 22 characters are rejected.
                    if (!EmptyUtils.isNotEmpty(ed_bankno.getText().toString()) || ed_bankno.getText().toString().length() <= 12 || ed_bankno.getText().toString().length() >= 22) {
                        showToast("请输入正确的银行卡号");
                        return;
                    }
                    // An empty codeStr means no lookup has succeeded for the current text yet,
                    // because it is still pending within the 800 ms delay, has failed, or belongs
                    // to an older number. The same toast as for a bad number is shown.
                    if (!EmptyUtils.isNotEmpty(codeStr)) {
                        showToast("请输入正确的银行卡号");
                        return;
                    }
                    if (isAgree) {
                        // Stays disabled until addCard's callback enables it again, in both
                        // onSuccess and onError, so a second tap cannot send a duplicate request.
                        tv_confirm.setEnabled(false);
                        addCard();
                    } else {
                        showToast("请同意服务协议");
                    }
                }
            }
        });
        ed_bankno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the code before scheduling means a bank code found for an earlier
                // number can never be sent with the edited one.
                codeStr = "";
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    handler.removeCallbacks(delayRun);
                }
                //延迟800ms，如果不再输入字符，则执行该线程的run方法
                handler.postDelayed(delayRun, 800);
            }
        });
    }

    /**
     * Requests protocol "117". On code "0" with a non-empty url it opens WebAty with that url and
     * a fixed title. The tokenDespire code logs the user out, and any other code shows the server
     * msg. The progress dialog is dismissed on both success and error.
     */
    private void getAgreement() {
        showProgressDialog();
        AppApi.getInstance().selectProtocol("117", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String url = GsonUtil.getFieldValue(data, "url");
                        if (EmptyUtils.isNotEmpty(url)) {
                            Intent intent = new Intent(DAddBankCardActivity.this, WebAty.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "添加银行卡安全协议");
                            startActivity(intent);
                        }
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * 用于延迟查询银行卡所属银行
     */
    private Handler handler = new Handler();
    /**
     * 延时线程，停止输入后根据卡号查询所属银行
     */
    private Runnable delayRun = new Runnable() {
        // Runs on the main thread, where handler was created with the activity, so it can read the
        // EditText here. The length check repeats the confirm rule, so a number too short or too
        // long never triggers a lookup.
        @Override
        public void run() {
            //在这里调用服务器的接口，获取数据
            if (EmptyUtils.isNotEmpty(ed_bankno.getText().toString()) && ed_bankno.getText().toString().length() > 12 && ed_bankno.getText().toString().length() < 22) {
                initBank();
            }
        }
    };

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        getData();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity also goes through this method, so every launch from this screen
        // is checked by CheckDoubleUtil and is dropped when checkDoubleClick returns false.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }

    //socket 相关
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Socket messages arrive on the main thread and are passed to the base popup, anchored on
        // the back button.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    @Override
    public void takeKeyEvents(boolean dispatch) {

    }

    public void initBank() {
        // Kept final so the callback can compare it with the field when the response arrives. If
        // the user types another digit first, the texts differ and the stale bank is ignored,
        // leaving codeStr empty as the watcher set it.
        final String cardNo = ed_bankno.getText().toString();
        AppApi.getInstance().getBankNameByCardNo(cardNo, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    // On a stale or empty response, tv_bank keeps whatever bank name it showed
                    // before.
                    if (EmptyUtils.isNotEmpty(data) && cardNo.equals(ed_bankno.getText().toString())) {
                        tv_bank.setText(GsonUtil.getFieldValue(data, "bankName"));
                        codeStr = GsonUtil.getFieldValue(data, "code");
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    // A rejected number clears the bank name shown, and codeStr remains empty from
                    // the last edit.
                    tv_bank.setText("");
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // After a network failure codeStr stays empty, so confirm keeps refusing until
                // another edit schedules a new lookup.
                showToast(KeyParams.NotWork);
            }
        });
    }

    public void addCard() {
        showProgressDialog();
        // The body is built by hand, but JSONObject.quote wraps and escapes each value. A branch
        // name typed as A"B is sent as "A\"B", so user text cannot break the JSON.
        AppApi.getInstance().addBankCard("{" +
                "\"bankCode\": " + JSONObject.quote(codeStr) + "," +
                "\"branchBankName\": " + JSONObject.quote(ed_bank.getText().toString()) + "," +
                "\"cardNo\": " + JSONObject.quote(ed_bankno.getText().toString()) +
                "}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast("添加成功");
                    // finish only schedules the screen's close, so the event is still posted right
                    // after it from this callback.
                    finish();
                    EventBus.getDefault().post("AddBankCardSuccess");
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                // Enabled again for every server reply, including failures, so the user can retry.
                tv_confirm.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_confirm.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fills only the account holder's name, with no progress dialog. Errors show a toast or log
     * out like the other requests on this screen.
     */
    public void getData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        tv_name.setText(GsonUtil.getFieldValue(data, "userName"));
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }
}
