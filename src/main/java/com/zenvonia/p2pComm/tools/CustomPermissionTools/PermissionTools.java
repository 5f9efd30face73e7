/*
 * Hands a permission request to PermissionActivity. Intent extras must be serializable, so request
 * files the callback in a static map under a new numeric key and sends only the key. fetchListener
 * gives the callback back for that key. Both methods touch the map and the counter under the class
 * lock.
 */
package com.zenvonia.p2pComm.tools.CustomPermissionTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;
import java.util.HashMap;

/** Runs a permission request in PermissionActivity; the callback waits here under a key. */
public class PermissionTools {
    private static final HashMap<String, PermissionCallback> listeners = new HashMap<String, PermissionCallback>();
    private static int lastKey = 0;

    /**
     * Serializable so it can travel as an Intent extra.
     */
    public static class PermissionTip implements Serializable {
        public String title, content, cancel, ensure;
        public PermissionTip(String title, String content, String cancel, String ensure) {
            this.title = title; this.content = content; this.cancel = cancel; this.ensure = ensure;
        }
    }

    /**
     * True when every permission in p is already granted; an empty array also gives true.
     */
    public static boolean hasPermission(Context c, String[] p) {
        for (String s : p) {
            if (ContextCompat.checkSelfPermission(c, s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same check over a result array of the kind onRequestPermissionsResult reports; an empty
     * array also gives true.
     */
    public static boolean isGranted(int[] r) {
        for (int g : r) {
            if (g != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's page in the system settings. */
    public static void gotoSetting(Activity a) {
        a.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + a.getPackageName())));
    }

    /**
     * Removes the callback as it returns it, so a key gives its callback only once, and a later or
     * unknown key gives null.
     */
    public static synchronized PermissionCallback fetchListener(String key) {
        return listeners.remove(key);
    }

    public static synchronized void request(Context c, PermissionCallback cb, String[] p) {
        // Keys count up from 1 across the process, so two pending requests do not share a key
        // until the int wraps.
        String key = String.valueOf(++lastKey);
        listeners.put(key, cb);
        // The tip's empty texts leave PermissionActivity's own.
        c.startActivity(new Intent(c, PermissionActivity.class).putExtra("permission", p).putExtra("key", key)
                .putExtra("showTip", true).putExtra("tip", new PermissionTip("", "", "", "")));
    }
}
