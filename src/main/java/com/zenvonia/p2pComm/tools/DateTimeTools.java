package com.zenvonia.p2pComm.tools;

import android.app.Activity;

import java.util.Date;

// TODO shell: filled under its issue.
public class DateTimeTools {
    public DateTimeTools(Activity a) { }
    public String formatDate(Date d) { return ""; }
    public static Date getDate(int y, int m, int d) { return null; }
    public static Date getDateTime(int y, int m, int d, int h, int mi, int s) { return null; }
}
