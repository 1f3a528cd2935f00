/*
 * Shows a two-column grid of business qualification entries passed in the intent extra "listData",
 * each showing the first image of its file list and its name. initParms drops entries with an
 * empty file list before doBusiness runs, since doBusiness reads index 0 of every file list.
 * doBusiness then builds ListLocalShop with the same image URLs in the same order. A tapped cell's
 * adapter position therefore indexes its own preview item, and DPhotoDetailActivity receives the
 * list with that position. Socket messages from EventBus appear as popup notices on the title
 * view. startActivityForResult goes through CheckDoubleUtil to stop repeated launches.
 */
package cn.priririo.dsf.userclient.Shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Business;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPhotoDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 营业资质
 */
public class BusinessActivity extends BaseActivity {
    private RecyclerView rv_business_list;
    private ImageView img_title_return;
    /**
     * Starts as an empty list so initParms can iterate when no bundle is given; otherwise the
     * intent extra replaces it.
     */
    private List<Business> listData = new ArrayList<>();
    private CommonAdapter<Business> mAdapter;
    /**
     * Must stay parallel to the filtered listData, one item per entry, or preview positions point
     * at the wrong image.
     */
    List<LocalMedia> ListLocalShop = new ArrayList<>();
    private TextView tv_title_name;

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.business_aty;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Runs on the main thread because the popup is anchored to the title view.
        PopupNoticeWindowMana(socketMsg,tv_title_name);
    }

    @Override
    public void initView() {
        rv_business_list = $(R.id.rv_business_list);
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("营业资质");
    }

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            // The list comes from the activity's intent extra, not from parms; parms is only
            // checked for being non-empty.
            listData = (List<Business>) getIntent().getSerializableExtra("listData");

        }
        // Removing through the iterator avoids ConcurrentModificationException. Entries with no
        // files would break get(0) in doBusiness and shift positions. For example, A (no files), B
        // and C become B and C, so tapping C at position 1 opens preview item 1, which is C's
        // image.
        Iterator<Business> iterator = listData.iterator();
        while (iterator.hasNext()) {//遍历
            Business s = iterator.next();

            if (EmptyUtils.isEmpty(s.getFileList())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusinessActivity.this.finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

        for (Business n : listData) {
            LocalMedia localMedia = new LocalMedia();
            // Puts the first file id in the path, the same image the grid cell loads.
            localMedia.setPath(AppApi.url + "/common/getImage?fileId=" + n.getFileList().get(0));
            ListLocalShop.add(localMedia);

        }


        // Two cells per row.
        rv_business_list.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new CommonAdapter<Business>(this, R.layout.rv_business_item, listData) {

            @Override
            protected void convert(ViewHolder holder, final Business business, final int position) {
                // Guards the get(0) below; an entry without files shows neither an image nor a
                // name.
                if (EmptyUtils.isNotEmpty(business.getFileList())) {
                    Glide.with(BusinessActivity.this).load(AppApi.url + "/common/getImage?fileId=" +
                            business.getFileList().get(0)).into((ImageView) holder.getView(R.id.img_merchan_item));
                    holder.setText(R.id.tv_business_info, business.getName());
                }
                holder.setOnClickListener(R.id.img_merchan_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the adapter index, which equals the index in ListLocalShop
                        // because both lists come from the filtered listData in order.
                        externalPicturePreview(position, ListLocalShop);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the item view's sizes for the screen before the base class handles it.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_business_list.setAdapter(mAdapter);

    }

    /**
     * 预览
     *
     * @param position
     */
    public void externalPicturePreview(int position, List<LocalMedia> listData) {
        Intent in = new Intent(this, DPhotoDetailActivity.class);
        // The cast requires the passed list to be serializable, as the ArrayList passed from the
        // grid is.
        in.putExtra("previewSelectList", (Serializable) listData);
        in.putExtra("position", position);
        startActivity(in);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The launch happens only when CheckDoubleUtil accepts this intent; otherwise it is
        // dropped without notice. Activity's startActivity also reaches this method, so the
        // preview launch is filtered too.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }

    }
}
