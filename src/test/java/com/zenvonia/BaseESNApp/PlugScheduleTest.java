/*
 * Drives the plug screen and the schedule list under Robolectric. Each test adds a device through
 * P2PCamManager and opens PlugMacinActivity or PulgSchActivity. It then clicks list rows, item
 * dialogs and the DevSchItemActivity editor, and checks the screen text, the progress dialog and
 * the device's sch.1 value read back with getData. The delete tests first drop the session with
 * nvcP2PComm.Disconnect, so the camera object still counts itself on line. They then let the
 * request run out, bring the link back, or cancel the wait.
 */
package com.zenvonia.BaseESNApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The plug, its schedule list and the schedule entry editor. */
@RunWith(RobolectricTestRunner.class)
public class PlugScheduleTest {
    /**
     * Made anew before each test; its list activity is the context for every intent and the parent
     * the plug screen is opened from.
     */
    AppRunner app;

    @Before
    public void start() { app = new AppRunner().start(); }

    /**
     * Returns only once the camera reports the expected device type, so the login and the type
     * reply have both arrived; the name N plus the type is what the titles N1 and N4 show.
     */
    P2PCam add(String uid, String pwd, int type) {
        BeanCam b = new BeanCam();
        b.setUID(uid);
        b.setPwd(pwd);
        b.setName("N" + type);
        P2PCam c = P2PCamManager.getInstance().addCam(b);
        assertTrue(AppRunner.waitFor(() -> c.getDevType() == type));
        return c;
    }

    /**
     * The plug used by most tests; its device reports type 1.
     */
    P2PCam plug() { return add("CMKPLG-000000000002-PLUGAA", "8888", 1); }

    /**
     * Waits until the list holds the expected row count, so the first schedule read is already on
     * screen; the plug's type 1 schedule gives 2 rows.
     */
    PulgSchActivity open(P2PCam c, int type, int rows) {
        Intent i = new Intent(app.list, PulgSchActivity.class).putExtra("cam", c.getBean()).putExtra("schType", type).putExtra("rgbclr", 0xffffff);
        PulgSchActivity s = Robolectric.buildActivity(PulgSchActivity.class, i).setup().get();
        assertTrue(AppRunner.waitFor(() -> list(s).getCount() == rows));
        return s;
    }

    static ListView list(PulgSchActivity s) { return s.findViewById(R.id.lstSch); }

    /**
     * A row click opens an item dialog where item 1 deletes, while item 0 opens the editor, as
     * editOpensTheEntryAndSendsIt uses it.
     */
    static void delete(PulgSchActivity s, int row) {
        list(s).performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    /** The schedule list, with a delete of its first entry sent while the link is down unnoticed. */
    PulgSchActivity deleteWithLinkDown(P2PCam c) {
        PulgSchActivity s = open(c, 1, 2);
        // Disconnect only drops the session and reports no status, so the camera still looks on
        // line while its reads and writes now return -1.
        nvcP2PComm.Disconnect(c.getCamId());
        delete(s, 0);
        return s;
    }

    static void relink(P2PCam c) {
        c.reconnect();
        assertTrue(AppRunner.waitFor(c::isOnline));
    }

    /**
     * True while the latest dialog is a progress dialog that is showing, which is how the screen
     * shows a delete still waiting for the device.
     */
    static boolean busy() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    @Test
    public void j19PlugFromListSwitchesAndOpensSchedule() {
        plug();
        ListView cams = app.list.findViewById(R.id.lstFun);
        cams.performItemClick(null, 0, 0);
        // The negative button of the dialog raised by the plug row leads on to the plug screen
        // after a short idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(10);
        PlugMacinActivity p = AppRunner.next(app.list, PlugMacinActivity.class);
        TextView st = p.findViewById(R.id.lbState);
        assertEquals("Off", st.getText().toString());
        p.findViewById(R.id.btnSwitch).performClick();
        // The label turns On only once the device reports the new switch value, so the test waits
        // for it.
        assertTrue(AppRunner.waitFor(() -> st.getText().toString().equals("On")));
        p.findViewById(R.id.btnSch).performClick();
        PulgSchActivity s = AppRunner.next(p, PulgSchActivity.class);
        assertTrue(AppRunner.waitFor(() -> list(s).getCount() == 2));
        String scr = AppRunner.screen(s);
        assertTrue(scr, scr.contains("Device schedule[N1]") && scr.contains("08:00 - 17:00  On") && scr.contains("Mon Tue Wed Thu Fri")
                && scr.contains("Timer 30 min  Off"));
    }

    @Test
    public void j20ListDeletesEntriesAndShowsAlarmClock() {
        PulgSchActivity s = open(plug(), 1, 2);
        delete(s, 0);
        assertTrue(busy());
        // The progress dialog closes when the device's new sch.1 arrives with one entry fewer.
        assertTrue(AppRunner.waitFor(() -> !busy() && list(s).getCount() == 1));
        delete(s, 0); // the timer entry
        assertTrue(AppRunner.waitFor(() -> !busy() && list(s).getCount() == 0));

        // A type 4 camera opened with schType 3 lists a single alarm clock entry.
        String scr = AppRunner.screen(open(add("CMKCAM-000000000001-CAMONE", "123456", 4), 3, 1));
        assertTrue(scr, scr.contains("Alarm clock[N4]") && scr.contains("07:30 - 07:30"));
    }

    @Test
    public void j21NewEntryIsSentAndListed() {
        PulgSchActivity s = open(plug(), 1, 2);
        s.findViewById(R.id.btnAdd).performClick();
        DevSchItemActivity e = AppRunner.next(s, DevSchItemActivity.class);
        TimePicker tp = e.findViewById(R.id.tpStart);
        tp.setHour(9);
        tp.setMinute(30);
        e.findViewById(R.id.btnSave).performClick();
        assertTrue(e.isFinishing());
        assertEquals(1, shadowOf(e).getResultCode());
        // The editor's result code 1 is handed to the list by hand; only then does the list grow
        // to 3 rows.
        shadowOf(s).receiveResult(e.getIntent(), 1, null);
        assertTrue(AppRunner.waitFor(() -> list(s).getCount() == 3));
        // A new entry keeps the picked start, gets an end of 00:00 and is On.
        assertTrue(AppRunner.screen(s).contains("09:30 - 00:00  On"));
    }

    @Test
    public void deleteResendsFiveTimesThenTimesOut() {
        P2PCam c = plug();
        PulgSchActivity s = deleteWithLinkDown(c);
        // With the link still down, the wait is still running at 15.5 s; by 18.5 s it has ended
        // with a timeout toast, and the camera still holds both entries.
        AppRunner.idle(15500);
        assertTrue(busy());
        AppRunner.idle(3000);
        assertFalse(busy());
        assertEquals("Operation timed out", ShadowToast.getTextOfLatestToast());
        assertEquals(2, c.getSchedule(1).size());
        // the list shows the rebuilt entries, so a later delete on a good link reaches the device
        relink(c);
        // Identity with the camera's own entry shows the list was rebuilt from the camera's
        // current entries.
        assertTrue(AppRunner.waitFor(() -> list(s).getItemAtPosition(0) == c.getSchedule(1).get(0)));
        delete(s, 0);
        // Only one entry is left on the device, so this delete was sent and applied.
        assertTrue(AppRunner.waitFor(() -> "2,0,30,127,0,0".equals(c.getData("sch.1"))));
    }

    @Test
    public void deleteIsResentOnceTheLinkIsBack() {
        P2PCam c = plug();
        PulgSchActivity s = deleteWithLinkDown(c);
        relink(c);
        // The link is back within the wait, so the pending delete goes through without the user
        // acting again.
        AppRunner.idle(3000);
        assertTrue(AppRunner.waitFor(() -> !busy() && "2,0,30,127,0,0".equals(c.getData("sch.1"))));
    }

    @Test
    public void backOnTheDeleteKeepsTheEntriesForTheNextAdd() {
        P2PCam c = plug();
        PulgSchActivity s = deleteWithLinkDown(c);
        // Cancelling the wait must keep both entries, so the next save sends them along with the
        // new one.
        ShadowDialog.getLatestDialog().cancel();
        relink(c);
        s.findViewById(R.id.btnAdd).performClick();
        AppRunner.next(s, DevSchItemActivity.class).findViewById(R.id.btnSave).performClick();
        // Three ';'-separated entries: the two kept ones plus the new one.
        assertTrue(AppRunner.waitFor(() -> c.getData("sch.1").split(";").length == 3));
    }

    @Test
    public void editOpensTheEntryAndSendsIt() {
        P2PCam c = plug();
        PulgSchActivity s = open(c, 1, 2);
        list(s).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DevSchItemActivity e = AppRunner.next(s, DevSchItemActivity.class);
        ((TimePicker) e.findViewById(R.id.tpStart)).setHour(9);
        e.findViewById(R.id.btnSave).performClick();
        // Hour 9 on the first entry gives a start of 540, 9 × 60, while the end stays 1020, the
        // 17:00 shown in the j19 test.
        assertTrue(AppRunner.waitFor(() -> c.getData("sch.1").startsWith("0,540,1020,62,1,")));
    }

    @Test
    public void offLineRefusedAndOtherCamerasIgnored() {
        P2PCam c = plug();
        PulgSchActivity s = deleteWithLinkDown(c);
        // An update for another camera id must leave the wait running.
        s.onDeviceUpdated(c.getCamId() + 1);
        AppRunner.idle(100);
        assertTrue(busy());
        // Closing the connection makes the pending delete end as failed rather than timed out.
        c.closeConnection();
        AppRunner.idle(3000);
        assertFalse(busy());
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        delete(s, 1);
        // While off line, a delete is refused without a progress dialog.
        assertFalse(busy());

        Intent i = new Intent(app.list, PlugMacinActivity.class).putExtra("cam", c.getBean());
        PlugMacinActivity p = Robolectric.buildActivity(PlugMacinActivity.class, i).setup().get();
        TextView st = p.findViewById(R.id.lbState);
        // SwitchOn is set directly, so only a refresh for this camera's own id may show it.
        c.devStatus.SwitchOn = 1;
        p.refreshStatus(c.getCamId() + 1);
        assertEquals("Off", st.getText().toString());
        p.refreshStatus(c.getCamId());
        assertEquals("On", st.getText().toString());
    }
}
