package com.zenvonia.p2pComm.tools.CustomCalendarView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// TODO shell: filled under its issue.
public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context c, AttributeSet a) { super(c, a); }
    public boolean isExpanded() { return true; }
}
