package com.zenvonia.p2pComm.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The scanning frame: a square in the middle of the screen, five eighths of its shorter side.
 */
public class CameraManager {
    private static final CameraManager instance = new CameraManager();

    public static CameraManager getInstance() {
        return instance;
    }

    /** Null while the screen's size is not known. */
    public Rect getFramingRect() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        if (dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            return null;
        }
        int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
        int left = (dm.widthPixels - side) / 2;
        int top = (dm.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
