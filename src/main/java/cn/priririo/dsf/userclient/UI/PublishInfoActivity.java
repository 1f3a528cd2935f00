/*
 * Lets a logged-in user publish a service request: an address and coordinates chosen on a separate
 * screen, a free-text description and a head count, sent as a JSON body through AppApi. The
 * base-activity hooks set things up: initParms reads the launch flag, initView binds the widgets
 * and setListener wires the clicks. Tapping the address row opens DSelectAddressActivity with
 * request code 99, and onActivityResult fills the address and coordinate fields that publishing
 * later checks. After a reply of code "0", a dialog either opens the published-services list or
 * hands a result back to the caller, depending on the flag.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PublishInfoActivity extends BaseActivity {

    private ImageView iv_back;
    private RelativeLayout rl_address;
    private TextView tv_adress;
    private EditText et_content;
    private EditText et_people_num;
    private RelativeLayout rl_publish;
    /**
     * Stays 0 until an address selection returns, and publishing refuses to send while either
     * coordinate is exactly 0.
     */
    private double latitude;
    private double longitude;
    private TextView tv_download_worker;
    private TextView tv_info_tips;

    /**
     * Set from the "flag" extra. Only the exact string "yes" leads on to the published list after
     * success. Any other value, including null, returns RESULT_OK to the caller instead.
     */
    String gotoHasPublished; //yes为要跳转到查看已发布页面
    @Override
    public int bindLayout() {
        return R.layout.activity_publishinfo;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
        gotoHasPublished = getIntent().getStringExtra("flag");
    }
    /**
     * EventBus delivers this on the main thread. The popup is anchored to the back button, so it
     * needs initView to have run first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  // 默认 POSTING
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, iv_back);
    }
    @Override
    public void initView() {
        iv_back=$(R.id.iv_back);
        rl_address=$(R.id.rl_address);
        tv_adress=$(R.id.tv_adress);
        et_content=$(R.id.et_content);
        et_people_num=$(R.id.et_people_num);
        rl_publish=$(R.id.rl_publish);
        tv_download_worker=$(R.id.download_worker);
        tv_info_tips=$(R.id.info_tips);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(view -> {
            finish();
        });
        rl_address.setOnClickListener(view -> {
            Intent intent = new Intent(PublishInfoActivity.this, DSelectAddressActivity.class);
            // City and street are read from shared preferences, and the selector only opens when
            // both are non-empty. Otherwise a dialog asks the user to try again later.
            String city = getSharedPreferences("mCity");
            Street = getSharedPreferences("mStreet");
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(Street)) {
                // isMyLocation is "1" only when the address label holds exactly that fixed city
                // name. Every other label, including an empty one, sends "2".
                if (EmptyUtils.isNotEmpty(tv_adress.getText().toString()) && tv_adress.getText().toString().equals("武汉市")) {
                    intent.putExtra("isMyLocation", "1");
                } else {
                    intent.putExtra("isMyLocation", "2");
                }
                intent.putExtra("city", city);
                if (EmptyUtils.isNotEmpty(Street)) {
                    intent.putExtra("Street", Street);
                }
                // The code 99 must match the check in onActivityResult, or the chosen address is
                // never stored.
                startActivityForResult(intent, 99);
            } else {
                new ToastDialogNoTitle(PublishInfoActivity.this, "未定位到您的位置，请稍后再试！", "我知道了", new ToastDialogNoTitle.OkListener() {
                    @Override
                    public void onClick2(View view) {
                    }
                }).show();
            }
        });
        rl_publish.setOnClickListener(view -> {
            if (isLogin()) {
                if (isClickFast()) {
                    // Uses an exact comparison with zero, so a coordinate of exactly 0 is treated
                    // as not yet located.
                    if (latitude == 0d || longitude == 0d) {
                        showToast("未获取到您的定位坐标，请检查定位服务是否开启！");
                        return;
                    }
                    // Both address parts are only ever set by onActivityResult, so this passes
                    // only after a completed selection.
                    if (TextUtils.isEmpty(address1) || TextUtils.isEmpty(address2)) {
                        showToast("请选服务地址");
                        return;
                    }
                    String content = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        showToast("请输入服务内容");
                        return;
                    }
                    String count = et_people_num.getText().toString().trim();
                    // An empty head count defaults to "1". Other text is sent as typed, as a JSON
                    // string.
                    if(TextUtils.isEmpty(count)){
                        count = "1";
                    }
                    // Example: with content ab, count 2 and latitude 30.5, the body holds
                    // "serviceContent": "ab", "serviceCount": "2" and "latitude": "30.5". The
                    // coordinates are written as quoted strings of the double's text form.
                    showProgressDialog();
                    // 文本字段经 JSONObject.quote 转义后再拼入请求体
                    AppApi.getInstance().publishService("  { \"address\":" + JSONObject.quote(address2) + ", \"latitude\": \"" + latitude + "\",\"longitude\": \"" + longitude + "\",\"positionAddress\": " + JSONObject.quote(address1) + ",\"serviceContent\": " + JSONObject.quote(content) + ",\"serviceCount\": " + JSONObject.quote(count) + "} ", new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            dismissProgressDialog();
                            // The code field is compared as a string. "0" means success, the
                            // token-expired value logs the user out, and anything else shows the
                            // server's message.
                            String code = GsonUtil.getFieldValue(s, "code");
                            if ("0".equals(code)) {
                                new ToastDialogNoTitle(PublishInfoActivity.this, "服务信息已呼叫成功，请保持手机畅通等待师傅与您联系。", "我知道了", new ToastDialogNoTitle.OkListener() {
                                    @Override
                                    public void onClick2(View view) {
                                        // If the flag is "yes", the published-services list is
                                        // started on top.
                                        if("yes".equals(gotoHasPublished)) {//调到已发布服务窗口
                                            Intent intent = new Intent(PublishInfoActivity.this, QueryPublishedInfoActivity.class);
                                            startActivity(intent);
                                        }else{//关闭当前窗口
                                            // The caller receives type=add with RESULT_OK and can
                                            // tell that a new entry was added.
                                            Intent intent = new Intent();
                                            intent.putExtra("type", "add");
                                            setResult(RESULT_OK, intent);
                                        }
                                        // Runs after either branch, so this screen always closes
                                        // once the dialog is acknowledged.
                                        finish();
                                    }
                                }).show();
                            } else if (code.equals(AppApi.tokenDespire)) {
                                ExitLogin();
                            } else {
                                // If the reply has no msg, the failure shows no message at all.
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Only the progress dialog is closed here. The form keeps its
                            // contents, so the user can try again.
                            super.onError(call, response, e);
                            dismissProgressDialog();
                        }
                    });
                }
            } else {
                showToast("请先登录");
                startActivity(DLoginActivity.class);
            }
        });
        tv_download_worker.setOnClickListener(view -> {
            openBrowser(PublishInfoActivity.this, "https://a.app.qq.com/o/simple.jsp?pkgname=cn.priririo.workerclient", true);
            hideSoftInput(tv_download_worker);
        });
    }

    @Override
    public void doBusiness(Context context) {
        // Html.fromHtml turns the font tags into coloured spans, so one label can show three
        // differently coloured segments.
        tv_info_tips.setText(Html.fromHtml("<font color='#FF0000'>如您要接单赚钱，请用“</font><font color='#57A8FF'>钉零接活</font><font color='#FF0000'>”应用发布您提供的服务或技能信息。</font>"));
    }
    private String address1;
    private String address2;
    private String Street;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 99 is handled. A cancelled selection leaves the
        // earlier address and coordinates unchanged.
        if (resultCode == RESULT_OK && requestCode == 99) {
            address1 = data.getStringExtra("address");
            address2 = data.getStringExtra("detail");
            // The label shows both address parts joined with no separator.
            tv_adress.setText(address1 + address2);
            // A missing extra gives 0, which the publish check then rejects.
            latitude = data.getDoubleExtra("latitude", 0d);
            longitude = data.getDoubleExtra("longitude", 0d);
        }
    }
}
