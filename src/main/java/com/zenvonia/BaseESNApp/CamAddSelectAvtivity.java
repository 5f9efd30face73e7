/*
 * Reuses the add layout and relabels its second button. That button opens CamDetailActivity with
 * an empty BeanCam so a UID can be typed in. The other button opens CamAddTipsActivity for Wi-Fi
 * setup.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.bean.BeanCam;

/** KEEKOON's add choice: the Wi-Fi setup, or a new camera typed in by its UID. */
public class CamAddSelectAvtivity extends Activity implements View.OnClickListener {
    private Button uidButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_add);
        findViewById(R.id.btnCfgWifi).setOnClickListener(this);
        this.uidButton = (Button) findViewById(R.id.btnAddCam);
        this.uidButton.setText(R.string.str_add_uid);
        this.uidButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.uidButton) {
            startActivity(new Intent(this, CamDetailActivity.class).putExtra("cam", new BeanCam()));
        } else {
            startActivity(new Intent(this, CamAddTipsActivity.class));
        }
        // This screen closes after either choice, so going back from the next screen skips it.
        finish();
    }
}
