/*
 * Shows a full-screen popup anchored to the bottom of the window that lists the user's bank cards
 * and lets the user pick one or go add a new card. The constructor inflates the layout, wires the
 * click handlers and the list adapter, then at once requests the card list, so rows appear only
 * when the response arrives, which may be after show has been called. Picking a row posts a
 * CardPick event with that row's index through the default EventBus and closes the popup, so a
 * caller learns the choice only by subscribing to that event. pickPosition marks which row is
 * drawn as checked.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.Bank;
import cn.priririo.dsf.userclient.Bean.CardPick;
import cn.priririo.dsf.userclient.DIANDIAN.User.DAddBankCardActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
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

/**
 * 用到的EventBus CardPick
 */

public class PopPickBankCard {
    PopupWindow mPopupWindow;
    Context mContext;
    View view;
    ImageView iv_dissmiss;
    LinearLayout ll_bg;
    RecyclerView rv_rate;
    RelativeLayout rl_addcard;
    CommonAdapter<Bank> adapterRate;
    /**
     * Backing list shared with adapterRate. getData appends server results here and then notifies
     * the adapter, so row indexes follow the order the server returns.
     */
    List<Bank> rateList = new ArrayList<>();
    /**
     * Index of the row drawn as selected. Each row's adapter position is compared against it, so a
     * value outside the list, such as -1, leaves every row unchecked.
     */
    int pickPosition;

    public PopPickBankCard(Context mContext, int pickPosition) {
        this.mContext = mContext;
        this.pickPosition = pickPosition;
        initPop();
    }

    public void initPop() {
        // Inflating with a null parent drops the layout's root layout params, which is why the
        // popup's width and height are set explicitly below.
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_pickcard, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);

        rl_addcard = view.findViewById(R.id.rl_addcard);
        ll_bg = view.findViewById(R.id.ll_bg);
        iv_dissmiss = view.findViewById(R.id.iv_dissmiss);
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissMiss();
            }
        });
        // The empty listener makes ll_bg clickable, so taps on the card panel are consumed here
        // and do nothing.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rv_rate = view.findViewById(R.id.rv_rate);
        rv_rate.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rl_addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-card screen and closes the popup. In this class getData runs only
                // from initPop, so a card added there does not appear in this instance's list.
                mContext.startActivity(new Intent(mContext, DAddBankCardActivity.class));
                dissMiss();
            }
        });
        adapterRate = new CommonAdapter<Bank>(mContext, R.layout.d_ui_bankcard_pick_listitem, rateList) {
            @Override
            protected void convert(ViewHolder holder, Bank rate, int position) {
                String bankName = rate.getBankName();
                String cardNo = rate.getCardNo();
                // Shows the bank name followed by the last four characters of the card number, for
                // example name X and cardNo "12345678" give "X(5678)".
                holder.setText(R.id.tv_bank, bankName + "(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");
                // The icon is fetched from the server's image endpoint, using the row's bankIcon
                // value as the fileId parameter.
                GlideLoadUtils.getInstance().glideLoad(mContext, AppApi.url + "/common/getImage?fileId=" + rate.getBankIcon(), (ImageView) holder.getView(R.id.iv_bank));
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CardPick cardPick = new CardPick();
                        // The posted value is the adapter position, which is the index into
                        // rateList and not a card id. It identifies a card only relative to the
                        // order the server returned.
                        cardPick.setPosion(position);
                        EventBus.getDefault().post(cardPick);
                        dissMiss();
                    }
                });
                if (pickPosition == position) {
                    holder.setImageResource(R.id.iv_check, R.mipmap.dicon_friend_checked);
                } else {
                    holder.setImageResource(R.id.iv_check, R.mipmap.dicon_friend_check);
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales each newly created row view with the autolayout library before the base
                // adapter finishes its own setup.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_rate.setAdapter(adapterRate);
        // The request starts during construction. Results are appended to rateList rather than
        // replacing it.
        getData();
    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void getData() {
        AppApi.getInstance().getBankCardListNoPage(new StringCallback() {

            @Override
            public void onSuccess(String s, okhttp3.Call call, Response response) {
                // A code of "0" marks success. The cards sit under data.list, and if either level
                // is empty the list stays unchanged.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String list = GsonUtil.getFieldValue(data, "list");
                        if (EmptyUtils.isNotEmpty(list)) {
                            rateList.addAll(GsonUtil.jsonToArrayList(list, Bank.class));
                            adapterRate.notifyDataSetChanged();
                        }
                    }
                } else {
                    // On any other code, the server's msg is shown as a toast only when it is
                    // present.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Transport failures show the fixed KeyParams.NotWork message after the base
                // callback's own handling.
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }
}
