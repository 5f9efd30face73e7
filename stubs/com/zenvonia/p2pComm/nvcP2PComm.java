/*
 * STAND-IN for the vendor's native P2P library, which cannot be had here. It is not the library:
 * it plays the devices on the network (cameras, plugs, lights) from a plain devices file, whose
 * path is the system property "p2p.devices" (default stubs/devices.properties). Each device is a
 * block of "<UID>.<key>=value" lines: pwd, online, type, version, link, lanIp, homeIp, aps, media,
 * snapshot, message, join, fixed (keys that a client cannot change), and any further key is
 * device state (alarm, switch, sch.1, users...) that a read returns and a write replaces. Lines
 * "wifi.<ssid>=password" are the Wi-Fi networks that a device can join. Every answer is given
 * from a worker thread through the one Listener.
 */
package com.zenvonia.p2pComm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class nvcP2PComm {

    /** What the library reports, always from its own thread. */
    public interface Listener {
        void onStatus(int camId, int status);

        void onData(int camId, String key, String value);

        void onSnapshot(int camId, int error, byte[] data);

        void onMessage(int camId, String msg, int type, int size);

        void onDeviceStatus(String uid, int lanIp);

        void onApScanResult();

        void onApItems(String[] ssids);
    }

    /** Connection states: 2 wrong password, 3 not found on the network, 4 on line. */
    public static final int STATUS_WRONG_PWD = 2, STATUS_OFFLINE = 3, STATUS_ONLINE = 4;

    private static Listener listener;
    private static ScheduledExecutorService worker;
    private static final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
    private static final Map<String, String> networks = new HashMap<String, String>();
    private static final Map<Integer, String> sessions = new HashMap<Integer, String>();
    private static String[] apScan = null;
    private static volatile int wifiCfgStatus = 0;

    /** Loads the devices file anew and sets the listener; earlier sessions are gone. */
    public static synchronized void Init(Listener l) {
        listener = l;
        if (worker != null) {
            worker.shutdownNow();
        }
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "nvcP2PComm");
            t.setDaemon(true);
            return t;
        });
        devices.clear();
        networks.clear();
        sessions.clear();
        apScan = null;
        wifiCfgStatus = 0;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("p2p.devices", "stubs/devices.properties"))) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("nvcP2PComm: no devices file: " + e);
        }
        for (String uid : p.getProperty("devices", "").split(",")) {
            if (!uid.trim().isEmpty()) {
                devices.put(uid.trim(), new HashMap<String, String>());
            }
        }
        for (String name : p.stringPropertyNames()) {
            int dot = name.indexOf('.');
            if (dot < 0) {
                continue;
            }
            String head = name.substring(0, dot);
            if (head.equals("wifi")) {
                networks.put(name.substring(dot + 1), p.getProperty(name));
            } else if (devices.containsKey(head)) {
                devices.get(head).put(name.substring(dot + 1), p.getProperty(name));
            }
        }
    }

    private static void post(long delayMs, Runnable r) {
        final ScheduledExecutorService from = worker;
        from.schedule(() -> {
            synchronized (nvcP2PComm.class) {
                // an answer from before the last Init is dropped
                if (worker == from) {
                    r.run();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private static Map<String, String> session(int camId) {
        String uid = sessions.get(camId);
        return uid == null ? null : devices.get(uid);
    }

    private static boolean isOnNetwork(Map<String, String> dev) {
        return dev != null && !"false".equals(dev.get("online"));
    }

    /** Logs in to the device with this UID; the result comes as onStatus. */
    public static synchronized int Connect(final int camId, final String uid, final String pwd) {
        sessions.remove(camId);
        post(20, () -> {
            Map<String, String> dev = devices.get(uid);
            if (!isOnNetwork(dev)) {
                listener.onStatus(camId, STATUS_OFFLINE);
            } else if (!dev.getOrDefault("pwd", "8888").equals(pwd)) {
                listener.onStatus(camId, STATUS_WRONG_PWD);
            } else {
                sessions.put(camId, uid);
                listener.onStatus(camId, STATUS_ONLINE);
                // What a device sends by itself once a client has logged in.
                listener.onData(camId, "link", dev.getOrDefault("link", dev.containsKey("lanIp") ? "1" : "2"));
                if (dev.containsKey("snapshot")) {
                    try {
                        listener.onSnapshot(camId, 0, Files.readAllBytes(Paths.get(dev.get("snapshot"))));
                    } catch (IOException e) {
                        listener.onSnapshot(camId, -1, new byte[0]);
                    }
                }
                if (dev.containsKey("message")) {
                    String msg = dev.get("message");
                    listener.onMessage(camId, msg, 1, msg.length());
                }
                if ("1".equals(dev.get("clock.ring"))) {
                    // its alarm clock rings a moment after the login
                    post(500, () -> listener.onData(camId, "clock.ring", "1"));
                }
            }
        });
        return 0;
    }

    public static synchronized void Disconnect(int camId) {
        sessions.remove(camId);
    }

    /** Asks the device for one value; it comes as onData. -1 without a session. */
    public static synchronized int Read(final int camId, final String key) {
        final Map<String, String> dev = session(camId);
        if (dev == null) {
            return -1;
        }
        post(20, () -> listener.onData(camId, key, dev.getOrDefault(key, "")));
        return 0;
    }

    /** Sends one setting; the device applies it and reports the value it now holds. */
    public static synchronized int Write(final int camId, final String key, final String value) {
        final Map<String, String> dev = session(camId);
        if (dev == null) {
            return -1;
        }
        post(20, () -> {
            if (key.endsWith(".deltimer")) {
                // Removes one timer entry from its schedule, e.g. sch.1.deltimer removes from sch.1.
                String schKey = key.substring(0, key.length() - ".deltimer".length());
                List<String> items = new ArrayList<String>(Arrays.asList(dev.getOrDefault(schKey, "").split(";")));
                items.remove(value);
                items.remove("");
                dev.put(schKey, String.join(";", items));
                listener.onData(camId, schKey, dev.get(schKey));
            } else if (key.equals("playback")) {
                // value is yyyy-MM-dd; it plays only a day listed in records.yyyy-MM.
                String[] ymd = value.split("-");
                String days = "," + dev.getOrDefault("records." + ymd[0] + "-" + ymd[1], "") + ",";
                boolean has = days.matches(".*,0*" + Integer.parseInt(ymd[2]) + "(:\\d+)?,.*");
                listener.onData(camId, key, has ? value : "");
            } else {
                if (!Arrays.asList(dev.getOrDefault("fixed", "").split(",")).contains(key)) {
                    dev.put(key, value);
                }
                listener.onData(camId, key, dev.getOrDefault(key, ""));
            }
        });
        return 0;
    }

    /** Opens the media stream: 0, -1 without a session, -2 when the device has no stream to give. */
    public static synchronized int StartMedia(int camId, boolean video, boolean audio) {
        Map<String, String> dev = session(camId);
        if (dev == null) {
            return -1;
        }
        String type = dev.getOrDefault("type", "0");
        boolean hasVideo = type.equals("0") || type.equals("4");
        return hasVideo && !"off".equals(dev.get("media")) ? 0 : -2;
    }

    public static synchronized void StopMedia(int camId) {
    }

    /** The two ids of a UID: the CRC32 of its first 13 characters (which 0) and of the rest (1). */
    public static int P2PUIDGetUIDID(int which, String uid) {
        CRC32 crc = new CRC32();
        int half = Math.min(13, uid.length());
        crc.update((which == 0 ? uid.substring(0, half) : uid.substring(half)).getBytes(StandardCharsets.US_ASCII));
        return (int) crc.getValue();
    }

    static int ipToInt(String ip) {
        String[] b = ip.split("\\.");
        return Integer.parseInt(b[0]) | Integer.parseInt(b[1]) << 8 | Integer.parseInt(b[2]) << 16
                | Integer.parseInt(b[3]) << 24;
    }

    /** LAN search: every device on the network with a LAN address answers with its UID. */
    public static synchronized void StartSehP2PDeviceStatus() {
        post(50, () -> {
            for (Map.Entry<String, Map<String, String>> e : devices.entrySet()) {
                Map<String, String> dev = e.getValue();
                if (isOnNetwork(dev) && dev.containsKey("lanIp")) {
                    listener.onDeviceStatus(e.getKey(), ipToInt(dev.get("lanIp")));
                }
            }
        });
    }

    /** Asks the camera whose access point the phone is on (192.168.10.1) for the networks it sees. */
    public static synchronized void DevAPWifiInforScan() {
        post(300, () -> {
            for (Map<String, String> dev : devices.values()) {
                if (isOnNetwork(dev) && "192.168.10.1".equals(dev.get("lanIp")) && dev.containsKey("aps")) {
                    apScan = dev.get("aps").split(",");
                    listener.onApScanResult();
                    return;
                }
            }
        });
    }

    /** Hands the last AP scan to the listener, in the caller's thread; nothing before a scan. */
    public static synchronized void DevAPWifiInforDoRead() {
        if (apScan != null) {
            listener.onApItems(apScan.clone());
        }
    }

    /**
     * Sends the network to the device. It joins after its "join" seconds (default 2) when it sees
     * the network and the password is the network's; the status then reads 3, the device has its
     * homeIp on the LAN and answers LAN searches from there. Otherwise the status stays 2.
     */
    public static synchronized void StartWIFIConfig(String ssid, String pwd, String uid, int a, int b, int c) {
        final Map<String, String> dev = devices.get(uid);
        wifiCfgStatus = 2;
        boolean sees = dev != null && Arrays.asList(dev.getOrDefault("aps", "").split(",")).contains(ssid);
        if (sees && pwd.equals(networks.get(ssid))) {
            post(1000L * Integer.parseInt(dev.getOrDefault("join", "2")), () -> {
                if (wifiCfgStatus == 2) {
                    dev.put("lanIp", dev.getOrDefault("homeIp", "192.168.1.100"));
                    wifiCfgStatus = 3;
                }
            });
        }
    }

    public static synchronized void StopWIFIConfig() {
        if (wifiCfgStatus != 3) {
            wifiCfgStatus = 0;
        }
    }

    public static int GetWIFIConfigStatus() {
        return wifiCfgStatus;
    }

    // area add: ApScanner's resend. The phone sends the password for the network it is on; the
    // device joins the network of its aps with that password, as through StartWIFIConfig.
    public static synchronized void SendWIFIConfig(String pwd, String uid) {
        Map<String, String> dev = devices.get(uid);
        for (String ssid : dev == null ? new String[0] : dev.getOrDefault("aps", "").split(",")) {
            if (pwd.equals(networks.get(ssid))) {
                StartWIFIConfig(ssid, pwd, uid, 0, 0, 1);
                return;
            }
        }
    }
}
