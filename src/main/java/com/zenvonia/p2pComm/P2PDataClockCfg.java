package com.zenvonia.p2pComm;

/**
 * The alarm clock: ActiveTime is the minute of the day that it rings at, 0 when it is not set.
 */
public class P2PDataClockCfg {
    public int ActiveTime = 0;
}
