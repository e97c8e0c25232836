/*
 * Drives a firmware update of two BLE devices, a left and a right one, one after the other, using
 * the Nordic DFU library. A bound client registers a callback and calls startDFU with both
 * addresses and a watchdog delay. doNext then walks a state machine held in mState: repeated scans
 * until both devices are seen, then a BelvirelBle link and an upgrade init request for each side
 * still in normal mode, then a DFU of the left device and, once it completes, of the right one.
 * Progress of both runs is merged into one 0 to 100 value, and the watchdog reports an error if
 * the DFU stage is not reached in time. Callbacks from scanning, the links, the DFU library and
 * the timer all read and write the same fields.
 */
package com.belvirel.Helper.DFU;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.belvirel.BluetoothLE.CommunicationManager;
import com.belvirel.BluetoothLE.DeviceScanResult;
import com.belvirel.BluetoothLE.BelvirelBle;
import com.belvirel.BluetoothLE.BelvirelBleCallback;
import com.belvirel.Helper.State.StateHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FGDfuService extends Service {
    private final static String TAG = "FGDFUService";

    /**
     * Binder handed to every client; its methods forward to this service.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * The single client callback, replaced by each registerCallback call; every use checks it for
     * null.
     */
    private FGDfuServiceCallback mFGDfuServiceCallback;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    private BelvirelBle mBelvirelBleLeft;
    private BluetoothDevice mDeviceLeft;
    /**
     * Starts as the normal-mode address passed to startDFU and is rewritten by onScanUpdated to
     * the upgrade-mode form that startDFU(Side) hands to the DFU library.
     */
    private String mDeviceAddressLeft;
    private String mDeviceNameLeft;
    /**
     * Firmware version byte reported by the device, stored unsigned in the range 0 to 255.
     */
    private int mFWVerLeft;

    private BelvirelBle mBelvirelBleRight;
    private BluetoothDevice mDeviceRight;
    private String mDeviceAddressRight;
    private String mDeviceNameRight;
    private int mFWVerRight;

    /**
     * One callback per side, so the shared handler code knows which side's flags to set.
     */
    FGBleCallback mFGBleCallbackLeft = new FGBleCallback(Side.LEFT_SIDE);
    FGBleCallback mFGBleCallbackRight = new FGBleCallback(Side.RIGHT_SIDE);

    /**
     * Overall progress from 0 to 100: 0 to 50 during the left run and 50 to 100 during the right
     * run.
     */
    private int mProgress;

    /**
     * Created in onCreate, so it is bound to the main thread; all delayed steps and the watchdog
     * check run through it.
     */
    private Handler mHandler;

    /**
     * True between a scan start and its stop, and guards against starting a second scan.
     */
    private boolean mScanning;
    private ScanRunnable scanRunable;
    /**
     * Length in milliseconds of one scan cycle before ScanRunnable stops it.
     */
    private static final int SCAN_PERIOD = 2500;

    /**
     * Scan results of the current cycle, cleared at each start.
     */
    ArrayList<DeviceScanResult> mDeviceScanResultList = new ArrayList<DeviceScanResult>();

    /**
     * Set when a side's link reports that it is ready for communication during
     * STATE_INITING_CONNECT.
     */
    private boolean mIsCommunicationReadiedLeft;
    private boolean mIsCommunicationReadiedRight;

    /**
     * True once a side needs no upgrade request, either because it was found already in upgrade
     * mode or because its request was sent.
     */
    private boolean mLeftInited;
    private boolean mRightInited;

    /**
     * Server firmware version with its dots removed, parsed as an int in onCreate.
     */
    private int mFirmVer;

    /**
     * Current stage. The numeric order matters, because the watchdog treats any value below
     * STATE_DFU_LEFT as not yet started.
     */
    private int mState;
    public static final int STATE_ERROR = -1;
    public static final int STATE_NON = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_INITING_CONNECT = 2;
    public static final int STATE_INITING_REQUEST = 3;
    public static final int STATE_DFU_LEFT = 4;
    public static final int STATE_DFU_RIGHT = 5;
    public static final int STATE_DFU_COMPLETE = 6;

    public static enum Side{
        LEFT_SIDE,
        RIGHT_SIDE
    }

    /**
     * Watchdog started by startDFU and cancelled once both sides are inited.
     */
    private Timer mDFUInitTimer;

    @Override
    public void onCreate(){
        super.onCreate();
        Log.e(TAG, "onCreate");

        mBluetoothManager = (BluetoothManager)getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        mHandler = new Handler();

        String strNumVer = "";
        // Builds the digits by dropping every dot, so "1.2.3" gives "123" and mFirmVer becomes
        // 123; any other non-digit character makes parseInt throw and onCreate fail.
        for(int i=0 ;i<StateHelper.getServerFirmVersion().length();i++){
            if(StateHelper.getServerFirmVersion().charAt(i) != '.'){
                strNumVer +=StateHelper.getServerFirmVersion().charAt(i);
            }
        }
        mFirmVer = Integer.parseInt(strNumVer);

        mState = STATE_NON;
        mDeviceAddressLeft = null;
        mDeviceAddressRight = null;
        mDeviceNameLeft = null;
        mDeviceNameRight = null;
        mDeviceLeft = null;
        mDeviceRight = null;
        mBelvirelBleLeft = null;
        mBelvirelBleRight = null;
        mLeftInited = false;
        mRightInited = false;

        // Registered for the whole service lifetime and removed in onDestroy, so DFU events for
        // either side reach mDfuProgressListener.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);

        Log.e(TAG,"FirmVer : FirmVer : " + mFirmVer + "  string:" + StateHelper.getServerFirmVersion());

};

    public class LocalBinder extends Binder {
        public FGDfuService getService() {
            return FGDfuService.this;
        }
        public void registerCallback(FGDfuServiceCallback fgDfuServiceCallback){
            regCallback(fgDfuServiceCallback);
        }
        public void startDFU(String address1,String address2,long initCheckDelay){
            FGDfuService.this.startDFU(address1,address2,initCheckDelay);
        }
        /**
         * Returns a new snapshot of stage and progress; later changes are not reflected in it.
         */
        public DFUStates getState(){
            Log.e(TAG, "getState()");
            return new DFUStates(mState,mProgress);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG,"onBind");

        // Resets the device identity and flags on each bind, but leaves open links and the
        // watchdog timer as they are.
        mState = STATE_NON;
        mDeviceAddressLeft = null;
        mDeviceAddressRight = null;
        mDeviceNameLeft = null;
        mDeviceNameRight = null;
        mDeviceLeft = null;
        mDeviceRight = null;
        mBelvirelBleLeft = null;
        mBelvirelBleRight = null;
        mLeftInited = false;
        mRightInited = false;

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent){
        Log.e(TAG,"onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e(TAG,"onDestroy");
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        // Stops the watchdog, pending handler steps and any running scan before the links are
        // closed, so no queued step runs after this.
        if(mDFUInitTimer != null){mDFUInitTimer.cancel();}
        mHandler.removeCallbacksAndMessages(null);
        if(mScanning){
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Each close is wrapped because either link may be null at this point.
        try{
            mBelvirelBleLeft.close();
        }catch(Exception e){

        }
        try{
            mBelvirelBleRight.close();
        }catch(Exception e){

        }

    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    Log.d(TAG,"onLeScan:"+device.getName()+" "+device.getAddress()+" "+rssi);
                    // Unnamed advertisements are ignored, because matching in onScanUpdated needs
                    // the name.
                    if (device.getName() != null) {
                        int len = mDeviceScanResultList.size();
                        // Every named advertisement is appended, repeats included, so the size
                        // check below passes for each one and onScanUpdated sees every sighting.
                        mDeviceScanResultList.add(new DeviceScanResult(device, rssi));
                        if (len < mDeviceScanResultList.size()) {
                            onScanUpdated(device,rssi);
                        }
                    }
                }
            };

    /**
     * Starts or stops one LE scan cycle. It returns false only when a start is requested while a
     * scan is already running.
     */
    private boolean scanDevice(boolean enable) {
        boolean ret = false;
        if (enable) {
            if (mScanning){
                Log.d(TAG, "scanLeDevice: scan aleady Started");
                ret=false;
            }else{
                Log.d(TAG, "scanLeDevice:ScanStart");
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                // Schedules ScanRunnable to stop this cycle after SCAN_PERIOD. onScanEnd then
                // starts the next cycle while the state is still STATE_SCANNING, so scanning
                // repeats in 2.5 second cycles until both devices are found.
                mHandler.postDelayed(scanRunable = new ScanRunnable(), SCAN_PERIOD);
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                mDeviceScanResultList.clear();
                onScanStart(mDeviceScanResultList);
                ret = true;
            }
        } else {
            Log.d(TAG, "scanLeDevice:ScanStop");
            mScanning = false;
            if(scanRunable != null) {
                scanRunable = null;
                mHandler.removeCallbacks(scanRunable);
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            onScanEnd(mDeviceScanResultList);
            ret = true;
        }
        return ret;
    }

    /**
     * Ends a scan cycle if one is still running; any exception from stopping is dropped.
     */
    class ScanRunnable implements Runnable {
        @Override
        public void run() {
            if (mScanning) {
                mScanning = false;
                try {
                    scanDevice(false);
                } catch (Exception e) {
                }
            }
        }
    }

    private void onScanStart( ArrayList<DeviceScanResult> deviceList){
        Log.d(TAG,"onScanStart: DeviceList size:"+deviceList.size());
    }

    private void onScanEnd( ArrayList<DeviceScanResult> deviceList){
        Log.d(TAG,"onScanEnd: DeviceList size:"+deviceList.size());
        // Restarts only while still scanning. Once onScanUpdated moves to STATE_INITING_CONNECT,
        // the running cycle ends and no new one follows.
        if(mState == STATE_SCANNING){
            scanDevice(true);
        }
    }

    private void onScanUpdated( ArrayList<DeviceScanResult> deviceList){
        Log.d(TAG,"onScanUpdated: DeviceList size:"+deviceList.size());
    }

    private void onScanUpdated(BluetoothDevice device,int rssi){
        Log.d(TAG,"onScanUpdated: Device Address:"+ device.getAddress() + "  Name:" + device.getName() + "  rssi:" + rssi );
        String UPGRADE = "UPGRADE";
        if(mState == STATE_SCANNING) {
            // regionMatches compares the 11 characters from index 6 on, which is the address
            // without its first two octets, so "FF:FF:56:78:9A:BC" matches "12:34:56:78:9A:BC". A
            // name ending in UPGRADE means the side is already in upgrade mode, so it is marked
            // inited and needs no init request.
            if(mDeviceAddressLeft.regionMatches(6,device.getAddress(),6,11) && device.getName().endsWith(UPGRADE)){
                mDeviceLeft = device;
                mLeftInited = true;
                mDeviceAddressLeft = mDeviceLeft.getAddress();
                mDeviceNameLeft    = mDeviceLeft.getName();
            }
            if(mDeviceAddressRight.regionMatches(6,device.getAddress(),6,11) && device.getName().endsWith(UPGRADE)){
                mDeviceRight = device;
                mRightInited = true;
                mDeviceAddressRight = mDeviceRight.getAddress();
                mDeviceNameRight    = mDeviceRight.getName();
            }
            // This branch runs when a sensor is seen in normal mode. The expected address and name
            // are rewritten to the upgrade-mode identity that the DFU library will connect to. For
            // example, "12:34:56:78:9A:BC" named "FG" becomes "FF:FF:56:78:9A:BC" named
            // "FG-UPGRADE".
            if(!device.getName().endsWith(UPGRADE) && device.getAddress().equals(mDeviceAddressLeft) ){
                mDeviceLeft = device;
                mDeviceAddressLeft = "FF:FF:"+mDeviceLeft.getAddress().substring(6);
                mDeviceNameLeft= mDeviceLeft.getName()+"-UPGRADE";
            }
            if (!device.getName().endsWith(UPGRADE) && device.getAddress().equals(mDeviceAddressRight)){
                mDeviceRight = device;
                mDeviceAddressRight="FF:FF:"+mDeviceRight.getAddress().substring(6);
                mDeviceNameRight = mDeviceRight.getName()+"-UPGRADE";
            }
            // The transition happens on the first sighting that leaves both devices set, whichever
            // mode each device was seen in.
            if(mDeviceLeft!=null && mDeviceRight!=null){
                mState = STATE_INITING_CONNECT;
                doNext();
            }

        }
    }

    /**
     * Opens a BelvirelBle link to each side that is not yet inited, reusing a link that is open
     * and ready. Each ready result comes back through FGBleCallback.onReadyCommunicationSuccess.
     */
    private void initDFU(){
        if (mDeviceAddressLeft != null && mDeviceAddressRight != null) {
            Log.d(TAG,"registerDevice:  Address : Left:" + mDeviceAddressLeft + "  Right:" + mDeviceAddressRight );

            mIsCommunicationReadiedLeft = false;
            mIsCommunicationReadiedRight = false;

            // A side that is already inited was found in upgrade mode, so no BelvirelBle link is
            // needed for it. Only sides still in normal mode are connected here.
            if (!mLeftInited) {
                if (mBelvirelBleLeft == null || mBelvirelBleLeft.isClosed()) {
                    mBelvirelBleLeft = new BelvirelBle(getApplicationContext(),mDeviceLeft);
                    mBelvirelBleLeft.registerCallback(mFGBleCallbackLeft);
                    // Readiness is requested with 15000 as the argument, and the result arrives
                    // asynchronously.
                    mBelvirelBleLeft.readyCommunication(15000);
                } else {
                    if (mBelvirelBleLeft.isCommunicationReadied()) {
                        mIsCommunicationReadiedLeft = true;
                    } else {
                        mBelvirelBleLeft.close();
                        mBelvirelBleLeft = new BelvirelBle(getApplicationContext(),mDeviceLeft);
                        mBelvirelBleLeft.registerCallback(mFGBleCallbackLeft);
                        mBelvirelBleLeft.readyCommunication(15000);
                    }
                }
            }
            if (!mRightInited) {
                if (mBelvirelBleRight == null || mBelvirelBleRight.isClosed()) {
                    mBelvirelBleRight = new BelvirelBle(getApplicationContext(),mDeviceRight);
                    mBelvirelBleRight.registerCallback(mFGBleCallbackRight);
                    // The right side's readiness request starts 2000 ms after the left one. The
                    // null check covers a link that startDFU has cleared in the meantime.
                    mHandler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            if (mBelvirelBleRight != null)
                                mBelvirelBleRight.readyCommunication(15000);
                        }
                    },2000);
                } else {
                    if (mBelvirelBleRight.isCommunicationReadied()) {
                        mIsCommunicationReadiedRight = true;
                    } else {
                        mBelvirelBleRight.close();
                        mBelvirelBleRight = new BelvirelBle(getApplicationContext(),mDeviceRight);
                        mBelvirelBleRight.registerCallback(mFGBleCallbackRight);
                        mHandler.postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                if (mBelvirelBleRight != null)
                                    mBelvirelBleRight.readyCommunication(15000);
                            }
                        },2000);

                    }
                }
            }
            // This path moves on only when both links are already ready. Cases where one side is
            // already inited are handled when the other link reports ready.
            if(mIsCommunicationReadiedLeft && mIsCommunicationReadiedRight){
                mState = STATE_INITING_REQUEST;
                doNext();
            }
        } else {
            Log.d(TAG, "registerDevice:  Not Register Devices");
        }

    }

    /**
     * Receives link events for one side; mSide selects which side's flags an event updates.
     */
    class FGBleCallback implements BelvirelBleCallback {

        Side mSide;

        public FGBleCallback(Side side){
            mSide=side;
        }

        @Override
        public void onCheckDeviceSuccess(boolean success) {
            Log.d(TAG,"onCheckDeviceSuccess: side:"+mSide+"  state:"+success);
        }

        @Override
        public void onConnectionStateChanged(boolean success) {
            Log.d(TAG,"onConnectionStateChanged: side:"+mSide+"  state:"+success);
        }

        @Override
        public void onReadyCommunicationSuccess(boolean success) {
            Log.d(TAG,"onReadyCommunicationSuccess: side:"+mSide+"  state:"+success);
            // Ready results outside STATE_INITING_CONNECT are ignored. A failed result only leaves
            // the flag false, nothing here retries, and the watchdog ends a stalled init.
            if(mState == STATE_INITING_CONNECT){
                if(success){
                    if(mSide == Side.LEFT_SIDE){
                        mIsCommunicationReadiedLeft = true;
                    }else{
                        mIsCommunicationReadiedRight = true;
                    }
                }
                // Moves on once every side is either ready or already inited, for example left
                // ready and right found in upgrade mode.
                if(((mIsCommunicationReadiedLeft && mIsCommunicationReadiedRight)||
                        (mIsCommunicationReadiedLeft && mRightInited)||
                        (mIsCommunicationReadiedRight && mLeftInited)     )){
                    mState = STATE_INITING_REQUEST;
                    doNext();
                }
            }

        }

        @Override
        public void onCommunicationStateChanged(boolean success) {
            Log.d(TAG,"onCommunicationStateChanged: side:"+mSide+"  state:"+success);
        }
        @Override
        public void onError(int status) {

        }

        @Override
        public void onExerciseStateChanged(boolean succeess) {

        }

        @Override
        public void onSDCPDataSent(byte[] data){


            Log.d(TAG,"onSDCPDataSent : "+ CommunicationManager.getStringCmd(data[0]) + "  Side:"+mSide);

            try
            {
                if(mState == STATE_INITING_REQUEST) {
                    // upgrade init request has been sent
                    if (data[0] == 2) {
                        // After the request goes out, that side counts as inited and its link is
                        // closed 700 ms later.
                        if (mSide == Side.LEFT_SIDE) {
                            mLeftInited = true;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d(TAG,"onSDCPDataSent : close Ble   Side:"+mSide);
                                        mBelvirelBleLeft.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }, 700);
                        } else {
                            mRightInited = true;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d(TAG,"onSDCPDataSent : close Ble   Side:"+mSide);
                                        mBelvirelBleRight.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }, 700);
                        }
                        // When the second side's request has gone out, the watchdog is cancelled
                        // and doNext runs 7000 ms later in STATE_DFU_LEFT to start the left DFU.
                        if (mLeftInited && mRightInited) {
                            mState = STATE_DFU_LEFT;
                            if(mDFUInitTimer != null){
                                mDFUInitTimer.cancel();
                            }
                            mHandler.postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    doNext();
                                }
                            },7000);
                        }
                    }
                }


            }catch(Exception e){
            }
        }

        @Override
        public void onSDCPDataReceived(byte[] data) {


            Log.d(TAG,"onSDCPDataReceived : "+ CommunicationManager.getStringCmd(data[0]) + "  Side:"+mSide);

            try
            {
                if(mState == STATE_INITING_CONNECT) {
                    // firmware version response
                    if (data[0] == 17) {
                        Log.e(TAG, "Received FWV FirmwareVer:" + data[2]);
                        if(mSide == Side.LEFT_SIDE) {
                            // The byte is masked so it reads as unsigned, so a byte of -56 is
                            // stored as 200.
                            mFWVerLeft = data[2] & 0xFF;
                        }else{
                            mFWVerRight = data[2] & 0xFF;
                        }
                    }
                }

            }catch(Exception e){
            }

        }
    }
    /**
     * Starts a Nordic DFU run for one side using the rewritten upgrade-mode address and name; the
     * outcome arrives in mDfuProgressListener.
     */
    void startDFU(Side side) {
        Log.e(TAG,"StartDFU Side:"+side + "  File dir:"+getFilesDir()+"/firm.hex");
        try {
            DfuServiceInitiator starter;
            if (side == Side.LEFT_SIDE) {
                Log.e(TAG,"StartDFU Side:"+side+"  Address:"+mDeviceAddressLeft+"  Name:"+mDeviceNameLeft );
                starter = new DfuServiceInitiator(mDeviceAddressLeft)
                        .setDeviceName(mDeviceNameLeft)
                        .setKeepBond(false);
            }else{
                Log.e(TAG,"StartDFU Side:"+side+"  Address:"+mDeviceAddressRight+"  Name:"+mDeviceNameRight);
                starter = new DfuServiceInitiator(mDeviceAddressRight)
                        .setDeviceName(mDeviceNameRight)
                        .setKeepBond(false);
            }
            // The firmware image is the application hex file firm.hex in the app's files
            // directory, sent without an init packet.
            starter.setBinOrHex(DfuBaseService.TYPE_APPLICATION,getFilesDir()+"/firm.hex").setInitFile(null,null);

            starter.start(this,DfuService.class);
        }catch(Exception e){
            // A failure to start is only printed, and mState is not changed.
            e.printStackTrace();
        }

    }

    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.e(TAG,"onDeviceConnecting");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Log.e(TAG,"onDfuProcessStarting");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Log.e(TAG,"onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // The left run maps 0 to 100 onto 0 to 50 and the right run onto 50 to 100, with
            // integer division: 37 percent on the right gives 18 + 50 = 68.
            if(mState == STATE_DFU_LEFT) {
                Log.e(TAG, "onProgressChanged percent:" + percent + "   total:" + (percent / 2));
                mProgress = percent / 2;
            }else{
                //Right Side
                Log.e(TAG,"onProgressChanged percent:"+percent+"   total:"+(percent/2 + 50));
                mProgress = percent / 2 + 50;
            }
                if(mFGDfuServiceCallback != null) {
                    mFGDfuServiceCallback.onProgressChanged(mProgress);
                }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Log.e(TAG,"onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Log.e(TAG,"onDeviceDisconnecting");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Log.e(TAG,"onDfuCompleted");
            // A completion in STATE_DFU_LEFT starts the right run; a completion in any other state
            // is taken as the end of the right run.
            if(mState == STATE_DFU_LEFT) {
                mState = STATE_DFU_RIGHT;
                try{
                    mBelvirelBleLeft.close();
                }catch(Exception e){

                }
                try{
                    mBelvirelBleRight.close();
                }catch(Exception e){

                }
                mProgress = 50;
                // doNext is posted to the handler instead of being called here, so the right run
                // is started after this listener call returns.
                mHandler.post(new Runnable(){
                    @Override
                    public void run(){
                        doNext();
                        if(mFGDfuServiceCallback !=null){
                            mFGDfuServiceCallback.onProgressChanged(mProgress);
                        }
                    }
                });

            }else{
                //Right Side
                mState = STATE_DFU_COMPLETE;
                mProgress = 100;
                mHandler.post(new Runnable(){
                    @Override
                    public void run(){
                        doNext();
                        if(mFGDfuServiceCallback !=null){
                            mFGDfuServiceCallback.onProgressChanged(mProgress);
                        }
                    }
                });
            }
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Log.e(TAG,"onDfuAborted");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Log.e(TAG,"onError");
            mState = STATE_ERROR;
            try{
                mBelvirelBleLeft.close();
            }catch(Exception e){

            }
            try{
                mBelvirelBleRight.close();
            }catch(Exception e){

            }
            mProgress = 0;
            mDeviceLeft = null;
            mDeviceRight = null;
            mLeftInited=false;
            mRightInited=false;

            if(mFGDfuServiceCallback !=  null){
                mFGDfuServiceCallback.onError();
            }
        }
    };

    /**
     * Stores the client callback; a later call replaces it.
     */
    private void regCallback(FGDfuServiceCallback iCallback){
        mFGDfuServiceCallback = iCallback;
    }

    /**
     * Resets progress and device state, closes any links from a previous run, starts the watchdog
     * and enters STATE_SCANNING; initCheckTime is the watchdog delay in milliseconds.
     */
    private void startDFU(String devAddrLeft,String devAddrRight, long initCheckTime){
        Log.e(TAG,"StartDFU");

        mDeviceLeft = null;
        mDeviceRight = null;
        mProgress = 0;
        mState = STATE_NON;

        mLeftInited = false;
        mRightInited = false;

        mDeviceAddressLeft = devAddrLeft;
        if(mBelvirelBleLeft != null){
            mBelvirelBleLeft.close();
            mBelvirelBleLeft = null;
        }
        mDeviceAddressRight = devAddrRight;
        if(mBelvirelBleRight != null){
            mBelvirelBleRight.close();
            mBelvirelBleRight = null;
        }
        // Any previous watchdog is cancelled so only one runs; the new one fires once, after
        // initCheckTime.
        if(mDFUInitTimer != null){mDFUInitTimer.cancel();}
        mDFUInitTimer = new Timer();
        mDFUInitTimer.schedule(new TimerTask(){
            @Override
            public void run(){
                // The watchdog fires only if the state is still below STATE_DFU_LEFT, which covers
                // error, none, scanning and the init states. The Timer thread posts the check to
                // the handler thread.
                mHandler.post(new Runnable(){
                @Override
                public void run(){
                if(mState < STATE_DFU_LEFT){
                    // The cleanup here matches onError in the progress listener.
                    mState = STATE_ERROR;
                    try{
                        mBelvirelBleLeft.close();
                    }catch(Exception e){

                    }
                    try{
                        mBelvirelBleRight.close();
                    }catch(Exception e){

                    }

                    mProgress = 0;

                    mDeviceLeft = null;
                    mDeviceRight = null;

                    mLeftInited=false;
                    mRightInited=false;

                    if(mFGDfuServiceCallback !=  null){
                        mFGDfuServiceCallback.onError();
                    }
                }
                }
                });
            }
        },initCheckTime);

        // mState is set only after the timer is scheduled; doNext then reports STATE_SCANNING and
        // starts scanning.
        mState = STATE_SCANNING;
        doNext();

    }

    /**
     * Runs the action for the current stage after first reporting it through onStateChanged. The
     * scan and init stages report progress 0, and the DFU stages report the current progress.
     */
    private void doNext(){
        switch(mState){
            case STATE_SCANNING:{
                if(mFGDfuServiceCallback != null) {
                    mFGDfuServiceCallback.onStateChanged(new DFUStates(mState,0));
                }
                Log.d(TAG,"doNext: STATE_SCANNING");
                mDeviceLeft=null;
                mDeviceRight=null;
                // If a scan is already running, scanDevice returns false and that cycle continues.
                scanDevice(true);
                if(mFGDfuServiceCallback !=null){
                    mFGDfuServiceCallback.onScanning();
                }
                break;
            }
            case STATE_INITING_CONNECT:{
                if(mFGDfuServiceCallback != null) {
                    mFGDfuServiceCallback.onStateChanged(new DFUStates(mState,0));
                }
                Log.d(TAG,"doNext: STATE_INITING_CONNECT");
                // When both sides were found in upgrade mode, linking and requesting are skipped
                // and the left DFU starts at once.
                if(mLeftInited && mRightInited) {
                    mState = STATE_DFU_LEFT;
                    if(mDFUInitTimer != null){
                        mDFUInitTimer.cancel();
                    }
                    doNext();
                }else {
                    initDFU();
                }
                break;
            }
            case STATE_INITING_REQUEST:{
                if(mFGDfuServiceCallback != null) {
                    mFGDfuServiceCallback.onStateChanged(new DFUStates(mState,0));
                }
                Log.d(TAG,"doNext: STATE_INITING_REQUEST");
                // Only sides still in normal mode get the request. Their links were made ready in
                // initDFU, and onSDCPDataSent handles what follows the send.
                if(!mLeftInited) {
                    mBelvirelBleLeft.sendUpgradeInitReq();
                }
                if(!mRightInited) {
                    mBelvirelBleRight.sendUpgradeInitReq();
                }
                break;
            }
            case STATE_DFU_LEFT:{
                if(mFGDfuServiceCallback != null) {
                    mFGDfuServiceCallback.onStateChanged(new DFUStates(mState,mProgress));
                }
                Log.d(TAG,"doNext: STATE_DFU_LEFT");
                startDFU(Side.LEFT_SIDE);
                break;
            }
            case STATE_DFU_RIGHT:{
                if(mFGDfuServiceCallback != null) {
                    mFGDfuServiceCallback.onStateChanged(new DFUStates(mState,mProgress));
                }
                Log.d(TAG,"doNext: STATE_DFU_RIGHT");
                startDFU(Side.RIGHT_SIDE);
                break;
            }
            // The final stage only reports completion; nothing further is started.
            case STATE_DFU_COMPLETE:{
                if(mFGDfuServiceCallback != null) {
                    mFGDfuServiceCallback.onStateChanged(new DFUStates(mState,mProgress));
                }
                Log.d(TAG,"doNext: STATE_DFU_COMPLETE");
                break;
            }
        }
    }

}
