package com.zenvonia.BaseESNApp;

import android.app.Activity;

// TODO shell: filled under its issue.
public class DevSchItemActivity extends Activity {
    static DevSchItemActivity instance = null;
    public static DevSchItemActivity getInstance() { return instance; }
    public void reloadSchedule() { }
}
