/*
 * Shows a full-screen popup built from d_pop_notice that displays the text passed to the
 * constructor and closes through its tv_confirm button. Closing posts "dismiss" on the default
 * EventBus before the window goes away.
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

public class PopNotice {
    Context mContext;
    PopupWindow mPopupWindow;
    View view;
    LinearLayout ll_bg;
    TextView tv_confirm;
    TextView tv_nptice;
    /**
     * Must be assigned before initPop runs, because initPop copies it into tv_nptice once; later
     * changes to this field are not shown.
     */
    String notice = "";

    public PopNotice(Context context, String notice) {
        mContext = context;
        this.notice = notice;


        initPop();

    }


    //加载popwindow界面
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_notice, null);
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
        // The empty listener makes the panel clickable, so taps on it are consumed and leave the
        // popup open.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_nptice = (TextView) view.findViewById(R.id.tv_nptice);
        tv_nptice.setText(notice);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });

    }


    //显示popwindow
    public void show(View view) {

        // Anchored at the bottom with zero offsets; with MATCH_PARENT width and height, the popup
        // fills the window.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    public void dissMiss() {
        EventBus.getDefault().post("dismiss");
        mPopupWindow.dismiss();
    }
}
