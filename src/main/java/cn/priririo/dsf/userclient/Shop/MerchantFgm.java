/*
 * Shows a merchant's label, store type, address, business hours, store photos and qualification
 * items from ShopStr events, and opens the map, qualification, photo preview and call screens from
 * clicks. onActivityCreated binds the views and registers with EventBus, and onDestroy
 * unregisters. Each ShopStr event stores the address, coordinates, phone, merchantId and
 * qualification list in fields that the click handlers read later. It then refills ListLocalShop
 * with image URLs and rebuilds the horizontal photo list through initData. SocketMsg events are
 * handed to PopupNoticeWindowMana together with the label view.
 */
package cn.priririo.dsf.userclient.Shop;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseFragment;
import cn.priririo.dsf.userclient.Bean.Business;
import cn.priririo.dsf.userclient.Bean.ShopStr;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPhotoDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopCallPhone;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MerchantFgm extends BaseFragment {
    private View view;
    private TextView tv_show_lable, tv_merchan_time, tv_add_merchan, tv_shop_ytpe;
    private RecyclerView rv_merchan;
    private CommonAdapter<LocalMedia> mAdapter;
    private RelativeLayout rl_call_phone, rl_address_merchan, rl_change_woker_time, rl_zige;
    /**
     * Set from the latest ShopStr event and read later by the click handlers; they stay null until
     * the first event arrives.
     */
    private String address, contactsPhone, merchantId, Latitude, Longitude;
    private PopCallPhone popCall;
    /**
     * Qualification items parsed from aptitudeItemList and passed to BusinessActivity; kept from
     * the previous event when a new one has none.
     */
    private ArrayList<Business> listData = new ArrayList<>();
    /**
     * Shared by the photo adapter and the preview screen, so clearing and refilling it in onEvent
     * changes what both show.
     */
    List<LocalMedia> ListLocalShop = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and scales the layout; the views are bound later, in onActivityCreated.
        view = inflater.inflate(R.layout.merchan_fgm, container, false);
        AutoUtils.auto(view);
        return view;
    }

    /**
     * 接收 event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg event) {
        PopupNoticeWindowMana(event, tv_show_lable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered behind an isRegistered check and paired with the unregister in onDestroy,
        // because EventBus throws on a second register of the same object. MAIN-mode events posted from other
        // threads are queued to the main thread, so initView finishes binding the views before
        // onEvent can run.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    /**
     * Sends the whole photo list, cast to Serializable, together with the tapped index, so the
     * preview can open at that photo.
     */
    public void externalPicturePreview(int position, List<LocalMedia> list) {
        Intent intent = new Intent(getActivity(), DPhotoDetailActivity.class);
        intent.putExtra("previewSelectList", (Serializable) list);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void initData() {
        // initData runs at the end of every ShopStr event, so each call installs a new layout
        // manager and a new adapter over ListLocalShop instead of notifying the old adapter.
        rv_merchan.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new CommonAdapter<LocalMedia>(getActivity(), R.layout.rv_merchan_item, ListLocalShop) {
            @Override
            protected void convert(ViewHolder holder, LocalMedia resultBean, final int position) {
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCorners(12));
                // Each path already ends in a fileId query, so appending "&width=340" adds a
                // second query parameter to the same URL, e.g.
                // .../common/getImage?fileId=a1&width=340.
                Glide.with(getActivity())
                        .load(resultBean.getPath() + "&width=340")
                        .apply(options)
                        .into((ImageView) holder.getView(R.id.img_merchan_item));
                holder.setOnClickListener(R.id.img_merchan_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index captured when this item was bound; the full list
                        // goes along so the preview can reach every photo.
                        externalPicturePreview(position, ListLocalShop);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);//Item的单位和屏幕宽度有关
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_merchan.setAdapter(mAdapter);

    }

    private void initView() {
        tv_show_lable = view.findViewById(R.id.tv_show_lable);
        rv_merchan = view.findViewById(R.id.rv_merchan);
        rl_call_phone = view.findViewById(R.id.rl_call_phone);
        rl_address_merchan = view.findViewById(R.id.rl_address_merchan);
        rl_zige = view.findViewById(R.id.rl_zige);
        rl_zige.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    Intent intent = new Intent(getActivity(), BusinessActivity.class);
                    // The extra is added only when there are items, so before the first non-empty
                    // qualification list BusinessActivity gets no listData extra.
                    if (EmptyUtils.isNotEmpty(listData)) {
                        intent.putExtra("listData", listData);
                    }
                    startActivity(intent);
                }
            }
        });
        rl_address_merchan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // address holds the raw field value, because "&" was removed only when the value
                // ended with "&", so "A&B" reaches the map screen unchanged. Latitude and
                // Longitude go along as strings and may be null if the event lacked them.
                if (EmptyUtils.isNotEmpty(address) && isClickFast()) {
                    Intent intent = new Intent(getActivity(), UpdateMapActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("Latitude", Latitude);
                    intent.putExtra("Longitude", Longitude);
                    startActivity(intent);
                }
            }
        });
        rl_call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    // Logged-out users go to the login screen instead. requestPermissions returns
                    // at once, so the call popup opens with merchantId without waiting for the
                    // permission answer.
                    if (isLogin()) {
                        requestPermission();
                        popCall = new PopCallPhone(getActivity(), merchantId,"merchant");
                        popCall.show(rl_call_phone);
                    } else {
                        startActivity(new Intent(getActivity(), DLoginActivity.class));
                    }
                }
            }
        });
        tv_merchan_time = view.findViewById(R.id.tv_merchan_time);
        rl_change_woker_time = view.findViewById(R.id.rl_change_woker_time);
        tv_add_merchan = view.findViewById(R.id.tv_add_merchan);
        tv_shop_ytpe = view.findViewById(R.id.tv_shop_ytpe);
    }

    /**
     * Both permissions are requested together with request code 1002 when either is missing, as a
     * second request while the first is pending is refused.
     */
    public void requestPermission() {

        //判断是否开启了拨打电话权限和读取手机状态权限
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(getActivity(), permissions, 1002);
        }
    }

    /**
     * 接收 event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShopStr event) {
        // A null event changes no fields; otherwise every value below is overwritten from this
        // event's data.
        if (EmptyUtils.isNotEmpty(event)) {
            address = GsonUtil.getFieldValue(event.getData(), "address");
            if (EmptyUtils.isNotEmpty(address)) {
                // Only the branch for a value ending with "&" writes back to address. In the split
                // branch the view shows "AB" for "A&B" while address keeps "A&B", and "&B" leaves
                // the view's text unchanged.
                if (address.contains("&")) {
                    if (address.endsWith("&")) {//只有最前
                        address = address.replace("&", "");
                        tv_add_merchan.setText(address);
                    } else {
                        String[] split = address.split("&");
                        if (EmptyUtils.isNotEmpty(split[0]) && EmptyUtils.isNotEmpty(split[1])) {
                            tv_add_merchan.setText(split[0] + split[1]);
                        } else if (EmptyUtils.isNotEmpty(split[0])) {
                            tv_add_merchan.setText(split[0]);
                        }
                    }
                } else {
                    tv_add_merchan.setText(address);
                }
            }
            tv_show_lable.setText(GsonUtil.getFieldValue(event.getData(), "storeLabel"));
            tv_shop_ytpe.setText(GsonUtil.getFieldValue(event.getData(), "storeTypeName"));
            contactsPhone = GsonUtil.getFieldValue(event.getData(), "contactsPhone");
            Latitude = GsonUtil.getFieldValue(event.getData(), "latitude");
            Longitude = GsonUtil.getFieldValue(event.getData(), "longitude");
            String value = GsonUtil.getFieldValue(event.getData(), "busyTimeBegin");
            String value1 = GsonUtil.getFieldValue(event.getData(), "busyTimeEnd");
            // Only the begin time decides: a begin of 09:00 and an end of 18:00 give
            // "09:00-18:00", while an empty begin shows the not-set placeholder.
            if (EmptyUtils.isNotEmpty(value)) {
                tv_merchan_time.setText(value + "-" + value1);
            } else {
                tv_merchan_time.setText("暂未设置");
            }
            String value2 = GsonUtil.getFieldValue(event.getData(), "storeFileList");
            // Clearing first makes a repeated event replace the photo list instead of adding to
            // it.
            if (EmptyUtils.isNotEmpty(ListLocalShop)) {
                ListLocalShop.clear();
            }
            // storeFileList arrives as a JSON array string. Brackets and quotes are stripped and
            // the rest is split on commas, so ["a1","b2"] becomes two entries whose paths end in
            // fileId=a1 and fileId=b2.
            String replace = value2.replace("[", "").replace("]", "").replace("\"", "");
            String[] split = replace.split(",");
            for (int i = 0; i < split.length; i++) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(AppApi.url + "/common/getImage?fileId=" + split[i]);
                ListLocalShop.add(localMedia);
            }
            //资质项目展示
            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(event.getData(), "aptitudeItemList"))) {
                String value3 = GsonUtil.getFieldValue(event.getData(), "aptitudeItemList");
                if (EmptyUtils.isNotEmpty(value3)) {
                    listData.clear();
                    listData.addAll(GsonUtil.jsonToArrayList(value3, Business.class));
                }
            }
            //商家ID
            merchantId = GsonUtil.getFieldValue(event.getData(), "merchantId");
        }
        // Runs for null events too, rebuilding the adapter over whatever ListLocalShop holds at
        // that moment.
        initData();
    }

    @Override
    public void onDestroy() {
        // Ends the subscription made in onActivityCreated, so no event reaches this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
