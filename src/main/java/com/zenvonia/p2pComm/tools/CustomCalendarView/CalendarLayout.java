package com.zenvonia.p2pComm.tools.CustomCalendarView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Holds the CalendarView; expanded while its month grid shows. */
public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context c, AttributeSet a) { super(c, a); }
    public boolean isExpanded() { return ((CalendarView) getChildAt(0)).grid.getVisibility() == VISIBLE; }
}
