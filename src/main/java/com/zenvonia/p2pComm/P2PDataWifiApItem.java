package com.zenvonia.p2pComm;

/**
 * A Wi-Fi network that the device sees.
 */
public class P2PDataWifiApItem {
    public String ssid;

    public P2PDataWifiApItem(String ssid) {
        this.ssid = ssid;
    }
}
