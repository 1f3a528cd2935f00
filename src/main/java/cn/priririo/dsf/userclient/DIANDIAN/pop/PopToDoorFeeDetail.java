/*
 * Shows a full-screen popup with the details of an order's visit fee: amount, payment status and
 * fee mode. The constructor stores the values passed in, and initPop fills the views once from
 * them, so new values need a new instance. The close icon calls dissMiss, and show anchors the
 * popup at the bottom of the window.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

/**
 * 类的作用: 上门费详情
 */
public class PopToDoorFeeDetail {

    private PopupWindow mPopupWindow;
    private View view;

    private TextView tv_to_door_fee,
                    tv_to_door_fee_status,
                    tv_to_door_fee_paid;
    private RelativeLayout rl_to_door_fee_paid;
    private LinearLayout ll_bg;
    private ImageView iv_dissmiss;


    private Context mContext;
    /**
     * Display values passed in by the caller; visitFee and visitFeeModeName are shown as given,
     * and visitPayStatus picks the status text.
     */
    private String orderId, visitFee, visitFeeModeName, visitPayStatus, visitPayTime;

    public PopToDoorFeeDetail(Context context, String orderId, String visitFee, String visitFeeModeName, String visitPayStatus, String visitPayTime) {
        mContext = context;
        this.orderId = orderId;
        this.visitFee = visitFee;
        this.visitFeeModeName = visitFeeModeName;
        this.visitPayStatus = visitPayStatus;
        this.visitPayTime = visitPayTime;
        initPop();
    }

    /**
     * 初始化弹框
     */
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_to_door_fee_detail, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);

        AutoUtils.auto(view);
        ll_bg = (LinearLayout)view.findViewById(R.id.ll_bg);
        iv_dissmiss = (ImageView) view.findViewById(R.id.iv_dissmiss);
        iv_dissmiss.setOnClickListener(v -> dissMiss());
        // An empty listener makes the content panel consume taps, so they do nothing.
        ll_bg.setOnClickListener(v -> {
        });
        tv_to_door_fee = (TextView)view.findViewById(R.id.tv_to_door_fee);
        tv_to_door_fee_status = (TextView)view.findViewById(R.id.tv_to_door_fee_status);
        tv_to_door_fee_paid = (TextView)view.findViewById(R.id.tv_to_door_fee_paid);
        rl_to_door_fee_paid = (RelativeLayout)view.findViewById(R.id.rl_to_door_fee_paid);
        // The amount is shown with a yuan suffix; a visitFee of "30" shows "30元".
        tv_to_door_fee.setText(visitFee + "元");
        // "0" shows pending and hides the paid-by row, "1" shows paid, and "2" shows a payment
        // error. Any other value leaves the layout's status text and the row as they are.
        switch (visitPayStatus){
            case "0":
                tv_to_door_fee_status.setText("待付款");
                rl_to_door_fee_paid.setVisibility(View.GONE);
                break;
            case "1":
                tv_to_door_fee_status.setText("已付款");
                break;
            case "2":
                tv_to_door_fee_status.setText("支付异常");
                break;
        }
        tv_to_door_fee_paid.setText(visitFeeModeName);
    }


    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
