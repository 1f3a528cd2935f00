/*
 * Shows a full-screen popup built from d_pop_invoice that the user closes by tapping its
 * iv_dissmiss image. initPop runs from the constructor, so show can be called right after
 * construction.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

public class PopInvoiceNotice {
    Context mContext;
    PopupWindow mPopupWindow;
    View view;
    ImageView iv_dissmiss;
    LinearLayout ll_bg;

    public PopInvoiceNotice(Context context) {
        mContext = context;
        initPop();
    }


    //加载popwindow界面
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_invoice, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        //宽度
        mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //高度
        mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置点击外界消失.
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        //控件设置
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        // The empty listener makes the panel clickable, so taps on it are consumed and do nothing,
        // while iv_dissmiss stays the way to close.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        iv_dissmiss = (ImageView) view.findViewById(R.id.iv_dissmiss);
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
    }

    //显示popwindow
    public void show(View view) {

        // Anchored at the bottom with zero offsets; with MATCH_PARENT width and height, the popup
        // covers the whole window.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }
}
