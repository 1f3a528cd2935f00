/*
 * Lists the comments left on one order. initParms takes orderId from the launch bundle and
 * initView finds the views. doBusiness needs those views: it attaches a vertical list whose
 * adapter reads the shared listFind, then calls getData. getData empties listFind and posts a JSON
 * body carrying the order id; on a "0" code it appends the parsed comments to the same listFind
 * and notifies the adapter. Socket notices that arrive over EventBus are shown as pop-ups anchored
 * to the back button.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.CommentLabel;
import cn.priririo.dsf.userclient.Bean.FselectCommentByOrderIdAndUserId;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc 我的评价activity
 */
public class DMyEvaluateActivity extends BaseActivity {

    private RecyclerView rv_my_evaluate;
    private ImageView img_title_return;
    private String data = "";
    private TextView tv_title_name;
    private String orderId = "";
    List<FselectCommentByOrderIdAndUserId> listFind = new ArrayList<>();
    CommonAdapter<FselectCommentByOrderIdAndUserId> adapterOrder;
    private ArrayList<CommentLabel> listLable = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.my_evaluate_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without a bundle, orderId stays "", and that empty value is still sent in the request
        // body.
        if (EmptyUtils.isNotEmpty(parms)) {
            orderId = parms.getString("orderId");
        }

    }

    @Override
    public void initView() {
        rv_my_evaluate = $(R.id.rv_my_evaluate);
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("我的评价");
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        rv_my_evaluate.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // convert runs for each row as it is bound, and RecyclerView reuses row views, so any path
        // that skips a setter leaves the previous row's value in place.
        adapterOrder = new CommonAdapter<FselectCommentByOrderIdAndUserId>(this, R.layout.rv_devaluate_activity, listFind) {
            @Override
            protected void convert(ViewHolder holder, FselectCommentByOrderIdAndUserId bean, int position) {
                StarRatingView start_devaluate = holder.getView(R.id.start_devaluate);
                //根据实际需求对实际的星数进行进行计算，通过setRate（i）方法设置级别

                if (bean.getOrderScore().equals("1.0") || bean.getOrderScore().equals("2.0") || bean.getOrderScore().equals("3.0") || bean.getOrderScore().equals("4.0") || bean.getOrderScore().equals("5.0")) {
                    start_devaluate.setRate((int) (Double.parseDouble(bean.getOrderScore()) * 2));

                } else if (bean.getOrderScore().equals("1") || bean.getOrderScore().equals("2") || bean.getOrderScore().equals("3") || bean.getOrderScore().equals("4") || bean.getOrderScore().equals("5")) {
                    start_devaluate.setRate((int) (Double.parseDouble(bean.getOrderScore()) * 2));

                } else {
                    // Other scores go through star_Number, and only four half-step results are
                    // matched; "3.5" sets 7, between the whole-number rates 6 and 8. Any other
                    // result makes no setRate call for this row.
                    switch (star_Number(bean.getOrderScore())) {
                        case "1.5":
                            start_devaluate.setRate(3);
                            break;

                        case "2.5":
                            start_devaluate.setRate(5);
                            break;
                        case "3.5":
                            start_devaluate.setRate(7);
                            break;
                        case "4.5":
                            start_devaluate.setRate(9);
                            break;
                    }
                }
                // With no icon id no load starts, and the ImageView is cleared.
                if (EmptyUtils.isNotEmpty(bean.getObjectIcon())) {
                    // The image URL is the API base, then the getImage path, then the icon id as
                    // fileId.
                    Glide.with(DMyEvaluateActivity.this).load(AppApi.url + "/common/getImage?fileId=" + bean.getObjectIcon()).into((ImageView) holder.getView(R.id.img_main_photo));
                } else {
                    Glide.with(DMyEvaluateActivity.this).clear((ImageView) holder.getView(R.id.img_main_photo));
                }
                holder.setText(R.id.tv_main_name, bean.getObjectName());
                // An empty creation time or comment text hides its TextView rather than showing a
                // blank line.
                if (EmptyUtils.isNotEmpty(bean.getCreateTime())) {
                    holder.setText(R.id.tv_createtime, bean.getCreateTime());
                    holder.setVisible(R.id.tv_createtime, true);
                } else {
                    holder.setVisible(R.id.tv_createtime, false);
                }
                if (EmptyUtils.isNotEmpty(bean.getOrderComment())) {
                    holder.setText(R.id.tv_orderComment, bean.getOrderComment());
                    holder.setVisible(R.id.tv_orderComment, true);

                } else {
                    holder.setVisible(R.id.tv_orderComment, false);

                }
                // Labels are read from listFind at this row's position, which is the same item
                // bound as bean.
                List<CommentLabel> listsFind = new ArrayList<>();
                if (EmptyUtils.isNotEmpty(listFind)) {
                    if (EmptyUtils.isNotEmpty(listFind.get(position).getCommentLabels())) {
                        listsFind.addAll(listFind.get(position).getCommentLabels());
                    }
                    // The label text starts hidden and is shown again below only when at least one
                    // label name was joined.
                    holder.setVisible(R.id.tv_commentLabelName, false);

                } else {
                    holder.setVisible(R.id.ll_devaluate, true);
                }
                String labelString = "";
                // Joins label names with commas: for labels "A" and "B" the loop builds "A,B,",
                // and the trim below turns it into "A,B".
                for (int i = 0; i < listsFind.size(); i++) {
                    labelString = labelString + listsFind.get(i).getCommentLabelName() + ",";
                }

                if (labelString.endsWith(",")) {
                    labelString = labelString.substring(0, labelString.length() - 1);
                }
                // With no labels the string stays "" and the whole ll_devaluate block is hidden,
                // whatever was set on it above.
                if (EmptyUtils.isNotEmpty(labelString)) {
                    holder.setText(R.id.tv_commentLabelName, labelString);
                    holder.setVisible(R.id.tv_commentLabelName, true);
                    holder.setVisible(R.id.ll_devaluate, true);
                } else {
                    holder.setVisible(R.id.ll_devaluate, false);
                }

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the inflated row with AutoUtils before the base class sets up the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_my_evaluate.setAdapter(adapterOrder);
        //数据请求
        getData();
    }

    @Override
    public void widgetClick(View v) {

    }

    //数据请求和解析
    private void getData() {
        // Clearing first keeps a repeated call from appending the same comments twice.
        listFind.clear();
        // Only orderId carries a value; the other fields are sent as empty strings.
        String data = "{\"orderComment\": \"\"," +
                "\"orderId\": \"" + orderId + "\"," +
                "\"userId\": \"\"," +
                "\"workerId\": \"\"" + "}";
        AppApi.getInstance().selectCommentByOrderIdAndUserId(data, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A "0" code is success, and an empty data field leaves the list empty. A code
                // equal to AppApi.tokenDespire logs the user out through ExitLogin. Any other code
                // shows the server's msg when one is present.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        listFind.addAll(GsonUtil.jsonToArrayList(data, FselectCommentByOrderIdAndUserId.class));
                        adapterOrder.notifyDataSetChanged();
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // When the request itself fails, the KeyParams.NotWork message is shown instead of
                // a server msg.
                showToast(KeyParams.NotWork);

            }
        });

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The launch reaches the framework only when CheckDoubleUtil's check on this intent
        // returns true; otherwise it is dropped and no result callback follows.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * EventBus delivers each SocketMsg on the main thread, so the pop-up can be built directly
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, img_title_return);
    }
}
