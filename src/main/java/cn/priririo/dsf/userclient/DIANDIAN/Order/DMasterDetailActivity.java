/*
 * Shows a worker's detail page for an order. It reads the order, worker, call and chat extras,
 * then binds four lists (certificates, evaluation labels, skill categories and customer comments)
 * to adapters that hold shared lists. Two requests then refill those lists in place, fill the
 * header fields and switch each section's visibility. Because the response callbacks call
 * notifyDataSetChanged on the adapters, doBusiness builds the adapters in initViewBQ before it
 * starts getDataInfo and getData. Call and chat buttons appear only for a callable, unfinished
 * order, and a load-more row switches the label list between a 78 dp and a 120 dp height.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.CategoryList;
import cn.priririo.dsf.userclient.Bean.CertificateList;
import cn.priririo.dsf.userclient.Bean.EvaluateList;
import cn.priririo.dsf.userclient.Bean.FindAllCommentListByWorkerId;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Contact.DChatActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopCall;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DensityUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 师傅详情
 */
public class DMasterDetailActivity extends BaseActivity {
    /**
     * These fields are filled from the launch bundle in initParms; initView calls equals on
     * canCall and isFinish, so both extras must be present before the view is set up.
     */
    String orderId;
    String workerId;
    String canCall;
    String privatePhone;
    String isFinish;
    String chatName;
    /**
     * The empty default lasts only until initParms, which overwrites it with the bundle value;
     * Bundle.getString gives null when the "chatId" extra is absent.
     */
    String chatId = "";
    private RelativeLayout rl_loadmore;
    private ImageView btn_loadmore;
    /**
     * Each of these four lists backs one adapter built in initViewBQ (Labels is also reused by
     * showBQ). Responses clear and refill them in place rather than reassigning them, so the
     * adapters keep observing the same instances.
     */
    List<EvaluateList> Labels = new ArrayList<>();
    List<CategoryList> ListCommnet = new ArrayList<>();
    List<CertificateList> ListCertifi = new ArrayList<>();
    List<FindAllCommentListByWorkerId> listData = new ArrayList<>();
    private RecyclerView rv_mylabel;
    private RecyclerView rv_main_skill_list;
    private RelativeLayout rl_mylabel;
    private RelativeLayout rl_main_skill_list;
    private RecyclerView rv_main_item_list;
    private CommonAdapter<EvaluateList> mAdapter;
    private CommonAdapter<CertificateList> ListCertifiAdapter;
    private CommonAdapter<CategoryList> ListCommnetAdapter;
    private CommonAdapter<FindAllCommentListByWorkerId> mListAdapter;
    private ImageView img_main_chat;
    private ImageView img_main_photo;
    private TextView tv_main_name;
    private StarRatingView main_srv_ratable;
    private TextView tv_main_score;
    private TextView tv_main_number;
    private TextView tv_start_money;
    private TextView tv_main_secondCategoryName;
    private ImageView img_realnameAuth;
    private RecyclerView rv_main_zhengshu;
    private TextView tv_id_gallery;
    private ImageView img_title_return;
    private ImageView img_main_call_phone;
    /**
     * True while the label list is at its collapsed 78 dp height, so the next tap on the load-more
     * row expands it; each tap flips it.
     */
    private boolean isShow = true;
    @Override
    public int bindLayout() {
        return R.layout.mater_detail_activity;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        orderId = parms.getString("orderId");
        workerId = parms.getString("workerId");
        canCall = parms.getString("canCall");
        privatePhone = parms.getString("privatePhone");
        isFinish = parms.getString("isFinish");
        chatName = parms.getString("chatName");
        chatId = parms.getString("chatId");
    }

    @Override
    public void initView() {
        img_main_chat = (ImageView) $(R.id.img_main_chat);
        img_main_call_phone = (ImageView) $(R.id.img_main_call_phone);
        img_title_return = (ImageView) $(R.id.img_title_return);
        rv_mylabel = (RecyclerView) $(R.id.rv_mylabel);
        rv_main_skill_list = (RecyclerView) $(R.id.rv_main_skill_list);
        rv_main_item_list = (RecyclerView) $(R.id.rv_main_item_list);
        rv_main_zhengshu = (RecyclerView) $(R.id.rv_main_zhengshu);
        rl_mylabel = (RelativeLayout) $(R.id.rl_mylabel);
        rl_main_skill_list = (RelativeLayout) $(R.id.rl_main_skill_list);
        img_main_photo = (ImageView) $(R.id.img_main_photo);
        tv_main_name = (TextView) $(R.id.tv_main_name);
        main_srv_ratable = (StarRatingView) $(R.id.main_srv_ratable);
        tv_main_score = (TextView) $(R.id.tv_main_score);
        tv_main_number = (TextView) $(R.id.tv_main_number);
        tv_start_money = (TextView) $(R.id.tv_start_money);
        tv_main_secondCategoryName = (TextView) $(R.id.tv_main_secondCategoryName);
        img_realnameAuth = (ImageView) $(R.id.img_realnameAuth);
        tv_id_gallery = (TextView) $(R.id.tv_id_gallery);
        // The call and chat buttons are shown only when canCall is exactly "true" and isFinish is
        // exactly "false". Any other pair, for example "true" with "true", hides both buttons.
        if (canCall.equals("true") && isFinish.equals("false")) {
            img_main_call_phone.setVisibility(View.VISIBLE);
            img_main_chat.setVisibility(View.VISIBLE);
        } else {
            img_main_call_phone.setVisibility(View.GONE);
            img_main_chat.setVisibility(View.GONE);
        }
        btn_loadmore = (ImageView) $(R.id.btn_loadmore);
        rl_loadmore = (RelativeLayout) $(R.id.rl_loadmore);
    }

    @Override
    public void setListener() {

        //加载更多
        rl_loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShow){
                    // Expanding sets 120 dp, converted through DensityUtil. Nested scrolling is
                    // turned off so the list sizes inside the outer scroll and does not scroll on
                    // its own.
                    ViewGroup.LayoutParams params = rv_mylabel.getLayoutParams();
                    params.height = DensityUtil.dp2px(DMasterDetailActivity.this, 120);
                    rv_mylabel.setNestedScrollingEnabled(false);
                    rv_mylabel.setLayoutParams(params);
                    // showBQ installs a new flow layout manager and adapter over the same Labels
                    // list, so the labels are laid out again for the new height.
                    showBQ();
                    isShow = false;
                    btn_loadmore.setBackgroundResource(R.mipmap.worker_btn_comments_close);
                }else {
                    // Collapsing goes back to 78 dp, the same height getData gives when more than
                    // three labels arrive.
                    ViewGroup.LayoutParams params = rv_mylabel.getLayoutParams();
                    params.height = DensityUtil.dp2px(DMasterDetailActivity.this, 78);
                    rv_mylabel.setNestedScrollingEnabled(false);
                    rv_mylabel.setLayoutParams(params);
                    showBQ();
                    isShow = true;
                    btn_loadmore.setBackgroundResource(R.mipmap.worker_btn_comments_more);
                }
            }
        });

        // The permission request runs first and does not block, so the popup opens in the same
        // click whatever the permission answer turns out to be.
        img_main_call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //电话权限
                requestPermission();
                img_main_call_phone.setEnabled(false);
                // The popup receives the worker id, order id and private phone from the launch
                // extras and is anchored on the call button itself.
                PopCall call = new PopCall(DMasterDetailActivity.this, workerId, orderId, privatePhone);
                call.show(img_main_call_phone);
                img_main_call_phone.setEnabled(true);
            }
        });

        // Runs the IM login check, then opens the chat screen for the chat name and id passed in
        // at launch.
        img_main_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测IM登录
                checkIMLogin();
                img_main_chat.setEnabled(false);
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setChatName(chatName);
                chatInfo.setId(chatId);
                // C2C marks the chat as a one-to-one conversation rather than a group.
                chatInfo.setType(TIMConversationType.C2C);
                Intent intent = new Intent(DMasterDetailActivity.this, DChatActivity.class);
                // The chat info travels as a JSON string under the "chatStr" extra, which the chat
                // screen must read back with the same key. The launch goes through the
                // startActivityForResult override below.
                intent.putExtra("chatStr", GsonUtil.parseBeanToJson(chatInfo));
                startActivity(intent);
                img_main_chat.setEnabled(true);
            }
        });

        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // The adapters must exist before either response arrives, because both callbacks notify
        // them; that is why initViewBQ runs before the two requests.
        initViewBQ();
        getDataInfo();
        getData(orderId, workerId);
        // Both requests answer later in their callbacks. At this point listData has just been
        // cleared by getDataInfo and Labels holds whatever it held before, so this usually hides
        // the label section until a callback shows it again.
        if (EmptyUtils.isEmpty(listData) && EmptyUtils.isEmpty(Labels)){
            rl_mylabel.setVisibility(View.GONE);
        }
    }

    /**
     * 拨打电话权限
     */
    public void requestPermission() {
        // Both permissions go in one request with code 1002 when either is not yet granted.
        // The request does not block, so the call popup opens straight after whatever the answer
        // turns out to be.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE}, 1002);
        }
    }

    /**
     * 展示标签
     */
    private void showBQ() {
        // Rebuilds the label list's layout manager and adapter from Labels, the same setup
        // initViewBQ does; the load-more handler calls it after each height change.
        rv_mylabel.setLayoutManager(new FlowLayoutManager(this, false));
        mAdapter = new CommonAdapter<EvaluateList>(this, R.layout.item_gv, Labels) {
            @Override
            protected void convert(ViewHolder holder, EvaluateList item, int position) {
                // Each label reads as its name, a space and its count; for example a name "Tidy"
                // with count 3 shows "Tidy 3". Items with an empty name skip setText.
                if (EmptyUtils.isNotEmpty(item.getLabelName())) {
                    String gbstr = item.getLabelName();
                    holder.setText(R.id.item_txt_gv, gbstr + " " + item.getTotalCount());
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // The inflated item is scaled through the autolayout library before the base
                // adapter hook runs; every adapter in this class does the same.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_mylabel.setAdapter(mAdapter);
    }

    /**
     * 初始化证书、标签、技能和评价列表
     */
    private void initViewBQ() {
        // Certificates scroll horizontally in a single row, showing only each certificate's name.
        rv_main_zhengshu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ListCertifiAdapter = new CommonAdapter<CertificateList>(this, R.layout.rv_ceirifi_item, ListCertifi) {
            @Override
            protected void convert(ViewHolder holder, CertificateList item, int position) {
                holder.setText(R.id.tv_ceirifi, item.getName());
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_main_zhengshu.setAdapter(ListCertifiAdapter);
        rv_mylabel.setLayoutManager(new FlowLayoutManager(this, false));
        mAdapter = new CommonAdapter<EvaluateList>(this, R.layout.item_gv, Labels) {
            @Override
            protected void convert(ViewHolder holder, EvaluateList item, int position) {
                if (EmptyUtils.isNotEmpty(item.getLabelName())) {
                    String gbstr = item.getLabelName();
                    holder.setText(R.id.item_txt_gv, gbstr + " " + item.getTotalCount());
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_mylabel.setAdapter(mAdapter);
        // Skill categories wrap like tags through the same flow layout manager used for labels,
        // without the height limits the label list gets.
        rv_main_skill_list.setLayoutManager(new FlowLayoutManager(this, false));
        ListCommnetAdapter = new CommonAdapter<CategoryList>(DMasterDetailActivity.this, R.layout.d_comment_label_listitem, ListCommnet) {
            @Override
            protected void convert(ViewHolder holder, CategoryList item, int position) {
                holder.setText(R.id.tv_label, item.getCategoryName());
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_main_skill_list.setAdapter(ListCommnetAdapter);
        // Customer comments are a plain vertical list; each item shows a star rating and then
        // optional text, category and time.
        rv_main_item_list.setLayoutManager(new LinearLayoutManager(this));
        mListAdapter = new CommonAdapter<FindAllCommentListByWorkerId>(this, R.layout.rv_evaluate_item, listData) {
            @Override
            protected void convert(ViewHolder holder, FindAllCommentListByWorkerId item, int position) {
                StarRatingView main_srv_ratable = (StarRatingView) holder.getView(R.id.main_srv_ratable);
                // Whole scores map to twice their value on the star view, so "4.0" and "4" both
                // give a rate of 8. Any other string goes to star_Number.
                if (item.getOrderScore().equals("1.0") || item.getOrderScore().equals("2.0") || item.getOrderScore().equals("3.0") ||
                        item.getOrderScore().equals("4.0") || item.getOrderScore().equals("5.0")) {
                    main_srv_ratable.setRate((int) (Double.parseDouble(item.getOrderScore()) * 2));
                } else if (item.getOrderScore().equals("1") || item.getOrderScore().equals("2") || item.getOrderScore().equals("3") ||
                        item.getOrderScore().equals("4") || item.getOrderScore().equals("5")) {
                    main_srv_ratable.setRate((int) (Double.parseDouble(item.getOrderScore()) * 2));
                } else {
                    // Only the results "1.5", "2.5", "3.5" and "4.5" are matched, giving rates 3,
                    // 5, 7 and 9. Any other result leaves the star view's rate unchanged, since
                    // the switch has no default.
                    String star_Number = star_Number(item.getOrderScore());
                    switch (star_Number) {
                        case "1.5":
                            main_srv_ratable.setRate(3);
                            break;

                        case "2.5":
                            main_srv_ratable.setRate(5);
                            break;

                        case "3.5":
                            main_srv_ratable.setRate(7);
                            break;
                        case "4.5":
                            main_srv_ratable.setRate(9);
                            break;
                    }
                }
                // The comment text, category and time are each set and shown only when non-empty;
                // otherwise that view is hidden rather than left blank.
                if (EmptyUtils.isNotEmpty(item.getOrderComment())) {
                    holder.setText(R.id.tv_evaluate_comment, item.getOrderComment());
                    holder.setVisible(R.id.tv_evaluate_comment, true);
                } else {
                    holder.setVisible(R.id.tv_evaluate_comment, false);
                }

                if (EmptyUtils.isNotEmpty(item.getCategoryName())) {
                    holder.setText(R.id.tv_item_categoryName, item.getCategoryName());
                    holder.setVisible(R.id.tv_item_categoryName, true);
                } else {
                    holder.setVisible(R.id.tv_item_categoryName, false);
                }
                if (EmptyUtils.isNotEmpty(item.getCreateTime())) {
                    holder.setText(R.id.rv_item_time, item.getCreateTime());
                    holder.setVisible(R.id.rv_item_time, true);
                } else {
                    holder.setVisible(R.id.rv_item_time, false);
                }

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

        };
        rv_main_item_list.setAdapter(mListAdapter);
    }

    private void getDataInfo() {
        // Comments are cleared before the request and again in the callback, so a later response
        // replaces the list instead of adding to it.
        listData.clear();
        // This dialog is dismissed on both the success and error paths; getData never shows or
        // dismisses it.
        showProgressDialog();
        AppApi.getInstance().findAllCommentListByWorkerId(workerId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A code of "0" means success and the payload sits under "data.list". The
                // token-expiry code from AppApi logs the user out, and any other code shows the
                // server's "msg" when there is one.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String info = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(info)) {
                        String list = GsonUtil.getFieldValue(info, "list");

                        if (EmptyUtils.isNotEmpty(listData)) {
                            listData.clear();
                        }

                        if (EmptyUtils.isNotEmpty(list)) {
                            List<FindAllCommentListByWorkerId> data = GsonUtil.jsonToArrayList(list, FindAllCommentListByWorkerId.class);
                            listData.addAll(data);
                        }

                        // Comments alone make the label section visible again, even when getData
                        // found no labels.
                        if (EmptyUtils.isNotEmpty(listData)) {
                            rv_main_item_list.setVisibility(View.VISIBLE);
                            rl_mylabel.setVisibility(View.VISIBLE);
                        } else {
                            rv_main_item_list.setVisibility(View.GONE);
                        }
                        // The notify runs only when "data" is non-empty; with an empty "data" the
                        // list stays as cleared and nothing is notified.
                        mListAdapter.notifyDataSetChanged();
                    }

                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Runs after every branch of a successful response, including logout and error
                // codes, so the dialog never outlives the request.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }
        });
    }

    public void getData(String orderId, String workerId) {
        // Only the skill categories are cleared up front. Labels and ListCertifi are cleared
        // inside the success callback, so an error response leaves their old contents on screen.
        ListCommnet.clear();
        // The ids are placed into the JSON text as they are; orderId "A1" and workerId "W9" give
        // {"orderId": "A1","workerId": "W9"} after two leading spaces.
        String params = "  {\"orderId\": \"" + orderId + "\"," +
                "\"workerId\": \"" + workerId + "\"}";

        AppApi.getInstance().getWorkerDetails(params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String key = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(key)) {

                        String list = GsonUtil.getFieldValue(key, "evaluateList");
                        if (EmptyUtils.isNotEmpty(Labels)) {
                            Labels.clear();
                        }
                        if (EmptyUtils.isNotEmpty(list)) {
                            List<EvaluateList> data = GsonUtil.jsonToArrayList(list, EvaluateList.class);
                            Labels.addAll(data);
                            // The label height is chosen by count. One to three labels give 39 dp
                            // and no load-more row. Four to six labels give 78 dp and no load-more
                            // row. Seven or more give 78 dp and show the row, so the user can
                            // expand to 120 dp. An empty parsed list falls to the last branch.
                            ViewGroup.LayoutParams params = rv_mylabel.getLayoutParams();
                            params.height = DensityUtil.dp2px(DMasterDetailActivity.this, 78);
                            rl_loadmore.setVisibility(View.VISIBLE);
                            if (Labels.size() <= 3 && EmptyUtils.isNotEmpty(Labels)){
                                params.height = DensityUtil.dp2px(DMasterDetailActivity.this, 39);
                                rl_loadmore.setVisibility(View.GONE);
                            }else if (Labels.size() > 0 && Labels.size() <= 6 && EmptyUtils.isNotEmpty(Labels)){
                                rl_loadmore.setVisibility(View.GONE);
                            }else {
                                rl_loadmore.setVisibility(View.VISIBLE);
                            }
                            rv_mylabel.setNestedScrollingEnabled(false);
                            rv_mylabel.setLayoutParams(params);
                        }
                        // With no labels, this hides the skill rows too, but the ListCommnet check
                        // that follows has the final say over the skill section.
                        if (EmptyUtils.isNotEmpty(Labels)) {
                            rv_main_skill_list.setVisibility(View.VISIBLE);
                            rl_main_skill_list.setVisibility(View.VISIBLE);
                            rl_mylabel.setVisibility(View.VISIBLE);
                            rv_mylabel.setVisibility(View.VISIBLE);
                        } else {
                            rv_main_skill_list.setVisibility(View.GONE);
                            rl_main_skill_list.setVisibility(View.GONE);
                            rv_mylabel.setVisibility(View.GONE);
                        }
                        // Categories are appended to ListCommnet, which was emptied when the
                        // request started rather than in this callback.
                        String categoryName = GsonUtil.getFieldValue(key, "categoryList");
                        if (EmptyUtils.isNotEmpty(categoryName)) {
                            List<CategoryList> data = GsonUtil.jsonToArrayList(categoryName, CategoryList.class);
                            ListCommnet.addAll(data);
                        }
                        if (EmptyUtils.isNotEmpty(ListCommnet)) {
                            rv_main_skill_list.setVisibility(View.VISIBLE);
                            rl_main_skill_list.setVisibility(View.VISIBLE);
                        } else {
                            rv_main_skill_list.setVisibility(View.GONE);
                            rl_main_skill_list.setVisibility(View.GONE);
                        }
                        String certificateName = GsonUtil.getFieldValue(key, "certificateList");
                        if (EmptyUtils.isNotEmpty(ListCertifi)) {
                            ListCertifi.clear();
                        }

                        if (EmptyUtils.isNotEmpty(certificateName)) {
                            List<CertificateList> data2 = GsonUtil.jsonToArrayList(certificateName, CertificateList.class);
                            ListCertifi.addAll(data2);
                        }

                        // With no certificates, the gallery text view is shown in place of the
                        // empty horizontal list.
                        if (!EmptyUtils.isNotEmpty(ListCertifi)) {
                            tv_id_gallery.setVisibility(View.VISIBLE);
                            rv_main_zhengshu.setVisibility(View.GONE);
                        } else {
                            tv_id_gallery.setVisibility(View.GONE);
                            rv_main_zhengshu.setVisibility(View.VISIBLE);
                        }

                        // A non-empty avatar id is fetched from the common image endpoint with the
                        // default photo as placeholder and error image. Without an id, the default
                        // photo resource is loaded straight into the same view.
                        String avatarId = GsonUtil.getFieldValue(key, "avatarId");
                        if (EmptyUtils.isNotEmpty(avatarId)) {
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.mipmap.worker_defult_photo)
                                    .error(R.mipmap.worker_defult_photo)
                                    .fitCenter();
                            Glide.with(DMasterDetailActivity.this)
                                    .asBitmap()
                                    .load(AppApi.url + "/common/getImage?fileId=" + avatarId)
                                    .apply(options)
                                    .into(img_main_photo);
                        } else {
                            Glide.with(DMasterDetailActivity.this)
                                    .asBitmap()
                                    .load(Integer.valueOf(R.mipmap.worker_defult_photo))
                                    .into(img_main_photo);
                        }
                        // The real-name badge is shown only when "realnameAuth" is exactly "1".
                        String RealnameAuth = GsonUtil.getFieldValue(key, "realnameAuth");
                        if (RealnameAuth.equals("1")) {
                            img_realnameAuth.setVisibility(View.VISIBLE);
                        } else {
                            img_realnameAuth.setVisibility(View.GONE);
                        }

                        tv_main_name.setText(GsonUtil.getFieldValue(key, "userName"));

                        // The score is parsed and formatted with "#.0" to one decimal place, so 4
                        // gives "4.0" and 0.5 gives ".5", since the pattern has no forced leading
                        // zero.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(key, "rankScore"))) {
                            double rulingPrice = Double.parseDouble(GsonUtil.getFieldValue(key, "rankScore"));
                            DecimalFormat df = new DecimalFormat("#.0");//设置保留位数
                            String bushu = df.format(rulingPrice);
                            String rankScore = GsonUtil.getFieldValue(key, "rankScore");
                            // For strings such as "4.0", the raw score is shown and the rate is 8.
                            // For "4", the formatted "4.0" is shown with the same rate. Other
                            // strings go through star_Number, and a half-step such as "3.5" gives
                            // rate 7. Any result outside the four half-steps leaves the header
                            // score and stars as they were.
                            if (rankScore.equals("1.0") || rankScore.equals("2.0") || rankScore.equals("3.0") ||
                                    rankScore.equals("4.0") || rankScore.equals("5.0")) {
                                main_srv_ratable.setRate((int) (Double.parseDouble(rankScore) * 2));
                                tv_main_score.setText(rankScore);
                            } else if (rankScore.equals("1") || rankScore.equals("2") || rankScore.equals("3") ||
                                    rankScore.equals("4") || rankScore.equals("5")) {
                                main_srv_ratable.setRate((int) (Double.parseDouble(rankScore) * 2));
                                tv_main_score.setText(bushu);
                            } else {
                                String star_Number = star_Number(rankScore);
                                switch (star_Number) {
                                    case "1.5":
                                        main_srv_ratable.setRate(3);
                                        tv_main_score.setText(bushu);
                                        break;

                                    case "2.5":
                                        main_srv_ratable.setRate(5);
                                        tv_main_score.setText(bushu);
                                        break;

                                    case "3.5":
                                        main_srv_ratable.setRate(7);
                                        tv_main_score.setText(bushu);
                                        break;
                                    case "4.5":
                                        main_srv_ratable.setRate(9);
                                        tv_main_score.setText(bushu);
                                        break;
                                }
                            }
                        }

                        // The order count gets the "单" suffix, so "12" shows as "12单", and the
                        // start price gets a "￥" prefix.
                        tv_main_number.setText(GsonUtil.getFieldValue(key, "completeOrderCount") + "单");
                        tv_start_money.setText("￥" + GsonUtil.getFieldValue(key, "startPrice"));
                        tv_main_secondCategoryName.setText(GsonUtil.getFieldValue(key, "secondCategoryName"));

                        // All four adapters are refreshed together after every list and header
                        // field is filled, including the comment adapter, whose list this response
                        // does not touch.
                        ListCommnetAdapter.notifyDataSetChanged();
                        mListAdapter.notifyDataSetChanged();
                        mAdapter.notifyDataSetChanged();
                        ListCertifiAdapter.notifyDataSetChanged();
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
                // Unlike getDataInfo, no progress dialog is involved here, so only the network
                // toast is shown.
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Socket messages posted on the event bus are delivered on the main thread and shown as a
     * notice popup anchored on the return button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, img_title_return);
    }

    /**
     * Activity.startActivity passes through startActivityForResult, so every launch from this
     * screen, including the chat screen, goes ahead only when CheckDoubleUtil's checkDoubleClick
     * returns true for the intent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
