package com.syvitia.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换工具类
 */
public class TimeUtils {

    /**
     * Formats a server timestamp, given in seconds, with the pattern (e.g. "yyyy-MM-dd").
     */
    public static String TimeStempTODate(Long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(seconds * 1000L));
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (month and day may be unpadded) in local time.
     *
     * @return milliseconds since the epoch
     */
    public static long DateToTimeStemp(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(date).getTime();
    }

    /**
     * Reformats a server date-time of the form "yyyy-MM-dd'T'HH:mm:ss" with the given pattern.
     * Anything after the seconds (fraction, zone) is ignored and the time is read as local.
     */
    public static String dealDateFormat(String date, String pattern) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date d = in.parse(date);
        return new SimpleDateFormat(pattern).format(d);
    }
}
