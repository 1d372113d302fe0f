package com.yx.basic.utils;

import android.text.TextUtils;

import com.yx.basic.common.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date parsing and formatting. Quote times are numbers of the form yyyyMMddHHmmssSSS (or a leading
 * part of it); other times are epoch milliseconds, or seconds when small.
 */
public final class DateUtil {

    private DateUtil() {
    }

    private static Locale locale() {
        int lang = Global.getAppLangType();
        return lang == 3 ? Locale.US : lang == 1 ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
    }

    public static Date generateDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** As generateDate, giving now when the text does not parse. */
    public static Date generateDate2(String text, String pattern) {
        Date date = generateDate(text, pattern);
        return date == null ? new Date() : date;
    }

    public static String formatDateToStr(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return formatDateToStr(date, pattern);
    }

    /** The text re-written from one pattern to another; text that does not parse is returned as it is. */
    public static String changeDateFormat(String text, String fromPattern, String toPattern) {
        Date date = generateDate(text, fromPattern);
        return date == null ? text : formatDateToStr(date, toPattern);
    }

    public static String getNowTime_yyyy_MM_dd_HH_mm_ss() {
        return formatDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static Date plusDate(int days, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** The date days after the given one, as yyyyMMddHHmmss. */
    public static String getPlusDay(int days, Date date) {
        return formatDateToStr(plusDate(days, date), "yyyyMMddHHmmss");
    }

    /**
     * Whole days from the first yyyy-MM-dd date to the second, rounded to the nearest day as a
     * clock change makes one day 23 or 25 hours long; 0 when either does not parse.
     */
    public static int diffDays(String from, String to) {
        Date a = generateDate(from, "yyyy-MM-dd");
        Date b = generateDate(to, "yyyy-MM-dd");
        if (a == null || b == null) return 0;
        return (int) Math.round((b.getTime() - a.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** Epoch milliseconds of a time given as quote time, epoch seconds or epoch milliseconds. */
    private static long toMillis(long time) {
        if (time > 10_000_000_000_000L || (time >= 100_000_000_000L && time < 1_000_000_000_000L)) {
            String s = String.valueOf(time);
            Date d = generateDate((s + "00000000000000000").substring(0, 17), "yyyyMMddHHmmssSSS");
            return d == null ? 0 : d.getTime();
        }
        if (time > 10_000_000L && time < 100_000_000L) {
            Date d = generateDate(String.valueOf(time), "yyyyMMdd");
            return d == null ? 0 : d.getTime();
        }
        return time < 100_000_000_000L ? time * 1000 : time;
    }

    private static String quoteTime(Long time, String pattern) {
        return time == null || time == 0 ? "--" : formatDateToStr(new Date(toMillis(time)), pattern);
    }

    public static String formatQuoteTimeToYYYYMMDD(Long time) {
        return quoteTime(time, "yyyy-MM-dd");
    }

    public static String formatQuoteTimeToMMDD(Long time) {
        return quoteTime(time, "MM-dd");
    }

    public static String formatQuoteTimeToMMDDHHmmss(Long time) {
        return quoteTime(time, "MM-dd HH:mm:ss");
    }

    public static String formatQuoteTimeToHHmmss(Long time) {
        return quoteTime(time, "HH:mm:ss");
    }

    /** Name of the week day of the time, in the app's language. */
    public static String getQuoteTimeWeekName(long time) {
        return new SimpleDateFormat("EEE", locale()).format(new Date(toMillis(time)));
    }

    /** The time with the pattern. */
    public static String getStrTimeFormat(long time, String pattern) {
        return formatDateToStr(new Date(toMillis(time)), pattern);
    }

    /** yyyyMMdd (or a longer date text) as yyyy-MM-dd. */
    public static String formatDateStringYmd(String text) {
        if (TextUtils.isEmpty(text)) return "--";
        if (text.matches("\\d{8,}")) return changeDateFormat(text.substring(0, 8), "yyyyMMdd", "yyyy-MM-dd");
        return text.length() > 10 ? text.substring(0, 10) : text;
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(toMillis(time1));
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(toMillis(time2));
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    private static boolean isSameYear(long a, long b) {
        Calendar x = Calendar.getInstance();
        x.setTimeInMillis(a);
        Calendar y = Calendar.getInstance();
        y.setTimeInMillis(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR);
    }

    /** News time: HH:mm today, MM-dd HH:mm this year, yyyy-MM-dd before. */
    public static String getNewsPublishTime(long time) {
        long ms = toMillis(time);
        if (isToday(ms)) return getStrTimeFormat(ms, "HH:mm");
        if (isSameYear(ms, System.currentTimeMillis())) return getStrTimeFormat(ms, "MM-dd HH:mm");
        return getStrTimeFormat(ms, "yyyy-MM-dd");
    }

    public static String getCollectNewsPublishTime(long time) {
        return getStrTimeFormat(time, "yyyy-MM-dd HH:mm");
    }

    /** Date of the news list's sticky header (time in seconds or milliseconds). */
    public static String getStickTimeStr(long time) {
        return getStrTimeFormat(time, "yyyy-MM-dd");
    }

    public static String newsDateFormat(long time) {
        return getNewsPublishTime(time);
    }

    /** A yyyy-MM-dd HH:mm:ss text as getNewsPublishTime shows it. */
    public static String newsDateFormat(String text) {
        Date date = generateDate(text, "yyyy-MM-dd HH:mm:ss");
        return date == null ? (text == null ? "" : text) : getNewsPublishTime(date.getTime());
    }

    /** An order date: with ymdPattern, or mdPattern when in the server date's year. */
    public static String getDateByStr(String date, String serverDate, String ymdPattern, String mdPattern) {
        Date d = parseAny(date);
        if (d == null) return date == null ? "" : date;
        Date server = parseAny(serverDate);
        boolean sameYear = isSameYear(d.getTime(), server == null ? System.currentTimeMillis() : server.getTime());
        return formatDateToStr(d, sameYear ? mdPattern : ymdPattern);
    }

    private static Date parseAny(String text) {
        if (TextUtils.isEmpty(text)) return null;
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"}) {
            Date d = generateDate(text, p);
            if (d != null) return d;
        }
        return null;
    }
}
