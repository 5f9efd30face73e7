package com.zenvonia.p2pComm;

/**
 * A 433 MHz sensor paired with the device, "name:code" on the wire; code 0 while it is learned.
 */
public class P2PData433MSensor {
    public int Code = 0;
    public String Name = "";
}
