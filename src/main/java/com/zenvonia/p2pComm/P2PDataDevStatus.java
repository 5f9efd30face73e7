package com.zenvonia.p2pComm;

/**
 * The device's switches as it last reported them; the flags are 0 or 1.
 */
public class P2PDataDevStatus {
    public int LEDRGBW = 0;
    public int Relay = 0;
    public int RelayOn = 0;
    public int IRLED_Opened = 0;
    public int LightOn = 0;
    public int SwitchOn = 0;

    public boolean SupportLEDRGBW() {
        return LEDRGBW != 0;
    }

    public boolean SupportRelay() {
        return Relay != 0;
    }

    public boolean isRelayON() {
        return RelayOn != 0;
    }
}
