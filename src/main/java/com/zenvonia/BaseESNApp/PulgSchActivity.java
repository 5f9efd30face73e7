/*
 * Shows one device's schedule list for a single schedule type and lets the user add, edit or
 * delete entries. onCreate reads the schType, cam and rgbclr extras, looks up the P2PCam by the
 * cam's ID and starts a one-second timer whose ticks post message 2, so the adapter refreshes
 * whenever the device reports an updated schedule. Adding and editing open DevSchItemActivity with
 * request code 1. Deleting sends the change, opens a cancellable progress dialog and posts message
 * 3 every three seconds to resend it. This ends when onDeviceUpdated posts message 1 and the list
 * refresh closes the dialog, or when the retry count runs out.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.P2PDataSchItem;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.Timer;
import java.util.TimerTask;

public class PulgSchActivity extends Activity implements View.OnClickListener {

    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null whenever no
     * schedule screen is alive.
     */
    static PulgSchActivity current=null;
    private ImageButton addButton;
    String[] menuItems;
    String[] deleteOnlyItems;
    private  ListView listView=null;
    private TextView titleView;
    private  BeanCam cam = null;
    private  P2PCam device = null;
    /**
     * Default used when the intent has no rgbclr extra; it is only forwarded to DevSchItemActivity
     * on the add path, not when editing.
     */
    private int rgbColor = 0xffffff;
    private int schType = 0;
    private boolean cancelled=false;
    /**
     * Set to 5 by showProgress, counted down by retryCheck and zeroed by dismissProgress;
     * refreshList treats a positive value as a delete still waiting for the device.
     */
    private int retryCount=0;
    private ProgressDialog progressDialog=null;
    /**
     * Remembered by deleteItem so that each retryCheck resends the deletion of the same entry.
     */
    P2PDataSchItem selectedItem = null;
    int selectedIndex = 0;
    private Timer refreshTimer;
    private ScheduleAdapter scheduleAdapter;

    public static PulgSchActivity getInstance(){
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pulg_sch);
        this.schType = this.getIntent().getIntExtra("schType",this.schType);
        cam = (BeanCam) this.getIntent().getSerializableExtra("cam");
        // An ID of 0 skips the lookup, leaving device null; the add button, the item menu and
        // deleting then do nothing.
        if(cam.getID() != 0){
            device = P2PCamManager.getInstance().getCam(cam.getID());
        }
        // Read as a boxed Integer so that a missing extra gives null and rgbColor keeps its
        // default.
        Integer clr = (Integer)this.getIntent().getSerializableExtra("rgbclr");
        if( clr != null ){
            rgbColor = clr.intValue();
        }
        this.menuItems = new String[]{getString(R.string.str_edit),getString(R.string.str_delete)};
        this.deleteOnlyItems = new String[]{getString(R.string.str_delete)};
        this.scheduleAdapter = new ScheduleAdapter(this.getApplicationContext(),
                device, this.schType);
        initViews();
        if( refreshTimer == null){
            // Daemon timer: first tick after 1000 ms, then every 1000 ms; ticks run on the timer
            // thread, so they only post a message.
            refreshTimer = new Timer(true);
            try {
                refreshTimer.schedule(refreshTask, 1000, 1000);
                Log.d("SCHITM","m_Timer.schedule");
            }catch (Exception e){

            }
        }
        current=this;
    }


    /**
     * Built as a field initializer, so it already exists when onCreate schedules it.
     */
    TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 2;
            messageHandler.sendMessage(msg);
        }
    };


    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 1 comes from onDeviceUpdated, 2 from the timer tick, 3 from the delete retry chain;
            // all three run on the handler's thread.
            switch (msg.what)
            {
                case 1:
                {
                    refreshList();
                }
                break;
                case 2:
                {
                    refreshIfReady();
                }
                break;
                case 3:
                {
                    retryCheck();
                }
                break;
            }
        }
    };

    void initViews(){
        this.addButton = (ImageButton)findViewById(R.id.btnAdd);
        this.titleView = (TextView)findViewById(R.id.lbTitle);
        listView = (ListView)findViewById(R.id.lstSch);
        this.listView.setAdapter(this.scheduleAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PulgSchActivity.this.onItemClicked(position);
            }
        });
        this.addButton.setOnClickListener(this);
        if(cam!=null) {
            // Type 3 gets the alarm-clock title; every other type gets the device-schedule title,
            // both followed by the camera name in brackets.
            if(this.schType == 3){
                this.titleView.setText(String.format("%s[%s]", getString(R.string.str_fun_AlarmClock), cam.getName()));
            }else {
                this.titleView.setText(String.format("%s[%s]", getString(R.string.str_DevSch), cam.getName()));
            }
        }

    }

    /**
     * Row whose menu is open; the menu callbacks fetch the entry again from the adapter by this
     * index instead of using the captured item.
     */
    int pendingIndex = -1;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            dismissProgress();
            // Calls resetSchedule for this type after the user backs out of a pending delete.
            device.resetSchedule(PulgSchActivity.this.schType);
        }
    };


    @Override
    protected void onDestroy() {
        current=null;
        // Cancelling stops further message-2 ticks once the screen is gone.
        if( refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }
        Log.d("SCHITM","onDestroy");
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (device != null) {
            // Resetting and then requesting means every return to the screen asks the device for a
            // fresh list, while the adapter shows what is cached in the meantime.
            device.resetSchedule(this.schType);
            device.requestSchedule(this.schType);
            scheduleAdapter.refresh();
        }
        Log.d("SCHITM","onStart");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // This also zeroes retryCount, so a message 3 still in the queue finds no dialog and
        // retryCheck does nothing.
        dismissProgress();
        Log.d("SCHITM","onStop");
    }
    @Override
    public void onClick(View view) {
        if( this.device != null ) {
            if (view == this.addButton) {
                this.addSchedule();
            }
        }
    }

    void refreshList(){
        if(device!=null){
            this.device.requestSchedule(this.schType);
        }
        this.scheduleAdapter.refresh();
        // A positive count means a delete dialog is open; the refreshed list counts as the
        // device's answer, so the operation is closed.
        if( this.retryCount > 0){
            cancelOperation();
        }
    }

    public void addSchedule() {
        Intent scIntent = new Intent(this, DevSchItemActivity.class);
        scIntent.putExtra("cam", this.device.getBeanCam());
        scIntent.putExtra("rgbclr",this.rgbColor);
        // -1 rather than a row index, which is what the edit path sends in the same extra.
        scIntent.putExtra("idx",-1);
        scIntent.putExtra("schType", this.schType);
        this.startActivityForResult(scIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( requestCode == 1 ){
            // Only result code 1 from request 1 re-requests the list; any other result leaves it
            // as shown.
            if( resultCode == 1 ){
                refreshList();
            }
        }
    }

    public void onItemClicked(int itemIndex){
        P2PDataSchItem item = (P2PDataSchItem)this.scheduleAdapter.getItem(itemIndex);
        if(item != null){
            showItemMenu(item, itemIndex);
        }
    }

    void showItemMenu(final P2PDataSchItem item , int itemIndex){
        if( device != null ) {
            pendingIndex = itemIndex;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.titleView.getText());
            builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which){
                        case 0:{
                            P2PDataSchItem it = (P2PDataSchItem)scheduleAdapter.getItem(pendingIndex);
                            if(it != null  ){
                                // Entries whose SchType is 1 are not opened in the editor: the
                                // first menu choice deletes them, just like the second.
                                if( it.SchType == 1 ) {
                                    deleteItem(it, pendingIndex);
                                }else {
                                    Intent scIntent = new Intent(PulgSchActivity.this, DevSchItemActivity.class);
                                    scIntent.putExtra("cam", device.getBeanCam());
                                    scIntent.putExtra("idx", pendingIndex);
                                    scIntent.putExtra("schType", schType);
                                    PulgSchActivity.this.startActivityForResult(scIntent, 1);
                                }
                            }
                        }
                        break;
                        case 1:{
                            P2PDataSchItem it = (P2PDataSchItem)scheduleAdapter.getItem(pendingIndex);
                            if(it != null  ) {
                                deleteItem(it, pendingIndex);
                            }
                        }
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.str_Cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog closes itself; cancelling has no other effect.
                            return;
                        }
                    });
            builder.show();
        }
    }
    public void refreshIfReady(){
        if( this.device != null ){
            // The adapter is only rebuilt when the device flags a change, so the once-a-second
            // tick normally does no UI work.
            if( this.device.isScheduleUpdated() ){
                scheduleAdapter.refresh();
            }
        }
    }
    void deleteItem(P2PDataSchItem item, int itmIdx){
        if( device != null ){
            this.selectedIndex = itmIdx;
            this.selectedItem = item;
            // The request goes out first; showProgress then opens the dialog and retry chain only
            // if the device is online, so an offline delete is sent once and not tracked.
            sendSchedule();
            showProgress();
        }
    }
    void sendSchedule(){
        // Timer entries are removed through deleteTimerSchItem with no commit; other entries are
        // committed only when deleteSchItem returns true.
        if( selectedItem.isTimerSchItem()){
            device.deleteTimerSchItem(selectedItem,this.schType);
        }else{
            if(device.deleteSchItem(selectedItem,this.schType)) {
                device.commitSchedule(this.schType);
            }
        }
    }
    void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    public void cancelOperation() {
        // Marks the operation as finished so a retry message already queued is ignored.
        this.cancelled = true;
        dismissProgress();
    }

    /**
     * Worked example: showProgress sets the count to 5 and queues a check at 3 s; checks at 3, 6,
     * 9, 12 and 15 s each resend and count down to 0; the check at 18 s resends once more, finds
     * 0, aborts and shows the timeout toast. Going offline at any check ends with the failure
     * toast instead.
     */
    public void retryCheck(){
        if(!this.cancelled){
            if( this.progressDialog != null ){
                if( !this.device.isOnline() ){
                    dismissProgress();
                    showToast(getString(R.string.str_oper_failed));
                }else {
                    sendSchedule();
                    if( this.retryCount < 1 ){
                        this.device.abortPending();
                        dismissProgress();
                        showToast(getString(R.string.stralm_oper_timeout));
                    }else{
                        Message msg= Message.obtain();
                        msg.what=3;
                        messageHandler.sendMessageDelayed(msg,3000);
                        --this.retryCount;
                    }
                }
            }
        }
    }
    void dismissProgress(){
        if( this.progressDialog != null ){
            // Zeroing the count tells refreshList and retryCheck that no operation is pending.
            this.retryCount = 0;
            this.progressDialog.dismiss();
            this.progressDialog=null;
        }
    }
    void showProgress(){
        // Closing any existing dialog first means a new delete restarts the retry cycle from the
        // beginning.
        dismissProgress();
        if( this.progressDialog == null && this.device != null ){
            if( this.device.isOnline() ){
                this.cancelled=false;
                this.retryCount=5;
                // Drops any queued check so only one retry chain is running at a time.
                this.messageHandler.removeMessages(3);
                Message msg= Message.obtain();
                msg.what=3;
                this.messageHandler.sendMessageDelayed(msg,3000);

                // Indeterminate and cancelable; backing out runs cancelListener.
                this.progressDialog = ProgressDialog.show(this,"","",true,true,this.cancelListener);
            }
        }
    }
    /**
     * Only updates for this screen's device are acted on; the open item editor reloads directly,
     * while the list refresh is posted as message 1 to run on the handler's thread.
     */
    public void onDeviceUpdated(int camId){
        if( this.device != null ){
            if( camId == this.device.getCamId()){
                DevSchItemActivity schItemActivity = DevSchItemActivity.getInstance();
                if( schItemActivity != null) {
                    schItemActivity.reloadSchedule();
                }
                Message msg= Message.obtain();
                msg.what=1;
                this.messageHandler.sendMessage(msg);
            }
        }
    }
}
