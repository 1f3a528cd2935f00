/*
 * Drives a map screen where the user picks a work category and an address, gets a price quote,
 * places an immediate or scheduled order and then waits for a worker to accept it. Categories come
 * through three RecyclerViews filled by getData, getData2 and getData3, which set workId. The
 * address and its coordinates come back through onActivityResult. The quote is fetched by
 * tv_send_order or tv_appointment_order, and tv_call builds the JSON body for sendOrder. While an
 * order waits, msgAction and mHandler count waitTime up once a second and poll getOrderIsAccpet
 * every tenth tick, while socket events, event-bus strings and the polled status end the wait. The
 * panel methods waiting, noWorker, appointment, price and normal each set the same eleven views,
 * and AMap location fixes and camera moves feed getNearWorker, which draws worker markers.
 */
package cn.priririo.dsf.userclient.UI.MainFgm;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseLazyFragment;
import cn.priririo.dsf.userclient.MainActivity;
import cn.priririo.dsf.userclient.Bean.Location;
import cn.priririo.dsf.userclient.Bean.PopDismiss;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.WaitPayOrder;
import cn.priririo.dsf.userclient.Bean.Work;
import cn.priririo.dsf.userclient.Bean.WorkStr;
import cn.priririo.dsf.userclient.Bean.WorkerLocation;
import cn.priririo.dsf.userclient.Bean.WorkingOrder;
import cn.priririo.dsf.userclient.Bean.ordering;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPriceRuleActivity;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopWaitPay;
import cn.priririo.dsf.userclient.DIANDIAN.pop.popPayNotice;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.UI.DSelectAddressActivity;
import cn.priririo.dsf.userclient.UI.DSelectWorkActivity;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ShadowLayout;
import cn.priririo.dsf.userclient.Util.TimeUtil;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;
import cn.priririo.dsf.userclient.Util.ToastUtil;
import cn.priririo.dsf.userclient.Util.permission.rom.RomUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements AMapLocationListener so that initMap can register the fragment itself with
 * setLocationListener(this); every location fix then arrives in onLocationChanged.
 */
public class WorkFgm01 extends BaseLazyFragment implements AMapLocationListener {

    private View view;
    TextView tv_refresh, tv_setting;
    LinearLayout ll_work_layout, ll_notworke, ll_location;
    RecyclerView rv_category, rv_category2, rv_category3;
    ShadowLayout ll_waiting;
    TextView tv_cancle_order, tv_title;
    LinearLayout ll_work, ll_order;
    TextView tv_work, tv_resend_order, tv_cancle_work, tv_time, tv_minprice, tv_price_detail;
    ImageView iv_close, iv_waiting, iv_adv_close, iv_adv, iv_dingwei, iv_back;
    RelativeLayout rl_adv_s, rl_picktime, rl_adv, rl_rule, rl_back;
    TextView tv_waiting_time, tv_send_order, tv_call, et_work, tv_address, tv_appointment, tv_appointment_order;
    LinearLayout ll_address;
    ShadowLayout ll_noworker, ll_price, ll_appointment;

    /**
     * Each adapter keeps a reference to workData, workData2 or workData3, and those lists are
     * cleared and refilled in place, so the adapters never need to be rebuilt.
     */
    CommonAdapter<Work> adapterWork, adapterWork2, adapterWork3;
    /**
     * Seconds spent waiting for the current order to be accepted. It is reset to 0 whenever the
     * wait ends, and it is seeded from the server's createTime when an order is found still
     * assigning.
     */
    int waitTime = 0;
    /**
     * Each message is one tick from msgAction, so waitTime counts seconds. Every tenth tick
     * (waitTime 10, 20, 30 and so on) also polls the order status, which gives a server check
     * about every ten seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            waitTime++;
            initTime();
            if (waitTime % 10 == 0) {
                getOrderIsAccpet();
            }
        }
    };
    ToastDialogNoInfo toastDialogNoInfo = null;
    private String cityName = "";

    /**
     * Formats waitTime for tv_waiting_time: below 60 only seconds are shown, otherwise minutes and
     * the remaining seconds. For example, 75 becomes 1 分 15 秒 because 75 / 60 = 1 and 75 % 60 =
     * 15.
     */
    public void initTime() {
        if (waitTime < 60) {
            tv_waiting_time.setText("等待时间 " + waitTime + " 秒");
        } else {
            tv_waiting_time.setText("等待时间 " + waitTime / 60 + " 分 " + waitTime % 60 + " 秒");
        }
    }

    /**
     * Self-rescheduling tick: it sends one message now and reposts itself one second later, so the
     * loop runs until removeCallbacks(msgAction) is called. Every place that ends the wait removes
     * it and zeroes waitTime.
     */
    private Runnable msgAction = new Runnable() {
        public void run() {
            mHandler.sendEmptyMessage(0);
            /*用发Message到UI线程的方式在UI线程中执行代码这个方法比较适用于代码比较简单的情况*/
            mHandler.postDelayed(msgAction, 1000);
        }
    };

    /**
     * Socket messages arrive here on the main thread. Every message is first handed to
     * PopupNoticeWindowMana, anchored on tv_address, and only codes 2301 and 2302 then change the
     * waiting state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg Event) {
        PopupNoticeWindowMana(Event, tv_address);
        // Code 2301 closes the cancel dialog in case it is open, stops the tick loop and restores
        // the normal panels. The order detail screen opens only while the activity is in the
        // foreground, using the orderId field of the message data.
        if (Event.getCode().equals("2301")) {
            toastDialogNoInfo.dismiss();
            waitTime = 0;
            mHandler.removeCallbacks(msgAction);
            normal();
            if (isForeground(getActivity())) {
                Intent intent = new Intent(getActivity(), DOrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("orderId", GsonUtil.getFieldValue(Event.getData(), "orderId"));
                startActivity(intent);
            }

        }
        //无人接单
        if (Event.getCode().equals("2302")) {
            // Same teardown of the tick loop as for 2301, but this shows the no-worker panel, from
            // which the user can resend or cancel.
            waitTime = 0;
            mHandler.removeCallbacks(msgAction);
            noWorker();
        }

    }

    /**
     * Clears mHaveLoadData on every visibility change; loadDataStart clears the same flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mHaveLoadData = false;
    }

    /**
     * Fine and coarse location are checked and requested separately, both with request code 1002;
     * a permission already granted skips its request.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //进入到这里代表没有权限.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
        }

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //进入到这里代表没有权限.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1002);
        }
    }

    /**
     * handler carries the delayed start-up work posted from loadDataStart and from the refresh
     * button, while mHandler is reserved for the wait timer.
     */
    Handler handler = new Handler();
    /**
     * Restores order state for a logged-in user: getSendOrderStatus resumes a wait that is still
     * being assigned, and getOrderStatus(true) shows the dialog about orders in progress.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isLogin()) {
                getSendOrderStatus();
                getOrderStatus(true);
            }

        }
    };
    /**
     * Asks for location permission again. If location is switched off and the fragment still has
     * an activity, it swaps the work layout for the location prompt; it never makes the work
     * layout visible.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            requestPermission();
            boolean isOpen = isLocationEnabled();
            if (EmptyUtils.isNotEmpty(getActivity())) {
                if (!isOpen) {
                    ll_work_layout.setVisibility(View.GONE);
                    ll_notworke.setVisibility(View.GONE);
                    ll_location.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Lazy-load entry point: the location check runs after 600 ms and only while attached, the
     * order-state check runs after 1000 ms, and the category list is requested at once.
     */
    @Override
    public void loadDataStart() {
        mHaveLoadData = false;
        KeyParams.Status = 0;
        if (EmptyUtils.isNotEmpty(getActivity())) {
            handler.postDelayed(runnable2, 600);
        }
        handler.postDelayed(runnable, 1000);
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before initView, which looks up every widget in it. initMap
        // and setListener then use those fields, so this order has to stay.
        view = inflater.inflate(R.layout.work_fragment, container, false);
        AutoUtils.auto(view);
        // The isRegistered guard stops the same subscriber from being registered twice when the
        // view is recreated; unregistering happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册
        }
        // initView also calls initMap when location is enabled, so initMap can run twice here.
        // initMap reuses aMap and destroys any earlier location client before creating a new one.
        initView();
        initMap();
        setListener();
        return view;
    }

    /**
     * Binds every widget, builds the time picker and the three category adapters, then chooses the
     * first layout from the location setting.
     */
    public void initView() {
        tv_refresh = view.findViewById(R.id.tv_refresh);
        tv_setting = view.findViewById(R.id.tv_setting);
        ll_work_layout = view.findViewById(R.id.ll_work_layout);
        ll_notworke = view.findViewById(R.id.ll_notworke);
        ll_location = view.findViewById(R.id.ll_location);
        rv_category = view.findViewById(R.id.rv_category);
        ll_waiting = view.findViewById(R.id.ll_waiting);
        rv_category2 = view.findViewById(R.id.rv_category2);
        rv_category3 = view.findViewById(R.id.rv_category3);
        tv_cancle_order = view.findViewById(R.id.tv_cancle_order);
        ll_work = view.findViewById(R.id.ll_work);
        tv_work = view.findViewById(R.id.tv_work);
        iv_close = view.findViewById(R.id.iv_close);
        rl_adv_s = view.findViewById(R.id.rl_adv_s);
        mMapView = view.findViewById(R.id.map);
        iv_waiting = view.findViewById(R.id.iv_waiting);
        rl_picktime = view.findViewById(R.id.rl_picktime);
        rl_adv = view.findViewById(R.id.rl_adv);
        iv_adv_close = view.findViewById(R.id.iv_adv_close);
        iv_adv = view.findViewById(R.id.iv_adv);
        tv_waiting_time = view.findViewById(R.id.tv_waiting_time);
        tv_send_order = view.findViewById(R.id.tv_send_order);
        tv_call = view.findViewById(R.id.tv_call);
        ll_price = view.findViewById(R.id.ll_price);
        et_work = view.findViewById(R.id.et_work);
        ll_address = view.findViewById(R.id.ll_address);
        tv_address = view.findViewById(R.id.tv_address);
        tv_appointment = view.findViewById(R.id.tv_appointment);
        ll_order = view.findViewById(R.id.ll_order);
        tv_appointment_order = view.findViewById(R.id.tv_appointment_order);
        tv_minprice = view.findViewById(R.id.tv_minprice);
        tv_price_detail = view.findViewById(R.id.tv_price_detail);
        rl_back = view.findViewById(R.id.rl_back);
        iv_back = view.findViewById(R.id.iv_back);
        tv_title = view.findViewById(R.id.tv_title);
        rl_rule = view.findViewById(R.id.rl_rule);
        ll_noworker = view.findViewById(R.id.ll_noworker);
        ll_appointment = view.findViewById(R.id.ll_appointment);
        tv_resend_order = view.findViewById(R.id.tv_resend_order);
        tv_cancle_work = view.findViewById(R.id.tv_cancle_work);
        tv_time = view.findViewById(R.id.tv_time);
        iv_dingwei = view.findViewById(R.id.iv_dingwei);
        // The picker shows year, month, day, hour and minute but no seconds. It starts at the
        // current time and limits choices to the range from getStartTime to getEndTime.
        pvStartTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The result of calDateDifferent is compared with -3 * 60 * 60 = -10800. Any value
                // above that is rejected with the three-hour toast and leaves appointmentTime
                // unchanged. An accepted date is stored in the server format and shown as month,
                // day, hour and minute.
                if (TimeUtil.calDateDifferent(getTime(date)) > -3 * 60 * 60) {
                    ToastUtil.showToastLong("预约单开工时间至少为三个小时之后");
                } else {
                    appointmentTime = getTime(date);
                    tv_time.setText(getTimeStr(date));
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setDate(Calendar.getInstance())
                .setTitleText("请选择开始日期")
                .setRangDate(getStartTime(), getEndTime())
                .isCenterLabel(true)
                .build();
        rv_category.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Horizontal top-level category strip. Position 0 is the placeholder item that getData
        // inserts before the server's list.
        adapterWork = new CommonAdapter<Work>(getActivity(), R.layout.d_work_listitem, workData) {
            @Override
            protected void convert(ViewHolder holder, final Work results, final int position) {
                TextView tv = (TextView) holder.getView(R.id.tv_work);
                tv.setText(results.getName());
                // Only the row at WorkPositon is drawn black, bold and underlined; all other rows
                // are grey. notifyDataSetChanged on click redraws every row, so the old highlight
                // disappears.
                if (position == WorkPositon) {
                    tv.setTextColor(Color.parseColor("#000000"));
                    tv.getPaint().setFakeBoldText(true);
                    holder.setVisible(R.id.line, true);
                } else {
                    tv.setTextColor(Color.parseColor("#999999"));
                    tv.getPaint().setFakeBoldText(false);
                    holder.setVisible(R.id.line, false);
                }
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WorkPositon = position;
                        notifyDataSetChanged();
                        // A real category opens the ll_work panel and loads its children through
                        // getData2. The placeholder at position 0 instead clears workId and the
                        // text in et_work, so no category stays selected.
                        if (position != 0) {
                            ll_work.setVisibility(View.VISIBLE);
                            rv_category.setVisibility(View.GONE);
                            rv_category3.setVisibility(View.GONE);
                            tv_work.setText(results.getName());
                            getData2(results.getId());
                        } else {
                            workId = "";
                            et_work.setText("");
                        }
                    }
                });
            }

            //初始化ViewHolder
            @Override
            public void onViewHolderCreated(final ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);//由于此方法会先于convert之前进行,所以需在此再次适配
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_category.setAdapter(adapterWork);
        rv_category2.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Second-level list. WorkPositon2 marks the highlighted row; getData2 resets it to -1 so
        // that no row is highlighted after a reload.
        adapterWork2 = new CommonAdapter<Work>(getActivity(), R.layout.d_work_listitem2, workData2) {
            @Override
            protected void convert(ViewHolder holder, final Work results, final int position) {
                TextView tv = (TextView) holder.getView(R.id.tv_work);
                tv.setText(results.getName());
                if (position == WorkPositon2) {
                    holder.setBackgroundColor(R.id.rl_click, Color.parseColor("#eeeeee"));
                    tv.setTextColor(Color.parseColor("#57A8FF"));
                } else {
                    holder.setBackgroundColor(R.id.rl_click, Color.parseColor("#ffffff"));
                    tv.setTextColor(Color.parseColor("#666666"));
                }
                // Rows whose ifLast is the string "true" are leaves and select the category
                // directly. Other rows show the arrow and load the third level through getData3.
                // getIfLast must not return null, since equals is called on its result.
                if (results.getIfLast().equals("true")) {
                    holder.setVisible(R.id.iv_more, false);
                    holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Choosing a leaf stores its id in workId, which is later sent as
                            // categoryId, then closes the panel back to the top strip.
                            et_work.setText(results.getName());
                            workId = results.getId();
                            ll_work.setVisibility(View.GONE);
                            rv_category2.setVisibility(View.GONE);
                            rv_category3.setVisibility(View.GONE);
                            rv_category.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    holder.setVisible(R.id.iv_more, true);
                    holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WorkPositon2 = position;
                            notifyDataSetChanged();
                            getData3(results.getId());
                        }
                    });
                }
            }

            //初始化ViewHolder
            @Override
            public void onViewHolderCreated(final ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);//由于此方法会先于convert之前进行,所以需在此再次适配
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_category2.setAdapter(adapterWork2);
        rv_category3.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Third-level list: every row is treated as a leaf with no arrow and a fixed background,
        // so no highlighted-position field is needed.
        adapterWork3 = new CommonAdapter<Work>(getActivity(), R.layout.d_work_listitem2, workData3) {
            @Override
            protected void convert(ViewHolder holder, final Work results, final int position) {
                TextView tv = (TextView) holder.getView(R.id.tv_work);
                tv.setText(results.getName());
                holder.setBackgroundColor(R.id.rl_click, Color.parseColor("#f5f5f5"));
                tv.setTextColor(Color.parseColor("#666666"));
                holder.setVisible(R.id.iv_more, false);
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_work.setText(results.getName());
                        workId = results.getId();
                        ll_work.setVisibility(View.GONE);
                        rv_category2.setVisibility(View.GONE);
                        rv_category3.setVisibility(View.GONE);
                        rv_category.setVisibility(View.VISIBLE);
                    }
                });

            }

            //初始化ViewHolder
            @Override
            public void onViewHolderCreated(final ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);//由于此方法会先于convert之前进行,所以需在此再次适配
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_category3.setAdapter(adapterWork3);
        // The first visibility depends on the location switch. If it is enabled, the work layout
        // shows and the map and category load start; if not, only the location prompt shows.
        requestPermission();
        boolean isOpen = isLocationEnabled();
        if (isOpen) {
            ll_work_layout.setVisibility(View.VISIBLE);
            ll_notworke.setVisibility(View.GONE);
            ll_location.setVisibility(View.GONE);
            initMap();
            getData();
        } else {
            ll_work_layout.setVisibility(View.GONE);
            ll_notworke.setVisibility(View.GONE);
            ll_location.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built once in initView and reused; rl_picktime resets its date to getStartTime before each
     * show.
     */
    TimePickerView pvStartTime;

    /**
     * This format is sent to the server as startTime in scheduled orders.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private String getTimeStr(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日HH时mm分");
        return format.format(date);
    }

    /**
     * Calendar fields are lenient by default, so adding 11000 to SECOND rolls over into minutes
     * and hours. 11000 s is 3 h 3 min 20 s, so at 10:00:00 the earliest choice is 13:03:20, just
     * past the three-hour limit in the picker listener.
     */
    protected Calendar getStartTime() {
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.SECOND, startDate.get(Calendar.SECOND) + 11000);
        return startDate;
    }

    /**
     * 604800 seconds is 7 × 86400, so the picker range ends seven days from now.
     */
    protected Calendar getEndTime() {
        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.SECOND, endDate.get(Calendar.SECOND) + 604800);//一周之后
        return endDate;
    }

    /**
     * Each of the five panel methods sets the same eleven views, so the one called last fully
     * defines this part of the screen. This one shows only the waiting panel and the title.
     */
    public void waiting() {
        rl_adv.setVisibility(View.GONE);
        rl_adv_s.setVisibility(View.GONE);
        ll_address.setVisibility(View.GONE);
        ll_order.setVisibility(View.GONE);
        rv_category.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
        rl_back.setVisibility(View.GONE);
        ll_noworker.setVisibility(View.GONE);
        ll_appointment.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("等待接单");
    }

    /**
     * Shows the panel for an order that no worker accepted, with the resend and cancel buttons.
     * Callers stop the tick loop themselves; this method only changes views.
     */
    public void noWorker() {
        rl_adv.setVisibility(View.GONE);
        rl_adv_s.setVisibility(View.GONE);
        ll_address.setVisibility(View.GONE);
        ll_order.setVisibility(View.GONE);
        rv_category.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        rl_back.setVisibility(View.GONE);
        ll_noworker.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("等待接单");
        ll_appointment.setVisibility(View.GONE);
    }

    /**
     * Enters scheduled-order mode: orderType "1" makes tv_call include appointmentTime in the
     * order body.
     */
    public void appointment() {
        rl_adv.setVisibility(View.GONE);
        rl_adv_s.setVisibility(View.GONE);
        ll_address.setVisibility(View.GONE);
        ll_order.setVisibility(View.GONE);
        rv_category.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        rl_back.setVisibility(View.VISIBLE);
        ll_noworker.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
        orderType = "1";
        ll_appointment.setVisibility(View.VISIBLE);
        tv_title.setText("预约服务");
    }

    /**
     * Shows the quote panel filled by getPrice, together with the back arrow, which returns
     * through normal.
     */
    public void price() {
        rl_adv.setVisibility(View.GONE);
        rl_adv_s.setVisibility(View.GONE);
        ll_address.setVisibility(View.GONE);
        ll_order.setVisibility(View.GONE);
        rv_category.setVisibility(View.GONE);
        ll_price.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
        rl_back.setVisibility(View.VISIBLE);
        ll_noworker.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("确认呼叫");
        ll_appointment.setVisibility(View.GONE);
    }

    /**
     * Returns to the browsing state and sets orderType back to "0", so the next call sends an
     * immediate order with an empty startTime.
     */
    public void normal() {
        rl_back.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        rl_adv.setVisibility(View.VISIBLE);
        rl_adv_s.setVisibility(View.GONE);
        ll_address.setVisibility(View.VISIBLE);
        ll_order.setVisibility(View.VISIBLE);
        rv_category.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
        ll_noworker.setVisibility(View.GONE);
        tv_title.setVisibility(View.GONE);
        ll_appointment.setVisibility(View.GONE);
        orderType = "0";
    }

    /**
     * All click handling lives here. Send, call, resend and cancel are each disabled before their
     * request and re-enabled in that request's success and error callbacks, so each button has at
     * most one request in flight.
     */
    public void setListener() {
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShow makes the next successful getData show the work layout again; the
                // order-state check repeats half a second later.
                handler.postDelayed(runnable, 500);
                isShow = true;
                getData();
            }
        });
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When location is off, the system location settings open under request code 100,
                // the code that onActivityResult re-checks. On the ROMs matched by RomUtils below
                // Android O, the app permission screen from Permission() opens as well.
                if (isClickFast()) {
                    requestPermission();
                    boolean isOpen = isLocationEnabled();
                    if (!isOpen) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivityForResult(intent, 100);
                        if ((RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Permission();
                        }
                    } else {
                        // With location already on, those ROMs below O go to the permission screen
                        // instead, and at O or above nothing happens. Every other device switches
                        // straight to the work layout and reloads.
                        if (RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                Permission();
                            }
                        } else {
                            ll_work_layout.setVisibility(View.VISIBLE);
                            ll_notworke.setVisibility(View.GONE);
                            ll_location.setVisibility(View.GONE);
                            initMap();
                            getData();
                        }
                    }
                }

            }
        });
        // The advert toggles between the full banner rl_adv and the collapsed rl_adv_s and iv_adv;
        // either collapsed view restores the banner.
        iv_adv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_adv.setVisibility(View.GONE);
                rl_adv_s.setVisibility(View.VISIBLE);
                iv_adv.setVisibility(View.VISIBLE);
            }
        });
        rl_adv_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_adv.setVisibility(View.VISIBLE);
                rl_adv_s.setVisibility(View.GONE);
                iv_adv.setVisibility(View.GONE);
            }
        });
        iv_adv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_adv.setVisibility(View.VISIBLE);
                rl_adv_s.setVisibility(View.GONE);
                iv_adv.setVisibility(View.GONE);
            }
        });
        rl_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickFast()) {
                    startActivity(new Intent(getActivity(), DPriceRuleActivity.class));
                }
            }
        });
        rl_picktime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setDate before show moves the picker back to the earliest allowed time each time
                // it opens.
                pvStartTime.setDate(getStartTime());
                pvStartTime.show();
            }
        });
        // Checks run in order: login, a chosen category, an address, and then no unpaid order. If
        // there is an unpaid order, the pay popup opens for the first entry of waitPayOrderList,
        // which getWaitPayOrder fills before it sets hasWaitPay to "true".
        tv_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    if (EmptyUtils.isNotEmpty(workId)) {
                        if (EmptyUtils.isNotEmpty(address)) {
                            if (hasWaitPay.equals("false")) {
                                appointment();
                                // Also posts "Visible02" on the event bus for other subscribers.
                                EventBus.getDefault().post("Visible02");
                            } else {
                                PopWaitPay popWaitPay = new PopWaitPay(getActivity(), waitPayOrderList.get(0).getOrderId());
                                popWaitPay.show(tv_call);
                            }

                        } else {
                            ToastUtil.showToastLong("请选择位置");
                        }
                    } else {
                        ToastUtil.showToastLong("请选择工作种类");
                    }
                } else {
                    ToastUtil.showToastLong("请先登录");
                    startActivity(new Intent(getActivity(), DLoginActivity.class));
                }
            }
        });
        // Leaves the scheduled form; normal also resets orderType to "0".
        tv_cancle_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickFast()) {
                    normal();
                }
            }
        });
        tv_resend_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled once the fast-click check passes and re-enabled in
                // resendOrder's callbacks.
                if (isClickFast()) {
                    tv_resend_order.setEnabled(false);
                    resendOrder();
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normal();
            }
        });
        // Only shows the confirmation dialog built in onCreate; that dialog's left button performs
        // the cancel.
        tv_cancle_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toastDialogNoInfo.show();
            }
        });
        // The spinner animation starts once here and repeats through the rotaterepeat resource;
        // the linear interpolator keeps the rotation speed constant.
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotaterepeat);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv_waiting.startAnimation(operatingAnim);
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address picker needs the city from the last location fix. Street, the last
                // point-of-interest name, is passed when known. The result arrives under request
                // code 99.
                if (EmptyUtils.isNotEmpty(city)) {
                    Intent intent = new Intent(getActivity(), DSelectAddressActivity.class);
                    intent.putExtra("city", city);
                    if (EmptyUtils.isNotEmpty(Street)) {
                        intent.putExtra("Street", Street);
                    }
                    getActivity().startActivityForResult(intent, 99);
                } else {
                    ToastUtil.showToastLong("请选择服务城市");
                }
            }
        });
        et_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickFast()) {
                    // The full category picker returns an id and a name under request code 88.
                    getActivity().startActivityForResult(new Intent(getActivity(), DSelectWorkActivity.class), 88);
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_work.setVisibility(View.GONE);
                rv_category2.setVisibility(View.GONE);
                rv_category3.setVisibility(View.GONE);
                rv_category.setVisibility(View.VISIBLE);
            }
        });
        // The empty listener makes the panel clickable, so taps on it are consumed and do not
        // reach the views beneath it.
        ll_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Same checks as the appointment button. On success the button stays disabled until
        // getPrice's callback, which moves to the quote panel.
        tv_send_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()) {
                    if (EmptyUtils.isNotEmpty(workId)) {
                        if (EmptyUtils.isNotEmpty(address)) {
                            if (hasWaitPay.equals("false")) {
                                tv_send_order.setEnabled(false);
                                getPrice();
                            } else {
                                PopWaitPay popWaitPay = new PopWaitPay(getActivity(), waitPayOrderList.get(0).getOrderId());
                                popWaitPay.show(tv_call);
                            }
                        } else {
                            ToastUtil.showToastLong("请选择位置");
                        }
                    } else {
                        ToastUtil.showToastLong("请选择工作种类");
                    }
                } else {
                    ToastUtil.showToastLong("请先登录");
                    startActivity(new Intent(getActivity(), DLoginActivity.class));
                }

            }
        });
        // Unlike tv_send_order, this handler checks only workId and address. Values go into the
        // JSON by string concatenation: latitude, longitude and orderType are written unquoted,
        // and the other fields are quoted.
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EmptyUtils.isNotEmpty(workId)) {
                    if (EmptyUtils.isNotEmpty(address)) {
                        EventBus.getDefault().post("Visible03");
                        tv_call.setEnabled(false);
                        // For orderType "1", startTime carries appointmentTime in yyyy-MM-dd
                        // HH:mm:ss form; for "0" it is an empty string.
                        if (orderType.equals("1")) {
                            sendOrder("{" +
                                    "\"address\": \"" + address + "\"," +
                                    "\"categoryId\": \"" + workId + "\"," +
                                    "\"latitude\": " + latitude + "," +
                                    "\"longitude\": " + longitude + "," +
                                    "\"orderDescription\": \"\"," +
                                    "\"orderType\": " + orderType + "," +
                                    "\"startTime\": \"" + appointmentTime + "\"" +
                                    "}");
                        } else {
                            sendOrder("{" +
                                    "\"address\": \"" + address + "\"," +
                                    "\"categoryId\": \"" + workId + "\"," +
                                    "\"latitude\": " + latitude + "," +
                                    "\"longitude\": " + longitude + "," +
                                    "\"orderDescription\": \"\"," +
                                    "\"orderType\": " + orderType + "," +
                                    "\"startTime\": \"\"" +
                                    "}");

                        }

                    } else {
                        ToastUtil.showToastLong("请选择位置");
                    }
                } else {
                    ToastUtil.showToastLong("请选择工作种类");
                }

            }
        });
        // A scheduled order needs a time first. It then takes the same quote step as
        // tv_send_order, and price() hides the scheduled form.
        tv_appointment_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EmptyUtils.isNotEmpty(appointmentTime)) {
                    getPrice();
                } else {
                    ToastUtil.showToastLong("请填写预约上门时间");
                }
            }
        });
    }

    /**
     * Cancels the order in waitingOrderId. On code 0 the wait ends as it does for a socket cancel.
     * On 501 a dialog says a worker has already accepted, and the waiting panel stays.
     */
    public void cancleOrder() {
        showProgressDialog();
        AppApi.getInstance().cancelOrder("{\"orderId\": \"" + waitingOrderId + "\"}", new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {
                    waitTime = 0;
                    mHandler.removeCallbacks(msgAction);
                    EventBus.getDefault().post("Visible04");
                    normal();

                } else if ("501".equals(code)) {
                    ToastDialogNoTitle toastDialogNoTitle = new ToastDialogNoTitle(getActivity(), "师傅已接单，如需继续取消订单，请与师傅沟通后取消。", "我知道了", view -> {
                    });
                    toastDialogNoTitle.show();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
                // Reached after every success branch, so the progress dialog always closes, and
                // the button disabled by the dialog's left action is re-enabled whatever the code
                // was.
                dismissProgressDialog();
                tv_cancle_order.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_cancle_order.setEnabled(true);
                ToastUtil.showToastLong(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the quote for workId. On code 0 it fills the minimum price and the detail line from
     * price and predictHourPrice through DisplayUtil.NumFormat, then switches to price().
     */
    public void getPrice() {
        AppApi.getInstance().getPredictPrice("{\"categoryId\": \"" + workId + "\"}", new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {
                    EventBus.getDefault().post("Visible");
                    String data = GsonUtil.getFieldValue(result, "data");
                    tv_minprice.setText(DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "price")));
                    tv_price_detail.setText("起步价 ￥ " + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "price")) + " | 时薪 ￥ " + DisplayUtil.NumFormat(GsonUtil.getFieldValue(data, "predictHourPrice")));
                    price();
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
                // Re-enabled on every outcome because tv_send_order was disabled before the
                // request.
                tv_send_order.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_send_order.setEnabled(true);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }

    /**
     * Sends the waiting order again. The server's new id replaces waitingOrderId, so later polls
     * and cancels target it, and the timer restarts from 0.
     */
    public void resendOrder() {
        showProgressDialog();
        AppApi.getInstance().resendOrder("{\"orderId\": \"" + waitingOrderId + "\"}", new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        waitingOrderId = GsonUtil.getFieldValue(data, "id");
                        waitTime = 0;
                        mHandler.post(msgAction);
                        waiting();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
                dismissProgressDialog();
                tv_resend_order.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_resend_order.setEnabled(true);
                ToastUtil.showToastLong(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * "0" for an immediate order and "1" for a scheduled one. Only normal and appointment set it,
     * and tv_call reads it when building the body.
     */
    String orderType = "0";

    /**
     * Posts the prepared JSON body. On success appointmentTime and tv_time are cleared, so the
     * next scheduled order needs a new time. The returned id becomes waitingOrderId before the
     * tick loop starts.
     */
    public void sendOrder(String data) {
        showProgressDialog();
        AppApi.getInstance().saveOrder(data, new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        appointmentTime = "";
                        tv_time.setText("");
                        waitingOrderId = GsonUtil.getFieldValue(data, "id");
                        mHandler.post(msgAction);
                        waiting();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
                dismissProgressDialog();
                tv_call.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_call.setEnabled(true);
                ToastUtil.showToastLong(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Opens an app permission screen chosen by ROM. The RomUtils checks are tried in order and the
     * first match wins; the system app-details screen is the fallback.
     */
    private void Permission() {
        if (RomUtils.checkIsMiuiRom()) {
            // getMiuiVersion selects the editor activity: 5, 6 and 7 share one activity, 8 and
            // above use another, and anything else falls back to the app-details screen.
            int versionCode = RomUtils.getMiuiVersion();
            if (versionCode == 5) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getActivity().getPackageName());
                startActivity(intent);
            } else if (versionCode == 6 || versionCode == 7) {
                //miui菜单栏-我的设备-权限管理-应用管理
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getActivity().getPackageName());
                startActivity(intent);
            } else if (versionCode >= 8) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getActivity().getPackageName());
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
            }
        } else if (RomUtils.checkIsMeizuRom()) {
            //魅族
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // This branch and the next two pass the package name as a fixed string rather than
            // getPackageName().
            intent.putExtra("packageName", "cn.priririo.dsf.userclient");
            startActivity(intent);
        } else if (RomUtils.checkIsHuaweiRom()) {
            //华为
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.priririo.dsf.userclient");
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } else if (RomUtils.checkIs360Rom()) {
            //360
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.priririo.dsf.userclient");
            ComponentName comp = new ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } else {
            //其他手机系统
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            // Only this fallback goes through startActivityForResult with code 100, so returning
            // from it triggers the location re-check in onActivityResult. The other branches use
            // startActivity.
            getActivity().startActivityForResult(intent, 100);

        }

    }

    /**
     * Holds two independent checks. Code 100 re-checks location after a settings screen, and
     * RESULT_OK results from the pickers carry the category (88) or the address (99).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            requestPermission();
            boolean isOpen = isLocationEnabled();
            if (isOpen) {
                // Posts "Gone03" for other subscribers once location is on.
                EventBus.getDefault().post("Gone03");
                // On the ROMs matched here, below Android O, MainActivity is started
                // instead of refreshing this fragment in place.
                if (RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                } else {
                    ll_work_layout.setVisibility(View.VISIBLE);
                    ll_notworke.setVisibility(View.GONE);
                    ll_location.setVisibility(View.GONE);
                    initMap();
                    getData();
                }

            } else {
                ll_work_layout.setVisibility(View.GONE);
                ll_notworke.setVisibility(View.GONE);
                ll_location.setVisibility(View.VISIBLE);
            }
        }

        //选择页面传递回来的
        if (resultCode == getActivity().RESULT_OK) {
            // RESULT_OK is the Activity constant -1, read through the instance. Only 88 and 99 are
            // handled; other codes do nothing.
            switch (requestCode) {
                case 88:
                    // This relies on data being non-null whenever RESULT_OK comes back with code
                    // 88 or 99.
                    workId = data.getStringExtra("id");
                    et_work.setText(data.getStringExtra("name"));
                    break;
                case 99:
                    // The label joins the address and detail extras with a space, and the same
                    // string is sent as address in the order body. Missing coordinates default to
                    // 0.
                    address = data.getStringExtra("address") + " " + data.getStringExtra("detail");
                    tv_address.setText(address);
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                    break;
            }
        }
    }

    /**
     * Builds the cancel confirmation once per fragment instance and defers MapView.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastDialogNoInfo = new ToastDialogNoInfo(getActivity(), "正在为您匹配师傅，确定要取消吗？", "确定取消", "继续等待", new ToastDialogNoInfo.LeftListener() {
            @Override
            public void onClick1(View v) {
                // The button is disabled before the request and re-enabled in both cancleOrder
                // callbacks. The right button's listener is empty.
                tv_cancle_order.setEnabled(false);
                cancleOrder();
            }
        }, new ToastDialogNoInfo.RightListener() {
            @Override
            public void onClick2(View v) {

            }
        });
        // mMapView is assigned in initView, which runs from onCreateView after onCreate. So the
        // map's onCreate is posted one second later and skipped if the view is still not bound.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (EmptyUtils.isNotEmpty(mMapView)) {
                    mMapView.onCreate(savedInstanceState);
                }
            }
        }, 1000);
    }

    /**
     * The fragment's lifecycle calls (onCreate, onResume, onPause, onSaveInstanceState, onDestroy)
     * are forwarded to mMapView by hand.
     */
    MapView mMapView = null;
    //声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    AMap aMap;
    MyLocationStyle myLocationStyle;


    /**
     * Order coordinates from the address picker. They stay 0 until an address is chosen and are
     * separate from the live location fix.
     */
    double latitude;
    double longitude = 0;
    /**
     * Null until the user picks a category; the order buttons check it with EmptyUtils.isNotEmpty
     * before use.
     */
    String workId;
    /**
     * Camera centre, updated on every camera move and used as the search point when the move
     * finishes.
     */
    LatLng target;
    LatLng currentLocation;
    String address;
    /**
     * Last point-of-interest name from a location fix, passed to the address picker.
     */
    String Street = "";

    /**
     * Teardown mirrors set-up: the event bus, the tick loop, the map and the location client are
     * released before super.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(msgAction);
        mMapView.onDestroy();
        if (EmptyUtils.isNotEmpty(mlocationClient)) {
            mlocationClient.stopLocation();
        }
        super.onDestroy();
    }

    /**
     * The order currently being waited for. Every poll, cancel and resend sends it as orderId, and
     * sendOrder, resendOrder and getSendOrderStatus replace it.
     */
    String waitingOrderId = "";

    /**
     * Server-format start time chosen in the picker. Empty means no time has been chosen, and
     * tv_appointment_order refuses to continue in that case.
     */
    String appointmentTime = "";

    /**
     * String events arrive on the main thread; each value is a signal shared with other
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String Event) {
        // mlocationClient is only created in initMap, so this call requires initMap to have run.
        if (Event.equals("logout")) {
            mlocationClient.stopLocation();
        }
        // "CancleCallWorker" and "Gone01" both end the wait locally in the same way, without any
        // server call.
        if (Event.equals("CancleCallWorker")) {
            waitTime = 0;
            mHandler.removeCallbacks(msgAction);
            normal();
        }

        if (Event.equals("Gone01")) {
            waitTime = 0;
            mHandler.removeCallbacks(msgAction);
            normal();
        }

        // Shows the location prompt, the same panel used when location is off.
        if (Event.equals("NoWifi")) {
            ll_work_layout.setVisibility(View.GONE);
            ll_notworke.setVisibility(View.GONE);
            ll_location.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The map resumes first. A logged-in user then gets the unpaid-order check and the
     * servicing-order check in its quiet form, with isFirst false and no dialog. Glide resumes to
     * match pauseRequests in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        if (isLogin()) {
            getWaitPayOrder();
            getOrderStatus(false);
        }
        Glide.with(getActivity()).resumeRequests();
    }

    /**
     * The map and Glide image loading pause while the fragment is paused; both resume in onResume.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        Glide.with(getActivity()).pauseRequests();
        super.onPause();
    }

    private PopupWindow mPopupWindow;
    /**
     * With no thread mode given, this subscriber runs on the posting thread, so the dismissal is
     * moved to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PopDismiss popDismiss) {
        Log.e("PopDismiss", "PopDismiss: ");
        if (EmptyUtils.isNotEmpty(popPayNotice)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popPayNotice.dissMiss();
                }
            });
        }
    }

    popPayNotice popPayNotice;
    /**
     * Holds "true" or "false" as text, and the order buttons compare it with equals. It becomes
     * "true" only after a non-empty list has been loaded.
     */
    String hasWaitPay = "false";
    List<WaitPayOrder> waitPayOrderList = new ArrayList<>();

    /**
     * Refreshes the unpaid-order list. A non-empty list sets hasWaitPay to "true" and shows the
     * pay notice for the first order; an empty list dismisses the notice and sets "false". If data
     * itself is empty, the list and hasWaitPay keep their previous values.
     */
    public void getWaitPayOrder() {
        AppApi.getInstance().getWaitPayOrder(new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(waitPayOrderList)) {
                            waitPayOrderList.clear();
                        }
                        waitPayOrderList.addAll(GsonUtil.jsonToArrayList(data, WaitPayOrder.class));
                        if (waitPayOrderList.size() > 0) {
                            hasWaitPay = "true";
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A single popPayNotice is reused across refreshes, and only
                                    // its order id changes.
                                    if (EmptyUtils.isNotEmpty(popPayNotice)) {
                                        popPayNotice.setOrderId(waitPayOrderList.get(0).getOrderId());
                                    } else {
                                        popPayNotice = new popPayNotice(getActivity(), waitPayOrderList.get(0).getOrderId());
                                    }
                                    // After a one-second delay, an ordering event with show false
                                    // and the same order id is posted, then the notice is shown
                                    // anchored on tv_call.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ordering msg = new ordering();
                                            msg.setShow(false);
                                            msg.setOrder(waitPayOrderList.get(0).getOrderId());
                                            EventBus.getDefault().post(msg);
                                            popPayNotice.show(tv_call);
                                        }
                                    }, 1000);
                                }
                            });
                        } else {
                            if (EmptyUtils.isNotEmpty(popPayNotice)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        popPayNotice.dissMiss();
                                    }
                                });
                            }
                            hasWaitPay = "false";
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // The token error logs out only while still logged in, so responses that
                    // arrive after logout change nothing.
                    if (isLogin()) {
                        ExitLogin();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }

    /**
     * Forwards the bundle so the map can save its own state along with the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    //初始化地图
    public void initMap() {
        // aMap is taken from the view once and kept, so a second initMap call only re-applies
        // settings and listeners to the same map.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }//实例化
        aMap.getUiSettings().setZoomGesturesEnabled(true); // 允许手势缩放地图。
        // onCameraChange only records the centre. The search runs once per gesture in
        // onCameraChangeFinish, after clear(true) removes the old markers, and asks for workers
        // within 2500 M with x as longitude and y as latitude, only when isCurrentActivit is set.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override

            public void onCameraChange(CameraPosition cameraPosition) {
                target = cameraPosition.target;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (EmptyUtils.isNotEmpty(aMap)) {
                    aMap.clear(true);//清除地图上覆盖物
                }
                if (EmptyUtils.isNotEmpty(target) && isCurrentActivit) {
                    getNearWorker("{" +
                            "\"radius\": 2500," +
                            "\"unit\": \"M\"," +
                            "\"x\": " + target.longitude + "," +
                            "\"y\": " + target.latitude +
                            "}");
                }
            }
        });
        //定位图标样式
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(1);//定位一次，且将视角移动到地图中心点。
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // Zoom level 14 is applied to the camera immediately.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));//缩放级别

        //定位
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(getActivity());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(30000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
        // The custom style is read from asset files copied out by AppUtils.copyAssetAndWrite; any
        // exception is printed and ignored.
        try {
            aMap.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath(AppUtils.copyAssetAndWrite(getActivity(), "style.data"))
                    .setStyleExtraPath(AppUtils.copyAssetAndWrite(getActivity(), "style_extra.data"))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error code 0 means success and updates city, Street, the worker search and the stored
     * preferences; any other code is logged.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                city = "" + amapLocation.getCity();           //获取当前城市
                // The city goes out as a Location event and is also kept for the address picker,
                // which refuses to open without it.
                if (EmptyUtils.isNotEmpty(city)) {
                    Location mLocation = new Location();
                    mLocation.setInfo(city);
                    EventBus.getDefault().post(mLocation);
                }

                Street = amapLocation.getPoiName();
                // Each fix triggers a worker search around the device position with the same 2500
                // M radius used for camera moves.
                if (isCurrentActivit) {
                    getNearWorker("{" +
                            "\"radius\": 2500," +
                            "\"unit\": \"M\"," +
                            "\"x\": " + amapLocation.getLongitude() + "," +
                            "\"y\": " + amapLocation.getLatitude() +
                            "}");
                }

                // The position is stored twice, under Latitude/Longitude and under
                // mLatitude/mLongtitude, along with the city and the point-of-interest name.
                putSharedPreferences("Latitude", String.valueOf(amapLocation.getLatitude()));
                putSharedPreferences("Longitude", String.valueOf(amapLocation.getLongitude()));
                putSharedPreferences("mCity", amapLocation.getCity());
                putSharedPreferences("mStreet", amapLocation.getPoiName());
                putSharedPreferences("mLongtitude", amapLocation.getLongitude() + "");
                putSharedPreferences("mLatitude", amapLocation.getLatitude() + "");
            } else {
                // On the ROMs matched here below Android O, a failed fix also switches to the
                // location prompt; other devices only log the error.
                if (RomUtils.checkIsVivoRom() || RomUtils.checkIsOppoRom()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        ll_work_layout.setVisibility(View.GONE);
                        ll_notworke.setVisibility(View.GONE);
                        ll_location.setVisibility(View.VISIBLE);
                    }
                }
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("shuju", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Every startActivityForResult made through this fragment is passed to
     * CheckDoubleUtil.checkDoubleClick and dropped when that returns false.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Set by the refresh button so that the next successful getData shows the work layout again;
     * nothing in this class sets it back to false.
     */
    boolean isShow = false;

    /**
     * Resumes a wait after restart. If the server reports an order still being assigned, its id
     * and the seconds since createTime seed waitingOrderId and waitTime, so the timer continues
     * instead of starting at 0. Empty data means nothing is pending, and the normal panels are
     * shown.
     */
    public void getSendOrderStatus() {
        AppApi.getInstance().getAssigningOrder(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        waitingOrderId = GsonUtil.getFieldValue(data, "orderId");
                        waitTime = TimeUtil.calDateDifferent(GsonUtil.getFieldValue(data, "createTime"));
                        // Removing first keeps a single tick chain. Posting while a chain is
                        // already running would add a second one and count two seconds per second.
                        mHandler.removeCallbacks(msgAction);
                        mHandler.post(msgAction);
                        waiting();
                        // Posts the same "Visible03" signal that tv_call posts when an order is
                        // placed.
                        EventBus.getDefault().post("Visible03");
                    } else {
                        normal();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    if (isLogin()) {
                        ExitLogin();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }

    List<WorkingOrder> workingOrders = new ArrayList<>();

    /**
     * isFirst true shows a dialog with the number of orders in progress. False posts events
     * instead: an ordering message for exactly one order, or a WorkStr with the raw data for
     * several. In both modes "Visible05" is posted when any orders exist and "Visible06" when none
     * do.
     */
    public void getOrderStatus(boolean isFirst) {
        showProgressDialog();
        AppApi.getInstance().getServicingOrder(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("getServicingOrder", "onSuccess: " + result);
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(result, "data");
                    // The list is cleared before data is checked, so an empty data field leaves it
                    // empty and leads to "Visible06".
                    if (EmptyUtils.isNotEmpty(workingOrders)) {
                        workingOrders.clear();
                    }
                    if (EmptyUtils.isNotEmpty(data)) {
                        workingOrders.addAll(GsonUtil.jsonToArrayList(data, WorkingOrder.class));
                    }
                    if (workingOrders.size() > 0) {
                        EventBus.getDefault().post("Visible05");

                        if (isFirst) {
                            // This local dialog shadows the field of the same name; its right
                            // button opens the first order in progress.
                            ToastDialogNoInfo toastDialogNoInfo = new ToastDialogNoInfo(getActivity(), "您有 " + workingOrders.size() + " 笔订单正在进行中", "暂不查看", "去查看", new ToastDialogNoInfo.LeftListener() {
                                @Override
                                public void onClick1(View v) {

                                }
                            }, new ToastDialogNoInfo.RightListener() {
                                @Override
                                public void onClick2(View v) {
                                    Intent i;
                                    i = new Intent(getActivity(), DOrderDetailActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("orderId", workingOrders.get(0).getOrderId());
                                    startActivity(i);
                                }
                            });
                            toastDialogNoInfo.show();
                        } else {
                            if (workingOrders.size() == 1) {
                                ordering msg = new ordering();
                                msg.setShow(true);
                                msg.setOrder(workingOrders.get(0).getOrderId());
                                EventBus.getDefault().post(msg);
                            } else if (workingOrders.size() > 1) {
                                EventBus.getDefault().post(new WorkStr(data));
                            }
                        }

                    } else {
                        EventBus.getDefault().post("Visible06");
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    if (isLogin()) {
                        ExitLogin();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Worker positions from the last search, replaced on each response.
     */
    List<WorkerLocation> worker = new ArrayList<>();

    /**
     * Draws one marker per worker from the d_ui_worker_lacation layout. LatLng takes latitude
     * first, so getY goes first and getX second, matching the request where y is latitude and x is
     * longitude.
     */
    public void getNearWorker(String jsonData) {
        AppApi.getInstance().getNearWorker(jsonData, new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(result, "data");
                    // Markers are removed only by clear(true) in onCameraChangeFinish; this
                    // callback only adds them.
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(worker)) {
                            worker.clear();
                        }
                        worker.addAll(GsonUtil.jsonToArrayList(data, WorkerLocation.class));
                        if (EmptyUtils.isNotEmpty(worker)) {
                            for (int i = 0; i < worker.size(); i++) {
                                View markerView = LayoutInflater.from(getActivity()).inflate(R.layout.d_ui_worker_lacation, mMapView, false);
                                LatLng latLng = new LatLng(worker.get(i).getY(), worker.get(i).getX());
                                aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(markerView)));
                            }
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    if (isLogin()) {
                        ExitLogin();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
                // A failed search swaps the work layout for the ll_notworke panel, the same as a
                // failed category load.
                ll_work_layout.setVisibility(View.GONE);
                ll_notworke.setVisibility(View.VISIBLE);
                ll_location.setVisibility(View.GONE);
            }
        });
    }

    int requestCode = (int) SystemClock.uptimeMillis();

    /**
     * After a successful load, index 0 holds the placeholder inserted by getData, so the server's
     * k-th item (counting from 0) is at position k + 1.
     */
    List<Work> workData = new ArrayList<>();
    /**
     * Index of the highlighted top-level row; it starts at 0, which selects the placeholder.
     */
    int WorkPositon = 0;

    /**
     * Loads the top-level categories with an empty parent id. "UpdatePhoto" is posted on every
     * success response before the code is checked.
     */
    public void getData() {
        AppApi.getInstance().getCategoryList("", new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                if (isShow) {
                    ll_work_layout.setVisibility(View.VISIBLE);
                    ll_notworke.setVisibility(View.GONE);
                    ll_location.setVisibility(View.GONE);
                }
                EventBus.getDefault().post("UpdatePhoto");
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        if (EmptyUtils.isNotEmpty(workData)) {
                            workData.clear();
                        }
                        // The placeholder is added first on each reload. For example, three server
                        // categories give four rows, with the first real one at position 1.
                        workData.add(new Work("钉零"));
                        workData.addAll(GsonUtil.jsonToArrayList(data, Work.class));
                        adapterWork.notifyDataSetChanged();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    if (isLogin()) {
                        ExitLogin();
                    }
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
                ll_work_layout.setVisibility(View.GONE);
                ll_notworke.setVisibility(View.VISIBLE);
                ll_location.setVisibility(View.GONE);
            }
        });
    }

    List<Work> workData2 = new ArrayList<>();
    /**
     * -1 means no row is highlighted in the second level.
     */
    int WorkPositon2 = -1;

    /**
     * Loads the children of Id into workData2 and shows rv_category2. Unlike getData, the list is
     * cleared even when data is empty, so a category with no children shows an empty list.
     */
    public void getData2(String Id) {
        AppApi.getInstance().getCategoryList(Id, new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(workData2)) {
                        workData2.clear();
                    }
                    if (EmptyUtils.isNotEmpty(data)) {

                        workData2.addAll(GsonUtil.jsonToArrayList(data, Work.class));
                    }
                    // Reset so that no row of the new list is highlighted until the user taps one.
                    WorkPositon2 = -1;
                    adapterWork2.notifyDataSetChanged();
                    rv_category2.setVisibility(View.VISIBLE);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
                ll_work_layout.setVisibility(View.GONE);
                ll_notworke.setVisibility(View.VISIBLE);
                ll_location.setVisibility(View.GONE);
            }
        });
    }

    List<Work> workData3 = new ArrayList<>();

    /**
     * Same as getData2 but for the third level; a failure only shows a toast and keeps the current
     * layout.
     */
    public void getData3(String Id) {
        AppApi.getInstance().getCategoryList(Id, new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(workData3)) {
                        workData3.clear();
                    }
                    if (EmptyUtils.isNotEmpty(data)) {
                        workData3.addAll(GsonUtil.jsonToArrayList(data, Work.class));
                    }
                    adapterWork3.notifyDataSetChanged();
                    rv_category3.setVisibility(View.VISIBLE);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(result, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(result, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }

    /**
     * City from the last successful fix; the address picker cannot open until it is set.
     */
    String city;

    /**
     * Polled every tenth tick. Status 0101 keeps waiting; 0801 stops the timer and shows the
     * no-worker panel; any other status ends the wait and opens the order detail for
     * waitingOrderId. A response without data changes nothing.
     */
    public void getOrderIsAccpet() {
        AppApi.getInstance().getOrder("{\"orderId\": \"" + waitingOrderId + "\"}", new StringCallback() {

            @Override
            public void onSuccess(String result, Call call, Response response) {
                String code = GsonUtil.getFieldValue(result, "code");
                if (code.equals("0")) {

                    String data = GsonUtil.getFieldValue(result, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String status = GsonUtil.getFieldValue(data, "status");
                        if (!status.equals("0101")) {
                            if (status.equals("0801")) {
                                waitTime = 0;
                                noWorker();
                                mHandler.removeCallbacks(msgAction);
                            } else {
                                // Closes the cancel confirmation in case it is still open when the
                                // order moves on.
                                toastDialogNoInfo.dismiss();
                                waitTime = 0;
                                mHandler.removeCallbacks(msgAction);
                                normal();
                                Intent intent = new Intent(getActivity(), DOrderDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("orderId", waitingOrderId);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }

    // 以下为判断是否打开GPS或网络定位开关
    public boolean isLocationEnabled() {
        // From KitKat on, the LOCATION_MODE setting is read. Without an activity the value stays
        // 0, which equals LOCATION_MODE_OFF, so a detached fragment reports location as off. A
        // missing setting also returns false.
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = EmptyUtils.isNotEmpty(getActivity()) ? Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE) : 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before KitKat, location counts as on when any provider is listed in
            // LOCATION_PROVIDERS_ALLOWED.
            locationProviders = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
