package com.zenvonia.p2pComm;

/**
 * A user of the device, "name:group:valid" on the wire; group 0 admin, 1 operator, 2 guest.
 */
public class P2PDataUserItem {
    public String User = "";
    public int Group = 2;
    public boolean Valid = false;

    public int GetGroupSelIndex() {
        return Group;
    }
}
