/*
 * Shows the current user's review of a rider for one order, along with the rider's reply.
 * initParms takes the order id from the launch bundle, initView binds the widgets, and doBusiness
 * attaches two horizontal image rows before starting two requests: userDetail, which stores the
 * user's avatar id, and storeOrderCommentDetail, which fills the rider section from the
 * "commentRider" object. The two responses share avatarId and ownAvatarPending so the user's
 * avatar is drawn whichever response arrives last. Tapping a thumbnail opens DPhotoDetailActivity
 * on a list of full-size image entries built in the same order as the thumbnails.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPhotoDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.storeCommentDetail;
import cn.priririo.dsf.userclient.Shop.Bean.storeCommentDetail2;
import cn.priririo.dsf.userclient.Shop.Bean.storeCommentMerchantDetail;
import cn.priririo.dsf.userclient.Shop.Bean.storelabelListDetail;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的评论   查看骑手评论详情页面
 */

public class MyUserEvaluateRiderActivity extends BaseActivity {

    private ImageView img_title_return;
    private TextView tv_el_name, tv_el_time, tv_el_name_qs, tv_el_time_qs;
    private StarRatingView srv_el_ratable, srv_el_ratable_qs;
    private ExpandableTextView tv_ment_item_edt, tv_ment_item_edt_return, tv_ment_item_edt_qs, tv_ment_item_edt_return_qs;
    private RecyclerView rv_el_img, rv_el_img_qs;
    private LinearLayout ll_el, ll_el_qs;
    /**
     * Order whose comment is fetched; it stays null when the launch bundle is empty and is passed
     * to storeOrderCommentDetail as it is.
     */
    private String orderId;
    private TextView tv_pingjia_qs;
    private ImageView rmg_el_photo, rmg_el_photo_qs;
    private TextView tv_pingjia, tv_title_name;

    /**
     * Avatar file id of the current user, set only in getHomeData: the response value, or an empty
     * string when the profile has none; null until that response arrives.
     */
    private String avatarId;
    /**
     * Set by getData when it draws a written review; it tells a userDetail response that arrives
     * later to draw the user's avatar into rmg_el_photo_qs.
     */
    private boolean ownAvatarPending;
    private CommonAdapter<storeCommentDetail2> ShopAdapter;
    private CommonAdapter<storeCommentDetail> RiderAdapter;
    private List<storeCommentDetail2> listShop = new ArrayList<>();
    /**
     * Rider comment images parsed from fileList; this is the list RiderAdapter shows as
     * thumbnails.
     */
    private List<storeCommentDetail> listShopRider = new ArrayList<>();
    private ArrayList<storelabelListDetail> lableList = new ArrayList<>();
    /**
     * Labels attached to the rider review, joined into the text of tv_pingjia_qs.
     */
    private ArrayList<storelabelListDetail> lableRiderList = new ArrayList<>();
    /**
     * Preview entries built from listShopRider in the same order, so a thumbnail's adapter
     * position is also the index of its entry here.
     */
    List<LocalMedia> ListLocalRider = new ArrayList<>();
    List<LocalMedia> ListLocalShop = new ArrayList<>();
    private LinearLayout ll_qishou;
    private LinearLayout ll_evluate;
    private View view_line;

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            orderId = parms.getString("orderId");
        }
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.my_evaluate_rider_aty;
    }

    @Override
    public void initView() {
        rv_el_img = $(R.id.rv_el_img);
        rv_el_img_qs = $(R.id.rv_el_img_qs);
        img_title_return = $(R.id.img_title_return);
        tv_el_name = $(R.id.tv_el_name);
        tv_el_time = $(R.id.tv_el_time);
        srv_el_ratable = $(R.id.srv_el_ratable);
        tv_ment_item_edt = $(R.id.tv_ment_item_edt);
        tv_ment_item_edt_return = $(R.id.tv_ment_item_edt_return);
        ll_el = $(R.id.ll_el);
        tv_el_name_qs = $(R.id.tv_el_name_qs);
        tv_el_time_qs = $(R.id.tv_el_time_qs);
        srv_el_ratable_qs = $(R.id.srv_el_ratable_qs);
        tv_ment_item_edt_qs = $(R.id.tv_ment_item_edt_qs);
        tv_ment_item_edt_return_qs = $(R.id.tv_ment_item_edt_return_qs);
        ll_el_qs = $(R.id.ll_el_qs);
        rmg_el_photo = $(R.id.rmg_el_photo);
        rmg_el_photo_qs = $(R.id.rmg_el_photo_qs);
        tv_pingjia = $(R.id.tv_pingjia);
        tv_pingjia_qs = $(R.id.tv_pingjia_qs);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("评价回复");
        ll_qishou = $(R.id.ll_qishou);
        ll_evluate = $(R.id.ll_evluate);
        view_line = $(R.id.view_line);
    }
    /**
     * Receives SocketMsg events on the main thread and passes each one, together with the return
     * button, to PopupNoticeWindowMana.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        //公告内容
        PopupNoticeWindowMana(msg, img_title_return);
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
    /**
     * The list is put into the intent as a Serializable extra, so it must be a serializable List
     * such as the ArrayList fields here; the tapped position goes in the "position" extra.
     */
    private void externalPicturePreview(int position, List<LocalMedia> locallists) {
        Intent mintent = new Intent(this, DPhotoDetailActivity.class);
        mintent.putExtra("previewSelectList", (Serializable) locallists);
        mintent.putExtra("position", position);
        startActivity(mintent);
    }
    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // Both image rows scroll horizontally and use the same item layout, rv_comment_fgm_item.
        rv_el_img.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ShopAdapter = new CommonAdapter<storeCommentDetail2>(MyUserEvaluateRiderActivity.this, R.layout.rv_comment_fgm_item, listShop) {
            @Override
            protected void convert(ViewHolder holder, storeCommentDetail2 cBean, int position) {
                holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isClickFast()) {
                            externalPicturePreview(position, ListLocalShop);
                        }
                    }
                });
                // Thumbnails request width 362 from the image service and are drawn with corners
                // rounded by 14 pixels; the preview entries built in getData use the same file id
                // without a width.
                RequestOptions options_items = new RequestOptions()
                        .transform(new RoundedCorners(14));
                Glide.with(MyUserEvaluateRiderActivity.this).load(AppApi.url + "/common/getImage?fileId=" + cBean.getFileId() + "&width=" + 362).apply(options_items).into((ImageView) holder.getView(R.id.img_rv_ment_item));
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the item's layout with AutoUtils before the base class finishes setting
                // up the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_el_img.setAdapter(ShopAdapter);
        //骑手
        rv_el_img_qs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The rider row uses the same layout and image URL as the shop row, but its tap handler
        // opens the preview without the isClickFast check.
        RiderAdapter = new CommonAdapter<storeCommentDetail>(MyUserEvaluateRiderActivity.this, R.layout.rv_comment_fgm_item, listShopRider) {
            @Override
            protected void convert(ViewHolder holder, storeCommentDetail bean, int position) {
                RequestOptions options_items = new RequestOptions()
                        .transform(new RoundedCorners(14));
                Glide.with(MyUserEvaluateRiderActivity.this).load(AppApi.url + "/common/getImage?fileId=" + bean.getFileId() + "&width=" + 362).apply(options_items).into((ImageView) holder.getView(R.id.img_rv_ment_item));
                holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        externalPicturePreview(position, ListLocalRider);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_el_img_qs.setAdapter(RiderAdapter);
        // Both requests start together and their callbacks can return in either order; avatarId
        // and ownAvatarPending let the avatar appear whichever one finishes last.
        getHomeData();
        getData();
    }

    private void getData() {
        // The dialog is closed at the end of onSuccess, whatever the response holds, and also in
        // onError.
        showProgressDialog();
        AppApi.getInstance().storeOrderCommentDetail(orderId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // Any code other than "0" leaves the page unfilled and shows no message.
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // Without a commentRider object the whole rider block, ll_qishou, is
                        // hidden.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "commentRider"))) {//骑手
                            ll_qishou.setVisibility(View.VISIBLE);
                            String commentMerchant = GsonUtil.getFieldValue(data, "commentRider");
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant, "fileList"))) {
                                String shopEvluate = GsonUtil.getFieldValue(commentMerchant, "fileList");
                                // The parsed files are appended to the list that RiderAdapter
                                // already holds, so notifyDataSetChanged redraws the existing
                                // adapter.
                                listShopRider.addAll(GsonUtil.jsonToArrayList(shopEvluate, storeCommentDetail.class));
                                RiderAdapter.notifyDataSetChanged();
                                //图片加载大图
                                for (storeCommentDetail Bean : listShopRider) {
                                    LocalMedia media = new LocalMedia();
                                    media.setPath(AppApi.url + "/common/getImage?fileId=" + Bean.getFileId());
                                    ListLocalRider.add(media);
                                }
                            }
                            // The image row is shown only if at least one file was parsed.
                            if (EmptyUtils.isNotEmpty(listShopRider) && !listShopRider.equals("[]")) {
                                rv_el_img_qs.setVisibility(View.VISIBLE);
                            } else {
                                rv_el_img_qs.setVisibility(View.GONE);
                            }
                            // When labelList is absent, ll_el_qs keeps the visibility set in the
                            // layout; an empty "[]" array hides it.
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant, "labelList"))) {
                                String labelList = GsonUtil.getFieldValue(commentMerchant, "labelList");
                                if (EmptyUtils.isNotEmpty(labelList) && !labelList.equals("[]")) {
                                    ll_el_qs.setVisibility(View.VISIBLE);
                                    lableRiderList.addAll(GsonUtil.jsonToArrayList(labelList, storelabelListDetail.class));
                                    if (EmptyUtils.isNotEmpty(lableRiderList)) {
                                        // Joins the label names with commas and then drops the
                                        // last comma; for example, names A and B give "A,B," and
                                        // then "A,B".
                                        String content = "";
                                        for (storelabelListDetail Bean : lableRiderList) {
                                            content += Bean.getName() + ",";
                                        }
                                        if(content.endsWith(",")){
                                            String substring = content.substring(0, content.length() - 1);
                                            tv_pingjia_qs.setText(substring);
                                        }
                                    }
                                } else {
                                    ll_el_qs.setVisibility(View.GONE);
                                }
                            }
                            // The same commentRider JSON is parsed a second time, as a bean, for
                            // the text, score and dates.
                            storeCommentMerchantDetail detail = GsonUtil.parseJsonToBean(commentMerchant, storeCommentMerchantDetail.class);
                            if (EmptyUtils.isNotEmpty(detail)) {
                                // An automatic review has no text, reply, images or labels, so all
                                // of these are hidden even if the lists above were filled, and the
                                // time is marked as an automatic review.
                                if (EmptyUtils.isNotEmpty(detail.isAuto()) && detail.isAuto()) {//自动好评
                                    tv_ment_item_edt_qs.setVisibility(View.GONE);
                                    tv_ment_item_edt_return_qs.setVisibility(View.GONE);
                                    rv_el_img_qs.setVisibility(View.GONE);
                                    ll_el_qs.setVisibility(View.GONE);
                                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant, "avatarId"))) {
                                        Glide.with(MyUserEvaluateRiderActivity.this).load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(commentMerchant, "avatarId") + "&width=" + 176).into(rmg_el_photo_qs);
                                    }
                                    if (EmptyUtils.isNotEmpty(detail.getRankScore())) {
                                        // The score is doubled and truncated to an int; for
                                        // example, "4.5" gives 9, and "4.7" gives 9.4, which is
                                        // cut to 9.
                                        srv_el_ratable_qs.setRate((int) (Double.parseDouble(detail.getRankScore()) * 2));
                                    }
                                    tv_el_time_qs.setText(detail.getCreateTime() + "·自动评价");

                                } else {
                                    // In the written-review branch the commentRider avatar goes
                                    // into rmg_el_photo, while rmg_el_photo_qs shows the current
                                    // user's own avatar.
                                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant, "avatarId"))) {
                                        Glide.with(MyUserEvaluateRiderActivity.this).load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(commentMerchant, "avatarId") + "&width=" + 176).into(rmg_el_photo);
                                    }
                                    // The flag is set before avatarId is checked, so a userDetail
                                    // response that arrives after this one still draws the avatar.
                                    ownAvatarPending = true;
                                    if (EmptyUtils.isNotEmpty(avatarId)) {
                                        // avatarId is filled only by the userDetail callback,
                                        // which runs at the same time as this request. If this
                                        // response arrives first, the default picture is shown
                                        // until that callback draws the avatar.
                                        Glide.with(MyUserEvaluateRiderActivity.this).load(AppApi.url + "/common/getImage?fileId=" + avatarId + "&width=" + 176).into(rmg_el_photo_qs);
                                    } else {
                                        Glide.with(MyUserEvaluateRiderActivity.this).load(R.mipmap.user_defult_photo).into(rmg_el_photo_qs);
                                    }
                                    // tv_el_name and tv_el_time get the rider's name and the reply
                                    // date; tv_el_time_qs gets the time the review was created.
                                    tv_el_name.setText(detail.getWorkerRiderName());
                                    tv_el_time.setText(detail.getReplyCommentContentDate());
                                    tv_el_time_qs.setText(detail.getCreateTime());//骑手
                                    //评分 骑手
                                    srv_el_ratable_qs.setRate((int) (Double.parseDouble(detail.getRankScore()) * 2));
                                    //评论内容 骑手
                                    if (EmptyUtils.isNotEmpty(detail.getCommentContent())) {
                                        tv_ment_item_edt_qs.setVisibility(View.VISIBLE);
                                        ExpandableTextView tv_ment_item = (ExpandableTextView) $(R.id.tv_ment_item_edt_qs);
                                        // The review text is dark grey; the reply below uses a
                                        // lighter grey and starts with a rider-reply prefix.
                                        tv_ment_item.setTextColor(Color.parseColor("#333333"));
                                        tv_ment_item.setContent(detail.getCommentContent() + "");
                                    } else {
                                        tv_ment_item_edt_qs.setVisibility(View.GONE);
                                    }
                                    //骑手回复内容
                                    if (EmptyUtils.isNotEmpty(detail.getReplyCommentContent())) {
                                        tv_ment_item_edt_return_qs.setVisibility(View.VISIBLE);
                                        ExpandableTextView tv_ment_itemq = (ExpandableTextView) $(R.id.tv_ment_item_edt_return_qs);
                                        tv_ment_itemq.setTextColor(Color.parseColor("#666666"));
                                        tv_ment_itemq.setContent("骑手回复：" + detail.getReplyCommentContent());
                                    } else {
                                        tv_ment_item_edt_return_qs.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            ll_qishou.setVisibility(View.GONE);
                        }
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On a network failure the page shows KeyParams.NotWork and closes the dialog; the
                // rider block keeps the state set by its layout.
                MyUserEvaluateRiderActivity.this.showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the current user's profile only for its avatar id, and shows no progress dialog.
     */
    private void getHomeData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "avatarId"))) {
                            avatarId = GsonUtil.getFieldValue(data, "avatarId");
                        } else {
                            avatarId = "";
                        }
                        // Draws the avatar here only if getData has already reached the
                        // written-review branch; otherwise getData draws it from avatarId when its
                        // own response arrives.
                        if (ownAvatarPending && EmptyUtils.isNotEmpty(avatarId)) {
                            GlideLoadUtils.getInstance().glideLoad(MyUserEvaluateRiderActivity.this, AppApi.url + "/common/getImage?fileId=" + avatarId + "&width=" + 176, rmg_el_photo_qs);
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        MyUserEvaluateRiderActivity.this.showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Profile request failures show the same network message as getData, and avatarId
                // stays null.
                MyUserEvaluateRiderActivity.this.showToast(KeyParams.NotWork);
            }
        });
    }
}
