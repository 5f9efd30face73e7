/*
 * Keeps the one list of P2PCam objects, loads them from DBCamStore and connects them, and receives
 * the callbacks of nvcP2PComm. Library callbacks are re-posted to a main-looper handler, so camera
 * state is updated on the UI thread, except onApItems, which fills devApList on its caller's
 * thread. Each posted runnable finds the camera by ID, updates it, then passes the event to any
 * screen whose static instance is non-null. start sets context and initialises the store and the
 * library, which the other methods use.
 */
package com.zenvonia.p2pComm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvonia.BaseESNApp.CamListActivity;
import com.zenvonia.BaseESNApp.CamLiveActivity;
import com.zenvonia.BaseESNApp.CamSehActivity;
import com.zenvonia.BaseESNApp.PulgSchActivity;
import com.zenvonia.BaseESNApp.WIFISetupActivity;
import com.zenvonia.BaseESNApp.WIFISetupNextActivity;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cameras of the app and the listener of nvcP2PComm. Each report of the library is posted to
 * the UI thread, kept by its camera and handed to the screen that waits for it.
 */
public class P2PCamManager implements nvcP2PComm.Listener {
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static P2PCamManager instance = null;
    public Context context;
    public final List<P2PCam> cams = new ArrayList<P2PCam>();
    public final List<P2PDataWifiApItem> devApList = new ArrayList<P2PDataWifiApItem>();
    private boolean modified = false;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized P2PCamManager getInstance() {
        if (instance == null) {
            instance = new P2PCamManager();
        }
        return instance;
    }

    /** Starts the camera layer: the store, the library and a connection to each stored camera. */
    public void start(Context ctx) {
        // The application context, so the singleton does not keep an activity alive.
        context = ctx.getApplicationContext();
        // On a repeated start, the old connections are closed and the list is emptied before
        // reloading, so no camera appears twice.
        for (P2PCam cam : cams) {
            cam.closeConnection();
        }
        cams.clear();
        DBCamStore.init(context);
        // The listener is registered before the connects below, so their status reports reach this
        // object.
        nvcP2PComm.Init(this);
        for (BeanCam bean : DBCamStore.getInstance().loadCams()) {
            P2PCam cam = new P2PCam(bean);
            cams.add(cam);
            cam.connect();
        }
    }

    /**
     * Linear search that returns the first camera with the ID, or null.
     */
    public P2PCam getCamera(int id) {
        for (P2PCam cam : cams) {
            if (cam.getCamId() == id) {
                return cam;
            }
        }
        return null;
    }

    public P2PCam getCam(int id) {
        return getCamera(id);
    }

    public P2PCam getCamByUid(String uid) {
        for (P2PCam cam : cams) {
            if (cam.getUid().equals(uid)) {
                return cam;
            }
        }
        return null;
    }

    /** Whether another camera than the one with ignoreId has this UID. */
    public boolean isUidExists(String uid, int ignoreId) {
        P2PCam cam = getCamByUid(uid);
        // E.g. editing camera 5 with an unchanged UID: the lookup finds camera 5 itself, and
        // ignoreId 5 makes the result false. Only the first camera with the UID is checked.
        return cam != null && cam.getCamId() != ignoreId;
    }

    public P2PCam addCam(BeanCam bean) {
        DBCamStore.getInstance().saveCam(bean);
        P2PCam cam = new P2PCam(bean);
        cams.add(cam);
        cam.connect();
        return cam;
    }

    /** Stores a new camera, or an edited one, which then connects again with its new data. */
    public void saveCamera(BeanCam bean) {
        P2PCam cam = getCamera(bean.getID());
        // ID 0 marks an unsaved bean, and an ID not in cams is added as new too.
        if (bean.getID() == 0 || cam == null) {
            addCam(bean);
        } else {
            // The bean is swapped on the same P2PCam object, so screens that hold that object see
            // the new data.
            cam.camBean = bean;
            updateCam(cam);
        }
    }

    public void updateCam(P2PCam cam) {
        DBCamStore.getInstance().saveCam(cam.camBean);
        // reconnect disconnects and then connects with the bean's current UID and password.
        cam.reconnect();
    }

    public void removeCamera(P2PCam cam) {
        // Disconnects first, then deletes the stored row, then drops the object from the list.
        cam.closeConnection();
        DBCamStore.getInstance().deleteCam(cam.getCamId());
        cams.remove(cam);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    // ---- nvcP2PComm.Listener, called on the library's thread

    @Override
    public void onStatus(final int camId, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                P2PCam cam = getCamera(camId);
                // A report for a camera that has since been removed is ignored.
                if (cam == null) {
                    return;
                }
                cam.setStatus(status);
                // On going online, the INFO_KEYS values are requested; their answers come back
                // through onData.
                if (status == nvcP2PComm.STATUS_ONLINE) {
                    cam.requestDevInfo();
                }
                CamListActivity list = CamListActivity.getInstance();
                if (list != null) {
                    list.onCamStatusChanged(camId, status);
                    list.sendUpdate(0, cam);
                    if (status == nvcP2PComm.STATUS_ONLINE) {
                        list.onCamConnected(camId);
                    }
                }
            }
        });
    }

    @Override
    public void onData(final int camId, final String key, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                P2PCam cam = getCamera(camId);
                if (cam == null) {
                    return;
                }
                // Read before cam.onData overwrites it; the schedule check below compares against
                // it.
                String old = cam.getData(key);
                cam.onData(key, value);
                CamListActivity list = CamListActivity.getInstance();
                // Any device-info key refreshes devInfo and devStatus from the stored values, then
                // tells the list.
                if (Arrays.asList(P2PCam.INFO_KEYS).contains(key)) {
                    cam.refreshDevInfo();
                    if (list != null) {
                        list.postCamUpdate(camId, 0);
                    }
                } else if (key.equals("clock.ring") && value.equals("1") && list != null) {
                    // A ring is signalled only by the value "1".
                    list.postClockAlarm(camId);
                } else if (key.startsWith("sch.") && old != null && !old.equals(value)
                        && PulgSchActivity.getInstance() != null) {
                    // The schedule screen is notified only when an earlier value existed and the
                    // text changed, so the first report and repeated identical reports do not
                    // trigger it.
                    PulgSchActivity.getInstance().onDeviceUpdated(camId);
                }
                // The live screen gets every key, after the branches above have run.
                CamLiveActivity live = CamLiveActivity.getInstance();
                if (live != null) {
                    live.onCamData(camId, key);
                }
            }
        });
    }

    /** Handed to the list when it is up; else saved on the card, where its row finds it. */
    @Override
    public void onSnapshot(final int camId, final int error, final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                P2PCam cam = getCamera(camId);
                // Failed snapshots and unknown cameras are dropped.
                if (error != 0 || cam == null) {
                    return;
                }
                CamListActivity list = CamListActivity.getInstance();
                if (list != null) {
                    list.onCamSnapshot(camId, error, data);
                    // When the list is up it takes the image, and nothing is saved here.
                    return;
                }
                SDCardTool tool = new SDCardTool(context);
                if (tool.isSDCardReady()) {
                    // Saved under getSnapshotPath for the UID, the file that
                    // P2PCam.getSnapshotPath falls back to when no path was set in this run.
                    tool.saveImage(tool.getSnapshotPath(cam.getUid()), data, data.length, null, true, cam.getUid());
                }
            }
        });
    }

    @Override
    public void onMessage(final int camId, final String msg, final int type, final int size) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CamListActivity list = CamListActivity.getInstance();
                if (list != null) {
                    // Messages that arrive while no list screen exists are dropped.
                    list.onCamMessage(msg, type, size);
                }
            }
        });
    }

    @Override
    public void onDeviceStatus(final String uid, final int lanIp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The three screens are checked independently, so more than one can receive the
                // same report.
                if (WIFISetupActivity.getInstance() != null) {
                    WIFISetupActivity.getInstance().onDeviceFound(uid, lanIp);
                }
                if (WIFISetupNextActivity.getInstance() != null) {
                    WIFISetupNextActivity.getInstance().onDeviceStatus(uid, lanIp);
                }
                if (CamSehActivity.getInstance() != null) {
                    CamSehActivity.getInstance().onDeviceFound(uid, lanIp);
                }
            }
        });
    }

    @Override
    public void onApScanResult() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (WIFISetupNextActivity.getInstance() != null) {
                    WIFISetupNextActivity.getInstance().onDeviceApScanResult();
                }
            }
        });
    }

    /** Called in DevAPWifiInforDoRead, on the caller's thread. */
    @Override
    public void onApItems(String[] ssids) {
        // Replaces the whole list and keeps the order of the SSIDs.
        devApList.clear();
        for (String ssid : ssids) {
            devApList.add(new P2PDataWifiApItem(ssid));
        }
    }
}
