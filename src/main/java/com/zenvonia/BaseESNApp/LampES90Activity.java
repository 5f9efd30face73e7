package com.zenvonia.BaseESNApp;

import android.widget.Button;

import com.zenvonia.CBHCAM.R;

/** The ES90 lamp with its motion sensor: the light and its IR LED. */
public class LampES90Activity extends LightMainActivity {

    @Override
    void showExtra(Button btn) {
        btn.setText(stateText(R.string.str_irled, device.devStatus.IRLED_Opened != 0));
    }

    @Override
    void switchExtra() {
        device.setIRLed(device.devStatus.IRLED_Opened == 0 ? 1 : 0);
    }
}
