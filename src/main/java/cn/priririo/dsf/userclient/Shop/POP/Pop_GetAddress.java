/*
 * Shows a full-screen popup, opened from the bottom, that lists a store's delivery addresses and
 * lets the user pick, edit or confirm one. The constructor calls initPop, which inflates the
 * layout, wires the close and confirm controls, binds the adapter to ListAll and then starts
 * getData. The server reply fills listData and ListOut, and getData then appends both to ListAll,
 * in-range rows first. Rows beyond KeyParams.Distance are greyed and cannot be picked. Picking a
 * row posts a pop_address event on the default EventBus and closes the popup, and callers display
 * it with show.
 */
package cn.priririo.dsf.userclient.Shop.POP;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.RangeInList;
import cn.priririo.dsf.userclient.Bean.pop_address;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Address.AddressActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class Pop_GetAddress {
    View view;
    Context mContext;
    /**
     * Id of the currently chosen address. The row with an equal id gets the checked icon, and the
     * confirm area passes this value to AddressActivity as deliveryId.
     */
    private String AddressId = "";

    private ImageView ima_address_colse;
    private RecyclerView rv_address_list;
    private CommonAdapter<RangeInList> adapter;

    private LinearLayout tv_confirm_address;   //确认地址

    /**
     * In-range rows from the reply; ListOut holds the out-of-range rows, and ListAll, the list the
     * adapter actually draws, is both of them joined.
     */
    private List<RangeInList> listData = new ArrayList<>();
    private List<RangeInList> ListOut = new ArrayList<>();
    private List<RangeInList> ListAll = new ArrayList<>();
    // 声明一个弹出框
    PopupWindow mPopupWindow;
    /**
     * Store whose delivery addresses are requested in getData.
     */
    private final String storId;
    private String Plat;
    private String Plon;

    /**
     * The network load starts right here, so the list can still be empty when show is first called
     * and fills in when the reply arrives.
     */
    public Pop_GetAddress(Context mContext, String storId, String AddressId) {
        this.mContext = mContext;

        this.storId = storId;
        this.AddressId = AddressId;

        initPop();
    }

    // 弹窗背景
    LinearLayout ll_bg;

    /**
     * Only a reply whose code is "0" fills the lists, and each of rangeInList and rangeOutList is
     * read only when present. Any other code toasts the server's msg if it has one, and a network
     * failure toasts KeyParams.NotWork.
     */
    private void getData() {

        AppApi.getInstance().findStoreDeliveryAddressList(storId, new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");

                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "rangeInList"))) {
                        String rangeInList = GsonUtil.getFieldValue(data, "rangeInList");

                        if (EmptyUtils.isNotEmpty(rangeInList)) {
                            listData.addAll(GsonUtil.jsonToArrayList(rangeInList, RangeInList.class));
                        }

                    }

                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "rangeOutList"))) {
                        String rangeOutList = GsonUtil.getFieldValue(data, "rangeOutList");

                        if (EmptyUtils.isNotEmpty(rangeOutList)) {
                            ListOut.addAll(GsonUtil.jsonToArrayList(rangeOutList, RangeInList.class));
                        }
                    }

                    // The order matters because the adapter labels the first out-of-range row by
                    // checking its neighbour. For example, with 2 in-range and 3 out-of-range
                    // rows, indices 0–1 are in range and the label shows only at index 2.
                    ListAll.addAll(listData);
                    ListAll.addAll(ListOut);

                    // ListAll is the same list object the adapter was built with, so changing it
                    // in place and notifying is enough to redraw.
                    adapter.notifyDataSetChanged();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))

                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });

    }


    private void initPop() {

        view = LayoutInflater.from(mContext).inflate(R.layout.get_address_aty, null);

        // 创建 PopupWindow 对象,指定宽度和高度
        // 设置 PopupWindow 的视图内容
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        // Both dimensions are MATCH_PARENT, so the popup covers the window, and ll_bg works as a
        // backdrop whose tap closes it.
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置 PopupWindow 可以获得焦点
        mPopupWindow.setFocusable(true);
        // 设置 PopupWindow 是否能响应外部点击事件
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomDialogAnimation);

        // Applies AutoLayout's screen-size scaling to the inflated views before they are looked
        // up.
        AutoUtils.auto(view);


        tv_confirm_address = view.findViewById(R.id.ll_confirm_address);
        // Confirm opens AddressActivity carrying only the current AddressId as deliveryId, then
        // closes the popup.
        tv_confirm_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, AddressActivity.class);
                intent.putExtra("deliveryId",AddressId);
                mContext.startActivity(intent);
                dissMiss();
            }
        });

        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);


        // Tapping the backdrop closes the popup, the same as the close icon.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });

        ima_address_colse = view.findViewById(R.id.ima_address_colse);
        ima_address_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
        rv_address_list = view.findViewById(R.id.rv_address_list);
        rv_address_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The adapter holds ListAll by reference, which is why getData fills that list rather than
        // replacing it.
        adapter = new CommonAdapter<RangeInList>(mContext, R.layout.rv_get_address_item, ListAll) {
            @Override
            protected void convert(ViewHolder holder, final RangeInList item, int position) {
                // The check icon is reset to unchecked first because row holders are recycled and
                // may still carry another row's checked state.
                holder.setImageResource(R.id.ima_address_check, R.mipmap.dicon_friend_check);
                if (EmptyUtils.isNotEmpty(AddressId)) {
                    if (AddressId.equals(item.getId())) {
                        holder.setImageResource(R.id.ima_address_check, R.mipmap.dicon_friend_checked);
                    }
                }

                // The distance string is parsed as an integer and compared with the threshold. For
                // example, with a threshold of 3000, a distance of "3500" takes this greyed branch
                // and "3000" does not.
                if (Integer.parseInt(item.getDistance()) > KeyParams.Distance) {
                    //超出配送范围的地址置灰
                    // Only the first out-of-range row shows the tv_address_peisong label; ListAll
                    // holds every in-range row before the out-of-range ones.
                    if (position == 0 || Integer.parseInt(ListAll.get(position - 1).getDistance()) <= KeyParams.Distance) {
                        holder.setVisible(R.id.tv_address_peisong, true);
                    } else {
                        holder.setVisible(R.id.tv_address_peisong, false);
                    }
                    // The two parts are joined with no separator, and only when both are present;
                    // otherwise the address is shown alone.
                    if (EmptyUtils.isNotEmpty(item.getContactAddress())&&EmptyUtils.isNotEmpty(item.getContactHouse())) {
                        holder.setText(R.id.tv_address_name_item, item.getContactAddress() + item.getContactHouse());

                    } else {
                        holder.setText(R.id.tv_address_name_item, item.getContactAddress());
                    }
                    holder.setText(R.id.tv_address_name, item.getContactName());
                    holder.setText(R.id.tv_phone_item, item.getContactPhone());
                    // Hiding both the check icon and its tap target (ima_address_check2) makes
                    // out-of-range rows unselectable, while the edit button stays active.
                    holder.setVisible(R.id.ima_address_check, false);
                    holder.setVisible(R.id.ima_address_check2, false);
                    holder.setTextColor(R.id.tv_address_name_item, Color.parseColor("#BBBBBB"));
                } else {
                    if (EmptyUtils.isNotEmpty(item.getContactAddress())&&EmptyUtils.isNotEmpty(item.getContactHouse())) {
                        holder.setText(R.id.tv_address_name_item, item.getContactAddress() + item.getContactHouse());

                    } else {
                        holder.setText(R.id.tv_address_name_item, item.getContactAddress());
                    }
                    holder.setText(R.id.tv_address_name, item.getContactName());
                    holder.setText(R.id.tv_phone_item, item.getContactPhone());
                    // Visibility and colour are set explicitly here so that a holder recycled from
                    // a greyed row is restored.
                    holder.setVisible(R.id.tv_address_peisong, false);
                    holder.setVisible(R.id.ima_address_check, true);
                    holder.setVisible(R.id.ima_address_check2, true);

                    holder.setTextColor(R.id.tv_address_name_item, Color.parseColor("#333333"));
                }

                // Edit hands every field of this row, including its coordinates, to
                // AddressActivity, then closes the popup.
                holder.setOnClickListener(R.id.ima_address_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AddressActivity.class);
                        intent.putExtra("AddName", item.getContactName());
                        intent.putExtra("AddPhone", item.getContactPhone());
                        intent.putExtra("AddRess", item.getContactAddress());
                        intent.putExtra("AddHomeNumber", item.getContactHouse());
                        intent.putExtra("deliveryId", item.getId());
                        intent.putExtra("Latitude", item.getLatitude());
                        intent.putExtra("Longitude", item.getLongitude());
                        mContext.startActivity(intent);
                        dissMiss();
                    }
                });

                // Selecting a row shows the checked icon, then posts its fields as a pop_address
                // typed "address" to EventBus subscribers, then closes the popup. AddressId itself
                // is left unchanged.
                holder.setOnClickListener(R.id.ima_address_check2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.setImageResource(R.id.ima_address_check, R.mipmap.dicon_friend_checked);
                        pop_address data = new pop_address();
                        data.setAddress_name(item.getContactAddress());
                        data.setAddress_detail(item.getContactHouse());
                        data.setName(item.getContactName());
                        data.setPhone(item.getContactPhone());
                        data.setId(item.getId());
                        data.setLat(item.getLatitude());
                        data.setLon(item.getLongitude());
                        data.setType("address");
                        EventBus.getDefault().post(data);
                        dissMiss();
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Each newly created row view gets the same screen scaling before the base class
                // handles it.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);

            }
        };

        rv_address_list.setAdapter(adapter);

        getData();

    }


    // dismiss 弹窗
    public void dissMiss() {
        //关闭键盘
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the popup view's window token before the window goes away.
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (EmptyUtils.isNotEmpty(mPopupWindow)) {
            mPopupWindow.dismiss();
        }
    }

    // 显示弹窗,相对于 rootView 在底部显示
    public void show(View rootView) {
        if (EmptyUtils.isNotEmpty(mPopupWindow)) {
            // The popup is anchored at the bottom with zero offset; because it is full-size it
            // covers the whole window, entering with BottomDialogAnimation.
            mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }
}
