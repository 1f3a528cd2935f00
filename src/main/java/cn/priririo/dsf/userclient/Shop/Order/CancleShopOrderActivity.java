/*
 * Shows a store order's details and lets the user cancel it with a chosen reason and an optional
 * note. The order id arrives in the launch bundle. getData fetches the details, and initUI fills
 * the fee labels, the goods list and the delivery flag that decides which reason list
 * popCancleReason loads. A reason picked in that popup comes back as a CancleReason event, which
 * sets cancleId and the reason label. The confirm button calls cancle only once cancleId is set,
 * and a successful cancel opens CancleSuccessActivity and closes this screen.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.json.JSONObject;

public class CancleShopOrderActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_reason;
    EditText et_content;
    TextView tv_num;
    RecyclerView rv_foods;
    TextView tv_sendFee;
    TextView tv_bzFee;
    TextView tv_pay;
    RelativeLayout rl_peisong;
    TextView tv_confirm;
    /**
     * Adapter bound to shopCarList; initUI refills that same list object in place and notifies
     * this adapter, so the list reference must stay the same.
     */
    CommonAdapter<Food.goodsVOList> shopCarCommonAdapter;
    /**
     * Stays empty when no bundle is passed, and is then sent as an empty id in both requests.
     */
    String orderId = "";
    /**
     * Raw JSON of the detail response's data field; initUI reads every displayed value from it.
     */
    String data = "";
    /**
     * 0 when the order's deliveryType is "0", otherwise 1; passed to popCancleReason to choose
     * which reasons the server returns.
     */
    int type = 0;
    /**
     * Set only by a CancleReason event; while empty, the confirm button shows a toast instead of
     * cancelling.
     */
    String cancleId = "";

    /**
     * Socket messages are shown as a notice popup anchored on the back button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, iv_back);
    }

    /**
     * Posted by popCancleReason when a row is tapped; it is delivered on the main thread, so the
     * label can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CancleReason cancleReason) {
        cancleId = cancleReason.getId();
        tv_reason.setText(cancleReason.getCause());
    }

    ArrayList<Food.goodsVOList> shopCarList = new ArrayList<>();
    @Override
    public void initParms(Bundle parms) {
        // Without a bundle, orderId keeps its empty default.
        if(EmptyUtils.isNotEmpty(parms))
            orderId =  parms.getString("orderId");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.ui_cancle_shoporder;
    }

    @Override
    public void initView() {
        iv_back = (ImageView)$(R.id.iv_back);
        et_content = (EditText)$(R.id.et_content);
        tv_num = (TextView)$(R.id.tv_num);
        rv_foods = (RecyclerView)$(R.id.rv_foods);
        tv_sendFee = (TextView)$(R.id.tv_sendFee);
        tv_bzFee = (TextView)$(R.id.tv_bzFee);
        tv_pay = (TextView)$(R.id.tv_pay);
        tv_reason = (TextView)$(R.id.tv_reason);
        rl_peisong = (RelativeLayout)$(R.id.rl_peisong);
        tv_confirm = (TextView)$(R.id.tv_confirm);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen, then hides the keyboard tied to the back button's window.
                finish();
                hideSoftInput(iv_back);
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter after each edit, e.g. 37 characters shows 37/100; the
                // counter itself does not limit input.
                tv_num.setText(s.length()+"/100");
            }
        };
        et_content.addTextChangedListener(textWatcher);
        // Lets a long note scroll inside the EditText when its parent also handles scrolling.
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_content) {
                    if (canVerticalScroll(et_content)) {
                        // While the text can still scroll, the parent is told not to intercept the
                        // gesture; on ACTION_UP the request is released so the parent regains
                        // normal handling.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false leaves the event to the EditText's own handling, so cursor
                // placement and text scrolling still work.
                return false;
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when isClickFast() returns true; cancleId, not the label text,
                // decides whether a reason was chosen.
                if(isClickFast()){
                    if(EmptyUtils.isNotEmpty(cancleId)){
                        cancle();
                    }else{
                        showToast("请选择取消原因");
                    }
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // The adapter must exist before getData can succeed, since initUI notifies it.
        initShopCar();
        getData();
    }

    /**
     * Compares the text layout height with the visible height inside the compound paddings.
     * Example: layout 600, view 400, paddings 20 and 20 give a visible 360 and a difference of
     * 240, so at scrollY 0 the test 0 < 239 returns true. If the content is only 300 high, the
     * difference is -60, and at scrollY 0 both tests fail, giving false.
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content that exactly fills the visible area cannot scroll.
        if (scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    public void initUI(){
        // Both fees are formatted by DisplayUtil.NumFormat and prefixed with ￥; the total below is
        // shown without the sign.
        tv_sendFee.setText("￥"+DisplayUtil.NumFormat(GsonUtil.getFieldValue(data,"deliveryCharge")));
        tv_bzFee.setText("￥"+DisplayUtil.NumFormat(GsonUtil.getFieldValue(data,"packageCharge")));
        tv_pay.setText(DisplayUtil.NumFormat(GsonUtil.getFieldValue(data,"totalPrice")));
        String goodsItemList = GsonUtil.getFieldValue(data,"goodsItemList");
        // Cleared first because getData runs again on every onResume, and appending alone would
        // duplicate the goods.
        shopCarList.clear();
        shopCarList.addAll(GsonUtil.jsonToArrayList(goodsItemList, Food.goodsVOList.class));
        shopCarCommonAdapter.notifyDataSetChanged();

        // A deliveryType of "0" shows the delivery fee row and selects reason type 0; any other
        // value hides it and selects type 1.
        if(GsonUtil.getFieldValue(data,"deliveryType").equals("0")){
            type = 0;
            rl_peisong.setVisibility(View.VISIBLE);
        }else{
            type = 1;
            rl_peisong.setVisibility(View.GONE);
        }
        // The reason picker is attached only here, so taps on the reason label do nothing until
        // the details have loaded; type is read at tap time.
        tv_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new popCancleReason(CancleShopOrderActivity.this,type).show(tv_reason);
            }
        });
    }

    /**
     * Sends the note, the displayed reason text and the order id; cancleId itself only gates this
     * call and is not sent.
     */
    public void cancle(){
        showProgressDialog();
        // free text is quoted so that quotes or backslashes keep the request valid JSON
        AppApi.getInstance().cancelStoreOrder("{" +
                "\"instruction\": "+JSONObject.quote(et_content.getText().toString())+"," +
                "\"reason\": "+JSONObject.quote(tv_reason.getText().toString())+"," +
                "\"storeOrderId\": \""+orderId+"\"" +
                "}", new StringCallback() {
            // Code "0" means the order was cancelled: the success screen opens and this one
            // closes. Otherwise the server's msg, if any, is toasted and the user stays here.
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(GsonUtil.getFieldValue(s,"code").equals("0")){
                    startActivity(CancleSuccessActivity.class);
                    finish();
                }else if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg"))) {
                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s,"msg"));
                }
                // Runs after both branches, so the dialog is dismissed whatever code the reply
                // carries.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissProgressDialog();
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }
    /**
     * Loads the order details; called from doBusiness and again from onResume each time the screen
     * returns to the front.
     */
    public void getData(){
        showProgressDialog();
        AppApi.getInstance().storeOrderDetails("{\"id\": \"" + orderId + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Only a non-empty data field triggers initUI; an empty one leaves the current
                // display as it is.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        initUI();
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sets up the goods list, which renders shopCarList and stays empty until initUI fills it.
     */
    private void initShopCar() {
        rv_foods.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        shopCarCommonAdapter = new CommonAdapter<Food.goodsVOList>(this, R.layout.ui_confirm_food_listitem, shopCarList) {
            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            @Override
            protected void convert(ViewHolder holder, Food.goodsVOList shopCarGoods, int position) {
                // The line total is unit price times count in BigDecimal, so there is no binary
                // rounding. If NumFormat yields "12.50" and the count is 3, the label reads
                // ￥37.50, because the product keeps the two-digit scale.
                BigDecimal bigDecimal1 = new BigDecimal(DisplayUtil.NumFormat(shopCarGoods.getPresentPrice()));
                BigDecimal bigDecimal2 = new BigDecimal(shopCarGoods.getGoodsCount());
                holder.setText(R.id.tv_price, "￥" + bigDecimal1.multiply(bigDecimal2));
                TextView tv_priceold = holder.getView(R.id.tv_priceold);
                // setFlags replaces the paint's flags with the strike-through flag on every bind,
                // so recycled rows keep the line.
                tv_priceold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // The old price is hidden when it is missing or parses to zero; otherwise it is
                // multiplied by the same count as the current price.
                if(EmptyUtils.isEmpty(shopCarGoods.getOldPrice())||Double.parseDouble(shopCarGoods.getOldPrice())==0){
                    tv_priceold.setVisibility(View.GONE);
                }else{
                    tv_priceold.setVisibility(View.VISIBLE);
                    BigDecimal bigDecimalOld = new BigDecimal(DisplayUtil.NumFormat(shopCarGoods.getOldPrice()));
                    tv_priceold.setText("￥"+bigDecimalOld.multiply(bigDecimal2));
                }
                holder.setText(R.id.tv_name, shopCarGoods.getGoodsName());
                holder.setText(R.id.tv_num, "x" + bigDecimal2);
                // The image is fetched from the server's getImage endpoint by the goods' logo file
                // id, with a width of 150.
                Glide.with(CancleShopOrderActivity.this).load(AppApi.url+"/common/getImage?fileId="+shopCarGoods.getGoodsLogo()+"&width=150").into((ImageView) holder.getView(R.id.iv_food));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        rv_foods.setAdapter(shopCarCommonAdapter);
        // Turned off so the list does not take part in nested scrolling with its parent.
        rv_foods.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Glide requests paused in onPause are resumed before the details are reloaded.
        Glide.with(this).resumeRequests();
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this method, so every launch from this screen goes
        // ahead only when CheckDoubleUtil.checkDoubleClick accepts the intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }
}
