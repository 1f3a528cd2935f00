/*
 * Shows the latest cancellation request for one order. The order id, order status and delivery
 * type come from the launch bundle; doBusiness then builds the goods list adapter before fetching
 * the request details, so the response can refill the shared shopCarList and refresh it. The
 * response decides which rows show: the decision status and time, the supplementary note, the
 * delivery fee, and a re-apply action that opens CancleShopOrderActivity and closes this screen.
 * Socket messages are shown as pop-up notices anchored on the back button, and image loading
 * pauses and resumes with the activity.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Food;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CancleDetailActivity extends BaseActivity {
    ImageView iv_back;
    /**
     * These views are found in initView; setListener and the getData callback use them, so they
     * must be bound before either runs.
     */
    RelativeLayout rl_peisong, rl_time, rl_status, rl_buchong, rl_action;
    RecyclerView rv_foods;
    TextView tv_bzFee, tv_sendFee, tv_money, tv_reason, tv_reason_a, tv_shenqingtime, tv_status, tv_chulitime, tv_tip, tv_chongxin;
    /**
     * The adapter holds this same list object, so getData clears and refills it in place rather
     * than replacing it.
     */
    ArrayList<Food.goodsVOList> shopCarList = new ArrayList<>();
    CommonAdapter<Food.goodsVOList> shopCarCommonAdapter;
    /**
     * These keep their empty defaults when the launch bundle is empty; orderStatus 4, 5 or 6 hides
     * the re-apply action, and deliveryType "0" shows the delivery fee row.
     */
    String orderId = "";
    String orderStatus = "";
    String deliveryType = "";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg info) {//必须要有这个注解
        // Runs on the main thread because of the annotation, so the notice can be shown with
        // iv_back as its anchor view.
        PopupNoticeWindowMana(info, iv_back);
    }

    @Override
    public void initParms(Bundle parms) {
        // The fields are read only from a non-empty bundle, using the keys orderId, status and
        // deliveryType.
        if (EmptyUtils.isNotEmpty(parms)) {
            orderId = parms.getString("orderId");
            orderStatus = parms.getString("status");
            deliveryType = parms.getString("deliveryType");
        }
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.ui_cancle_detail;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        rl_peisong = (RelativeLayout) $(R.id.rl_peisong);
        rl_time = (RelativeLayout) $(R.id.rl_time);
        rl_status = (RelativeLayout) $(R.id.rl_status);
        rv_foods = (RecyclerView) $(R.id.rv_foods);
        tv_bzFee = (TextView) $(R.id.tv_bzFee);
        tv_sendFee = (TextView) $(R.id.tv_sendFee);
        tv_money = (TextView) $(R.id.tv_money);
        tv_reason = (TextView) $(R.id.tv_reason);
        tv_reason_a = (TextView) $(R.id.tv_reason_a);
        tv_shenqingtime = (TextView) $(R.id.tv_shenqingtime);
        tv_status = (TextView) $(R.id.tv_status);
        tv_chulitime = (TextView) $(R.id.tv_chulitime);
        rl_buchong = (RelativeLayout) $(R.id.rl_buchong);
        tv_tip = (TextView) $(R.id.tv_tip);
        rl_action = (RelativeLayout) $(R.id.rl_action);
        tv_chongxin = (TextView) $(R.id.tv_chongxin);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_chongxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the order id is passed on. Finishing here means going back from the new
                // screen does not return to this outdated detail.
                Intent intent = new Intent(CancleDetailActivity.this, CancleShopOrderActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // The adapter has to exist first, because the getData callback calls notifyDataSetChanged
        // on it.
        initShopCar();
        getData();

    }

    public void getData() {
        showProgressDialog();
        // The request body is built by concatenation; for example, orderId 123 gives {"id":
        // "123"}.
        AppApi.getInstance().getLastCancelApplyDetails("{\"id\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means success. The token-expired code logs the user out, and any other
                // code shows the server's msg as a toast if it is non-empty.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        tv_reason.setText(GsonUtil.getFieldValue(data, "reason"));
                        // The supplementary row is shown only when the request has an instruction
                        // text, and it is hidden otherwise.
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "instruction"))) {
                            rl_buchong.setVisibility(View.VISIBLE);
                            tv_reason_a.setText(GsonUtil.getFieldValue(data, "instruction"));
                        } else {
                            rl_buchong.setVisibility(View.GONE);
                        }
                        tv_shenqingtime.setText(GsonUtil.getFieldValue(data, "applyTime"));
                        // Each status value is checked on its own. Status 0 hides the decision
                        // rows, 1 to 3 show them with a label and the dispose time, and any other
                        // value leaves the rows as the layout set them.
                        String status = GsonUtil.getFieldValue(data, "status");
                        /**1：商家已同意;2：商家已拒绝;3：申请失败**/
                        if (status.equals("0")) {
                            rl_status.setVisibility(View.GONE);
                            rl_time.setVisibility(View.GONE);
                        }
                        if (status.equals("1")) {
                            rl_status.setVisibility(View.VISIBLE);
                            rl_time.setVisibility(View.VISIBLE);
                            tv_status.setText("商家已同意");
                            tv_chulitime.setText(GsonUtil.getFieldValue(data, "disposeTime"));
                        }
                        if (status.equals("2")) {
                            rl_status.setVisibility(View.VISIBLE);
                            rl_time.setVisibility(View.VISIBLE);
                            tv_status.setText("商家已拒绝");
                            tv_chulitime.setText(GsonUtil.getFieldValue(data, "disposeTime"));
                            //被拒绝后可重新申请取消
                            tv_tip.setVisibility(View.GONE);
                            // A rejected request may be filed again, but not while the order
                            // status is 4, 5 or 6; in those cases the action row stays hidden.
                            if (orderStatus.equals("5") || orderStatus.equals("6") || orderStatus.equals("4")) {
                                rl_action.setVisibility(View.GONE);
                            } else {
                                rl_action.setVisibility(View.VISIBLE);
                            }
                        }
                        if (status.equals("3")) {
                            rl_status.setVisibility(View.VISIBLE);
                            rl_time.setVisibility(View.VISIBLE);
                            tv_status.setText("申请失败");
                            tv_chulitime.setText(GsonUtil.getFieldValue(data, "disposeTime"));
                            //申请失败后可重新申请取消
                            tv_tip.setVisibility(View.GONE);
                            // A failed application follows the same re-apply rule as a rejected
                            // one.
                            if (orderStatus.equals("5") || orderStatus.equals("6") || orderStatus.equals("4")) {
                                rl_action.setVisibility(View.GONE);
                            } else {
                                rl_action.setVisibility(View.VISIBLE);
                            }
                        }


                        // The delivery fee row exists only for delivery type "0"; other types hide
                        // it and skip its text.
                        if (deliveryType.equals("0")) {
                            rl_peisong.setVisibility(View.VISIBLE);
                            tv_sendFee.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "deliveryCharge")));
                        } else {
                            rl_peisong.setVisibility(View.GONE);
                        }
                        tv_bzFee.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "packageCharge")));
                        tv_money.setText("￥" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "totalPrice")));
                        // The goods array is parsed from goodsItemList and replaces the previous
                        // contents of the list.
                        String foods = GsonUtil.getFieldValue(data, "goodsItemList");
                        shopCarList.clear();
                        shopCarList.addAll(GsonUtil.jsonToArrayList(foods, Food.goodsVOList.class));
                        shopCarCommonAdapter.notifyDataSetChanged();

                    }

                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg")))
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }

                // The dialog is dismissed on every successful response, including an empty data
                // field or an error code.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Network failures show the shared not-working message and also close the progress
                // dialog.
                ToastUtil.showToastShort(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    private void initShopCar() {
        rv_foods.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each row uses the confirm-order food item layout and is bound from one goodsVOList
        // entry.
        shopCarCommonAdapter = new CommonAdapter<Food.goodsVOList>(this, R.layout.ui_confirm_food_listitem, shopCarList) {
            @Override
            protected void convert(ViewHolder holder, Food.goodsVOList o, int i) {
                BigDecimal prices;
                BigDecimal nums;
                // The line total is the formatted unit price times the count, computed with
                // BigDecimal. If NumFormat returns 12.50 and the count is 3, the row shows ￥37.50,
                // because the scales add up.
                prices = new BigDecimal(DisplayUtil.NumFormat(o.getPresentPrice()));
                nums = new BigDecimal(o.getGoodsCount());
                holder.setText(R.id.tv_price, "￥" + prices.multiply(nums));
                TextView tv_priceold = (TextView) holder.getView(R.id.tv_priceold);
                // The strike-through is applied on every bind, because recycled holders reuse the
                // same TextView.
                tv_priceold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // The old price is shown only when it is non-empty and parses to a value other
                // than zero, and it is multiplied by the same count as the current price.
                if (EmptyUtils.isNotEmpty(o.getOldPrice()) && Double.parseDouble(o.getOldPrice()) != 0) {
                    tv_priceold.setVisibility(View.VISIBLE);
                    tv_priceold.setText("￥" + new BigDecimal(DisplayUtil.NumFormat(o.getOldPrice())).multiply(nums));
                } else {
                    tv_priceold.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_name, o.getGoodsName());
                // The count is shown with an x prefix; for example, 3 becomes x3.
                holder.setText(R.id.tv_num, "x" + nums);
                // The image comes from the server's getImage endpoint by file id at width 150,
                // loaded into the row's food image.
                Glide.with(CancleDetailActivity.this)
                        .load(AppApi.url + "/common/getImage?fileId=" + o.getGoodsLogo() + "&width=150")
                        .into((ImageView) holder.getView(R.id.iv_food));
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // The item view is scaled for the screen before the base adapter finishes setting
                // up the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            @Override
            public long getItemId(int position) {
                // The position itself serves as the item id.
                return position;
            }
        };
        rv_foods.setAdapter(shopCarCommonAdapter);
        rv_foods.setNestedScrollingEnabled(false);
    }

    //防止重复点击
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity.startActivity also ends up here, so the re-apply launch passes through this
        // check; the launch goes ahead only when checkDoubleClick accepts the intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    //再进入时候继续加载图片
    @Override
    protected void onResume() {
        super.onResume();
        // This resumes the Glide requests that were paused in onPause for this activity.
        Glide.with(this).resumeRequests();
    }

    //退出页面时候停止加载图片
    @Override
    protected void onPause() {
        super.onPause();
        // Image requests stop while the page is not in the foreground and resume in onResume.
        Glide.with(this).pauseRequests();
    }
}
