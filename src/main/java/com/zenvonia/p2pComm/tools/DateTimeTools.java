/*
 * Formats dates as yyyy-MM-dd with US digits, and builds dates in the default time zone from a
 * month counted from 1. GregorianCalendar is lenient, so getDate(y, 1, 32) gives 1 February of
 * year y.
 */
package com.zenvonia.p2pComm.tools;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/** Dates of the calendar; months count from 1. */
public class DateTimeTools {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public DateTimeTools(Activity a) { }

    public String formatDate(Date d) { return dateFormat.format(d); }

    public static Date getDate(int y, int m, int d) { return getDateTime(y, m, d, 0, 0, 0); }

    public static Date getDateTime(int y, int m, int d, int h, int mi, int s) {
        return new GregorianCalendar(y, m - 1, d, h, mi, s).getTime();
    }
}
