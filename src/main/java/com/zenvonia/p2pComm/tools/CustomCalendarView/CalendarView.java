/*
 * Builds a month calendar out of plain views: a header whose arrows step the shown month, a 6×7
 * grid of day cells, and a year list that replaces the grid while a year is picked. show repaints
 * the grid from the fields year, month and the selection. Clicks flow through select and moveTo,
 * which update those fields, repaint, and then notify the month listener and the date listener in
 * that order. Marked days come from the scheme list, which is matched against the shown month on
 * each repaint.
 */
package com.zenvonia.p2pComm.tools.CustomCalendarView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * A month grid: a header with the previous/next month buttons, 6 rows of day cells (tag = day) and a
 * year list shown instead of the grid by showYearSelectLayout. Marked days take their scheme colour.
 */
public class CalendarView extends LinearLayout {
    public interface OnDateSelectedListener { void onDateSelected(SchemeDate calendar, boolean isClick); }
    public interface OnYearChangeListener { void onYearChanged(int year); }
    public interface OnMonthChangeListener { void onMonthChanged(int year, int month); }

    /**
     * Left package-visible so CalendarLayout can tell from the grid's visibility whether the
     * calendar is expanded.
     */
    final LinearLayout grid, years;
    private final TextView title;
    /**
     * 42 cells make six weeks, enough for any month: one that starts on a Saturday and has 31 days
     * fills cells 6 to 36, which reaches the sixth row.
     */
    private final TextView[] cells = new TextView[42];
    private OnDateSelectedListener dateListener;
    private OnYearChangeListener yearListener;
    private OnMonthChangeListener monthListener;
    private List<SchemeDate> schemes = new ArrayList<SchemeDate>();
    // the month shown and the day selected
    private int year, month, selYear, selMonth, selDay;

    public CalendarView(Context c, AttributeSet a) {
        super(c, a);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(c);
        head.addView(button(c, "<"));
        title = new TextView(c);
        title.setGravity(Gravity.CENTER);
        head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        head.addView(button(c, ">"));
        addView(head);
        grid = new LinearLayout(c);
        grid.setOrientation(VERTICAL);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(c);
            for (int i = 0; i < 7; i++) {
                final TextView cell = new TextView(c);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 24, 0, 24);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank cells carry tag 0, so clicks outside the month do nothing.
                        int day = (Integer) v.getTag();
                        if (day > 0) select(year, month, day, true);
                    }
                });
                cells[r * 7 + i] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            grid.addView(row);
        }
        addView(grid);
        years = new LinearLayout(c);
        years.setOrientation(VERTICAL);
        years.setVisibility(GONE);
        addView(years);
        // Starts on today's month, with today selected.
        year = selYear = getCurYear();
        month = selMonth = getCurMonth();
        selDay = getCurDay();
        show();
    }

    private TextView button(Context c, final String text) {
        TextView b = new TextView(c);
        b.setText(text);
        b.setTag(text);
        b.setPadding(40, 16, 40, 16);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow's own text decides the direction, and moveTo wraps the month past 1 or
                // 12.
                moveTo(year, month + (text.equals("<") ? -1 : 1));
            }
        });
        return b;
    }

    /**
     * Wraps one step out of range, so (2024, 0) becomes (2023, 12) and (2024, 13) becomes (2025,
     * 1). The grid is repainted either way, but the month listener hears only a real change.
     */
    private void moveTo(int y, int m) {
        if (m < 1) { y--; m = 12; }
        if (m > 12) { y++; m = 1; }
        boolean changed = y != year || m != month;
        year = y;
        month = m;
        show();
        if (changed && monthListener != null) monthListener.onMonthChanged(y, m);
    }

    /**
     * The selection is stored before moveTo, so its repaint already shows the day in red. If the
     * month changed, the month listener fires before the date listener.
     */
    private void select(int y, int m, int d, boolean isClick) {
        selYear = y;
        selMonth = m;
        selDay = d;
        moveTo(y, m);
        if (dateListener != null) {
            SchemeDate date = new SchemeDate();
            date.setYear(y);
            date.setMonth(m);
            date.setDay(d);
            dateListener.onDateSelected(date, isClick);
        }
    }

    private void show() {
        // Locale.US keeps the title's digits ASCII, giving for example 2024-03.
        title.setText(String.format(Locale.US, "%04d-%02d", year, month));
        // GregorianCalendar counts months from 0, hence month - 1.
        Calendar cal = new GregorianCalendar(year, month - 1, 1);
        // Subtracting one from DAY_OF_WEEK puts Sunday in column 0. A month starting on a
        // Wednesday gives first = 3, so cells 0 to 2 stay blank and cell 3 shows day 1.
        // getActualMaximum gives 29 for a leap February.
        int first = cal.get(Calendar.DAY_OF_WEEK) - 1, days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 42; i++) {
            int day = i - first + 1;
            boolean in = day >= 1 && day <= days;
            int color = Color.TRANSPARENT;
            // Every scheme is scanned, so when several mark the same day the last one in the list
            // gives the colour.
            for (SchemeDate s : schemes) {
                if (in && s.getYear() == year && s.getMonth() == month && s.getDay() == day) color = s.getSchemeColor();
            }
            cells[i].setTag(in ? day : 0);
            cells[i].setText(in ? String.valueOf(day) : "");
            cells[i].setBackgroundColor(color);
            // Days outside the selected year and month all stay black.
            cells[i].setTextColor(year == selYear && month == selMonth && day == selDay ? Color.RED : Color.BLACK);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener l) { dateListener = l; }
    public void setOnYearChangeListener(OnYearChangeListener l) { yearListener = l; }
    public void setOnMonthChangeListener(OnMonthChangeListener l) { monthListener = l; }
    public int getCurYear() { return Calendar.getInstance().get(Calendar.YEAR); }
    public int getCurMonth() { return Calendar.getInstance().get(Calendar.MONTH) + 1; }
    public int getCurDay() { return Calendar.getInstance().get(Calendar.DAY_OF_MONTH); }

    /** Lists the years around this one instead of the grid; a year picked shows its month. */
    public void showYearSelectLayout(int year) {
        // Rebuilt on each call with eleven years, from year - 5 to year + 5. A pick restores the
        // grid, tells the year listener first, then moves to the same month of the picked year.
        years.removeAllViews();
        for (int y = year - 5; y <= year + 5; y++) {
            final int picked = y;
            TextView item = new TextView(getContext());
            item.setText(String.valueOf(y));
            item.setTag(y);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 16, 0, 16);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    years.setVisibility(GONE);
                    grid.setVisibility(VISIBLE);
                    if (yearListener != null) yearListener.onYearChanged(picked);
                    moveTo(picked, month);
                }
            });
            years.addView(item);
        }
        grid.setVisibility(GONE);
        years.setVisibility(VISIBLE);
    }

    /**
     * Shows the grid again and selects today with isClick false, so listeners can tell it from a
     * user's click.
     */
    public void scrollToCurrent() {
        years.setVisibility(GONE);
        grid.setVisibility(VISIBLE);
        select(getCurYear(), getCurMonth(), getCurDay(), false);
    }

    /**
     * Returns the held list itself, so changes made to it show only at the next repaint.
     */
    public List<SchemeDate> getSchemeDate() { return schemes; }

    /**
     * Keeps the given list itself rather than a copy, and repaints at once.
     */
    public void setSchemeDate(List<SchemeDate> d) {
        schemes = d;
        show();
    }
}
