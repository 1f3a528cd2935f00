/*
 * Lets the user rate the worker on an order and submit one comment with a star score, free text
 * and the chosen labels. initParms reads the order id and parses the worker JSON. initView shows
 * that worker's name and avatar, and the worker also supplies the id sent with the comment.
 * doBusiness attaches a flow-layout label list and loads the labels from the server, and tapping a
 * label toggles its id in checkLable. The star listener keeps score on an even value from 2 to 10,
 * and comment() halves it before posting; on success this screen closes and
 * DCommentSuccessActivity opens.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Comment;
import cn.priririo.dsf.userclient.Bean.CommentLabel;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.WorkerDetail;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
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

public class DCommentActivity extends BaseActivity {
    ImageView iv_back;
    ImageView profile_image;
    TextView tv_username, tv_des;
    RecyclerView rv_mylabel;
    CommonAdapter<CommentLabel> adapterSelectlabel;
    WorkerDetail workerDetail;
    /**
     * Labels holds the label objects shown; checkLable holds only the ids of the selected ones,
     * and that id list is what the comment sends.
     */
    List<CommentLabel> Labels = new ArrayList<>();
    List<String> checkLable = new ArrayList<>();
    /**
     * Starts at 10 to match the initial setRate(10) and "非常满意" text set in initView; after any
     * rate change handled in the switch it stays one of 2, 4, 6, 8 or 10.
     */
    int score = 10;
    StarRatingView srv_ratable;
    String orderId;
    EditText et_comment;
    ImageView iv_comment;

    @Override
    public void initParms(Bundle parms) {
        orderId = parms.getString("orderId");
        // initView reads name, avatar and worker id from this object, so it must be parsed from
        // the workerInfo extra before initView runs.
        workerDetail = GsonUtil.parseJsonToBean(parms.getString("workerInfo"), WorkerDetail.class);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_comment_user;
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        profile_image = $(R.id.profile_image);
        tv_username = $(R.id.tv_username);
        tv_des = $(R.id.tv_des);
        srv_ratable = $(R.id.srv_ratable);
        rv_mylabel = $(R.id.rv_mylabel);
        et_comment = $(R.id.et_comment);
        iv_comment = $(R.id.iv_comment);
        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while the submit request is pending; both callbacks in
                // comment() re-enable it, so repeated taps cannot post the comment twice.
                iv_comment.setEnabled(false);
                comment();
            }
        });
        tv_username.setText(workerDetail.getName());
        // The avatar loads only when an avatar id is present; otherwise the layout's default image
        // stays.
        if (EmptyUtils.isNotEmpty(workerDetail.getAvatarId())) {
            Glide.with(this)
                    .load(AppApi.url + "/common/getImage?fileId=" + workerDetail.getAvatarId())
                    .into(profile_image);
        }
        srv_ratable.setRate(10);
        tv_des.setText("非常满意");
        srv_ratable.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int rate) {
                // Odd rates are raised to the next even rate, both on the bar and in score, and 0
                // counts as 2. For example, a rate of 7 shows 8 stars and stores 8, which
                // comment() later sends as 4. A rate of 5 likewise ends with score 6 and the "一般"
                // text. Rates outside 0 to 10 match no case and keep the previous score.
                switch (rate) {
                    case 0:
                        tv_des.setText("非常不满意");
                        srv_ratable.setRate(2);
                        score = 2;
                        break;
                    case 1:
                        tv_des.setText("非常不满意");
                        srv_ratable.setRate(2);
                        score = 2;
                        break;
                    case 2:
                        tv_des.setText("非常不满意");
                        score = 2;
                        break;
                    case 3:
                        tv_des.setText("不太满意");
                        srv_ratable.setRate(4);
                        score = 4;
                        break;
                    case 4:
                        tv_des.setText("不太满意");
                        score = 4;
                        break;
                    case 5:
                        tv_des.setText("一般");
                        srv_ratable.setRate(6);
                        score = 6;
                    case 6:
                        tv_des.setText("一般");
                        score = 6;
                        break;
                    case 7:
                        tv_des.setText("比较满意");
                        srv_ratable.setRate(8);
                        score = 8;
                        break;
                    case 8:
                        tv_des.setText("比较满意");
                        score = 8;
                        break;
                    case 9:
                        tv_des.setText("非常满意");
                        srv_ratable.setRate(10);
                        score = 10;
                        break;
                    case 10:
                        tv_des.setText("非常满意");
                        score = 10;
                        break;
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // FlowLayoutManager wraps the label chips across rows.
        rv_mylabel.setLayoutManager(new FlowLayoutManager(this, false));
        adapterSelectlabel = new CommonAdapter<CommentLabel>(DCommentActivity.this, R.layout.d_comment_label_listitem, Labels) {
            @Override
            protected void convert(ViewHolder holder, final CommentLabel results, int position) {
                holder.setText(R.id.tv_label, results.getLabelName());
                // Selection is tracked by label id in checkLable rather than by position, so it
                // survives the list being redrawn.
                if (checkLable.contains(results.getId())) {
                    holder.setBackgroundRes(R.id.tv_label, R.drawable.dbg_yellow_37px);
                    holder.setTextColor(R.id.tv_label, Color.parseColor("#ffffff"));
                } else {
                    holder.setBackgroundRes(R.id.tv_label, R.drawable.dbg_gray_white_37);
                    holder.setTextColor(R.id.tv_label, Color.parseColor("#666666"));
                }
                holder.setOnClickListener(R.id.tv_label, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping toggles the id. Because every toggle either adds an id that is
                        // absent or removes one that is present, checkLable never holds
                        // duplicates. The full redraw then recolours the chip.
                        if (checkLable.contains(results.getId())) {
                            checkLable.remove(results.getId());
                        } else {
                            checkLable.add(results.getId());
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onViewHolderCreated(final ViewHolder holder, View view) {
                AutoUtils.autoSize(view);
                super.onViewHolderCreated(holder, view);
            }
        };
        rv_mylabel.setAdapter(adapterSelectlabel);
        // Runs after the adapter is attached, because the callback calls notifyDataSetChanged on
        // it.
        getData();
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The soft keyboard is hidden as the screen closes, since et_comment may still
                // hold focus.
                hideSoftInput(iv_back);
            }
        });
    }

    public void getData() {
        AppApi.getInstance().findAllCommentLabelListNoPage("{\"labelName\": \"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String list = GsonUtil.getFieldValue(data, "list");
                        // Clearing before adding means a repeated load replaces the list instead
                        // of appending duplicates.
                        if (EmptyUtils.isNotEmpty(Labels)) {
                            Labels.clear();
                        }
                        if (EmptyUtils.isNotEmpty(list)) {
                            Labels.addAll(GsonUtil.jsonToArrayList(list, CommentLabel.class));
                        }
                        // The refresh also runs when the list field is empty, so the grid then
                        // shows whatever Labels holds after the clear.
                        adapterSelectlabel.notifyDataSetChanged();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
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
                showToast(KeyParams.NotWork);
            }
        });
    }

    public void comment() {
        // The request carries a list, but this screen always sends exactly one Comment, for the
        // single worker passed in.
        List<Comment> comments = new ArrayList<>();
        Comment comment = new Comment();
        comment.setLabelList(checkLable);
        comment.setWorkerId(workerDetail.getWorkerId());
        comment.setOrderComment(et_comment.getText().toString());
        // Integer division turns the even score into 1 to 5; for example, score 8 gives 4, sent as
        // the string "4".
        comment.setOrderScore(score / 2 + "");
        comments.add(comment);
        showProgressDialog();
        // The body is built by concatenation as {"list": [...], "orderId": "..."}, with the
        // comment list serialized by GsonUtil.
        AppApi.getInstance().batchAddComment("{\"list\": " + GsonUtil.parseListToJson(comments) + ",\"orderId\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // On success the rating screen closes first and the success screen opens in
                    // its place.
                    finish();
                    Intent intent = new Intent(DCommentActivity.this, DCommentSuccessActivity.class);
                    startActivity(intent);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Re-enabling here covers both the error codes and success, which matters whenever
                // the screen stays open after a rejected submit.
                iv_comment.setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed request re-enables the button so the user can retry.
                iv_comment.setEnabled(true);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity reaches this override, so every launch from here, including the
        // success screen, proceeds only when checkDoubleClick returns true.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loads resume when the screen comes to the foreground and are paused in onPause.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    /**
     * Runs on the main thread because the popup is anchored to iv_back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        /**
         * 顶部弹窗
         */
        PopupNoticeWindowMana(msg, iv_back);
    }
}
