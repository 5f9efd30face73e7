package com.zenvonia.p2pComm;

/**
 * One schedule entry as the device keeps it: "SchType,StartTime,EndTime,WeekDays,Action,Color".
 * Times are minutes of the day, WeekDays bit 0 is Sunday, Action 1 switches on and 0 off. SchType
 * 2 is a countdown timer, whose EndTime is its length in minutes.
 */
public class P2PDataSchItem {
    public int SchType = 0;
    public int StartTime = 0;
    public int EndTime = 0;
    public int WeekDays = 0x7f;
    public int Action = 1;
    public int Color = 0xffffff;

    public boolean isTimerSchItem() {
        return SchType == 2;
    }

    public static P2PDataSchItem parse(String text) {
        String[] f = text.split(",");
        P2PDataSchItem item = new P2PDataSchItem();
        item.SchType = Integer.parseInt(f[0]);
        item.StartTime = Integer.parseInt(f[1]);
        item.EndTime = Integer.parseInt(f[2]);
        item.WeekDays = Integer.parseInt(f[3]);
        item.Action = Integer.parseInt(f[4]);
        item.Color = Integer.parseInt(f[5]);
        return item;
    }

    @Override
    public String toString() {
        return SchType + "," + StartTime + "," + EndTime + "," + WeekDays + "," + Action + "," + Color;
    }
}
