/*
 * Shows one device's light state and a second switch, both read each second from the P2PCam that
 * P2PCamManager holds. A daemon timer posts to a main-thread handler that calls showStatus.
 * showStatus labels the light button and hands the other button to showExtra. showExtra and
 * switchExtra are the overridable pair for that second button. Here it shows and flips the relay,
 * and is hidden when the device reports no relay support.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.Timer;
import java.util.TimerTask;

/** A light: its name, the light and a second switch (here the relay), each button showing its state. */
public class LightMainActivity extends Activity implements View.OnClickListener {
    /**
     * These fields are package-private so subclasses can use the device in their showExtra and
     * switchExtra.
     */
    BeanCam cam = null;
    P2PCam device = null;
    private TextView titleView;
    private Button lightButton;
    private Button extraButton;
    private Timer refreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_light_main);
        cam = (BeanCam) this.getIntent().getSerializableExtra("cam");
        device = P2PCamManager.getInstance().getCam(cam.getID());
        this.titleView = (TextView) findViewById(R.id.lbTitle);
        this.lightButton = (Button) findViewById(R.id.btnLight);
        this.extraButton = (Button) findViewById(R.id.btnExtra);
        this.titleView.setText(cam.getName());
        this.lightButton.setOnClickListener(this);
        this.extraButton.setOnClickListener(this);
        showStatus();
        // The manager keeps P2PCam up to date, so the screen reads it again every second.
        refreshTimer = new Timer(true);
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showStatus();
            }
        }
    };

    String stateText(int nameId, boolean on) {
        // The label is the name string, a colon and the on or off string.
        return String.format("%s: %s", getString(nameId), getString(on ? R.string.str_on : R.string.str_off));
    }

    void showStatus() {
        this.lightButton.setText(stateText(R.string.str_light, device.devStatus.LightOn != 0));
        showExtra(this.extraButton);
    }

    void showExtra(Button btn) {
        btn.setVisibility(device.devStatus.SupportRelay() ? View.VISIBLE : View.GONE);
        btn.setText(stateText(R.string.str_relay, device.devStatus.isRelayON()));
    }

    void switchExtra() {
        // The command is the opposite of the reported state: 0 when the relay is on, 1 when it is
        // off. The label changes at a later tick, once devStatus reports the new state.
        device.setRelay(device.devStatus.isRelayON() ? 0 : 1);
    }

    @Override
    public void onClick(View view) {
        if (view == this.lightButton) {
            // The label is not updated here; a later timer tick shows the new state.
            device.toggleLight();
        } else {
            switchExtra();
        }
    }

    @Override
    protected void onDestroy() {
        refreshTimer.cancel();
        super.onDestroy();
    }
}
