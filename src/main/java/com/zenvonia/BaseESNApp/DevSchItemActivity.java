/*
 * Edits one entry, chosen by the idx extra, of the device's schedule list for type schType. On
 * creation it shows a blank entry, then the stored one if idx is in range. reloadSchedule can be
 * called again through the static instance to show newer device data. Saving builds a fresh entry
 * from the pickers and day boxes and appends it to, or replaces it in, the list that getSchedule
 * returns. It then asks the device to commit that type, and on failure calls abortPending and
 * stays open.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.P2PDataSchItem;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.List;

/** Edits one schedule entry (idx -1: a new one) and commits the list; result 1 when sent. */
public class DevSchItemActivity extends Activity implements View.OnClickListener {
    static DevSchItemActivity instance = null;
    private P2PCam device;
    private int rgbColor, idx, schType;
    private TimePicker startPicker, endPicker;
    private CheckBox actionBox;
    private CheckBox[] dayBoxes = new CheckBox[7];

    public static DevSchItemActivity getInstance() { return instance; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sch_item);
        BeanCam cam = (BeanCam) getIntent().getSerializableExtra("cam");
        this.device = P2PCamManager.getInstance().getCam(cam.getID());
        // The rgbclr extra, 0xffffff by default, becomes the entry's Color on save.
        this.rgbColor = getIntent().getIntExtra("rgbclr", 0xffffff);
        this.idx = getIntent().getIntExtra("idx", -1);
        this.schType = getIntent().getIntExtra("schType", 1);
        this.startPicker = (TimePicker) findViewById(R.id.tpStart);
        this.endPicker = (TimePicker) findViewById(R.id.tpEnd);
        this.startPicker.setIs24HourView(true);
        this.endPicker.setIs24HourView(true);
        this.actionBox = (CheckBox) findViewById(R.id.cbAction);
        LinearLayout days = (LinearLayout) findViewById(R.id.llDays);
        String[] names = getResources().getStringArray(R.array.arr_week_days);
        for (int d = 0; d < 7; d++) {
            dayBoxes[d] = new CheckBox(this);
            dayBoxes[d].setText(names[d]);
            days.addView(dayBoxes[d]);
        }
        findViewById(R.id.btnSave).setOnClickListener(this);
        // A blank entry is shown first so the form is filled even when idx is -1 or past the end
        // of the list.
        showItem(new P2PDataSchItem());
        reloadSchedule();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /** Shows the entry at idx as the device last reported it. */
    public void reloadSchedule() {
        List<P2PDataSchItem> items = device.getSchedule(schType);
        if (idx >= 0 && idx < items.size()) {
            showItem(items.get(idx));
        }
    }

    void showItem(P2PDataSchItem it) {
        // Times are minutes after midnight, so 570 shows as 9:30.
        startPicker.setCurrentHour(it.StartTime / 60);
        startPicker.setCurrentMinute(it.StartTime % 60);
        endPicker.setCurrentHour(it.EndTime / 60);
        endPicker.setCurrentMinute(it.EndTime % 60);
        for (int d = 0; d < 7; d++) {
            // Bit d of WeekDays drives box d; a value of 5 ticks boxes 0 and 2.
            dayBoxes[d].setChecked((it.WeekDays >> d & 1) != 0);
        }
        actionBox.setChecked(it.Action != 0);
    }

    @Override
    public void onClick(View v) {
        List<P2PDataSchItem> items = device.getSchedule(schType);
        P2PDataSchItem it = new P2PDataSchItem();
        // A new entry gets SchType 0 and an edited one keeps its stored type. items.get throws if
        // idx is past the end of the list.
        it.SchType = idx < 0 ? 0 : items.get(idx).SchType;
        it.StartTime = startPicker.getCurrentHour() * 60 + startPicker.getCurrentMinute();
        it.EndTime = endPicker.getCurrentHour() * 60 + endPicker.getCurrentMinute();
        it.WeekDays = 0;
        for (int d = 0; d < 7; d++) {
            // With boxes 0 and 2 ticked, WeekDays ends as 1 | 4 = 5.
            it.WeekDays |= dayBoxes[d].isChecked() ? 1 << d : 0;
        }
        it.Action = actionBox.isChecked() ? 1 : 0;
        it.Color = rgbColor;
        if (idx < 0) {
            items.add(it);
        } else {
            items.set(idx, it);
        }
        if (device.commitSchedule(schType)) {
            setResult(1);
            finish();
        } else {
            device.abortPending();
            Toast.makeText(this, R.string.str_oper_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
