/*
 * Shows a banner across the top of the screen with a title and a message; tapping it can open the
 * detail screen for an order. The constructor stores the texts and order id and builds the window
 * through showMatchPopupwindow, which does not display it. show(parent) must be called afterwards
 * to put the banner on screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.zhy.autolayout.utils.AutoUtils;

public class PopupNotica {
    PopupWindow mPopupWindow;

    Context mContext;

    View view;

    private View contentView;

    /**
     * The title and message are only displayed. popOrderId decides whether a tap navigates
     * anywhere.
     */
    private String popTitle = "", popInfo = "", popOrderId = "";

    private TextView tv_info_toast, tv_title_toast;

    public PopupNotica(Context mContext, String popTitle, String popInfo, String popOrderId) {
        this.mContext = mContext;
        this.popTitle = popTitle;
        this.popInfo = popInfo;
        this.popOrderId = popOrderId;

        showMatchPopupwindow();
    }

    private void showMatchPopupwindow() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.toast_xml, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width but only as tall as its content; show places it at the top.
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);

        AutoUtils.auto(contentView);

        tv_title_toast = (TextView) contentView.findViewById(R.id.tv_title_toast);//标题
        // When EmptyUtils reports the title empty, the text from the layout stays in place. The
        // message below follows the same rule.
        if (EmptyUtils.isNotEmpty(popTitle)) {
            tv_title_toast.setText(popTitle);
        }


        tv_info_toast = (TextView) contentView.findViewById(R.id.tv_info_toast);//消息
        if (EmptyUtils.isNotEmpty(popInfo)) {
            tv_info_toast.setText(popInfo);
        }

        FrameLayout frameLayout = (FrameLayout) contentView.findViewById(R.id.toast_layout_root);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the root opens the detail screen only when an order id was
                // given. The banner is dismissed either way. No CLEAR_TOP flag is added here, so a
                // new detail activity is stacked.
                if (EmptyUtils.isNotEmpty(popOrderId)) {
                    Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                    intent.putExtra("orderId", popOrderId);
                    mContext.startActivity(intent);
                }

                mPopupWindow.dismiss();
            }
        });

    }

    public void dissMiss() {

        mPopupWindow.dismiss();

    }


    /**
     * Anchored at the top with zero offsets, above whatever the parent's window shows.
     */
    public void show(View parent) {
        mPopupWindow.showAtLocation(parent,
                Gravity.TOP,
                0,
                0);


    }
}
