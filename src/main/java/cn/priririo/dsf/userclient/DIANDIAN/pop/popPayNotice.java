/*
 * Shows a full-screen prompt saying one order awaits payment, with a button to close it and one
 * that opens DOrderDetailActivity for the order with payment shown. The constructor builds the
 * window at once. setOrderId can change the target order before or after show, because the confirm
 * handler reads the field at the moment of the tap. show displays the window only when it is
 * present and not already visible.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.zhy.autolayout.utils.AutoUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付的 Popup
 */

public class popPayNotice {

    Context mContext;

    PopupWindow mPopupWindow;
    View view;

    TextView tv_nopay, tv_confirm ;

    TextView tv_notice;

    LinearLayout ll_bg;

    String orderId = "";

    public popPayNotice(Context context, String orderId) {
        this.mContext = context ;
        this.orderId = orderId ;

        initPop();
    }

    /**
     * The confirm listener reads orderId when tapped, so a change here applies to the next
     * confirm.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void initPop(){

        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_waitpay,null);


        mPopupWindow = new PopupWindow();

        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        // The window takes no focus and ignores outside touches; it closes through its buttons or
        // a caller's dissMiss.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);

        AutoUtils.auto(view);

        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_nopay = (TextView) view.findViewById(R.id.tv_nopay);
        tv_nopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });

        tv_notice = (TextView) view.findViewById(R.id.tv_notice);
        // The pending count is the literal 1 in the markup, not the number of orders.
        tv_notice.setText(Html.fromHtml("您有 <font color='#57A8FF'>1</font> 笔订单待支付，请前往支付"));

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses first, then starts the detail screen. CLEAR_TOP brings an existing
                // detail activity in this task to the front, and showPay goes as the String
                // "true".
                dissMiss();
                Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("orderId", orderId);
                intent.putExtra("showPay", "true");
                mContext.startActivity(intent);
            }
        });

        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg) ;
        // An empty listener makes the background consume taps without closing the prompt.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public boolean isShow(){
        return mPopupWindow.isShowing() ;
    }

    public void dissMiss(){

        EventBus.getDefault().unregister(this);

        mPopupWindow.dismiss();

    }


    public void show(View parent) {
        // A second call while the window is visible does nothing, and nothing is shown if
        // EmptyUtils reports the window missing.
        if (EmptyUtils.isNotEmpty(mPopupWindow) && !mPopupWindow.isShowing()){
            mPopupWindow.showAtLocation(parent,
                    Gravity.BOTTOM,
                    0,
                    0);
        }



    }


}
