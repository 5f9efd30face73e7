/*
 * Starts a LAN device search when created and lists each answering UID once, with its address.
 * Results arrive through onDeviceFound, which code reaches via the static instance. Picking a row
 * adds a new BeanCam with that UID to P2PCamManager and returns the UID as new_uid, unless that
 * UID is already stored.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

import java.util.ArrayList;

/** LAN search: lists the devices that answer; the one picked is added and returned as new_uid. */
public class CamSehActivity extends Activity implements AdapterView.OnItemClickListener {
    static CamSehActivity instance = null;
    public static CamSehActivity getInstance() { return instance; }
    /**
     * uids holds the UIDs in the order the adapter shows them, so one list position indexes both.
     */
    private final ArrayList<String> uids = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_seh);
        this.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView lv = (ListView) findViewById(R.id.lvDevices);
        lv.setAdapter(this.adapter);
        lv.setOnItemClickListener(this);
        instance = this;
        nvcP2PComm.StartSehP2PDeviceStatus();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public void onDeviceFound(String uid, int lanIp) {
        if (!this.uids.contains(uid)) {
            this.uids.add(uid);
            // The row shows the UID and, on a second line, the address decoded low byte first by
            // IpUtils.
            this.adapter.add(uid + "\n" + IpUtils.intToIp(lanIp));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String uid = this.uids.get(position);
        if (P2PCamManager.getInstance().isUidExists(uid, 0)) {
            Toast.makeText(this, R.string.stralm_uid_exists, Toast.LENGTH_SHORT).show();
        } else {
            BeanCam cam = new BeanCam();
            cam.setUID(uid);
            P2PCamManager.getInstance().addCam(cam);
            setResult(RESULT_OK, new Intent().putExtra("new_uid", uid));
            finish();
        }
    }
}
