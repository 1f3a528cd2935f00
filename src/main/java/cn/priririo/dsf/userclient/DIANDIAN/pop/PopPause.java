/*
 * Shows a full-screen popup built from d_pop_pause. Each of its two buttons closes it and then
 * posts a string on the default EventBus: "pause" from tv_cancle and "pauseTime" from tv_confirm.
 * Unlike in the notice popups, dissMiss itself posts nothing, so only the buttons send events.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

import org.greenrobot.eventbus.EventBus;

public class PopPause {
    Context mContext;
    PopupWindow mPopupWindow;
    View view;
    LinearLayout ll_bg;
    TextView tv_confirm;
    TextView tv_cancle;

    public PopPause(Context context) {
        mContext = context;
        initPop();
    }


    //加载popwindow界面
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_pause, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        //宽度
        mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //高度
        mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置点击外界消失.
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        //控件
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           // The window is closed first and the event posted after, so subscribers run with the
           // popup already dismissed.
           dissMiss();
                EventBus.getDefault().post("pause");

            }
        });
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        // The empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching views beneath.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();

                EventBus.getDefault().post("pauseTime");
            }
        });
    }

    //显示popwindow
    public void show(View view) {

        // Anchored at the bottom with zero offsets; MATCH_PARENT sizing makes it cover the window.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }
}
