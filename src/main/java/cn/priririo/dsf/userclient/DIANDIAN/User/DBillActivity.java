/*
 * Shows the user's bills as a paged list, filtered by three tabs and a bill-type picker. The
 * fields type, bii_type and page hold the current query. getData sends them to the server and
 * appends the answer to orderList, which the adapter renders through a LoadMoreWrapper. A tab or
 * picker change resets page to 1 and clears the list before fetching, while the load-more footer
 * increments page and fetches the next page. The canSwitch flag and the enabled state of the tabs
 * keep tabs from switching while a request is pending or the list is scrolling. Tapping a row
 * opens the bill's detail screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.Bill;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DBillActivity extends BaseActivity {
    ImageView iv_back;
    RecyclerView rv_bill;
    TextView tv1, tv2, tv3;
    View view1, view2, view3;
    LinearLayout ll_nodata;


    /**
     * Tabs react only while this is true. A tab click clears it, scrolling sets it from scroll
     * movement, and each request answer or error sets it back to true.
     */
    boolean canSwitch = true;
    /**
     * Starts at 0. The load-more listener increments page before calling getData, and tab or
     * picker changes set it to 1.
     */
    int page = 0;
    /**
     * Tab filter: "0", "1" or "2" for tv1, tv2 and tv3 in that order.
     */
    String type = "0";
    /**
     * Bill-type filter as the picker index in text, "0" to "3". It matches the positions in
     * shop_type_list, so "0" is the all-types entry.
     */
    String bii_type = "0";
    List<Bill> orderList = new ArrayList<>();
    CommonAdapter<Bill> adapterOrder;
    LoadMoreWrapper mLoadMoreWrapper;
    private TextView tv_all_type;
    OptionsPickerView shop_type_pick;
    List<String> shop_type_list = new ArrayList<>(Arrays.asList("全部类型", "商店账单", "金牌服务账单", "其他"));

    @Override
    public int bindLayout() {
        return R.layout.d_ui_bill;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

        // Choosing a type stores its index, shows its label, and restarts the listing from page 1
        // with an empty list. New results therefore replace the old filter's rows.
        shop_type_pick = new OptionsPickerBuilder(DBillActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                bii_type = options1 + "";
                tv_all_type.setText(shop_type_list.get(options1));

                if (EmptyUtils.isNotEmpty(orderList)) {
                    orderList.clear();
                }
                page = 1;
                getData();
            }
        }).build();
        shop_type_pick.setPicker(shop_type_list);
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        rv_bill = $(R.id.rv_bill);
        tv1 = $(R.id.tv1);
        tv2 = $(R.id.tv2);
        tv3 = $(R.id.tv3);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);
        view3 = $(R.id.view3);
        ll_nodata = $(R.id.ll_nodata);
        // The initial styling marks tv1 as selected, which matches the default type "0".
        setChecked(tv1, view1);
        setCheck(tv2, view2);
        setCheck(tv3, view3);
        tv_all_type = $(R.id.tv_all_type);
    }

    /**
     * Used in both request callbacks, so the tabs become clickable again whether the request
     * succeeded or failed.
     */
    public void enable() {
        tv1.setEnabled(true);
        tv2.setEnabled(true);
        tv3.setEnabled(true);
    }

    public void enableFalse() {
        tv1.setEnabled(false);
        tv2.setEnabled(false);
        tv3.setEnabled(false);
    }

    /**
     * Unselected look: grey, normal weight, underline view hidden. setChecked below is its black,
     * bold, underline-visible opposite.
     */
    public void setCheck(TextView textView, View view) {
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        view.setVisibility(View.GONE);
    }

    public void setChecked(TextView textView, View view) {
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void setListener() {
        tv_all_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when isClickFast returns true.
                if (isClickFast())
                    shop_type_pick.show();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler follows the same order. It locks switching, sets its type,
                // resets page to 1, clears rows, restyles the three tabs so exactly one looks
                // selected, then fetches. Clearing first keeps the new tab's rows from being
                // appended to the old ones.
                if (canSwitch) {
                    canSwitch = false;
                    enableFalse();
                    type = "0";
                    page = 1;
                    if (EmptyUtils.isNotEmpty(orderList)) {
                        orderList.clear();
                    }
                    setChecked(tv1, view1);
                    setCheck(tv2, view2);
                    setCheck(tv3, view3);
                    getData();
                }
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSwitch) {
                    canSwitch = false;
                    enableFalse();
                    type = "1";
                    page = 1;
                    if (EmptyUtils.isNotEmpty(orderList)) {
                        orderList.clear();
                    }
                    setCheck(tv1, view1);
                    setChecked(tv2, view2);
                    setCheck(tv3, view3);
                    getData();
                }
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSwitch) {
                    canSwitch = false;
                    enableFalse();
                    type = "2";
                    page = 1;
                    if (EmptyUtils.isNotEmpty(orderList)) {
                        orderList.clear();
                    }
                    setCheck(tv1, view1);
                    setCheck(tv2, view2);
                    setChecked(tv3, view3);
                    getData();
                }
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

        int orientation = LinearLayoutManager.VERTICAL;
        rv_bill.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        adapterOrder = new CommonAdapter<Bill>(this, R.layout.d_ui_bill_listitem,
                orderList) {
            @Override // com.zhy.adapter.recyclerview.CommonAdapter
            protected void convert(ViewHolder holder, Bill results, int position) {
                holder.setText(R.id.tv_type, results.getName());
                holder.setText(R.id.tv_time, results.getCreateDate());
                // Only operationType "1" gets a plus sign, and every other value is shown as an
                // outgoing amount. For example, a moneyTotal of "25.00" is shown as "+25.00" for
                // type "1" and "-25.00" otherwise.
                if (results.getOperationType().equals("1")) {
                    holder.setText(R.id.tv_num, "+" + results.getMoneyTotal());
                } else {
                    holder.setText(R.id.tv_num, "-" + results.getMoneyTotal());
                }
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DBillActivity.this, DBillDetailActivity.class);
                        // The whole bill is handed to the detail screen as a JSON string under the
                        // key "bill".
                        intent.putExtra("bill", GsonUtil.parseBeanToJson(results));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        // The RecyclerView shows the wrapper, which adds the d_ui_nomore_data footer after the
        // rows. For that reason, changes are reported through mLoadMoreWrapper rather than
        // adapterOrder.
        mLoadMoreWrapper = new LoadMoreWrapper(adapterOrder);
        mLoadMoreWrapper.setLoadMoreView(R.layout.d_ui_nomore_data);
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The footer's request moves to the next page before fetching. getData later sets
                // page to the page number the server answered with.
                page++;
                getData();
            }
        });
        rv_bill.setAdapter(mLoadMoreWrapper);
        rv_bill.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical movement blocks tab switching. A scroll event with dy 0, or the
                // list coming to rest, allows it again.
                if (dy == 0) {
                    canSwitch = true;
                } else {
                    canSwitch = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    canSwitch = true;
                }
            }
        });
    }

    public void getData() {
        showProgressDialog();
        // The query is sent as the current page number in text plus both filters. For example,
        // page 2 on the second tab with all types sends "2", "1", "0".
        AppApi.getInstance().detailListNew(page + "", type, bii_type, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        int totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        // Requests past the last page append nothing. For example, with totalPage
                        // 3 a request for page 4 leaves the list unchanged, so reaching the end
                        // does not duplicate rows. The page answered is compared, as the footer
                        // may have moved the counter on while this request was out.
                        if (Integer.parseInt(GsonUtil.getFieldValue(data, "page")) <= totalPage) {
                            String list = GsonUtil.getFieldValue(data, "list");
                            if (EmptyUtils.isNotEmpty(list)) {
                                List<Bill> lists = GsonUtil.jsonToArrayList(list, Bill.class);
                                orderList.addAll(lists);
                                mLoadMoreWrapper.notifyDataSetChanged();
                                // Keeps page equal to the page the server returned, so the next
                                // footer request follows on from it.
                                page = Integer.parseInt(GsonUtil.getFieldValue(data, "page"));
                            }
                        }
                    }
                    // A tab or type switch clears the list first; an empty first page still takes
                    // the old rows off the screen.
                    if (page == 1 && orderList.isEmpty()) {
                        mLoadMoreWrapper.notifyDataSetChanged();
                    }
                    if (orderList.size() > 0) {
                        ll_nodata.setVisibility(View.GONE);
                    } else {
                        ll_nodata.setVisibility(View.VISIBLE);
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // The token-expired code ends the session through ExitLogin instead of showing
                    // a message.
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Runs after every success-callback path, including error codes, so the tabs are
                // never left locked after an answer.
                canSwitch = true;
                enable();
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure unlocks the tabs and switching as a successful answer does,
                // then shows the network message.
                enable();
                canSwitch = true;
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Socket messages are passed to the base class's notice popup, using the back button as
        // the anchor view.
        PopupNoticeWindowMana(msg, iv_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Android's startActivity passes through startActivityForResult, so opening a bill's
        // details is dropped when the double-click check rejects the launch.
        if(CheckDoubleUtil.getInstance().checkDoubleClick(intent)){
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
