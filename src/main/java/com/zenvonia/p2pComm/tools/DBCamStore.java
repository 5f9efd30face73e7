/*
 * Keeps the camera list and the key/value settings in one SQLite file, through a process-wide
 * instance that init creates and getInstance returns. Cameras map column by column to BeanCam,
 * with the two flags stored as 0 or 1. A camera's ID is its row id, and 0 means it is not yet
 * stored. Settings are single rows keyed by name: saving replaces any earlier row, and reading a
 * missing key gives an empty value.
 */
package com.zenvonia.p2pComm.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanSysCfg;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the cameras and of the system settings. init is called once the app starts.
 */
public class DBCamStore extends SQLiteOpenHelper {
    private static DBCamStore instance = null;

    /**
     * Null until init has run.
     */
    public static DBCamStore getInstance() {
        return instance;
    }

    public static DBCamStore init(Context context) {
        // The application context outlives any activity that calls init; a second call to init
        // replaces the instance.
        instance = new DBCamStore(context.getApplicationContext());
        return instance;
    }

    private DBCamStore(Context context) {
        super(context, "cams.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The flags are INTEGER columns, written as 1 or 0 by saveCam.
        db.execSQL("CREATE TABLE cam (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, uid TEXT, pwd TEXT,"
                + " type INTEGER, need_update_name INTEGER, audio_rec INTEGER)");
        db.execSQL("CREATE TABLE syscfg (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<BeanCam> loadCams() {
        List<BeanCam> cams = new ArrayList<BeanCam>();
        // Sorted by id, so cameras come back in the order they were first stored.
        Cursor c = getReadableDatabase().query("cam", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            BeanCam cam = new BeanCam();
            cam.setID(c.getInt(c.getColumnIndex("id")));
            cam.setName(c.getString(c.getColumnIndex("name")));
            cam.setUID(c.getString(c.getColumnIndex("uid")));
            cam.setPwd(c.getString(c.getColumnIndex("pwd")));
            cam.setCamType(c.getInt(c.getColumnIndex("type")));
            // Any non-zero value reads as true.
            cam.setNeedUpdateCamName(c.getInt(c.getColumnIndex("need_update_name")) != 0);
            cam.setDevAudioRecEnabled(c.getInt(c.getColumnIndex("audio_rec")) != 0);
            cams.add(cam);
        }
        c.close();
        return cams;
    }

    /**
     * Inserts a camera with ID 0 and gives it its new ID; updates any other.
     */
    public void saveCam(BeanCam cam) {
        ContentValues v = new ContentValues();
        v.put("name", cam.getName());
        v.put("uid", cam.getUID());
        v.put("pwd", cam.getPwd());
        v.put("type", cam.getCamType());
        v.put("need_update_name", cam.isNeedUpdateCamName() ? 1 : 0);
        v.put("audio_rec", cam.isDevAudioRecEnabled() ? 1 : 0);
        if (cam.getID() == 0) {
            // insert returns the new row id, or -1 when it fails, and that value becomes the
            // camera's ID.
            cam.setID((int) getWritableDatabase().insert("cam", null, v));
        } else {
            // An ID with no matching row updates nothing and adds nothing.
            getWritableDatabase().update("cam", v, "id = ?", new String[]{String.valueOf(cam.getID())});
        }
    }

    public void deleteCam(int id) {
        getWritableDatabase().delete("cam", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * A key with no row gives a setting with an empty value, never null.
     */
    public BeanSysCfg getSysCfg(String key) {
        // Starts with the empty value, which stays when the key has no row.
        BeanSysCfg cfg = new BeanSysCfg(key, "");
        Cursor c = getReadableDatabase().query("syscfg", new String[]{"value"}, "key = ?", new String[]{key},
                null, null, null);
        if (c.moveToFirst()) {
            // key is the primary key, so at most one row matches.
            cfg.m_strValue = c.getString(0);
        }
        c.close();
        return cfg;
    }

    public void saveSysCfg(BeanSysCfg cfg) {
        ContentValues v = new ContentValues();
        v.put("key", cfg.m_strKey);
        v.put("value", cfg.m_strValue);
        // CONFLICT_REPLACE swaps out an existing row with the same key, so saving the same key
        // twice still leaves one row.
        getWritableDatabase().insertWithOnConflict("syscfg", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
