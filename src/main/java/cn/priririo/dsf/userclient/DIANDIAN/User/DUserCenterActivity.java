/*
 * Shows the signed-in user's profile page. Each onResume calls getUserInfo, which asks AppApi for
 * the user detail. On code "0" it fills the avatar, nickname, job line, age and sex badge,
 * real-name status, star rating and signature from the "data" object. The listeners set in
 * setListener read back what getUserInfo wrote: the edit button forwards the displayed job,
 * nickname and signature to DEditInfoActivity. Every activity launch passes through a double-click
 * check, and SocketMsg events handled on the main thread pop a notice anchored to the back button.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DRealNameActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户中心信息主页
 */

public class DUserCenterActivity extends BaseActivity{

    TextView tv_realname;

    ImageView iv_back;

    ImageView userImg;

    TextView tv_edit;

    ImageView iv_sex;

    TextView tv_username;

    TextView tv_age;

    ImageView iv_yes;

    TextView tv_score;

    TextView tv_job;

    TextView tv_sig;

    StarRatingView srv_ratable;

    RelativeLayout rl_vip;

    RelativeLayout rl_bg_ageandsex;

    /**
     * These hold the last values read from a successful reply and stay null until one arrives. sig
     * decides whether the edit button forwards the signature, and sex and age decide whether the
     * badge is shown.
     */
    private String age;
    private String sex;
    private String sig;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_usercenter;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * Binds each view field to its layout id. setListener, getUserInfo and onEvent all dereference
     * these fields, so the binding must happen before any of them runs.
     */
    @Override
    public void initView() {
        iv_back=$(R.id.iv_back);
        tv_realname=$(R.id.tv_realname);
        iv_yes=$(R.id.iv_yes);
        userImg=$(R.id.userImg);
        iv_sex=$(R.id.iv_sex);
        tv_edit=$(R.id.tv_edit);
        tv_username=$(R.id.tv_username);
        tv_age=$(R.id.tv_age);
        tv_score=$(R.id.tv_score);
        tv_job=$(R.id.tv_job);
        tv_sig=$(R.id.tv_sig);
        srv_ratable=$(R.id.srv_ratable);
        rl_vip=$(R.id.rl_vip);
        rl_bg_ageandsex=$(R.id.rl_bg_ageandsex);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the VIP center through the launch path below, so a repeated tap is filtered like
        // any other launch.
        rl_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DVipActivity.class);
            }
        });
        // Puts an extra only for a value that is non-empty, so the editor gets what the page
        // currently shows. The "industryName" extra carries the whole joined job text, e.g.
        // "IT/Acme/Dev", not just the industry.
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(DUserCenterActivity.this,DEditInfoActivity.class);
                if (EmptyUtils.isNotEmpty(tv_job.getText().toString())){
                    it.putExtra("industryName",tv_job.getText().toString());
                }
                // The check has two parts: the server signature must be non-empty, and the label
                // must not hold the placeholder text that getUserInfo sets when there is no
                // signature.
                if (EmptyUtils.isNotEmpty(sig)){

                    if (!tv_sig.getText().toString().contains("暂无个性签名")){
                        it.putExtra("sig",tv_sig.getText().toString());
                    }
                }
                if (EmptyUtils.isNotEmpty(tv_username.getText().toString())){
                    it.putExtra("nickname",tv_username.getText().toString());
                }
                startActivity(it);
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
     * Requests the user detail and renders it when the reply has code "0". The token-expired code
     * calls ExitLogin, and any other code shows the reply's msg if there is one. A transport
     * failure shows the KeyParams.NotWork toast instead.
     */
    public void getUserInfo(){
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String errorCode=GsonUtil.getFieldValue(s,"code");
                if (errorCode.equals("0")){
                    String datas=GsonUtil.getFieldValue(s,"data");
                    if (EmptyUtils.isNotEmpty(datas)){
                        // The avatar loads only when avatarId is present, fetched from the
                        // common/getImage endpoint by file id. Otherwise the image already shown
                        // is left as it is.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"avatarId"))){
                            GlideLoadUtils.getInstance().glideLoad(DUserCenterActivity.this,
                                    AppApi.url+ "/common/getImage?fileId="+GsonUtil.getFieldValue(datas,"avatarId"),
                                    userImg);
                        }

                        tv_username.setText(GsonUtil.getFieldValue(datas,"nickName"));
                        // Joins whichever of industryName, company and career are non-empty with
                        // "/", always in that order. For example, industry "IT" and career "Dev"
                        // with no company gives "IT/Dev". The line is hidden only when all three
                        // are empty.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"industryName"))&&
                                EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"company"))&&
                                EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"career"))){
                            tv_job.setText(GsonUtil.getFieldValue(datas,"industryName")+"/"+GsonUtil.getFieldValue(datas,"company")+"/"+GsonUtil.getFieldValue(datas,"career"));

                            tv_job.setVisibility(View.VISIBLE);


                        }else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"industryName"))&&
                                EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"company"))){
                            tv_job.setText(GsonUtil.getFieldValue(datas,"industryName")+"/"+GsonUtil.getFieldValue(datas,"company"));

                            tv_job.setVisibility(View.VISIBLE);

                        }else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"industryName"))&&
                                EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"career"))){
                            tv_job.setText(GsonUtil.getFieldValue(datas,"industryName")+"/"+GsonUtil.getFieldValue(datas,"career"));

                            tv_job.setVisibility(View.VISIBLE);

                        }else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"company"))&&
                                EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"career"))){

                            tv_job.setVisibility(View.VISIBLE);
                            tv_job.setText(GsonUtil.getFieldValue(datas,"company")+"/"+GsonUtil.getFieldValue(datas,"career"));

                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"industryName"))){
                            tv_job.setVisibility(View.VISIBLE);
                            tv_job.setText(GsonUtil.getFieldValue(datas,"industryName"));

                        } else if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"company"))){
                            tv_job.setVisibility(View.VISIBLE);
                            tv_job.setText(GsonUtil.getFieldValue(datas,"company"));

                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"career"))){
                            tv_job.setVisibility(View.VISIBLE);
                            tv_job.setText(GsonUtil.getFieldValue(datas,"career"));

                        }else {
                            tv_job.setVisibility(View.GONE);
                        }
                        age=GsonUtil.getFieldValue(datas,"age");
                        sex=GsonUtil.getFieldValue(datas,"sex");
                        // The badge shows only when neither sex nor age is "0". Sex "1" and "2"
                        // choose the boy and girl icons, and any other value hides just the icon
                        // while the age text is still set.
                        if (!sex.equals("0")&&!age.equals("0")){
                            rl_bg_ageandsex.setVisibility(View.VISIBLE);
                            if (sex.equals("1")){
                                iv_sex.setImageResource(R.mipmap.dicon_boy);
                            }else if (sex.equals("2")){
                                iv_sex.setImageResource(R.mipmap.dicon_girl);
                            }else {
                                iv_sex.setVisibility(View.GONE);
                            }
                            tv_age.setText(age);
                        }
                        else {
                            rl_bg_ageandsex.setVisibility(View.GONE);
                        }
                        // Status "0" and "2" set their text and hint icon and make the label open
                        // DRealNameActivity. Status "1" sets the verified text and icon but
                        // attaches no listener here. Any other value leaves the label unchanged.
                        String realname=GsonUtil.getFieldValue(datas,"realnameAuth");
                        //实名认证状态
                        if (realname.equals("0")){
                            tv_realname.setText("未认证");
                            iv_yes.setImageResource(R.mipmap.per_center_icon_hint);
                            tv_realname.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(DRealNameActivity.class);
                                }
                            });
                        }
                        if (realname.equals("1")){
                            tv_realname.setText("已认证");
                            iv_yes.setImageResource(R.mipmap.dicon_namerealed);
                        }
                        if (realname.equals("2")){
                            tv_realname.setText("认证失败");
                            iv_yes.setImageResource(R.mipmap.per_center_icon_hint);
                            tv_realname.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(DRealNameActivity.class);
                                }
                            });
                        }
                        //评分
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(datas,"rankScore"))){
                            double rate=Double.parseDouble(GsonUtil.getFieldValue(datas,"rankScore"));
                            DecimalFormat df = new DecimalFormat("#.0");
                            String item=df.format(rate);//返回的是String类型
                            // Whole scores sent as "4.0" are displayed exactly as sent. Whole
                            // scores sent as "4" set the same rate, 8, but display the formatted
                            // "4.0".
                            if (GsonUtil.getFieldValue(datas,"rankScore").equals("1.0")||
                                    GsonUtil.getFieldValue(datas,"rankScore").equals("2.0")||
                                    GsonUtil.getFieldValue(datas,"rankScore").equals("3.0")||
                                    GsonUtil.getFieldValue(datas,"rankScore").equals("4.0")||
                                    GsonUtil.getFieldValue(datas,"rankScore").equals("5.0")){
                                srv_ratable.setRate((int)(Double.parseDouble(GsonUtil.getFieldValue(datas,"rankScore"))*2));
                                tv_score.setText(GsonUtil.getFieldValue(datas,"rankScore"));

                            }else if (GsonUtil.getFieldValue(datas,"rankScore").equals("1")||
                                    GsonUtil.getFieldValue(datas,"rankScore").equals("2")||
                                    GsonUtil.getFieldValue(datas,"rankScore").equals("3")||
                                    GsonUtil.getFieldValue(datas,"rankScore").equals("4")||
                                    GsonUtil.getFieldValue(datas,"rankScore").equals("5")){
                                srv_ratable.setRate((int)(Double.parseDouble(GsonUtil.getFieldValue(datas,"rankScore"))*2));
                                tv_score.setText(item);

                            }else {
                                // Other scores are mapped through star_Number. Only the results
                                // "1.5", "2.5", "3.5" and "4.5" set a rate and a text; any other
                                // result leaves the earlier rating and score text unchanged.
                                switch (star_Number(GsonUtil.getFieldValue(datas,"rankScore"))){
                                    case "1.5":
                                        srv_ratable.setRate(3);
                                        tv_score.setText(item);
                                        break;
                                    case "2.5":
                                        srv_ratable.setRate(5);
                                        tv_score.setText(item);
                                        break;
                                    case "3.5":
                                        srv_ratable.setRate(7);
                                        tv_score.setText(item);
                                        break;
                                    case "4.5":
                                        srv_ratable.setRate(9);
                                        tv_score.setText(item);
                                        break;
                                }
                            }
                        }

                        // Stored before the label is set, so the edit button can tell a real
                        // signature apart from the placeholder text.
                        sig=GsonUtil.getFieldValue(datas,"signature");
                        if (EmptyUtils.isNotEmpty(sig)){
                            tv_sig.setText(GsonUtil.getFieldValue(datas,"signature"));
                        }else{
                            tv_sig.setText("暂无个性签名");
                        }

                    }

                }else if (errorCode.equals(AppApi.tokenDespire)){
                    ExitLogin();
                }else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg"))){
                        showToast(GsonUtil.getFieldValue(s,"msg"));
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
    /**
     * Reloading here refreshes the page each time it comes back to the front, for example after
     * the edit or real-name screens close. It also resumes the image requests that onPause pauses.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
        Glide.with(this).resumeRequests();
    }
    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    /**
     * 重写startActivityForResult方法
     * 防止快速点击 启动两次Activity
     * @param intent
     * @param requestCode
     * @param options
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode,Bundle options) {
        // Activity's startActivity variants all route into this three-argument method. So every
        // launch from this page is dropped whenever checkDoubleClick returns false for the intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {

            super.startActivityForResult(intent, requestCode,options);
        }
    }

    //收到SocketMsg消息时弹出通知窗口
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg data)
    {
        // The popup is anchored to iv_back, so initView must have bound it before any event
        // arrives.
        PopupNoticeWindowMana(data,iv_back);
    }
}
