/*
 * Reads this build's feature switches from Android boolean resources through a stored application
 * context, and checks UIDs with UidUtils. getInstance(Context) builds a new object on each call
 * and keeps it in the static field. The no-argument getInstance returns that field, so it gives
 * null until the first call with a context has run.
 */
package com.zenvonia.BaseESNApp;

import android.content.Context;

import com.zenvonia.CBHCAM.R;

/**
 * The brand of this build and its settings, from res/values/settings.xml.
 */
public class AppCustomize {
    public enum AppType {
        ESNAPP_CBHCAM,
        ESNAPP_IMINICAM,
        ESNAPP_KEEKOON
    }

    public static AppType appType = AppType.ESNAPP_CBHCAM;
    private static AppCustomize instance = null;
    private final Context context;

    private AppCustomize(Context context) {
        // The application context is kept rather than the caller's, so the static instance does
        // not hold an Activity.
        this.context = context.getApplicationContext();
    }

    public static AppCustomize getInstance(Context context) {
        instance = new AppCustomize(context);
        return instance;
    }

    public static AppCustomize getInstance() {
        return instance;
    }

    public boolean isForcePwdChange() {
        return context.getResources().getBoolean(R.bool.force_pwd_change);
    }

    public boolean isAlarmSwitchEnabled() {
        return context.getResources().getBoolean(R.bool.alarm_switch_enabled);
    }

    public boolean isAutoAddDevice() {
        return context.getResources().getBoolean(R.bool.auto_add_device);
    }

    public boolean isUidValid(String uid) {
        return UidUtils.isValidUid(uid);
    }
}
