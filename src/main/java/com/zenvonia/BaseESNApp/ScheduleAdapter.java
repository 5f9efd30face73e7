/*
 * Lists the schedule entries of one type for a device in a ListView. refresh copies the device's
 * current list into a new ArrayList, so rows change only when refresh runs again, not whenever the
 * device's list changes. Each row shows either the timer length or a start–end time, then the
 * on/off action, then the names of the weekdays whose bits are set.
 */
package com.zenvonia.BaseESNApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PDataSchItem;

import java.util.ArrayList;
import java.util.List;

/** The entries of one schedule type of a device: times, action and days. */
public class ScheduleAdapter extends BaseAdapter {
    private Context context;
    private P2PCam cam;
    private int schType;
    private List<P2PDataSchItem> items;

    public ScheduleAdapter(Context context, P2PCam cam, int schType) {
        this.context = context;
        this.cam = cam;
        this.schType = schType;
        refresh();
    }

    /** Takes a copy of the device's list as it is now. */
    public void refresh() {
        // A fresh list on every refresh; with a null cam the adapter stays empty.
        items = new ArrayList<P2PDataSchItem>();
        if (cam != null) {
            items.addAll(cam.getSchedule(schType));
        }
        notifyDataSetChanged();
    }

    public int getCount() { return items.size(); }

    /**
     * An index out of range yields null instead of throwing.
     */
    public Object getItem(int i) { return i >= 0 && i < items.size() ? items.get(i) : null; }

    public long getItemId(int i) { return i; }

    static String time(int m) {
        // Minutes of the day to hours and minutes, e.g. 545 gives 545/60 = 9 and 545%60 = 5, so
        // "09:05".
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    public View getView(int i, View v, ViewGroup p) {
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.lstitem_sch, p, false);
        }
        P2PDataSchItem it = items.get(i);
        String act = context.getString(it.Action != 0 ? R.string.str_plug_on : R.string.str_plug_off);
        // A timer's EndTime is its length in minutes.
        ((TextView) v.findViewById(R.id.lbTime)).setText((it.isTimerSchItem()
                ? context.getString(R.string.str_sch_timer, it.EndTime)
                : time(it.StartTime) + " - " + time(it.EndTime)) + "  " + act);
        String[] names = context.getResources().getStringArray(R.array.arr_week_days);
        StringBuilder days = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            // Bit d picks names[d]; e.g. WeekDays 0x41 sets bits 0 and 6, giving names[0] and
            // names[6]. The array must hold at least seven names.
            if ((it.WeekDays >> d & 1) != 0) {
                days.append(names[d]).append(' ');
            }
        }
        ((TextView) v.findViewById(R.id.lbDays)).setText(days.toString().trim());
        return v;
    }
}
