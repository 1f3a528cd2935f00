/*
 * Shows a list of legal and privacy documents. Tapping one of the first three rows asks the server
 * for that document's address by a type string and opens it in WebAty with a matching title.
 * getData shows a progress dialog, stores the returned url in a field and launches only when that
 * url is not empty; every reply or error closes the dialog. Each launch passes through the
 * startActivityForResult override, which drops intents that CheckDoubleUtil rejects.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ClauseAndPolicy extends BaseActivity {
    /**
     * Holds the url from the latest successful reply. Each reply overwrites it, and it is only
     * read right after being set.
     */
    private String url;
    private ImageView img_title_return;
    private TextView  tv_title_name;
    private RelativeLayout rl_clause_item_name1,rl_clause_item_name2,rl_clause_item_name3,rl_clause_item_name4;
    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this overload, so the WebAty launch in getData is
        // dropped whenever CheckDoubleUtil rejects its intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)){
            super.startActivityForResult(intent, requestCode, options);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg messageEvent){
        // Socket messages are passed to the base class's PopupNoticeWindowMana together with
        // img_title_return.
        PopupNoticeWindowMana(messageEvent, img_title_return);
    }


    @Override
    public void initView() {
        tv_title_name= (TextView) $(R.id.tv_title_name);
        tv_title_name.setText("法律条款与隐私政策");
        img_title_return= (ImageView) $(R.id.img_title_return);
        rl_clause_item_name1= (RelativeLayout) $(R.id.rl_clause_item_name1);
        rl_clause_item_name2= (RelativeLayout) $(R.id.rl_clause_item_name2);
        rl_clause_item_name3= (RelativeLayout) $(R.id.rl_clause_item_name3);
        rl_clause_item_name4= (RelativeLayout) $(R.id.rl_clause_item_name4);
    }

    @Override
    public void setListener() {
        rl_clause_item_name1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made only when isClickFast() returns true. Each row passes its
                // own type string and the title that WebAty will show.
                if (isClickFast())
                getData("111","用户服务协议");
            }
        });

        rl_clause_item_name2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast())
                getData("112","软件使用法律声明");

            }
        });

        rl_clause_item_name3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast())
                getData("113","个人隐私及保护");
            }
        });

        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData(String type,String title){
        // The dialog opens before the request, and both callbacks below close it on every path.
        showProgressDialog();
        AppApi.getInstance().selectProtocol(type, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code=GsonUtil.getFieldValue(s,"code");
                if (code.equals("0")){
                    String data=GsonUtil.getFieldValue(s,"data");
                    url=GsonUtil.getFieldValue(data,"url");
                    // An empty url opens nothing and shows no message, though the dialog still
                    // closes below.
                    if (EmptyUtils.isNotEmpty(url)){
                        Intent intent=new Intent(ClauseAndPolicy.this,WebAty.class);
                        intent.putExtra("url",url);
                        intent.putExtra("title",title);
                        startActivity(intent);
                    }
                }else if (GsonUtil.getFieldValue(s,"code").equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))){
                    showToast(GsonUtil.getFieldValue(s,"msg"));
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

    @Override
    public void doBusiness(Context mContext) {
        
    }

    @Override
    public int bindLayout() {
        return R.layout.clause_policy_activity;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }
    

}
