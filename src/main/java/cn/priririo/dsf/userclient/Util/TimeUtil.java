package cn.priririo.dsf.userclient.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间计算与显示，时间文本格式为 "yyyy-MM-dd HH:mm:ss"
 */
public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static Date parse(String time) {
        if (EmptyUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Seconds from the given time to now: positive for a past time, negative for a future one
     * (three hours ahead gives about -10800). 0 when the text is not a time.
     */
    public static int calDateDifferent(String time) {
        Date date = parse(time);
        if (date == null) {
            return 0;
        }
        return (int) ((System.currentTimeMillis() - date.getTime()) / 1000);
    }

    //从某时刻到现在经过的秒数
    public static int elapsedSecond(String time) {
        return calDateDifferent(time);
    }

    //加分钟，("2021-03-05 10:00:00", 15) -> "2021-03-05 10:15:00"；无法解析时原样返回
    public static String addMinute(String time, int minutes) {
        Date date = parse(time);
        if (date == null) {
            return time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * Time left until the given moment as "mm:ss", e.g. "14:59"; "00:00" once it has passed or
     * when the text is not a time.
     */
    public static String getCountDownMinuteSecond(String endTime) {
        Date date = parse(endTime);
        long left = date == null ? 0 : (date.getTime() - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            return "00:00";
        }
        return String.format(Locale.CHINA, "%02d:%02d", left / 60, left % 60);
    }

    /**
     * Waiting time as HTML with the numbers highlighted: 45 gives 等待时间 45 秒, 125 gives
     * 等待时间 2 分 5 秒.
     */
    public static String getTimeHtmlString(int seconds) {
        String prefix = "等待时间 ";
        if (seconds < 60) {
            return prefix + highlight(seconds) + " 秒";
        }
        return prefix + highlight(seconds / 60) + " 分 " + highlight(seconds % 60) + " 秒";
    }

    private static String highlight(int number) {
        return "<font color='#FF8A00'>" + number + "</font>";
    }

    /**
     * A service duration in seconds as text: 5400 gives "1小时30分钟", 600 gives "10分钟", under a
     * minute "0分钟".
     */
    public static String getTimeString(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }

    /**
     * A message time for lists: today "HH:mm", yesterday "昨天 HH:mm", earlier this year "MM-dd",
     * older "yyyy-MM-dd". Text that is not a time is shown as it is.
     */
    public static String getTime(String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        int thisYear = today.get(Calendar.YEAR);
        String pattern;
        if (sameDay(then, today)) {
            pattern = "HH:mm";
        } else {
            today.add(Calendar.DAY_OF_MONTH, -1);
            if (sameDay(then, today)) {
                pattern = "昨天 HH:mm";
            } else if (then.get(Calendar.YEAR) == thisYear) {
                pattern = "MM-dd";
            } else {
                pattern = "yyyy-MM-dd";
            }
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
