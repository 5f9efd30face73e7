package com.zenvonia.p2pComm.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Snapshots on the external storage, one file per camera UID.
 */
public class SDCardTool {
    private final Context context;

    public SDCardTool(Context context) {
        this.context = context;
    }

    public boolean isSDCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getSnapshotPath(String uid) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/snapshot");
        return new File(dir, uid + ".jpg").getPath();
    }

    /**
     * Writes the first len bytes of data, or the bitmap as JPEG when data is null. An existing file
     * is kept unless replace is set.
     */
    public boolean saveImage(String path, byte[] data, int len, Bitmap bmp, boolean replace, String uid) {
        File file = new File(path);
        if (file.exists() && !replace) {
            return false;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (data != null) {
                out.write(data, 0, len);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return true;
        } catch (IOException e) {
            LogHelper.log("SDCardTool", "snapshot of " + uid + " not saved: " + e);
            return false;
        }
    }
}
