/*
 * Entry screen of the account-closing flow: it shows a link to an important notice and a next
 * button. Tapping the link fetches a web address from the server through getData and opens it in
 * WebAty; the next button opens Destory_Number_Activity. The screen listens on EventBus and
 * finishes on any of three strings that the later screens post, so it is closed when the flow is
 * closed from further on. Launches pass through the startActivityForResult override, where
 * CheckDoubleUtil can drop a repeated intent.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Destory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;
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

public class Destory_Activity extends BaseActivity {
    private Button btn_destory_next;
    private TextView tv_tishi_dialog;//重要提示
    private ImageView img_destory_return;//返回按钮
    /**
     * img_zhuxiao and img_destory_return both just finish this screen; img_zhuxiao is also the
     * view handed to PopupNoticeWindowMana.
     */
    private ImageView img_zhuxiao;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, img_zhuxiao);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(String socketMsg) {
        // "141414" comes from Destory_Account_Activity's close button and "151515" from
        // Destory_Investigate_Activity, so closing from either later screen removes this one as
        // well.
        if (socketMsg.equals("131313") || socketMsg.equals("141414") || socketMsg.equals("151515")) {
            finish();
        }
    }

    @Override
    public void initView() {
        btn_destory_next = $(R.id.btn_destory_next);
        tv_tishi_dialog = $(R.id.tv_tishi_dialog);
        // Html.fromHtml renders the font tag, so only the bracketed notice title in the sentence
        // is colored.
        tv_tishi_dialog.setText(Html.fromHtml("申请注销即代表已阅读并同意<font color='#57A8FF'>《重要提示》</font>"));
        img_zhuxiao = $(R.id.img_zhuxiao);
        img_destory_return = $(R.id.img_destory_return);//返回
    }

    @Override
    public int bindLayout() {
        return R.layout.destory_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void setListener() {
        //重要提示
        tv_tishi_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // Disabled before the request so taps while it is pending do nothing; getData
                    // enables it again in both onSuccess and onError.
                    tv_tishi_dialog.setEnabled(false);
                    getData();
                }
            }
        });
        //关闭
        img_destory_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下一步
        btn_destory_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // Gated twice: by the base class's isClickFast here and by the intent check in
                    // startActivityForResult.
                    startActivity(Destory_Number_Activity.class);
                }
            }
        });
        //关闭本页面
        img_zhuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //获取重要提示
    private void getData() {
        // Shows the progress dialog, asks AppApi.selectProtocol for the document with the argument
        // "118", and opens WebAty with the returned url and the notice title.
        showProgressDialog();
        AppApi.getInstance().selectProtocol("118", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String url = GsonUtil.getFieldValue(data, "url");
                        // Only a non-empty url opens WebAty; a successful reply without one ends
                        // with no page and no toast.
                        if (EmptyUtils.isNotEmpty(url)) {
                            Intent intent = new Intent(Destory_Activity.this, WebAty.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "重要提示");
                            startActivity(intent);
                        }
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Reached for every code, so the link and the dialog are restored whether the
                // reply succeeded, reported an expired token or carried an error message.
                tv_tishi_dialog.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                // The same restore as in onSuccess; without it a failed request would leave the
                // link disabled and the dialog showing.
                tv_tishi_dialog.setEnabled(true);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    //防连点
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // startActivity(Intent), used for WebAty above, goes through this overload, so both
        // launches from this screen are filtered by CheckDoubleUtil.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

}
