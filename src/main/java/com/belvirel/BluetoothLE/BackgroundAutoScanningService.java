/*
 * Bound service that binds to BelvirelBluetoothService and runs a time-limited device scan
 * through its binder, logging when a scanned device matches the stored left or right pairing.
 * onCreate calls connToService, which loads the device preferences, starts the Bluetooth service
 * if no started instance exists, and then binds. onServiceConnected stores the binder, registers this object as its
 * callback and calls startAutoScanning, which mutes upgrades and starts a scan. Scanning stops
 * either 30 seconds after onScanStart, through a Timer, or on the first scan update more than 20
 * seconds after mAutoScanStart. Most Bluetooth callbacks here are empty.
 */
package com.belvirel.BluetoothLE;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belvirel.Helper.Callback.BluetoothCallback;
import com.belvirel.Helper.Callback.ScanBluetoothCallback;
import com.belvirel.R;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundAutoScanningService extends Service
        implements BluetoothCallback, ScanBluetoothCallback
{
    /**
     * Handed to every client in onBind; its LocalBinder gives them this service instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Stays null until onServiceConnected. The scan and connection helpers wrap calls in
     * try/catch, so before binding they do nothing or return false instead of throwing.
     */
    private BelvirelBluetoothService.LocalBinder deviceConBinder;
    private BelvirelBluetoothService belvirelBluetoothService;

    private Intent btServiceIntent;
    private ServiceConnection btServiceConn;

    /**
     * Only decremented, in onServiceDisconnected.
     */
    private int bindCount;
    private boolean isBind =false;

    /**
     * Wall-clock millisecond time at which auto scanning began, compared against the current time
     * in onScanUpdated.
     */
    private long mAutoScanStart;
    private boolean mIsAutoScanning;

    /**
     * Assigned in connToService; onScanUpdated reads the stored left and right addresses from it.
     */
    private SharedPreferences device_pref;

    public BackgroundAutoScanningService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connToService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BackgroundAutoScanning", "onStartCommand");
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("BackgroundAutoScanning" , "onDestroy");
        // Before calling super.onDestroy, sends a start request for the action
        // "com.belvirel.btautoscan" within this app's package.
        startService(new Intent("com.belvirel.btautoscan").setPackage(getPackageName()));
        super.onDestroy();
    }

    private void connToService(){

        // Load the pairing device info
        device_pref = getSharedPreferences(getString(R.string.pref_device), MODE_PRIVATE);

        // Both branches build the same connection and intent. They differ only in that the service
        // is explicitly started first when no started instance exists, so the bind below attaches
        // to a started service in either case.
        if(BelvirelBluetoothService.getStartedServiceInstance()==null){
            makeServiceConn();
            btServiceIntent = new Intent(BackgroundAutoScanningService.this, BelvirelBluetoothService.class);

            Log.d("FGBluetoothService", "MainActivity: StartService");

            this.startService(btServiceIntent);
        }
        else{
            makeServiceConn();
            btServiceIntent = new Intent(BackgroundAutoScanningService.this, BelvirelBluetoothService.class);
        }

        bindService(btServiceIntent, btServiceConn, BIND_AUTO_CREATE);

    }

    public void makeServiceConn(){
        btServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i("DBG | MAinActivity", "onServiceConnected");
                deviceConBinder = (BelvirelBluetoothService.LocalBinder)iBinder;
                // The callback is registered before scanning begins, so scan events from the
                // binder reach this service.
                deviceConBinder.regCallback(BackgroundAutoScanningService.this);
                belvirelBluetoothService = deviceConBinder.getService();
                isBind = true;

                // Scanning requires a bound binder, because muteUpgrade in startAutoScanning is
                // called outside any try block.
                startAutoScanning();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.i("DBG | MAinActivity", "onServiceDisconnected");
                isBind = false;
                bindCount--;
            }
        };
    }

    public void startAutoScanning() {
        deviceConBinder.muteUpgrade(true);
        mAutoScanStart = System.currentTimeMillis();

        mIsAutoScanning = true;
        startScan();
    }

    public void stopAutoScanning() {
        mIsAutoScanning = false;
        stopScan();
    }

    public void startScan() {
        try {
            deviceConBinder.startDeviceScan(this);
        } catch (Exception e) {
        }
    }

    public void stopScan() {
        try {
            deviceConBinder.stopDeviceScan(this);
        } catch (Exception e) {
        }
    }

    public boolean isConnected(int index) {
        boolean isc = false;
        try {
            isc = deviceConBinder.isDeviceConneted(index);
        } catch (Exception e) {
        }
        return isc;
    }

    public boolean isConnected() {
        boolean isc = false;
        try {
            boolean leftConnected = deviceConBinder.isDeviceConneted(0);
            // Returns true only when both index 0 and index 1 report connected. If either call
            // throws, it returns false.
            isc = deviceConBinder.isDeviceConneted(1) & leftConnected;
        } catch (Exception e) {
        }
        return isc;
    }

    @Override
    public void onConnectionStateChanged(int result) {
    }

    @Override
    public void onConnectionStateChanged(int result, boolean mActiveState) {
    }

    @Override
    public void onCommunicationStateChanged(int result) {
    }

    @Override
    public void onCommunicationStateChanged(int side, boolean mActiveState) {
    }

    @Override
    public void onSDCPDataReceived(byte[] data, int side) {

    }

    @Override
    public void onSDCPDataSend(byte[] data, int side) {

    }

    @Override
    public void onUpgradeNeed(int side) {

    }

    @Override
    public void onScanEnd(com.belvirel.Helper.Adapters.DeviceScanAdapter deviceList) {

    }

    @Override
    public void onScanStart(com.belvirel.Helper.Adapters.DeviceScanAdapter deviceList) {
        // Every onScanStart schedules its own Timer that calls stopAutoScanning after 30000 ms.
        // These timers are never cancelled, so repeated scan starts each leave one pending.
        Timer ti = new Timer();
        ti.schedule(new TimerTask() {
            @Override
            public void run() {
                stopAutoScanning();
            }
        },30000);
    }

    @Override
    public void onScanUpdated(com.belvirel.Helper.Adapters.DeviceScanAdapter deviceList) {

    }

    @Override
    public void onScanUpdated(BluetoothDevice device, int rssi) {
        Log.d(this.getClass().getCanonicalName(), "onScanUpdated | " + device.getAddress());
        // A match against the stored left address while side 0 is not connected is only logged; no
        // connection is attempted here.
        if(device.getAddress().equals(device_pref.getString(getString(R.string.pref_device_l), "")) &&
                !isConnected(0)){
            Log.d(this.getClass().getCanonicalName(), "onScanUpdated LEFT | " + device.getAddress());
        }
        if(device.getAddress().equals(device_pref.getString(getString(R.string.pref_device_r), "")) &&
                !isConnected(1)) {
            Log.d(this.getClass().getCanonicalName(), "onScanUpdated RIGHT | " + device.getAddress());
        }

        Log.d(this.getClass().getCanonicalName(), "onScanUpdated " + device.getName() + " " + device.getAddress() + " " + rssi);

        // The elapsed time is checked only when an update arrives. For example, an update 20001 ms
        // after start stops the scan, while one at exactly 20000 ms does not.
        if(System.currentTimeMillis() - mAutoScanStart > 20000) {
            stopAutoScanning();
        }
    }

    /**
     * Lets clients in this package reach the running service directly through getService.
     */
    class LocalBinder extends Binder {
        BackgroundAutoScanningService getService() {
            return BackgroundAutoScanningService.this;
        }
    }
}
