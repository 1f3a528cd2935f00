package cn.priririo.dsf.userclient.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换。Order lists page by month in the form "yyyy-MM" (searchTime, lastTime's month);
 * times from the server are "yyyy-MM-dd HH:mm:ss". Every parser here also takes the shorter
 * forms "yyyy-MM-dd HH:mm", "yyyy-MM-dd" and "yyyy-MM".
 */
public class DateFormatUtil {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM"};

    private static Date parse(String time) throws ParseException {
        if (time != null) {
            for (String pattern : PATTERNS) {
                try {
                    return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        throw new ParseException("Unparseable date: " + time, 0);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    //上一个月，"2021-03" -> "2021-02"
    public static String dateMinusMonth(String month) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(month));
        calendar.add(Calendar.MONTH, -1);
        return format(calendar.getTime(), "yyyy-MM");
    }

    //日期部分，"2021-03-05 10:20:00" -> "2021-03-05"
    public static String dateMinusMonth2(String time) throws ParseException {
        return format(parse(time), "yyyy-MM-dd");
    }

    //所在月份，"2021-03-05 10:20:00" -> "2021-03"; a month stays as it is
    public static String dateMinusMonth3(String time) throws ParseException {
        return format(parse(time), "yyyy-MM");
    }

    /**
     * The month of a time as "yyyy-MM", or "" when the text is not a date.
     */
    public static String getDateMonth(String time) {
        try {
            return format(parse(time), "yyyy-MM");
        } catch (ParseException e) {
            return "";
        }
    }

    //年份，"2021-03-05 10:20:00" -> "2021"
    public static String getYear(String time) throws ParseException {
        return format(parse(time), "yyyy");
    }

    //月份转毫秒
    public static long dateToStampHouse(String month) throws ParseException {
        return parse(month).getTime();
    }

    //日期转毫秒
    public static long dateToStamp(String day) throws ParseException {
        return parse(day).getTime();
    }

    //今天 "yyyy-MM-dd"
    public static String taDay() {
        return format(new Date(), "yyyy-MM-dd");
    }

    //前一天，"2021-03-01" -> "2021-02-28"
    public static String dateMinusDATE(String day) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(day));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar.getTime(), "yyyy-MM-dd");
    }

    //时分，"2021-03-05 10:20:00" -> "10:20"
    public static String dateHouseMinus(String time) throws ParseException {
        return format(parse(time), "HH:mm");
    }

    //时分，用于自动取消时间
    public static String dateHouseMinus2(String time) throws ParseException {
        return format(parse(time), "HH:mm");
    }

    //月日，"2021-03-05 10:20:00" -> "03-05"
    public static String dateMonthDay(String time) throws ParseException {
        return format(parse(time), "MM-dd");
    }

    //加分钟，("2021-03-05 10:20:00", "15") -> "2021-03-05 10:35:00"
    public static String TimeAdd(String time, String minutes) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(time));
        calendar.add(Calendar.MINUTE, Integer.parseInt(minutes.trim()));
        return format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Whole minutes from start to end as text, negative when end is earlier, e.g.
     * ("10:20:00", "10:35:00" on one day) gives "15".
     */
    public static String getTimeDifference(String start, String end) throws ParseException {
        long diff = parse(end).getTime() - parse(start).getTime();
        return String.valueOf(diff / (60 * 1000));
    }
}
