/*
 * Shows the signed-in user's own evaluation of one store, split into a first section (ll_evluate)
 * and a second section (ll_qishou). The store id is read from the launch bundle. doBusiness builds
 * two horizontal image strips and then calls getData. getData parses the JSON reply's
 * "commentMerchant" and "commentRider" objects and fills the matching section's avatar, name, star
 * rating, time, labels, comment text, reply and images. Tapping a thumbnail sends that section's
 * LocalMedia list and the tapped index to DPhotoDetailActivity. Glide requests are paused and
 * resumed with the activity's visibility.
 */
package cn.priririo.dsf.userclient.Shop;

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
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPhotoDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.storeCommentDetail;
import cn.priririo.dsf.userclient.Shop.Bean.storeCommentDetail2;
import cn.priririo.dsf.userclient.Shop.Bean.storeCommentMerchantDetail;
import cn.priririo.dsf.userclient.Shop.Bean.storelabelListDetail;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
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

public class MyUserEvaluateActivity extends BaseActivity {
    private RecyclerView rv_el_img;
    private RecyclerView rv_el_img_qs;
    private ImageView img_title_return;
    private TextView tv_el_name;
    private TextView tv_el_time;
    private StarRatingView srv_el_ratable;
    private ExpandableTextView tv_ment_item_edt;
    private ExpandableTextView tv_ment_item_edt_return;
    private ExpandableTextView tv_ment_item_edt_return_qs;
    private ExpandableTextView tv_ment_item_edt_qs;
    private LinearLayout ll_el;
    private TextView tv_el_name_qs;
    private TextView tv_el_time_qs;
    private StarRatingView srv_el_ratable_qs;
    private LinearLayout ll_el_qs;
    private ImageView rmg_el_photo;
    private ImageView rmg_el_photo_qs;
    private TextView tv_pingjia;
    private TextView tv_pingjia_qs;
    /**
     * Backing list for ShopAdapter; getData fills it from the first section's "fileList" and
     * ListLocalShop is built from it in the same order.
     */
    private List<storeCommentDetail2> listShop = new ArrayList<>();
    /**
     * Backing list for RiderAdapter, filled from the second section's "fileList". Its order sets
     * the positions used for ListLocalRider.
     */
    private List<storeCommentDetail> listShopRider = new ArrayList<>();
    /**
     * Parsed "labelList" entries of the first section, joined with commas into tv_pingjia.
     * lableRiderList does the same for the second section and tv_pingjia_qs.
     */
    private ArrayList<storelabelListDetail> lableList = new ArrayList<>();
    private ArrayList<storelabelListDetail> lableRiderList = new ArrayList<>();
    private CommonAdapter<storeCommentDetail2> ShopAdapter;
    private CommonAdapter<storeCommentDetail> RiderAdapter;
    private TextView tv_title_name;
    private LinearLayout ll_qishou;
    private LinearLayout ll_evluate;
    /**
     * Preview lists passed to DPhotoDetailActivity. Each entry holds the full image URL without a
     * width parameter, while the strips load the narrower 362-pixel thumbnail.
     */
    List<LocalMedia> ListLocalRider = new ArrayList<>();
    List<LocalMedia> ListLocalShop = new ArrayList<>();
    private View view_line;
    /**
     * Store id sent to storeOrderCommentDetail. It stays null if the activity was started without
     * a bundle.
     */
    private String storeId;

    @Override
    public void initParms(Bundle parms) {
        // Guards against a null or empty bundle, so storeId is only read when extras were
        // supplied.
        if (EmptyUtils.isNotEmpty(parms)) {
            storeId = parms.getString("storeId");
        }
    }

    @Override
    public View bindView() {

        // Returning null lets the layout come from bindLayout instead of a prebuilt view.
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.my_evaluate_aty;
    }

    @Override
    public void initView() {
        rv_el_img = (RecyclerView) $(R.id.rv_el_img);
        rv_el_img_qs = (RecyclerView) $(R.id.rv_el_img_qs);
        img_title_return = (ImageView) $(R.id.img_title_return);
        tv_el_name = (TextView) $(R.id.tv_el_name);
        tv_el_time = (TextView) $(R.id.tv_el_time);
        srv_el_ratable = (StarRatingView) $(R.id.srv_el_ratable);
        tv_ment_item_edt = (ExpandableTextView) $(R.id.tv_ment_item_edt);
        tv_ment_item_edt_return = (ExpandableTextView) $(R.id.tv_ment_item_edt_return);
        ll_el = (LinearLayout) $(R.id.ll_el);
        tv_el_name_qs = (TextView) $(R.id.tv_el_name_qs);
        tv_el_time_qs = (TextView) $(R.id.tv_el_time_qs);
        srv_el_ratable_qs = (StarRatingView) $(R.id.srv_el_ratable_qs);
        tv_ment_item_edt_qs = (ExpandableTextView) $(R.id.tv_ment_item_edt_qs);
        tv_ment_item_edt_return_qs = (ExpandableTextView) $(R.id.tv_ment_item_edt_return_qs);
        ll_el_qs = (LinearLayout) $(R.id.ll_el_qs);
        rmg_el_photo = (ImageView) $(R.id.rmg_el_photo);
        rmg_el_photo_qs = (ImageView) $(R.id.rmg_el_photo_qs);
        tv_pingjia = (TextView) $(R.id.tv_pingjia);
        tv_pingjia_qs = (TextView) $(R.id.tv_pingjia_qs);
        tv_title_name = (TextView) $(R.id.tv_title_name);
        // The header title is fixed text, not taken from the server reply.
        tv_title_name.setText("我的评价");
        ll_qishou = (LinearLayout) $(R.id.ll_qishou);
        ll_evluate = (LinearLayout) $(R.id.ll_evluate);
        view_line = $(R.id.view_line);

    }

    @Override
    public void setListener() {
        // The back arrow in the title bar only closes this screen. No result is set for the
        // caller.
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //查看大图
    private void externalPicturePreview(int position, List<LocalMedia> mediaList) {
        // The list is cast to Serializable so it can travel as an extra. ArrayList, which the
        // LocalMedia fields use, meets this at runtime. The index tells the preview screen which
        // image to open first.
        Intent intent = new Intent(this, DPhotoDetailActivity.class);
        intent.putExtra("previewSelectList", (Serializable) mediaList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {

        // Both strips scroll horizontally. The adapters must exist before getData runs, because
        // its callback calls notifyDataSetChanged on them.
        rv_el_img.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Binds each file entry of the first section to a rounded thumbnail. Clicking an entry
        // opens the full-size preview at the same index.
        ShopAdapter = new CommonAdapter<storeCommentDetail2>(this, R.layout.rv_comment_fgm_item, listShop) {

            @Override
            protected void convert(ViewHolder holder, storeCommentDetail2 model, int position) {
                holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview opens only when isClickFast allows it, which keeps rapid
                        // taps from stacking several preview screens.
                        if (isClickFast()) {
                            externalPicturePreview(position, ListLocalShop);
                        }
                    }
                });
                // Corners are rounded by a radius of 14 pixels. The image is requested with
                // width=362, so the server can return a scaled thumbnail.
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCorners(14));
                Glide.with(MyUserEvaluateActivity.this)
                        .load(AppApi.url + "/common/getImage?fileId=" + model.getFileId() + "&width=362")
                        .apply(options)
                        .into((ImageView) holder.getView(R.id.img_rv_ment_item));
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the inflated item view through AutoUtils before the base class finishes
                // creating the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

        };
        rv_el_img.setAdapter(ShopAdapter);

        //骑士
        rv_el_img_qs.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Same item layout and thumbnail loading as ShopAdapter, but reads the second section's
        // list. Its click handler calls externalPicturePreview directly with ListLocalRider.
        RiderAdapter = new CommonAdapter<storeCommentDetail>(this, R.layout.rv_comment_fgm_item, listShopRider) {
            @Override
            protected void convert(ViewHolder holder, storeCommentDetail model, int position) {
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCorners(14));
                Glide.with(MyUserEvaluateActivity.this)
                        .load(AppApi.url + "/common/getImage?fileId=" + model.getFileId() + "&width=362")
                        .apply(options)
                        .into((ImageView) holder.getView(R.id.img_rv_ment_item));
                // position is the adapter index, which matches the index in ListLocalRider because
                // both lists are filled in one loop in the same order.
                holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

        // Called last, after both adapters are attached, so the network reply always finds its
        // adapters ready.
        getData();

    }

    /**
     * 获取评价列表
     */
    private void getData() {
        // The progress dialog is dismissed at the end of onSuccess or in onError, whichever
        // callback runs.
        showProgressDialog();
        AppApi.getInstance().storeOrderCommentDetail(storeId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                {
                    // Only a response whose "code" field is the string "0" is processed. Any other
                    // code leaves every view as the layout defined it, and the dialog is still
                    // dismissed below.
                    String code = GsonUtil.getFieldValue(s, "code");
                    if (code.equals("0")) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            // A missing or empty "commentMerchant" hides the whole first section
                            // and its divider line (see the else branch below).
                            String commentMerchant = GsonUtil.getFieldValue(data, "commentMerchant");
                            if (EmptyUtils.isNotEmpty(commentMerchant)) {
                                view_line.setVisibility(View.VISIBLE);
                                ll_evluate.setVisibility(View.VISIBLE);

                                // 商家
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant, "fileList"))) {
                                    // The field is read a second time to hold the raw JSON array
                                    // text. A literal "[]" counts as no images and hides the
                                    // strip.
                                    String fileList = GsonUtil.getFieldValue(commentMerchant, "fileList");
                                    if (EmptyUtils.isNotEmpty(fileList) && !fileList.equals("[]")) {
                                        // The list is emptied before refilling so the strip shows
                                        // only this response's files.
                                        if (EmptyUtils.isNotEmpty(listShop)) {
                                            listShop.clear();
                                        }
                                        rv_el_img.setVisibility(View.VISIBLE);
                                        // The list is filled before notifyDataSetChanged, so the
                                        // adapter redraws from the new contents.
                                        listShop.addAll(GsonUtil.jsonToArrayList(fileList, storeCommentDetail2.class));
                                        ShopAdapter.notifyDataSetChanged();
                                        for (storeCommentDetail2 model : listShop) {
                                            LocalMedia localMedia = new LocalMedia();
                                            // Same URL pattern as the thumbnail but without
                                            // "&width", so the preview asks for the image at its
                                            // stored size.
                                            localMedia.setPath(AppApi.url + "/common/getImage?fileId=" + model.getFileId());
                                            ListLocalShop.add(localMedia);
                                        }

                                    } else {
                                        rv_el_img.setVisibility(View.GONE);
                                    }
                                }
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant, "labelList"))) {
                                    //标签
                                    String labelList = GsonUtil.getFieldValue(commentMerchant, "labelList");
                                    // A non-empty array shows the label row. "[]" hides it, so no
                                    // empty label row appears.
                                    if (EmptyUtils.isNotEmpty(labelList) && !labelList.equals("[]")) {
                                        ll_el.setVisibility(View.VISIBLE);
                                        lableList.addAll(GsonUtil.jsonToArrayList(labelList, storelabelListDetail.class));
                                        if (EmptyUtils.isNotEmpty(lableList)) {
                                            // Builds a comma list and then drops the trailing
                                            // comma. For example, names "Tasty" and "Fast" give
                                            // "Tasty,Fast," and then "Tasty,Fast". If the list is
                                            // empty, the text is never set.
                                            String str = "";
                                            for (storelabelListDetail model : lableList) {
                                                str = str + model.getName() + ",";
                                            }
                                            if (str.endsWith(",")) {
                                                String substring = str.substring(0, str.length() - 1);
                                                tv_pingjia.setText(substring);
                                            }
                                        }
                                    } else {
                                        ll_el.setVisibility(View.GONE);
                                    }
                                }
                                // The whole object is parsed again into a bean for the typed
                                // fields (auto flag, score, type, time, texts). Images and labels
                                // above came from raw JSON fields.
                                storeCommentMerchantDetail commentMerchantDetail = GsonUtil.parseJsonToBean(commentMerchant, storeCommentMerchantDetail.class);
                                if (EmptyUtils.isNotEmpty(commentMerchantDetail)) {
                                    // isAuto is checked for emptiness first, so only a present,
                                    // true flag takes the automatic-evaluation branch. This branch
                                    // runs after the image and label handling, so its GONE
                                    // settings override what those blocks showed.
                                    if (EmptyUtils.isNotEmpty(commentMerchantDetail.isAuto()) && commentMerchantDetail.isAuto()) {
                                        tv_ment_item_edt.setVisibility(View.GONE);
                                        tv_ment_item_edt_return.setVisibility(View.GONE);
                                        rv_el_img.setVisibility(View.GONE);
                                        ll_el.setVisibility(View.GONE);
                                        // The logo is loaded at width 176 only when "storeLogo" is
                                        // present. Otherwise the ImageView keeps its layout
                                        // default.
                                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant, "storeLogo"))) {
                                            Glide.with(MyUserEvaluateActivity.this).load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(commentMerchant, "storeLogo") + "&width=176").into(rmg_el_photo);
                                        }
                                        if (EmptyUtils.isNotEmpty(commentMerchantDetail.getRankScore())) {
                                            double rankScore = Double.parseDouble(commentMerchantDetail.getRankScore());
                                            // The star view takes twice the score, truncated to an
                                            // int. For example, "4.5" becomes 9 and "4.7" becomes
                                            // 9.4, cast to 9.
                                            srv_el_ratable.setRate((int) (rankScore * 2));
                                        }
                                        // Type "0" shows the first label. Every other value shows
                                        // the second label.
                                        if (commentMerchantDetail.getType().equals("0")) {
                                            tv_el_name.setText("商家");
                                        } else {
                                            tv_el_name.setText("骑手");
                                        }
                                        // Automatic evaluations show their creation time followed
                                        // by a fixed suffix, because they carry no text to show.
                                        tv_el_time.setText(commentMerchantDetail.getCreateTime() + "·自动评价");

                                    } else {
                                        // Manual evaluation: the same logo, name and star logic as
                                        // above, plus the comment text and the reply.
                                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant, "storeLogo"))) {
                                            Glide.with(MyUserEvaluateActivity.this).load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(commentMerchant, "storeLogo") + "&width=176").into(rmg_el_photo);
                                        }
                                        if (commentMerchantDetail.getType().equals("0")) {
                                            tv_el_name.setText("商家");
                                        } else {
                                            tv_el_name.setText("骑手");
                                        }

                                        tv_el_time.setText(commentMerchantDetail.getCreateTime());
                                        // In this branch the score is parsed with no emptiness
                                        // check. A null or non-numeric rankScore makes
                                        // Double.parseDouble throw.
                                        double rankScore = Double.parseDouble(commentMerchantDetail.getRankScore());
                                        srv_el_ratable.setRate((int) (rankScore * 2));

                                        if (EmptyUtils.isNotEmpty(commentMerchantDetail.getCommentContent())) {
                                            tv_ment_item_edt.setVisibility(View.VISIBLE);
                                            // Looks up the same view as the field
                                            // tv_ment_item_edt. The text is prefixed with "" so
                                            // the value is always concatenated as a String.
                                            ExpandableTextView tvMentItemEdt = (ExpandableTextView) $(R.id.tv_ment_item_edt);
                                            tvMentItemEdt.setTextColor(Color.parseColor("#333333"));
                                            tvMentItemEdt.setContent("" + commentMerchantDetail.getCommentContent());
                                        } else {
                                            tv_ment_item_edt.setVisibility(View.GONE);
                                        }
                                        // The reply bubble is shown only when reply text exists.
                                        // Its background resource and grey colour set it apart
                                        // from the user's own text.
                                        if (EmptyUtils.isNotEmpty(commentMerchantDetail.getReplyCommentContent())) {
                                            tv_ment_item_edt_return.setVisibility(View.VISIBLE);
                                            ExpandableTextView tvMentItemEdt = (ExpandableTextView) $(R.id.tv_ment_item_edt_return);
                                            tvMentItemEdt.setBackgroundResource(R.mipmap.pingjia_bgqp2x);
                                            tvMentItemEdt.setTextColor(Color.parseColor("#666666"));
                                            tvMentItemEdt.setContent("商家回复：" + commentMerchantDetail.getReplyCommentContent());
                                        } else {
                                            tv_ment_item_edt_return.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                // When there is no first-section object, the section and the
                                // divider above it are both hidden.
                                ll_evluate.setVisibility(View.GONE);
                                view_line.setVisibility(View.GONE);
                            }

                            // The second section is processed independently of the first, so
                            // either section can appear alone.
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "commentRider"))) {
                                ll_qishou.setVisibility(View.VISIBLE);
                                String commentRider = GsonUtil.getFieldValue(data, "commentRider");
                                //骑手
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentRider, "fileList"))) {
                                    String fileList2 = GsonUtil.getFieldValue(commentRider, "fileList");
                                    // Unlike the first section, this list is appended to without
                                    // clearing, and no "[]" check is made before parsing.
                                    listShopRider.addAll(GsonUtil.jsonToArrayList(fileList2, storeCommentDetail.class));
                                    RiderAdapter.notifyDataSetChanged();
                                    for (storeCommentDetail model : listShopRider) {
                                        LocalMedia localMedia = new LocalMedia();
                                        localMedia.setPath(AppApi.url + "/common/getImage?fileId=" + model.getFileId());
                                        ListLocalRider.add(localMedia);
                                    }

                                }

                                // Strip visibility is decided after filling. If no files were
                                // added, listShopRider stays empty and the strip is hidden.
                                if (EmptyUtils.isNotEmpty(listShopRider) && !listShopRider.equals("[]")) {
                                    rv_el_img_qs.setVisibility(View.VISIBLE);
                                } else {
                                    rv_el_img_qs.setVisibility(View.GONE);
                                }

                                // Label handling mirrors the first section: a "[]" array hides
                                // ll_el_qs, and a non-empty array becomes a comma-joined line in
                                // tv_pingjia_qs.
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentRider, "labelList"))) {
                                    String labelList2 = GsonUtil.getFieldValue(commentRider, "labelList");
                                    if (EmptyUtils.isNotEmpty(labelList2) && !labelList2.equals("[]")) {
                                        ll_el_qs.setVisibility(View.VISIBLE);
                                        lableRiderList.addAll(GsonUtil.jsonToArrayList(labelList2, storelabelListDetail.class));
                                        if (EmptyUtils.isNotEmpty(lableRiderList)) {
                                            String ss = "";
                                            for (storelabelListDetail model : lableRiderList) {
                                                ss = ss + model.getName() + ",";
                                            }
                                            if (ss.endsWith(",")) {
                                                String substring2 = ss.substring(0, ss.length() - 1);
                                                tv_pingjia_qs.setText(substring2);
                                            }

                                        }
                                    } else {
                                        ll_el_qs.setVisibility(View.GONE);
                                    }

                                }
                                // The same bean class is reused for the second section's object,
                                // so its fields are read the same way.
                                storeCommentMerchantDetail commentMerchantDetailRider = GsonUtil.parseJsonToBean(commentRider, storeCommentMerchantDetail.class);
                                if (EmptyUtils.isNotEmpty(commentMerchantDetailRider)) {
                                    // The automatic branch hides the text, reply, images and
                                    // labels, overriding the visibility set by the blocks above.
                                    if (EmptyUtils.isNotEmpty(commentMerchantDetailRider.isAuto()) && commentMerchantDetailRider.isAuto()) {
                                        tv_ment_item_edt_qs.setVisibility(View.GONE);
                                        tv_ment_item_edt_return_qs.setVisibility(View.GONE);
                                        rv_el_img_qs.setVisibility(View.GONE);
                                        ll_el_qs.setVisibility(View.GONE);
                                        // The second section's picture comes from "avatarId"
                                        // rather than "storeLogo", with the same width of 176.
                                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentRider, "avatarId"))) {
                                            Glide.with(MyUserEvaluateActivity.this)
                                                    .load(AppApi.url + "/common/getImage?fileId="
                                                            + GsonUtil.getFieldValue(commentRider, "avatarId") + "&width=176")
                                                    .into(rmg_el_photo_qs);
                                        }
                                        if (EmptyUtils.isNotEmpty(commentMerchantDetailRider.getRankScore())) {
                                            double rankScore = Double.parseDouble(commentMerchantDetailRider.getRankScore());
                                            // Uses the same doubling and truncation as the first
                                            // section. For example, "3.5" gives a rate of 7.
                                            srv_el_ratable_qs.setRate((int) (rankScore * 2));
                                        }
                                        if (commentMerchantDetailRider.getType().equals("0")) {
                                            tv_el_name_qs.setText("商家");
                                        } else {
                                            tv_el_name_qs.setText("骑手");
                                        }
                                        // The suffix marks the time as an automatic evaluation,
                                        // matching the first section's wording.
                                        tv_el_time_qs.setText(commentMerchantDetailRider.getCreateTime() + "·自动评价");
                                    } else {
                                        // Manual branch: the picture, name, time and stars are
                                        // set, and then the comment and reply are shown only if
                                        // they have content.
                                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentRider, "avatarId"))) {
                                            Glide.with(MyUserEvaluateActivity.this)
                                                    .load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(commentRider, "avatarId") + "&width=176").into(rmg_el_photo_qs);
                                        }
                                        if (commentMerchantDetailRider.getType().equals("0")) {
                                            tv_el_name_qs.setText("商家");
                                        } else {
                                            tv_el_name_qs.setText("骑手");
                                        }
                                        tv_el_time_qs.setText(commentMerchantDetailRider.getCreateTime());
                                        // Parsed without the emptiness check used in the automatic
                                        // branch, as in the first section.
                                        double rankScore = Double.parseDouble(commentMerchantDetailRider.getRankScore());
                                        srv_el_ratable_qs.setRate((int) (rankScore * 2));

                                        if (EmptyUtils.isNotEmpty(commentMerchantDetailRider.getCommentContent())) {
                                            tv_ment_item_edt_qs.setVisibility(View.VISIBLE);
                                            ExpandableTextView tvMentItemEdtQs = (ExpandableTextView) $(R.id.tv_ment_item_edt_qs);
                                            tvMentItemEdtQs.setTextColor(Color.parseColor("#333333"));
                                            tvMentItemEdtQs.setContent("" + commentMerchantDetailRider.getCommentContent());
                                        } else {
                                            tv_ment_item_edt_qs.setVisibility(View.GONE);
                                        }
                                        // The reply gets the same bubble background and grey text
                                        // as the first section's reply, with a different fixed
                                        // prefix.
                                        if (EmptyUtils.isNotEmpty(commentMerchantDetailRider.getReplyCommentContent())) {
                                            tv_ment_item_edt_return_qs.setVisibility(View.VISIBLE);
                                            ExpandableTextView tvMentItemEdtQs = (ExpandableTextView) $(R.id.tv_ment_item_edt_return_qs);
                                            tvMentItemEdtQs.setTextColor(Color.parseColor("#666666"));
                                            tvMentItemEdtQs.setBackgroundResource(R.mipmap.pingjia_bgqp2x);
                                            tvMentItemEdtQs.setContent("骑手回复：" + commentMerchantDetailRider.getReplyCommentContent());
                                        } else {
                                            tv_ment_item_edt_return_qs.setVisibility(View.GONE);
                                        }

                                    }
                                }
                            } else {
                                // No "commentRider" object hides the whole second section.
                                ll_qishou.setVisibility(View.GONE);
                            }

                        }
                    }
                }
                // Runs after every branch of a processed reply, including a non-"0" code or empty
                // "data".
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The base callback runs first. A fixed network message is then shown and the
                // dialog closed, and no views are changed.
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        // Resuming here undoes the pause made in onPause, so images that were queued while the
        // screen was hidden start loading.
        super.onResume();
        //当前activity显示时恢复加载图片
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        // Pausing stops pending thumbnail and logo loads while the activity is not visible.
        super.onPause();
        //当前activity不显示时暂停加载图片
        Glide.with(this).pauseRequests();
    }
}
