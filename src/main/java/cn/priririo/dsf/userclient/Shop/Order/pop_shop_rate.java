/*
 * Shows a full-screen popup listing the progress nodes of one store order as a vertical timeline.
 * The constructor stores the order id, and initPop builds the popup and adapter and then
 * immediately requests the nodes. When the response arrives, the nodes are appended to rateList
 * and rendered, so the popup may be shown before any data is there. A failed request or a non-zero
 * code is reported only through a toast.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class pop_shop_rate {
    PopupWindow mPopupWindow;
    View view;
    Context mContext;
    LinearLayout ll_bg;
    RecyclerView rv_rate;
    CommonAdapter<Node> adapterRate;
    ImageView iv_dissmiss;
    /**
     * The adapter's backing list; only getData fills it, and nothing clears it.
     */
    List<Node> rateList = new ArrayList<>();
    String orderId = "";


    public pop_shop_rate(Context context, String orderid) {
        this.mContext = context;
        this.orderId = orderid;
        initPop();

    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_rate, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        iv_dissmiss = (ImageView) view.findViewById(R.id.iv_dissmiss);

        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
        // 拦截内容区域的点击
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rv_rate = (RecyclerView) view.findViewById(R.id.rv_rate);
        rv_rate.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapterRate = new CommonAdapter<Node>(mContext, R.layout.d_ui_rate_listitem, rateList) {
            @Override
            protected void convert(ViewHolder holder, Node node, int position) {
                holder.setText(R.id.tv_name, node.getNodeContent());
                holder.setText(R.id.tv_time, node.getNodeTime());
                // Every row except the last shows the connector line and iv_img with grey text;
                // the last row hides the line, shows iv_last and uses darker text. With three
                // nodes, rows 0 and 1 get the line and row 2 gets the end marker.
                if (position + 1 < rateList.size()) {
                    holder.setVisible(R.id.iv_img, true);
                    holder.setVisible(R.id.iv_last, false);
                    holder.setVisible(R.id.line, true);
                    holder.setTextColor(R.id.tv_name, Color.parseColor("#999999"));

                } else {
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

        // This call comes after the adapter is attached, because the success callback calls
        // adapterRate.notifyDataSetChanged.
        getData();

    }


    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View v) {
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

    }

    public void getData() {
        // The request body is the JSON object {"storeOrderId": "<orderId>"}, built by string
        // concatenation.
        String params = "{\"storeOrderId\": \"" + orderId + "\"}";
        AppApi.getInstance().getStoreOrderNodeList(params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means success: data.list is parsed into Node objects, and empty data
                // leaves the list untouched. For any other code, the server's msg is toasted when
                // it is non-empty.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String list = GsonUtil.getFieldValue(data, "list");
                        // The nodes are appended rather than replacing the list, so each further
                        // getData call adds the returned nodes again.
                        rateList.addAll(GsonUtil.jsonToArrayList(list, Node.class));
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
                // On a transport failure the fixed KeyParams.NotWork message is shown, and the
                // list stays as it was.
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }


}
