/*
 * Shows a full-screen popup, positioned at the center of the window, that lists the category names
 * linked to one certificate. The constructor builds the list and at once requests the categories
 * for certificateId, then appends them to rateList when the response arrives. Unlike the bottom
 * popups in this package, tapping the background area ll_bg closes it, as does the close icon.
 * Rows are text only and have no click handling.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.Category;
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

public class PopRelatedLabel {
    PopupWindow mPopupWindow;
    Context mContext;
    View view;
    ImageView iv_dissmiss;
    LinearLayout ll_bg;
    RecyclerView rv_label;
    CommonAdapter<Category> adapterRate;
    /**
     * Shared with adapterRate and filled only by getData, which appends each parsed response to
     * it.
     */
    List<Category> rateList = new ArrayList<>();
    /**
     * Certificate whose categories are requested. It is passed unchanged to
     * getCategoryListByCertifid.
     */
    String certificateId;

    public PopRelatedLabel(Context mContext, String certificateId) {
        this.mContext = mContext;
        this.certificateId = certificateId;
        initPop();
    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_related_label, null);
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
        // Here the background tap dismisses the popup instead of only consuming the touch.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dissMiss();
            }
        });
        rv_label = view.findViewById(R.id.rv_label);
        rv_label.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        adapterRate = new CommonAdapter<Category>(mContext, R.layout.d_order_label_listitem, rateList) {
            @Override
            protected void convert(ViewHolder holder, Category rate, int position) {
                // Only the category name is shown, and the row position is not used.
                holder.setText(R.id.tv_label, rate.getName());
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_label.setAdapter(adapterRate);
        getData();
    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View view) {
        // Uses center gravity with zero offsets, so the popup sits in the middle of the anchor
        // view's window rather than at its bottom.
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    public void getData() {
        AppApi.getInstance().getCategoryListByCertifid(certificateId, new StringCallback() {

            @Override
            public void onSuccess(String s, okhttp3.Call call, Response response) {
                // A code of "0" marks success. The categories are read from the list field inside
                // data.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String list = GsonUtil.getFieldValue(data, "list");
                        // Parsed categories are added after any already present, and then every
                        // row is rebound.
                        rateList.addAll(GsonUtil.jsonToArrayList(list, Category.class));
                        adapterRate.notifyDataSetChanged();
                    }
                } else {
                    // On any other code, the server's msg is shown as a toast only when it is
                    // present.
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
