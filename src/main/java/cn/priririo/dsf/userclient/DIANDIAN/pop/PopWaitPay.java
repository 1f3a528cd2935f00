/*
 * Shows a full-screen prompt saying an order is waiting for payment, with one button to close it
 * and one to go and pay. The constructor stores the context and order id and builds the window at
 * once. The caller then calls show with any view of the current window to display it, and dissMiss
 * to close it. Confirming closes the prompt and opens DOrderDetailActivity for the stored order,
 * with the payment flag set.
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

import com.zhy.autolayout.utils.AutoUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付的 Popup
 */

public class PopWaitPay {

    Context mContext;

    PopupWindow mPopupWindow;
    View view;

    TextView tv_nopay, tv_confirm ;

    TextView tv_notice;

    LinearLayout ll_bg;

    /**
     * Order id sent to the detail screen when the user confirms.
     */
    String orderId = "";

    public PopWaitPay(Context context, String orderId) {
        this.mContext = context ;
        this.orderId = orderId ;
        initPop();
    }

    public void initPop(){

        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_waitpay,null);


        mPopupWindow = new PopupWindow();

        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        // The window takes no focus and ignores outside touches, so it closes through its own
        // buttons or a caller's dissMiss.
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
        // The pending count is the literal 1 in the markup, shown in a coloured span by
        // Html.fromHtml.
        tv_notice.setText(Html.fromHtml("您有 <font color='#57A8FF'>1</font> 笔订单待支付，请前往支付"));

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses first, then starts the detail screen. FLAG_ACTIVITY_CLEAR_TOP brings
                // an existing detail activity in this task to the front and removes the activities
                // above it.
                dissMiss();
                Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("orderId", orderId);
                // showPay is sent as the String "true", not as a boolean extra.
                intent.putExtra("showPay", "true");
                mContext.startActivity(intent);
            }
        });

        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg) ;
        // An empty listener makes the background clickable, so taps on it are consumed and do
        // nothing.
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


    /**
     * Anchored at the bottom with zero offsets. Because the window matches the parent in both
     * width and height, it covers the whole screen.
     */
    public void show(View parent) {
        mPopupWindow.showAtLocation(parent,
                Gravity.BOTTOM,
                0,
                0);

    }


}
