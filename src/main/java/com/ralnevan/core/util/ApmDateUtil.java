/*
 * Formats and parses dates and times, mostly through a new SimpleDateFormat in Locale.US on each
 * call. It also turns durations into clock strings, shifts dates by days or months, and counts
 * frames per second. Parsing helpers return -1 instead of throwing, and the comparison helpers
 * build on those timestamps. Only getCurTimeFormat uses the one static formatter, which every
 * caller shares.
 */
package com.ralnevan.core.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ApmDateUtil {
    private static String time = "";
    private static String yearAgoTime = "";
    /**
     * SimpleDateFormat keeps mutable state, so this shared instance must not be used from several
     * threads at once.
     */
    private static SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static String getStaticTime() {
        return time;
    }

    public static String getCurrentDateFormat() {
        return ApmDateUtil.getCurrentDateTimeFormat("yyyy-MM-dd");
    }

    public static String getCurrentDateTimeFormat() {
        return ApmDateUtil.getCurrentDateTimeFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentDateTimeFormat(String format) {
        // A null or empty format falls back to the full date-time pattern. Output uses the
        // device's default time zone.
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.US);
        return sf.format(new Date());
    }

    public static String getDateFormat(long timestamp) {
        // A zero or negative timestamp gives an empty string, whereas getDateTimeFormat formats 0
        // as the epoch.
        if (timestamp <= 0) return "";
        return ApmDateUtil.getDateTimeFormat(timestamp, "yyyy-MM-dd");
    }

    public static String getDateTimeFormat(long timestamp) {
        return ApmDateUtil.getDateTimeFormat(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateTimeFormat(long timestamp, String format) {
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.US);
        // The long is autoboxed, and SimpleDateFormat accepts a Number as epoch milliseconds.
        return sf.format(timestamp);
    }

    public static String getDateTimeFormat(Date date, String format) {
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.US);
        return sf.format(date);
    }

    public static long dateFormat2Timestamp(String date) {
        return getTimestamp(date, "yyyy-MM-dd");
    }

    public static long datetimeFormat2Timestamp(String datetime) {
        return getTimestamp(datetime, "yyyy-MM-dd HH:mm:ss");
    }

    public static long datetimeFormat2TimestampTZ(String datetime) {
        // Every "Z" is replaced with " UTC" so the Z pattern letter, which needs a zone name or
        // offset, can parse the text. A null datetime throws here, before any -1 fallback.
        datetime = datetime.replace("Z", " UTC");
        return getTimestamp(datetime, "yyyy-MM-dd'T'HH:mm:ss Z");
    }

    public static long getTimestamp(String date, String format) {
        try {
            // A null or empty date gives -1, and a parse failure prints the trace and also gives
            // -1. So -1 cannot be told apart from a real timestamp one millisecond before the
            // epoch.
            if (TextUtils.isEmpty(date)) return -1;
            if (TextUtils.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            // parse(String) reads from the start and may stop early, so extra text after a match
            // is ignored.
            Date d = sdf.parse(date);
            return d.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    public static int compareDate(Date dt1, Date dt2) {
        // Returns 1 when dt1 is later, -1 when it is earlier and 0 when the two are equal. A null
        // argument throws.
        if (dt1.getTime() > dt2.getTime()) {
            System.out.println("dt1 在dt2前");
            return 1;
        } else if (dt1.getTime() < dt2.getTime()) {
            System.out.println("dt1在dt2后");
            return -1;
        } else {
            return 0;
        }
    }

    public static int compare2Current(String datetime) {
        if (TextUtils.isEmpty(datetime)) return -1;
        // Unparsable text becomes -1, which the long overload's non-positive check turns into -1.
        // So bad input reads as "in the past".
        return ApmDateUtil.compare2Current(ApmDateUtil.datetimeFormat2Timestamp(datetime));
    }

    public static int compare2Current(long timestamp) {
        if (timestamp <= 0) return -1;
        long now = System.currentTimeMillis();
        // Equality needs the same millisecond as the clock, so most calls return 1 or -1.
        if (timestamp == now) {
            return 0;
        } else if (timestamp > now) {
            return 1;
        } else {
            return -1;
        }
    }

    public static String convertSecToTimeString(long sec) {
        // Hours do not wrap at 24: 90061 seconds gives "25:01:01".
        long hour = sec / 3600;
        long minute = (sec % 3600) / 60;
        long second = ((sec % 3600) % 60);
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 获取oldTime给定的日期n天后的时间
     *
     * @param n n为正数，即为n天后的时间；n为负数，即为n天前的时间;n为0，即当前时间
     */
    public static String getOldDateByDay(Date oldTime, int n, String format) {
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        Calendar cd = Calendar.getInstance();
        cd.setTime(oldTime);
        // Calendar is lenient by default, so an overflowing day rolls into the next month. The
        // 30th plus 5 days in a 31-day month becomes the 4th of the next month, and a negative n
        // rolls backward.
        cd.set(Calendar.DATE, cd.get(Calendar.DATE) + n);// 增加n天
        Date newTime = null;
        try {
            // The format-then-parse round trip drops any field the pattern lacks before the final
            // format.
            newTime = sdf.parse(sdf.format(cd.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdf.format(newTime);
    }

    /**
     * 获取oldTime给定的日期n月后的时间
     *
     * @param n n为正数，即为n月后的时间；n为负数，即为n月前的时间;n为0，即为当月
     */
    public static String getOldDateByMonth(Date oldTime, int n, String format) {
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        Calendar cd = Calendar.getInstance();
        cd.setTime(oldTime);
        // An overflowing month rolls into the year, so month index 11 plus 2 gives February of the
        // next year. A day past the target month's length spills forward: day 31 moved into a
        // 30-day month becomes the 1st of the month after.
        cd.set(Calendar.MONTH, cd.get(Calendar.MONTH) + n);// 增加n个月
        Date newTime = null;
        try {
            newTime = sdf.parse(sdf.format(cd.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdf.format(newTime);
    }

    public static String getServerTimeInSecond() {
        // Current epoch seconds, truncated, as a decimal string.
        return "" + System.currentTimeMillis() / 1000;
    }

    /**
     * 根据系统时间得获年月日
     *
     * @param time 以毫秒为单位的时间
     */
    public static String getAppointDay(long time) {
        return getAppointTime(time, "yyyy-MM-dd");
    }

    /**
     * 获取年月日 时分秒
     *
     * @param time 以毫秒为单位的时间
     */
    public static String getAppointDayAndTime(long time) {
        return getAppointTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取年月日 以及自定义格式
     *
     * @param time 以毫秒为单位的时间
     */
    public static String getAppointTime(long time, String format) {
        // Unlike the other helpers, this uses the default locale and has no fallback pattern, so a
        // null format throws.
        return new SimpleDateFormat(format).format(new Date(time));
    }


    /**
     * 毫秒转时间格式化String
     */
    public static String getTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        // Days form the leading field and are not wrapped: 90061000 ms gives "01:01:01:01".
        long days = seconds / (60 * 60 * 24);
        long hours = (seconds % (60 * 60 * 24)) / (60 * 60);
        long minutes = (seconds % (60 * 60)) / 60;
        long second = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d:%02d", days, hours, minutes, second);
    }

    public static String getCurTimeFormat() {
        return mFormatter.format(System.currentTimeMillis());
    }


    /**
     * Counts calls to logFrame and logs the total once each window of at least one second closes,
     * then starts a new window. The fields belong to each instance and are unsynchronized, so one
     * thread should drive each counter.
     */
    public static class Frame {
        long startTime = System.nanoTime();
        int frames = 0;


        public Frame(String tag) {
            this.tag = tag;
        }

        String tag = null;

        public void logFrame() {
            frames++;
            // The threshold is one second in nanoseconds. The logged count includes the call that
            // crossed it, and after a long stall the raw count is logged rather than a rate scaled
            // to one second.
            if (System.nanoTime() - startTime >= 1000000000) {
                Log.d(tag + " FPSCounter", "fps: " + frames);
                frames = 0;
                startTime = System.nanoTime();
            }
        }
    }
}
