/*
 * Shows a full-screen splash layout, posts message 1 after 50 ms to call startInit on the
 * MainActivity instance, then finishes itself through message 2 three seconds later.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.zenvonia.CBHCAM.R;

public class StartupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startup);
        Message msg = Message.obtain();
        msg.what = 1;
        // Posting with a delay lets onCreate return before startInit runs.
        this.handler.sendMessageDelayed(msg,50);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // MainActivity.getInstance() must not be null here, or this message throws.
                    MainActivity.getInstance().startInit();
                    scheduleFinish();
                    break;
                case 2:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    void scheduleFinish() {
        Message msg = Message.obtain();
        msg.what = 2;
        // Message 2 closes the splash 3000 ms after initialization was started.
        this.handler.sendMessageDelayed(msg, 3000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.startup, menu);
        return true;
    }
}
