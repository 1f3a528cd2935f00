/*
 * Shows a static full-screen popup from the d_pop_pricerule layout, anchored to the bottom of the
 * window, and loads no data. Create it with a context and call show with any view of the target
 * window. It closes when the ll_bg area is tapped or when dissMiss is called.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

public class PopPriceRule {
    PopupWindow mPopupWindow;
    Context mContext;
    View view;
    LinearLayout ll_bg;

    public PopPriceRule(Context mContext) {
        this.mContext = mContext;
        initPop();
    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_pricerule, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        ll_bg = view.findViewById(R.id.ll_bg);
        // This popup has no close icon, so tapping the background area is its only built-in way to
        // close.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissMiss();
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
