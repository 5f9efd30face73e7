/*
 * Drives the add-camera screens under Robolectric, with a fresh app from AppRunner before each
 * test. Helpers fake the Wi-Fi state the pages read (the joined SSID and the scan list), follow
 * the next started Intent into a built activity, and check toasts against string resources.
 * Whether a camera was stored is asked of P2PCamManager by UID. Static settings that a test
 * changes, the app type and the default time zone, are put back in a finally block, and timers are
 * judged by counting their threads.
 */
package com.zenvonia.BaseESNApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.*;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.CustomPermissionTools.PermissionActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.TimeZone;

/** Adding cameras and the Wi-Fi setup. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AddCameraTest.NoSdkSandbox.class)
public class AddCameraTest {
    /** Robolectric on SDK 35 cannot answer ActivityThread's SDK-sandbox check that
     * ActivityGroup's embedded activities go through; no activity here is a sandbox activity. */
    @org.robolectric.annotation.Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * Answers false for every intent, so each embedded activity starts as an ordinary one.
         */
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context c, Intent i) {
            return false;
        }
    }

    /**
     * AP serves as the camera's access-point SSID and UID, and CAM1 as a second camera; the tests
     * expect both to pass the UID check.
     */
    static final String AP = "CMKAPC-000000000004-APCAMA", CAM1 = "CMKCAM-000000000001-CAMONE";
    AppRunner app;

    @Before
    public void start() {
        app = new AppRunner().start();
    }

    /**
     * Marks Wi-Fi as connected, reports ssid as the joined network, and replaces the scan results
     * with the given SSIDs in order. The tests pause and resume a page after calling it so the
     * page reads the new state.
     */
    static void wifi(String ssid, String... scan) {
        android.app.Application a = RuntimeEnvironment.getApplication();
        shadowOf(a.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = a.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        // A fresh list each call, as Android gives (the page clears its old one).
        ArrayList<ScanResult> list = new ArrayList<ScanResult>() {
            @Override
            public void clear() {
            }
        };
        for (String s : scan) {
            ScanResult r = new ScanResult();
            r.SSID = s;
            list.add(r);
        }
        shadowOf(wm).setScanResults(list);
    }

    /**
     * Takes the next started Intent off the queue and checks its target class. It then builds that
     * activity from the same Intent so the extras arrive, and setup runs the activity up to
     * resumed.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is compared, so a message must be checked before another toast
     * replaces it.
     */
    static void toast(int id) {
        assertEquals(str(id), ShadowToast.getTextOfLatestToast());
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    static String label(Activity a) {
        return text(a, R.id.lbShowProg).getText().toString();
    }

    static Object cam(String uid) {
        return P2PCamManager.getInstance().getCamByUid(uid);
    }

    static void add(String uid) {
        BeanCam b = new BeanCam();
        b.setUID(uid);
        P2PCamManager.getInstance().addCam(b);
    }

    /**
     * Under the default app type, the list's add button leads straight to the tips page.
     */
    CamAddTipsActivity tips() {
        click(app.list, R.id.btnAdd);
        return open(app.list, CamAddTipsActivity.class).get();
    }

    /**
     * Fakes the Wi-Fi state first, then opens the network-picking page directly with cfg_type 1
     * and AP as the camera joined.
     */
    static ActivityController<WIFISetupNextActivity> configPage(String ssid, String... scan) {
        wifi(ssid, scan);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WIFISetupNextActivity.class);
        return Robolectric.buildActivity(WIFISetupNextActivity.class, it.putExtra("cfg_type", 1).putExtra("cnnt_uid", AP)).setup();
    }

    /**
     * java.util.Timer names its threads Timer-N, so this counts the live timer threads.
     */
    static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** A cancelled java.util.Timer's thread ends; one that keeps ticking stays. */
    static boolean timerStops(Runnable r) {
        long before = timers();
        r.run();
        AppRunner.idle(0);
        // Waits up to 50 × 20 ms, one second in all, for the count to drop below its earlier
        // value.
        for (int i = 0; i < 50 && timers() >= before; i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000);
        }
        return timers() < before;
    }

    static Spinner spinner(Activity n) {
        return (Spinner) n.findViewById(R.id.edSSID);
    }

    /**
     * Picks the SSID by its spinner index, types the password and presses the setup button.
     */
    static void setup(WIFISetupNextActivity n, int ssidIdx, String pwd) {
        spinner(n).setSelection(ssidIdx);
        text(n, R.id.edPwd).setText(pwd);
        click(n, R.id.btnSetupCamWIFI);
    }

    /** The add button by brand and time zone. */
    @Test
    public void addButtonOpensTheBrandsScreen() {
        CamAddTipsActivity tips = tips();
        click(tips, R.id.btnAddCam);
        // Under the default app type, the tips page's add button asks for the AP flow through the
        // is_add_ap extra.
        assertTrue(shadowOf(tips).getNextStartedActivity().getBooleanExtra("is_add_ap", false));
        // The other app type chooses its first screen by time zone. At GMT+08:00 it opens the
        // select screen, which leads to the tips page and closes itself; at GMT+01:00 it opens the
        // camera detail page.
        AppCustomize.appType = AppCustomize.AppType.ESNAPP_KEEKOON;
        TimeZone tz = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
            click(app.list, R.id.btnAdd);
            CamAddSelectAvtivity sel = open(app.list, CamAddSelectAvtivity.class).get();
            click(sel, R.id.btnCfgWifi);
            open(sel, CamAddTipsActivity.class);
            assertTrue(sel.isFinishing());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
            click(app.list, R.id.btnAdd);
            open(app.list, CamDetailActivity.class);
        } finally {
            AppCustomize.appType = AppCustomize.AppType.ESNAPP_CBHCAM;
            TimeZone.setDefault(tz);
        }
    }

    /** A new camera typed in; empty, invalid and duplicate UIDs refused. */
    @Test
    public void cameraDetailsStoreOnlyANewValidUid() {
        add(AP);
        Intent it = new Intent(app.list, CamDetailActivity.class).putExtra("cam", new BeanCam());
        CamDetailActivity d = Robolectric.buildActivity(CamDetailActivity.class, it).setup().get();
        // The first two UIDs are refused as invalid, the third because AP is already stored.
        String[] uids = {"", "XY0000000000000000000000ZZ", AP};
        for (int i = 0; i < 3; i++) {
            text(d, R.id.etUID).setText(uids[i]);
            click(d, R.id.btnSave);
            toast(i < 2 ? R.string.stralm_UIDInvalid : R.string.stralm_uid_exists);
        }
        text(d, R.id.etUID).setText(CAM1);
        click(d, R.id.btnSave);
        assertTrue(d.isFinishing());
        assertNotNull(cam(CAM1));
    }

    /** The LAN search lists the devices; a stored one is refused, the other added and returned. */
    @Test
    public void lanSearchAddsThePickedDevice() {
        add(CAM1);
        click(app.list, R.id.btnSeh);
        CamSehActivity s = open(app.list, CamSehActivity.class).get();
        ListView lv = (ListView) s.findViewById(R.id.lvDevices);
        // Two devices are expected, AP and the stored CAM1. The search runs off the main thread,
        // so the list is polled.
        assertTrue(AppRunner.waitFor(() -> lv.getCount() == 2));
        String shown = AppRunner.screen(s);
        assertTrue(shown.contains(AP + "\n192.168.10.1"));
        // The order of the two rows is not fixed, so CAM1's row index is taken from where it shows
        // on screen.
        int cam1 = shown.indexOf(CAM1) < shown.indexOf(AP) ? 0 : 1;
        lv.performItemClick(null, cam1, 0);
        toast(R.string.stralm_uid_exists);
        lv.performItemClick(null, 1 - cam1, 0);
        assertTrue(s.isFinishing());
        assertEquals(AP, shadowOf(s).getResultIntent().getStringExtra("new_uid"));
        assertNotNull(cam(AP));
    }

    /** Tips, Connect, back on the camera's SSID: added; then a duplicate; else a LAN search, cancelled. */
    @Test
    public void apSetupAddsOnceSearchesAndCancels() {
        CamAddTipsActivity tips = tips();
        click(tips, R.id.btnCfgWifi);
        ActivityController<WIFISetupActivity> e = open(tips, WIFISetupActivity.class);
        // Through the Wi-Fi setup button: after Connect and a return joined to AP's network, the
        // page lists one entry to connect, and the config page has been opened for AP.
        click(e.get(), R.id.btnCnntAP);
        wifi(AP);
        e.pause().resume();
        assertEquals(1, ((LinearLayout) e.get().findViewById(R.id.m_layCnntAP)).getChildCount());
        assertEquals(AP, WIFISetupNextActivity.getInstance().getIntent().getStringExtra("cnnt_uid"));
        // Through the add button twice: the first return on AP's network finishes the page, and
        // the second finds AP stored, so the page stays open with a duplicate toast.
        for (int i = 0; i < 2; i++) {
            click(tips, R.id.btnAddCam);
            ActivityController<WIFISetupActivity> c = open(tips, WIFISetupActivity.class);
            WIFISetupActivity w = c.get();
            ViewPager pager = (ViewPager) w.findViewById(R.id.vpAPTipImage);
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            click(w, R.id.btnCnntAP);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(w).getNextStartedActivity().getAction());
            wifi(AP);
            c.pause().resume();
            assertEquals(i == 0, c.get().isFinishing());
            assertTrue(tips.isFinishing());
            if (i == 1) {
                toast(R.string.stralm_uid_exists);
                // On another network the page searches the LAN instead; cancelling its dialog must
                // stop the dialog's timer.
                wifi("HomeNet");
                c.pause().resume();
                nvcP2PComm.StartSehP2PDeviceStatus();
                assertTrue(AppRunner.waitFor(() -> w.foundUids.size() == 1));
                Dialog d = ShadowDialog.getLatestDialog();
                assertTrue(timerStops(d::cancel));
                AppRunner.idle(10);
                assertFalse(d.isShowing());
                // Resuming again after the cancel opens no new dialog.
                c.pause().resume();
                assertSame(d, ShadowDialog.getLatestDialog());
            }
        }
        assertNotNull(cam(AP));
    }

    /** Rules: SSIDs taken as a camera UID; one device at 192.168.10.1 on three straight checks. */
    @Test
    public void uidFormsAndThreeChecks() {
        Intent it = new Intent(app.list, WIFISetupActivity.class);
        WIFISetupActivity w = Robolectric.buildActivity(WIFISetupActivity.class, it.putExtra("is_add_ap", true)).setup().get();
        // Both SSID forms pass, while the plain network name, the wrong prefix and the wrong digit
        // counts fail.
        assertTrue(w.isValidUid(AP) && w.isValidUid("ZGCS_ABCD_EFGHI"));
        for (String bad : new String[]{"HomeNet", "ZGCX_ABCD_EFGHI", "CMKAPC-00000000004-APCAMAX", "CMK-000000000004-APCAMAX"}) {
            assertFalse(bad, w.isValidUid(bad));
        }
        // AP is reported twice, and the test still treats it as one device.
        w.addFoundDevice(CAM1, 0x1401A8C0);
        w.addFoundDevice(AP, 0x010AA8C0);
        w.addFoundDevice(AP, 0x010AA8C0);
        // The first two checks see only AP. Adding CAM1 makes the third see two devices and breaks
        // the run, so after it is removed three more checks are needed. The fifth call leaves the
        // page open; the sixth finishes it and stores AP.
        w.onWifiChecked();
        w.onWifiChecked();
        w.foundUids.add(CAM1);
        w.onWifiChecked();
        w.foundUids.remove(CAM1);
        w.onWifiChecked();
        w.onWifiChecked();
        assertFalse(w.isFinishing());
        w.onWifiChecked();
        assertTrue(w.isFinishing());
        assertNotNull(cam(AP));
    }

    /** SSIDs from the camera's AP scan, config sent, countdown to success, Save adds the camera. */
    @Test
    public void wifiConfigSucceedsAndSaveAdds() {
        CamAddTipsActivity tips = tips();
        WIFISetupNextActivity n = configPage(AP).get();
        // Three SSIDs are expected from the camera's own scan, which arrives in the background.
        assertTrue(AppRunner.waitFor(() -> spinner(n).getCount() == 3));
        setup(n, 0, "secret123");
        // Sending the config starts a 180-second countdown on the label.
        assertEquals(String.format(str(R.string.stralm_WIFICfgStart), 180), label(n));
        assertTrue(AppRunner.waitFor(() -> nvcP2PComm.GetWIFIConfigStatus() == 3));
        // Calling onConfigTick directly advances the countdown without waiting on its timer; Save
        // stays disabled until success.
        n.onConfigTick();
        assertFalse(n.findViewById(R.id.btnSave).isEnabled());
        for (int i = 0; i < 40; i++) {
            n.onConfigTick();
        }
        // After 41 ticks with status 3, the label reports success.
        assertEquals(str(R.string.str_WIFI_SetupOK), label(n));
        click(n, R.id.btnSave);
        // Saving finishes both this page and the tips page and stores AP.
        AppRunner.idle(100);
        assertTrue(n.isFinishing() && tips.isFinishing());
        assertNotNull(cam(AP));
    }

    /** The network picked stays when the retry queued before the camera's list runs. */
    @Test
    public void pickedNetworkStaysAfterTheQueuedRetry() {
        ActivityController<WIFISetupNextActivity> c = configPage(AP);
        WIFISetupNextActivity n = c.get();
        assertTrue(AppRunner.waitFor(() -> spinner(n).getCount() == 3));
        spinner(n).setSelection(1);
        // Six seconds of idling runs the queued retry of the camera's list; the selection at index
        // 1 must survive it.
        AppRunner.idle(6000);
        assertEquals(1, spinner(n).getSelectedItemPosition());
        // Back leaves the page: its one-second timer stops with it
        assertTrue(timerStops(() -> c.pause().stop().destroy()));
    }

    /** Phone scan list; empty SSID, SSID = UID, short password, bad chars refused; wrong password times out. */
    @Test
    public void wifiConfigRefusesAndTimesOut() {
        // The phone's own scan gives four entries, the empty SSID included.
        WIFISetupNextActivity n = configPage(AP, "HomeNet", "Office", AP, "").get();
        assertEquals(4, spinner(n).getCount());
        String[] pwds = {"", "secret123", "1234", "geheim\u00e9123"};
        int[] msgs = {R.string.stralm_InputSSID, R.string.stralm_invalid_ssid, R.string.stralm_WIFIPwdLenError, R.string.str_invaliddata};
        for (int i = 0; i < 4; i++) {
            // Index 3 is the empty SSID and index 2 is AP, whose SSID equals the UID. Index 0 is
            // HomeNet, used with a short password and then with a non-ASCII character. Each case
            // is refused with its own toast.
            setup(n, i < 2 ? 3 - i : 0, pwds[i]);
            toast(msgs[i]);
        }
        // The camera never confirms this password, so the full 180 ticks run. Afterwards the label
        // shows the error and the setup button is enabled again.
        setup(n, 0, "wrong123");
        for (int i = 0; i < 180; i++) {
            n.onConfigTick();
        }
        assertEquals(str(R.string.str_WIFI_SetupError), label(n));
        assertTrue(n.findViewById(R.id.btnSetupCamWIFI).isEnabled());
    }

    /** Refresh asks permissions: granted refreshes; denied: tip, then deny or settings. */
    @Test
    public void refreshAsksPermissions() {
        WIFISetupNextActivity n = configPage(AP, "HomeNet", "Office", AP).get();
        String[] perms = {"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE"};
        ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        sa.grantPermissions(perms);
        wifi(AP, "HomeNet", "Office", AP, "Cafe");
        // With the permissions granted, PermissionActivity finishes at once and the spinner shows
        // the new scan's four SSIDs.
        click(n, R.id.btnRefresh);
        assertTrue(open(n, PermissionActivity.class).get().isFinishing());
        assertEquals(4, spinner(n).getCount());
        sa.denyPermissions(perms);
        ActivityController<PermissionActivity> c = null;
        // In each round PermissionActivity gets a result of -1 (PackageManager.PERMISSION_DENIED)
        // for all four permissions. The negative button closes it; the positive one keeps it open
        // and sends the user to the app's settings page.
        for (int which : new int[]{Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_POSITIVE}) {
            click(n, R.id.btnRefresh);
            c = open(n, PermissionActivity.class);
            c.get().onRequestPermissionsResult(64, perms, new int[]{-1, -1, -1, -1});
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
            AppRunner.idle(10);
            assertEquals(which == Dialog.BUTTON_NEGATIVE, c.get().isFinishing());
        }
        toast(R.string.txt_wifisetup_PermissonTip);
        // After the positive button, the permission tip was toasted and the settings page was
        // started.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        // Granted in the settings: the resume after the system dialog re-arms, the next one checks.
        sa.grantPermissions(perms);
        c.pause().resume().pause().resume();
        assertTrue(c.get().isFinishing());
    }
}
