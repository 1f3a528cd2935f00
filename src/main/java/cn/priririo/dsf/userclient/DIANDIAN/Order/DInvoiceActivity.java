/*
 * Collects invoice details for one order and submits them to the server through
 * AppApi.openerInvoice. initParms reads orderNo, orderId and price from the launch bundle, and
 * initView shows the amount and order number. setListener wires the header-type picker, whose
 * choice is kept in the shared type field and decides which fields are shown and which are
 * required on confirm. The confirm button is disabled while a request is in flight and enabled
 * again in both network callbacks; a response code of "0" closes the screen, while the
 * token-expiry code logs the user out.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopInvoiceNotice;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 申请开票界面
 */

public class DInvoiceActivity extends BaseActivity {
    RelativeLayout rl_type;
    ImageView iv_back,iv_rule;
    TextView tv_type,tv_order,tv_money;
    EditText et_email,et_remark,et_businessTel,et_businessAddress,et_bankCardNo,et_bankName,et_dutyNumber,et_title;
    TextView tv_confirm;
    LinearLayout ll_more;
    OptionsPickerView typePick;
    /**
     * The index of each entry matters: the select listener maps index 0 to type "2" and index 1 to
     * type "1".
     */
    List<String> typeList = new ArrayList<>(Arrays.asList("个人/非企业单位", "企业单位"));
    //订单编号
    String orderNo;
    String price;
    //类型 1.企业单位  2.个人/非企业单位
    String type = "2";
    String orderId;


    @Override
    public void widgetClick(View v) {

    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_invoice;
    }

    @Override
    public void initParms(Bundle parms) {
        // These bundle keys must match the extras set by the launching screen. A missing key
        // leaves the field null, and price is then shown as the text null in the amount line.
        orderNo = parms.getString("orderNo");
        orderId = parms.getString("orderId");
        price = parms.getString("price");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        rl_type = (RelativeLayout) $(R.id.rl_type);
        iv_back = (ImageView) $(R.id.iv_back);
        iv_rule = (ImageView) $(R.id.iv_rule);
        tv_money = (TextView) $(R.id.tv_money);
        tv_order = (TextView) $(R.id.tv_order);
        tv_type = (TextView) $(R.id.tv_type);
        ll_more = (LinearLayout) $(R.id.ll_more);
        // Html.fromHtml renders the font tag, so only the currency sign and the price are coloured
        // orange; the label before them keeps the default colour.
        tv_money.setText(Html.fromHtml("发票金额： <font color='#FF8A00'>￥"+price+"</font>"));
        tv_order.setText("订单编号： "+orderNo);
        et_email = (EditText) $(R.id.et_email);
        et_remark = (EditText) $(R.id.et_remark);

        et_businessTel = (EditText) $(R.id.et_businessTel);
        et_businessAddress = (EditText) $(R.id.et_businessAddress);
        et_bankCardNo = (EditText) $(R.id.et_bankCardNo);
        et_bankName = (EditText) $(R.id.et_bankName);
        et_dutyNumber = (EditText) $(R.id.et_dutyNumber);
        et_title = (EditText) $(R.id.et_title);
        tv_confirm = (TextView) $(R.id.tv_confirm);
    }

    @Override
    public void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The personal type needs only a non-empty title, while the business branch also
                // needs a duty number. Example: with type "1", a title and an empty duty number,
                // the toast asks for the taxpayer number and no request is sent.
                if(type.equals("2")){
                    if(EmptyUtils.isNotEmpty(et_title.getText().toString())){
                            // Disabling the button before the call stops repeat taps from sending
                            // a second request; both callbacks in invoice() enable it again.
                            tv_confirm.setEnabled(false);
                            invoice();

                    }else {
                        showToast("请填写发票抬头");
                    }
                }else {
                    if(EmptyUtils.isNotEmpty(et_title.getText().toString())){
                        if(EmptyUtils.isNotEmpty(et_dutyNumber.getText().toString())){
                            tv_confirm.setEnabled(false);
                            invoice();
                        }else {
                            showToast("请填写纳税人识别号");
                        }
                    }else {
                        showToast("请填写发票抬头");
                    }
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(iv_back);
                finish();
            }
        });
        iv_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PopInvoiceNotice(DInvoiceActivity.this).show(iv_rule);
            }
        });
        typePick = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tv_type.setText(typeList.get(options1));
                // Index 0 hides the business-only fields in ll_more and sets type "2"; any other
                // index shows them and sets type "1".
                if(options1 == 0){
                    ll_more.setVisibility(View.GONE);
                    type = "2";
                }else {
                    ll_more.setVisibility(View.VISIBLE);
                    type = "1";
                }
            }
        }).setTitleText("选择抬头类型").build();
        typePick.setPicker(typeList);
        rl_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typePick.show();
            }
        });
    }

    /**
     * 开票
     */
    public void invoice() {
        // Builds the request body by string concatenation. content is a fixed value, invoiceType
        // goes in without quotes so it is sent as a JSON number, and orderId is placed between
        // literal quotes. Every text field is sent regardless of type, so the fields hidden in
        // ll_more are still included, either empty or holding whatever was typed before the type
        // was switched.
        showProgressDialog();
        // 用户输入的值经 JSONObject.quote 转义后再拼入请求体
        AppApi.getInstance().openerInvoice("{\"bankCardNo\":" + JSONObject.quote(et_bankCardNo.getText().toString()) + "," +
                        "\"bankName\":" + JSONObject.quote(et_bankName.getText().toString()) + "," +
                        "\"businessAddress\":" + JSONObject.quote(et_businessAddress.getText().toString()) + "," +
                        "\"businessTel\":" + JSONObject.quote(et_businessTel.getText().toString()) + "," +
                        "\"content\":\"人工费\"," +
                        "\"dutyNumber\":" + JSONObject.quote(et_dutyNumber.getText().toString()) + "," +
                        "\"email\":"+ JSONObject.quote(et_email.getText().toString()) + "," +
                        "\"invoiceType\": " + type + "," +
                        "\"orderId\": \"" + orderId + "\"," +
                        "\"remark\":" + JSONObject.quote(et_remark.getText().toString()) + "," +
                        "\"title\":" + JSONObject.quote(et_title.getText().toString()) + "}",
                new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Code "0" shows the server msg and finishes the screen;
                        // AppApi.tokenDespire triggers ExitLogin; any other code shows msg only
                        // when it is non-empty.
                        String code = GsonUtil.getFieldValue(s, "code");
                        if (code.equals("0")) {
                            ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                            finish();
                        } else if(code.equals(AppApi.tokenDespire)){
                            ExitLogin();                //退出登录
                        }else {
                            if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                                ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                            }
                        }
                        // Every response branch reaches these two lines, so the dialog is closed
                        // and the button enabled again even after finish() has been called.
                        dismissProgressDialog();
                        tv_confirm.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On a network failure the generic KeyParams.NotWork text is shown instead
                        // of a server message, and the button is enabled again so the user can
                        // retry.
                        super.onError(call, response, e);
                        tv_confirm.setEnabled(true);
                        showToast(KeyParams.NotWork);
                        dismissProgressDialog();
                    }
                });
    }
    /**
     * Activity.startActivity passes through here with request code -1, so any launch from this
     * screen is dropped when checkDoubleClick rejects the intent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }



    /**
     * Delivered on the main thread; each SocketMsg is passed to the inherited
     * PopupNoticeWindowMana along with iv_back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg,iv_back);
    }
}
