/*
 * Writes msg at info level to the Android log under tag.
 */
package com.zenvonia.p2pComm.tools;

import android.util.Log;

public class LogHelper {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
