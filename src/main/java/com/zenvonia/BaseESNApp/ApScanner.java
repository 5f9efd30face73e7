/*
 * Keeps the last Wi-Fi password and UID sent through nvcP2PComm and, between start and stop, sends
 * them again on every fifth onTimer call.
 */
package com.zenvonia.BaseESNApp;

import com.zenvonia.p2pComm.nvcP2PComm;

/** When enabled, re-sends the Wi-Fi config (password, UID) every 5 timer ticks while started. */
public class ApScanner {
    public boolean enabled = false;
    private boolean running = false;
    private int ticks = 0;
    private String pwd, uid;

    public void start() {
        this.running = true;
        this.ticks = 0;
    }

    public void stop() {
        this.running = false;
    }

    public void sendConfig(String pwd, String uid) {
        this.pwd = pwd;
        this.uid = uid;
        nvcP2PComm.SendWIFIConfig(pwd, uid);
    }

    public void onTimer() {
        // The tick is counted only while running, and start resets it to 0, so the resend falls on
        // the 5th, 10th, 15th and later calls after start.
        if (this.running && ++this.ticks % 5 == 0) {
            sendConfig(this.pwd, this.uid);
        }
    }
}
