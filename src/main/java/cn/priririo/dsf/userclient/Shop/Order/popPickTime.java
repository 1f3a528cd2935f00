/*
 * Shows a full-screen popup for choosing one of seven days and a quarter-hour time slot inside the
 * busyTimeBegin to busyTimeEnd window, then posts the choice on EventBus as a PickTime and closes.
 * The constructor stores the window strings and the starting day and slot indexes, then initPop
 * builds the views, computes the day list and two slot lists (one for what is left of today, one
 * for any other day), and wires two adapters. Picking a day swaps the contents of timeList between
 * those two lists and resets the slot highlight. Picking a slot builds a date-time string from
 * dayList[pickDay] and that slot.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class popPickTime {
    PopupWindow mPopupWindow;
    View view;
    Context mContext;
    LinearLayout ll_bg;
    RecyclerView rv_day, rv_time;
    CommonAdapter<Date> dayAdapter, timeAdapter;
    ImageView iv_dissmiss;
    List<Date> dayList = new ArrayList<>();
    /**
     * Index into dayList of the selected day; row 0 is today only while today still has slots
     * left, otherwise it is tomorrow.
     */
    int pickDay=0;
    List<Date> timeList = new ArrayList<>();
    int pickTime=0;
    /**
     * Index into timeList of the highlighted slot; it is reset to 0 whenever a different day is
     * clicked.
     */
    int pickRight=0;

    /**
     * today holds the slots still ahead of the current time; nottoday holds the slots for any
     * other day; timeList is always refilled from one of them.
     */
    List<Date> today = new ArrayList<>();
    List<Date> nottoday = new ArrayList<>();

    /**
     * Parsed as "HH:mm" by both slot builders; when the end is not after the begin, the window is
     * treated as crossing midnight.
     */
    String busyTimeBegin = "";
    String busyTimeEnd = "";
    SimpleDateFormat dayFormat, timeFormat, uploadFormat;


    /**
     * day and pickRight restore an earlier selection; initPop runs here, so every list reflects
     * the clock at construction time.
     */
    public popPickTime(Context context, String begin, String end, int day, int pickRight) {
        this.mContext = context;
        this.busyTimeBegin = begin;
        this.busyTimeEnd = end;

        this.pickDay = day;
        this.pickRight = pickRight;
        initPop();

    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_picktime, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        iv_dissmiss = (ImageView) view.findViewById(R.id.iv_dissmiss);


        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
        // 拦截内容区域的点击
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rv_day = (RecyclerView) view.findViewById(R.id.rv_day);
        rv_time = (RecyclerView) view.findViewById(R.id.rv_time);
        rv_day.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv_time.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        // "E" appends the weekday name in the default locale; uploadFormat supplies the date part
        // of the posted string.
        dayFormat = new SimpleDateFormat("MM月dd日E");
        timeFormat = new SimpleDateFormat("HH:mm");
        uploadFormat = new SimpleDateFormat("yyyy-MM-dd");

        // createDay calls createTimeToday itself, so whether row 0 is today follows the same rule
        // as the today list built next.
        dayList = createDay();

        today=createTimeToday();
        //创建今天以外的时间
        nottoday=createTime();
        // Today's slots are used only when today has any and pickDay is 0; in every other case the
        // other-day list is used, because an empty today means dayList already starts at tomorrow.
        if (EmptyUtils.isNotEmpty(today)){
            if (pickDay>0){
                timeList.clear();
                timeList.addAll(nottoday);
            }else {
                timeList.clear();
                timeList.addAll(today);
            }
        }else {
            timeList.clear();
            timeList.addAll(nottoday);
        }
        //设置可选日期
        dayAdapter = new CommonAdapter<Date>(mContext, R.layout.d_pick_time_day_listitem, dayList) {
            @Override
            protected void convert(ViewHolder holder, final Date results, final int position) {
                // The label 今天 (today) appears only when today has slots; otherwise dayList[0] is
                // tomorrow and shows its date.
                if (position==0){
                    if (EmptyUtils.isNotEmpty(today)){
                        holder.setText(R.id.tv_time, "今天");
                    }else {
                        holder.setText(R.id.tv_time, dayFormat.format(results));
                    }
                }else {
                    holder.setText(R.id.tv_time, dayFormat.format(results));
                }
                if (position == pickDay) {  //选中的样式
                    holder.setBackgroundColor(R.id.tv_time, Color.parseColor("#ffffff"));
                    holder.setTextColor(R.id.tv_time, Color.parseColor("#333333"));
                } else {
                    holder.setBackgroundColor(R.id.tv_time, Color.parseColor("#f5f5f5"));
                    holder.setTextColor(R.id.tv_time, Color.parseColor("#999999"));
                }
                holder.setOnClickListener(R.id.tv_time, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refreshes every row for the new highlight, swaps the slot list by the
                        // same rule as initPop, and sets pickRight to 0 so the first slot is
                        // highlighted and scrolled into view.
                        pickDay=position;
                        notifyDataSetChanged();
                        if (position==0) {
                            if (EmptyUtils.isNotEmpty(today)) {
                                // timeList is cleared and refilled, never reassigned, so
                                // timeAdapter keeps working on the same list object.
                                timeList.clear();
                                timeList.addAll(today);
                            } else {
                                timeList.clear();
                                timeList.addAll(nottoday);
                            }
                            timeAdapter.notifyDataSetChanged();
                            pickRight = 0;
                            rv_time.scrollToPosition(0);
                        }else {
                            timeList.clear();
                            timeList.addAll(nottoday);
                            pickRight = 0;
                            timeAdapter.notifyDataSetChanged();
                            rv_time.scrollToPosition(0);
                        }
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        //设置可选时间
        timeAdapter = new CommonAdapter<Date>(mContext, R.layout.d_pick_time_day_listitem, timeList) {
            @Override
            protected void convert(ViewHolder holder, final Date results, final int position) {
                holder.setText(R.id.tv_time, timeFormat.format(results));
                 if (position == pickRight){
                    holder.setVisible(R.id.iv_img,true);
                    holder.setTextColor(R.id.tv_time,Color.parseColor("#57A8FF"));
                }else {
                    holder.setVisible(R.id.iv_img,false);
                    holder.setTextColor(R.id.tv_time,Color.parseColor("#333333"));
                }
                holder.setOnClickListener(R.id.tv_time, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: a "yyyy-MM-dd" day plus " HH:mm" gives "yyyy-MM-dd HH:mm";
                        // substring(5) drops the "yyyy-" prefix, so the first PickTime argument is
                        // "MM-dd HH:mm" while the second keeps the year. pickDay and position
                        // travel along so the caller can reopen the popup on the same choice.
                        String day = uploadFormat.format(dayList.get(pickDay));
                        String time = day + " " + timeFormat.format(results);
                        EventBus.getDefault().post(new PickTime(time.substring(5, time.length()), time, pickDay, position));
                        dissMiss();
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_day.setAdapter(dayAdapter);
        // Both lists are scrolled so that the restored day and slot are visible when the popup
        // opens.
        rv_day.scrollToPosition(pickDay);
        rv_time.setAdapter(timeAdapter);
        rv_time.scrollToPosition(pickRight);
    }


    /**
     * Each date keeps the current time of day; only its day label and its yyyy-MM-dd part are read
     * later.
     */
    private ArrayList<Date> createDay() {
        Calendar calendar;
        Date date = new Date();
        ArrayList<Date> dates = new ArrayList<>();
        int next = 0;
        if (EmptyUtils.isNotEmpty(createTimeToday())) {
            next = 0;
        } else {
            next = 1;
        }

        // Example: with next = 1, i + next runs from 1 to 7, giving tomorrow through seven days
        // ahead.
        for (int i = 0; i < 7; i++) {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, i + next);
            dates.add(calendar.getTime());
        }


        return dates;
    }


    /**
     * 计算今天的可选时间
     */
    private ArrayList<Date> createTimeToday() {
        // parse supplies only hour and minute, which are copied into Calendars that still hold
        // today's date; if parsing fails, the stack trace is printed and that Calendar keeps the
        // current time.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        ArrayList<Date> dates = new ArrayList<>();
        //如果今天的最后一个时间，比当前时间小，默认今天没有时间可以选择

        //今天的最后一个时间
        Date td = new Date();
        Calendar tmp = Calendar.getInstance();
        try {
            td = format.parse(busyTimeEnd);
            tmp.set(Calendar.HOUR_OF_DAY, td.getHours());
            tmp.set(Calendar.MINUTE, td.getMinutes());
            // The end gets second 59 so that a slot exactly on the end minute passes the <= test
            // below.
            tmp.set(Calendar.SECOND, 59);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //今天的第一个时间
        Date ft = new Date();
        Calendar first = Calendar.getInstance();
        try {
            ft = format.parse(busyTimeBegin);
            first.set(Calendar.HOUR_OF_DAY, ft.getHours());
            first.set(Calendar.MINUTE, ft.getMinutes());
            first.set(Calendar.SECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //如果最后一个时间小于或等于第一个时间
        if (tmp.getTime().compareTo(first.getTime()) <= 0) {
            // Example: for 22:00 to 02:00 the end moves to 02:00 tomorrow, so today's slots after
            // 22:00 up to 23:45 stay in range.
            tmp.add(Calendar.DATE, 1);
        }

        //如果在时间块内才，添加
        for (int i = 0; i < 24 * 4; i++) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + i * 15);
            if (c.getTime().compareTo(date) > 0 && c.getTime().compareTo(first.getTime()) > 0 && c.getTime().compareTo(tmp.getTime()) <= 0) {
                dates.add(c.getTime());
            }
        }
        return dates;
    }

    /**
     * Parses the window the same way as createTimeToday but has no lower bound at the current
     * time, and it handles a window that crosses midnight with an OR test instead of moving the
     * end to the next day.
     */
    private ArrayList<Date> createTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        ArrayList<Date> dates = new ArrayList<>();
        Date end = new Date();
        Calendar tmp = Calendar.getInstance();
        try {
            end = format.parse(busyTimeEnd);
            tmp.set(Calendar.HOUR_OF_DAY, end.getHours());
            tmp.set(Calendar.MINUTE, end.getMinutes());
            tmp.set(Calendar.SECOND, 59);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date begin = new Date();
        Calendar first = Calendar.getInstance();
        try {
            begin = format.parse(busyTimeBegin);
            first.set(Calendar.HOUR_OF_DAY, begin.getHours());
            first.set(Calendar.MINUTE, begin.getMinutes());
            first.set(Calendar.SECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 结束时间不晚于开始时间时，营业时段跨越零点
        Boolean oneday = false;
        if (tmp.getTime().compareTo(first.getTime()) <= 0) {
            oneday = true;
        }
        for (int i = 0; i < 24 * 4; i++) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            // Slots carry second 10, so the begin minute (second 0) passes >= and the end minute
            // (second 59) passes <=.
            c.set(Calendar.SECOND, 10);
            c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + i * 15);
            if (oneday) {
                // Across midnight, both ends of the day are kept in time-of-day order: 22:00 to
                // 02:00 gives 00:00 through 02:00, then 22:00 through 23:45, 17 slots in all.
                if (c.getTime().compareTo(first.getTime()) >= 0 || c.getTime().compareTo(tmp.getTime()) <= 0) {
                    dates.add(c.getTime());
                }
            } else {
                // Same-day window: 09:00 to 21:00 gives 09:00 through 21:00, 49 slots.
                if (c.getTime().compareTo(first.getTime()) >= 0 && c.getTime().compareTo(tmp.getTime()) <= 0) {
                    dates.add(c.getTime());
                }
            }

        }
        // These Dates carry today's date, but only their HH:mm is ever formatted; the day always
        // comes from dayList.
        return dates;
    }


    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View v) {
        // The popup is anchored at the bottom of v's window and, being MATCH_PARENT in both
        // directions, covers that window.
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

    }


}
