/*
 * Offers a bottom popup of navigation choices for one destination, given as latitude, longitude
 * and address. Three boolean flags from the caller decide which of the three choice views are
 * visible. Each view hands the destination to NaviUtils.navigateForDestination with its own code
 * string. Tapping rl_location_bg closes the popup.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.NaviUtils;

import com.zhy.autolayout.utils.AutoUtils;

public class PopLocation {
    Context mContext;
    PopupWindow mPopupWindow;
    View view;
    private TextView tv_baidu;
    private TextView tv_gaode;
    private TextView tv_location_tx;
    private RelativeLayout rl_location_bg;
    LinearLayout ll_bg;
    TextView tv_confirm;
    TextView tv_nptice;
    /**
     * Availability flags from the caller; they are read only once, in initPop, to choose which
     * views are visible.
     */
    boolean isBaidu;
    boolean isGaode;
    boolean tengxun;
    /**
     * Fixed at construction; each click converts the coordinates with String.valueOf, so 31.23 is
     * passed as "31.23".
     */
    private final double lat;
    private final double lon;
    private final String Address;

    public PopLocation(Context context, boolean isBaidu, boolean isGaode, boolean tengxun, double lat, double lon, String address) {

        mContext = context;
        this.isBaidu = isBaidu;
        this.isGaode = isGaode;
        this.tengxun = tengxun;
        this.lat = lat;
        this.lon = lon;
        Address = address;

        initPop();

    }


    //加载popwindow界面
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_location, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        //宽度
        mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //高度
        mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置点击外界消失
        mPopupWindow.setBackgroundDrawable(getDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomDialogAnimation);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        rl_location_bg = (RelativeLayout) view.findViewById(R.id.rl_location_bg);
        tv_baidu = (TextView) view.findViewById(R.id.tv_location_baidu);
        tv_gaode = (TextView) view.findViewById(R.id.tv_location_gaode);
        tv_location_tx = (TextView) view.findViewById(R.id.tv_location_tx);


        // The seven branches cover every combination with at least one flag set, showing exactly
        // the views whose flags are true and hiding the rest with GONE.
        if (isBaidu && isGaode && tengxun) {
            tv_baidu.setVisibility(View.VISIBLE);
            tv_gaode.setVisibility(View.VISIBLE);
            tv_location_tx.setVisibility(View.VISIBLE);
        } else if (isBaidu && isGaode && !tengxun) {
            tv_baidu.setVisibility(View.VISIBLE);
            tv_gaode.setVisibility(View.VISIBLE);
            tv_location_tx.setVisibility(View.GONE);
        } else if (isBaidu && !isGaode && tengxun) {
            tv_baidu.setVisibility(View.VISIBLE);
            tv_gaode.setVisibility(View.GONE);
            tv_location_tx.setVisibility(View.VISIBLE);
        } else if (!isBaidu && isGaode && tengxun) {
            tv_baidu.setVisibility(View.GONE);
            tv_gaode.setVisibility(View.VISIBLE);
            tv_location_tx.setVisibility(View.VISIBLE);
        } else if (!isBaidu && !isGaode && tengxun) {
            tv_baidu.setVisibility(View.GONE);
            tv_gaode.setVisibility(View.GONE);
            tv_location_tx.setVisibility(View.VISIBLE);
        } else if (isBaidu && !isGaode && !tengxun) {
            tv_baidu.setVisibility(View.VISIBLE);
            tv_gaode.setVisibility(View.GONE);
            tv_location_tx.setVisibility(View.GONE);
        } else if (!isBaidu && isGaode && !tengxun) {
            tv_baidu.setVisibility(View.GONE);
            tv_gaode.setVisibility(View.VISIBLE);
            tv_location_tx.setVisibility(View.GONE);
        } else {
            // Reached only when all three flags are false: a long toast is shown, and the three
            // views keep whatever visibility the layout gives them.
            Toast.makeText(mContext, "请安装地图!", Toast.LENGTH_LONG).show();
        }
        // Listeners are attached in every case, including the all-false one. The codes are "1" for
        // tv_location_tx, "2" for tv_baidu and "3" for tv_gaode. A choice does not close the
        // popup.
        tv_location_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.navigateForDestination(mContext, String.valueOf(lat), String.valueOf(lon), Address, "1");
            }
        });

        tv_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.navigateForDestination(mContext, String.valueOf(lat), String.valueOf(lon), Address, "2");
            }
        });

        tv_gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.navigateForDestination(mContext, String.valueOf(lat), String.valueOf(lon), Address, "3");
            }
        });

        // rl_location_bg is the only view here whose tap closes the popup.
        rl_location_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
        // Scaling runs after the visibility choices and listeners here, whereas the other popups
        // call it before looking up their views.
        AutoUtils.auto(view);
    }

    //设置popwinow透明
    private Drawable getDrawable() {
        // An oval ShapeDrawable painted with the system transparent color, so it gives the window
        // a background that draws nothing visible.
        ShapeDrawable bgdDrawable = new ShapeDrawable(new OvalShape());
        bgdDrawable.getPaint().setColor(mContext.getResources().getColor(android.R.color.transparent));//设置透明
        return bgdDrawable;
    }

    //显示popwindow
    public void show(View view) {

        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }
}
