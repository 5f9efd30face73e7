/*
 * Shows a fixed list of four functions for one camera and, below it, a second list that shows
 * either the device's users or its 433M sensors. The two schedule entries open PulgSchActivity
 * with a schedule type. The other two ask the device for fresh info and swap the adapter of the
 * lower list. A daemon timer posts a message each second to a main-thread handler, which redraws
 * whichever adapter is set, and onDestroy cancels the timer.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** A camera's functions: device schedule, alarm clock, and its users or 433M sensors in the lower list. */
public class CamConfigFunActivity extends Activity {
    /**
     * funNames and funIcons are parallel arrays, and a row's position is the index passed to
     * onFunClicked. Both arrays must keep the same length and order as the branches there.
     */
    static final int[] funNames = {R.string.str_DevSch, R.string.str_fun_AlarmClock, R.string.str_fun_users, R.string.str_fun_433m};
    static final int[] funIcons = {R.drawable.fun_sch, R.drawable.fun_sch, R.drawable.usr_admin, R.drawable.fun_433m};
    private BeanCam cam = null;
    private P2PCam device = null;
    private ListView funList;
    private ListView itemList;
    private UserAdapter userAdapter;
    private SensorAdapter sensorAdapter;
    private Timer refreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_config_fun);
        cam = (BeanCam) this.getIntent().getSerializableExtra("cam");
        // The live P2PCam is looked up by the bean's ID, and both adapters are built on that one
        // object.
        device = P2PCamManager.getInstance().getCam(cam.getID());
        this.userAdapter = new UserAdapter(this, device);
        this.sensorAdapter = new SensorAdapter(this, device);
        ((TextView) findViewById(R.id.lbTitle)).setText(String.format("%s[%s]", getString(R.string.str_advance), cam.getName()));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < funNames.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("img", funIcons[i]);
            item.put("name", getString(funNames[i]));
            items.add(item);
        }
        funList = (ListView) findViewById(R.id.lstFun);
        // SimpleAdapter binds each map's img and name keys to the row's image and label, pairing
        // the two arrays by position.
        funList.setAdapter(new SimpleAdapter(this, items, R.layout.lstitem_funitem,
                new String[]{"img", "name"}, new int[]{R.id.imgLogo, R.id.lbItemName}));
        funList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFunClicked(position);
            }
        });
        itemList = (ListView) findViewById(R.id.lstItem);
        // Users and sensors change on the device (learning), so the lower list is redrawn every second.
        refreshTimer = new Timer(true);
        // The first run comes one second after creation, then one each second after that. The
        // timer thread only posts a message, because views must be touched on the main thread.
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
            // The lower list has no adapter until a function is picked, so ticks before that do
            // nothing.
            if (msg.what == 1 && itemList.getAdapter() != null) {
                ((BaseAdapter) itemList.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    /** 0 device schedule (type 1), 1 alarm clock (type 3), 2 users, 3 sensors. */
    void onFunClicked(int idx) {
        if (idx < 2) {
            Intent intent = new Intent(this, PulgSchActivity.class);
            intent.putExtra("cam", cam);
            intent.putExtra("schType", idx == 0 ? 1 : 3);
            startActivity(intent);
        } else {
            // Asks the device again for its users, sensors and learning state.
            device.requestDevInfo();
            itemList.setAdapter(idx == 2 ? userAdapter : sensorAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        refreshTimer.cancel();
        super.onDestroy();
    }
}
