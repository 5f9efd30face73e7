/*
 * Reads the screen's width and height in pixels from the given context's current display metrics.
 */
package com.zenvonia.p2pComm.tools;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context c) { return c.getResources().getDisplayMetrics().widthPixels; }
    public static int getScreenHeight(Context c) { return c.getResources().getDisplayMetrics().heightPixels; }
}
