package com.zenvonia.BaseESNApp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvonia.p2pComm.P2PCam;

// TODO shell: filled under its issue.
public class ScheduleAdapter extends BaseAdapter {
    public ScheduleAdapter(Context context, P2PCam cam, int schType) { }
    public void refresh() { notifyDataSetChanged(); }
    public int getCount() { return 0; }
    public Object getItem(int i) { return null; }
    public long getItemId(int i) { return i; }
    public View getView(int i, View v, ViewGroup p) { return v; }
}
