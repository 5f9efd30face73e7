package com.zenvonia.BaseESNApp;

import android.app.Activity;

// TODO shell: filled under its issue.
public class CamSehActivity extends Activity {
    static CamSehActivity instance = null;
    public static CamSehActivity getInstance() { return instance; }
    public void onDeviceFound(String uid, int lanIp) { }
}
