/*
 * Builds a full-screen popup from a layout as soon as it is constructed, and shows it anchored to
 * the bottom of a given view. Cancel only dismisses the popup. Confirm dismisses it first and then
 * posts the plain string "ReBindAliPay" on the default EventBus. The constructor inflates and
 * wires everything, so show and dissMiss work on any instance.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown when the bound Alipay account is not real-name certified, so it can't take withdrawals.
 * Confirm posts "ReBindAliPay", on which the withdraw screens authorize another Alipay account.
 */
public class PopAliRealname {
    PopupWindow mPopupWindow;
    Context mContext;
    View view;
    LinearLayout ll_bg;
    TextView tv_confirm;
    TextView tv_cancle;

    public PopAliRealname(Context mContext) {
        this.mContext = mContext;
        initPop();
    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_alirealname, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        // Scales the inflated views with the autolayout library before the children are looked up.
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
                dissMiss();
                // Posted after dismissing, so subscribers run with the popup already closed.
                EventBus.getDefault().post("ReBindAliPay");
            }
        });
        ll_bg = view.findViewById(R.id.ll_bg);
        // Swallows taps on the background.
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
        // Gravity.BOTTOM with no offsets. The window is match-parent both ways, so it covers the
        // anchor's window, and the anchor view only supplies the window to attach to.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

}
