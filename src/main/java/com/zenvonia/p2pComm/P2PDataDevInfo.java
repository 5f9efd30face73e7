package com.zenvonia.p2pComm;

/**
 * What the device is: DevType 0 camera, 1 plug, 2 light, 3 device with a menu only, 4 camera
 * with an IR LED; DevVersion its firmware generation; ES90PIR the lamp with a motion sensor.
 */
public class P2PDataDevInfo {
    public int DevType = 0;
    public int DevVersion = 0;
    public boolean ES90PIR = false;

    public boolean isDeviceES90PIR() {
        return ES90PIR;
    }
}
