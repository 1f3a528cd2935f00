/*
 * Shows a shop's reviews: an average score with stars, a flow of tag counts, and a paged list of
 * review cards with reply text and photo thumbnails. onActivityCreated finds the views, builds
 * both adapters over listInfo and listVO, then fetches page one. Later pages load when the scroll
 * view reaches its exact bottom. getData is the only writer of listInfo, listVO, page and
 * totalPage, and the isLoading flag keeps one request in flight at a time. Tapping a thumbnail
 * refills the shared ListLocalImg buffer from that review's files and opens the full-size preview.
 */
package cn.priririo.dsf.userclient.Shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseFragment;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPhotoDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.findstoreOrderCommentListForMerchant;
import cn.priririo.dsf.userclient.Shop.Bean.statisticVOList;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;
import cn.priririo.dsf.userclient.Util.ToastUtil;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//店铺评论Fragment
public class CommentFragment extends BaseFragment {
    /**
     * Inflated root, kept so initView can look up its children.
     */
    private View view;
    private RecyclerView rv_commnet_list;
    private StarRatingView start_comment;
    /**
     * Reviews from every loaded page, appended in order. No code here clears it, and the card
     * adapter binds by position straight from it.
     */
    private ArrayList<findstoreOrderCommentListForMerchant> listInfo = new ArrayList<>();
    private TextView tv_score;
    private RecyclerView rv_comment_listinfo;//评论列表
    /**
     * listVO is only cleared and refilled in place, so this adapter keeps the same list object it
     * was given at creation.
     */
    CommonAdapter<statisticVOList> mAdapter;
    CommonAdapter<findstoreOrderCommentListForMerchant> mAdapter_info;
    /**
     * Page count from the last response. It is 0 until the first response arrives, so a scroll to
     * the bottom before then reports no more data.
     */
    private int totalPage = 0;
    /**
     * Next 1-based page to request, set from the page the server echoes back plus one.
     */
    private int page = 1;
    /**
     * True while a request is out. getData returns early while it is set, and both callbacks clear
     * it.
     */
    private boolean isLoading = false;
    private String shopid = "";
    private List<statisticVOList> listVO = new ArrayList<>();
    private SmartRefreshLayout refreshlayout_comment;
    private NestedScrollView ns_comment_fgm;
    /**
     * Reusable buffer of full-size image entries for the preview screen, refilled on each
     * thumbnail tap.
     */
    List<LocalMedia> ListLocalImg = new ArrayList<>();
    private LinearLayout ll_comment_fgm_noinfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ui_commet_fragment, container, false);
        AutoUtils.auto(view);
        Bundle arguments = getArguments();
        // getArguments() returns null when the fragment was created without a Bundle, so the
        // creator must supply one. A missing key leaves shopid null.
        shopid = arguments.getString("shopid");
        return view;
    }


    /**
     * Socket messages are delivered on the main thread and passed to the base-class helper, with
     * tv_score as the view argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, tv_score);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //初始化view
        initView();
        ///初始化数据
        initData();
        //请求数据
        getData();
    }

    /**
     * Builds the two adapters on views found by initView, which must run first.
     */
    private void initData() {
        //热门标签
        rv_commnet_list.setLayoutManager(new FlowLayoutManager(getActivity(), false));
        mAdapter = new CommonAdapter<statisticVOList>(getActivity(), R.layout.rv_comment_item, listVO) {
            @Override
            protected void convert(ViewHolder holder, statisticVOList orderListDpNew, int position) {
                // Tag name and value are joined with no separator between them.
                holder.setText(R.id.tv_item_info, orderListDpNew.getCommentTagsName() + orderListDpNew.getValue());
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_commnet_list.setAdapter(mAdapter);
        rv_comment_listinfo.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Review cards bind straight from listInfo, so appending to it and calling
        // notifyDataSetChanged is how new pages appear.
        mAdapter_info = new CommonAdapter<findstoreOrderCommentListForMerchant>(getActivity(), R.layout.rv_comment_item_list, listInfo) {
            @Override
            protected void convert(ViewHolder holder, findstoreOrderCommentListForMerchant _findstoreOrderCommentListForMerchant, int position) {
                //自动评价或用户评价
                if (_findstoreOrderCommentListForMerchant.isAuto()) {
                    // An auto review hides content, images and reply up front, but the checks
                    // further down set those same three views again from the data, so the later
                    // checks decide what finally shows.
                    holder.setText(R.id.tv_comment, "自动评价");
                    holder.setVisible(R.id.tv_ment_item_edt, false);
                    holder.setVisible(R.id.rv_ment_list_data, false);
                    holder.setVisible(R.id.edt_comment_item_edt, false);
                } else {
                    holder.setText(R.id.tv_comment, "用户评价");
                    holder.setVisible(R.id.tv_ment_item_edt, true);
                    holder.setVisible(R.id.rv_ment_list_data, true);
                    holder.setVisible(R.id.edt_comment_item_edt, true);
                }
                //星级评分
                String score = _findstoreOrderCommentListForMerchant.getRankScore();
                //2星代表1.0星
                StarRatingView star_item = (StarRatingView) holder.getView(R.id.start_comment_item);
                // Stars take half steps, so the score is doubled and truncated: "3.5" gives 7, and
                // "4.2" gives 8.4, then 8. rankScore must parse as a number; null throws
                // NullPointerException and other text throws NumberFormatException.
                star_item.setRate((int) (Double.parseDouble(score) * 2));
                //评论时间
                holder.setText(R.id.tv_comment_time, _findstoreOrderCommentListForMerchant.getCreateTime());
                // Empty content hides the text even on a user review, overriding the visibility
                // set above.
                if (EmptyUtils.isNotEmpty(_findstoreOrderCommentListForMerchant.getCommentContent())) {
                    holder.setVisible(R.id.tv_ment_item_edt, true);
                    ExpandableTextView expandableTextView = (ExpandableTextView) holder.getView(R.id.tv_ment_item_edt);
                    expandableTextView.setTextColor(Color.parseColor("#333333"));
                    expandableTextView.setContent("" + _findstoreOrderCommentListForMerchant.getCommentContent());
                } else {
                    holder.setVisible(R.id.tv_ment_item_edt, false);
                }
                //商家回复
                if (EmptyUtils.isNotEmpty(_findstoreOrderCommentListForMerchant.getReplyCommentContent())) {
                    holder.setVisible(R.id.edt_comment_item_edt, true);
                    ExpandableTextView edt_comment_item_edt = (ExpandableTextView) holder.getView(R.id.edt_comment_item_edt);
                    edt_comment_item_edt.setBackgroundResource(R.mipmap.pingjia_bgqp2x);
                    edt_comment_item_edt.setTextColor(Color.parseColor("#666666"));
                    // The reply is prefixed with a fixed label and drawn on its own background
                    // image.
                    edt_comment_item_edt.setContent("商家回复：" + _findstoreOrderCommentListForMerchant.getReplyCommentContent());
                } else {
                    holder.setVisible(R.id.edt_comment_item_edt, false);
                }
                // Reads the file list through listInfo at the bound position, which is the same
                // object as the item argument. The file list must not be null.
                if (listInfo.get(position).getFileList().size() > 0) {
                    holder.setVisible(R.id.rv_ment_list_data, true);
                    RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_ment_list_data);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                    // A new horizontal adapter is built on every bind, so a recycled card never
                    // keeps the previous review's images.
                    CommonAdapter<findstoreOrderCommentListForMerchant.fileList> mAdapter1 = new CommonAdapter<findstoreOrderCommentListForMerchant.fileList>(getActivity(), R.layout.rv_comment_fgm_item, listInfo.get(position).getFileList()) {
                        @Override
                        protected void convert(ViewHolder holder, findstoreOrderCommentListForMerchant.fileList _fileList, int index) {
                            // The listener captures the outer position at bind time, to find this
                            // review's full file list when tapped.
                            holder.setOnClickListener(R.id.img_rv_ment_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //图片预览
                                    if (EmptyUtils.isNotEmpty(ListLocalImg)) {
                                        // The shared buffer is emptied before the refill, so it
                                        // holds only this review's images.
                                        ListLocalImg.clear();
                                    }
                                    for (findstoreOrderCommentListForMerchant.fileList fileUrl : listInfo.get(position).getFileList()) {
                                        LocalMedia localImg = new LocalMedia();
                                        // Preview entries use the image URL without the width
                                        // parameter that the thumbnail adds.
                                        localImg.setPath(AppApi.url + "/common/getImage?fileId=" + fileUrl.getFileId());
                                        ListLocalImg.add(localImg);
                                    }
                                    // index is the tapped image's place in this review's files,
                                    // which matches its place in the rebuilt buffer.
                                    externalPicturePreview(index, ListLocalImg);
                                }
                            });
                            RequestOptions options = new RequestOptions()
                                    .transform(new RoundedCorners(14));
                            // Thumbnails request a 362-wide image and draw it with 14px rounded
                            // corners.
                            Glide.with(getActivity())
                                    .load(AppApi.url + "/common/getImage?fileId=" + _fileList.getFileId() + "&width=362") // 预览图
                                    .apply(options)
                                    .into((ImageView) holder.getView(R.id.img_rv_ment_item));

                        }
                    };
                    // Turns off nested scrolling, so this inner list does not pass its scrolls on
                    // to the outer NestedScrollView.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(mAdapter1);
                } else {
                    holder.setVisible(R.id.rv_ment_list_data, false);
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        rv_comment_listinfo.setAdapter(mAdapter_info);
    }

    //图片大图预览
    private void externalPicturePreview(int position, List<LocalMedia> images) {
        // Images and start index go to DPhotoDetailActivity under the keys previewSelectList and
        // position, with the list passed as Serializable.
        Intent intent = new Intent(getActivity(), DPhotoDetailActivity.class);
        intent.putExtra("previewSelectList", (Serializable) images);//预览图片
        intent.putExtra("position", position);//当前预览图片位置
        startActivity(intent);
    }

    private void initView() {
        refreshlayout_comment = (SmartRefreshLayout) view.findViewById(R.id.refreshlayout_comment);
        // The footer only shows load-more state. Pull-to-refresh is off, and paging is driven by
        // the scroll listener below.
        refreshlayout_comment.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshlayout_comment.setEnableRefresh(false);
        rv_commnet_list = (RecyclerView) view.findViewById(R.id.rv_commnet_list);
        rv_comment_listinfo = (RecyclerView) view.findViewById(R.id.rv_comment_listinfo);
        ll_comment_fgm_noinfo = (LinearLayout) view.findViewById(R.id.ll_comment_fgm_noinfo);
        start_comment = (StarRatingView) view.findViewById(R.id.start_comment_score);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        ns_comment_fgm = (NestedScrollView) view.findViewById(R.id.ns_comment_fgm);
        ns_comment_fgm.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The last child's bottom minus the visible bottom edge is 0 only at the exact
                // end. For example, bottom 2400, height 1800 and scrollY 600 give 0, and the
                // listener fires.
                View childAt = ns_comment_fgm.getChildAt(ns_comment_fgm.getChildCount() - 1);
                if (childAt.getBottom() - (ns_comment_fgm.getHeight() + ns_comment_fgm.getScrollY()) == 0) {
                    // page past totalPage means every page has loaded. The listener can fire
                    // repeatedly at the bottom, and getData's isLoading check drops the repeats.
                    if (page <= totalPage) {
                        getData();
                    } else {
                        refreshlayout_comment.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });


    }

    private void getData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The response's data object carries totalPage, page, list, statisticVOList and
        // merchantAvgScore, each read as a string by field name.
        AppApi.getInstance().findstoreOrderCommentListForMerchant(shopid, page, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Cleared before any parsing, so a later scroll can request again even if the
                // parsing below throws.
                isLoading = false;
                // Any code other than "0" leaves the screen as it was.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // totalPage must be an integer string. A value of 0 on the first load
                        // sends control to the else branch and the empty view.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        if (page <= totalPage) {
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "list"))) {
                                String datas = GsonUtil.getFieldValue(data, "list");
                                if (EmptyUtils.isNotEmpty(datas)) {
                                    // New reviews are appended, not replaced, so pages accumulate.
                                    listInfo.addAll(GsonUtil.jsonToArrayList(datas, findstoreOrderCommentListForMerchant.class));
                                    mAdapter_info.notifyDataSetChanged();
                                    if (EmptyUtils.isEmpty(listInfo) || listInfo.equals("[]")) {
                                        rv_comment_listinfo.setVisibility(View.GONE);
                                        ll_comment_fgm_noinfo.setVisibility(View.VISIBLE);
                                        refreshlayout_comment.setVisibility(View.GONE);
                                    } else {
                                        refreshlayout_comment.setVisibility(View.VISIBLE);
                                        rv_comment_listinfo.setVisibility(View.VISIBLE);
                                        ll_comment_fgm_noinfo.setVisibility(View.GONE);
                                    }
                                    // The next page is the server's page plus one. A response for
                                    // page 2 sets page to 3, and with totalPage 2 the next bottom
                                    // scroll shows no more data.
                                    page = Integer.parseInt(GsonUtil.getFieldValue(data, "page")) + 1;
                                }
                            } else {
                                // An empty list field hides the whole review list and shows the
                                // empty view, even if earlier pages had loaded.
                                refreshlayout_comment.setVisibility(View.GONE);
                                rv_comment_listinfo.setVisibility(View.GONE);
                                ll_comment_fgm_noinfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Past the last page the list is left as it is, unless nothing has
                            // loaded at all.
                            if (EmptyUtils.isEmpty(listInfo) || listInfo.equals("[]") || listInfo.equals("[ ]")) {
                                rv_comment_listinfo.setVisibility(View.GONE);
                                ll_comment_fgm_noinfo.setVisibility(View.VISIBLE);
                                refreshlayout_comment.setVisibility(View.GONE);
                            }
                        }
                        // Tags are replaced, not appended, on every successful response, including
                        // ones past the last page.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "statisticVOList"))) {
                            String content = GsonUtil.getFieldValue(data, "statisticVOList");
                            if (EmptyUtils.isNotEmpty(listVO)) {
                                listVO.clear();
                            }
                            if (EmptyUtils.isNotEmpty(content) && !content.equals("[]")) {
                                rv_commnet_list.setVisibility(View.VISIBLE);
                                listVO.addAll(GsonUtil.jsonToArrayList(content, statisticVOList.class));
                                mAdapter.notifyDataSetChanged();
                            } else {
                                rv_commnet_list.setVisibility(View.GONE);
                            }

                        }
                        // Score handling also runs on every successful response that has data,
                        // whatever happened to the list.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "merchantAvgScore"))) {
                            String score = GsonUtil.getFieldValue(data, "merchantAvgScore");
                            //设置星级
                            if (score.equals("1.0") || score.equals("2.0") || score.equals("3.0") ||
                                    score.equals("4.0") || score.equals("5.0")) {
                                start_comment.setRate((int) (Double.parseDouble(score) * 2));
                            } else {
                                // The helper's result sets stars only when it is one of the four
                                // half values. Any other result leaves the previous rating in
                                // place.
                                String s1 = DisplayUtil.star_Number(score);
                                switch (s1) {
                                    case "4.5":
                                        //星星rate*2，5表示2.5星，8表示4星，9表示4.5星
                                        start_comment.setRate(9);
                                        break;
                                    case "3.5":
                                        start_comment.setRate(7);
                                        break;
                                    case "2.5":
                                        start_comment.setRate(5);
                                        break;
                                    case "1.5":
                                        start_comment.setRate(3);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            //设置分数
                            tv_score.setText(score);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Cleared so a later scroll can retry. page is unchanged, so the retry asks for
                // the same page.
                isLoading = false;
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Glide.with(getActivity()).resumeRequests();
    }

    @Override
    public void onPause() {
        // Pausing before super.onPause stops thumbnail loads for the host activity while it is
        // paused. onResume restarts them.
        Glide.with(getActivity()).pauseRequests();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Matches the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
