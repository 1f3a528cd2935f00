/*
 * Shows a full-screen popup that confirms a call to a shop about an order. Confirm dials a number
 * passed to the constructor directly. When no number was passed, it asks addCallingNew for a
 * private number using the order id and typeTwo. On that path it posts the string event "getPhone"
 * first, and every outcome then posts "getPhoneShatdow" exactly once: empty order id, server reply
 * or network error. Replies are parsed with the tim uikit GsonUtil rather than the app's own.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Bean.User;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;
import com.zhy.autolayout.utils.AutoUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class PopCallPhone {
    PopupWindow mPopupWindow;
    View view;
    LinearLayout ll_bg;
    TextView tv_confirm;
    TextView tv_cancle;
    Context mContext;
    /**
     * Set from the reply's privatePhone field in getPhone; this is separate from callPhone, which
     * comes from the constructor.
     */
    String phone;
    /**
     * Set from the reply's id field in getPhone.
     */
    String callingId;
    String orderId = "";
    String typeTwo = "";
    String calleeId;
    User user;
    private SharedPreferences sp;
    String privatePhone = "";
    /**
     * A non-empty value makes confirm dial it directly; the three-argument constructor leaves it
     * empty.
     */
    String callPhone = "";

    /**
     * Without a phone argument, confirm always asks the server for a number.
     */
    public PopCallPhone(Context context, String orderId,String typeTwo) {
        mContext = context;
        this.orderId = orderId;
        this.typeTwo = typeTwo;
        initPop();
    }

    /**
     * With a non-empty phone, tapping confirm dials it without asking the server for a number.
     */
    public PopCallPhone(Context context, String orderId,String typeTwo,String phone) {
        mContext = context;
        this.orderId = orderId;
        this.typeTwo = typeTwo;
        this.callPhone = phone;
        initPop();
    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_call_shop, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);

        AutoUtils.auto(view);
        ll_bg = view.findViewById(R.id.ll_bg);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancle = view.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissMiss();
            }
        });
        // The empty listener makes the background clickable, so taps on it are consumed and do
        // nothing.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "getPhone" is posted before the orderId check. With an empty orderId a toast
                // follows and "getPhoneShatdow" is posted to match it.
                if (!EmptyUtils.isNotEmpty(callPhone)) {
                    EventBus.getDefault().post("getPhone");
                    if (EmptyUtils.isNotEmpty(orderId)) {
                        getPhone(orderId, typeTwo);
                    } else {
                        ToastUtil.showToastLong("订单号为空");
                        EventBus.getDefault().post("getPhoneShatdow");
                    }
                } else {
                    // Direct dialing closes the popup at once and posts no EventBus events.
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callPhone)));
                    dissMiss();
                }
            }
        });
    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View v) {
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing() && EmptyUtils.isNotEmpty(mPopupWindow);
    }

    private void getPhone(String orderId, String typeTwo) {

        // The order id is sent as callerId and typeTwo as callerRole; for example, orderId "9" and
        // typeTwo "2" give {"callerId": "9","callerRole": "2"}, padded with spaces outside the
        // braces.
        String replace = "   {" +
                "\"callerId\": " + "\"" + orderId + "\"" + "," +
                "\"callerRole\": " + "\"" + typeTwo + "\"" +
                "}  ";
        AppApi.getInstance().addCallingNew(replace, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // On code "0" the dialer opens only when data is not empty.
                if (GsonUtil.getFieldValue(s,"code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s,"data");
                    if (EmptyUtils.isNotEmpty(data)){
                        phone = GsonUtil.getFieldValue(data,"privatePhone");
                        callingId = GsonUtil.getFieldValue(data,"id");

                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        mContext.startActivity(intent);
                    }
                    // The popup closes on any code "0" reply, even when data is empty and no
                    // dialer opened; other codes keep it open and only toast the msg.
                    dissMiss();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                EventBus.getDefault().post("getPhoneShatdow");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network error toasts a notice and leaves the popup open, so confirm can be
                // tapped again.
                ToastUtil.showToastShort(KeyParams.NotWork);
                EventBus.getDefault().post("getPhoneShatdow");
            }
        });
    }
}
