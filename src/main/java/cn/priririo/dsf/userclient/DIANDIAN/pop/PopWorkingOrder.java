/*
 * Shows a full-screen list of in-progress orders, opened from the home screen. The constructor
 * stores a JSON string. initPop parses that string into workingOrders and fills two fixed rows
 * from the first two entries. Tapping a row opens DOrderDetailActivity for that order and closes
 * the popup. Each dismissal, whether from the close icon, the background or a row, also posts the
 * String "dismiss" on the default EventBus to any subscriber of that type.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Bean.WorkingOrder;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.GsonUtil;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页   进行中点击弹窗
 */

public class PopWorkingOrder {

    Context mContext;

    PopupWindow mPopupWindow;
    View view;

    String data = "" ;

    TextView tv_1, tv_2 ;

    LinearLayout ll_bg;

    TextView tv_1_jishi, tv_1_yuyue, tv_2_jishi, tv_2_yuyue ;

    ImageView iv_dissmiss ;

    RelativeLayout rl_1, rl_2 ;

    /**
     * Filled once in initPop from data; only indices 0 and 1 are ever read.
     */
    List<WorkingOrder> workingOrders = new ArrayList<>() ;

    public PopWorkingOrder(Context context, String data) {
        this.mContext = context ;
        this.data = data ;
        initPop();
    }

    public void initPop(){

        view = LayoutInflater.from(mContext).inflate(R.layout.pop_working_order,null);


        mPopupWindow = new PopupWindow();

        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);


        // Touches outside the window's bounds are allowed to dismiss it. With MATCH_PARENT in both
        // dimensions, though, the window itself fills the screen.
        mPopupWindow.setOutsideTouchable(true);



        AutoUtils.auto(view);

        iv_dissmiss = (ImageView) view.findViewById(R.id.iv_dissmiss);
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });

        rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);

        tv_1 = (TextView) view.findViewById(R.id.tv_1);

        tv_2 = (TextView) view.findViewById(R.id.tv_2);

        tv_2_jishi = (TextView) view.findViewById(R.id.tv_2_jishi);
        tv_2_yuyue = (TextView) view.findViewById(R.id.tv_2_yuyue);

        tv_1_yuyue = (TextView) view.findViewById(R.id.tv_1_yuyue);
        tv_1_jishi = (TextView) view.findViewById(R.id.tv_1_jishi);


        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg) ;
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // This listener replaces the empty one set just above, because a view holds a single click
        // listener. A tap on the background therefore dismisses the popup and posts the event.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dissMiss();
            }
        });
        // data is converted by GsonUtil.jsonToArrayList and the result is appended to
        // workingOrders. A null result would make addAll throw.
        workingOrders.addAll(GsonUtil.jsonToArrayList(data, WorkingOrder.class));

        // The rows are labelled and wired only when there are at least two orders. With zero or
        // one order, both rows keep their layout defaults and have no click listeners. Extra
        // entries are ignored: with three orders, only entries 0 and 1 appear.
        if (workingOrders.size() > 1){

            rl_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the detail screen for the first order, then dismisses, which also
                    // posts the "dismiss" event.
                    Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("orderId", workingOrders.get(0).getOrderId());
                    mContext.startActivity(intent);
                    dissMiss();
                }
            });
            rl_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the first row, but for the second order, at index 1.
                    Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("orderId", workingOrders.get(1).getOrderId());
                    mContext.startActivity(intent);
                    dissMiss();

                }
            });

            tv_1.setText(workingOrders.get(0).getCategoryName());
            tv_2.setText(workingOrders.get(1).getCategoryName());

            // Any orderType other than "0" shows the 预约 label, so exactly one of the two labels is
            // visible in each row. getOrderType must be non-null, because equals is called on it.
            if (workingOrders.get(0).getOrderType().equals("0")){//计时
                tv_1_jishi.setVisibility(View.VISIBLE);
                tv_1_yuyue.setVisibility(View.GONE);
            }else {// 预约
                tv_1_jishi.setVisibility(View.GONE);
                tv_1_yuyue.setVisibility(View.VISIBLE);
            }

            if (workingOrders.get(1).getOrderType().equals("0")){//计时
                tv_2_jishi.setVisibility(View.VISIBLE);
                tv_2_yuyue.setVisibility(View.GONE);
            }else {// 预约
                tv_2_jishi.setVisibility(View.GONE);
                tv_2_yuyue.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * The event is posted before dismissing, so subscribers receive it while the window is still
     * showing.
     */
    public void dissMiss(){
        EventBus.getDefault().post("dismiss");
        mPopupWindow.dismiss();

    }


    /**
     * Full-screen window anchored at the bottom with no offsets.
     */
    public void show(View parent) {

        mPopupWindow.showAtLocation(parent,
                Gravity.BOTTOM,
                0,
                0);

    }


}
