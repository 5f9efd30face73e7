package com.zenvonia.p2pComm.tools.CustomCalendarView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

// TODO shell: filled under its issue.
public class CalendarView extends LinearLayout {
    public interface OnDateSelectedListener { void onDateSelected(SchemeDate calendar, boolean isClick); }
    public interface OnYearChangeListener { void onYearChanged(int year); }
    public interface OnMonthChangeListener { void onMonthChanged(int year, int month); }
    public CalendarView(Context c, AttributeSet a) { super(c, a); }
    public void setOnDateSelectedListener(OnDateSelectedListener l) { }
    public void setOnYearChangeListener(OnYearChangeListener l) { }
    public void setOnMonthChangeListener(OnMonthChangeListener l) { }
    public int getCurYear() { return 0; }
    public int getCurMonth() { return 0; }
    public int getCurDay() { return 0; }
    public void showYearSelectLayout(int year) { }
    public void scrollToCurrent() { }
    public List<SchemeDate> getSchemeDate() { return null; }
    public void setSchemeDate(List<SchemeDate> d) { }
}
