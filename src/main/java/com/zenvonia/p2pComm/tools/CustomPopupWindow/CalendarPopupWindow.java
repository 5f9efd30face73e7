/*
 * Shows a full-screen popup around a calendar view (type 3) that displays the selected date and
 * marks recorded days. setDayFlags turns per-day flag bits into coloured scheme marks. Month
 * changes ask CamLiveActivity to load that month's records. When the static syncEnabled is set,
 * selecting a marked day forwards that date to CamLiveActivity for playback. Building the views
 * also adjusts the host activity's status bar. showAtAnchor either centres the popup or places it
 * above or below an anchor view.
 */
package com.zenvonia.p2pComm.tools.CustomPopupWindow;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvonia.BaseESNApp.CamLiveActivity;
import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.tools.CustomCalendarView.CalendarLayout;
import com.zenvonia.p2pComm.tools.CustomCalendarView.CalendarView;
import com.zenvonia.p2pComm.tools.CustomCalendarView.SchemeDate;
import com.zenvonia.p2pComm.tools.DateTimeTools;
import com.zenvonia.p2pComm.tools.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/***********Calendar*************/
public class CalendarPopupWindow extends PopupWindow implements
        View.OnClickListener, AdapterView.OnItemClickListener, CalendarView.OnDateSelectedListener,
        CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {

    private static boolean isMiui = false;
    public static ImageView imgHeaderLeft = null;
    public static ImageView imgHeaderRight = null;
    /**
     * Static, so it is shared by every instance. It gates the playback forwarding in
     * onDateSelected.
     */
    public static boolean syncEnabled = false;
    /**
     * Keyed by day of month starting at 1. setSchemeDays reads it, so it must be filled before
     * that method runs, which setDayFlags ensures.
     */
    private Map<Integer, Integer> dayFlags;
    public CalendarView calendarView;
    public RelativeLayout layRootPopwin;
    public ImageView imgClose;
    public DatePicker datePicker = null;
    private View contentLayout;
    private TextView monthDayText;
    private TextView currentDayText;
    private CalendarLayout calendarLayout;
    /**
     * The selected year, month and day start at the calendar's current date, are updated by
     * onDateSelected, and are reported by onClick.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private DateTimeTools dateTimeTools;
    private int popupType;
    private final int[] location = new int[2];
    private Rect visibleRect = new Rect();
    public int screenWidth;
    private int screenHeight;
    Activity hostActivity;
    private int defaultMode = 0;
    private OnDateClickListener listener;


    public CalendarPopupWindow(Activity activity) {
        super(activity);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        hostActivity = activity;
        this.screenWidth = ScreenUtils.getScreenWidth(hostActivity);
        this.screenHeight = ScreenUtils.getScreenHeight(hostActivity);
        // An empty bitmap background is set; on older platform versions a PopupWindow needs a
        // non-null background for touches outside it to dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onDateSelected(SchemeDate calendar, boolean isClick) {
        // monthDayText must already exist, so this listener only works after initCalendarViews has
        // run for type 3.
        monthDayText.setText(dateTimeTools.formatDate(DateTimeTools.getDate(calendar.getYear(), calendar.getMonth(), calendar.getDay())));
        selectedYear = calendar.getYear();
        selectedMonth = calendar.getMonth();
        selectedDay = calendar.getDay();

        CamLiveActivity camLiveActivity = CamLiveActivity.getInstance();
        if (camLiveActivity != null) {
            if (syncEnabled) {
                // The selected day and each scheme date are normalised to midnight, so only the
                // day is compared. Only days that carry a mark are forwarded, once per matching
                // scheme entry.
                Date date = DateTimeTools.getDateTime(selectedYear, selectedMonth, selectedDay, 0, 0, 0);
                List<SchemeDate> schemeDates = calendarView.getSchemeDate();
                if (schemeDates != null) {
                    for (SchemeDate schemeDate : schemeDates) {
                        if (date.equals(DateTimeTools.getDateTime(schemeDate.getYear(), schemeDate.getMonth(), schemeDate.getDay(), 0, 0, 0))) {
                            camLiveActivity.selectPlaybackDate(date);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onYearChanged(int year) {
        monthDayText.setText(String.valueOf(year));
    }

    public void setDayFlags(Map<Integer, Integer> dayFlags, int schemeDays, int year, int month) {
        // The flags are stored first because setSchemeDays reads them immediately.
        this.dayFlags = dayFlags;
        setSchemeDays(year, month, schemeDays);
    }

    @Override
    public void onMonthChanged(int year, int month) {
        CamLiveActivity camLiveActivity = CamLiveActivity.getInstance();
        if (camLiveActivity != null) {
            // Runs for every month the calendar moves to, as long as a CamLiveActivity instance
            // exists.
            camLiveActivity.loadMonthRecords(year, month);
        }
    }

    public CalendarPopupWindow(Activity activity, int popupType) {
        this(activity);
        // popupType is stored before initPopupView, which reads the field again to choose the
        // window size.
        this.popupType = popupType;
        this.initPopupView(popupType);
    }

    private void initPopupView(int popupType) {
        LayoutInflater layoutInflater = LayoutInflater.from(hostActivity);

        // Only type 3 inflates content. Any other type leaves contentLayout null and gets a
        // WRAP_CONTENT window.
        switch (popupType) {
            case 3:
                contentLayout = layoutInflater.inflate(R.layout.lay_custom_calendarview, null);
                setContentView(contentLayout);
                dateTimeTools = new DateTimeTools(hostActivity);
                this.initCalendarViews(popupType);
                break;
        }
        if (this.popupType == 3) {
            this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initCalendarViews(int popupType) {
        if (popupType == 3) {

            // The status bar style is applied to the host activity's window, not to the popup.
            this.applyStatusBarStyle();

            layRootPopwin = (RelativeLayout) contentLayout.findViewById(R.id.layRootPopwin);

            imgClose = (ImageView) contentLayout.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(this);

            calendarLayout = (CalendarLayout) contentLayout.findViewById(R.id.calendarLayout);

            monthDayText = (TextView) contentLayout.findViewById(R.id.tv_month_day);

            calendarView = (CalendarView) contentLayout.findViewById(R.id.calendarView);
            calendarView.setOnDateSelectedListener(this);
            calendarView.setOnYearChangeListener(this);
            calendarView.setOnMonthChangeListener(this);

            // Seeds the selection with the calendar's current date so onClick has a value before
            // any day is tapped.
            selectedYear = calendarView.getCurYear();
            selectedMonth = calendarView.getCurMonth();
            selectedDay = calendarView.getCurDay();

            currentDayText =(TextView) contentLayout.findViewById(R.id.tv_current_day);
            currentDayText.setText(String.valueOf(calendarView.getCurDay()));

            monthDayText.setText(dateTimeTools.formatDate(DateTimeTools.getDate(selectedYear, selectedMonth, selectedDay)));

            monthDayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches open the year selector. When the calendar layout is expanded,
                    // the header also switches to showing just the year.
                    if (!calendarLayout.isExpanded()) {
                        calendarView.showYearSelectLayout(selectedYear);
                    } else {
                        calendarView.showYearSelectLayout(selectedYear);
                        monthDayText.setText(String.valueOf(selectedYear));
                    }
                }
            });

            contentLayout.findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarView.scrollToCurrent();
                }
            });
        }
    }

    /** Marks are placed in the year and month that the flags were loaded for. */
    private void setSchemeDays(int year, int month, int daysInMonth) {
        List<SchemeDate> schemeDates = new ArrayList<>();
        int markColor;
        Integer flags;

        for (int day = 1; day <= daysInMonth; day++) {
            flags = dayFlags.get(day);
            if (flags == null || flags < 0) continue;
            // Example: flags 0x00010000 gives the first colour, 0x00020000 the second, and
            // 0x00030000 the first, because bit 0 is tested first. Any other non-negative value
            // keeps the default colour.
            markColor = 0xFFE6E6E6;
            // the day's flag bits are stored in the upper 16 bits
            if ((flags >> 16 & 1) > 0) {
                markColor = 0xFFFCC6C6;
            } else if ((flags >> 16 & 2) > 0) {
                markColor = 0xFFFFE8A0;
            }

            schemeDates.add(createScheme(year, month, day, markColor, ""));
        }

        // Replaces the whole mark list; days missing from dayFlags or with negative flags end up
        // unmarked.
        calendarView.setSchemeDate(schemeDates);
    }

    private SchemeDate createScheme(int year, int month, int day, int color, String name) {
        // The scheme name is always passed as empty here, so marks differ only by colour.
        SchemeDate schemeDate = new SchemeDate();
        schemeDate.setYear(year);
        schemeDate.setMonth(month);
        schemeDate.setDay(day);
        schemeDate.setSchemeColor(color);
        schemeDate.setScheme(name);
        return schemeDate;
    }

    protected void applyStatusBarStyle() {
        // chooseStatusBarStyle already applies styles 2 and 3 while probing, so this call applies
        // the chosen style a second time.
        int style = chooseStatusBarStyle();
        if (style == 1) {
            setMiuiStatusBarDark();
        } else if (style == 2) {
            setMeizuStatusBarDark(hostActivity.getWindow(), true);
        } else if (style == 3) {
            // light status bar with layout drawn behind it
            hostActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static boolean setMeizuStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        // Only tried below API 24; at 24 and above it returns false without touching the window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (window != null) {
                try {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    Field darkFlag = WindowManager.LayoutParams.class
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class
                            .getDeclaredField("meizuFlags");
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    // The flag bit is read from a static field (hence null) and the current value
                    // from the window's attributes. The bit is then set or cleared, and the
                    // attributes are written back so the change takes effect.
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(lp);
                    if (dark) {
                        value |= bit;
                    } else {
                        value &= ~bit;
                    }
                    meizuFlags.setInt(lp, value);
                    window.setAttributes(lp);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private void setMiuiStatusBarDark() {
        if (isMiui) {
            Class<? extends Window> clazz = hostActivity.getWindow().getClass();
            try {
                int darkModeFlag;
                // The dark-mode flag is passed both as value and as mask to setExtraFlags, found
                // by reflection. A failure is only logged.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                setExtraFlags.invoke(hostActivity.getWindow(), darkModeFlag, darkModeFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 when isMiui is set, 2 when the reflective dark-status-bar call succeeds, 3 on API
     * 23 and above after applying the light status bar flags, and 0 otherwise or below KitKat.
     */
    private int chooseStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isMiui) {
                return 1;
            }
            if (setMeizuStatusBarDark(hostActivity.getWindow(), true)) {
                return 2;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hostActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            }
        }
        return 0;
    }

    public void showAtAnchor(View targetView, int popupType) {
        // Type 3 is always centred on the anchor's window. Other types are positioned by
        // computePosition, which measures contentLayout; without it there is nothing to show.
        if (popupType == 3 || contentLayout == null) {
            showAtLocation(targetView, Gravity.CENTER, 0, 0);
        } else {
            int[] locationArray = computePosition(targetView, contentLayout, popupType);
            showAtLocation(targetView, Gravity.START | Gravity.TOP, locationArray[0], locationArray[1]);
        }
    }

    private int[] computePosition(View targetView, View contentLayout, int popupType) {
        int[] locationArray = new int[2];
        int[] tempLoc = new int[2];
        targetView.getLocationOnScreen(tempLoc);
        // measure(0, 0) uses UNSPECIFIED specs, so the measured sizes are the views' natural sizes
        // rather than their laid-out sizes.
        targetView.measure(0, 0);

        int selfHeight = targetView.getMeasuredHeight();

        contentLayout.measure(0, 0);
        int popupWidth = contentLayout.getMeasuredWidth();
        int popupHeight = contentLayout.getMeasuredHeight();

        //在控件上方显示
        boolean isExceedBound = (screenHeight - tempLoc[1] - selfHeight < popupHeight);

        // Example: screen height 1920, anchor at y 1700 with height 100, popup height 300. Only
        // 120 px remain below (less than 300), so the popup goes above at y 1400. With a screen
        // width of 1080 and a popup width of 600, x is 540 − 300 = 240.
        if (isExceedBound) {
            //标题窗口上方显示
            setAnimationStyle(R.style.AnimationUpPopup);
            locationArray[0] = (int) (screenWidth * 0.5 - popupWidth * 0.5);
            locationArray[1] = tempLoc[1] - popupHeight;
        } else {
            //标题窗口下方方显示
            setAnimationStyle(R.style.AnimationDownPopup);
            // 10px为Y轴偏移量，微调用
            if (popupType == 3) {
                // For type 3, x starts at the screen centre minus a fifth of the popup width, and
                // y is 10 px below the anchor. Other types align with the anchor's left edge
                // directly below it.
                locationArray[0] = (int) (screenWidth * 0.5 - popupWidth * 0.2);
                locationArray[1] = tempLoc[1] + selfHeight + 10;

            } else {
                locationArray[0] = tempLoc[0];
                locationArray[1] = tempLoc[1] + selfHeight;
            }

        }
        return locationArray;
    }


    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any adapter item click only dismisses the popup; the position is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (this.popupType == 3 && this.listener != null) {
            listener.onDateClick(v, selectedYear, selectedMonth, selectedDay);
        }
    }

    /**
     * The first argument is the clicked view; the year, month and day are the last selection, or
     * the calendar's current date if nothing has been selected.
     */
    public interface OnDateClickListener {
        void onDateClick(View title, int year, int month, int day);
    }


}
