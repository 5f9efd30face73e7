package com.zenvonia.BaseESNApp;

import android.app.Activity;

// TODO shell: filled under its issue.
public class CamLiveActivity extends Activity {
    public static boolean debugMode = false;
    static CamLiveActivity instance = null;
    public static CamLiveActivity getInstance() { return instance; }
    public void loadMonthRecords(int year, int month) { }
    public void selectPlaybackDate(java.util.Date date) { }
    public void onCamData(int camId, String key) { }
}
