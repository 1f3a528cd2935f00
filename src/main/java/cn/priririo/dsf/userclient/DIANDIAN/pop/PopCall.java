/*
 * Shows a full-screen popup that confirms a phone call tied to an order. initPop reads the
 * logged-in user from the "load_cache" preferences under the key "User" and builds the popup.
 * Confirm calls getPhone, which sends the caller, callee and order ids to addCalling; on a
 * successful reply that has data, it opens the dialer on the returned number. Cancel only
 * dismisses the popup, and the popup stays open after a call is started.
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
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.autolayout.utils.AutoUtils;

import okhttp3.Call;
import okhttp3.Response;

public class PopCall {
    PopupWindow mPopupWindow;
    View view;
    LinearLayout ll_bg;
    TextView tv_confirm;
    TextView tv_cancle;
    Context mContext;
    /**
     * Filled from the reply's privatePhone field in getPhone and passed to the dialer.
     */
    String phone;
    /**
     * Set from the reply's id field in getPhone.
     */
    String callingId;
    String orderId = "";
    String calleeId;
    User user;
    private SharedPreferences sp;
    String privatePhone = "";

    public PopCall(Context context, String calleeId,String orderId,String phone) {
        mContext = context;
        this.calleeId = calleeId;
        this.orderId = orderId;
        this.privatePhone = phone;
        initPop();
    }

    public void initPop() {

        // The User JSON stored here is parsed into user, and getPhone sends that user's id; if the
        // key is absent, the empty string default is parsed instead.
        sp = mContext.getSharedPreferences("load_cache", Context.MODE_PRIVATE);
        String userJson = sp.getString("User", "");
        user = GsonUtil.parseJsonToBean(userJson, User.class);

        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_call, null);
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
                getPhone();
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

    public void getPhone() {

        // The constructor's calleeId is sent as callerId and the cached user's id as calleeId; for
        // example, calleeId "7", user id "3" and orderId "9" give {"callerId": "7","calleeId":
        // "3","orderId": "9"}.
        String replace = "{\"callerId\": \"" + calleeId + "\"," + "\"calleeId\": \"" + user.getUserId()+ "\"," + "\"orderId\": \"" + orderId + "\"}";

        AppApi.getInstance().addCalling(
                replace, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // On code "0" with non-empty data, the dialer opens on "tel:" followed by
                        // privatePhone; ACTION_DIAL only fills in the number, and the user still
                        // places the call.
                        if (GsonUtil.getFieldValue(s,"code").equals("0")){
                            String data = GsonUtil.getFieldValue(s,"data");
                            if (EmptyUtils.isNotEmpty(data)){
                                phone = GsonUtil.getFieldValue(data,"privatePhone");
                                callingId = GsonUtil.getFieldValue(data,"id");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + phone));
                                mContext.startActivity(intent);
                            }

                        }else {
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                                ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                            }
                        }
                        // Re-enabled after every reply, whether it succeeded or not, and also in
                        // onError below.
                        tv_confirm.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        tv_confirm.setEnabled(true);
                        ToastUtil.showToastShort(KeyParams.NotWork);
                    }
                });
    }

}
