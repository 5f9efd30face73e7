package com.zenvonia.p2pComm.tools;

import android.content.Context;

// TODO shell: filled under its issue.
public class ScreenUtils {
    public static int getScreenWidth(Context c) { return 0; }
    public static int getScreenHeight(Context c) { return 0; }
}
