/*
 * Adapts P2PCamManager's shared cams list for a ListView. It reads the count and items from that
 * list on every call, so rows follow changes to the list whenever the view redraws. Each row shows
 * the name, the status, a snapshot from a file or else the launcher icon, and a debug line when
 * P2PCam.debugMode is set. The four buttons share one click listener that forwards to the
 * CamListListener with the row's camera. The switch, light and LED buttons appear only for devices
 * that support them.
 */
package com.zenvonia.BaseESNApp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;

/**
 * One row per camera of P2PCamManager: snapshot, name, status and, in debug mode, the link data.
 * The row's buttons call the listener.
 */
public class CamListAdapter extends BaseAdapter {

    public interface CamListListener {
        boolean onCamSelected(P2PCam camera);

        boolean onCamToggle(P2PCam camera);

        boolean onCamLightToggle(P2PCam camera);

        boolean onCamLedAction(P2PCam camera);
    }

    private final Context context;
    public CamListListener listener;

    public CamListAdapter(Context context, CamListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return P2PCamManager.getInstance().cams.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions outside the list give null rather than an exception.
        return i >= 0 && i < getCount() ? P2PCamManager.getInstance().cams.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a camera's id changes when cameras before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Recycled rows are reused. Every text, visibility, image and listener is set again below,
        // so nothing from the row's earlier camera remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lstitem_cam, parent, false);
        }
        // The camera is final so the click listener below can capture this row's camera.
        final P2PCam cam = (P2PCam) getItem(i);
        ((TextView) view.findViewById(R.id.lbName)).setText(cam.getName());
        ((TextView) view.findViewById(R.id.lbStatus)).setText(cam.getStatusText());
        TextView debug = (TextView) view.findViewById(R.id.lbDebug);
        debug.setVisibility(P2PCam.debugMode ? View.VISIBLE : View.GONE);
        debug.setText(String.format("%s link:%d type:%d ver:%d", cam.getUid(), cam.getConnMode(),
                cam.getDevType(), cam.getDevVersion()));
        ImageView snapshot = (ImageView) view.findViewById(R.id.imgSnapshot);
        String snapshotPath = cam.getSnapshotPath();
        if (snapshotPath != null) {
            snapshot.setImageBitmap(BitmapFactory.decodeFile(snapshotPath));
        } else {
            snapshot.setImageResource(R.drawable.ic_launcher);
        }

        Button menu = (Button) view.findViewById(R.id.btnMenu);
        Button toggle = (Button) view.findViewById(R.id.btnSwitch);
        Button light = (Button) view.findViewById(R.id.btnLight);
        Button led = (Button) view.findViewById(R.id.btnLed);
        toggle.setVisibility(cam.isPlugDevice() ? View.VISIBLE : View.GONE);
        light.setVisibility(cam.getDevType() == 2 || cam.getDevType() == 4 ? View.VISIBLE : View.GONE);
        led.setVisibility(cam.devStatus.SupportLEDRGBW() || cam.devInfo.isDeviceES90PIR() ? View.VISIBLE : View.GONE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click that is not from the menu, switch or light button falls through to the
                // LED action.
                if (v.getId() == R.id.btnMenu) {
                    listener.onCamSelected(cam);
                } else if (v.getId() == R.id.btnSwitch) {
                    listener.onCamToggle(cam);
                } else if (v.getId() == R.id.btnLight) {
                    listener.onCamLightToggle(cam);
                } else {
                    listener.onCamLedAction(cam);
                }
            }
        };
        menu.setOnClickListener(click);
        toggle.setOnClickListener(click);
        light.setOnClickListener(click);
        led.setOnClickListener(click);
        return view;
    }
}
