package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvonia.p2pComm.P2PCamManager;

/**
 * The launcher. It shows the splash, which calls startInit; startInit starts the camera layer and
 * puts the camera list under the splash, so the list is what shows once the splash closes.
 */
public class MainActivity extends Activity {
    private static MainActivity instance = null;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        startActivity(new Intent(this, StartupActivity.class));
    }

    public void startInit() {
        P2PCamManager.getInstance().start(this);
        startActivity(new Intent(this, CamListActivity.class));
        startActivity(new Intent(this, StartupActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /** Back on the camera list leaves the app. */
    public void onBackKeyDown() {
        CamListActivity list = CamListActivity.getInstance();
        if (list != null) {
            list.finish();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
