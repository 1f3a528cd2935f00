/*
 * Shows one shop's detail screen. The shop id comes in through the start bundle, doBusiness
 * requests the store detail, and the success callback fills the header, wires the contact and
 * navigation buttons and builds the ViewPager pages. A response whose source is "0" gets three
 * pages (FoodFragment, CommentFragment, MerchantFgm); any other source gets one LuruShopFragment
 * page with the tab strip hidden. Flags set while parsing (isDY, isShopSelfSend) are read again by
 * the page-change listener, so the bottom bars come back on page 0 and are hidden on the others.
 * EventBus brings in close requests and socket notices, and sends the raw data out as ShopStr.
 */
package cn.priririo.dsf.userclient.Shop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.priririo.dsf.userclient.Adapter.AdapterFragment;
import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.ShopStr;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopCallPhone;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SlidingScaleTabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopDetailActivity extends BaseActivity {

    private SlidingScaleTabLayout mSl;
    ViewPager viewpager;
    /**
     * Store id read in initParms; it is sent to the store-detail request and passed to the first
     * two fragments in their arguments.
     */
    String shopid;
    RelativeLayout rl_shopcarshow, rl_shopcar;
    ImageView iv_back, iv_back_top, iv_shop_img, iv_shop_logo, iv_back_error, iv_lianxi;
    TextView tv_peisong, tv_shopname, tv_back, tv_daohang, tv_lianxi, tv_storeTypeName;
    TextView tv_sales;
    TextView tv_dayang;
    LinearLayout ll_error;
    /**
     * Set only when the response's source is "0" and status is "1" or "4"; onPageSelected reads it
     * to show tv_dayang again on page 0.
     */
    boolean isDY = false;
    RelativeLayout rl_bot_notice;
    View view_line;
    /**
     * Read by onPageSelected on page 0. The success callback declares its own local source and
     * does not assign this field.
     */
    String source = "0";
    /**
     * True when deliveryType contains "autogamy"; it decides whether rl_bot_notice is shown when
     * the user returns to page 0.
     */
    boolean isShopSelfSend = false;


    @Override
    public int bindLayout() {
        return R.layout.ui_shop_detail;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // Expects the caller to put the id under the key "shopid". A missing key leaves shopid
        // null, and that null is what gets sent to storeDetail.
        shopid = parms.getString("shopid");
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        // The literal is the receiver, so a null message would throw here rather than being
        // ignored.
        if (msg.equals("CloseShopDetail")) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Socket notices are passed to the shared popup handler, which uses iv_back as the anchor
        // view.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }

    @Override
    public void initView() {
        viewpager = $(R.id.viewpager);
        mSl = $(R.id.stl);
        rl_shopcarshow = $(R.id.rl_shopcarshow);
        iv_back = $(R.id.iv_back);
        iv_back_top = $(R.id.iv_back_top);
        rl_shopcar = $(R.id.rl_shopcar);
        tv_peisong = $(R.id.tv_peisong);
        tv_shopname = $(R.id.tv_shopname);
        ll_error = $(R.id.ll_error);
        tv_back = $(R.id.tv_back);
        iv_back_error = $(R.id.iv_back_error);
        rl_bot_notice = $(R.id.rl_bot_notice);
        view_line = $(R.id.view_line);
        tv_daohang = $(R.id.tv_daohang);
        tv_lianxi = $(R.id.tv_lianxi);
        iv_lianxi = $(R.id.iv_lianxi);
        tv_storeTypeName = $(R.id.tv_storeTypeName);
        iv_shop_img = $(R.id.iv_face);
        iv_shop_logo = $(R.id.iv_shop_logo);
        tv_dayang = $(R.id.tv_dayang);
        tv_dayang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_sales = $(R.id.tv_sales);
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void setListener() {
        // Four separate back controls, including the error layout's button and the top bar button,
        // all close the screen the same way.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_back_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_back_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Raise the ViewPager's touch slop so small horizontal moves don't switch pages
        try {
            // The field is looked up by its private name. If it is not found, the exception is
            // only printed and the ViewPager keeps its default slop.
            Field mField = ViewPager.class
                    .getDeclaredField("mTouchSlop");
            mField.setAccessible(true);
            // The value is in pixels, so 50dp is converted first: at a density of 3 this stores
            // 150.
            mField.setInt(viewpager, dp2px(50));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }


        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 restores each bottom view from the saved flags. Pages 1 and 2 hide all of
                // them, including rl_shopcar, which page 0 never sets visible again. A single-page
                // layout only ever reaches case 0.
                switch (position) {
                    case 0:
                        if (source.equals("0")) {
                            rl_shopcarshow.setVisibility(View.VISIBLE);
                        } else {
                            rl_shopcarshow.setVisibility(View.GONE);
                        }
                        if (isDY) {
                            tv_dayang.setVisibility(View.VISIBLE);
                        } else {
                            tv_dayang.setVisibility(View.GONE);
                        }
                        if (isShopSelfSend) {
                            rl_bot_notice.setVisibility(View.VISIBLE);
                        } else {
                            rl_bot_notice.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        rl_shopcarshow.setVisibility(View.GONE);
                        rl_shopcar.setVisibility(View.GONE);
                        tv_dayang.setVisibility(View.GONE);
                        rl_bot_notice.setVisibility(View.GONE);
                        break;
                    case 2:
                        rl_shopcar.setVisibility(View.GONE);
                        rl_shopcarshow.setVisibility(View.GONE);
                        tv_dayang.setVisibility(View.GONE);
                        rl_bot_notice.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 50dp at density
     * 2.75 gives 137.5, returned as 137.
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void doBusiness(Context mContext) {
        // The network request is the only business step. Every view that depends on the store is
        // filled later, inside its callback.
        initShopInfo();
    }

    private void initShopInfo() {
        AppApi.getInstance().storeDetail(shopid, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means success, "501" shows the error layout, AppApi.tokenDespire logs
                // the user out, and any other code shows the server's msg when one is present.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String source = GsonUtil.getFieldValue(data, "source");
                        String deliveryType = GsonUtil.getFieldValue(data, "deliveryType");
                        String commentNum = "";
                        // Removing the brackets and splitting on commas turns a list such as
                        // "[a,b]" into two entries. An empty list leaves li with no entries, so no
                        // sales line is written further down.
                        deliveryType = deliveryType.replace("[", "");
                        deliveryType = deliveryType.replace("]", "");
                        List<String> li = new ArrayList<>();
                        if (EmptyUtils.isNotEmpty(deliveryType)) {
                            String[] type = deliveryType.split(",");
                            for (int i = 0; i < type.length; i++) {
                                li.add(type[i]);
                            }
                        }
                        //联系
                        tv_lianxi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The user must pass the fast-click check and be logged in; a
                                // logged-out user is sent to DLoginActivity instead.
                                if (isClickFast()) {
                                    if(isLogin()){
                                        // requestPermissions does not block, so the popup or
                                        // dialog below opens while the permission prompt is still
                                        // pending, whatever the user chooses.
                                        requestPermission();
                                        // For source "0" the PopCallPhone popup gets the
                                        // merchantId and "merchant" and is anchored to the
                                        // navigation button. Other sources show the contactsPhone
                                        // number in a two-button dialog.
                                        if (source.equals("0")) {
                                            PopCallPhone popCallPhone = new PopCallPhone(ShopDetailActivity.this, GsonUtil.getFieldValue(data, "merchantId"), "merchant");
                                            popCallPhone.show(tv_daohang);
                                        } else {
                                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "contactsPhone"))) {
                                                ToastDialogNoInfo toastDialog = new ToastDialogNoInfo(ShopDetailActivity.this, GsonUtil.getFieldValue(data, "contactsPhone")
                                                        , "取消"
                                                        , "拨打"
                                                        , new ToastDialogNoInfo.LeftListener() {
                                                    @Override
                                                    public void onClick1(View v) {

                                                    }
                                                }, new ToastDialogNoInfo.RightListener() {
                                                    @Override
                                                    public void onClick2(View v) {
                                                        // ACTION_DIAL opens the dialer with the number
                                                        // filled in, e.g. "tel:" plus the contactsPhone
                                                        // value; the user still has to press call.
                                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                                        Uri uri = Uri.parse("tel:" + GsonUtil.getFieldValue(data, "contactsPhone"));
                                                        intent.setData(uri);
                                                        startActivity(intent);
                                                    }
                                                });
                                                toastDialog.show();
                                            } else {
                                                ToastUtil.showToastLong("暂无手机号码");
                                            }

                                        }
                                    }else {
                                        startActivity(new Intent(ShopDetailActivity.this, DLoginActivity.class));
                                    }

                                }

                            }
                        });

                        //导航
                        tv_daohang.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without an address nothing happens. Latitude and longitude are
                                // passed as strings exactly as read from the JSON, under the keys
                                // "Latitude" and "Longitude".
                                if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "address"))) {
                                    if (isClickFast()) {
                                        Intent mIntent = new Intent(ShopDetailActivity.this, UpdateMapActivity.class);
                                        mIntent.putExtra("address", GsonUtil.getFieldValue(data, "address"));
                                        mIntent.putExtra("Latitude", GsonUtil.getFieldValue(data, "latitude"));
                                        mIntent.putExtra("Longitude", GsonUtil.getFieldValue(data, "longitude"));
                                        startActivity(mIntent);
                                    }
                                }

                            }
                        });
                        String string = "";
                        // Two delivery types give the combined label. A single type is checked for
                        // "arrival", which also hides the delivery-fee line. Zero or more than two
                        // types leave string empty.
                        if (li.size() == 2) {
                            string = "支持配送 | 支持到店";
                        }
                        if (li.size() == 1) {
                            if (li.get(0).contains("arrival")) {
                                tv_peisong.setVisibility(View.GONE);
                                string = "支持到店";
                            } else {
                                tv_peisong.setVisibility(View.VISIBLE);
                                string = "支持配送";
                            }
                        }

                        // The substring test runs on the whole stripped list, so "autogamy"
                        // anywhere in it switches the fee text and shows the bottom notice.
                        if (deliveryType.contains("autogamy")) {
                            isShopSelfSend = true;
                            rl_bot_notice.setVisibility(View.VISIBLE);
                            tv_peisong.setText("不含配送费");
                        } else {
                            isShopSelfSend = false;
                            rl_bot_notice.setVisibility(View.GONE);
                            tv_peisong.setText("另需配送费" + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "deliveryCharge")) + "元");
                        }
                        String totalSales = GsonUtil.getFieldValue(data, "storeTotalSalesVolume");
                        // The field must parse as a number. Values above 9999 are shown in units
                        // of ten thousand with one decimal: 12345 becomes 1.2345, formatted as
                        // "1.2w".
                        double cs = Double.parseDouble(totalSales);
                        if (cs > 9999) {
                            DecimalFormat df = new DecimalFormat("#.0");
                            totalSales = df.format(cs / 10000) + "w";
                        }

                        String time = GsonUtil.getFieldValue(data, "distributionTime");
                        String timeStr = "    配送约";
                        if (EmptyUtils.isNotEmpty(time)) {
                            // distributionTime is treated as seconds. For 5400, allminute is 90,
                            // giving 1 hour and 30 minutes. For 3600 only the hour part is added
                            // because the minute part is 0. Under 60 seconds only the prefix
                            // remains.
                            int allminute = Integer.parseInt(time) / 60;
                            int hour = allminute / 60;
                            if (hour > 0) {
                                timeStr = timeStr + hour + "小时";
                            }
                            int minute = allminute % 60;
                            if (minute > 0) {
                                timeStr = timeStr + minute + "分钟";
                            }
                        } else {
                            timeStr = "";
                        }

                        ShopStr shopStr = new ShopStr(data);
                        // The raw data is published to EventBus subscribers before the fragments
                        // are created here; it is posted again after the pages and images are set
                        // up.
                        EventBus.getDefault().post(shopStr);
                        String commentNumTemp = GsonUtil.getFieldValue(data, "storeCommentNum");
                        // The count is added to the comment tab title only when it is greater than
                        // zero. For example, "12" makes the title "评价12"; otherwise the title has
                        // no number.
                        if (EmptyUtils.isNotEmpty(commentNumTemp) && Double.parseDouble(commentNumTemp) > 0) {
                            commentNum = commentNumTemp;
                        }
                        if (source.equals("0")) {
                            rl_shopcarshow.setVisibility(View.VISIBLE);
                            tv_storeTypeName.setVisibility(View.GONE);
                        } else {
                            rl_shopcarshow.setVisibility(View.GONE);
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "storeTypeName"))) {
                                tv_storeTypeName.setVisibility(View.VISIBLE);
                                tv_storeTypeName.setText(GsonUtil.getFieldValue(data, "storeTypeName"));
                            } else {
                                tv_storeTypeName.setVisibility(View.GONE);
                            }
                        }
                        if (source.equals("0")) {
                            String status = GsonUtil.getFieldValue(data, "status");
                            if (status.equals("1") || status.equals("4")) {
                                isDY = true;
                                tv_dayang.setVisibility(View.VISIBLE);
                            }


                            // FoodFragment and CommentFragment get the same Bundle instance
                            // holding shopid; MerchantFgm gets no arguments.
                            List<Fragment> fragments = new ArrayList<>();
                            FoodFragment fg1 = new FoodFragment();
                            CommentFragment fg2 = new CommentFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("shopid", shopid);
                            fg1.setArguments(bundle);
                            fg2.setArguments(bundle);
                            fragments.add(fg1);
                            fragments.add(fg2);
                            fragments.add(new MerchantFgm());
                            FragmentManager mFragmentManager = getSupportFragmentManager();
                            AdapterFragment mAdapter = new AdapterFragment(mFragmentManager, fragments);
                            viewpager.setAdapter(mAdapter);
                            // The limit of 4 is more than the three pages, so all pages stay in
                            // memory and none is rebuilt when switching tabs.
                            viewpager.setOffscreenPageLimit(4);
                            String[] title = {"下单", "评价" + commentNum, "商家"};
                            mSl.setViewPager(viewpager, title);
                            //显示头像
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "faceFileId"))) {
                                // The image URL is the API base plus the getImage endpoint, with
                                // faceFileId as the fileId query value.
                                GlideLoadUtils.getInstance().glideLoad(ShopDetailActivity.this, AppApi.url + "/common/getImage?fileId="
                                        + GsonUtil.getFieldValue(data, "faceFileId"), iv_shop_img);

                            }

                        } else {
                            // With no phone number, the call control is greyed out and its
                            // listener is replaced by one that does nothing, which overrides the
                            // listener set above.
                            if (EmptyUtils.isEmpty(GsonUtil.getFieldValue(data, "contactsPhone"))) {
                                iv_lianxi.setImageResource(R.mipmap.icon_call_notphone);
                                tv_lianxi.setTextColor(Color.parseColor("#DDDDDD"));
                                tv_lianxi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                    }
                                });
                            }
                            view_line.setVisibility(View.GONE);
                            List<Fragment> fragments = new ArrayList<>();
                            fragments.add(new LuruShopFragment());
                            FragmentManager mFragmentManager = getSupportFragmentManager();
                            AdapterFragment mAdapter = new AdapterFragment(mFragmentManager, fragments);
                            viewpager.setAdapter(mAdapter);
                            viewpager.setOffscreenPageLimit(1);
                            String[] title = {"简介"};
                            mSl.setViewPager(viewpager, title);
                            // With only one page, the tab strip is hidden; it is still bound to
                            // the ViewPager first.
                            mSl.setVisibility(View.GONE);
                            GlideLoadUtils.getInstance().glideLoad(ShopDetailActivity.this, AppApi.url + "/common/getImage?fileId=" +
                                    GsonUtil.getFieldValue(data, "logoFileId"), iv_shop_img);
                        }
                        // Arrival-only stores show the sales figure without the delivery time.
                        // Every other one- or two-type case appends the time text and the label
                        // built above.
                        if (li.size() == 1) {
                            if (li.get(0).contains("arrival")) {
                                tv_sales.setText("销量" + totalSales + "    支持到店");
                            } else {
                                tv_sales.setText("销量" + totalSales + timeStr + "    " + string);
                            }
                        }
                        if (li.size() == 2) {
                            tv_sales.setText("销量" + totalSales + timeStr + "    " + string);
                        }
                        tv_shopname.setText(GsonUtil.getFieldValue(data, "storeName"));

                        RequestOptions cropOptions = new RequestOptions().error(R.mipmap.dicon_img_loading);

                        // Corners are rounded by 14 pixels, and the logo is requested with
                        // width=150.
                        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(14));
                        Glide.with(ShopDetailActivity.this).load(AppApi.url + "/common/getImage?fileId="
                                + GsonUtil.getFieldValue(data, "logoFileId") + "&width=150")
                                .apply(options)
                                .into(iv_shop_logo);

                        ShopStr shopStr1 = new ShopStr(data);
                        EventBus.getDefault().post(shopStr1);

                    }
                } else if (code.equals("501")) {
                    // The 501 response only reveals the error layout; its back button is the only
                    // action wired there.
                    ll_error.setVisibility(View.VISIBLE);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Network failures show the shared KeyParams.NotWork message, and the screen keeps
                // its unfilled layout.
                showToast(KeyParams.NotWork);
            }
        });
    }

    /********************
     * ********权限申请**************************************
     **************/
    public void requestPermission() {
        //判断当前Activity是否已经获得了该权限
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Each permission not yet granted is collected, so only the missing ones are
            // requested, under request code 1002. When both are already granted, no request is
            // made.
            missing.add(Manifest.permission.CALL_PHONE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    missing.toArray(new String[0]), 1002);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Image loads for this activity are paused in onPause and resumed here, so loads stop
        // while the screen is not in the foreground.
        Glide.with(this).resumeRequests();//用来重新启动请求
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();//用来暂停请求
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity goes through this method, so every launch from this screen,
        // including the dialer, map and login, is dropped when checkDoubleClick rejects the
        // intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }


}
