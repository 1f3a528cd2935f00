/*
 * Shows a paged list of stores for one store type, filtered by a type id and coordinates taken
 * from the start bundle. initParms stores those extras, initView reads typeName from them, and
 * doBusiness builds the row adapter over listData and sends the first getData request. getData
 * posts a JSON query for the current page. On a success code it appends rows to listData and moves
 * page one past the page the server reports. The pull-to-refresh and load-more listeners reuse
 * getData, and totalPage decides when loading stops. Tapping a row opens ShopDetailActivity, with
 * repeat launches filtered in startActivityForResult.
 */
package cn.priririo.dsf.userclient.Shop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.storeList;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopTypeListActivity extends BaseActivity {

    private CommonAdapter<storeList> mAdapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    private SmartRefreshLayout refreshlayout_shop_type;
    private RecyclerView rv_shop_type_list;
    private ImageView img_title_return;
    private TextView tv_title_name;
    /**
     * totalPage starts at 0, so a load-more gesture before the first response finishes at once
     * without sending a request; getData overwrites it from every successful response that carries
     * data.
     */
    private int totalPage = 0;
    /**
     * page is the next page to request, starting from 1; getData sets it to the server's page plus
     * one, and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * listData is the list handed to the adapter; getData and onRefresh change it in place and
     * then call notifyDataSetChanged.
     */
    List<storeList> listData = new ArrayList<>();
    private String typeId = "";
    /**
     * Latitude and Longitude stay 0.0 when the bundle omits them, and are sent as they are in
     * every query.
     */
    private double Latitude;
    private double Longitude;
    private String typeName;
    /**
     * Holds the distance text of the row being bound; convert resets it before each use.
     */
    private String result1 = "";
    private LinearLayout ll_comment_fgm_noinfo;

    @Override
    public int bindLayout() {
        return R.layout.shop_type_aty;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Runs on the main thread and shows the socket notice popup, passing the title view to
        // PopupNoticeWindowMana.
        PopupNoticeWindowMana(socketMsg,tv_title_name);
    }

    @Override
    public void initParms(Bundle parms) {
        // Each extra is copied only when present and non-empty, so missing keys keep the field
        // defaults; the coordinates arrive as strings and go through Double.parseDouble, which
        // throws on non-numeric text.
        if (EmptyUtils.isNotEmpty(parms)) {
            if (EmptyUtils.isNotEmpty(parms.getString("typeId"))) {
                typeId = parms.getString("typeId");
            }
            if (EmptyUtils.isNotEmpty(parms.getString("typeName"))) {
                typeName = parms.getString("typeName");
            }
            if (EmptyUtils.isNotEmpty(parms.getString("Latitude"))) {
                Latitude = Double.parseDouble(parms.getString("Latitude"));
            }
            if (EmptyUtils.isNotEmpty(parms.getString("Longitude"))) {
                Longitude = Double.parseDouble(parms.getString("Longitude"));
            }
        }
    }

    @Override
    public void initView() {
        refreshlayout_shop_type = (SmartRefreshLayout) $(R.id.refreshlayout_shop_type);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshlayout_shop_type.setRefreshFooter(classicsFooter);
        refreshlayout_shop_type.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshlayout_shop_type.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        rv_shop_type_list = (RecyclerView) $(R.id.rv_shop_type_list);
        img_title_return = (ImageView) $(R.id.img_title_return);
        tv_title_name = (TextView) $(R.id.tv_title_name);
        // Only initParms fills typeName, so the title keeps its layout text unless initParms ran
        // first with a non-empty extra.
        if (EmptyUtils.isNotEmpty(typeName)) {
            tv_title_name.setText(typeName);
        }
        ll_comment_fgm_noinfo = (LinearLayout) $(R.id.ll_comment_fgm_noinfo);
    }

    @Override
    public void setListener() {
        refreshlayout_shop_type.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With totalPage 3, page becomes 4 once the last page has loaded, so this branch
                // stops requesting and only ends the footer animation.
                if (page <= totalPage) {
                    getData();
                } else {
                    // 没有更多数据时结束加载状态
                    refreshlayout_shop_type.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // mAdapter is created in doBusiness, so this path relies on doBusiness having run.
                // Clearing and notifying before the request empties the screen right away, and
                // getData clears again for page 1.
                if (EmptyUtils.isNotEmpty(listData)) {
                    listData.clear();
                    mAdapter.notifyDataSetChanged();
                }
                page = 1;
                getData();
            }
        });

        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        rv_shop_type_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new CommonAdapter<storeList>(ShopTypeListActivity.this, R.layout.rv_list_info_item, listData) {
            @Override
            public long getItemId(int position) {
                // Item ids are row positions, so an id belongs to a position, not to a store.
                return position;
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the inflated row with AutoUtils before the base adapter's own setup runs.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }

            @Override
            protected void convert(ViewHolder viewHolder, storeList item, int position) {
                Glide.with(ShopTypeListActivity.this).load(AppApi.url + "/common/getImage?fileId=" + item.getLogoFileId() + "&height=93").into((ImageView) viewHolder.getView(R.id.img_list_left));
                viewHolder.setText(R.id.tv_title_name, item.getStoreName());
                String count_score = item.getRankScore();  //评价
                StarRatingView starsGrandpa = (StarRatingView) viewHolder.getView(R.id.start_devaluate);
                // Whole scores map straight to a rate of twice the score, e.g. "4.0" gives 8,
                // which matches the half-step rates 3, 5, 7 and 9 used below for 1.5 to 4.5.
                if (count_score.equals("1.0") || count_score.equals("2.0") || count_score.equals("3.0") ||
                        count_score.equals("4.0") || count_score.equals("5.0")) {
                    int rate = (int) (Double.parseDouble(count_score) * 2);
                    starsGrandpa.setRate(rate);
                } else {
                    // Other scores are normalised first, and only the four half values set a
                    // non-zero rate; anything else, such as "0.0", clears the recycled row's stars.
                    String str = DisplayUtil.star_Number(count_score);
                    switch (str) {
                        case "1.5":
                            starsGrandpa.setRate(3);
                            break;
                        case "2.5":
                            starsGrandpa.setRate(5);
                            break;
                        case "3.5":
                            starsGrandpa.setRate(7);
                            break;
                        case "4.5":
                            starsGrandpa.setRate(9);
                            break;
                        default:
                            starsGrandpa.setRate(0);
                            break;
                    }
                }
                // Visibility is set in both branches, so a recycled row does not keep another
                // store's label.
                if (EmptyUtils.isNotEmpty(item.getStoreLabel())) {
                    viewHolder.setVisible(R.id.tv_title_type_name, true);
                    viewHolder.setText(R.id.tv_title_type_name, item.getStoreLabel());
                }else{
                    viewHolder.setVisible(R.id.tv_title_type_name, false);
                }
                viewHolder.setText(R.id.tv_info_score, count_score);
                if (EmptyUtils.isNotEmpty(item.getSalesCount()) ) {
                    // Counts above 10000 are shown in units of ten thousand with one decimal:
                    // "12345" becomes 1.2345, setScale(1, 4) rounds half up (4 is
                    // BigDecimal.ROUND_HALF_UP) to 1.2, and the text reads "销量1.2w". Exactly 10000
                    // takes the else branch and prints the raw count.
                    if (Integer.parseInt(item.getSalesCount()) > 10000) {
                        float pai = Float.parseFloat(item.getSalesCount()) / 10000;
                        BigDecimal bd = new BigDecimal((double) pai);
                        //保留1位小数点,后面四舍五入
                        bd = bd.setScale(1, 4);
                        float scaleNum = bd.floatValue();
                        viewHolder.setText(R.id.tv_info_number, "销量" + scaleNum + "w");
                    } else {
                        viewHolder.setText(R.id.tv_info_number, "销量" + item.getSalesCount());
                    }
                } else {
                    viewHolder.setText(R.id.tv_info_number, "");
                }
                //配送时长
                String result = "";
                // The duration is divided by 60 twice: hour holds time / 60 and hour / 60 is the
                // whole hours. "5400" gives hour 90, then "1小时" and minute 30, ending as
                // "1小时30分钟". "3000" gives only "50分钟", and values under 60 leave result empty.
                if (EmptyUtils.isNotEmpty(item.getDuration())) {
                    int time = Integer.parseInt(item.getDuration());
                    int hour = time / 60;
                    if (hour / 60 > 0) {
                        result = (hour / 60) + "小时";
                    }
                    int minute = hour % 60;
                    if (minute > 0) {
                        result = result + minute + "分钟";
                    }
                }
                // Reset for each row because result1 is a field shared by all rows; a null
                // distance leaves it empty, so nothing follows the " | " separator.
                result1 = "";
                if (item.getDistance() != null) {
                    // Above 1000 the distance is shown in kilometres with one decimal, e.g. "2560"
                    // becomes "2.6km". Up to 1000 the raw string gets an "m" suffix, e.g. "850m".
                    if (Float.parseFloat(item.getDistance()) > 1000) {
                        float pai = Float.parseFloat(item.getDistance()) / 1000;
                        //保留1位小数点,后面四舍五入
                        result1 = String.format("%.1f", pai) + "km";
                    } else {
                        result1 = item.getDistance() + "m";
                    }
                }
                // The contains checks run in this order, so a type string holding both "delivery"
                // and "arrival" is treated as delivery. When none of the three words appear,
                // neither tv_info_peisong nor tv_info_juli is set in this call.
                if (item.getDeliveryType().contains("delivery")) {
                    viewHolder.setVisible(R.id.tv_info_peisong, true);
                    viewHolder.setText(R.id.tv_info_peisong, "配送￥" + item.getDeliveryCharge());
                    viewHolder.setText(R.id.tv_info_juli, result + " | " + result1);
                }else if(item.getDeliveryType().contains("autogamy")){
                    viewHolder.setVisible(R.id.tv_info_peisong, true);
                    viewHolder.setText(R.id.tv_info_peisong, "商家自配");
                    viewHolder.setText(R.id.tv_info_juli, result + " | " + result1);
                } else if (item.getDeliveryType().contains("arrival")) {
                    viewHolder.setText(R.id.tv_info_juli, "到店消费" + " | " + result1);
                    viewHolder.setVisible(R.id.tv_info_peisong, false);
                }
                // A new listener is set on every bind, so a click opens the store the row
                // currently shows, passed as extra "shopid".
                viewHolder.getView(R.id.rl_item_click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShopTypeListActivity.this, ShopDetailActivity.class);
                        intent.putExtra("shopid", item.getId());
                        startActivity(intent);
                    }
                });
            }
        };
        rv_shop_type_list.setAdapter(mAdapter);
        // The permission request does not hold back the first load: getData uses the coordinates
        // from the bundle, not a location fix.
        requestPermission();
        getData();
    }


    /**
     * 动态申请定位权限
     */
    private static final int GET_PERMISSIONS = 1002;

    public void requestPermission() {
        // Asks for both location permissions whenever either one is missing, under request code
        // GET_PERMISSIONS.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, GET_PERMISSIONS);
        }
    }

    private void getData() {
        // Builds the request body by string concatenation. Every value except pageSize is sent as
        // a JSON string, pageSize is fixed at 10, and typeId is sent as "" when the bundle had
        // none.
        String query = "  {\"latitude\": \""+Latitude+"\",\"longitude\": \""+Longitude+"\", \"pageNum\": \"" + page + "\",\"pageSize\": 10,\"storeTypeId\": \"" + typeId + "\"} ";
        AppApi.getInstance().storeList(query, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // totalPage is refreshed from each response before the check, so a server
                        // total of 0 on the first page hides the list and shows the empty view.
                        totalPage = Integer.parseInt(GsonUtil.getFieldValue(data, "totalPage"));
                        if (page <= totalPage) {
                            refreshlayout_shop_type.setVisibility(View.VISIBLE);
                            ll_comment_fgm_noinfo.setVisibility(View.GONE);
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "list"))) {
                                String list = GsonUtil.getFieldValue(data, "list");
                                if (EmptyUtils.isNotEmpty(list)) {
                                    // 仅在加载第一页时清空，加载更多时追加
                                    if (page == 1 && EmptyUtils.isNotEmpty(listData)) {
                                        listData.clear();
                                    }
                                    List<storeList> dataList = GsonUtil.jsonToArrayList(list, storeList.class);
                                    listData.addAll(dataList);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // The next page comes from the server's own page field plus one, not
                            // from the local counter.
                            page = Integer.parseInt(GsonUtil.getFieldValue(data, "page")) + 1;
                        } else {
                            refreshlayout_shop_type.setVisibility(View.GONE);
                            ll_comment_fgm_noinfo.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // A token-expiry code logs the user out instead of showing a message.
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Both finish calls run in every branch, whichever gesture started the request, so
                // neither the header nor the footer keeps spinning.
                refreshlayout_shop_type.finishRefresh();
                refreshlayout_shop_type.finishLoadMore();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failure shows the fixed network message from KeyParams and leaves listData and
                // page unchanged, so the next load-more asks for the same page again.
                showToast(KeyParams.NotWork);
                refreshlayout_shop_type.finishRefresh();
                refreshlayout_shop_type.finishLoadMore();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Glide requests are resumed here and paused in onPause, so row images load only while the
        // activity is in the foreground.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity.startActivity goes through this overload, so the row click's launch is filtered
        // too. When checkDoubleClick returns false, the intent is dropped and nothing starts.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
