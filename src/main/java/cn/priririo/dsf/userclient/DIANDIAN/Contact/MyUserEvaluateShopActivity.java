/*
 * Shows the user's own review of one order, fetched by the order id passed in the launch bundle:
 * its star rating, labels, photos and the merchant's reply. doBusiness sets up two horizontal
 * image strips and then starts two independent requests: userDetail for the current user's avatar
 * id, and storeOrderCommentDetail for the review itself. onResume repeats the review request. The
 * two callbacks can finish in either order, so they share avatarId and showUserAvatar to decide
 * which one draws the user's avatar. Tapping a thumbnail opens DPhotoDetailActivity with a
 * parallel list of full-size image paths and the tapped index.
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

public class MyUserEvaluateShopActivity extends BaseActivity {
    private ImageView img_title_return;
    private RecyclerView rv_el_img;
    private TextView tv_title_name;
    private LinearLayout ll_evluate,ll_qishou;
    private View view_line;
    //店铺评价图片
    private CommonAdapter<storeCommentDetail2> ShopAdapter;
    /**
     * Thumbnail entries for the review photos. getData clears and refills this list from
     * commentMerchant.fileList, then rebuilds ListLocalShop in the same order so that an adapter
     * position also indexes the matching preview path.
     */
    private List<storeCommentDetail2> listShop = new ArrayList<>();
    //骑手评价图片
    private RecyclerView rv_el_img_qs;
    private CommonAdapter<storeCommentDetail> RiderAdapter;
    private List<storeCommentDetail> listShopRider = new ArrayList<>();
    //标签数据
    private ArrayList<storelabelListDetail> lableList=new ArrayList<>();
    //店铺评价
    private StarRatingView srv_el_ratable;
    private TextView tv_el_name,tv_el_time,tv_pingjia;
    private ExpandableTextView tv_ment_item_edt,tv_ment_item_edt_return;
    private ImageView rmg_el_photo;
    private LinearLayout ll_el;
    //骑手评价
    private TextView tv_el_name_qs,tv_el_time_qs,tv_pingjia_qs;
    private ExpandableTextView tv_ment_item_edt_qs,tv_ment_item_edt_return_qs;
    private ImageView rmg_el_photo_qs;
    private StarRatingView srv_el_ratable_qs;
    private LinearLayout ll_el_qs;
    //接参
    private String orderId;
    //图片数据类型
    List<LocalMedia> ListLocalRider = new ArrayList<>();
    /**
     * Full-size preview paths for the review photos, built from listShop without the width
     * parameter. Its order must match listShop because the click handler passes the adapter
     * position straight through as the viewer's start index.
     */
    List<LocalMedia> ListLocalShop = new ArrayList<>();
    //用户头像id
    private String  avatarId="";
    //是否展示用户自己的头像
    private boolean showUserAvatar = false;

    @Override
    public int bindLayout() {
        return R.layout.my_evaluate_shop_aty;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            // orderId stays null when no bundle arrives; it is then passed unchecked to
            // storeOrderCommentDetail in getData.
            orderId = parms.getString("orderId");
        }
    }

    @Override
    public void initView() {
        rv_el_img = $(R.id.rv_el_img);
        rv_el_img_qs = $(R.id.rv_el_img_qs);
        img_title_return = $(R.id.img_title_return);
        tv_el_name=$(R.id.tv_el_name);
        tv_el_time=$(R.id.tv_el_time);
        srv_el_ratable=$(R.id.srv_el_ratable);
        tv_ment_item_edt=$(R.id.tv_ment_item_edt);
        tv_ment_item_edt_return=$(R.id.tv_ment_item_edt_return);
        ll_el=$(R.id.ll_el);
        tv_el_name_qs=$(R.id.tv_el_name_qs);
        tv_el_time_qs=$(R.id.tv_el_time_qs);
        srv_el_ratable_qs=$(R.id.srv_el_ratable_qs);
        tv_ment_item_edt_qs=$(R.id.tv_ment_item_edt_qs);
        tv_ment_item_edt_return_qs=$(R.id.tv_ment_item_edt_return_qs);
        ll_el_qs=$(R.id.ll_el_qs);
        rmg_el_photo=$(R.id.rmg_el_photo);
        rmg_el_photo_qs=$(R.id.rmg_el_photo_qs);
        tv_pingjia=$(R.id.tv_pingjia);
        tv_pingjia_qs=$(R.id.tv_pingjia_qs);
        tv_title_name=$(R.id.tv_title_name);
        tv_title_name.setText("评价回复");
        ll_qishou=$(R.id.ll_qishou);
        ll_evluate=$(R.id.ll_evluate);
        view_line=$(R.id.view_line);
    }

    /***********显示消息弹窗***********/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Called on the main thread through EventBus; the socket message goes to the base popup,
        // with the return button passed as the view argument.
        PopupNoticeWindowMana(msg, img_title_return);
    }

    @Override
    public void widgetClick(View view) {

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

    /*
                 *图片查看
                 */
    private void externalPicturePreview(int position, List<LocalMedia> previewSelectList) {
        // The list is cast to Serializable, which holds for the ArrayList fields passed in here.
        // position selects the starting image, so tapping the third thumbnail passes 2.
        Intent intent = new Intent(this, DPhotoDetailActivity.class);
        intent.putExtra("previewSelectList", (Serializable) previewSelectList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void doBusiness(Context mContext) {
        //店铺图谱
        rv_el_img.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        ShopAdapter = new CommonAdapter<storeCommentDetail2>(this, R.layout.rv_comment_fgm_item, listShop) {
            @Override
            protected void convert(ViewHolder holder, storeCommentDetail2 shopMentItem, final int position) {
                holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview opens only when isClickFast() returns true. The position is
                        // the bound adapter index, which lines up with ListLocalShop because both
                        // lists are filled in the same loop order.
                        if (isClickFast()) {
                            externalPicturePreview(position, ListLocalShop);
                        }

                    }
                });
                // Rounds each thumbnail's corners with a radius of 14 pixels before it is shown.
                RequestOptions options = new RequestOptions().transform(new RoundedCorners(14));

                // Thumbnails ask the server for a resized image with width=362, while the preview
                // list uses the same fileId with no width, so the viewer gets the unscaled file.
                Glide.with(MyUserEvaluateShopActivity.this).load(AppApi.url + "/common/getImage?fileId=" + shopMentItem.getFileId() + "&width=362").apply(options).into((ImageView) holder.getView(R.id.img_rv_ment_item));
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the freshly inflated item view with AutoUtils before the base adapter
                // finishes creating the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_el_img.setAdapter(ShopAdapter);
        //骑手评价图谱
        rv_el_img_qs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        // Second strip, using the same item layout, backed by listShopRider; its taps open
        // ListLocalRider in the viewer.
        RiderAdapter = new CommonAdapter<storeCommentDetail>(this, R.layout.rv_comment_fgm_item, listShopRider) {
            @Override
            protected void convert(ViewHolder holder, storeCommentDetail Item, final int position) {
                RequestOptions options = new RequestOptions().transform(new RoundedCorners(14));

                Glide.with(MyUserEvaluateShopActivity.this).load(AppApi.url + "/common/getImage?fileId=" + Item.getFileId() + "&width=362").apply(options).into((ImageView) holder.getView(R.id.img_rv_ment_item));

                holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the shop strip, this tap is not filtered through isClickFast, so
                        // each click starts the viewer.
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
        // Both requests start at once and neither waits for the other, which is why the user's
        // avatar is coordinated through avatarId and showUserAvatar rather than by call order.
        getHomeData();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Glide requests are paused in onPause and resumed here, so images stop loading while the
        // activity is in the background.
        Glide.with(this).resumeRequests();
        // Re-fetches the review on every resume. The lists are cleared before refilling, so repeat
        // fetches replace entries rather than append them.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    private void getData() {
        // The dialog is dismissed at the end of onSuccess whatever the response code, and also in
        // onError.
        showProgressDialog();
        AppApi.getInstance().storeOrderCommentDetail(orderId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code= GsonUtil.getFieldValue(s,"code");
                // Only code "0" fills the screen; any other code leaves the views unchanged.
                // Unlike getHomeData, this callback does not handle token expiry or server
                // messages.
                if(code.equals("0")){
                    String data=GsonUtil.getFieldValue(s,"data");
                    if(EmptyUtils.isNotEmpty(data)){
                        String commentMerchant=GsonUtil.getFieldValue(data,"commentMerchant");//商家评论信息
                        // When commentMerchant is empty, the whole review block and its divider
                        // line are hidden.
                        if(EmptyUtils.isNotEmpty(commentMerchant)){
                            //商家评论信息
                            view_line.setVisibility(View.VISIBLE);
                            ll_evluate.setVisibility(View.VISIBLE);
                            if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant,"fileList"))){
                                //评论图片信息
                                String fileList=GsonUtil.getFieldValue(commentMerchant,"fileList");
                                // A literal "[]" counts as no photos and hides the strip. A
                                // missing fileList field skips this block entirely and leaves the
                                // strip as it was.
                                if(EmptyUtils.isNotEmpty(fileList)&&!fileList.equals("[]")){
                                    if(EmptyUtils.isNotEmpty(listShop)){
                                        listShop.clear();
                                    }
                                    ListLocalShop.clear();
                                    rv_el_img.setVisibility(View.VISIBLE);
                                    // Refill, notify, then build preview paths: the adapter
                                    // redraws from listShop while ListLocalShop is rebuilt from
                                    // the same entries, one LocalMedia per file.
                                    listShop.addAll(GsonUtil.jsonToArrayList(fileList,storeCommentDetail2.class));
                                    ShopAdapter.notifyDataSetChanged();
                                    for (storeCommentDetail2  mentItem:listShop) {
                                        LocalMedia LocalRider = new LocalMedia();
                                        LocalRider.setPath(AppApi.url + "/common/getImage?fileId=" + mentItem.getFileId());
                                        ListLocalShop.add(LocalRider);
                                    }
                                }else{
                                    rv_el_img.setVisibility(View.GONE);
                                }
                            }

                            if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant,"labelList"))){
                                //商家标签信息
                                String labelList=GsonUtil.getFieldValue(commentMerchant,"labelList");
                                // A literal "[]" hides the label row; a missing labelList field
                                // leaves the row and its text unchanged.
                                if(EmptyUtils.isNotEmpty(labelList)&&!labelList.equals("[]")){
                                    ll_el.setVisibility(View.VISIBLE);
                                    if (EmptyUtils.isNotEmpty(lableList)) {
                                        lableList.clear();
                                    }
                                    lableList.addAll(GsonUtil.jsonToArrayList(labelList, storelabelListDetail.class));
                                    if (EmptyUtils.isNotEmpty(lableList)) {
                                        String labelName = "";
                                        for (storelabelListDetail ldl : lableList) {
                                            labelName += ldl.getName() + ",";
                                        }
                                        // For example, the names "Fast" and "Tasty" build
                                        // "Fast,Tasty,", and the trailing comma is cut to give
                                        // "Fast,Tasty". A non-empty list always produces a
                                        // trailing comma, so the text is always set.
                                        if (labelName.endsWith(",")) {
                                            labelName = labelName.substring(0, labelName.length() - 1);
                                            tv_pingjia.setText(labelName);
                                        }
                                    }
                                }else{
                                    ll_el.setVisibility(View.GONE);
                                }
                            }

                                //商家回复信息
                                storeCommentMerchantDetail mentCont = GsonUtil.parseJsonToBean(
                                        commentMerchant,storeCommentMerchantDetail.class);
                                if (EmptyUtils.isNotEmpty(mentCont)) {
                                    // An auto review hides the text, reply, photo strip and label
                                    // row, even if the steps above just showed them. It also keeps
                                    // showUserAvatar false, so a late userDetail response cannot
                                    // overwrite the avatar drawn here.
                                    if (EmptyUtils.isNotEmpty(mentCont.isAuto()) && mentCont.isAuto()) {
                                        showUserAvatar = false;
                                        tv_ment_item_edt.setVisibility(View.GONE);
                                        tv_ment_item_edt_return.setVisibility(View.GONE);
                                        rv_el_img.setVisibility(View.GONE);
                                        ll_el.setVisibility(View.GONE);
                                        //用户头像
                                        if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant,"avatarId"))){
                                           // This local avatarId shadows the field, so the avatar
                                           // comes from the comment record, not from the user
                                           // profile loaded by getHomeData.
                                           String avatarId= GsonUtil.getFieldValue(commentMerchant,"avatarId");
                                            Glide.with(MyUserEvaluateShopActivity.this).load(AppApi.url + "/common/getImage?fileId=" + avatarId + "&width=" + 176).into(rmg_el_photo);
                                        }

                                        if (EmptyUtils.isNotEmpty(mentCont.getRankScore())) {
                                            // The score is doubled and truncated to an int: "4.5"
                                            // gives 9, and "3.7" gives 7.4, which is cast to 7.
                                            srv_el_ratable.setRate((int) (2 *Double.parseDouble(mentCont.getRankScore())));}
                                        tv_el_time.setText(mentCont.getCreateTime() + "·自动评价");
                                    }else{
                                        //用户头像
                                        showUserAvatar = true;
                                        if (EmptyUtils.isNotEmpty(avatarId)) {
                                            Glide.with(MyUserEvaluateShopActivity.this).load(AppApi.url + "/common/getImage?fileId=" + avatarId + "&width=" + 176).into(rmg_el_photo);
                                        } else {
                                            Glide.with(MyUserEvaluateShopActivity.this).load(R.mipmap.user_defult_photo).into(rmg_el_photo);
                                        }
                                        //商家头像
                                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(commentMerchant,"storeLogo"))) {
                                            // The merchant's logo goes into the second header slot
                                            // at width 176, the same size used for the user's
                                            // avatar.
                                            Glide.with(MyUserEvaluateShopActivity.this).load(AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(commentMerchant,"storeLogo") + "&width=" + 176).into(rmg_el_photo_qs);
                                        }
                                        // The store name is read from the top-level data object,
                                        // not from commentMerchant.
                                        tv_el_name_qs.setText(GsonUtil.getFieldValue(data,"storeName"));
                                        tv_el_time_qs.setText(mentCont.getReplyCommentContentDate());
                                        //用户评值
                                        tv_el_time.setText(mentCont.getCreateTime());
                                        // Same doubling as the auto branch: a score of "5" becomes
                                        // 10.
                                        srv_el_ratable.setRate((int) (2 * Double.parseDouble(mentCont.getRankScore()))); //展示评论星星数量
                                        if (EmptyUtils.isNotEmpty(mentCont.getCommentContent())) {
                                            tv_ment_item_edt.setVisibility(View.VISIBLE);
                                            // Looks up the same view that tv_ment_item_edt already
                                            // holds, then applies dark text before setting the
                                            // review content.
                                            ExpandableTextView shopMent = $(R.id.tv_ment_item_edt);
                                            shopMent.setTextColor(Color.parseColor("#333333"));
                                            shopMent.setContent(mentCont.getCommentContent() + "");
                                        } else {
                                            tv_ment_item_edt.setVisibility(View.GONE);
                                        }
                                        //商家评值
                                        if (EmptyUtils.isNotEmpty(mentCont.getReplyCommentContent())) {
                                            tv_ment_item_edt_return.setVisibility(View.VISIBLE);
                                            ExpandableTextView shopMentRequest = $(R.id.tv_ment_item_edt_return);
                                            shopMentRequest.setBackgroundResource(R.mipmap.pingjia_bgqp2x);
                                            shopMentRequest.setTextColor(Color.parseColor("#666666"));
                                            // The reply is shown with a fixed prefix in front of
                                            // it, on the speech-bubble background set above.
                                            shopMentRequest.setContent("商家回复：" + mentCont.getReplyCommentContent());
                                        } else {
                                            tv_ment_item_edt_return.setVisibility(View.GONE);
                                        }
                                    }
                                }

                        }else{
                            ll_evluate.setVisibility(View.GONE);
                            view_line.setVisibility(View.GONE);
                        }
                    }
                }
                // Reached after every view update. A code other than "0", or an empty data field,
                // also ends here with no visible change.
                dismissProgressDialog();
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();

            }
        });
    }
    /**
     * Fetches the logged-in user's profile; only its avatar id is used, stored in avatarId for
     * getData and drawn directly when getData has already chosen the user-written branch.
     */
    private void getHomeData(){
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code= GsonUtil.getFieldValue(s,"code");
                if(code.equals("0")){
                    String data=GsonUtil.getFieldValue(s,"data");
                    if(EmptyUtils.isNotEmpty(data)){
                        //用户头像
                        if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data,"avatarId"))){
                             // The id is always stored, so a later getData call can use it even if
                             // nothing is drawn now.
                             avatarId= GsonUtil.getFieldValue(data,"avatarId");
                             if (showUserAvatar) {
                                 GlideLoadUtils.getInstance().glideLoad(MyUserEvaluateShopActivity.this, AppApi.url + "/common/getImage?fileId=" + avatarId + "&width=" + 176, rmg_el_photo);
                             }
                        }else{
                            // Resetting to "" makes getData fall back to the default user photo.
                            avatarId="";
                        }
                    }

                }else if(code.equals(AppApi.tokenDespire)){
                    // An expired-token code leads to ExitLogin instead of a message.
                    ExitLogin();
                }else if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg"))){
                    // Any other non-zero code shows the server's msg text, if one is present.
                    showToast(GsonUtil.getFieldValue(s,"msg"));
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Network failure only shows a toast; no progress dialog was opened for this
                // request, so none is dismissed.
                showToast(KeyParams.NotWork);
            }
        });
    }
}
