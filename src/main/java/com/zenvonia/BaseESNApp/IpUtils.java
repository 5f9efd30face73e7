package com.zenvonia.BaseESNApp;

public class IpUtils {
    /**
     * The address as Android's Wi-Fi layer gives it, low byte first: 0x010AA8C0 is 192.168.10.1.
     */
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
