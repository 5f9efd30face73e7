package com.zenvonia.p2pComm.tools;

import android.content.Context;

/**
 * Holds the SD card tool of the running app, so that the rows find saved snapshots.
 */
public class SDCardHelper {
    private static final SDCardHelper instance = new SDCardHelper();
    public SDCardTool tool;

    public static SDCardHelper getInstance() {
        return instance;
    }

    public void init(Context context, SDCardTool tool) {
        this.tool = tool;
    }
}
