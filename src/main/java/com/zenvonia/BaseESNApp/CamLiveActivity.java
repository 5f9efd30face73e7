/*
 * Shows one stored camera's name and status, plus its UID, link mode and status code when
 * debugMode is set. The playback button opens a calendar popup and asks the camera for the records
 * of the month shown. The answer comes back through onCamData, called with a camera id and a data
 * key. That call refreshes the status and then either marks the calendar days or shows the
 * playback text. The static instance lets other code reach the open screen; onCreate sets it and
 * onDestroy clears it.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.CustomPopupWindow.CalendarPopupWindow;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/** The camera's screen (the video is the library's): name, state, debug text and playback calendar. */
public class CamLiveActivity extends Activity implements View.OnClickListener {
    public static boolean debugMode = false;
    static CamLiveActivity instance = null;
    P2PCam cam;
    CalendarPopupWindow calendarPopup = null;
    private TextView statusText, debugText, playbackText;
    private Button playbackButton;

    public static CamLiveActivity getInstance() { return instance; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_cam_live);
        BeanCam bean = (BeanCam) getIntent().getSerializableExtra("cam");
        // The live P2PCam is looked up by the ID of the bean in the cam extra. Its getCamId is the
        // id that onCamData compares against.
        this.cam = P2PCamManager.getInstance().getCamera(bean.getID());
        ((TextView) findViewById(R.id.lbTitle)).setText(cam.getName());
        this.statusText = (TextView) findViewById(R.id.lbStatus);
        this.debugText = (TextView) findViewById(R.id.lbDebug);
        this.playbackText = (TextView) findViewById(R.id.lbPlayback);
        this.playbackButton = (Button) findViewById(R.id.btnPlayback);
        this.playbackButton.setOnClickListener(this);
        debugText.setVisibility(debugMode ? View.VISIBLE : View.GONE);
        showState();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity goes so it is not left attached to a finished
        // window.
        if (calendarPopup != null) calendarPopup.dismiss();
        instance = null;
        super.onDestroy();
    }

    private void showState() {
        statusText.setText(cam.getStatusText());
        debugText.setText(getString(R.string.str_live_debug, cam.getUid(), cam.getLinkMode(), cam.getStatusCode()));
    }

    @Override
    public void onClick(View v) {
        if (v == playbackButton) {
            CalendarPopupWindow.syncEnabled = true;
            calendarPopup = new CalendarPopupWindow(this, 3);
            calendarPopup.setOnDateClickListener(new CalendarPopupWindow.OnDateClickListener() {
                @Override
                public void onDateClick(View title, int year, int month, int day) {
                    calendarPopup.dismiss();
                }
            });
            calendarPopup.showAtAnchor(playbackButton, 3);
            // The records requested are those of the month the calendar opens on.
            loadMonthRecords(calendarPopup.calendarView.getCurYear(), calendarPopup.calendarView.getCurMonth());
        }
    }

    public void loadMonthRecords(int year, int month) {
        cam.requestRecords(year, month);
    }

    public void selectPlaybackDate(Date date) {
        cam.startPlayback(date);
    }

    /** A device report, on the UI thread: "records.yyyy-MM" = "day:flags,...", "playback" = date or "". */
    public void onCamData(int camId, String key) {
        if (camId != cam.getCamId()) return;
        showState();
        String value = cam.getData(key);
        if (key.startsWith("records.") && calendarPopup != null) {
            Map<Integer, Integer> flags = new HashMap<Integer, Integer>();
            for (String item : value.split(",")) {
                String[] f = item.split(":");
                // Entries not of the form day:flags are skipped, and a non-numeric part throws
                // NumberFormatException. Each flag is shifted 16 bits up, so "5:3" maps day 5 to
                // 196608.
                if (f.length == 2) flags.put(Integer.parseInt(f[0]), Integer.parseInt(f[1]) << 16);
            }
            // substring(8) drops the eight characters of "records.", leaving the yyyy-MM part to
            // split at the dash.
            String[] ym = key.substring(8).split("-");
            int year = Integer.parseInt(ym[0]), month = Integer.parseInt(ym[1]);
            // GregorianCalendar counts months from 0, hence month - 1. getActualMaximum gives the
            // month's length, such as 29 for a leap February.
            int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
            calendarPopup.setDayFlags(flags, days, year, month);
        } else if (key.equals("playback")) {
            // An empty value means nothing is playing and shows the no-record text.
            playbackText.setText(value.isEmpty() ? getString(R.string.str_live_norecord)
                    : getString(R.string.str_live_playing, value));
        }
    }
}
