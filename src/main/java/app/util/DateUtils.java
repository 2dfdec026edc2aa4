/*
 * Converts between epoch milliseconds and text. formatDate renders millis with a pattern,
 * parseDate and parseDefaultDate read text back, and reformatDate chains the two. The other
 * methods turn millis into a weekday label, "mm:ss", or an hours-and-minutes duration. Each call
 * creates its own SimpleDateFormat, so no formatter is shared between calls.
 */
package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 日期的格式化
 */
public class DateUtils {


    /**
     * 日期格式化成日期字符串
     */
    public static String formatDate(String formatPatten, long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatPatten, Locale.getDefault());
        Date date = toDate(millis);
        return sdf.format(date);
    }

    /**
     * 第一个参数date是默认格式"yyyy-MM-dd HH:mm:ss"的时间格式，这里重新格式化
     */
    public static String reformatDate(String date, String newFormatPatten) {
        long millis = parseDefaultDate(date);
        return formatDate(newFormatPatten, millis);
    }

    /**
     * 格式化播放时间为00:00
     */
    public static String formatMinutesSeconds(long millis) {
        // Minutes do not wrap at an hour: 125,000 ms gives "02:05", and 3,725,000 ms gives
        // "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    public static long parseDate(String date, String format) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(format)) {
            // 0 is returned for empty input and for a parse failure alike, so callers cannot tell
            // either case apart from the epoch itself.
            return 0;
        }
        SimpleDateFormat dateFormater = new SimpleDateFormat(format);

        try {
            return dateFormater.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long parseDefaultDate(String date) {
        return parseDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

 
    /**
     * 获取指定时间的星期,以中国的习惯展示,输出的是周一 周二 ...
     */
    public static String getChineseWeekday(long millis) {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        String weekDay = "";
        // The weekday is taken in the default time zone.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekDay = "周一";
                break;
            case Calendar.TUESDAY:
                weekDay = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekDay = "周三";
                break;
            case Calendar.THURSDAY:
                weekDay = "周四";
                break;
            case Calendar.FRIDAY:
                weekDay = "周五";
                break;
            case Calendar.SATURDAY:
                weekDay = "周六";
                break;
            case Calendar.SUNDAY:
                weekDay = "周日";
                break;
        }

        return weekDay;
    }

    /**
     * 格式化时长
     */
    public static String formatDuration(long millis) {
        long hour = millis / (60 * 60 * 1000);

        if (hour > 0) {//展示 1小时20分钟
            // For example, 4,800,000 ms gives 1 hour with 20 minutes left over.
            return (hour + "小时" + ((millis % (60 * 60 * 1000)) / (60 * 1000)) + "分钟");
        } else { //不足1小时只展示分钟数，分钟数加1
            // For example, 90,000 ms gives "2分钟", and 0 ms gives "1分钟".
            return ((millis / (60 * 1000)) + 1 + "分钟");
        }
    }
}
