/*
 * Shows one rider's profile and a paged list of customer comments about that rider. initParms
 * takes the workerId, initView binds the views, and doBusiness sets up two adapters before calling
 * getData for page 1. Each getData response fills the header (tag counts, name, avatar, tip, order
 * count and star rating) and appends one page of comments. A scroll listener on the
 * NestedScrollView asks for the next page when the bottom is reached, guarded by isLoading and by
 * page <= totalPage. The call button asks for phone permissions and opens a popup using the rider
 * id taken from the last response.
 */
package cn.priririo.dsf.userclient.Shop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPhotoDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopCallPhone;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.findstoreOrderCommentListForMerchant;
import cn.priririo.dsf.userclient.Shop.Bean.statisticVOList;
import cn.priririo.dsf.userclient.Shop.Bean.workerRider;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class RiderInfoActivity extends BaseActivity {
    /**
     * Rider id read from the start bundle and sent with every page request; stays null when the
     * bundle is empty.
     */
    private String workerId;
    private ImageView img_title_return;
    private TextView tv_main_name;
    private TextView tv_main_score;
    private StarRatingView main_srv_ratable;
    private TextView tv_main_number;
    private TextView tv_tip;
    RelativeLayout rl_tip;
    private ImageView img_main_photo;
    CommonAdapter<findstoreOrderCommentListForMerchant> mAdapter_info ;
    private RecyclerView rv_rider_item ;
    private NestedScrollView ns_rider_info ;
    private SmartRefreshLayout sr_refreshlayout_rider;
    /**
     * Next page to request; starts at 1 and is only advanced after a response carries a non-empty
     * list.
     */
    private int page = 1;
    private ArrayList<findstoreOrderCommentListForMerchant> listInfo = new ArrayList<>();
    /**
     * Total page count from the last response; 0 until the first response, so the scroll listener
     * cannot start a second page before then.
     */
    private int totalPage = 0;
    private CommonAdapter<statisticVOList> riderAdapter;
    private List<statisticVOList> listVO = new ArrayList<>();
    private LinearLayout ll_comment_fgm_noinfo;
    /**
     * Shared preview list, rebuilt from scratch on each image click before it is handed to the
     * preview screen.
     */
    List<LocalMedia> ListLocalImg = new ArrayList<>();
    private RecyclerView rv_rider_list_info;
    /**
     * Computed once in doBusiness; comment thumbnails are loaded only while it is true.
     */
    private boolean isMainThread;
    private ImageView img_main_call_phone;
    /**
     * Rider id from the response's workerRider object; empty until the first successful response,
     * so an early tap on call passes an empty id to the popup.
     */
    private String workerRiderId = "";
    /**
     * True from the start of a request until its success or error callback, so scroll events
     * during a request start no duplicate load.
     */
    private boolean isLoading = false;

    @Override
    public void initParms(Bundle parms) {
        // Without a bundle, workerId is left null and the request still goes out with it.
        if (EmptyUtils.isNotEmpty(parms)) {
            workerId = parms.getString("workerId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.rider_info_aty;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        rv_rider_item = $(R.id.rv_rider_item);
        rv_rider_list_info = $(R.id.rv_rider_list_info);
        img_main_photo = $(R.id.img_main_photo);
        tv_main_name = $(R.id.tv_main_name);
        tv_main_score = $(R.id.tv_main_score);
        main_srv_ratable = $(R.id.main_srv_ratable);
        tv_main_number = $(R.id.tv_main_number);
        img_main_call_phone = $(R.id.img_main_call_phone);
        img_title_return = $(R.id.img_title_return);
        ll_comment_fgm_noinfo = $(R.id.ll_comment_fgm_noinfo);
        tv_tip = $(R.id.tv_tip);
        rl_tip = $(R.id.rl_tip);
        ns_rider_info = $(R.id.ns_rider_info);
        sr_refreshlayout_rider = $(R.id.sr_refreshlayout_rider);
        // Pull-to-refresh is off; the footer is only used to show the no-more-data state, while
        // paging itself is driven by the scroll listener.
        sr_refreshlayout_rider.setRefreshFooter(new ClassicsFooter(RiderInfoActivity.this));
        sr_refreshlayout_rider.setEnableRefresh(false);
    }

    @Override
    public void setListener() {
        // Runs on every scroll change of the scroll view, so the bottom check below must be cheap
        // and guarded.
        ns_rider_info.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                //获取内部的高度  并且判断 是否滑动到底部
                if((ns_rider_info.getChildAt(ns_rider_info.getChildCount() - 1).getBottom()-(ns_rider_info.getHeight()+ ns_rider_info.getScrollY()))==0){
                    if (isLoading) {
                        return;
                    }
                    // Once page passes totalPage, every page has been loaded and only the footer
                    // state changes.
                    if (page<=totalPage) {
                        //加载更多
                        getData();
                    } else {
                        sr_refreshlayout_rider.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });

        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_main_call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission request and popup run in the same tap; the popup is shown without
                // waiting for the permission result.
                if (isClickFast()) {
                    requestPermission();
                    new PopCallPhone(RiderInfoActivity.this, workerRiderId, "rider").show(img_main_call_phone);
                }

            }
        });
    }
    //申请权限
    public void requestPermission() {
        // Both go in one request: a second request while the first is pending is refused.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 1002);
        }
    }
    @Override
    public void doBusiness(Context mContext) {
        // Records whether setup runs on the main looper; the image adapter checks this flag before
        // each Glide load.
        isMainThread = (Looper.myLooper() == Looper.getMainLooper());
        // Adapters must exist before getData, because its callback calls notifyDataSetChanged on
        // both.
        initRV();
        getData();
    }

    @Override
    public void widgetClick(View view) {

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Glide requests are paused while the screen is in the background and resumed in onResume.
        Glide.with(this).pauseRequests();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
    }
    private void initRV() {
        // Tags are laid out in a wrapping flow rather than one row or column.
        rv_rider_item.setLayoutManager(new FlowLayoutManager(this,false));
        riderAdapter = new CommonAdapter<statisticVOList>(RiderInfoActivity.this, R.layout.rv_comment_item, listVO) {
            @Override
            protected void convert(ViewHolder holder, statisticVOList rvListBean, int position) {
                // Tag name and count are joined with no separator; e.g. name "准时" and value "3"
                // show as "准时3".
                holder.setText(R.id.tv_item_info, rvListBean.getCommentTagsName() + rvListBean.getValue());
            }

        };
        rv_rider_item.setAdapter(riderAdapter);

        rv_rider_list_info.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter_info = new CommonAdapter<findstoreOrderCommentListForMerchant>(RiderInfoActivity.this,
                R.layout.rv_comment_item_list, listInfo) {
            @Override
            protected void convert(ViewHolder holder, findstoreOrderCommentListForMerchant rvListBean, int position) {
                // The label depends only on isAuto: automatic comments and user comments get
                // different texts.
                if (rvListBean.isAuto()) {
                    holder.setText(R.id.tv_comment, "自动评价");
                } else {
                    holder.setText(R.id.tv_comment, "用户评价");
                }
                StarRatingView ratebarspeopleand = holder.getView(R.id.start_comment_item);
                // The score is scaled to half-star units; e.g. "4.5" becomes rate 9. A null or
                // non-numeric score makes parseDouble throw.
                ratebarspeopleand.setRate((int) (Double.parseDouble(rvListBean.getRankScore()) * 2));
                holder.setText(R.id.tv_comment_time, rvListBean.getCreateTime());
                if (EmptyUtils.isNotEmpty(rvListBean.getCommentContent())) {
                    holder.setVisible(R.id.tv_ment_item_edt, true);
                    ExpandableTextView expandableTextView = holder.getView(R.id.tv_ment_item_edt);
                    expandableTextView.setTextColor(Color.parseColor("#333333"));
                    expandableTextView.setContent(rvListBean.getCommentContent() + "");
                } else {
                    holder.setVisible(R.id.tv_ment_item_edt, false);
                }
                if (EmptyUtils.isNotEmpty(rvListBean.getReplyCommentContent())) {
                    holder.setVisible(R.id.edt_comment_item_edt, true);
                    ExpandableTextView expandableTextView = holder.getView(R.id.edt_comment_item_edt);
                    expandableTextView.setBackgroundResource(R.mipmap.pingjia_bgqp2x);
                    expandableTextView.setTextColor(Color.parseColor("#666666"));
                    expandableTextView.setContent("骑手回复：" + rvListBean.getReplyCommentContent());
                } else {
                    holder.setVisible(R.id.edt_comment_item_edt, false);
                }

                // Reads the item from listInfo by position, which is the same element passed in as
                // rvListBean.
                if (listInfo.get(position).getFileList() != null && listInfo.get(position).getFileList().size() > 0) {
                    holder.setVisible(R.id.rv_ment_list_data, true);
                    RecyclerView rv_ment_list_data = holder.getView(R.id.rv_ment_list_data);
                    rv_ment_list_data.setLayoutManager(new LinearLayoutManager(RiderInfoActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    List<findstoreOrderCommentListForMerchant.fileList> fileListinfo = listInfo.get(position).getFileList();
                    // A fresh inner adapter is built on every bind of the row, over that comment's
                    // own file list.
                    CommonAdapter fileApter = new CommonAdapter<findstoreOrderCommentListForMerchant.fileList>(RiderInfoActivity.this,
                            R.layout.rv_comment_fgm_item, fileListinfo) {
                        @Override
                        protected void convert(ViewHolder holder, findstoreOrderCommentListForMerchant.fileList fileList, int position1) {
                            holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The preview list is cleared and refilled with every image of
                                    // the clicked comment, so position1 picks the tapped image
                                    // inside it.
                                    if (EmptyUtils.isNotEmpty(ListLocalImg)) {
                                        ListLocalImg.clear();
                                    }
                                    for (findstoreOrderCommentListForMerchant.fileList fileList : listInfo.get(position).getFileList()) {
                                        LocalMedia localMedia = new LocalMedia();
                                        // Preview URLs carry no width parameter, unlike the
                                        // 362-wide thumbnail URL below.
                                        localMedia.setPath(AppApi.url + "/common/getImage?" + "fileId=" + fileList.getFileId());
                                        ListLocalImg.add(localMedia);
                                    }
                                    // The preview opens only for a logged-in user and only when
                                    // the click is not too fast.
                                    if (isLogin()) {
                                        if (isClickFast()) {//方法防重复点击
                                            externalPicturePreview(position1, ListLocalImg);
                                        }
                                    }
                                }
                            });
                            // Thumbnails load only while the activity is not finishing and setup
                            // ran on the main thread; otherwise every Glide request of this
                            // activity is paused instead.
                            if (!isFinishing() && isMainThread) {
                                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(14));
                                Glide.with(RiderInfoActivity.this).load(AppApi.url + "/common/getImage?" + "fileId=" + fileList.getFileId() + "&width=362").apply(requestOptions).into((ImageView) holder.getView(R.id.img_rv_ment_item));
                            } else {
                                Glide.with(RiderInfoActivity.this).pauseRequests();
                            }
                        }
                    };
                    // Nested scrolling is off so the horizontal image row does not take scroll
                    // gestures from the outer NestedScrollView.
                    rv_ment_list_data.setNestedScrollingEnabled(false);
                    rv_ment_list_data.setAdapter(fileApter);
                } else {
                    holder.setVisible(R.id.rv_ment_list_data, false);
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Item views are scaled by AutoUtils before the base adapter's own setup runs.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

        };
        rv_rider_list_info.setAdapter(mAdapter_info);
    }

    private void externalPicturePreview(int position, List<LocalMedia> listLocalImg) {
        Intent intent = new Intent(RiderInfoActivity.this, DPhotoDetailActivity.class);
        // The shared ArrayList is put into the intent as a whole, together with the index of the
        // image to show first.
        intent.putExtra("previewSelectList", (Serializable) listLocalImg);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void getData() {
        // Set before the request so the scroll listener ignores the bottom until a callback clears
        // it.
        isLoading = true;
        AppApi.getInstance().findstoreOrderCommentListForRider(page, workerId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                isLoading = false;
                // Only code "0" is handled; any other code changes nothing on screen apart from
                // clearing isLoading.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "statisticVOList"))) {

                            String statisticVOList = GsonUtil.getFieldValue(data, "statisticVOList");
                            // Old tags are dropped only when new tags exist; with "[]" the old
                            // list stays, and the addAll below adds nothing.
                            if (EmptyUtils.isNotEmpty(listVO)) {
                                if (!statisticVOList.equals("[]")) {
                                    listVO.clear();
                                }
                            }
                            if (EmptyUtils.isNotEmpty(statisticVOList)) {
                                rv_rider_item.setVisibility(View.VISIBLE);
                                listVO.addAll(GsonUtil.jsonToArrayList(statisticVOList, statisticVOList.class));
                                riderAdapter.notifyDataSetChanged();
                            } else {
                                rv_rider_item.setVisibility(View.GONE);
                            }
                        }

                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "workerRider"))) {
                            String workerRider = GsonUtil.getFieldValue(data, "workerRider");
                            if (EmptyUtils.isNotEmpty(workerRider)) {
                                // An empty JSON array is skipped, so the header keeps its earlier
                                // values.
                                if (!workerRider.equals("[]")) {
                                    workerRider workerRider1 = GsonUtil.parseJsonToBean(workerRider, workerRider.class);
                                    // Stored for the call button, which passes it to the popup.
                                    workerRiderId = workerRider1.getId();
                                    if (EmptyUtils.isNotEmpty(workerRider1.getTips())) {
                                        tv_tip.setText(workerRider1.getTips());
                                        rl_tip.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_tip.setVisibility(View.GONE);
                                    }
                                    if (EmptyUtils.isNotEmpty(workerRider1.getAvatarId())) {
                                        Glide.with(RiderInfoActivity.this).load(AppApi.url + "/common/getImage?" + "fileId=" + workerRider1.getAvatarId() + "&width=320").into((ImageView) findViewById(R.id.img_main_photo));
                                    } else {
                                        Glide.with(RiderInfoActivity.this).load(R.mipmap.dicon_img_loading).into((ImageView) findViewById(R.id.img_main_photo));
                                    }

                                    // Each header field is set only when the response has a value,
                                    // so missing fields keep their layout text.
                                    if (EmptyUtils.isNotEmpty(workerRider1.getReceiveNum())) {
                                        tv_main_number.setText("接单量" + workerRider1.getReceiveNum());
                                    }
                                    if (EmptyUtils.isNotEmpty(workerRider1.getUserName())) {
                                        tv_main_name.setText(workerRider1.getUserName());
                                    }
                                    if (EmptyUtils.isNotEmpty(workerRider1.getRiderAvgScore())) {
                                        tv_main_score.setText(workerRider1.getRiderAvgScore());
                                    }
                                    if (EmptyUtils.isNotEmpty(workerRider1.getRiderAvgScore())) {
                                        String riderAvgScore = workerRider1.getRiderAvgScore();
                                        // Whole-number scores map straight to even rates; e.g.
                                        // "4.0" gives rate 8.
                                        if (riderAvgScore.equals("1.0") || riderAvgScore.equals("2.0") || riderAvgScore.equals("3.0") || riderAvgScore.equals("4.0") || riderAvgScore.equals("5.0")) {
                                            main_srv_ratable.setRate((int) (Double.parseDouble(riderAvgScore) * 2));
                                        } else {
                                            // Other scores go through DisplayUtil.star_Number;
                                            // only the four half values below set a rate, and any
                                            // other result leaves the stars as they were.
                                            switch (DisplayUtil.star_Number(riderAvgScore)) {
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
                                    }
                                }
                            }
                        }
                        // Re-read on each response; parseInt throws if totalPage is missing or not
                        // a number.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        // With totalPage 0, page 1 is greater than totalPage, so the empty-state
                        // view is shown instead of the list.
                        if (page <= totalPage) {
                            ll_comment_fgm_noinfo.setVisibility(View.GONE);
                            sr_refreshlayout_rider.setVisibility(View.VISIBLE);
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "list"))) {
                                String statisticVOList = GsonUtil.getFieldValue(data, "list");
                                if (EmptyUtils.isNotEmpty(statisticVOList)) {
                                    if (!statisticVOList.equals("[]")) {
                                        // Pages are appended, never replaced, because listInfo is
                                        // never cleared in this class.
                                        listInfo.addAll(GsonUtil.jsonToArrayList(statisticVOList, findstoreOrderCommentListForMerchant.class));
                                        rv_rider_list_info.setVisibility(View.VISIBLE);
                                        mAdapter_info.notifyDataSetChanged();
                                        // The next page is the server's page plus one; e.g. server
                                        // page 2 means page 3 is asked for next.
                                        page = Integer.parseInt(GsonUtil.getFieldValue(data, "page")) + 1;
                                    } else {
                                        // An empty page hides the whole comment area, including
                                        // comments loaded from earlier pages.
                                        sr_refreshlayout_rider.setVisibility(View.GONE);
                                        rv_rider_list_info.setVisibility(View.GONE);
                                        ll_comment_fgm_noinfo.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            // The tag list is hidden here too, even though it may have been filled
                            // from this same response.
                            sr_refreshlayout_rider.setVisibility(View.GONE);
                            rv_rider_item.setVisibility(View.GONE);
                            rv_rider_list_info.setVisibility(View.GONE);
                            ll_comment_fgm_noinfo.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Cleared on failure so the next scroll to the bottom asks for the same page
                // again, since page was not advanced.
                isLoading = false;
                showToast(KeyParams.NotWork);
            }
        });
    }

}
