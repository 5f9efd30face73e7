/*
 * Checks the live screen opened from the list, its playback calendar popup and the four-way view.
 * openLive starts the app, adds a camera and waits until it is on line over the LAN with type 4
 * before tapping its row. A month's records are set per device by writing "records.YYYY-MM" to
 * nvcP2PComm as comma-separated "day:value" pairs, and the calendar marks those days. debugMode is
 * static on both classes, so reset() clears it after every test.
 */
package com.zenvonia.BaseESNApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.CustomCalendarView.CalendarLayout;
import com.zenvonia.p2pComm.tools.CustomCalendarView.CalendarView;
import com.zenvonia.p2pComm.tools.CustomCalendarView.SchemeDate;
import com.zenvonia.p2pComm.tools.CustomPopupWindow.CalendarPopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Live view, playback calendar and four-way view. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    AppRunner app;

    P2PCam addCam(String name, String uid, String pwd) {
        BeanCam bean = new BeanCam();
        bean.setName(name);
        bean.setUID(uid);
        bean.setPwd(pwd);
        return P2PCamManager.getInstance().addCam(bean);
    }

    CamLiveActivity openLive() {
        app = new AppRunner().start();
        final P2PCam cam = addCam("Door", "CMKCAM-000000000001-CAMONE", "123456");
        // on line over the LAN, and its device info read: the camera of type 4 (with IR LED)
        assertTrue(AppRunner.waitFor(() -> cam.getConnMode() == 1 && cam.getDevType() == 4));
        return tapRow();
    }

    CamLiveActivity tapRow() {
        ListView lv = app.list.findViewById(R.id.lstFun);
        // A real row view is passed, unlike CamListTest's null.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        CamLiveActivity live = AppRunner.next(app.list, CamLiveActivity.class);
        // The latest toast is included in the message to explain why the live screen was not
        // opened.
        assertNotNull("no live screen; toast: " + ShadowToast.getTextOfLatestToast(), live);
        return live;
    }

    @After
    public void reset() {
        CamLiveActivity.debugMode = P2PCam.debugMode = false;
    }

    @Test
    public void liveScreenShowsCameraAndDebugTextWhenOn() {
        CamLiveActivity live = openLive();
        // Debug text starts with "UID " and is off by default.
        assertFalse(AppRunner.screen(live).contains("UID "));
        live.finish();
        for (int i = 0; i < 3; i++) app.list.findViewById(R.id.imgLogo).performClick();
        String screen = AppRunner.screen(tapRow());
        assertTrue(screen, screen.contains("Door") && screen.contains("On line")
                && screen.contains("UID CMKCAM-000000000001-CAMONE, link 1"));
    }

    @Test
    public void calendarLoadsMarksPlaysAndCloses() {
        CamLiveActivity live = openLive();
        P2PCam cam = live.cam;
        live.findViewById(R.id.btnPlayback).performClick();
        CalendarPopupWindow pop = live.calendarPopup;
        assertTrue(pop.isShowing());
        CalendarView cv = pop.calendarView;
        int y = cv.getCurYear(), m = cv.getCurMonth();
        // prev wraps January to December of the year before, so 2026-01 gives 2025-12.
        String cur = String.format("%04d-%02d", y, m), prev = m == 1 ? (y - 1) + "-12" : String.format("%04d-%02d", y, m - 1);
        // the stand-in's records for this month and none for the previous one, whatever today is
        nvcP2PComm.Write(cam.getCamId(), "records." + prev, "");
        nvcP2PComm.Write(cam.getCamId(), "records." + cur, "1:1,5:2,17:3");
        // The three days 1, 5 and 17 are marked.
        assertTrue(AppRunner.waitFor(() -> cv.getSchemeDate().size() == 3));
        // The tags "<" and ">" move one month back and forward, and each move loads that month's
        // records.
        cv.findViewWithTag("<").performClick();
        assertTrue(AppRunner.waitFor(() -> cv.getSchemeDate().isEmpty()));
        cv.findViewWithTag(">").performClick();
        assertTrue(AppRunner.waitFor(() -> cv.getSchemeDate().size() == 3));
        // Day 5, given the value 2, gets the same colour that flagBitsGiveMarkColours expects for
        // 2 << 16.
        assertEquals(-5984, ((ColorDrawable) cv.findViewWithTag(5).getBackground()).getColor());

        TextView playing = live.findViewById(R.id.lbPlayback);
        // Tapping a marked day plays it, so the label becomes "Playback: YYYY-MM-17".
        cv.findViewWithTag(17).performClick();
        assertTrue(AppRunner.waitFor(() -> playing.getText().toString().equals("Playback: " + cur + "-17")));
        // An unmarked day only updates the month-day header, and selecting it for playback then
        // reports no record.
        cv.findViewWithTag(2).performClick();
        TextView monthDay = pop.getContentView().findViewById(R.id.tv_month_day);
        assertEquals(cur + "-02", monthDay.getText().toString());
        live.selectPlaybackDate(com.zenvonia.p2pComm.tools.DateTimeTools.getDate(y, m, 2));
        assertTrue(AppRunner.waitFor(() -> playing.getText().toString().equals("No record on this day")));

        // Tapping the header collapses the calendar into a year view whose cells are tagged with
        // years; picking the previous year loads that year's records for the same month.
        monthDay.performClick();
        assertFalse(((CalendarLayout) cv.getParent()).isExpanded());
        assertEquals(String.valueOf(y), monthDay.getText().toString());
        cv.findViewWithTag(y - 1).performClick();
        assertTrue(AppRunner.waitFor(() -> cam.getData(String.format("records.%04d-%02d", y - 1, m)) != null));
        // fl_current brings the header back to today's date.
        pop.getContentView().findViewById(R.id.fl_current).performClick();
        assertEquals(String.format("%s-%02d", cur, cv.getCurDay()), monthDay.getText().toString());
        pop.getContentView().findViewById(R.id.imgClose).performClick();
        assertFalse(pop.isShowing());
        // a popup of another type has no content of its own to place: nothing shows
        CalendarPopupWindow other = new CalendarPopupWindow(live, 0);
        other.showAtAnchor(live.findViewById(R.id.btnPlayback), 0);
        assertFalse(other.isShowing());
    }

    @Test
    public void recordsOfThePreviousMonthAreMarkedThereAndPlay() {
        CamLiveActivity live = openLive();
        live.findViewById(R.id.btnPlayback).performClick();
        CalendarView cv = live.calendarPopup.calendarView;
        int y = cv.getCurYear(), m = cv.getCurMonth();
        String prev = m == 1 ? (y - 1) + "-12" : String.format("%04d-%02d", y, m - 1);
        nvcP2PComm.Write(live.cam.getCamId(), "records." + prev, "2:2,14:1");
        cv.findViewWithTag("<").performClick();
        assertTrue(AppRunner.waitFor(() -> cv.getSchemeDate().size() == 2));
        cv.findViewWithTag(14).performClick();
        TextView playing = live.findViewById(R.id.lbPlayback);
        assertTrue(AppRunner.waitFor(() -> playing.getText().toString().equals("Playback: " + prev + "-14")));
    }

    @Test
    public void flagBitsGiveMarkColours() {
        CalendarPopupWindow pop = new CalendarPopupWindow(openLive(), 3);
        Map<Integer, Integer> flags = new HashMap<>();
        // The values sit in bits 16 and up, and -1 sets every bit. Values 1 and 3 give the same
        // colour, while 2 and 4 each give their own. Day 5's -1 gives no mark, and colours has
        // room only for days 1 to 4.
        int[] in = {1 << 16, 2 << 16, 3 << 16, 4 << 16, -1};
        for (int d = 1; d <= in.length; d++) flags.put(d, in[d - 1]);
        pop.setDayFlags(flags, 4, 2026, 12);
        int[] colours = new int[4];
        for (SchemeDate s : pop.calendarView.getSchemeDate()) colours[s.getDay() - 1] = s.getSchemeColor();
        assertEquals("[-211258, -5984, -211258, -1644826]", java.util.Arrays.toString(colours));
        assertEquals(4, pop.calendarView.getSchemeDate().size());
    }

    @Test
    public void fourWayShowsCamerasWithState() {
        app = new AppRunner().start();
        P2PCam a = addCam("Door", "CMKCAM-000000000001-CAMONE", "123456");
        P2PCam b = addCam("Yard", "CMKAPC-000000000004-APCAMA", "bad");
        // b's "bad" password leaves it at status 2, which its cell shows as "Wrong password".
        assertTrue(AppRunner.waitFor(() -> a.isOnline() && b.getStatusCode() == 2));
        // btnWin4 opens CamShow4Activity, where each cell shows the name and then the state.
        app.list.findViewById(R.id.btnWin4).performClick();
        String screen = AppRunner.screen(AppRunner.next(app.list, CamShow4Activity.class));
        assertTrue(screen, screen.contains("Door\nOn line") && screen.contains("Yard\nWrong password"));
    }
}
