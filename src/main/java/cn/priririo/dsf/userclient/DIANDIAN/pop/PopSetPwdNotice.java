/*
 * Shows a full-screen confirmation popup anchored to the bottom of the window that leads to
 * NewPayment_Activity. Confirm starts that activity and closes the popup, while cancel only closes
 * it. Taps on the content panel ll_bg are consumed without effect. Construct it with a context,
 * then call show with a view from the target window. Nothing is loaded from the network.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment.NewPayment_Activity;
import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

public class PopSetPwdNotice {
    PopupWindow mPopupWindow;
    Context mContext;
    View view;
    LinearLayout ll_bg;
    TextView tv_confirm;
    TextView tv_cancle;

    public PopSetPwdNotice(Context mContext) {
        this.mContext = mContext;
        initPop();
    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_setpwdnotice, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancle = view.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissMiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity launch is requested from the stored context before the popup is
                // hidden. Dismissing afterwards does not cancel it.
                mContext.startActivity(new Intent(mContext, NewPayment_Activity.class));
                dissMiss();
            }
        });
        ll_bg = view.findViewById(R.id.ll_bg);
        // The empty listener makes ll_bg clickable, so taps on the dialog body are swallowed and
        // leave the popup open.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

}
