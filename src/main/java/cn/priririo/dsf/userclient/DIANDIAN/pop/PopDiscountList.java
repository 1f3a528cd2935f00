/*
 * Shows a full-screen popup listing the user's coupons. Each row shows the validity period, the
 * name, and either a discount ratio or a deduction amount depending on the coupon type. The
 * constructor takes the caller's list, builds the window in initPop and then binds the list in
 * initRv, which needs the RecyclerView that initPop looks up. The button opens the coupon activity
 * and closes the popup, while the close icon only closes it.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.getUserRollListByUserId;
import cn.priririo.dsf.userclient.DIANDIAN.User.DDiscountActivity;
import cn.priririo.dsf.userclient.R;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class PopDiscountList {
    PopupWindow mPopupWindow;
    Context mContext;
    private View view;
    private Button btn_look_discount;
    private CommonAdapter<getUserRollListByUserId> mAdapter;
    private RecyclerView rv_address_list;
    private List<getUserRollListByUserId> listData = new ArrayList<>();
    private ImageView img_click_close;

    public PopDiscountList(final Context mContext,List<getUserRollListByUserId> listData) {
        this.mContext = mContext;
        // Replaces the default empty list with the caller's list, so the adapter shows that same
        // list object.
        this.listData=listData;
        initPop();
        initRv();
    }
    public void initPop(){
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_discount_list, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        rv_address_list = view.findViewById(R.id.rv_address_list);
        btn_look_discount = view.findViewById(R.id.btn_look_discount);
        btn_look_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first keeps a second tap from launching another activity
                // before the popup is gone.
                btn_look_discount.setEnabled(false);
                mContext.startActivity(new Intent(mContext,DDiscountActivity.class));
                dissMiss();
            }
        });
        img_click_close = view.findViewById(R.id.img_click_close);
        img_click_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
    }

    private void initRv() {
        rv_address_list.setLayoutManager(new LinearLayoutManager(mContext,LinearLayout.VERTICAL,false));
        mAdapter = new CommonAdapter<getUserRollListByUserId>(mContext,R.layout.rv_pop_item,listData){
            @Override
            protected void convert(ViewHolder holder, getUserRollListByUserId dataBean, int position) {

                // An empty listener on the row background consumes taps on the row so they do
                // nothing.
                holder.setOnClickListener(R.id.rl_pop_discount_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Dashes become dots, and each time keeps only its first 16 characters, so both
                // time strings need at least 16 characters.
                String time = dataBean.getStartTime().replace("-", ".");
                String time2 = dataBean.getEndTime().replace("-", ".");
                holder.setText(R.id.tv_discount_time,time.substring(0,16) +" 一 "+time2.substring(0,16));
                holder.setText(R.id.tv_discount_money,dataBean.getRollName());
                // Type 1 shows the ratio block with the ratio string minus its last character.
                // Type 2 shows the deduction block with the amount. Each branch sets the
                // visibility of both blocks because rows are recycled.
                if (dataBean.getRollType().equals("1")){
                    holder.setVisible(R.id.rl_discount_zhekou,true);
                    holder.setVisible(R.id.rl_discount_dikou,false);
                    holder.setTextColor(R.id.tv_pop_money, Color.parseColor("#F5BA53"));
                    holder.setText(R.id.tv_discount_number,dataBean.getSaleRatioStr().substring(0,dataBean.getSaleRatioStr().length()-1));
                }
                if (dataBean.getRollType().equals("2")){
                    holder.setTextColor(R.id.tv_pop_money, Color.parseColor("#55A6FD"));
                    holder.setVisible(R.id.rl_discount_zhekou,false);
                    holder.setVisible(R.id.rl_discount_dikou,true);
                    holder.setText(R.id.tv_input_number,dataBean.getDeductAmount());
                }

            }
        };

        rv_address_list.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void dissMiss(){
        mPopupWindow.dismiss();
    }
    public void show(View parent){

        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }
}
