package com.zenvonia.p2pComm;

/**
 * The motion alarm: MoveDetLevel 0 off, 1 on.
 */
public class P2PDataAlarmCfg {
    public int MoveDetLevel = 0;
}
