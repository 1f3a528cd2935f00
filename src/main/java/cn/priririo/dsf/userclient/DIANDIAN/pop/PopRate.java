/*
 * Shows a full-screen popup anchored to the bottom of the window that lists the notes recorded for
 * one order as a vertical timeline. The constructor builds the popup and list adapter and at once
 * requests the notes for orderId, adding rows when the response arrives. Each row shows a status
 * name derived from the note content, along with its creation time. The final row gets a distinct
 * end-of-timeline style. The popup closes through the close icon or dissMiss, and taps on the
 * content panel do nothing.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.Rate;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StatusUtil;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PopRate {
    PopupWindow mPopupWindow;
    Context mContext;
    View view;
    ImageView iv_dissmiss;
    LinearLayout ll_bg;
    RecyclerView rv_rate;
    CommonAdapter<Rate> adapterRate;
    /**
     * Shared with adapterRate. Its size decides which row counts as the last one, so the styling
     * depends on the list holding every note when the rows bind.
     */
    List<Rate> rateList = new ArrayList<>();
    /**
     * Order whose notes getData requests. It is passed to the API call as given.
     */
    String orderId;

    public PopRate(Context mContext, String orderId) {
        this.mContext = mContext;
        this.orderId = orderId;
        initPop();
    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_rate, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        ll_bg = view.findViewById(R.id.ll_bg);
        iv_dissmiss = view.findViewById(R.id.iv_dissmiss);
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissMiss();
            }
        });
        // The empty listener makes ll_bg clickable, so taps on the timeline panel are consumed and
        // do not close the popup.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rv_rate = view.findViewById(R.id.rv_rate);
        rv_rate.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        adapterRate = new CommonAdapter<Rate>(mContext, R.layout.d_ui_rate_listitem, rateList) {
            @Override
            protected void convert(ViewHolder holder, Rate rate, int position) {
                // StatusUtil turns the note content into a display name, so the raw note text is
                // not shown.
                holder.setText(R.id.tv_name, StatusUtil.getRateStatusName(rate.getNoteContent()));
                holder.setText(R.id.tv_time, rate.getCreateTime());
                // Every row except the last shows the connector image and line, in grey text. With
                // three notes, positions 0 and 1 pass (1 < 3, 2 < 3), while position 2 fails (3 <
                // 3 is false) and gets the end style.
                if (position + 1 < rateList.size()) {
                    holder.setVisible(R.id.iv_img, true);
                    holder.setVisible(R.id.iv_last, false);
                    holder.setVisible(R.id.line, true);
                    holder.setTextColor(R.id.tv_name, Color.parseColor("#999999"));
                } else {
                    // The last row hides the connector line, shows the end marker iv_last and uses
                    // the darker text color. Both branches set all four attributes because row
                    // views are recycled and would otherwise keep state from the other branch.
                    holder.setTextColor(R.id.tv_name, Color.parseColor("#333333"));
                    holder.setVisible(R.id.line, false);
                    holder.setVisible(R.id.iv_img, false);
                    holder.setVisible(R.id.iv_last, true);
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_rate.setAdapter(adapterRate);
        // The request starts during construction, before show is called.
        getData();
    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void getData() {
        AppApi.getInstance().getOrderNoteListByOrderId(orderId, new StringCallback() {

            @Override
            public void onSuccess(String s, okhttp3.Call call, Response response) {
                // Here the note array is the data field itself, not nested under data.list as the
                // card and label lists are.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String list = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(list)) {
                        rateList.addAll(GsonUtil.jsonToArrayList(list, Rate.class));
                        // Rebinding every row matters here: adding notes changes which row is
                        // last, so an earlier last row must be redrawn in the grey style.
                        adapterRate.notifyDataSetChanged();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Transport failures show the fixed KeyParams.NotWork message after the base
                // callback's own handling.
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }
}
