/*
 * Shows the stored cameras in a list and turns taps, long presses and adapter callbacks into
 * actions on the chosen camera: opening live video, a plug or light screen, the per-camera menu,
 * or a password dialog. Callbacks from the P2P layer (snapshots, status changes, clock alarms,
 * auto-add messages) are posted to one Handler as message codes 1 to 7, so list refreshes and
 * dialogs run on the thread that owns that Handler. The field selectedCam is shared by the click
 * handlers, the menu and the handler, so it must be set before showCamMenu, openCamera or
 * openLightSettings run. Switching the alarm sends the new setting and then polls it through
 * message 4 behind a progress dialog until the level changes or the retries run out. A static
 * instance, set in onCreate and cleared in onDestroy, lets other screens reach this activity.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanSysCfg;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardHelper;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.util.TimeZone;

/**
 * Acts as its own click listener for the header views and as the adapter's listener, so row
 * buttons call back into onCamSelected, onCamToggle, onCamLightToggle and onCamLedAction.
 */
public class CamListActivity extends Activity implements View.OnClickListener, CamListAdapter.CamListListener {

    public CamListAdapter adapter;
    private ImageButton addButton = null, sehButton = null, win4Button = null;
    private ImageView logoView = null;
    private ListView funList = null;
    private String newUid;
    /**
     * Filled lazily by addDevice from P2PCamManager.getInstance(); the other methods call
     * getInstance() directly.
     */
    private P2PCamManager cameraManager;
    Toast toast = null;
    /**
     * The camera the current action targets; set by item clicks, long presses and adapter
     * callbacks, and set to null after it is deleted from the menu.
     */
    private P2PCam selectedCam = null;
    private ProgressDialog progressDialog = null;
    private BeanCam pendingCam = null;
    private SDCardTool sdCardTool;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance() returns null whenever no list
     * screen exists.
     */
    private static CamListActivity instance = null;
    /**
     * Counts logo taps towards the three-tap debug switch; there is no time window, so taps spread
     * over any span still add up.
     */
    private int logoClickCount = 0;
    private int titleTapCount = 0;
    /**
     * Time of the previous title tap in ms; reset to 0 after a switch so the next tap always
     * starts a new series.
     */
    private long lastTitleTapTime = 0L;
    private TextView titleText;
    private AppCustomize appCustomize = null;
    /**
     * Set once the status poll has run for the UID reported by the search screen, so
     * onCamStatusChanged starts it at most once per activity.
     */
    private boolean statusUpdated = false;
    /**
     * Only written by pollStatus, which makes the first poll request device info and the next one
     * read it.
     */
    private int pollRetryCount = 0;
    private P2PCam statusCam = null;
    /**
     * Holds the alarm level the camera had before the menu toggled it (1 when it was on, 0 when
     * off), so the check loop treats any different level as success.
     */
    private int alarmTargetState = 0;
    /**
     * pollTick counts checks since the setting was last resent; pollRetries counts checks since
     * showProgress and caps the loop at 15.
     */
    int pollTick = 0;
    int pollRetries = 0;
    private boolean alarmPending = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * message below runs there and may touch views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    saveSnapshot(msg);
                    break;
                case 3:
                    pollStatus();
                    break;
                // Alarm check loop started by showProgress. It reads the camera's current level
                // and compares it with the level from before the toggle.
                case 4:
                    selectedCam.updateAlarmState();
                    int alarmState = selectedCam.alarmCfg.MoveDetLevel;
                    if (alarmState != alarmTargetState) {
                        String status = getString(R.string.str_Succeed);
                        if (alarmState == 0) {
                            showToast(getString(R.string.str_TurnOffAlarm) + status);
                        } else {
                            showToast(getString(R.string.str_TurnOnAlarm) + status);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } else {
                        // Worked timing: showProgress waits 2 s for the first check, then each
                        // unchanged check waits 1 s more, so with pollRetries going 0 to 14 the
                        // sixteenth check, about 17 s after the toggle, reports failure.
                        if (pollRetries < 15) {
                            // Resend the alarm setting every few checks while the state has not changed yet
                            if (pollTick > 3) {
                                selectedCam.sendAlarmCfg();
                                selectedCam.updateAlarmState();
                                alarmPending = true;
                                pollTick = 0;
                            } else {
                                ++pollTick;
                            }
                            ++pollRetries;
                            scheduleAlarmCheck(1);
                        } else {
                            pollRetries = 0;
                            String status = getString(R.string.str_Fail);
                            status += ("," + getString(R.string.str_Retry));
                            if (alarmState == 0) {
                                showToast(getString(R.string.str_TurnOnAlarm) + status);
                            } else {
                                showToast(getString(R.string.str_TurnOffAlarm) + status);
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                    break;
                case 6:
                    showClockAlarm(msg.arg1);
                    break;
                // Status refresh: a camera in obj first applies its own update; arg1 is forwarded
                // to the plug screen if one is open so it can refresh too.
                case 1:
                    if (msg.obj != null) {
                        P2PCam cam = (P2PCam) msg.obj;
                        cam.onStatusUpdated();
                    }

                    adapter.notifyDataSetChanged();
                    PlugMacinActivity act = PlugMacinActivity.getInstance();
                    if (act != null) {
                        act.refreshStatus(msg.arg1);
                    }
                    break;
                // Auto-add request posted by onCamMessage, with the UID text in obj.
                case 5:
                    String sUid = (String) msg.obj;
                    addDevice(sUid);
                    break;
                // Posted when the live screen returns, to take the selected camera out of live
                // mode.
                case 7:
                    if (selectedCam != null) {
                        selectedCam.setLiveMode(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by every progress dialog; cancelling only dismisses the dialog, so the alarm check
     * messages already posted keep running.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Returns null before onCreate and after onDestroy, so callers must check the result.
     */
    public static CamListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because the window features are fixed once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_cam_list);

        sdCardTool = new SDCardTool(this);
        if (!sdCardTool.isSDCardReady()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.stralm_NoSDCard), Toast.LENGTH_LONG).show();
        }

        // Built before initViews because initViews attaches it to the list and sets its listener.
        adapter = new CamListAdapter(getApplicationContext(), this);
        appCustomize = AppCustomize.getInstance(this);
        initViews();
        instance = this;
        logoClickCount = 0;

        SDCardHelper.getInstance().init(this, sdCardTool);
    }

    /**
     * Accepts two UID layouts. Worked example: "ABCDEF-123456789012-ABCDEF" has 26 chars and parts
     * of 6, 12 and 6 chars, so it passes; "ABCD-123456789012-ABCDEF" has only 24 chars and, not
     * being 15 long either, fails.
     */
    private boolean isValidUid(String strUid) {
        if (strUid.length() > 25) {
            String[] strArray = strUid.split("-");
            if (strArray == null || strArray.length < 3) {
                return false;
            }

            if (!(strArray[0].length() > 3 && strArray[1].length() == 12
                    && strArray[2].length() == 6)) {
                return false;
            }
        } else {
            // Short form: exactly 15 chars split on underscores into at least three parts with
            // "ZGCS" first, e.g. "ZGCS_1234_56789" (4+1+4+1+5 = 15).
            if (strUid.length() == 15) {
                String[] strArray = strUid.split("_");
                if (strArray == null || strArray.length < 3) {
                    return false;
                }

                if (!(strArray[0].length() > 3 && strArray[0].equals("ZGCS"))) {
                    return false;
                }
            } else
                return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Back is handed to MainActivity when it exists and then reported as consumed (true); other
     * keys and a missing MainActivity fall back to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDonw", "Cam list");
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity mact = MainActivity.getInstance();
            Log.i("onKeyDonw", "Cam list....mact.Null:" + Boolean.toString(mact == null));
            if (mact != null) {
                mact.onBackKeyDown();
            } else {
                bRet = super.onKeyDown(keyCode, event);
            }
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    /**
     * Saves a camera only when the UID passes isValidUid and is not yet stored; otherwise nothing
     * is saved and no toast is shown.
     */
    public void addDevice(String strUid) {
        if (null == cameraManager) {
            cameraManager = P2PCamManager.getInstance();
        }

        // A fresh bean each time, so a rejected UID leaves nothing behind from an earlier add.
        pendingCam = new BeanCam();

        if (setPendingUid(strUid)) {
            cameraManager.saveCamera(pendingCam);
            adapter.notifyDataSetChanged();
            showToast(getString(R.string.str_NewDeviceAdded) + strUid);
        }
    }

    /**
     * Checks the format first, then asks the manager whether the UID exists, passing the fresh
     * bean's ID; the UID is written to pendingCam only when both checks pass.
     */
    private boolean setPendingUid(String strUid) {
        boolean bRet = false;
        if (isValidUid(strUid)) {
            if (!cameraManager.isUidExists(strUid, pendingCam.getID())) {
                pendingCam.setUID(strUid);
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Posts a status refresh with no camera, so only the list redraws and the plug screen gets
     * arg1 = 0.
     */
    public void postStatusUpdate() {
        Log.i("CheckStatus", "List...PostUpdateDevStatusMsg.");
        sendUpdate(0, null);
    }

    /**
     * mSec is a delay in ms; 0 sends at once. A non-null cam has onStatusUpdated called before the
     * list redraws.
     */
    public void sendUpdate(int mSec, P2PCam cam) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = cam;

        if (mSec == 0) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, mSec);
        }
    }

    /**
     * Hands the camera bean and its current password to the password screen; selectedCam must be
     * set.
     */
    void startAccPwdSetup() {
        Intent intent = new Intent(this, CAmCfgSetAccPwdActivity.class);
        intent.putExtra("cam", selectedCam.camBean);
        intent.putExtra("curr_pwd", selectedCam.camBean.getPwd());

        startActivity(intent);
    }

    /**
     * Two-step poll: the first call requests device info and posts message 3 to run again after 1
     * s; that second call refreshes the info and redraws the list.
     */
    private void pollStatus() {
        if (null != statusCam && statusCam.isOnline()) {
            // pollRetryCount is not reset in this class, so the request and 1 s wait happen only
            // on the first poll.
            if (pollRetryCount < 1) {
                statusCam.requestDevInfo();
                ++pollRetryCount;

                Message msg = Message.obtain();
                msg.what = 3;
                handler.sendMessageDelayed(msg, 1000);
            } else {
                statusCam.refreshDevInfo();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the user to change the password before opening the camera; "Change" leads to the
     * password screen.
     */
    void showPwdChangeDialog() {
        if (selectedCam != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.str_ChangedPwdTips));
            alertDialog.setTitle(selectedCam.getName());
            alertDialog.setPositiveButton(getString(R.string.str_Change), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAccPwdSetup();
                }

            });

            // "Skip" is offered only when the forced change is off or the UID is shorter than 18
            // chars; otherwise the only way on is changing the password or cancelling the dialog.
            if (!appCustomize.isForcePwdChange()
                    || selectedCam.camBean.getUID().length() < 18) {
                alertDialog.setNegativeButton(getString(R.string.str_Skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openCamera();
                    }
                });
            }

            AlertDialog dlg = alertDialog.create();
            dlg.show();
        }

    }

    /**
     * Chooses the screen by device kind, tested in this order: menu-only, plug, light, non-video
     * (menu); only video devices reach the live branch.
     */
    void openCamera() {
        if (selectedCam.isMenuOnlyDevice()) {
            showCamMenu();
        } else if (selectedCam.isPlugDevice()) {
            Intent intent = new Intent(CamListActivity.this, PlugMacinActivity.class);
            intent.putExtra("cam", selectedCam.getBean());
            startActivity(intent);
        } else if (selectedCam.isLightDevice()) {
            openLightSettings();
        } else if (!selectedCam.isVideoDevice()) {
            showCamMenu();
        } else {
            // A link mode below 1 means there is no usable link, so the connection is closed and
            // live video is not attempted.
            if (selectedCam.getLinkMode() >= 1) {
                selectedCam.prepareLive();
                boolean bAudio = selectedCam.camBean.isDevAudioRecEnabled();

                // Audio is requested only when the bean has audio recording on; if the media
                // request fails the connection is closed so it is not left half open.
                if (!selectedCam.requestMedia(true, bAudio)) {
                    showToast(getResources().getString(R.string.stralm_RequMediaErr));
                    selectedCam.closeConnection();
                } else {
                    selectedCam.startLive();
                    Intent intent = new Intent(CamListActivity.this, CamLiveActivity.class);
                    intent.putExtra("cam", selectedCam.getBean());
                    // Request code 1 makes onActivityResult post message 7, which ends live mode
                    // when the live screen returns.
                    this.startActivityForResult(intent, 1);
                }
            } else {
                showToast(getResources().getString(R.string.stralm_network_timeout));
                selectedCam.closeConnection();
            }
        }
    }

    /**
     * Finds the header views, makes this activity their click listener, binds the adapter and
     * installs the tap and long-press handlers.
     */
    void initViews() {
        addButton = (ImageButton) findViewById(R.id.btnAdd);
        sehButton = (ImageButton) findViewById(R.id.btnSeh);
        win4Button = (ImageButton) findViewById(R.id.btnWin4);
        funList = (ListView) findViewById(R.id.lstFun);
        logoView = (ImageView)findViewById(R.id.imgLogo);
        titleText = (TextView)findViewById(R.id.lbTitle);


        addButton.setOnClickListener(this);
        sehButton.setOnClickListener(this);
        win4Button.setOnClickListener(this);
        logoView.setOnClickListener(this);
        titleText.setOnClickListener(this);

        funList.setAdapter(adapter);

        adapter.listener = this;

        funList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The clicked row's camera becomes selectedCam, so dialogs opened from here act on
                // it.
                selectedCam = (P2PCam) adapter.getItem(index);

                if (selectedCam != null) {
                    if (selectedCam.isOnline()) {
                        // Online but with connection mode below 1 is treated as a network timeout:
                        // the user is told and the connection is closed.
                        if (selectedCam.getConnMode() < 1) {
                            showToast(getResources().getString(R.string.stralm_network_timeout));
                            selectedCam.closeConnection();
                            return;
                        }

                        // Cameras still using the default password are asked to change it first
                        if (selectedCam.camBean.getPwd().compareTo("8888") == 0) {
                            showPwdChangeDialog();
                        } else {
                            openCamera();
                        }

                    } else {
                        // For offline status code 2 the user can enter a new password; OK saves it
                        // to the bean through the manager, and other offline states just show
                        // their status text.
                        if (selectedCam.getStatusCode() == 2) {
                            LayoutInflater inflater = LayoutInflater.from(instance);
                            View vw = inflater.inflate(R.layout.dialog_pwd_correct, null);
                            vw.findFocus();
                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                            builder.setCancelable(true);
                            builder.setTitle(getString(R.string.str_pwd_correct));

                            builder.setView(vw);
                            final EditText pwdEdit = (EditText) vw.findViewById(R.id.etPwd);
                            builder.setPositiveButton(getString(R.string.str_OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            selectedCam.camBean.setPwd(pwdEdit.getText().toString());
                                            P2PCamManager.getInstance().saveCamera(selectedCam.camBean);
                                        }
                                    });

                            builder.setNegativeButton(getString(R.string.str_Cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            AlertDialog dlg = builder.create();
                            dlg.show();
                        } else {
                            showToast(selectedCam.getStatusText());
                        }
                    }
                }
            }

        });

        bindLongClick();

    }

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it.
     */
    void showToast(String strMsg) {
        if (null == toast) {
            toast = Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(strMsg);
        }

        toast.show();
    }

    /**
     * Builds the per-camera menu. Entries always keep the order alarm, edit, delete, reconnect,
     * advanced, light, relay, and their number depends on the device version, LED/ES90PIR support,
     * relay support and whether the alarm switch is enabled.
     */
    void showCamMenu() {
        if (selectedCam != null) {
            String[] mItems;
            String cbSet = "";
            // When the camera is online its alarm config is loaded and sent first, so the alarm
            // label reflects the current state: "turn off" if the alarm is on.
            if (appCustomize.isAlarmSwitchEnabled()) {
                cbSet = getString(R.string.str_TurnOnAlarm);
                if (selectedCam.isOnline()) {
                    selectedCam.loadAlarmCfg();
                    selectedCam.sendAlarmCfg();
                    alarmPending = false;
                    if (selectedCam.isAlarmOn()) {
                        cbSet = getString(R.string.str_TurnOffAlarm);
                    }
                }
            }

            String cbMod = getResources().getString(R.string.str_EditCamera);
            String cbDel = getResources().getString(R.string.str_DelCamera);
            String cbRecnt = getResources().getString(R.string.str_ReCnnt);
            String cbCfg = getResources().getString(R.string.str_advance);
            String cbLed = getResources().getString(R.string.str_LightCtrl);
            String mRelayOff = getResources().getString(R.string.str_RelayOff);
            String mRelayOn = getResources().getString(R.string.str_RelayOn);


            // Version below 2 gets only edit, delete and reconnect (plus alarm); devices without
            // RGBW LED and not ES90PIR add advanced; the rest add light control and, with relay
            // support, a relay entry.
            if (selectedCam.getDevVersion() < 2) {
                if (appCustomize.isAlarmSwitchEnabled()) {
                    mItems = new String[]{cbSet, cbMod, cbDel, cbRecnt};
                } else {
                    mItems = new String[]{cbMod, cbDel, cbRecnt};
                }
            } else if (!selectedCam.devStatus.SupportLEDRGBW() && !selectedCam.devInfo.isDeviceES90PIR()) {
                if (appCustomize.isAlarmSwitchEnabled()) {
                    mItems = new String[]{cbSet, cbMod, cbDel, cbRecnt, cbCfg};
                } else {
                    mItems = new String[]{cbMod, cbDel, cbRecnt, cbCfg};
                }
            } else {
                // The relay label offers the opposite of the current state: a relay that is on
                // shows "relay off".
                if (selectedCam.devStatus.SupportRelay()) {
                    String ledsw = selectedCam.devStatus.isRelayON() ?
                            mRelayOff : mRelayOn;
                    if (appCustomize.isAlarmSwitchEnabled()) {
                        mItems = new String[]{cbSet, cbMod, cbDel, cbRecnt, cbCfg, cbLed, ledsw};
                    } else {
                        mItems = new String[]{cbMod, cbDel, cbRecnt, cbCfg, cbLed, ledsw};
                    }
                } else {
                    if (appCustomize.isAlarmSwitchEnabled()) {
                        mItems = new String[]{cbSet, cbMod, cbDel, cbRecnt, cbCfg, cbLed};
                    } else {
                        mItems = new String[]{cbMod, cbDel, cbRecnt, cbCfg, cbLed};
                    }
                }
            }


            AlertDialog.Builder menuDlg = new AlertDialog.Builder(this);
            menuDlg.setTitle(selectedCam.getName());
            // The tapped position is mapped back to the full entry order. Worked example: with the
            // alarm switch disabled, tapping "Delete" at position 1 becomes item 2.
            menuDlg.setItems(mItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (selectedCam != null) {
                        // Without the alarm entry the remaining items shift by one
                        if (!appCustomize.isAlarmSwitchEnabled()) {
                            ++item;
                        }
                        // Item 0 flips the alarm and records the old level in alarmTargetState;
                        // showProgress, and so the check loop, starts only when sendAlarmCfg
                        // reports success.
                        if (item == 0) {
                            if (!selectedCam.isOnline()) {
                                showToast(selectedCam.getStatusText());
                                return;
                            }
                            String cbSet = "";
                            if (selectedCam.isAlarmOn()) {
                                alarmTargetState = 1;
                                cbSet = getString(R.string.str_TurnOffAlarm);
                            } else {
                                alarmTargetState = 0;
                                cbSet = getString(R.string.str_TurnOnAlarm);
                            }
                            cbSet += "......";
                            selectedCam.setAlarmOn(!selectedCam.isAlarmOn());
                            if (selectedCam.sendAlarmCfg()) {
                                alarmPending = true;
                                showProgress(cbSet);
                            }
                        } else if (item == 1) {
                            Intent intent = new Intent(CamListActivity.this, CamDetailActivity.class);
                            intent.putExtra("cam", selectedCam.getBean());
                            intent.putExtra("start_from", "start_from_list");
                            CamListActivity.this.startActivityForResult(intent, 0);
                        } else if (item == 2) {
                            P2PCamManager.getInstance().removeCamera(selectedCam);
                            // Cleared so later menu actions and messages do not act on the removed
                            // camera; its pending alarm checks end with it.
                            selectedCam = null;
                            handler.removeMessages(4);
                            progressDialog = null;
                            adapter.notifyDataSetChanged();
                        } else if (item == 3) {
                            // Reconnect needs no online check, so it also works for cameras that
                            // are offline.
                            selectedCam.reconnect();
                        } else if (item == 4) {
                            if (!selectedCam.isOnline()) {
                                showToast(getResources().getString(R.string.stralm_CameraOffLine));
                                return;
                            }

                            // Advanced settings need the camera online and device version 2 or
                            // higher; otherwise a toast explains and nothing opens.
                            if (selectedCam.getDevVersion() < 2) {
                                showToast(getResources().getString(R.string.str_camNotSupport));
                                return;
                            }

                            openCamConfigFromList();
                        } else if (item == 5) {
                            if (selectedCam.devStatus.SupportLEDRGBW() || selectedCam.devInfo.isDeviceES90PIR()) {
                                openLightSettings();
                            }
                        } else if (item == 6) {
                            // Sends the opposite of the current relay state, 1 to switch on and 0
                            // to switch off.
                            boolean bRelayON = !selectedCam.devStatus.isRelayON();
                            selectedCam.setRelay(bRelayON ? 1 : 0);
                        }
                    }
                }
            });

            menuDlg.setNegativeButton(getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            menuDlg.show();
        }
    }

    /**
     * Refreshes the device info and then opens the ES90PIR lamp screen for that device type, or
     * the general light screen otherwise; selectedCam must be set.
     */
    void openLightSettings() {
        selectedCam.refreshDevInfo();
        Intent intent = null;
        if (selectedCam.devInfo.isDeviceES90PIR()) {
            intent = new Intent(CamListActivity.this, LampES90Activity.class);
        } else {
            intent = new Intent(CamListActivity.this, LightMainActivity.class);
        }
        intent.putExtra("cam", selectedCam.getBean());
        startActivity(intent);
    }

    /**
     * Long press opens the menu for the pressed row.
     */
    void bindLongClick() {
        funList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, int index, long arg3) {
                selectedCam = (P2PCam) adapter.getItem(index);
                showCamMenu();

                // Returning true consumes the long press, so the list does not also deliver a
                // normal item click.
                return true;
            }

        });
    }

    /**
     * Only one progress dialog exists at a time, and the alarm check starts only when the dialog
     * is created, with its count of checks from 0, so repeated calls do not start parallel check
     * loops.
     */
    void showProgress(String txt) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", txt, false, true, cancelListener);
            pollRetries = 0;
            scheduleAlarmCheck(0);
        }
    }

    /**
     * A positive delay posts the check after that many seconds, and a delay of 0 after 2000 ms.
     * showProgress passes 0, so the first check waits 2 s; retries pass 1 and wait 1 s each.
     */
    void scheduleAlarmCheck(int delay) {
        Message msg = Message.obtain();
        msg.what = 4;
        handler.sendMessageDelayed(msg, delay > 0 ? delay * 1000 : 2000);
    }

    /**
     * Adapter callback for a row's menu button; returns false in every case.
     */
    @Override
    public boolean onCamSelected(P2PCam camera) {
        selectedCam = camera;
        showCamMenu();
        return false;
    }

    /**
     * Opens the config screen without a result code, so returning from it does not refresh the
     * list.
     */
    void openCamConfig() {
        Intent intent = new Intent(CamListActivity.this, CamConfigFunActivity.class);
        intent.putExtra("cam", selectedCam.getBean());
        startActivity(intent);
    }

    public void openCamConfigFromList() {
        if (selectedCam.isLoggedIn()) {
            if (!selectedCam.isAdminUser()) {
            }
        }
        openCamConfig();
    }

    /**
     * Dispatches header taps: search, four-window view, add, logo and title.
     */
    @Override
    public void onClick(View v) {
        if (v == sehButton) {
            Intent intent = new Intent(CamListActivity.this, CamSehActivity.class);
            this.startActivityForResult(intent, 2);
        } else if (v == win4Button) {
            Intent intent = new Intent(CamListActivity.this, CamShow4Activity.class);
            intent.putExtra("cam", new BeanCam());
            this.startActivityForResult(intent, 3);
        } else if (v == this.addButton) {
            // The Keekoon build chooses the add screen by UTC offset; other builds always show the
            // add-tips screen.
            if(AppCustomize.appType == AppCustomize.AppType.ESNAPP_KEEKOON)
            {
                TimeZone tz = TimeZone.getDefault();
                Log.d("CamLiveActivity", "TimeZone RawZone : " + tz.getRawOffset());
                // Offsets strictly between +2 h and +12 h open the selection screen. Worked
                // example: UTC+8 gives 28,800,000 ms, which is inside the range; UTC+2 is exactly
                // 7,200,000 ms and goes to the detail screen.
                if(tz.getRawOffset() > 2 * 60 * 60 * 1000 && tz.getRawOffset() < 12 * 60 * 60 * 1000)
                {
                    startActivity(new Intent(CamListActivity.this, CamAddSelectAvtivity.class));
                }else
                {
                    Intent intent = new Intent(CamListActivity.this, CamDetailActivity.class);
                    intent.putExtra("cam", new BeanCam());
                    this.startActivityForResult(intent, 0);
                }
            }else {
                startActivity(new Intent(CamListActivity.this, CamAddTipsActivity.class));
            }
        } else if (v == logoView) {
            // Three taps on the logo toggle the debug mode
            logoClickCount += 1;
            // On the third tap both debug flags are inverted separately and the count restarts.
            if (logoClickCount > 2) {
                P2PCam.debugMode = !P2PCam.debugMode;
                adapter.notifyDataSetChanged();

                CamLiveActivity.debugMode = !CamLiveActivity.debugMode;
                logoClickCount = 0;
            }
        } else if (v == titleText) {
            // Three quick taps on the title switch between hardware and software H264 decoding
            long nowTime = System.currentTimeMillis();
            long subTime = nowTime - lastTitleTapTime;
            // A tap more than 3 s after the previous one starts a new series. Worked example: taps
            // at 0, 1,000 and 2,500 ms count 1, 2 and 3 and switch the decoder.
            if (subTime > 3000) {
                titleTapCount = 1;
                lastTitleTapTime = nowTime;
            } else {
                titleTapCount += 1;
            }
            lastTitleTapTime = nowTime;
            if (titleTapCount > 2) {
                BeanSysCfg cfg = DBCamStore.getInstance().getSysCfg("h264dec_type");
                // A stored value ending in "S" becomes "H"; any other value, including one that is
                // not set to either, becomes "S". The choice is saved to the database.
                if(cfg.m_strValue.endsWith("S")){
                    showToast(getString(R.string.str_H264DecoderUserHardware));
                    cfg.m_strValue = "H";
                } else{
                    showToast(getString(R.string.str_H264DecoderUserSoftware));
                    cfg.m_strValue = "S";
                }
                DBCamStore.getInstance().saveSysCfg(cfg);
                titleTapCount = 0;
                lastTitleTapTime = 0;
            }
        }
    }

    /**
     * Request codes: 0 detail screen, 1 live view, 2 search, 3 four-window view. The list redraws
     * after a successful edit or search, always after the four-window view, and live mode ends
     * after live view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (RESULT_OK == resultCode) {
                BeanCam bean = (BeanCam) data.getSerializableExtra("cam");
                if (null != bean) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Sent for every result code, so live mode ends even when the live screen was cancelled.
        if(1 == requestCode){
            Message message = Message.obtain();
            message.what = 7;
            handler.sendMessage(message);
        }
        // The returned UID is kept in newUid so onCamStatusChanged can start the status poll when
        // that camera comes online.
        if (2 == requestCode) {
            if (RESULT_OK == resultCode) {
                newUid = data.getStringExtra("new_uid");
                if(null != newUid)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        if(3 == requestCode){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Public so other screens can ask for a redraw; it must run on the UI thread like any adapter
     * update.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles message 2: arg1 selects the camera and obj holds the image bytes. Nothing is written
     * when the SD card is not ready or the camera is unknown.
     */
    public void saveSnapshot(Message msg) {
        if (!sdCardTool.isSDCardReady()) {
            return;
        }

        P2PCam cam = P2PCamManager.getInstance().getCamera(msg.arg1);
        if (cam != null) {
            // The path is built from the camera UID, the image is saved there, and the path is
            // stored on the camera so the list can show the new snapshot.
            String strPath = sdCardTool.getSnapshotPath(cam.getUid());
            byte[] imgData = (byte[]) msg.obj;
            sdCardTool.saveImage(strPath, imgData, imgData.length, null, true, cam.getUid());
            cam.setSnapshotPath(strPath);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Moves the snapshot into a message so the save and the list refresh run on the handler's
     * thread.
     */
    public void onCamSnapshot(int dwUserData, int dwError, byte[] imgData) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = imgData;
        msg.arg1 = dwUserData;
        msg.arg2 = dwError;

        handler.sendMessage(msg);
    }

    /**
     * Flips the switch only for an online camera and redraws only when setSwitchOn reports
     * success; always returns false.
     */
    @Override
    public boolean onCamToggle(P2PCam camera) {
        do {
            if (camera != null) {
                if (camera.isOnline()) {
                    if (camera.setSwitchOn(!camera.isSwitchOn())) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    break;
                }
            }
        } while (false);

        return false;
    }

    /**
     * Device type 2 toggles its light and then also the IR LED below; type 4 only toggles the IR
     * LED; any other type returns at once.
     */
    @Override
    public boolean onCamLightToggle(P2PCam camera) {
        do {
            if (null == camera) {
                break;
            }

            switch (camera.getDevType()) {
                case 2:
                    camera.toggleLight();
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    break;
                default:
                    return false;
            }

            // IRLED_Opened of 0 sends 1, any other value sends 0.
            boolean bOpen = camera.devStatus.IRLED_Opened == 0;
            camera.setIRLed(bOpen ? 1 : 0);
            adapter.notifyDataSetChanged();

        } while (false);

        return false;
    }

    /**
     * Same status message as sendUpdate but with no camera, carrying the user data and error code
     * in arg1 and arg2.
     */
    public void postCamUpdate(int dwUserData, int dwError) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = null;
        msg.arg1 = dwUserData;
        msg.arg2 = dwError;

        handler.sendMessage(msg);
    }

    /**
     * Only plug devices trigger a refresh on connect, with their user data in arg1 so an open plug
     * screen can update.
     */
    public void onCamConnected(int dwUserData) {
        P2PCam cam = P2PCamManager.getInstance().getCamera(dwUserData);
        if (cam != null) {
            if (cam.isPlugDevice()) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = null;
                msg.arg1 = dwUserData;
                msg.arg2 = 0;

                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Status 4 is the only value handled; all other status changes are ignored here.
     */
    public void onCamStatusChanged(int dwUserData, int dwPPPPStatus) {
        Log.i("CheckStatus", "CamList...OnRecvCameraStatusChanged.  status:" + dwPPPPStatus);
        if (dwPPPPStatus == 4) {
            statusCam = P2PCamManager.getInstance().getCamera(dwUserData);
            // Polls once per activity, only when the camera is the one just added by search
            // (newUid), it is online, and no name update is pending.
            if (null != statusCam && statusCam.isOnline() &&
                    !statusUpdated && !statusCam.getBean().isNeedUpdateCamName()
                    && TextUtils.equals(newUid, statusCam.getUid())
                    ) {
                pollStatus();
                adapter.notifyDataSetChanged();
                statusUpdated = true;
            }
        }
    }


    public void onCamUpdated(int dwUserData) {
        P2PCam cam = P2PCamManager.getInstance().getCamera(dwUserData);
        if ((selectedCam != null) && (cam != null)) {
        }
    }

    /**
     * A non-empty message is treated as a UID and, when auto-add is enabled, posted as message 5
     * so addDevice runs on the handler's thread.
     */
    public void onCamMessage(String strMsg, int nMsgType, int dwSize) {
        if (dwSize != 0) {
            if (appCustomize.isAutoAddDevice()) {
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = strMsg;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Adapter callback for a row's LED button; the light screen opens only for RGBW LED or ES90PIR
     * devices, and false is returned in every case.
     */
    @Override
    public boolean onCamLedAction(P2PCam camera) {
        selectedCam = camera;
        if(selectedCam.devStatus.SupportLEDRGBW() || selectedCam.devInfo.isDeviceES90PIR()){
            openLightSettings();
        }
        return false;
    }

    /**
     * Posts the clock alarm so showClockAlarm builds its dialog on the handler's thread.
     */
    public void postClockAlarm(int dwUserData) {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.arg1 = dwUserData;

        handler.sendMessage(msg);
    }

    /**
     * Shows a dialog only for a known camera whose clock config has a non-zero ActiveTime.
     */
    public void showClockAlarm(int dwUserData) {
        ringingCam = P2PCamManager.getInstance().getCamera(dwUserData);
        if (null != ringingCam) {
            ringingCam.loadClockCfg();
            if (ringingCam.clockCfg.ActiveTime != 0) {
                // Captured in a final local so this dialog's OK stops the ring on its own camera
                // even if a later alarm replaces ringingCam.
                final P2PCam dialogCam = ringingCam;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(ringingCam.getName());
                alertDialog.setMessage(getString(R.string.str_ClockISRinging));
                alertDialog
                        .setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogCam.stopClockRing();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }
    }

    /**
     * The camera whose clock rang last. A newer alarm replaces it; each dialog's OK handler keeps
     * its own camera.
     */
    P2PCam ringingCam = null;
}
