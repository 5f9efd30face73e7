package com.zenvonia.BaseESNApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.tools.CustomPermissionTools.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    static final String AP = "CMKAPC-000000000004-APCAMA";
    AppRunner app;

    @Before
    public void start() {
        app = new AppRunner().start();
    }

    /** The phone joins this Wi-Fi, and its scan lists these SSIDs. */
    static void wifi(String ssid, String... scan) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        // A fresh list on each call, as Android gives (the page clears the one it had).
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

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static WIFISetupNextActivity configPage(String ssid, String... scan) {
        wifi(ssid, scan);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WIFISetupNextActivity.class);
        return Robolectric.buildActivity(WIFISetupNextActivity.class, it.putExtra("cfg_type", 1).putExtra("cnnt_uid", AP)).setup().get();
    }

    static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** J12: the add button by brand and time zone. */
    @Test
    public void addButtonOpensTheBrandsScreen() {
        app.list.findViewById(R.id.btnAdd).performClick();
        CamAddTipsActivity tips = open(app.list, CamAddTipsActivity.class).get();
        assertSame(tips, CamAddTipsActivity.getInstance());
        tips.findViewById(R.id.btnAddCam).performClick();
        assertTrue(shadowOf(tips).getNextStartedActivity().getBooleanExtra("is_add_ap", false));
        AppCustomize.appType = AppCustomize.AppType.ESNAPP_KEEKOON;
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+08:00"));
            app.list.findViewById(R.id.btnAdd).performClick();
            CamAddSelectAvtivity sel = open(app.list, CamAddSelectAvtivity.class).get();
            sel.findViewById(R.id.btnCfgWifi).performClick();
            open(sel, CamAddTipsActivity.class);
            assertTrue(sel.isFinishing());
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+01:00"));
            app.list.findViewById(R.id.btnAdd).performClick();
            open(app.list, CamDetailActivity.class);
        } finally {
            AppCustomize.appType = AppCustomize.AppType.ESNAPP_CBHCAM;
            java.util.TimeZone.setDefault(tz);
        }
    }

    /** J13: a new camera typed in; empty, invalid and duplicate UIDs refused. */
    @Test
    public void cameraDetailsStoreOnlyANewValidUid() {
        P2PCamManager.getInstance().addCam(bean(AP));
        Intent it = new Intent(app.list, CamDetailActivity.class).putExtra("cam", new com.zenvonia.p2pComm.bean.BeanCam());
        CamDetailActivity d = Robolectric.buildActivity(CamDetailActivity.class, it).setup().get();
        String[][] cases = {{"", "stralm_UIDInvalid"}, {"XY0000000000000000000000ZZ", "stralm_UIDInvalid"}, {AP, "stralm_uid_exists"}};
        for (String[] c : cases) {
            text(d, R.id.etUID).setText(c[0]);
            d.findViewById(R.id.btnSave).performClick();
            assertEquals(c[0], str(d.getResources().getIdentifier(c[1], "string", d.getPackageName())), toast());
        }
        text(d, R.id.etUID).setText("CMKCAM-000000000001-CAMONE");
        d.findViewById(R.id.btnSave).performClick();
        assertTrue(d.isFinishing());
        assertNotNull(P2PCamManager.getInstance().getCamByUid("CMKCAM-000000000001-CAMONE"));
    }

    static com.zenvonia.p2pComm.bean.BeanCam bean(String uid) {
        com.zenvonia.p2pComm.bean.BeanCam b = new com.zenvonia.p2pComm.bean.BeanCam();
        b.setUID(uid);
        return b;
    }

    /** J14: the search lists the devices on the LAN; a stored one is refused, the other added and returned. */
    @Test
    public void lanSearchAddsThePickedDevice() {
        P2PCamManager.getInstance().addCam(bean("CMKCAM-000000000001-CAMONE"));
        app.list.findViewById(R.id.btnSeh).performClick();
        CamSehActivity s = open(app.list, CamSehActivity.class).get();
        android.widget.ListView lv = (android.widget.ListView) s.findViewById(R.id.lvDevices);
        assertTrue(AppRunner.waitFor(() -> lv.getCount() == 2));
        assertTrue(AppRunner.screen(s).contains(AP + "\n192.168.10.1"));
        int cam1 = AppRunner.screen(s).indexOf("CAMONE") < AppRunner.screen(s).indexOf("APCAMA") ? 0 : 1;
        lv.performItemClick(null, cam1, 0);
        assertEquals(str(R.string.stralm_uid_exists), toast());
        lv.performItemClick(null, 1 - cam1, 0);
        assertTrue(s.isFinishing());
        assertEquals(AP, shadowOf(s).getResultIntent().getStringExtra("new_uid"));
        assertNotNull(P2PCamManager.getInstance().getCamByUid(AP));
    }

    /** J15: tips, Connect, back on a home network: one device at 192.168.10.1 on three checks opens the config page. */
    @Test
    public void apSetupSearchesAndEmbedsTheConfigPage() {
        app.list.findViewById(R.id.btnAdd).performClick();
        CamAddTipsActivity tips = open(app.list, CamAddTipsActivity.class).get();
        tips.findViewById(R.id.btnCfgWifi).performClick();
        ActivityController<WIFISetupActivity> c = open(tips, WIFISetupActivity.class);
        WIFISetupActivity w = c.get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) w.findViewById(R.id.vpAPTipImage);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        w.findViewById(R.id.btnCnntAP).performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(w).getNextStartedActivity().getAction());
        wifi("HomeNet");
        c.pause().resume();
        assertTrue(AppRunner.waitFor(() -> w.foundUids.size() == 1));
        try {
            for (int i = 0; i < 3; i++) {
                w.onWifiChecked();
            }
            fail();
        } catch (RuntimeException e) {
            // Robolectric cannot run LocalActivityManager: the embedding of the config page was reached.
            assertTrue(java.util.Arrays.toString(e.getStackTrace()).contains("embedActivity"));
        }
        c.pause();
    }

    /** J15 add mode: the camera's SSID adds it; again it is a duplicate; a search can be cancelled. */
    @Test
    public void apAddModeAddsOnceAndCancels() {
        app.list.findViewById(R.id.btnAdd).performClick();
        CamAddTipsActivity tips = open(app.list, CamAddTipsActivity.class).get();
        for (int i = 0; i < 2; i++) {
            tips.findViewById(R.id.btnAddCam).performClick();
            ActivityController<WIFISetupActivity> c = open(tips, WIFISetupActivity.class);
            c.get().findViewById(R.id.btnCnntAP).performClick();
            wifi(AP);
            c.pause().resume();
            assertEquals(i == 0, c.get().isFinishing());
            assertTrue(tips.isFinishing());
            if (i == 1) {
                assertEquals(str(R.string.stralm_uid_exists), toast());
                wifi("HomeNet");
                c.pause().resume();
                Dialog d = ShadowDialog.getLatestDialog();
                d.cancel();
                assertFalse(d.isShowing());
                c.pause().resume();
                assertSame(d, ShadowDialog.getLatestDialog());
            }
        }
        assertNotNull(P2PCamManager.getInstance().getCamByUid(AP));
    }

    static void setup(WIFISetupNextActivity n, int ssidIdx, String pwd) {
        ((android.widget.Spinner) n.findViewById(R.id.edSSID)).setSelection(ssidIdx);
        text(n, R.id.edPwd).setText(pwd);
        n.findViewById(R.id.btnSetupCamWIFI).performClick();
    }

    /** J16: SSIDs from the camera's AP scan, config sent, countdown to success, Save adds the camera. */
    @Test
    public void wifiConfigSucceedsAndSaveAdds() {
        app.list.findViewById(R.id.btnAdd).performClick();
        CamAddTipsActivity tips = open(app.list, CamAddTipsActivity.class).get();
        WIFISetupNextActivity n = configPage(AP);
        setup(n, 0, "");
        assertEquals(str(R.string.stralm_InputSSID), toast());
        android.widget.Spinner sp = (android.widget.Spinner) n.findViewById(R.id.edSSID);
        assertTrue(AppRunner.waitFor(() -> sp.getCount() == 3));
        setup(n, 0, "secret123");
        assertEquals(String.format(str(R.string.stralm_WIFICfgStart), 180), text(n, R.id.lbShowProg).getText().toString());
        assertTrue(AppRunner.waitFor(() -> com.zenvonia.p2pComm.nvcP2PComm.GetWIFIConfigStatus() == 3));
        n.onConfigTick();
        assertFalse(n.findViewById(R.id.btnSave).isEnabled());
        for (int i = 0; i < 40; i++) {
            n.onConfigTick();
        }
        assertEquals(str(R.string.str_WIFI_SetupOK), text(n, R.id.lbShowProg).getText().toString());
        n.findViewById(R.id.btnSave).performClick();
        AppRunner.idle(100);
        assertTrue(n.isFinishing() && tips.isFinishing());
        assertNotNull(P2PCamManager.getInstance().getCamByUid(AP));
    }

    /** J16 rules: phone scan list; SSID = UID, short password, bad chars refused; wrong password times out. */
    @Test
    public void wifiConfigRefusesAndTimesOut() {
        WIFISetupNextActivity n = configPage(AP, "HomeNet", "Office", AP);
        assertEquals(3, ((android.widget.Spinner) n.findViewById(R.id.edSSID)).getCount());
        setup(n, 2, "secret123");
        assertEquals(str(R.string.stralm_invalid_ssid), toast());
        setup(n, 0, "1234");
        assertEquals(str(R.string.stralm_WIFIPwdLenError), toast());
        setup(n, 0, "geheim\u00e9123");
        assertEquals(str(R.string.str_invaliddata), toast());
        assertTrue(n.findViewById(R.id.btnSetupCamWIFI).isEnabled());
        setup(n, 0, "wrong123");
        assertFalse(n.findViewById(R.id.btnSetupCamWIFI).isEnabled());
        for (int i = 0; i < 180; i++) {
            n.onConfigTick();
        }
        assertEquals(str(R.string.str_WIFI_SetupError), text(n, R.id.lbShowProg).getText().toString());
        assertTrue(n.findViewById(R.id.btnSetupCamWIFI).isEnabled());
    }

    /** J17: refresh asks the permissions: granted refreshes the list; denied shows the tip, then deny or settings. */
    @Test
    public void refreshAsksPermissions() {
        WIFISetupNextActivity n = configPage(AP, "HomeNet", "Office", AP);
        String[] perms = {"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE"};
        org.robolectric.shadows.ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        sa.grantPermissions(perms);
        wifi(AP, "HomeNet", "Office", AP, "Cafe");
        n.findViewById(R.id.btnRefresh).performClick();
        assertTrue(open(n, PermissionActivity.class).get().isFinishing());
        assertEquals(4, ((android.widget.Spinner) n.findViewById(R.id.edSSID)).getCount());
        sa.denyPermissions(perms);
        ActivityController<PermissionActivity> c = null;
        for (int which : new int[]{Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_POSITIVE}) {
            n.findViewById(R.id.btnRefresh).performClick();
            c = open(n, PermissionActivity.class);
            assertArrayEquals(perms, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions);
            c.get().onRequestPermissionsResult(64, perms, new int[]{-1, -1, -1, -1});
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
            AppRunner.idle(10);
            assertEquals(which == Dialog.BUTTON_NEGATIVE, c.get().isFinishing());
        }
        assertEquals(str(R.string.txt_wifisetup_PermissonTip), toast());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        // Granted in the settings: the resume after the system dialog re-arms, the next one checks.
        sa.grantPermissions(perms);
        c.pause().resume().pause().resume();
        assertTrue(c.get().isFinishing());
    }
}
