/*
 * Shows the photos attached to one order in two four-column image grids: the "begin" set and the
 * "end" set, both returned by a single server request keyed by the orderId extra. doBusiness
 * attaches adapters over workList and finishList and then calls getData. The getData callback
 * fills those lists, builds parallel LocalMedia lists holding the same image URLs, and refreshes
 * the grids. Tapping a thumbnail opens DPhotoDetailActivity with the matching LocalMedia list and
 * the tapped index. The finish section is made visible when end photos arrive and hidden when the
 * end field is empty.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Photo;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.User.DHelpActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

public class DCheckPhotoActivity extends BaseActivity {
    RecyclerView rv_work, rv_finish;
    RelativeLayout rl_finish;
    CommonAdapter<Photo> adapterWork;
    ImageView iv_back;
    List<Photo> workList = new ArrayList<>();
    List<Photo> finishList = new ArrayList<>();
    CommonAdapter<Photo> adapterfinish;
    /**
     * Each LocalMedia list mirrors its Photo list by index: entry i of detailWork holds the image
     * URL for entry i of workList, and the same holds for detailFinish and finishList, so an
     * adapter position can index either list.
     */
    List<LocalMedia> detailWork = new ArrayList<>(), detailFinish = new ArrayList<>();
    String orderId;
    private ImageView iv_help;
    @Override
    public void initParms(Bundle parms) {
        // Read once from the launch extras; getData embeds it in the request body, so every photo
        // shown belongs to this order.
        orderId = parms.getString("orderId");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_check_photo;
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        rv_work = $(R.id.rv_work);
        rv_finish = $(R.id.rv_finish);
        rl_finish = $(R.id.rl_finish);
        iv_help = $(R.id.iv_help);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // Four thumbnails per row; both grids use the same item layout and the same URL scheme,
        // differing only in the list they read and the list they preview.
        rv_work.setLayoutManager(new GridLayoutManager(this, 4));
        adapterWork = new CommonAdapter<Photo>(DCheckPhotoActivity.this, R.layout.d_check_photo_listitem, workList) {
            @Override
            protected void convert(ViewHolder holder, Photo photo, final int position) {
                // The image is fetched from the server by file id, showing the loading placeholder
                // until it arrives.
                Glide.with(DCheckPhotoActivity.this)
                        .load(AppApi.url + "/common/getImage?fileId=" + photo.getFileId())
                        .apply(new RequestOptions().placeholder(R.mipmap.dicon_img_loading))
                        .into((ImageView) holder.getView(R.id.iv_cover));
                holder.setOnClickListener(R.id.iv_cover, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position works as the preview index because detailWork was
                        // filled in the same order as workList.
                        externalPicturePreview(position, detailWork);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(final ViewHolder holder, View view) {
                // Scales the inflated item view for the current screen before the base class binds
                // it.
                AutoUtils.autoSize(view);
                super.onViewHolderCreated(holder, view);
            }
        };
        rv_work.setAdapter(adapterWork);
        rv_finish.setLayoutManager(new GridLayoutManager(this, 4));
        adapterfinish = new CommonAdapter<Photo>(DCheckPhotoActivity.this, R.layout.d_check_photo_listitem, finishList) {
            @Override
            protected void convert(ViewHolder holder, Photo photo, final int position) {
                Glide.with(DCheckPhotoActivity.this)
                        .load(AppApi.url + "/common/getImage?fileId=" + photo.getFileId())
                        .apply(new RequestOptions().placeholder(R.mipmap.dicon_img_loading))
                        .into((ImageView) holder.getView(R.id.iv_cover));
                holder.setOnClickListener(R.id.iv_cover, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirrors the work grid but previews detailFinish, so a tap here never
                        // opens images from the other section.
                        externalPicturePreview(position, detailFinish);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(final ViewHolder holder, View view) {
                AutoUtils.autoSize(view);
                super.onViewHolderCreated(holder, view);
            }
        };
        rv_finish.setAdapter(adapterfinish);
        // Called after both adapters are attached, because the response callback calls
        // notifyDataSetChanged on them.
        getData();
    }

    @Override
    public void setListener() {
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DHelpActivity.class);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The list is put into the Intent as a Serializable extra; the fields passed in are
     * ArrayLists, so the cast holds. The target screen receives the full list plus the start
     * index.
     */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        Intent intent = new Intent(DCheckPhotoActivity.this, DPhotoDetailActivity.class);
        intent.putExtra("previewSelectList", (Serializable) medias);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public void getData() {
        // Every branch of both callbacks dismisses this dialog, whichever way the request ends.
        showProgressDialog();
        // The body is a JSON object built by string concatenation with the single field orderId.
        AppApi.getInstance().getOrderImgListByWorkerIdNOPage("{\"orderId\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // A code of "0" means success. The AppApi.tokenDespire code triggers ExitLogin.
                // Any other code shows the server's msg, but only if the response has one.
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // "begin" and "end" are JSON arrays inside data; each is parsed into Photo
                        // objects only when present and non-empty.
                        String begin = GsonUtil.getFieldValue(data, "begin");
                        if (EmptyUtils.isNotEmpty(begin)) {
                            workList.addAll(GsonUtil.jsonToArrayList(begin, Photo.class));
                            // The grid is refreshed before the preview list is built; both read
                            // from the same workList, so they stay aligned.
                            adapterWork.notifyDataSetChanged();
                            // The loop walks the whole workList, so for a first load of three
                            // begin photos it adds three LocalMedia entries, with indexes 0 to 2
                            // matching the grid.
                            for (int i = 0; i < workList.size(); i++) {
                                LocalMedia localMedia = new LocalMedia();
                                localMedia.setPath(AppApi.url + "/common/getImage?fileId=" + workList.get(i).getFileId());
                                detailWork.add(localMedia);
                            }
                        }
                        String end = GsonUtil.getFieldValue(data, "end");
                        if (EmptyUtils.isNotEmpty(end)) {
                            // The finish section appears only when end photos exist. If data
                            // itself is empty, neither branch runs and the layout's initial
                            // visibility stays.
                            rl_finish.setVisibility(View.VISIBLE);
                            finishList.addAll(GsonUtil.jsonToArrayList(end, Photo.class));
                            adapterfinish.notifyDataSetChanged();
                            for (int i = 0; i < finishList.size(); i++) {
                                LocalMedia localMedia = new LocalMedia();
                                localMedia.setPath(AppApi.url + "/common/getImage?fileId=" + finishList.get(i).getFileId());
                                detailFinish.add(localMedia);
                            }
                        } else {
                            rl_finish.setVisibility(View.GONE);
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Network or parse failures show the generic KeyParams.NotWork message instead of
                // any server text.
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The Android startActivity calls route through this method, so every launch from this
        // screen, including previews and the help page, proceeds only when checkDoubleClick
        // returns true.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Glide image loads run only while the screen is in the foreground; onPause pauses them
        // and this resumes them.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    /**
     * Runs on the main thread because it shows a popup anchored to iv_back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        /**
         * 顶部弹窗
         */
        PopupNoticeWindowMana(msg, iv_back);
    }
}
