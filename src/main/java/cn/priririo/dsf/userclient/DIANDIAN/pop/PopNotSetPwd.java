/*
 * Shows a full-screen popup built from d_pop_not_set_pwd. Both of its buttons close it through
 * dissMiss. Every close through dissMiss posts the string "dismiss" on the default EventBus, so
 * subscribers hear about it whichever button was pressed.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.DIANDIAN.Login.DSetPwdActivity;
import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Popup whose confirm button opens DSetPwdActivity and whose cancel button just
 * closes it.
 */
public class PopNotSetPwd {
    Context mContext;
    PopupWindow mPopupWindow;
    View view;
    LinearLayout ll_bg;
    TextView tv_confirm;
    TextView tv_cancle;

    public PopNotSetPwd(Context context) {
        mContext = context;
        initPop();
    }


    //加载popwindow界面
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_not_set_pwd, null);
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
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dissMiss runs before startActivity, so the "dismiss" event is posted and the
                // window closed before the password screen is launched.
                dissMiss();
                mContext.startActivity(new Intent(mContext, DSetPwdActivity.class));
            }
        });
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        // The empty listener makes the panel clickable, so taps on it are swallowed and do not
        // reach the views beneath.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
    }
    //显示popwindow
    public void show(View view) {

        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    public void dissMiss() {
        // The event goes out before the window is dismissed, on each path that calls this method.
        EventBus.getDefault().post("dismiss");
        mPopupWindow.dismiss();
    }
}
