package com.evmevex.ustudy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeTools {

    /**
     * A duration in ms as minutes and seconds with a dash, as the recordings store it: 65000
     * gives "01-05".
     */
    public static String durationToStr(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d-%02d", seconds / 60, seconds % 60);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String dateToStrLong(long time) {
        return dateToStrLong(time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public static String dateToStrLong(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    /**
     * "MM-dd HH:mm", the time of a recording in its month's list.
     */
    public static String dateDayToStrLong(long time) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    /**
     * The month folder of recordings, "yyyyMM", as "yyyy年MM月". Another name is returned as it
     * is.
     */
    public static String strToDate3(String yearMonth) {
        try {
            Date date = new SimpleDateFormat("yyyyMM").parse(yearMonth);
            return new SimpleDateFormat("yyyy年MM月").format(date);
        } catch (ParseException e) {
            return yearMonth;
        }
    }

    /**
     * True while now is before the given "yyyy-MM-dd HH:mm:ss" time.
     */
    public static boolean isBeforeTheTime(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            return System.currentTimeMillis() < date.getTime();
        } catch (ParseException e) {
            return false;
        }
    }
}
