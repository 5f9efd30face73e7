package com.zenvonia.p2pComm;

import android.os.Handler;
import android.os.Looper;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.SDCardHelper;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One camera, plug or light and its connection through nvcP2PComm. What the device reports arrives
 * in onData on the UI thread (P2PCamManager posts it there) and is kept by key; the holders
 * devInfo, devStatus, alarmCfg, clockCfg, userInfo, sensorList and learnStatus are read from it.
 */
public class P2PCam {
    public static boolean debugMode = false;
    /** The keys that requestDevInfo asks for. */
    static final String[] INFO_KEYS = {"type", "version", "es90pir", "ledrgbw", "relay", "relayOn", "irled",
            "light", "switch", "alarm", "clock.active", "users", "sensors", "learn.exists"};

    public BeanCam camBean;
    public final P2PDataDevInfo devInfo = new P2PDataDevInfo();
    public final P2PDataDevStatus devStatus = new P2PDataDevStatus();
    public final P2PDataAlarmCfg alarmCfg = new P2PDataAlarmCfg();
    public final P2PDataClockCfg clockCfg = new P2PDataClockCfg();
    public final P2PDataUserInfo userInfo = new P2PDataUserInfo();
    public final List<P2PData433MSensor> sensorList = new ArrayList<P2PData433MSensor>();
    public final P2PDataLearnStatus learnStatus = new P2PDataLearnStatus();

    private final Map<String, String> devData = new HashMap<String, String>();
    private final Map<Integer, List<P2PDataSchItem>> schedules = new HashMap<Integer, List<P2PDataSchItem>>();
    private boolean scheduleUpdated = false;
    private int status = 0;
    private int linkMode = 0;
    private int pendingAlarm = 0;
    private boolean liveMode = false;
    private String snapshotPath = null;

    public P2PCam(BeanCam bean) {
        this.camBean = bean;
    }

    public BeanCam getBean() {
        return camBean;
    }

    public BeanCam getBeanCam() {
        return camBean;
    }

    public int getCamId() {
        return camBean.getID();
    }

    public String getName() {
        return camBean.getName().isEmpty() ? camBean.getUID() : camBean.getName();
    }

    public String getUid() {
        return camBean.getUID();
    }

    // ---- connection

    public void connect() {
        status = 1;
        nvcP2PComm.Connect(getCamId(), camBean.getUID(), camBean.getPwd());
    }

    public void reconnect() {
        closeConnection();
        connect();
    }

    public void closeConnection() {
        nvcP2PComm.Disconnect(getCamId());
        status = 5;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public boolean isOnline() {
        return status == nvcP2PComm.STATUS_ONLINE;
    }

    /** 0 unknown, 1 connecting, 2 wrong password, 3 off line, 4 on line, 5 disconnected. */
    public int getStatusCode() {
        return status;
    }

    public String getStatusText() {
        return P2PCamManager.getInstance().context.getResources().getStringArray(R.array.arr_cam_status)[status];
    }

    /** The link of the session: 1 LAN, 2 P2P, 3 relay; 0 without one. */
    public int getConnMode() {
        return isOnline() ? linkMode : 0;
    }

    public int getLinkMode() {
        return linkMode;
    }

    public boolean isLoggedIn() {
        return isOnline();
    }

    /** The app logs in as "admin"; it is an administrator when the device's user table says so. */
    public boolean isAdminUser() {
        for (P2PDataUserItem u : userInfo.users) {
            if (u.Valid && u.User.equals("admin")) {
                return u.Group == 0;
            }
        }
        return false;
    }

    /** After its Wi-Fi setup the device restarts; it is connected again 10 s later. */
    public void startRebootTimer() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reconnect();
            }
        }, 10000);
    }

    // ---- device info

    public void requestDevInfo() {
        for (String key : INFO_KEYS) {
            nvcP2PComm.Read(getCamId(), key);
        }
    }

    private int value(String key) {
        String v = devData.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    /** Takes the values last reported into devInfo and devStatus. */
    public void refreshDevInfo() {
        devInfo.DevType = value("type");
        devInfo.DevVersion = value("version");
        devInfo.ES90PIR = value("es90pir") != 0;
        devStatus.LEDRGBW = value("ledrgbw");
        devStatus.Relay = value("relay");
        devStatus.RelayOn = value("relayOn");
        devStatus.IRLED_Opened = value("irled");
        devStatus.LightOn = value("light");
        devStatus.SwitchOn = value("switch");
    }

    public void onStatusUpdated() {
        refreshDevInfo();
    }

    public int getDevVersion() {
        return devInfo.DevVersion;
    }

    public int getDevType() {
        return devInfo.DevType;
    }

    public boolean isPlugDevice() {
        return devInfo.DevType == 1;
    }

    public boolean isLightDevice() {
        return devInfo.DevType == 2;
    }

    public boolean isMenuOnlyDevice() {
        return devInfo.DevType == 3;
    }

    public boolean isVideoDevice() {
        return devInfo.DevType == 0 || devInfo.DevType == 4;
    }

    /** A report of the device; called on the UI thread. */
    void onData(String key, String value) {
        devData.put(key, value);
        if (key.equals("link")) {
            linkMode = value(key);
        } else if (key.startsWith("sch.")) {
            schedules.put(Integer.parseInt(key.substring(4)), parseSchedule(value));
            scheduleUpdated = true;
        } else if (key.equals("users")) {
            userInfo.parse(value);
        } else if (key.equals("sensors")) {
            sensorList.clear();
            for (String row : value.split(",")) {
                String[] f = row.split(":");
                if (f.length == 2) {
                    P2PData433MSensor s = new P2PData433MSensor();
                    s.Name = f[0];
                    s.Code = Integer.parseInt(f[1]);
                    sensorList.add(s);
                }
            }
        } else if (key.equals("learn.exists")) {
            learnStatus.ExistsCode = value(key);
        }
    }

    public String getData(String key) {
        return devData.get(key);
    }

    private boolean send(String key, int value) {
        return nvcP2PComm.Write(getCamId(), key, String.valueOf(value)) == 0;
    }

    // ---- controls

    public boolean setRelay(int on) {
        return send("relayOn", on);
    }

    public boolean setIRLed(int on) {
        return send("irled", on);
    }

    public boolean toggleLight() {
        return send("light", devStatus.LightOn == 0 ? 1 : 0);
    }

    public boolean isSwitchOn() {
        return devStatus.SwitchOn != 0;
    }

    public boolean setSwitchOn(boolean on) {
        return send("switch", on ? 1 : 0);
    }

    public boolean setPassword(String pwd) {
        return nvcP2PComm.Write(getCamId(), "pwd", pwd) == 0;
    }

    // ---- motion alarm: alarmCfg holds the level last loaded, pendingAlarm the one to send

    public void loadAlarmCfg() {
        alarmCfg.MoveDetLevel = value("alarm");
        pendingAlarm = alarmCfg.MoveDetLevel;
        nvcP2PComm.Read(getCamId(), "alarm");
    }

    public boolean sendAlarmCfg() {
        return send("alarm", pendingAlarm);
    }

    /** Takes the level the device last reported and asks for it again. */
    public void updateAlarmState() {
        alarmCfg.MoveDetLevel = value("alarm");
        nvcP2PComm.Read(getCamId(), "alarm");
    }

    public boolean isAlarmOn() {
        return alarmCfg.MoveDetLevel != 0;
    }

    public void setAlarmOn(boolean on) {
        pendingAlarm = on ? 1 : 0;
        alarmCfg.MoveDetLevel = pendingAlarm;
    }

    // ---- alarm clock

    public void loadClockCfg() {
        clockCfg.ActiveTime = value("clock.active");
    }

    public void stopClockRing() {
        nvcP2PComm.Write(getCamId(), "clock.ring", "0");
    }

    // ---- live view

    public void prepareLive() {
        liveMode = false;
    }

    public boolean requestMedia(boolean video, boolean audio) {
        return nvcP2PComm.StartMedia(getCamId(), video, audio) == 0;
    }

    public void startLive() {
        liveMode = true;
    }

    public void setLiveMode(boolean live) {
        liveMode = live;
        if (!live) {
            nvcP2PComm.StopMedia(getCamId());
        }
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    public void setSnapshotPath(String path) {
        snapshotPath = path;
    }

    /** The snapshot saved in this run, else the one saved on the card before. */
    public String getSnapshotPath() {
        SDCardTool tool = SDCardHelper.getInstance().tool;
        if (snapshotPath == null && tool != null && tool.isSDCardReady()) {
            String saved = tool.getSnapshotPath(getUid());
            return new java.io.File(saved).exists() ? saved : null;
        }
        return snapshotPath;
    }

    // ---- schedules, one list per type (1 device schedule, 3 alarm clock)

    private static List<P2PDataSchItem> parseSchedule(String text) {
        List<P2PDataSchItem> items = new ArrayList<P2PDataSchItem>();
        for (String row : text.split(";")) {
            if (!row.isEmpty()) {
                items.add(P2PDataSchItem.parse(row));
            }
        }
        return items;
    }

    /** The entries of one type as last reported, with local changes not yet committed. */
    public List<P2PDataSchItem> getSchedule(int schType) {
        List<P2PDataSchItem> items = schedules.get(schType);
        if (items == null) {
            items = new ArrayList<P2PDataSchItem>();
            schedules.put(schType, items);
        }
        return items;
    }

    /** Drops local changes of one type: back to what the device last reported, read again. */
    public void resetSchedule(int schType) {
        String text = devData.get("sch." + schType);
        schedules.put(schType, parseSchedule(text == null ? "" : text));
        scheduleUpdated = true;
        requestSchedule(schType);
    }

    public void requestSchedule(int schType) {
        nvcP2PComm.Read(getCamId(), "sch." + schType);
    }

    /** True once after each schedule report or reset. */
    public boolean isScheduleUpdated() {
        boolean updated = scheduleUpdated;
        scheduleUpdated = false;
        return updated;
    }

    /** Removes the entry locally if it is still there; true, so that commitSchedule sends the rest. */
    public boolean deleteSchItem(P2PDataSchItem item, int schType) {
        getSchedule(schType).remove(item);
        return true;
    }

    public boolean deleteTimerSchItem(P2PDataSchItem item, int schType) {
        return nvcP2PComm.Write(getCamId(), "sch." + schType + ".deltimer", item.toString()) == 0;
    }

    public boolean commitSchedule(int schType) {
        StringBuilder sb = new StringBuilder();
        for (P2PDataSchItem item : getSchedule(schType)) {
            sb.append(sb.length() > 0 ? ";" : "").append(item);
        }
        return nvcP2PComm.Write(getCamId(), "sch." + schType, sb.toString()) == 0;
    }

    /** Drops local changes: every schedule goes back to what the device last reported. */
    public void abortPending() {
        for (Integer type : new ArrayList<Integer>(schedules.keySet())) {
            resetSchedule(type);
        }
    }

    // ---- live: playback records (area live)

    public void requestRecords(int year, int month) {
        nvcP2PComm.Read(getCamId(), String.format(java.util.Locale.US, "records.%04d-%02d", year, month));
    }

    public boolean startPlayback(java.util.Date date) {
        return nvcP2PComm.Write(getCamId(), "playback",
                new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(date)) == 0;
    }
}
