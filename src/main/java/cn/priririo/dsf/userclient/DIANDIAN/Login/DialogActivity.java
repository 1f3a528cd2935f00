/*
 * Shows a list of discount coupons in a dialog-styled screen, filled from a sticky event whose
 * payload holds a JSON array that is parsed into coupon items. The adapter is built over the same
 * list the event handler appends to. Each row takes its scope label, its date range, and either a
 * ratio layout or an amount layout from the item's fields. The button opens the discount screen
 * and closes this one; the close icon only closes it.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.getUserRollListByUserId;
import cn.priririo.dsf.userclient.DIANDIAN.User.DDiscountActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.MaxHeightRecyclerView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DialogActivity extends BaseActivity {

    @BindView(R.id.rv_address_list)
    MaxHeightRecyclerView rvAddressList;
    @BindView(R.id.btn_look_discount)
    Button btnLookDiscount;
    @BindView(R.id.img_click_close)
    ImageView imgClickClose;
    private CommonAdapter<getUserRollListByUserId> mAdapter;
    /**
     * Shared by the event handler and the adapter; the adapter is given this list instance, so the
     * items appended here are what the rows show.
     */
    private List<getUserRollListByUserId> listData = new ArrayList<>();
    /**
     * Sticky, so an event posted before this screen subscribed is still delivered. Each delivery
     * appends, so a repeat delivery adds the same items again.
     */
    @Subscribe(sticky = true)
    public void event(getUserRollListByUserId String) {
        if(EmptyUtils.isNotEmpty(String)){
            listData.addAll(GsonUtil.jsonToArrayList(String.getData(),getUserRollListByUserId.class));
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.pop_discount_list;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {


    }

    @Override
    public void setListener() {
        btnLookDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DialogActivity.this, DDiscountActivity.class));
                finish();
            }
        });
        imgClickClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Builds the list once the views are bound.
        initRv();
    }

    private void initRv() {

        rvAddressList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new CommonAdapter<getUserRollListByUserId>(this, R.layout.rv_pop_item, listData) {
            @Override
            protected void convert(ViewHolder holder, getUserRollListByUserId o, int position) {
                // The row click listener is set but does nothing.
                holder.setOnClickListener(R.id.rl_pop_discount_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // Scopes "0", "1" and "2" pick the label; any other value leaves whatever text the
                // row already had.
                if (o.getUseScope().equals("0")) {
                    holder.setText(R.id.tv_discount_user, "全部可用");
                } else if (o.getUseScope().equals("1")) {
                    holder.setText(R.id.tv_discount_user, "限劳务订单使用");
                } else if (o.getUseScope().equals("2")) {
                    holder.setText(R.id.tv_discount_user, "限商城订单使用");
                }
                // Dashes become dots and only the first 16 characters of each time are kept. A
                // string shorter than 16 characters throws StringIndexOutOfBoundsException.
                holder.setText(R.id.tv_discount_time, o.getStartTime().replace("-", ".").substring(0, 16) + " 一 " + o.getEndTime().replace("-", ".").substring(0, 16));
                holder.setText(R.id.tv_discount_money, o.getRollName());
                // Type "1" is a ratio coupon, and the last character of the ratio string is
                // dropped. "8.5" plus one character gives ratio "8.5" and dot 1, shown as a large
                // "8" and a small ".5". "10" plus one character shows "10" with an empty second
                // part. "9" plus one character takes the else branch and hides the second part.
                if (o.getRollType().equals("1")) {
                    holder.setVisible(R.id.rl_discount_zhekou, true);
                    holder.setVisible(R.id.rl_discount_dikou, false);
                    holder.setTextColor(R.id.tv_pop_money, Color.parseColor("#F5BA53"));
                    if (o.getSaleRatioStr().substring(0, o.getSaleRatioStr().length() - 1).length() > 1) {
                        String ratio = o.getSaleRatioStr().substring(0, o.getSaleRatioStr().length() - 1);
                        int dot = ratio.indexOf('.') < 0 ? ratio.length() : ratio.indexOf('.');
                        holder.setText(R.id.tv_discount_number, ratio.substring(0, dot));
                        holder.setText(R.id.tv_discount_number2, ratio.substring(dot));
                        holder.setVisible(R.id.tv_discount_number2, true);
                    } else {
                        holder.setText(R.id.tv_discount_number, o.getSaleRatioStr().substring(0, o.getSaleRatioStr().length() - 1));
                        holder.setVisible(R.id.tv_discount_number2, false);
                    }

                }
                // Type "2" shows the deduct amount at 48sp when it has up to two characters, such
                // as "50". A longer value, such as "100", uses 34sp.
                if (o.getRollType().equals("2")) {
                    holder.setTextColor(R.id.tv_pop_money, Color.parseColor("#55A6FD"));
                    holder.setVisible(R.id.rl_discount_zhekou, false);
                    holder.setVisible(R.id.rl_discount_dikou, true);
                    if (o.getDeductAmount().length() <= 2) {
                        TextView tv = (TextView) holder.getView(R.id.tv_input_number);
                        holder.setText(R.id.tv_input_number, o.getDeductAmount());
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48f);

                    } else {
                        TextView tv = (TextView) holder.getView(R.id.tv_input_number);
                        holder.setText(R.id.tv_input_number, o.getDeductAmount());
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34f);
                    }
                }

            }

        };

        // Notifying after setAdapter redraws the rows with whatever listData holds at this point.
        rvAddressList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}
