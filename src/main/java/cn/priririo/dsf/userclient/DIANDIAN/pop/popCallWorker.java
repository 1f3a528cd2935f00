/*
 * Shows a full-screen dialog with a phone number, a cancel button and a confirm button. The
 * constructor stores the number and builds the window. show displays it, and the cancel button or
 * dissMiss closes it. Confirming passes the number to the system dialer through a tel: URI.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.zhy.autolayout.utils.AutoUtils;

/**
 * 联系保洁员
 */

public class popCallWorker {

    Context mContext;

    PopupWindow mPopupWindow;
    View view;

    /**
     * Shown as-is in tv_phone and appended to "tel:" for the dial intent.
     */
    String phone = "";

    TextView tv_cancle, tv_phone, tv_confirm ;

    LinearLayout ll_bg;


    public popCallWorker(Context context, String phone) {
        this.mContext = context ;
        this.phone = phone ;
        initPop();
    }

    public void initPop(){

        view = LayoutInflater.from(mContext).inflate(R.layout.pop_info_call,null);


        mPopupWindow = new PopupWindow();

        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        mPopupWindow.setOutsideTouchable(true);



        AutoUtils.auto(view);

        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg) ;
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm) ;
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle) ;
        tv_phone = (TextView) view.findViewById(R.id.tv_phone) ;
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });

        // An empty listener consumes taps on the background, so they do nothing.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_phone.setText(phone);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The dialog is not dismissed here, so it is still open when the user
                // returns.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                mContext.startActivity(intent);

            }
        });
    }

    public void dissMiss(){

        mPopupWindow.dismiss();

    }


    /**
     * Anchored at the bottom; because the window fills the parent, it covers the screen.
     */
    public void show(View parent) {
        mPopupWindow.showAtLocation(parent,
                Gravity.BOTTOM,
                0,
                0);


    }

    public boolean isShowing() {

        return mPopupWindow.isShowing() && EmptyUtils.isNotEmpty(mPopupWindow);

    }
}
