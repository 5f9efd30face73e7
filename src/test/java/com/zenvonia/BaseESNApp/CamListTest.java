/*
 * Exercises CamListActivity against devices answered through nvcP2PComm, whose state the tests
 * read with getData and change with nvcP2PComm.Write. Each test starts the app afresh and adds
 * devices through P2PCamManager with add(), which waits until the connection attempt has settled.
 * The tests then drive rows, the camera menu and dialogs, advancing the main looper with idle and
 * waitFor so that delayed checks and toasts come due. Assertions read toasts, started Intents,
 * device data and the rows that DBCamStore has stored.
 */
package com.zenvonia.BaseESNApp;

import static com.zenvonia.BaseESNApp.AppRunner.idle;
import static com.zenvonia.BaseESNApp.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.DBCamStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The camera list: jobs through CamListActivity with the stand-in's devices. */
@RunWith(RobolectricTestRunner.class)
public class CamListTest {
    /**
     * These UIDs are the device kinds used below, and the row action, menu result and screen each
     * device gets are asserted per UID. CLOCK passes isUidValid only with this exact middle part,
     * as uidRules shows.
     */
    static final String CAM = "CMKCAM-000000000001-CAMONE", PLUG = "CMKPLG-000000000002-PLUGAA",
            LIGHT = "CMKLIT-000000000003-LIGHTA", APCAM = "CMKAPC-000000000004-APCAMA",
            CLOCK = "CMXYZW-000000000005-RAWUID";
    AppRunner app;
    CamListActivity list;

    @Before
    public void setUp() {
        // Storage is mounted before start so that snapshots can be written;
        // snapshotIsSavedOnlyWithACard removes it to test the other case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = new AppRunner().start();
        list = app.list;
    }

    P2PCam add(String uid, String pwd) {
        BeanCam bean = new BeanCam();
        bean.setUID(uid);
        bean.setPwd(pwd);
        final P2PCam cam = P2PCamManager.getInstance().addCam(bean);
        // Waits until the status code passes 1 and, if the device is on line, until its
        // learn.exists data has arrived. A device that is off line or has a wrong password ends
        // the wait at once. The result of waitFor is not checked, so a device that never settles
        // is returned after about 5 s.
        waitFor(() -> cam.getStatusCode() > 1 && (!cam.isOnline() || cam.getData("learn.exists") != null));
        return cam;
    }

    void tap(P2PCam cam) {
        ListView lv = list.findViewById(com.zenvonia.CBHCAM.R.id.lstFun);
        // The row position is the camera's index in the manager's list, so these tests rely on
        // rows following that order.
        int pos = P2PCamManager.getInstance().cams.indexOf(cam);
        // A null view is passed, and both position and id are the index.
        lv.performItemClick(null, pos, pos);
    }

    static void click(AlertDialog dlg, int which) {
        dlg.getButton(which).performClick();
        // idle(0) runs the work the click posted before the caller checks toasts or Intents.
        idle(0);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rowsShowStoredCamerasTheirStatusAndDebugInfo() {
        P2PCam cam = add(CAM, "123456");
        add(PLUG, "bad");
        String screen = AppRunner.screen(list);
        // The PLUG row, added with the password "bad", is expected to show "Wrong password".
        assertTrue(screen, screen.contains(CAM + "\n") && screen.contains("On line") && screen.contains("Wrong password"));
        // Three logo clicks turn on debug mode in both P2PCam and CamLiveActivity, which adds
        // link, type and version to each row.
        for (int i = 0; i < 3; i++) {
            list.findViewById(com.zenvonia.CBHCAM.R.id.imgLogo).performClick();
        }
        assertTrue(P2PCam.debugMode && CamLiveActivity.debugMode);
        assertTrue(AppRunner.screen(list).contains(CAM + " link:1 type:4 ver:3"));
        // Both flags are static, so they are cleared here to keep them from leaking into later
        // tests.
        P2PCam.debugMode = CamLiveActivity.debugMode = false;
        // stored cameras come back at the next start
        app = new AppRunner().start();
        // A fresh start reads both cameras back from storage.
        assertEquals(2, app.list.adapter.getCount());
        assertNotNull(cam.getSnapshotPath());
    }

    @Test
    public void tapOpensTheScreenOfTheDeviceKind() {
        tap(add(CAM, "123456"));
        assertNotNull(AppRunner.next(list, CamLiveActivity.class));
        // Tapping the APCAM kind shows a dialog; its negative button tries the video, toasts a
        // failure and leaves the device off line.
        P2PCam noMedia = add(APCAM, "8888");
        tap(noMedia);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Could not open the video", toast());
        assertFalse(noMedia.isOnline());
        tap(add(PLUG, "8888"));
        // For the plug, the positive button starts the password screen, and the negative button of
        // the latest dialog opens PlugMacinActivity.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(CAmCfgSetAccPwdActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(AppRunner.next(list, PlugMacinActivity.class));
        P2PCam light = add(LIGHT, "8888");
        // A wrong password and a reconnect bring the light to status 2, so tapping it asks for a
        // password.
        light.camBean.setPwd("x8888");
        light.reconnect();
        waitFor(() -> light.getStatusCode() == 2);
        tap(light);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(com.zenvonia.CBHCAM.R.id.etPwd)).setText("8888");
        // The password entered in the dialog is logged in with and saved to the fourth stored row,
        // which is the light.
        click(dlg, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(light::isOnline));
        assertEquals("8888", DBCamStore.getInstance().loadCams().get(3).getPwd());
        tap(light);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(AppRunner.next(list, LightMainActivity.class));
        // A UID that no device answers makes the tap only toast "Off line".
        P2PCam gone = add("CMKOFF-000000000009-NOWHER", "8888");
        tap(gone);
        assertEquals("Off line", toast());
    }

    AlertDialog menu(P2PCam cam) {
        // Opens the camera's menu directly. In these tests item 0 is the alarm, 1 edit, 2 delete,
        // 4 advanced, 5 the light screen and 6 the relay.
        list.onCamSelected(cam);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void menuSwitchesTheAlarmAndGivesUpAfterRetries() {
        P2PCam cam = add(CAM, "123456");
        // The success toast is expected 2 s of looper time after the device reports alarm "1".
        shadowOf(menu(cam)).clickOnItem(0);
        assertTrue(waitFor(() -> "1".equals(cam.getData("alarm"))));
        idle(2000);
        assertEquals("Turn on alarm succeeded", toast());
        assertTrue(cam.isAlarmOn());
        // the plug holds its alarm until let go; the fifth check resends, the sixth sees it on
        P2PCam plug = add(PLUG, "8888");
        shadowOf(menu(plug)).clickOnItem(0);
        idle(4000);
        // Clearing "fixed" after 4 s of checks lets the held alarm go.
        nvcP2PComm.Write(plug.getCamId(), "fixed", "");
        idle(2000);
        assertTrue(waitFor(() -> "1".equals(plug.getData("alarm"))));
        idle(1000);
        // The progress dialog is closed once the alarm is seen on.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // held again: a new count of 15 checks a second apart, then the failure toast
        nvcP2PComm.Write(plug.getCamId(), "fixed", "alarm");
        assertTrue(waitFor(() -> "alarm".equals(plug.getData("fixed"))));
        shadowOf(menu(plug)).clickOnItem(0);
        // After 15 s the latest toast is still the first toggle's success, and 3 s more brings the
        // failure.
        idle(15000);
        assertEquals("Turn on alarm succeeded", toast());
        idle(3000);
        assertEquals("Turn off alarm failed, please retry", toast());
        // cancelled, then the plug deleted: its checks end, and the next toggle is checked
        shadowOf(menu(plug)).clickOnItem(0);
        // If the cancelled or deleted plug still toasted from its checks, the final toast
        // assertion for the camera would fail.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(menu(plug)).clickOnItem(2);
        idle(3000);
        shadowOf(menu(cam)).clickOnItem(0);
        assertTrue(waitFor(() -> "0".equals(cam.getData("alarm"))));
        idle(2000);
        assertEquals("Turn off alarm succeeded", toast());
    }

    @Test
    public void menuEditDeleteReconnectAdvancedLightRelay() {
        P2PCam cam = add(CAM, "123456");
        shadowOf(menu(cam)).clickOnItem(1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // Item 1 starts the edit screen with start_from set to start_from_list.
        assertEquals("start_from_list", edit.getStringExtra("start_from"));
        shadowOf(menu(cam)).clickOnItem(4);
        assertNotNull(AppRunner.next(list, CamConfigFunActivity.class));
        P2PCam light = add(LIGHT, "8888");
        // Item 6 switches the light's relay and item 5 opens its screen. The screen class follows
        // the UID, so the 000000000031 light gets LampES90Activity.
        shadowOf(menu(light)).clickOnItem(6);
        assertTrue(waitFor(() -> light.devStatus.isRelayON()));
        shadowOf(menu(light)).clickOnItem(5);
        assertNotNull(AppRunner.next(list, LightMainActivity.class));
        shadowOf(menu(add("CMKLIT-000000000031-LAMPES", "123456"))).clickOnItem(5);
        assertNotNull(AppRunner.next(list, LampES90Activity.class));
        AlertDialog camMenu = menu(cam);
        // The connection is closed after the menu shows, so item 4 meets an off-line camera and
        // only toasts.
        cam.closeConnection();
        shadowOf(camMenu).clickOnItem(4);
        assertEquals("The camera is off line", toast());
        // Deleting removes the camera from the manager and from storage, so three added cameras
        // leave two stored.
        shadowOf(menu(cam)).clickOnItem(2);
        assertNull(P2PCamManager.getInstance().getCamByUid(CAM));
        assertEquals(2, DBCamStore.getInstance().loadCams().size());
    }

    @Test
    public void rowTogglesSwitchLightAndLed() {
        P2PCam plug = add(PLUG, "8888");
        // The row buttons' handlers are called directly.
        list.onCamToggle(plug);
        assertTrue(waitFor(plug::isSwitchOn));
        P2PCam light = add(LIGHT, "8888");
        list.onCamLightToggle(light);
        assertTrue(waitFor(() -> light.devStatus.LightOn == 1 && light.devStatus.IRLED_Opened == 0));
        P2PCam cam = add(CAM, "123456");
        // For a camera, the light toggle turns on the IR LED and leaves its "light" data empty.
        list.onCamLightToggle(cam);
        assertTrue(waitFor(() -> cam.devStatus.IRLED_Opened == 1));
        assertEquals("", cam.getData("light"));
        list.onCamLedAction(light);
        assertNotNull(AppRunner.next(list, LightMainActivity.class));
    }

    @Test
    public void threeQuickTitleTapsFlipTheDecoder() {
        for (int i = 0; i < 3; i++) {
            // Three quick taps on the title flip the stored h264dec_type between H and S and toast
            // the new choice.
            list.findViewById(com.zenvonia.CBHCAM.R.id.lbTitle).performClick();
        }
        assertEquals("H264 decoder: software", toast());
        assertEquals("S", DBCamStore.getInstance().getSysCfg("h264dec_type").m_strValue);
        for (int i = 0; i < 3; i++) {
            list.findViewById(com.zenvonia.CBHCAM.R.id.lbTitle).performClick();
        }
        assertEquals("H", DBCamStore.getInstance().getSysCfg("h264dec_type").m_strValue);
    }

    @Test
    public void snapshotIsSavedOnlyWithACard() {
        P2PCam cam = add(CAM, "123456");
        assertTrue(waitFor(() -> cam.getSnapshotPath() != null));
        assertTrue(new File(cam.getSnapshotPath()).length() > 0);
        // With storage removed before a fresh start, the start toasts and a camera that comes on
        // line keeps no snapshot path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        app = new AppRunner().start();
        assertEquals("No SD card: snapshots are not saved", toast());
        P2PCam again = P2PCamManager.getInstance().getCamByUid(CAM);
        waitFor(again::isOnline);
        // 100 ms more lets any snapshot work run before the null check.
        idle(100);
        assertNull(again.getSnapshotPath());
    }

    @Test
    public void snapshotFromBeforeTheListIsSavedAndShown() {
        P2PCam cam = add(CAM, "123456");
        assertTrue(waitFor(() -> cam.getSnapshotPath() != null));
        // The file is deleted, a second list is created and destroyed, and the manager is
        // restarted with the first list, which must then save the snapshot again.
        new File(cam.getSnapshotPath()).delete();
        org.robolectric.Robolectric.buildActivity(CamListActivity.class).setup().destroy();
        P2PCamManager.getInstance().start(list);
        P2PCam again = P2PCamManager.getInstance().getCamByUid(CAM);
        assertTrue(waitFor(() -> again.getSnapshotPath() != null));
    }

    @Test
    public void clockAlarmDialogStopsTheRing() {
        P2PCam clock = add(CLOCK, "8888");
        // The CLOCK device is ringing once added, so a dialog appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The alarm clock is ringing", shadowOf(dlg).getMessage().toString());
        list.postClockAlarm(add(PLUG, "8888").getCamId()); // rings with no active time: no dialog
        idle(10);
        // Confirming the dialog writes clock.ring "0" back to the device.
        click(dlg, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> "0".equals(clock.getData("clock.ring"))));
    }

    @Test
    public void deviceMessageAddsAValidNewUidOnce() {
        add(CLOCK, "8888");
        // A message from the CLOCK device carries a new valid UID, which the list adds and
        // announces with a toast.
        assertTrue(waitFor(() -> P2PCamManager.getInstance().getCamByUid("ZGCS_ABCD_EFGHI") != null));
        assertEquals("New device added: ZGCS_ABCD_EFGHI", toast());
        // Repeating that UID and sending an invalid one add nothing, so the rows stay at two.
        list.onCamMessage("ZGCS_ABCD_EFGHI", 1, 15);
        list.onCamMessage("NOT-A-UID", 1, 9);
        idle(10);
        assertEquals(2, list.adapter.getCount());
    }

    @Test
    public void firstReportOfTheSearchedCameraReadsItsInfoOnce() throws Exception {
        list.findViewById(com.zenvonia.CBHCAM.R.id.btnSeh).performClick();
        Intent seh = shadowOf(list).getNextStartedActivity();
        P2PCam plug = add(PLUG, "8888");
        // The search screen's result names PLUG, and its first status report of 4 then reads the
        // device info, setting the private statusUpdated flag checked by reflection.
        shadowOf(list).receiveResult(seh, Activity.RESULT_OK, new Intent().putExtra("new_uid", PLUG));
        list.onCamStatusChanged(plug.getCamId(), 4);
        idle(1000);
        java.lang.reflect.Field f = CamListActivity.class.getDeclaredField("statusUpdated");
        f.setAccessible(true);
        assertTrue(f.getBoolean(list));
        assertTrue(plug.isPlugDevice());
    }

    @Test
    public void newPasswordIsSetOnTheDeviceAndUsedToLogIn() {
        P2PCam cam = add(CAM, "123456");
        CAmCfgSetAccPwdActivity act = org.robolectric.Robolectric.buildActivity(CAmCfgSetAccPwdActivity.class,
                new Intent().putExtra("cam", cam.camBean).putExtra("curr_pwd", "123456")).setup().get();
        ((EditText) act.findViewById(com.zenvonia.CBHCAM.R.id.etNewPwd)).setText("n3w");
        ((EditText) act.findViewById(com.zenvonia.CBHCAM.R.id.etConfirmPwd)).setText("n3w");
        // OK sets the new password on the device, stores it and logs in with it, and the old
        // password then fails with status 2.
        act.findViewById(com.zenvonia.CBHCAM.R.id.btnOK).performClick();
        P2PCam now = P2PCamManager.getInstance().getCamByUid(CAM);
        assertTrue(waitFor(now::isOnline));
        assertEquals("n3w", DBCamStore.getInstance().loadCams().get(0).getPwd());
        now.camBean.setPwd("123456");
        now.reconnect();
        assertTrue(waitFor(() -> now.getStatusCode() == 2));
    }

    @Test
    public void uidRules() {
        AppCustomize c = AppCustomize.getInstance();
        // These short prefixes pass, while the one- to three-letter strings below fail.
        assertTrue(c.isUidValid("CMKX") && c.isUidValid("TN1") && c.isUidValid("CH12") && c.isUidValid("ZGCS"));
        assertTrue(c.isUidValid("CMXYZW-000000000005-RAWUID"));
        assertFalse(c.isUidValid("CMXYZW-000000000006-RAWUID"));
        assertFalse(c.isUidValid("ABCDEF-000000000005-RAWUID"));
        assertFalse(c.isUidValid("C") || c.isUidValid("CM") || c.isUidValid("T") || c.isUidValid("ZGC"));
        assertTrue(P2PCamManager.getInstance().isUidExists(add(CAM, "x").getUid(), 0));
        // With the camera's own id given, isUidExists does not count that camera; with 0, the
        // added camera counts.
        assertFalse(P2PCamManager.getInstance().isUidExists(CAM, P2PCamManager.getInstance().getCamByUid(CAM).getCamId()));
        // A missing key yields an empty value rather than null.
        assertEquals("", DBCamStore.getInstance().getSysCfg("no_such_key").m_strValue);
    }
}
