/*
 * Shows the detail of one order and lets the user fetch the worker's phone number. initParms reads
 * "Id", which is sent to infoDetail, and "broadcastServiceId", which is sent to callShifu, from
 * the launch bundle. doBusiness loads the detail once and fills the text views from the response.
 * Tapping ll_call runs call(), which shows a progress dialog, requests the number and opens
 * popCallWorker, or explains codes 501 and 502 in a dialog. SocketMsg events arrive on the main
 * thread and are passed to PopupNoticeWindowMana, anchored on iv_back.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.pop.popCallWorker;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InfoDetailActivity extends BaseActivity {
    ImageView iv_back;
    LinearLayout ll_call;
    TextView tv_finishtime;
    TextView tv_createtime;
    TextView tv_status;
    TextView tv_paytype;
    TextView tv_fee;
    TextView tv_no;
    TextView tv_distance;
    TextView tv_des;
    TextView tv_price;
    TextView tv_content;
    TextView tv_type;

    /**
     * Stays empty when no bundle is passed; it is concatenated into the detail request body as
     * broadcastServiceOrderId.
     */
    String Id = "";
    /**
     * Concatenated into the callShifu body; it stays null when no bundle was passed.
     */
    String broadcastServiceId;

    @Override
    public void initParms(Bundle params) {
        // The bundle is read only when it is present, so the defaults above remain without one.
        if (EmptyUtils.isNotEmpty(params)) {
            broadcastServiceId = params.getString("broadcastServiceId");
            Id = params.getString("Id");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg event) {
        PopupNoticeWindowMana(event, iv_back);
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_info_detail;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        ll_call = (LinearLayout) $(R.id.ll_call);
        tv_finishtime = (TextView) $(R.id.tv_finishtime);
        tv_createtime = (TextView) $(R.id.tv_createtime);
        tv_status = (TextView) $(R.id.tv_status);
        tv_paytype = (TextView) $(R.id.tv_paytype);
        tv_fee = (TextView) $(R.id.tv_fee);
        tv_no = (TextView) $(R.id.tv_no);
        tv_distance = (TextView) $(R.id.tv_distance);
        tv_des = (TextView) $(R.id.tv_des);
        tv_price = (TextView) $(R.id.tv_price);
        tv_content = (TextView) $(R.id.tv_content);
        tv_type = (TextView) $(R.id.tv_type);
    }

    @Override
    public void setListener() {
        ll_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // The JSON body is built by string concatenation from the saved location and the order id.
        // For example, it gives {"latitude":"30.5","longitude":"114.3","broadcastServiceOrderId":
        // "12"}, with every value sent as a string.
        String params = "{" +
                "\"latitude\":\"" + getSharedPreferences("Latitude") + "\"" + "," +
                "\"longitude\":\"" + getSharedPreferences("Longitude") + "\"" + "," +
                "\"broadcastServiceOrderId\": \"" + Id + "\"" +
                "}";
        AppApi.getInstance()
                .infoDetail(params, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String code = GsonUtil.getFieldValue(s, "code");
                        if (code.equals("0")) {
                            String data = GsonUtil.getFieldValue(s, "data");
                            if (EmptyUtils.isNotEmpty(data)) {
                                tv_finishtime.setText(GsonUtil.getFieldValue(data, "payTime"));
                                tv_createtime.setText(GsonUtil.getFieldValue(data, "placeTime"));

                                // Only payStatus "1" counts as paid; any other value, or a missing
                                // one, shows as awaiting payment.
                                String payStatus = GsonUtil.getFieldValue(data, "payStatus");
                                if (EmptyUtils.isNotEmpty(payStatus)) {
                                    if (payStatus.equals("1")) {
                                        tv_status.setText("支付完成");
                                    } else {
                                        tv_status.setText("待支付");
                                    }
                                } else {
                                    tv_status.setText("待支付");
                                }

                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "payModeName"))) {
                                    tv_paytype.setText(GsonUtil.getFieldValue(data, "payModeName"));
                                } else {
                                    tv_paytype.setText("无");
                                }

                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "totalPrice"))) {
                                    // The pattern "#.00" drops the leading zero for amounts under
                                    // 1: 0.5 formats as ".50", so "0" is added in front to give
                                    // "￥0.50". An amount of 12.3 gives "￥12.30". When totalPrice
                                    // is missing, tv_fee keeps its layout text.
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    String format = df.format(Double.parseDouble(GsonUtil.getFieldValue(data, "totalPrice")));
                                    if (Double.parseDouble(GsonUtil.getFieldValue(data, "totalPrice")) < 1) {
                                        format = "0" + format;
                                    }
                                    tv_fee.setText("￥" + format);
                                }
                                tv_no.setText(GsonUtil.getFieldValue(data, "orderNo"));

                                // A missing description is shown as "无" instead of leaving the
                                // field blank.
                                String serviceDescription = "";
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "serviceDescription"))) {
                                    serviceDescription = GsonUtil.getFieldValue(data, "serviceDescription");
                                } else {
                                    serviceDescription = "无";
                                }
                                tv_des.setText(serviceDescription);
                                tv_price.setText(GsonUtil.getFieldValue(data, "servicePrice"));
                                tv_content.setText(GsonUtil.getFieldValue(data, "serviceContent"));

                                // A missing scope is shown as "未设置"; it becomes the first part of
                                // the distance line.
                                String serviceScope = "";
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "serviceScope"))) {
                                    serviceScope = GsonUtil.getFieldValue(data, "serviceScope");
                                } else {
                                    serviceScope = "未设置";
                                }

                                String d = "";
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "distance"))) {
                                    // distance is in metres. Values above 1000 are shown in km
                                    // with one decimal, so 2340 gives "2.3km". A value of 1000 or
                                    // less keeps metres, so 1000 gives "1000m". When distance is
                                    // missing, d stays empty and the line reads "scope (距我)".
                                    int distance = Integer.parseInt(GsonUtil.getFieldValue(data, "distance"));
                                    if (distance > 1000) {
                                        d = String.format("%.1f", Double.valueOf(distance / 1000.0)) + "km";
                                    } else {
                                        d = distance + "m";
                                    }
                                }
                                tv_distance.setText(serviceScope + " (距我" + d + ")");

                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "serviceType"))) {
                                    // serviceType "0" means personal service; any other non-empty
                                    // value shows team service.
                                    tv_type.setText(GsonUtil.getFieldValue(data, "serviceType").equals("0") ? "个人服务" : "班组服务");
                                }
                            }
                        } else if (code.equals(AppApi.tokenDespire)) {
                            // This expired-token code logs the user out instead of showing the
                            // server message.
                            ExitLogin();
                        } else {
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                                ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On a network failure the views keep their layout text, and a toast is
                        // the only feedback.
                        ToastUtil.showToastShort(KeyParams.NotWork);
                    }
                });
    }

    public void call() {
        // The request runs only when isClickFast returns true; otherwise the tap does nothing and
        // no progress dialog appears.
        if (isClickFast()) {
            showProgressDialog();
            AppApi.getInstance()
                    .callShifu("{\"broadcastServiceId\": \"" + broadcastServiceId + "\"}", new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            String code = GsonUtil.getFieldValue(s, "code");
                            if (code.equals("0")) {
                                String data = GsonUtil.getFieldValue(s, "data");
                                if (EmptyUtils.isNotEmpty(data)) {
                                    String mobile = GsonUtil.getFieldValue(data, "workerPhoneNumber");
                                    // The popup receives the phone number from the response and is
                                    // anchored on the call button.
                                    new popCallWorker(InfoDetailActivity.this, mobile).show(ll_call);
                                }
                            } else if (code.equals(AppApi.tokenDespire)) {
                                ExitLogin();
                            } else if (code.equals("501")) {
                                // Code 501 gets its own explanatory dialog; its OK handler takes
                                // no further action.
                                new ToastDialogNoTitle(InfoDetailActivity.this, "抱歉！此条信息联系方式已更改，当前联系方式已失效。请返回后联系其他师傅吧，如有问题请联系客服。", "我知道了", new ToastDialogNoTitle.OkListener() {
                                    @Override
                                    public void onClick2(View view) {
                                    }
                                }).show();
                            } else if (code.equals("502")) {
                                // Code 502 gets its own dialog too, again with an empty OK
                                // handler.
                                new ToastDialogNoTitle(InfoDetailActivity.this, "抱歉！此条信息刚刚被师傅下架，请刷新页面后联系其他师傅吧。", "我知道了", new ToastDialogNoTitle.OkListener() {
                                    @Override
                                    public void onClick2(View view) {
                                    }
                                }).show();
                            } else {
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                                }
                            }
                            // The progress dialog is dismissed after every success branch, and
                            // onError dismisses it as well, so it closes on both paths.
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtil.showToastShort(KeyParams.NotWork);
                            dismissProgressDialog();
                        }
                    });
        }
    }
}
