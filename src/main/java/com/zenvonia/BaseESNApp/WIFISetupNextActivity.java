/*
 * Drives sending Wi-Fi credentials to a camera. The SSID list comes from the phone's own scan, or,
 * when that scan looks unusable, from the camera's AP scan, polled through handler message 3.
 * Pressing setup validates the input and starts nvcP2PComm.StartWIFIConfig together with
 * ApScanner. A one-second Timer posts message 0 to onConfigTick, which runs a 180-tick countdown
 * and then a wait of up to 40 ticks before Save is enabled. Callbacks from outside reach the main
 * thread through the handler, and Save adds the camera and finishes through message 2.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.P2PDataWifiApItem;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.CustomPermissionTools.PermissionCallback;
import com.zenvonia.p2pComm.tools.CustomPermissionTools.PermissionTools;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WIFISetupNextActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance gives null once the screen is gone.
	 */
	static WIFISetupNextActivity instance = null; 
	private Button setupButton = null; 
	private Button saveButton = null; 
	private ImageButton refreshButton = null;
	private Spinner ssidSpinner = null; 
	private EditText pwdEdit = null; 
	private ProgressBar progressBar = null; 
	private TextView progressLabel = null, stepLabel = null; 
	
	private Toast toast; 
	private Timer timer; 

	private P2PCamManager camManager; 
	private WifiManager wifiManager; 
	
	private List<ScanResult> scanResults; 
	private boolean hasValidScan; 

	private String selectedSsid;
	/**
	 * Read from the "cfg_type" extra. A value of 0 turns on waitWifiConnect and changes the
	 * network label, and only a nonzero value lets onUidFound record UIDs.
	 */
	private int cfgType = 1; 
	private String[] ssidList; 
	private ArrayAdapter ssidAdapter = null; 
	/**
	 * Ticks left in a config run: 180 at start, -1 when idle, and 0 after a timeout or after a
	 * camera is added. onConfigTick only works on it while it is positive.
	 */
	private int countdown = -1;
	/**
	 * Ticks left before Save is enabled: 40 after a successful run, and cut to 1 by a status
	 * report from the target camera.
	 */
	private int waitTicks = 0;
	private boolean configDone = false; 
	private boolean configRunning = false;
	private boolean waitWifiConnect = false; 
	/**
	 * Set when the target camera reports its status during a run with waitWifiConnect off.
	 * onConfigTick then ends the run as a success.
	 */
	private boolean deviceFound = false; 
	private String camUid = ""; 
	/**
	 * UID added on Save. It is set from status reports for unknown UIDs, or replaced by camUid
	 * when camUid is longer than 5 characters.
	 */
	private String pendingUid = "";
	private ProgressDialog progressDialog; 
	/**
	 * Rescans left for the camera AP scan; pollScanResults shows the timeout toast when this
	 * reaches 0.
	 */
	private int scanRetries = -1; 
	private boolean scanReceived = false; 
	private boolean scanWaiting = false; 
	/**
	 * Created without a Looper, so it runs on the thread that builds the activity. Codes: 0 is a
	 * tick, 1 is a found UID, 2 finishes this screen and the add-tips screen, and 3 polls the AP
	 * scan.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch(message.what)
			{
				case 0:
					onConfigTick();
					break; 
				case 1:
					onUidFound((String)message.obj);
					break; 
				case 2:
					CamAddTipsActivity addTips = CamAddTipsActivity.getInstance(); 
					if ( addTips != null ) {
						addTips.finish(); 
					}
					finish(); 
					break; 
				case 3:
					pollScanResults(); 
					break; 
			}
		}
	}; 
	ApScanner configHelper; 
	
	TimerTask pollTask = new TimerTask()
	{
		@Override
		public void run()
		{
			// This runs on the Timer thread; it only posts message 0, so all view work in
			// onConfigTick happens on the handler thread.
			Message message = Message.obtain(); 
			message.what = 0; 
			handler.sendMessage(message); 
		}
	}; 
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
	{
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            dialogInterface.dismiss();
        }
	};
	
	public static WIFISetupNextActivity getInstance()
	{
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_wifisetup_next);
		
		configHelper = new ApScanner(); 
		
		cfgType = getIntent().getIntExtra("cfg_type", 1);

	    camUid = getIntent().getStringExtra("cnnt_uid"); 
	    // Only cfgType 0 waits for the Wi-Fi connection, which stops deviceFound from ending a run
	    // early.
	    waitWifiConnect = (cfgType == 0); 
	    
	    camManager = P2PCamManager.getInstance(); 
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
		
		instance = this; 
		initViews(); 
		
	    timer = new Timer(true); 
	    // Timer is a daemon, first tick after one second and then every second; finishDelayed
	    // and onDestroy cancel it.
	    timer.schedule(pollTask, 1000, 1000);
	}
	
	@Override
	protected void onDestroy()
	{
		instance = null; 
		timer.cancel(); 
		
		super.onDestroy();
	}
	
	void initViews() {
		setupButton = (Button) findViewById(R.id.btnSetupCamWIFI);
		saveButton = (Button) findViewById(R.id.btnSave); 
		ssidSpinner  = (Spinner) findViewById(R.id.edSSID);
		refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
		pwdEdit = (EditText) findViewById(R.id.edPwd); 
		progressBar = (ProgressBar) findViewById(R.id.prgBar);
		progressLabel = (TextView) findViewById(R.id.lbShowProg);
		netPassLabel = (TextView) findViewById(R.id.tvNetAndPass); 
		
		setupButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		saveButton.setOnClickListener(this); 
		saveButton.setVisibility(View.GONE);

		progressBar.setMax(180);
		progressBar.setVisibility(View.GONE);
		progressBar.setProgress(0);
		progressLabel.setVisibility(View.GONE);
		stepLabel = (TextView) findViewById(R.id.m_lbCfgStp3);
		
		if ( cfgType == 0 ) {
			netPassLabel.setText(R.string.str_SetPWDaNet);
		}
			
		setupButton.setText( getResources().getString(R.string.str_StartsetupWIFI));
		
		configDone = false; 
		waitTicks = 0;
		
		// onResume follows onCreate, so on a Wi-Fi connected phone this refresh runs a second
		// time. showProgress keeps the dialog that is already open.
		refreshDevices(false); 
	}
	
	@Override 
	protected void onResume() {
		super.onResume(); 
		
		// Setup stays disabled until the phone itself is on Wi-Fi.
		if ( !isWifiConnected() ) {
			setupButton.setEnabled(false); 
	        setupButton.setText(R.string.stralm_PhoneConnectAP);
		}
		else {
			setupButton.setEnabled(true); 
	        setupButton.setText(R.string.str_StartsetupWIFI);
	        
	        progressLabel.setText(""); 
	        
			refreshDevices(false); 
		}
	}
	
	private void refreshDevices(boolean req )
	{
		showProgress(); 
		startConnectScan(req); 
		
		// Also asks for device status reports, which come back through onDeviceStatus.
		nvcP2PComm.StartSehP2PDeviceStatus(); 
	}
	
	void dismissProgress()
	{
		// After onDestroy, instance is null and the dialog is left alone.
		if ( instance != null ) {
            if ( progressDialog != null ) {
            	if ( progressDialog.isShowing() ) {
            		progressDialog.dismiss(); 
            	}
                progressDialog = null;
            }
        }
	}
	
	void showProgress()
    {
        if (progressDialog == null) {

            progressDialog = ProgressDialog.show(this, "", "", true, false, cancelListener);
            progressDialog.setCancelable(true);
        }
    }
	
	@Override 
	protected void onStop() {
		super.onStop(); 
		// Leaving the screen stops any running config. Setting countdown to -1 makes later ticks
		// skip the countdown.
		resetState();
	}
	
	@Override
	public void onClick(View v) {
		if ( v == setupButton ) {
			// Once a run has succeeded, the same button opens the device search screen instead.
			if ( configDone ) {
				openSetupActivity(); 
				finishDelayed(); 
			}
			else {
				if( !isWifiConnected() ) {
					setupButton.setText(R.string.stralm_PhoneConnectAP);
				}
				else {
					// If a camera for the pending UID is already known, its record is updated and
					// the camera list is refreshed before the new run starts.
					P2PCam cam =  camManager.getCamByUid(pendingUid); 
					if ( cam != null ) {
						addCamToList(cam); 
					}
					
					startWifiConfig(); 
				}
			}
		}
		else if ( v == saveButton ) {
			saveCamUid(); 
		}
		else if ( v == refreshButton ) {
			if( isWifiConnected() ) {
				// The current choice is stored first, so updateSsidSpinner can select it again in
				// the new list.
				saveSelectedSsid(); 
				requestPermissions(); 
			}
		}
	}
	
    private void addCamToList(P2PCam cam) {
        if ( cam != null ) {
            camManager.updateCam(cam);
            
            CamListActivity camListActivity = CamListActivity.getInstance() ;
            if ( camListActivity != null ) {
                camListActivity.refreshList();
            }
        }
    }

    private void requestPermissions() {
        PermissionTools.request(this, new PermissionCallback() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                refreshDevices(true);
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                Toast.makeText(WIFISetupNextActivity.this, WIFISetupNextActivity.this.getText(R.string.txt_wifisetup_PermissonTip), Toast.LENGTH_LONG).show();
            }
        }, new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE"});
    }
	
	void finishDelayed() {
		// The timer is cancelled so no tick runs while the screen closes; message 2 then finishes
		// it 100 ms later.
		if ( timer != null )
			timer.cancel(); 
		
		Message msg = Message.obtain(); 
		msg.what = 2; 
		handler.sendMessageDelayed(msg, 100); 
	}
	
	void loadScanResults() {
		if ( scanResults != null )
			scanResults.clear(); 

		hasValidScan = false; 
		
		try {
			scanResults = wifiManager.getScanResults(); 
			ssidList = new String[scanResults.size()]; 
			for ( int i=0; i<scanResults.size(); i++) {
				String ssid = scanResults.get(i).SSID; 
				int len = ssid.length();
				// Surrounding quotes are stripped only when the SSID is longer than 2 characters,
				// so "\"Home\"" becomes Home.
				if ( len > 2 && ssid.charAt(0) == '"' && ssid.charAt(len-1) == '"' )
					ssid = ssid.substring(1, len-1);
				ssidList[i] = ssid; 
			}
			
			// The scan counts as usable only with more than two entries and a first SSID that does
			// not contain "unknown". For example, three entries starting with "MyNet" pass, while
			// two entries fall back to the camera AP scan.
			if ( ssidList.length > 2 && !ssidList[0].toLowerCase().contains("unknown") ) {
				hasValidScan = true; 
			}
		}
		catch (Exception e) {
			hasValidScan = false; 
		}
	}
	
	boolean hasScanResults() {
		loadScanResults(); 
		return hasValidScan;
	}
	
	/**
	 * Each poll reads device AP results; with none, it rescans and tries again in 5 seconds, up to
	 * 5 retries (about 25 s) before the timeout toast. Once the results are in, the queued retry is dropped.
	 */
	void pollScanResults()
	{
	    // Reads the camera's AP info on every poll. scanReceived is set by onDeviceApScanResult.
	    nvcP2PComm.DevAPWifiInforDoRead(); 
	    
	    if (scanReceived) 
		{
		   	dismissProgress(); 
		   	scanWaiting = false; 
		   	// Drops a retry still queued, so the list is not rebuilt twice.
		   	handler.removeMessages(3); 
	   	
		   	List<P2PDataWifiApItem> scanItems = camManager.devApList; 
		   	// The spinner now shows the camera's AP list (devApList) instead of the phone's scan.
		   	ssidList = new String[scanItems.size()]; 
		   	for ( int i=0; i<scanItems.size(); i++) {
		   		ssidList[i] = scanItems.get(i).ssid; 
		   	}
		   	
			updateSsidSpinner(); }
		else if ( scanRetries == 0 ) {
			dismissProgress(); 	
			showToast(getString(R.string.stralm_oper_timeout)); 
		}
		else {
			scanRetries--; 
			
			nvcP2PComm.DevAPWifiInforScan();
			
			Message msg = Message.obtain(); 
			msg.what = 3; 
			handler.sendMessageDelayed(msg, 5000); 
		}
	}
	
	void startConnectScan(boolean req)
	{
		// Both branches act the same when the phone scan is usable; otherwise the camera AP scan
		// starts with 5 retries.
		if ( req == false && hasScanResults() ) {
			dismissProgress(); 
			updateSsidSpinner(); 
		}
		else if ( hasScanResults() ) {
			dismissProgress(); 
			updateSsidSpinner(); 
		}
		else {
			dismissProgress(); 
			showProgress();  
			
			// Waiting is set and the flags are reset before the first poll, so the first result
			// from onDeviceApScanResult is accepted.
			scanWaiting = true; 
			scanReceived = false; 
			scanRetries = 5; 
			pollScanResults(); 
		}
	}
	
	private void updateSsidSpinner() {
		if ( ssidAdapter != null ) {
			ssidAdapter = null; 
		}
		if ( ssidSpinner != null ) {
			// The old adapter is detached, and a new one is built over the current ssidList.
			ssidSpinner.setAdapter(null); 

			ssidAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ssidList);
			ssidAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ssidAdapter.notifyDataSetChanged(); 
			ssidSpinner.setAdapter(ssidAdapter); 
			
			// The user's earlier choice is selected again if that SSID is still in the list.
			if( selectedSsid != null && selectedSsid.length() > 0 ) {
				if ( ssidList != null ) {
					for ( int i=0; i<ssidList.length; i++ ) {
						if ( selectedSsid.equals(ssidList[i]) ) {
							ssidSpinner.setSelection(i);
							break;
						}
					}
				}
			}
		}
	}
	
	void saveSelectedSsid()
	{
		int idx = ssidSpinner.getSelectedItemPosition();
		// No selection gives a negative position, so selectedSsid becomes empty.
		if ( idx >= 0 && idx < ssidList.length ) {
			selectedSsid = ssidList[idx]; 
		}
		else {
			selectedSsid = ""; 
		}
	}
	
	void showToast(final String msg) {
		// The toast is posted through the handler, so it can be called from any thread; a single
		// Toast is reused so messages replace each other.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(WIFISetupNextActivity.this, msg, Toast.LENGTH_SHORT);
				} else {
					toast.setText(msg);
				}
				toast.show();
			}
		});
	}
	
	void stopWifiConfig()
	{
		// Guarded by configRunning, so StopWIFIConfig is sent once per started run.
		if ( configRunning ) {
			nvcP2PComm.StopWIFIConfig();
			configRunning = false; 
		}
	}
	
	void resetState()
	{
		stopWifiConfig(); 
		configHelper.stop(); 
		
        progressLabel.setText(""); 
        configDone = false; 
        setupButton.setText( R.string.str_StartsetupWIFI );
        setupButton.setEnabled(true);
        countdown = -1;

	}
	
	boolean isWifiConnected() {
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo curNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		return curNetInfo.isConnected(); 
	}
	
	void startWifiConfig()
	{
		String pwd = pwdEdit.getText().toString().trim(); 
		waitTicks = 0; 
	    deviceFound = false; 
	    progressLabel.setVisibility(View.VISIBLE); 
	    progressBar.setVisibility(View.VISIBLE); 

	    String ssid; 
	    int idx = ssidSpinner.getSelectedItemPosition(); 
		if ( idx >= 0 && idx < ssidList.length ) {
			ssid = ssidList[idx]; 
		}
		else {
			ssid = ""; 
		}
		
		// An SSID equal to the camera UID, ignoring case, is refused.
		if ( ssid.equalsIgnoreCase(camUid) ) {
	        Toast.makeText(this, R.string.stralm_invalid_ssid, Toast.LENGTH_SHORT).show();
		}
		else if ( ssid.length() < 1 ) {
	        Toast.makeText(this, R.string.stralm_InputSSID, Toast.LENGTH_SHORT).show();
		}
		else if ( (AppCustomize.appType != AppCustomize.AppType.ESNAPP_IMINICAM && pwd.length() > 0 && pwd.length() < 8 && pwd.length() != 5) ) {
	        Toast.makeText(this, R.string.stralm_WIFIPwdLenError, Toast.LENGTH_SHORT).show();
		}
		else if( checkChars(ssid,false) && checkChars(pwd,true) ) {
			setupButton.setEnabled(false); 
	        setupButton.setTextColor(Color.GRAY);
	        
	        saveButton.setText(R.string.str_save);
	        saveButton.setTextColor(Color.GRAY);
			saveButton.setEnabled(false); 
	        saveButton.setVisibility(View.VISIBLE);
	        
	        nvcP2PComm.StartWIFIConfig( ssid, pwd, camUid, 0, 0,  1 );
			configRunning = true; 
			
			// ApScanner sends the config too, but only when it is enabled.
			if ( configHelper.enabled ) {
				configHelper.start();
				configHelper.sendConfig(pwd, camUid);
			}
	        
	        progressBar.setVisibility(View.VISIBLE); 
	        progressBar.setProgress(0); 
	        // 180 ticks matches the progress bar max, so 180 - countdown fills the bar as the run
	        // goes on.
	        countdown = 3 * 60; 
	        
	        String txt = String.format(getResources().getString(R.string.stralm_WIFICfgStart), countdown );
	        progressLabel.setText( txt );
		}
	}

	/**
	 * Empty input passes. With asciiOnly true every char must be 32 to 127; both modes refuse a
	 * backslash followed by x and a char above '7'.
	 */
	private boolean checkChars(String str, boolean asciiOnly) {
		if (str.equals("")) {
			return true;
		} else {
			try {
				for(int i = 0; i < str.length(); i++) {
					char c = str.charAt(i);
					if(asciiOnly) {
						if(c < 32 || c > 127) {
							showMessage(getString(R.string.str_invaliddata));
							return false;
						} else if(c == '\\') {
							// reject escapes of the form \x8.. and above
							if(i + 2 < str.length() && str.charAt(i + 1) == 'x' && str.charAt(i + 2) > 55) {
								showMessage(getString(R.string.str_invaliddata));
								return false;
							}
						}
					} else if(c == '\\') {
						if(i + 2 < str.length() && str.charAt(i + 1) == 'x' && str.charAt(i + 2) > 55) {
							showMessage(getString(R.string.str_invaliddata));
							return false;
						}
					}

				}
			} catch (Exception e) {
				showMessage(getString(R.string.str_invaliddata));
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	void openSetupActivity()
	{
		Intent intent = new Intent(this, CamSehActivity.class); 
		startActivity(intent); 
	}
	
	/**
	 * Called from outside the activity. The UI work is handed to the handler through message 1.
	 */
	public void onDeviceStatus(String szUID, int lanIp) {
		// A report after the config is done shortens the wait before Save.
		if ( configDone && waitTicks > 1 && camUid.equals(szUID) )
			waitTicks = 1; 
		if ( !configDone ) {
			if ( camUid.equals(szUID) ) {
				if ( !waitWifiConnect ) {
					// The target camera counts as found only after more than 100 ticks: a report
					// at countdown 100 is ignored, one at 79 ends the run.
					if ( countdown < 80 )
						deviceFound = true; 
				}
			}
			
    		// Every report before success is forwarded, whatever its UID.
    		Message msg = Message.obtain(); 
    		msg.what = 1; 
    		msg.obj = szUID;
    		handler.sendMessage(msg); 
		}
	}
	
	public void onUidFound(String szUID) {
		if ( cfgType != 0 ) {
			// Only UIDs not yet known, checked with id 0, become pendingUid.
			if ( P2PCamManager.getInstance().isUidExists(szUID, 0) == false ) {
				pendingUid = szUID; 
			}
		}
	}
	
	void addCamByUid( String uid ) {
		BeanCam cam = new BeanCam(); 
		cam.setCamType(0);
	    cam.setUID(uid); 
	    cam.setName("Cam"); 
	    
		// A known UID only shows a toast and starts its reboot timer. An invalid UID shows a
		// toast. Otherwise the camera is added, and countdown and waitTicks are zeroed so later
		// ticks do nothing.
		if ( P2PCamManager.getInstance().isUidExists(uid, cam.getID()) ) {
	        Toast.makeText(this, R.string.stralm_uid_exists, Toast.LENGTH_SHORT).show();
	        restartCam(uid); 
		}
		else if( !AppCustomize.getInstance().isUidValid(uid) ) {
	        Toast.makeText(this, R.string.stralm_UIDInvalid, Toast.LENGTH_SHORT).show();
		}
		else 
		{
			countdown = 0; 
			waitTicks = 0; 
			P2PCamManager.getInstance().addCam(cam); 
			Log.i("CheckStatus", "Wifi Setup  startRebootTimer...UID:"+cam.getUID());
			restartCam(uid); 
			
			CamListActivity camListActivity = CamListActivity.getInstance() ;
            if ( camListActivity != null ) {
            	camListActivity.postStatusUpdate();
            }
		}
	}
	
	void restartCam(String uid) {
		P2PCam cam = P2PCamManager.getInstance().getCamByUid(uid); 
		if ( cam != null ) {
			cam.startRebootTimer(); 
		}
	}
	
	void saveCamUid() {
		// A camUid longer than 5 characters takes priority. With no UID at all, the device search
		// screen opens instead.
		if ( camUid.length() > 5 ) {
			pendingUid = camUid;
		}
		if ( pendingUid.length() > 0 ) {
			addCamByUid(pendingUid);
			finishDelayed(); 
		}
		else {
			Intent intent = new Intent(this, CamSehActivity.class);
			startActivity(intent);
			finishDelayed(); 
		}
	}
	
	public void onConfigTick()
	{
		// ApScanner gets every tick, whatever the state.
		configHelper.onTimer();
		
		// After a success this counts down from 40. On reaching 0, the success text is shown and
		// Save is enabled.
		if ( waitTicks > 0 ) {
			waitTicks--; 

			if ( waitTicks == 0 ) {
	            progressLabel.setText( getResources().getString(R.string.str_WIFI_SetupOK) );
	            
	            saveButton.setTextColor(getResources().getColor(R.color.clr_Blue));
	            saveButton.setEnabled(true); 
			}
		}
		
		if ( countdown > 0 ) {
			int devResult = nvcP2PComm.GetWIFIConfigStatus();
			Log.d("nvcP2PComm", "WifCfg Status:" + devResult + ", WaitWifiCnnt:" + waitWifiConnect + ", Found :" + deviceFound );
			// The run goes on while the status is not 3 and the camera is not yet found, or the
			// screen is waiting for Wi-Fi. For example, at countdown 180 a status other than 3
			// moves it to 179 and the progress bar to 1.
			if (   devResult != 3 && ( waitWifiConnect || !deviceFound ) ) {
				countdown--; 
				
				progressBar.setProgress(180 - countdown); 
				// Device status is asked for again every 5 ticks.
				if ( (countdown % 5) == 0 ) {
					nvcP2PComm.StartSehP2PDeviceStatus(); 
				}
	
				// At 0 both senders stop, and setup is enabled again with the error text.
				if ( countdown == 0 ) {
					configHelper.stop(); 
					stopWifiConfig(); 
					
			        setupButton.setEnabled(true); 
		            progressLabel.setText(getResources().getString(R.string.str_WIFI_SetupError) );
				}
				else {
			        String txt = String.format(getResources().getString(R.string.stralm_WIFICfgStart), countdown ); 
			        progressLabel.setText(txt);
				}
			}
			else {
		        // Status 3, or a found device, ends the run as a success and starts the 40-tick
		        // wait before Save.
		        stopWifiConfig(); 
		        configHelper.stop(); 

		        progressLabel.setText(getResources().getString(R.string.str_wificfged_waitcnnt));
	
				waitWifiConnect = false; 
				configDone = true; 
				waitTicks = 40; 
				countdown = -1;
			}
		}
	}
	
	public void onDeviceApScanResult() {
	    // A result is taken while a scan is awaited, or when none has been received yet; message 3
	    // moves the work to the handler thread.
	    if ( scanWaiting || !scanReceived) {
	        Log.i("Result", "-------------onRecvDeviceAPScanResult");
		
			scanReceived = true; 
	    	
			Message msg = Message.obtain(); 
			msg.what = 3; 
			handler.sendMessage(msg); 
	    }
	}
	
	/**
	 * Label for the network and password step; initViews changes its text when cfgType is 0.
	 */
	private TextView netPassLabel; 
}
