/*
 * Holds the device's user table as parsed from its "users" report. Counts and index lookups
 * consider only valid rows, so an index used on screen counts valid users and skips empty slots.
 */
package com.zenvonia.p2pComm;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's user table; rows marked invalid are empty slots and are not shown.
 */
public class P2PDataUserInfo {
    public final List<P2PDataUserItem> users = new ArrayList<P2PDataUserItem>();

    void parse(String text) {
        // Each report replaces the whole table.
        users.clear();
        for (String row : text.split(",")) {
            String[] f = row.split(":");
            // Rows without exactly three fields are skipped; a group that is not a number throws
            // NumberFormatException.
            if (f.length == 3) {
                P2PDataUserItem u = new P2PDataUserItem();
                u.User = f[0];
                u.Group = Integer.parseInt(f[1]);
                // Only the text "1" marks a row valid.
                u.Valid = f[2].equals("1");
                users.add(u);
            }
        }
    }

    public int GetValidUserCount() {
        int n = 0;
        for (P2PDataUserItem u : users) {
            if (u.Valid) {
                n++;
            }
        }
        return n;
    }

    /** The idx-th valid user, or null. */
    public P2PDataUserItem GetValidUserItemByIDX(int idx) {
        for (P2PDataUserItem u : users) {
            // idx counts down only on valid rows; e.g. rows invalid, valid, valid with idx 1
            // return the third row. A negative idx never reaches 0, so the result is null.
            if (u.Valid && idx-- == 0) {
                return u;
            }
        }
        return null;
    }
}
