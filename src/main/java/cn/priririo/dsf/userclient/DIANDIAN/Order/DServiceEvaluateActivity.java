/*
 * Lets the user rate the workers of one order, either with one shared rating, comment and label
 * set applied to every worker, or with a separate rating, comment and label set for each worker,
 * and then posts the result as one batch. The worker list arrives as JSON in the launch bundle and
 * is parsed in initParms. doBusiness sets up the shared label grid and requests the label
 * catalogue; only that request's success handler fills Labels and then builds the per-worker list
 * in initRec. Labels serves as the catalogue for both modes, while picked ids go to checkLable in
 * the shared mode and to each ServiceEvaluate's own label list per worker. The isAll flag, set by
 * clicks on the two radio buttons, decides which submit path runs, and the title-bar button stays
 * disabled while a request is pending.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.CommentLabel;
import cn.priririo.dsf.userclient.Bean.ServiceEvaluate;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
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

public class DServiceEvaluateActivity extends BaseActivity {
    /**
     * Adapter for the shared-mode label grid; it is created in doBusiness and notified again once
     * the catalogue has been appended to Labels.
     */
    CommonAdapter<CommentLabel> LableAdapter;
    /**
     * Adapter for the per-worker list; it is assigned only in initRec, which runs only after the
     * label request succeeds.
     */
    CommonAdapter<ServiceEvaluate> ServiceAdapter;
    /**
     * Label catalogue from the server, used as the data of the shared grid and of every per-worker
     * inner grid, so one load feeds all of them.
     */
    List<CommentLabel> Labels = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.service_evaluate_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    /**
     * Order id read from the bundle and placed, as given, into the orderId field of each batch
     * request body.
     */
    private String orderId;

    @Override
    public void initParms(Bundle parms) {
        // Without a bundle, serviceEvaluateList keeps its empty default, so the per-worker list
        // has no rows and the shared submit sends an empty list.
        if (EmptyUtils.isNotEmpty(parms)) {
            orderId = parms.getString("orderId");
            // The JSON under ServiceEvalute is kept in data and parsed into one ServiceEvaluate
            // per worker; the per-worker rows later change these objects in place, and AloneSubmit
            // sends them as they are.
            data = parms.getString("ServiceEvalute");
            serviceEvaluateList = GsonUtil.jsonToArrayList(data, ServiceEvaluate.class);
        }
    }

    private ImageView img_title_return;
    private RecyclerView rv_seivice_evaluate;
    private ImageView profile_image;
    private TextView tv_title_right;
    private LinearLayout ll_unify;
    private RadioButton rd_unify_check;
    private RadioButton rd_alone_check;
    private StarRatingView unify_srv_ratable;
    private TextView tv_service_unify;
    private RecyclerView rv_service_list_unify;
    private EditText et_comment_unify;
    /**
     * Shared-mode rating on the star view's 0-10 scale, kept even (2 to 10). It starts at 10 to
     * match the initial setRate(10), and SubmitInfo halves it into a 1-5 score.
     */
    private int score = 10;
    /**
     * Label ids picked in the shared mode; the shared grid toggles them, and a shared submit
     * attaches them to every worker's entry.
     */
    List<String> checkLable = new ArrayList<>();
    String data = "";
    /**
     * False selects the shared submit path and true the per-worker path. It is set only by clicks
     * on the two radio buttons, so it stays false until one of them is clicked.
     */
    boolean isAll = false;
    List<ServiceEvaluate> serviceEvaluateList = new ArrayList<>();
    /**
     * Scratch list for the shared submit, rebuilt from serviceEvaluateList on every call.
     */
    List<ServiceEvaluate> comments = new ArrayList<>();

    @Override
    public void initView() {
        img_title_return = (ImageView) $(R.id.img_title_return);
        rv_seivice_evaluate = (RecyclerView) $(R.id.rv_seivice_evaluate);
        profile_image = (ImageView) $(R.id.profile_image);
        tv_title_right = (TextView) $(R.id.tv_title_right);
        ll_unify = (LinearLayout) $(R.id.ll_unify);
        rd_unify_check = (RadioButton) $(R.id.rd_unify_check);
        rd_alone_check = (RadioButton) $(R.id.rd_alone_check);
        unify_srv_ratable = (StarRatingView) $(R.id.unify_srv_ratable);
        tv_service_unify = (TextView) $(R.id.tv_service_unify);
        rv_service_list_unify = (RecyclerView) $(R.id.rv_service_list_unify);
        et_comment_unify = (EditText) $(R.id.et_comment_unify);
        // Starts at the top band so the star view, the band text and score agree before the user
        // touches anything.
        unify_srv_ratable.setRate(10);
        tv_service_unify.setText("非常满意");
        // Maps the touched rate to a band. Rates 0 and 1 are pushed to 2, each other odd rate is
        // raised to the next even one, and score always ends even; rates outside 0-10 change
        // nothing. For example, a touch at 3 redraws four stars, shows the second band's text and
        // sets score to 4, which SubmitInfo sends as "2".
        unify_srv_ratable.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int currentRate) {
                switch (currentRate) {
                    case 0:
                        tv_service_unify.setText("非常不满意");
                        unify_srv_ratable.setRate(2);
                        score = 2;
                        break;
                    case 1:
                        tv_service_unify.setText("非常不满意");
                        score = 2;
                        unify_srv_ratable.setRate(2);
                        break;
                    case 2:
                        tv_service_unify.setText("非常不满意");
                        score = 2;
                        break;
                    case 3:
                        tv_service_unify.setText("不太满意");
                        unify_srv_ratable.setRate(4);
                        score = 4;
                        break;
                    case 4:
                        tv_service_unify.setText("不太满意");
                        score = 4;
                        break;
                    case 5:
                        tv_service_unify.setText("一般");
                        unify_srv_ratable.setRate(6);
                        score = 6;
                    case 6:
                        tv_service_unify.setText("一般");
                        score = 6;
                        break;
                    case 7:
                        tv_service_unify.setText("比较满意");
                        unify_srv_ratable.setRate(8);
                        score = 8;
                        break;
                    case 8:
                        tv_service_unify.setText("比较满意");
                        score = 8;
                        break;
                    case 9:
                        tv_service_unify.setText("非常满意");
                        unify_srv_ratable.setRate(10);
                        score = 10;
                        break;
                    case 10:
                        tv_service_unify.setText("非常满意");
                        score = 10;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setListener() {
        // Checking the shared radio shows the shared panel and hides the per-worker list, and
        // unchecking it does the reverse. Visibility alone does not choose the submit path; isAll
        // does.
        rd_unify_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rv_seivice_evaluate.setVisibility(View.GONE);
                    ll_unify.setVisibility(View.VISIBLE);
                } else {
                    rv_seivice_evaluate.setVisibility(View.VISIBLE);
                    ll_unify.setVisibility(View.GONE);
                }
            }
        });
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before sending so a second tap cannot post the batch twice; every
                // callback branch of both submit paths enables it again.
                tv_title_right.setEnabled(false);
                SubmitInfo();
            }
        });
        // These click listeners, not the checked-change listener above, keep isAll in step with
        // the mode the user chose.
        rd_unify_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAll = false;
            }
        });
        rd_alone_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAll = true;
            }
        });
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                hideSoftInput(img_title_return);
            }
        });
    }

    /**
     * In the shared mode, builds one entry per worker from the shared score, the comment text and
     * checkLable, then posts them; otherwise it hands off to AloneSubmit. The body is built by
     * string concatenation as {"list": [...], "orderId": "..."} around GsonUtil's JSON for the
     * list.
     */
    private void SubmitInfo() {
        if (!isAll) {
            // rebuild the list so a retried submit does not send duplicates
            comments.clear();
            for (int i = 0; i < serviceEvaluateList.size(); i++) {
                ServiceEvaluate serviceEvaluate = new ServiceEvaluate();
                // Every entry receives the same checkLable list, so all workers get the same
                // picked label ids.
                serviceEvaluate.setLabelList(checkLable);
                serviceEvaluate.setWorkerId(serviceEvaluateList.get(i).getWorkerId());
                serviceEvaluate.setOrderComment(et_comment_unify.getText().toString());
                // Integer division halves the even 2-10 score to 1-5; for example, score 8 is sent
                // as "4".
                serviceEvaluate.setOrderScore((score / 2) + "");
                comments.add(serviceEvaluate);
            }
            Log.e("SubmitInfo", "SubmitInfo: " + GsonUtil.parseListToJson(comments));
            // The progress dialog is dismissed in both callbacks, whatever the outcome.
            showProgressDialog();
            AppApi.getInstance().batchAddComment("{\"list\": " + GsonUtil.parseListToJson(comments) + ",\"orderId\": \"" + orderId + "\"}",
                    new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // Code "0" closes this screen and opens the success screen, and the
                            // token-expiry code logs the user out. Any other code shows the
                            // server's msg if it has one; otherwise nothing is shown.
                            if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                                finish();
                                Intent intent = new Intent(DServiceEvaluateActivity.this, DCommentSuccessActivity.class);
                                startActivity(intent);
                            } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                                ExitLogin();
                            } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                                showToast(GsonUtil.getFieldValue(s, "msg"));
                            }
                            // Reached after every success branch, including code "0" after finish,
                            // so the button and dialog are not left in the busy state.
                            tv_title_right.setEnabled(true);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            tv_title_right.setEnabled(true);
                            // Network or HTTP failures show a fixed message, and the entered
                            // score, comment and labels stay in place for another try.
                            showToast(KeyParams.NotWork);
                            dismissProgressDialog();
                        }
                    });
        } else {
            AloneSubmit();
        }
    }

    /**
     * Posts serviceEvaluateList as it stands, so each worker's score, comment and labels are
     * whatever the rows last wrote into it. The body shape and the response handling are the same
     * as on the shared path.
     */
    public void AloneSubmit() {
        tv_title_right.setEnabled(false);
        showProgressDialog();
        AppApi.getInstance().batchAddComment("{\"list\": " + GsonUtil.parseListToJson(serviceEvaluateList) + ",\"orderId\": \"" + orderId + "\"}",
                new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                            finish();
                            Intent intent = new Intent(DServiceEvaluateActivity.this, DCommentSuccessActivity.class);
                            startActivity(intent);
                        } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                            ExitLogin();
                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                        tv_title_right.setEnabled(true);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        tv_title_right.setEnabled(true);
                        showToast(KeyParams.NotWork);
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Builds the per-worker list. It needs serviceEvaluateList from initParms and the views from
     * initView, and it runs from the label request's success handler so that Labels is filled
     * before the inner grids bind.
     */
    public void initRec() {
        for (int i = 0; i < serviceEvaluateList.size(); i++) {
            // Every worker starts at score "5", the top band, which the bind step turns into ten
            // stars.
            serviceEvaluateList.get(i).setOrderScore("5");
        }
        rv_seivice_evaluate.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ServiceAdapter = new CommonAdapter<ServiceEvaluate>(this, R.layout.rv_service_evlaute_item, serviceEvaluateList) {
            @Override
            protected void convert(final ViewHolder holder, ServiceEvaluate item, final int position) {
                // Avatars are loaded only when the entry has an avatar id, from the server's
                // getImage endpoint with that id as fileId.
                if (EmptyUtils.isNotEmpty(item.getAvatarId())) {
                    Glide.with(DServiceEvaluateActivity.this).load(AppApi.url + "/common/getImage?fileId="
                            + item.getAvatarId()).into((ImageView) holder.getView(R.id.profile_image));
                }
                holder.setText(R.id.tv_username, item.getName());
                final StarRatingView starRatingView = (StarRatingView) holder.getView(R.id.srv_ratable);
                // The band text is reset to the top band each time a row is bound.
                holder.setText(R.id.tv_service, "非常满意");
                final TextView textView = (TextView) holder.getView(R.id.tv_username);
                if (EmptyUtils.isNotEmpty(textView.getText().toString())) {
                    serviceEvaluateList.get(position).setName(textView.getText().toString());
                }
                final EditText ed_type = (EditText) holder.getView(R.id.et_comment);
                // A recycled row still carries, in the view tag, the watcher from its previous
                // position. Removing it before setText stops that position's comment from being
                // overwritten with this item's text and stops watchers from piling up on the
                // field.
                Object oldWatcher = ed_type.getTag(R.id.et_comment);
                if (oldWatcher instanceof TextWatcher) {
                    ed_type.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                ed_type.setText(item.getOrderComment());
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit is written straight into the entry for this position, which is
                        // what AloneSubmit later sends.
                        serviceEvaluateList.get(position).setOrderComment(ed_type.getText().toString());
                    }
                };
                ed_type.addTextChangedListener(watcher);
                ed_type.setTag(R.id.et_comment, watcher);
                // Same banding as the shared rating, but the stored score is already on the 1-5
                // scale as a string; for example, a touch at 7 redraws eight stars and stores "4".
                starRatingView.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
                    @Override
                    public void onRateChange(int currentRate) {
                        switch (currentRate) {
                            case 0:
                                holder.setText(R.id.tv_service, "非常不满意");
                                starRatingView.setRate(2);
                                serviceEvaluateList.get(position).setOrderScore("1");
                                break;
                            case 1:
                                holder.setText(R.id.tv_service, "非常不满意");
                                serviceEvaluateList.get(position).setOrderScore("1");
                                starRatingView.setRate(2);
                                break;
                            case 2:
                                holder.setText(R.id.tv_service, "非常不满意");
                                serviceEvaluateList.get(position).setOrderScore("1");
                                break;
                            case 3:
                                holder.setText(R.id.tv_service, "不太满意");
                                starRatingView.setRate(4);
                                serviceEvaluateList.get(position).setOrderScore("2");
                                break;
                            case 4:
                                holder.setText(R.id.tv_service, "不太满意");
                                serviceEvaluateList.get(position).setOrderScore("2");
                                break;
                            case 5:
                                starRatingView.setRate(6);
                                holder.setText(R.id.tv_service, "一般");
                                serviceEvaluateList.get(position).setOrderScore("3");
                            case 6:
                                holder.setText(R.id.tv_service, "一般");
                                serviceEvaluateList.get(position).setOrderScore("3");
                                break;
                            case 7:
                                holder.setText(R.id.tv_service, "比较满意");
                                starRatingView.setRate(8);
                                serviceEvaluateList.get(position).setOrderScore("4");
                                break;
                            case 8:
                                holder.setText(R.id.tv_service, "比较满意");
                                serviceEvaluateList.get(position).setOrderScore("4");
                                break;
                            case 9:
                                holder.setText(R.id.tv_service, "非常满意");
                                starRatingView.setRate(10);
                                serviceEvaluateList.get(position).setOrderScore("5");
                                break;
                            case 10:
                                holder.setText(R.id.tv_service, "非常满意");
                                serviceEvaluateList.get(position).setOrderScore("5");
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Restores the stars from the stored 1-5 score, so "3" draws six. The score must
                // be a numeric string, which initRec and the listener above both ensure.
                starRatingView.setRate(Integer.parseInt(serviceEvaluateList.get(position).getOrderScore()) * 2);

                // Each row gets a new flow-layout inner grid over the shared Labels catalogue,
                // whose highlights come from this worker's own label list.
                RecyclerView rv_service_list = (RecyclerView) holder.getView(R.id.rv_service_list);
                rv_service_list.setLayoutManager(new FlowLayoutManager(DServiceEvaluateActivity.this, false));
                rv_service_list.setAdapter(new CommonAdapter<CommentLabel>(DServiceEvaluateActivity.this,
                        R.layout.d_comment_label_listitem, Labels) {
                    @Override
                    protected void convert(ViewHolder holder, final CommentLabel item, int labelPosition) {
                        holder.setText(R.id.tv_label, item.getLabelName());
                        // A fresh copy of the worker's label ids is taken for each cell, so a
                        // toggle writes a new list back to the entry instead of editing the list
                        // the entry held.
                        List<String> label = new ArrayList<>();
                        if (EmptyUtils.isNotEmpty(serviceEvaluateList.get(position).getLabelList())) {
                            label.addAll(serviceEvaluateList.get(position).getLabelList());
                        }
                        if (label.contains(item.getId())) {
                            holder.setBackgroundRes(R.id.tv_label, R.drawable.dbg_yellow_37px);
                            holder.setTextColor(R.id.tv_label, Color.parseColor("#ffffff"));
                        } else {
                            holder.setBackgroundRes(R.id.tv_label, R.drawable.dbg_gray_white_37);
                            holder.setTextColor(R.id.tv_label, Color.parseColor("#666666"));
                        }
                        final List<String> finalLabel = label;
                        holder.setOnClickListener(R.id.tv_label, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles this label id, stores the updated list on the entry, and
                                // redraws the inner grid so every cell re-reads the entry's list.
                                if (finalLabel.contains(item.getId())) {
                                    finalLabel.remove(item.getId());
                                } else {
                                    finalLabel.add(item.getId());
                                }
                                serviceEvaluateList.get(position).setLabelList(finalLabel);
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onViewHolderCreated(ViewHolder holder, View itemView) {
                        AutoUtils.autoSize(itemView);
                        super.onViewHolderCreated(holder, itemView);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                //将AutoLayout应用于ViewHolder
                super.onViewHolderCreated(holder, itemView);
            }

            @Override
            public long getItemId(int position) {
                // Item ids are the adapter positions.
                return position;
            }
        };
        rv_seivice_evaluate.setAdapter(ServiceAdapter);
    }

    @Override
    public void doBusiness(Context mContext) {
        rv_service_list_unify.setLayoutManager(new FlowLayoutManager(this, false));
        // Shared-mode label grid: a cell is highlighted when its id is in checkLable, and a tap
        // toggles the id and redraws the whole grid.
        LableAdapter = new CommonAdapter<CommentLabel>(this, R.layout.d_comment_label_listitem, Labels) {
            @Override
            protected void convert(ViewHolder holder, final CommentLabel item, int position) {
                holder.setText(R.id.tv_label, item.getLabelName());
                if (checkLable.contains(item.getId())) {
                    holder.setBackgroundRes(R.id.tv_label, R.drawable.dbg_yellow_37px);
                    holder.setTextColor(R.id.tv_label, Color.parseColor("#ffffff"));
                } else {
                    holder.setBackgroundRes(R.id.tv_label, R.drawable.dbg_gray_white_37);
                    holder.setTextColor(R.id.tv_label, Color.parseColor("#666666"));
                }
                holder.setOnClickListener(R.id.tv_label, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkLable.contains(item.getId())) {
                            checkLable.remove(item.getId());
                        } else {
                            checkLable.add(item.getId());
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_service_list_unify.setAdapter(LableAdapter);
        // The catalogue is requested last, once the shared grid and LableAdapter exist, because
        // the success handler notifies that adapter.
        getData();
    }

    private void getData() {
        // Requests every label with an empty name filter, in a single unpaged call.
        AppApi.getInstance().findAllCommentLabelListNoPage("{\"labelName\": \"\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // On code "0" with a non-empty data object, the list field is parsed and appended
                // to Labels, not replaced.
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String list = GsonUtil.getFieldValue(data, "list");
                        Labels.addAll(GsonUtil.jsonToArrayList(list, CommentLabel.class));
                        // initRec runs only here, so the per-worker list stays empty if the label
                        // request fails or returns no data.
                        initRec();
                        LableAdapter.notifyDataSetChanged();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed catalogue request only shows the fixed network message; neither grid
                // gets any labels.
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Glide requests tied to this activity are resumed and paused with it, so avatar loads
        // stop while the screen is not in the foreground.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this method, so every launch from this screen,
        // including the success screen, runs only when CheckDoubleUtil's check returns true.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * EventBus delivers socket messages on the main thread, and each one is passed to
     * PopupNoticeWindowMana with the per-worker list as its view argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        PopupNoticeWindowMana(socketMsg, rv_seivice_evaluate);
    }

}
