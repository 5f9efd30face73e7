/*
 * Guides the user to join a camera's Wi-Fi access point, then either embeds WIFISetupNextActivity
 * or, when the is_add_ap extra is true, adds the camera straight to P2PCamManager. The connect
 * button opens the system Wi-Fi settings and sets waitingForWifi. On return, onResume reads the
 * SSID and uses it at once if it looks like a camera UID. Otherwise a progress dialog opens and a
 * one-second timer restarts a device search through nvcP2PComm. onDeviceFound collects reported
 * UIDs, and the code proceeds once the list holds exactly one UID on three checks in a row.
 * Meanwhile an endless ViewPager of five tip images advances every two seconds.
 */
package com.zenvonia.BaseESNApp;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.LogHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WIFISetupActivity extends ActivityGroup implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private LinearLayout containerLayout;
    /**
     * Fixed to 1 in onCreate and passed to the embedded activity as cfg_type.
     */
    private int configType = 0;

    static WIFISetupActivity instance=null;
    public static WIFISetupActivity getInstance(){
        return instance;
    }

    private TextView stepLabel;
    private ViewPager tipPager;
    private ArrayList<ImageView> tipViews;
    private int[] tipImageIds;
    private int currentTip;
    private Button connectButton = null;
    /**
     * Set only by openWifiSettings and cleared on cancel, so the first onResume after onCreate
     * checks nothing.
     */
    private boolean waitingForWifi = false;
    private ProgressDialog progressDialog = null;
    private Timer scanTimer;
    private TimerTask scanTask;
    private String connectedUid = "";
    ArrayList<String> foundUids;
    ApScanner scanner;
    /**
     * Number of consecutive checks that found exactly one UID; reaching 3 selects that device.
     */
    int matchScore;

    private boolean autoScrolling;
    private boolean isAddMode;
    /**
     * Gates onDeviceFound; set when a search starts in checkConnection and cleared in onPause.
     */
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_wifisetup);
        scanner = new ApScanner();
        this.configType = 1;
        // Defaults to the embed path when the extra is absent.
        this.isAddMode = this.getIntent().getBooleanExtra("is_add_ap", false);
        initTips();
        initViews();

        this.foundUids = new ArrayList<String>();
        this.matchScore = 0;
        waitingForWifi = false;
        instance=this;
    }
    private void startAutoScroll(){
        // Advances the tip pager every 2 seconds until onPause or onDestroy clears autoScrolling.
        // Page changes are posted to the UI thread. Only initViews schedules it, so one thread runs.
        new Thread() {
            public void run() {
                autoScrolling = true;
                while (autoScrolling) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            tipPager.setCurrentItem(tipPager.getCurrentItem() + 1);
                        }
                    });
                    SystemClock.sleep(2000);
                }
            }
        }.start();
    }
    private void initTips() {
        if( tipViews == null ){
            tipViews = new ArrayList<ImageView>();
        }
        // Each tip has a single ImageView that the pager reuses for every page position with the
        // same remainder modulo the tip count.
        tipImageIds = new int[]{
                R.drawable.ap_tip_1,
                R.drawable.ap_tip_2,
                R.drawable.ap_tip_3,
                R.drawable.ap_tip_4,
                R.drawable.ap_tip_5,
        };
        for(int id : tipImageIds){
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(id);
            tipViews.add(iv);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        autoScrolling = false;
        searching = false;
    }
    private void startScanning(){
        // Cancelling first and nulling both objects means a fresh Timer and TimerTask are built,
        // since a cancelled Timer or TimerTask cannot be scheduled again.
        stopScanning();
        if( scanTimer == null ){
            scanTimer = new Timer(true);
        }
        if( scanTask == null ) {
            scanTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                }
            };
        }
        // First tick after 1000 ms, then every 1000 ms.
        scanTimer.schedule(scanTask, 1000,1000);
    }

    private void stopScanning(){
        if( scanTimer != null ){
            scanTimer.cancel();
            scanTimer = null;
        }
        if( scanTask != null ){
            scanTask.cancel();
            scanTask = null;
        }
    }
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 0 is a scan tick from the timer; 1 starts auto-scrolling after the 2000 ms delay
            // queued by initViews.
            switch (msg.what)
            {
                case 0:{
                    restartDeviceStatus();
                }break;
                case 1:{
                    startAutoScroll();

                }break;
            }
        }
    };
    private void checkConnection(){
        if( waitingForWifi ) {
            String ssid = getWifiSsid();
            // Direct path: the SSID itself is taken as the camera UID, with no search.
            if( isValidUid(ssid)){
                if( !this.isAddMode) {
                    embedActivity(WIFISetupNextActivity.class, ssid);
                }else{
                    addCamera(ssid);
                }
            }else{
                searching = true;
                // The list and score are cleared before the first check, so that check always
                // leaves the score at 0.
                clearFound();
                showProgress();
                // Only starts the timer if none is running, so one resumed screen never stacks
                // timers.
                if( scanTimer == null ){
                    startScanning();
                }
                onWifiChecked();
            }
        }
    }



    private void restartDeviceStatus(){
        // Ticks do nothing once the dialog has been closed by a cancel or a match.
        if( progressDialog != null ){
            nvcP2PComm.StartSehP2PDeviceStatus();
            onWifiChecked();
        }
    }
    private void addCamera(String uid){
        BeanCam cam = new BeanCam();
        cam.setUID(uid);
        cam.setNeedUpdateCamName(false);
        // A duplicate UID only shows a toast; the screen stays open.
        if( P2PCamManager.getInstance().isUidExists(uid,cam.getID()) ){
            Toast.makeText(this,R.string.stralm_uid_exists,Toast.LENGTH_SHORT).show();
        }else {
            P2PCamManager camManager = P2PCamManager.getInstance();
            // After the camera is added, the camera list is refreshed if it is open, the add-tips
            // screen is closed and this screen finishes.
            camManager.setModified(true);
            camManager.addCam(cam);
            CamListActivity listActivity = CamListActivity.getInstance();
            if( listActivity != null){
                listActivity.refreshList();
            }
            CamAddTipsActivity addTipsActivity = CamAddTipsActivity.getInstance();
            if( addTipsActivity != null ){
                addTipsActivity.finish();
            }
            this.finish();
        }
    }
    void onWifiChecked(){
        // Example: sizes 1, 1, 1 across three checks give scores 1, 2, 3 and select the UID; a
        // size of 0 or 2 on any check resets the score to 0.
        if( this.foundUids.size() == 1 ){
            ++this.matchScore;
        }else{
            this.matchScore = 0;
        }
        if( this.matchScore > 2 && this.foundUids.size() == 1  ){
            connectedUid = this.foundUids.get(0);
            dismissProgress();
            stopScanning();
            if( !this.isAddMode ) {
                embedActivity(WIFISetupNextActivity.class, connectedUid);
            }else{
                addCamera(connectedUid);
            }
        }
    }
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            waitingForWifi = false;
            dismissProgress();
            stopScanning();
        }
    };

    void dismissProgress(){
        if( progressDialog != null ){
            if( progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
            progressDialog=null;
        }
    }
    void showProgress(){
        if( progressDialog == null ){
            progressDialog = ProgressDialog.show(this,"","",true,false,cancelListener);
            // Made cancelable after creation, so backing out runs cancelListener, which stops the
            // wait and the scan.
            progressDialog.setCancelable(true);
        }
    }

    boolean isValidUid(String ssidStr){
        // Two accepted forms; anything else returns false. Over 25 characters: split on '-' with a
        // first part longer than 3, a second of exactly 12 and a third of exactly 6; since
        // 4+1+12+1+6 is only 24, the first part needs at least 6 characters to pass the length
        // test. Exactly 15 characters: split on '_' into at least 3 parts with the fixed first
        // part.
        if( ssidStr.length() > 25 ){
            String[] segs = ssidStr.split("-");
            if( segs != null ) {
                if (segs.length >= 3) {
                    if (segs[0].length() > 3 && segs[1].length() == 12 && segs[2].length() == 6) {
                        return true;
                    }
                }
            }
        }else if (ssidStr.length() == 15){
            String[] segs = ssidStr.split("_");
            if( segs != null ) {
                if (segs.length >= 3) {
                    if (segs[0].length() > 3 && segs[0].equals("ZGCS")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public String getWifiSsid() {
        if( !isWifiConnected()){
            // An empty result fails isValidUid, so a disconnected phone falls through to the
            // search path.
            return "";
        }
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifi = wifiMgr.getConnectionInfo();
        String res = wifi.getSSID();
        int len = res.length();
        // Android reports SSIDs wrapped in double quotes, so "ABC" with its quotes becomes ABC.
        if(len > 2 && res.charAt(0) == '"' && res.charAt(len-1) == '"'){
            res = res.substring(1,len-1);
        }
        return res;
    }
    boolean isWifiConnected(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni.isConnected();
    }

    @Override
    protected void onDestroy() {
        instance=null;
        // Clearing the flag ends the scroll thread's loop, and removing message 1 keeps a new
        // scroll thread from being started after destroy.
        autoScrolling = false;
        messageHandler.removeMessages(1);
        stopScanning();
        super.onDestroy();
    }

    void initViews(){
        containerLayout = (LinearLayout)findViewById(R.id.m_layCnntAP);
        stepLabel = (TextView)findViewById(R.id.m_lbCfgStp1);
        stepLabel.setText(String.format("%s %s%s.", getString(R.string.str_CamWifiSetup1),getString(R.string.str_getCameraAP),getString(R.string.str_SetupNote)));

        tipPager = (ViewPager)findViewById(R.id.vpAPTipImage);
        TipPagerAdapter tipAdapter = new TipPagerAdapter();
        tipPager.setAdapter(tipAdapter);
        tipPager.setOnPageChangeListener(this);
        // Starts near the middle of the endless range at a multiple of the tip count:
        // Integer.MAX_VALUE/2 is 1073741823, minus its remainder 3 gives 1073741820, so the first
        // tip shows and the user can scroll either way.
        tipPager.setCurrentItem(Integer.MAX_VALUE/2 - (Integer.MAX_VALUE/2)%tipViews.size());

        connectButton = (Button)findViewById(R.id.btnCnntAP);
        this.connectButton.setOnClickListener(this);

        this.scheduleAutoScroll();
    }
    private void scheduleAutoScroll(){
        Message msg = Message.obtain();
        msg.what = 1;
        this.messageHandler.sendMessageDelayed(msg,2000);
    }
    @Override
    public void onClick(View view) {
        if(view == this.connectButton ){
            openWifiSettings();
        }
    }
    private void openWifiSettings(){
        Intent intent;
        // API levels above 10 use the standard Wi-Fi settings action; older ones name the settings
        // component explicitly.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ){

            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }else{
            intent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }
        // Set before leaving so the onResume that follows the return performs the SSID check.
        waitingForWifi = true;
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentIndex) {
        // The modulo maps the virtual page number back to a tip index from 0 to 4.
        currentTip = currentIndex % tipViews.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class TipPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A practically endless page count makes the tips loop; positions map back through
            // modulo in instantiateItem.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            ImageView iv = tipViews.get(position%tipViews.size());
            container.addView(iv);
            return iv;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);

        }
    }

    private void embedActivity(Class activityCls, String uid){
        Intent it = new Intent(this, activityCls);
        it.putExtra("cfg_type", this.configType);
        it.putExtra("cnnt_uid",uid);
        // The sub-activity runs inside this ActivityGroup under its class's simple name, and its
        // decor view replaces whatever containerLayout held.
        Window subActivity = getLocalActivityManager().startActivity(activityCls.getSimpleName(), it);
        View subActivityView = subActivity.getDecorView();
        containerLayout.removeAllViews();
        containerLayout.setVisibility(View.VISIBLE);
        containerLayout.addView(subActivityView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void clearFound(){
        // clearFound and addFoundDevice both lock the list while changing it.
        synchronized (foundUids){
            this.foundUids.clear();
            this.matchScore = 0;
        }
    }
    void addFoundDevice(String uid , int lanIp){
        synchronized (foundUids){
            LogHelper.log("P2PCam", "onRecv.......AddFindUID;   uid :" + uid + ";  Lanip:" + IpUtils.intToIp(lanIp));
            // Only UIDs not already listed and reported from the one fixed LAN address are kept,
            // so the list size counts distinct devices at that address.
            if( this.foundUids.indexOf( uid ) == -1 && IpUtils.intToIp(lanIp).equals("192.168.10.1")) {
                this.foundUids.add(uid);
            }
        }
    }
    public void onDeviceFound(String uid , int lanIp) {
        // Reports outside an active search are ignored, including any that arrive while the Wi-Fi
        // settings screen has this activity paused.
        if( searching ) {
            this.addFoundDevice(uid, lanIp);
        }
    }
}
