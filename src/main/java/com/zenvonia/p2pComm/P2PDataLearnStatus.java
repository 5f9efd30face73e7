package com.zenvonia.p2pComm;

/**
 * Sensor learning: ExistsCode is set when the code being learned is already paired.
 */
public class P2PDataLearnStatus {
    public int ExistsCode = 0;

    public boolean isLearnGetAExistsCode() {
        return ExistsCode != 0;
    }
}
