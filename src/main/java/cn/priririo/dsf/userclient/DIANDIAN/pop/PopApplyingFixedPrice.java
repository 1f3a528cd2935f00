/*
 * Shows a full-screen popup that asks the user to accept or refuse a price change on an order. The
 * data string is JSON, and its orderId field drives every request. The constructor stores context,
 * code and data and builds the popup at once; initPop then calls getData, which fetches the order
 * and, only on a successful reply, fills the message and wires the agree and reject buttons. Agree
 * first asks for confirmation in a dialog, while reject acts directly; both disable the buttons,
 * call the server, post refresh events through EventBus and close the popup. Callers open it with
 * show and close it with dissMiss.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.autolayout.utils.AutoUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请改为固定价格
 */
public class PopApplyingFixedPrice {

    private PopupWindow mPopupWindow;
    private View view;
    /**
     * Decides which wording getData uses: "4311" selects the apply_to_fixed_price strings, and any
     * other value selects the apply_change_fixed_price strings.
     */
    private String code = "";
    /**
     * JSON text from the caller; only its orderId field is read, for the detail screen extra and
     * for each request body.
     */
    private String data = "";
    private LinearLayout ll_bg;
    private TextView tv_name;
    private TextView tv_to_order_detail;
    private TextView tv_agree;
    private TextView tv_reject;
    private Context mContext;



    public PopApplyingFixedPrice(Context mContext, String code, String data) {
        this.mContext = mContext;
        this.code = code;
        this.data = data;
        initPop();
    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_applying_fixed_price, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // The back key closes the popup and is consumed. This only fires because the popup and the
        // view were made focusable above. Other keys return false and pass on.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                return true;
            }
            return false;
        });
        AutoUtils.auto(view);
        ll_bg = view.findViewById(R.id.ll_bg);
        // The empty listener makes the background clickable, so taps on it are consumed and do
        // nothing.
        ll_bg.setOnClickListener(v -> {

        });
        tv_to_order_detail = view.findViewById(R.id.tv_to_order_detail);//去订单详情按钮
        tv_to_order_detail.setOnClickListener(v -> {//去订单详情
            //通知订单详情刷新
            Intent intent = new Intent(mContext,  DOrderDetailActivity.class);
            // With CLEAR_TOP, if a DOrderDetailActivity is already in the task, the activities
            // above it are removed and it is brought forward rather than stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("orderId", GsonUtil.getFieldValue(data,"orderId"));
            mContext.startActivity(intent);
            // The events are posted as well as starting the activity, so a detail screen that
            // CLEAR_TOP brings forward also receives "refreshDetail".
            pushEvent();
            dissMiss();
        });

        tv_name = view.findViewById(R.id.tv_name);//订单信息填充 xx由 x 变更为 固定价格  x ，确认同意变更吗？
        tv_agree = view.findViewById(R.id.tv_agree);//同意订单改为固定价
        tv_reject = view.findViewById(R.id.tv_reject);//拒绝订单改为固定价格


        // The agree and reject buttons get no listeners until this request succeeds, so after a
        // failed load they do nothing when tapped.
        getData();
    }


    /**
     * 同意固定价格
     */
    private void priceChangeAgree(){
        // The body is built by string concatenation, so orderId 123 gives {"orderId": "123"}; the
        // value is inserted as is, without escaping.
        String param = "{"+"\"orderId\": "+"\""+ GsonUtil.getFieldValue(data,"orderId") +"\""+"}";
        AppApi.getInstance().priceChangeAgree(param,new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A code of "0" needs nothing further here. Otherwise the server msg, if any, is
                // toasted and the buttons are re-enabled. In both cases the refresh events are
                // posted and the popup closes.
                if ("0".equals(GsonUtil.getFieldValue(s,"code"))) {

                }else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                    enableButton();
                }
                pushEvent();
                dissMiss();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On a network error the popup stays open with its buttons enabled, so the user
                // can tap again.
                ToastUtil.showToastShort(KeyParams.NotWork);
                enableButton();
            }
        });
    }
    /**
     * 拒绝固定价格
     */
    private void priceChangeReject(){
        // Uses the same request body and the same reply handling as priceChangeAgree, but calls
        // the reject endpoint.
        String param = "{"+"\"orderId\": "+"\""+ GsonUtil.getFieldValue(data,"orderId") +"\""+"}";
        AppApi.getInstance().priceChangeReject(param,new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ("0".equals(GsonUtil.getFieldValue(s,"code"))) {

                }else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                    enableButton();
                }
                pushEvent();
                dissMiss();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
                enableButton();
            }
        });
    }


    /**
     * 根据订单id查询订单
     */
    private void getData(){

        String paramJson = "{" +
                "\"orderId\": " + "\"" + GsonUtil.getFieldValue(data,"orderId") + "\"" +
                "}";
        AppApi.getInstance().getOrder(paramJson,new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ("0".equals(GsonUtil.getFieldValue(s,"code"))) {
                    // The order is read from the reply's data object; categoryName and
                    // priceMoneyChange fill both format strings below.
                    String d = GsonUtil.getFieldValue(s,"data");
                    String categoryName = GsonUtil.getFieldValue(d,"categoryName");//订单类型
                    String priceMoneyChange = GsonUtil.getFieldValue(d,"priceMoneyChange");//商家提议价格
                    String tips = "";
                    //变更为固定价格
                    if ("4311".equals(code)){
                        //name
                        tv_name.setText(mContext.getString(R.string.apply_to_fixed_price,categoryName,priceMoneyChange));
                        //tips
                        tips = mContext.getString(R.string.apply_to_fixed_price_tips,priceMoneyChange);
                    }else {
                        // For any code other than "4311", the tips also show the current
                        // priceMoney: for example, priceMoney 100 and priceMoneyChange 80 both go
                        // into apply_change_fixed_price_tips.
                        String priceMoney = GsonUtil.getFieldValue(d,"priceMoney");
                                //name
                        tv_name.setText(mContext.getString(R.string.apply_change_fixed_price,categoryName,priceMoneyChange));
                        tips = mContext.getString(R.string.apply_change_fixed_price_tips,priceMoney,priceMoneyChange);
                    }

                    // The lambda needs an effectively final copy, because tips is reassigned in
                    // the branches above.
                    String finalTips = tips;
                    tv_agree.setOnClickListener(v -> {//同意改为固定价格
                        // The first listener, for cancel, does nothing and leaves the buttons
                        // enabled; only confirm disables them and sends the agree request.
                        ToastDialogNoInfo dialog = new ToastDialogNoInfo(mContext, finalTips, "取消", "确定", v1 -> {

                        }, v1 -> {
                            disableButton();
                            priceChangeAgree();
                        });
                        dialog.show();
                    });

                    // Reject skips the confirmation dialog and sends its request on the first tap.
                    tv_reject.setOnClickListener(v -> {//拒绝改为固定价格
                        disableButton();
                        priceChangeReject();
                    });

                }else {
                    // A failed lookup only shows the server msg; the popup stays open and its
                    // buttons stay unwired.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });

    }


    public boolean isShowing() {
        return mPopupWindow.isShowing() && EmptyUtils.isNotEmpty(mPopupWindow);
    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View v) {
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * All three buttons stay disabled while a request is in flight, so a second tap cannot send
     * another request; enableButton undoes this on failure.
     */
    private void disableButton(){
        tv_agree.setEnabled(false);
        tv_to_order_detail.setEnabled(false);
        tv_reject.setEnabled(false);
    }

    private void enableButton(){
        tv_agree.setEnabled(true);
        tv_to_order_detail.setEnabled(true);
        tv_reject.setEnabled(true);
    }

    /**
     * Posts two events: a SocketMsg with code "8888" and the plain string "refreshDetail". Each is
     * delivered to whatever EventBus subscribers are registered for that type.
     */
    private void pushEvent(){
        //通知首页刷新列表
        SocketMsg socketMsg = new SocketMsg();
        socketMsg.setCode("8888");
        EventBus.getDefault().post(socketMsg);
        //通知订单详情刷新
        EventBus.getDefault().post("refreshDetail");
    }
}
