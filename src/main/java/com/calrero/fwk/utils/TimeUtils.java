/*
 * Turns epoch milliseconds into a Date and formats dates as year-month-day hours:minutes:seconds
 * in the default time zone, using a new formatter for each call.
 */
package com.calrero.fwk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
