/*
 * Shows a full-screen popup that lists the workers of a group order and lets the user accept or
 * reject the group result. The constructor keeps a JSON string and calls initPop. initPop inflates
 * the layout, wires the buttons and fills a RecyclerView from the string's "workerList" field. The
 * same string's "orderId" field is read again each time the order detail screen is opened or the
 * confirm request is built. Accepting or rejecting disables both buttons and calls
 * confirmGroupResult, whose callback may open the detail screen, then posts "refreshDetail" on
 * EventBus and closes the popup.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.WorkerDetail;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;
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

public class PopGroupWork {
    Context mContext;
    PopupWindow mPopupWindow;
    View view;
    RecyclerView rv_group;
    CommonAdapter<WorkerDetail> adapterOrder;
    /**
     * Backing list handed to adapterOrder; it stays empty until initPop parses "workerList" into
     * it.
     */
    List<WorkerDetail> orderList = new ArrayList<>();
    /**
     * Raw JSON kept as a string and queried field by field with GsonUtil.getFieldValue wherever a
     * value is needed, never parsed once into an object.
     */
    String data = "";
    TextView tv_agree;
    LinearLayout ll_bg;
    TextView tv_confuse;
    LinearLayout ll_click;

    public PopGroupWork(Context context, String data) {

        mContext = context;
        this.data = data;

        initPop();
    }


    //加载popwindow界面
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_groupwork, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        //宽度
        mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //高度
        mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置点击外界消失.
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);

        tv_agree = (TextView) view.findViewById(R.id.tv_agree);
        ll_click = (LinearLayout) view.findViewById(R.id.ll_click);
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        // Giving ll_bg a listener that does nothing makes it clickable, so taps on the panel are
        // consumed there and reach nothing beneath it.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        tv_confuse = (TextView) view.findViewById(R.id.tv_confuse);

        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before the request, so a second tap cannot send
                // another confirmation while one is pending; only onError turns them back on.
                tv_agree.setEnabled(false);
                tv_confuse.setEnabled(false);
                confirmGroupResult("true");
            }
        });

        tv_confuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_agree.setEnabled(false);
                tv_confuse.setEnabled(false);
                confirmGroupResult("false");
            }
        });
        rv_group = (RecyclerView) view.findViewById(R.id.rv_group);
        rv_group.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        adapterOrder = new CommonAdapter<WorkerDetail>(mContext, R.layout.d_group_listitem, orderList) {
            @Override
            protected void convert(ViewHolder holder, final WorkerDetail data, int position) {
                // Any value other than "false" appends the suffix to the name; equals is called on
                // getIfReceiver's result, so that result must not be null.
                if (data.getIfReceiver().equals("false")) {
                    holder.setText(R.id.tv_username, data.getName());
                } else {
                    holder.setText(R.id.tv_username, data.getName() + " (发起人)");
                }

                // The price is the currency sign, then startPrice, then a suffix; for example,
                // startPrice "50" gives "￥50起".
                holder.setText(R.id.tv_worker_price, "￥" + data.getStartPrice() + "起");
                String score = data.getRankScore();
                holder.setText(R.id.tv_score, score);
                holder.setText(R.id.tv_num, data.getCompleteOrderCount() + "单");
                // The avatar is only requested when its id is non-empty; the URL is AppApi.url
                // plus the common image path with the id as fileId.
                if (EmptyUtils.isNotEmpty(data.getAvatarId())) {
                    GlideLoadUtils.getInstance().glideLoad(mContext, AppApi.url + "/common/getImage?fileId=" + data.getAvatarId(), (ImageView) holder.getView(R.id.profile_image));
                }
                // The certificates are copied into a fresh list; only the first one's name is
                // shown, and rl_cert is hidden when the list is empty.
                List<WorkerDetail.CertificateList> cert_data = new ArrayList<>();
                cert_data.addAll(data.getCertificateList());
                if (cert_data.size() > 0) {
                    holder.setVisible(R.id.rl_cert, true);
                    holder.setText(R.id.tv_cert, cert_data.get(0).getName());
                } else {
                    holder.setVisible(R.id.rl_cert, false);
                }


                //星星控件
                StarRatingView srv = holder.getView(R.id.srv_ratable);
                switch (score) {
                    case "1.0":
                    case "2.0":
                    case "3.0":
                    case "4.0":
                    case "5.0":
                        // Whole scores map to twice their value, for example "4.0" gives 8; the
                        // half-step cases below keep the same doubling, for example "3.5" gives 7.
                        int num = (int) (2 * Double.parseDouble(score));
                        srv.setRate(num);
                        break;
                    default:
                        // Other scores go through DisplayUtil.star_Number first; only the results
                        // "1.5" to "4.5" set a non-zero rate here.
                        String str = DisplayUtil.star_Number(score);
                        switch (str) {
                            case "1.5":
                                srv.setRate(3);
                                break;
                            case "2.5":
                                srv.setRate(5);
                                break;
                            case "3.5":
                                srv.setRate(7);
                                break;
                            case "4.5":
                                srv.setRate(9);
                                break;
                            default:
                                srv.setRate(0);
                                break;
                        }
                        break;
                }

                // Each row gets its own FlowLayoutManager and an adapter over a copy of its
                // category list, with one label per category, rebuilt every time the row is bound.
                RecyclerView rv_label = holder.getView(R.id.rv_label);
                List<WorkerDetail.CategoryList> data_cate = new ArrayList<>();
                data_cate.addAll(data.getCategoryList());
                rv_label.setLayoutManager(new FlowLayoutManager(mContext, false));
                rv_label.setAdapter(new CommonAdapter<WorkerDetail.CategoryList>(mContext, R.layout.d_order_label_listitem, data_cate) {
                    @Override
                    protected void convert(ViewHolder holder, WorkerDetail.CategoryList data, int position) {
                        holder.setText(R.id.tv_label, data.getName());
                    }

                    @Override
                    public void onViewHolderCreated(ViewHolder holder, View itemView) {
                        // Each newly created label view is scaled by AutoUtils before the base
                        // class finishes setting up the holder.
                        AutoUtils.autoSize(itemView);
                        super.onViewHolderCreated(holder, itemView);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Same scaling as for the labels, applied to each worker row view as it is
                // created.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_group.setAdapter(adapterOrder);
        // orderList is filled only after the adapter is attached, so the notify call that follows
        // is what makes the rows appear.
        orderList.addAll(GsonUtil.jsonToArrayList(GsonUtil.getFieldValue(data, "workerList"), WorkerDetail.class));
        adapterOrder.notifyDataSetChanged();

        ll_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order detail screen for the same orderId with CLEAR_TOP, then closes
                // the popup.
                Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("orderId", GsonUtil.getFieldValue(data, "orderId"));
                mContext.startActivity(intent);
                dissMiss();
            }
        });
    }

    public void confirmGroupResult(final String ifConfirm) {
        // The body is built by string concatenation: ifConfirm goes in unquoted, so it is a JSON
        // boolean, and orderId is quoted, for example {"ifConfirm": true,"orderId": "12"}.
        String str = "{\"ifConfirm\": " + ifConfirm + ",\"orderId\": \"" + GsonUtil.getFieldValue(data, "orderId") + "\"}";
        AppApi.getInstance().confirmGroupResult(str, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means accepted by the server; the detail screen opens only when the
                // user agreed, while a rejection just falls through to the refresh and dismiss
                // below.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    if (ifConfirm.equals("true")) {
                        Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("orderId", GsonUtil.getFieldValue(data, "orderId"));
                        mContext.startActivity(intent);
                    }
                } else {
                    // A non-zero code opens the detail screen and toasts only when the response
                    // has a non-empty msg; without one, nothing is shown, but the refresh and
                    // dismiss still run.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("orderId", GsonUtil.getFieldValue(data, "orderId"));
                        mContext.startActivity(intent);
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }

                }
                // Posted after either branch, so listeners reload the order detail whether or not
                // the server accepted.
                EventBus.getDefault().post("refreshDetail");
                dissMiss();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // After a network failure, the buttons are re-enabled, the popup is closed, a
                // refresh is still requested and the KeyParams.NotWork message is toasted.
                tv_agree.setEnabled(true);
                tv_confuse.setEnabled(true);
                dissMiss();
                EventBus.getDefault().post("refreshDetail");
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });

    }

    //显示popwindow
    public void show(View view) {

        // Anchored at the bottom with zero offsets; because width and height are MATCH_PARENT, the
        // popup fills the window.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }



    public void dissMiss() {
        mPopupWindow.dismiss();
    }
}
