package com.zenvonia.p2pComm.tools.CustomPermissionTools;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

// TODO shell: filled under its issue.
public class PermissionTools {
    public static class PermissionTip implements Serializable {
        public String title, content, cancel, ensure;
        public PermissionTip(String title, String content, String cancel, String ensure) {
            this.title = title; this.content = content; this.cancel = cancel; this.ensure = ensure;
        }
    }
    public static boolean hasPermission(Context c, String[] p) { return false; }
    public static boolean isGranted(int[] r) { return false; }
    public static void gotoSetting(Activity a) { }
    public static PermissionCallback fetchListener(String key) { return null; }
    public static void request(Context c, PermissionCallback cb, String[] p) { }
}
