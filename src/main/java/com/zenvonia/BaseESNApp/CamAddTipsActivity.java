package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvonia.CBHCAM.R;

/** The add button's screen: set up a camera's Wi-Fi, or add the camera whose AP the phone joins. */
public class CamAddTipsActivity extends Activity implements View.OnClickListener {
    static CamAddTipsActivity instance = null;
    public static CamAddTipsActivity getInstance() { return instance; }
    private View addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_add);
        findViewById(R.id.btnCfgWifi).setOnClickListener(this);
        this.addButton = findViewById(R.id.btnAddCam);
        this.addButton.setOnClickListener(this);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both Wi-Fi screens finish this one when they are done.
        startActivity(new Intent(this, WIFISetupActivity.class).putExtra("is_add_ap", v == this.addButton));
    }
}
