/*
 * Shows one plug's on/off state and lets the user flip it or open its schedule screen. onCreate
 * finds the live P2PCam through the ID of the BeanCam passed in the "cam" extra, then publishes
 * itself in the static instance so other code can call refreshStatus when the device reports;
 * onDestroy clears that handle. A tap on the switch sends the inverse of the last reported state,
 * and the label changes only when refreshStatus runs after the report.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;

/** A plug: its on/off state, the switch and the way to its schedule. */
public class PlugMacinActivity extends Activity implements View.OnClickListener {
    /**
     * Read through getInstance; set only at the end of onCreate and cleared in onDestroy, so it is
     * null while no plug screen is alive.
     */
    static PlugMacinActivity instance = null;
    private BeanCam cam;
    private P2PCam device;
    private TextView stateView;
    private View switchButton;

    public static PlugMacinActivity getInstance() { return instance; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plug_main);
        this.cam = (BeanCam) getIntent().getSerializableExtra("cam");
        // The state shown is read from the manager's object, the one whose onData keeps devStatus
        // current.
        this.device = P2PCamManager.getInstance().getCam(cam.getID());
        ((TextView) findViewById(R.id.lbTitle)).setText(device.getName());
        this.stateView = (TextView) findViewById(R.id.lbState);
        this.switchButton = findViewById(R.id.btnSwitch);
        this.switchButton.setOnClickListener(this);
        findViewById(R.id.btnSch).setOnClickListener(this);
        instance = this;
        refreshStatus(cam.getID());
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /** Redraws the state when the report is for this plug. */
    public void refreshStatus(int camId) {
        // Callers may pass any camera's ID; reports for other devices are ignored here.
        if (camId == device.getCamId()) {
            stateView.setText(device.isSwitchOn() ? R.string.str_plug_on : R.string.str_plug_off);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == switchButton) {
            // The device reports the new value; CamListActivity's message 1 redraws it.
            if (!device.setSwitchOn(!device.isSwitchOn())) {
                Toast.makeText(this, R.string.str_oper_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(this, PulgSchActivity.class);
            intent.putExtra("cam", cam);
            // Type 1 is the device schedule list, as P2PCam keeps its lists by type.
            intent.putExtra("schType", 1);
            // The same value that P2PDataSchItem uses as its default Color.
            intent.putExtra("rgbclr", 0xffffff);
            startActivity(intent);
        }
    }
}
