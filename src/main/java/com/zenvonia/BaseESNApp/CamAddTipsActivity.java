package com.zenvonia.BaseESNApp;

import android.app.Activity;

// TODO shell: filled under its issue.
public class CamAddTipsActivity extends Activity {
    static CamAddTipsActivity instance = null;
    public static CamAddTipsActivity getInstance() { return instance; }
}
