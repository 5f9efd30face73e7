package com.zenvonia.p2pComm.camera;

import android.graphics.Rect;

// TODO shell: filled under its issue.
public class CameraManager {
    private static final CameraManager instance = new CameraManager();
    public static CameraManager getInstance() { return instance; }
    public Rect getFramingRect() { return null; }
}
