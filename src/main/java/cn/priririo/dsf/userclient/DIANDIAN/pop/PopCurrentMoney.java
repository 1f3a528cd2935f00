/*
 * Shows a full-screen popup with an order's price breakdown. For price type 1 it shows a single
 * fixed price; for any other type it shows a start price, an overtime charge, a total and a
 * timeline of the order's start, pause, continue and end logs. The constructor stores the order
 * fields and builds the whole view at once in initPop, which picks the branch from priceType. Only
 * the timed branch creates the list adapter and calls getData. getData sends two requests keyed by
 * orderId: one fills the shared rateList behind the adapter, and the other fills the price and
 * duration text views.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.Note;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPriceRuleActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PopCurrentMoney {

    PopupWindow mPopupWindow;
    Context mContext;
    View view;
    ImageView iv_dissmiss;
    RecyclerView rv_rate;
    CommonAdapter<Note> adapterRate;
    LinearLayout ll_bg;

    TextView tv_title,tv_startprice,tv_timeprice,tv_totalprice,tv_time,tv_starttime;
    /**
     * Backing list shared with adapterRate; getData appends to it and then notifies the adapter,
     * so each getData call adds the log entries again rather than replacing them.
     */
    List<Note> rateList=new ArrayList<>();
    RelativeLayout rl_time;
    TextView tv_status;
    LinearLayout ll_pay,ll_price_detail;
    private String orderId,title,modeName,priceType,status,priceMoney;
    TextView tv_type;
    RelativeLayout rl_rule,rl_type;
    RelativeLayout rl_time_detail,rl_fixed_price_detail;
    TextView tv_fixed_price;

    /**
     * Builds the popup immediately. The fields are assigned before initPop because initPop reads
     * them. title must be non-null because initPop compares it with equals, while modeName and
     * priceType may be empty.
     */
    public PopCurrentMoney(final Context mContext, String orderId, String title, String modeName,String priceType,String status,String priceMoney) {
        this.mContext = mContext;
        this.orderId=orderId;
        this.title=title;
        this.modeName=modeName;
        this.priceType=priceType;
        this.status=status;
        this.priceMoney=priceMoney;
        initPop();
    }


    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_current_money, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        ll_bg=view.findViewById(R.id.ll_bg);
        iv_dissmiss=view.findViewById(R.id.iv_dissmiss);
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
        rl_type=view.findViewById(R.id.rl_type);
        rl_rule=view.findViewById(R.id.rl_rule);
        tv_title=view.findViewById(R.id.tv_title);
        tv_startprice=view.findViewById(R.id.tv_startprice);
        tv_timeprice=view.findViewById(R.id.tv_timeprice);
        tv_totalprice=view.findViewById(R.id.tv_totalprice);
        tv_time=view.findViewById(R.id.tv_time);
        tv_starttime=view.findViewById(R.id.tv_starttime);
        rl_time=view.findViewById(R.id.rl_time);

        tv_title.setText(title);
        ll_pay=view.findViewById(R.id.ll_pay);
        rl_time_detail =view.findViewById(R.id.rl_time_detail);
        ll_price_detail=view.findViewById(R.id.ll_price_detail);
        rl_fixed_price_detail=view.findViewById(R.id.rl_fixed_price_detail);
        tv_fixed_price=view.findViewById(R.id.tv_fixed_price);
        tv_status=view.findViewById(R.id.tv_status);
        tv_type=view.findViewById(R.id.tv_type);
        // A non-empty mode name is treated as proof of payment: the status reads paid and the
        // payment mode row is shown. Otherwise the row is hidden and the status reads unpaid.
        if (EmptyUtils.isNotEmpty(modeName)){
            tv_status.setText("已支付");
            tv_type.setText(modeName);
            rl_type.setVisibility(View.VISIBLE);
        }else {
            rl_type.setVisibility(View.GONE);
            tv_status.setText("未支付");
        }
        // The payment block appears only when the title is exactly the order amount details
        // string, so any other title gets the breakdown without it.
        if (title.equals("订单金额详情")){
            ll_pay.setVisibility(View.VISIBLE);
        }else {
            ll_pay.setVisibility(View.GONE);
        }
        rl_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,DPriceRuleActivity.class));
            }
        });

        // Swallows clicks on the content so they don't fall through
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rv_rate=view.findViewById(R.id.rv_rate);
        rv_rate.setLayoutManager(new LinearLayoutManager(mContext,LinearLayout.VERTICAL,false));

        // priceType "1" selects the single-price view, which shows priceMoney with the yuan
        // suffix. Any other value, including null or empty, selects the timed view. Only the timed
        // branch creates adapterRate and loads data, so getData must not run for fixed-price
        // orders, since it dereferences adapterRate.
        if (EmptyUtils.isNotEmpty(priceType)&&priceType.equals("1")){
            //单一价格显示
            rl_time_detail.setVisibility(View.GONE);
            ll_price_detail.setVisibility(View.GONE);
            rl_fixed_price_detail.setVisibility(View.VISIBLE);
            tv_fixed_price.setText(priceMoney+"元");

        } else {
            rl_time_detail.setVisibility(View.VISIBLE);
            ll_price_detail.setVisibility(View.VISIBLE);
            rl_fixed_price_detail.setVisibility(View.GONE);
            adapterRate=new CommonAdapter<Note>(mContext,R.layout.d_ui_rate_listitem,rateList) {
                @Override
                protected void convert(ViewHolder holder, Note rate, int position) {

                    // Maps log status codes 1 to 4 to the labels start, pause, continue and end.
                    String orderStatus=rate.getLogStatus();
                    if (orderStatus.equals("1")){
                        holder.setText(R.id.tv_name, "开始");
                    }else if (orderStatus.equals("2")){
                        holder.setText(R.id.tv_name, "暂停");
                    }else if (orderStatus.equals("3")){
                        holder.setText(R.id.tv_name, "继续");
                    }else if (orderStatus.equals("4")){
                        holder.setText(R.id.tv_name, "结束");
                    }
                    holder.setText(R.id.tv_time,rate.getLogTime());

                    // Every row except the last shows the connector line and the normal dot in
                    // grey. The last row drops the line and uses the darker colour and end icon.
                    // For example, with three logs, positions 0 and 1 are grey and position 2 is
                    // dark.
                    if (position+1<rateList.size()){
                        holder.setVisible(R.id.iv_img,true);
                        holder.setVisible(R.id.iv_last,false);
                        holder.setVisible(R.id.line,true);
                        holder.setTextColor(R.id.tv_name, Color.parseColor("#999999"));

                    }else {
                        holder.setTextColor(R.id.tv_name, Color.parseColor("#333333"));
                        holder.setVisible(R.id.line,false);
                        holder.setVisible(R.id.iv_img,false);
                        holder.setVisible(R.id.iv_last,true);
                    }
                }

                @Override
                public void onViewHolderCreated(ViewHolder holder, View itemView) {
                    // Scales the item view for the screen before the base class sets up the
                    // holder.
                    AutoUtils.autoSize(itemView);
                    super.onViewHolderCreated(holder, itemView);
                }
            };
            rv_rate.setAdapter(adapterRate);


            getData();
        }




    }

    public void dissMiss(){
        mPopupWindow.dismiss();
    }
    /**
     * Shows the full-screen window at the bottom of the window that parent belongs to; parent
     * supplies only the window, not a position.
     */
    public void show(View parent){

        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Sends two independent requests, each with a hand-built JSON body holding orderId. Their
     * responses may arrive in either order, because each one updates a separate set of views.
     */
    public void getData(){
        AppApi.getInstance().findAllOrderLogListNOPage("{\"orderId\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code=GsonUtil.getFieldValue(s,"code");
                // A code of "0" means success; any other code shows the server's msg as a toast,
                // but only when msg is non-empty.
                if (code.equals("0")){
                    String data=GsonUtil.getFieldValue(s,"data");
                    if (EmptyUtils.isNotEmpty(data)){
                        String list=GsonUtil.getFieldValue(data,"list");
                        // Parses the list field into Note objects and appends them to the list the
                        // adapter displays, then refreshes the adapter.
                        rateList.addAll(GsonUtil.jsonToArrayList(list,Note.class));
                        adapterRate.notifyDataSetChanged();
                    }

                }else {
                    String msg=GsonUtil.getFieldValue(s,"msg");
                    if (EmptyUtils.isNotEmpty(msg)){
                        ToastUtil.showToastShort(msg);
                    }

                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Network failures show the generic message from KeyParams instead of any server
                // text.
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });

        AppApi.getInstance().selectOrderLogTimeByOrderId("{\"orderId\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code=GsonUtil.getFieldValue(s,"code");
                if (code.equals("0")){
                    String data = GsonUtil.getFieldValue(s,"data");
                    // Both amounts go through DisplayUtil.NumFormat before parsing, so the
                    // overtime charge is computed from the same values shown in the start and
                    // total fields.
                    double getTotalSalary=Double.parseDouble(DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "totalSalary")));
                    double getCategoryPrice=Double.parseDouble(DisplayUtil.NumFormat(GsonUtil.getFieldValue(data,"categoryPrice")));
                    tv_totalprice.setText(DisplayUtil.NumFormat(GsonUtil.getFieldValue(data,"totalSalary"))+"元");
                    tv_starttime.setText("包含"+GsonUtil.getFieldValue(data,"categoryDuration")+"分钟");
                    tv_startprice.setText(DisplayUtil.NumFormat(GsonUtil.getFieldValue(data,"categoryPrice"))+"元");
                    double totalTime=Double.parseDouble(GsonUtil.getFieldValue(data, "totalTime"));
                    tv_status = view.findViewById(R.id.tv_status);
                    // totalTime is in milliseconds. For example, 9,000,000 ms is 9000 s, which
                    // gives hours = 2 and minutes = (9000 - 7200) / 60 = 30.
                    int hours = (int) (totalTime/1000/60/60);
                    int minutes=(int)((totalTime/1000-hours*60*60)/60);
                    rl_time.setVisibility(View.VISIBLE);
                    DecimalFormat fnum = new DecimalFormat("#.00");
                    // The overtime charge is the total minus the start price; for example, 150 and
                    // 100 give 50, formatted as 50.00.
                    double overTime=getTotalSalary-getCategoryPrice;
                    String overTimePrice = fnum.format(overTime);
                    // Under one hour, the overtime row is hidden and its price reads 0. From one
                    // hour up, the row shows only when the overtime charge is positive; otherwise
                    // the price text is left unset.
                    if (hours<1){
                        rl_time.setVisibility(View.GONE);
                        tv_timeprice.setText(0+"元");
                    }else {
                        if (overTime>0){
                            rl_time.setVisibility(View.VISIBLE);
                            tv_timeprice.setText(overTimePrice+"元");
                        }else {
                            rl_time.setVisibility(View.GONE);
                        }
                    }

                    // Under two hours, only minutes are shown. From two hours up, one hour is
                    // subtracted before display, so the 9,000,000 ms example reads 1 hour 30
                    // minutes.
                    if (hours<2){
                        tv_time.setText("包含"+minutes+"分钟");
                    }else {
                        hours=hours-1;
                        tv_time.setText("包含"+hours+"小时"+minutes+"分钟");
                    }

                }else {
                    String msg=GsonUtil.getFieldValue(s,"msg");
                    if (EmptyUtils.isNotEmpty(msg)){
                        ToastUtil.showToastShort(msg);
                    }

                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }
}
