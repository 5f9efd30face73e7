/*
 * Plain holder of a calendar day, with its month counted from 1 as CalendarView compares it, and
 * the colour CalendarView paints behind that day's cell; CalendarView never reads the scheme text.
 */
package com.zenvonia.p2pComm.tools.CustomCalendarView;

public class SchemeDate {
    private int year, month, day, schemeColor; private String scheme;
    public int getYear() { return year; } public void setYear(int v) { year = v; }
    public int getMonth() { return month; } public void setMonth(int v) { month = v; }
    public int getDay() { return day; } public void setDay(int v) { day = v; }
    public int getSchemeColor() { return schemeColor; } public void setSchemeColor(int v) { schemeColor = v; }
    public String getScheme() { return scheme; } public void setScheme(String v) { scheme = v; }
}
