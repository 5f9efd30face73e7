package com.zenvonia.BaseESNApp;

import android.app.Activity;

// TODO shell: filled under its issue.
public class PlugMacinActivity extends Activity {
    static PlugMacinActivity instance = null;
    public static PlugMacinActivity getInstance() { return instance; }
    public void refreshStatus(int camId) { }
}
