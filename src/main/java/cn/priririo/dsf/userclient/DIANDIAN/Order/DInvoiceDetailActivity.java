/*
 * Loads one invoice by the invoiceId taken from the launch bundle and fills the detail screen from
 * the server reply. doBusiness calls getData, which requests selectInvoice and, on code "0", reads
 * the fields out of the nested data JSON. invoiceUrl is kept as shared state and is later handed
 * to DPdfActivity when tv_select is tapped. Token expiry logs the user out, other failures show a
 * toast, and the progress dialog is closed on every path.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发票详情界面
 */

public class DInvoiceDetailActivity extends BaseActivity {
    TextView tv_select;
    TextView tv_date,tv_status;
    TextView tv_title;
    TextView tv_dutyNumber,tv_remark,tv_email;
    ImageView iv_back;
    RelativeLayout rl_dutyNumber;
    String invoiceId;
    /**
     * Starts empty and is replaced only by a successful load, so a tap on tv_select before then
     * would pass an empty url; after a load, tv_select is hidden unless the status is "4".
     */
    String invoiceUrl = "";

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_invoicedetail;
    }

    @Override
    public void initParms(Bundle parms) {
        invoiceId = parms.getString("invoiceId");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        tv_status = (TextView) $(R.id.tv_status);
        iv_back = (ImageView) $(R.id.iv_back);
        tv_date = (TextView) $(R.id.tv_date);
        tv_select = (TextView) $(R.id.tv_select);
        tv_title = (TextView) $(R.id.tv_title);
        tv_dutyNumber = (TextView) $(R.id.tv_dutyNumber);
        tv_remark = (TextView) $(R.id.tv_remark);
        tv_email = (TextView) $(R.id.tv_email);
        rl_dutyNumber = (RelativeLayout)$(R.id.rl_dutyNumber);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens DPdfActivity with the url and title extras; the url is whatever the last
                // successful getData stored.
                Intent intent = new Intent(DInvoiceDetailActivity.this,DPdfActivity.class);
                intent.putExtra("url",invoiceUrl);
                intent.putExtra("title","发票详情");
                startActivity(intent);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        getData();
    }

    /**
     * 获取数据
     */
    public void getData() {
        showProgressDialog();
        AppApi.getInstance().selectInvoice(invoiceId,new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // data is itself a JSON string, which GsonUtil reads again field by field. If
                    // it is empty, nothing on screen changes, but the dialog is still dismissed.
                    String data = GsonUtil.getFieldValue(s,"data");
                    if(EmptyUtils.isNotEmpty(data)){
                        tv_date.setText(GsonUtil.getFieldValue(data,"createDate"));
                        tv_title.setText(GsonUtil.getFieldValue(data,"title"));
                        String remark = GsonUtil.getFieldValue(data,"remark");
                        String email = GsonUtil.getFieldValue(data,"email");
                        invoiceUrl = GsonUtil.getFieldValue(data,"invoiceUrl");
                        // An empty remark or email is shown as the placeholder 无 instead of being
                        // left blank.
                        if(EmptyUtils.isNotEmpty(remark)){
                            tv_remark.setText(remark);
                        }else {
                            tv_remark.setText("无");
                        }
                        if(EmptyUtils.isNotEmpty(email)){
                            tv_email.setText(email);
                        }else {
                            tv_email.setText("无");
                        }
                        //类型 1.企业单位  2.个人/非企业单位
                        if(GsonUtil.getFieldValue(data,"invoiceType").equals("2")){
                            rl_dutyNumber.setVisibility(View.GONE);
                        }else {
                            rl_dutyNumber.setVisibility(View.VISIBLE);
                            tv_dutyNumber.setText(GsonUtil.getFieldValue(data,"dutyNumber"));
                        }
                        //状态 4.开票成功
                        if(GsonUtil.getFieldValue(data,"status").equals("4")){
                            tv_status.setText("开票成功");
                            tv_select.setVisibility(View.VISIBLE);
                        }else {
                            tv_status.setText("开票中");
                            tv_select.setVisibility(View.GONE);
                        }
                    }
                } else if(code.equals(AppApi.tokenDespire)){
                    ExitLogin();                //退出登录
                }else {
                    if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On a network failure the generic KeyParams.NotWork text is shown, and the fields
                // keep their layout defaults.
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * startActivity routes through here with request code -1, so the PDF launch is also dropped
     * whenever checkDoubleClick rejects the intent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }



    /**
     * Receives SocketMsg events on the main thread and passes each one to PopupNoticeWindowMana
     * together with iv_back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg,iv_back);
    }
}
