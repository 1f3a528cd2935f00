/*
 * Wraps a full-screen PopupWindow that shows the d_pop_newuser layout. The constructor inflates
 * and sizes it once, show places it at the bottom of the anchor view's window, and dissMiss closes
 * it.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

public class PopNewUser {
    Context mContext;
    View view;
    PopupWindow mPopupWindow;

    public PopNewUser(Context mContext) {
        this.mContext = mContext;
        initPop();
    }

    public void initPop() {
        // The layout is inflated with no parent, so the root's layout parameters are dropped; the
        // window size is instead set explicitly to match the parent.
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_newuser, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
    }


    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View view) {
        // The view only supplies the window to attach to; the popup sits at the bottom with no
        // offset.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
