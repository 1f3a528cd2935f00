/*
 * Builds a full-screen bottom popup that lists cancellation reasons for CancleShopOrderActivity.
 * The constructor inflates the layout, wires the list adapter and at once requests the reasons for
 * the given type, so the request starts before show is called and rows appear when it answers.
 * Tapping a row posts that CancleReason on the default EventBus and dismisses the popup, and the
 * activity's subscriber turns it into the chosen reason. The activity makes a new instance for
 * each tap on the reason label, so the list always starts empty.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.content.Context;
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

import org.greenrobot.eventbus.EventBus;

public class popCancleReason {
    View view;
    PopupWindow mPopupWindow;
    LinearLayout ll_bg;
    ImageView iv_dissmiss;
    RecyclerView rv_rate;
    CommonAdapter<CancleReason> adapterRate;
    List<CancleReason> rateList = new ArrayList<>();
    Context mContext;
    /**
     * Reason category sent to the server; CancleShopOrderActivity passes 0 or 1 from the order's
     * delivery type.
     */
    int type = 0 ;
    public popCancleReason(Context context,int type) {
        mContext = context;
        this.type = type;
        initPop();
    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_unit, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // With both dimensions MATCH_PARENT the window covers the screen; the close icon and the
        // rows are the code's own ways to dismiss it.
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        ll_bg =(LinearLayout) view.findViewById(R.id.ll_bg);
        iv_dissmiss = (ImageView)view.findViewById(R.id.iv_dissmiss);
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
        // An empty listener still makes ll_bg clickable, so taps on it are consumed there and do
        // nothing.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rv_rate = (RecyclerView)view.findViewById(R.id.rv_rate);
        rv_rate.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapterRate = new CommonAdapter<CancleReason>(mContext,R.layout.d_ui_unit_listitem,rateList) {
            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            @Override
            protected void convert(ViewHolder holder, CancleReason results, int position) {
                holder.setText(R.id.tv_name,results.getCause());
                // Posting the CancleReason object itself lets the activity read both its id and
                // its cause from the event.
                holder.setOnClickListener(R.id.ll_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(results);
                        dissMiss();
                    }
                });

            }
        };
        rv_rate.setAdapter(adapterRate);
        getData();
    }

    public void dissMiss(){
        mPopupWindow.dismiss();
    }
    /**
     * Shows at the bottom of the window that holds v; the popup is already sized to fill it.
     */
    public void show(View v){
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM,0,0);
    }
    public void getData(){
        // The type is inserted as a bare number, e.g. type 1 sends {"type": 1}.
        AppApi.getInstance().getUserCancelCause("{\"type\": "+type+"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if(EmptyUtils.isNotEmpty(data)){
                        String list = GsonUtil.getFieldValue(data, "list");
                        // Appended to the adapter's list; each instance calls getData only once,
                        // from initPop, so the list starts empty.
                        rateList.addAll(GsonUtil.jsonToArrayList(list,CancleReason.class));
                        adapterRate.notifyDataSetChanged();
                    }
                } else  if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }
}
