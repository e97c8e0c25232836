/*
 * Wraps the BluetoothAdapter LE scan. startLeScan begins a scan, fills a fresh DeviceScanAdapter
 * and schedules a Timer to stop after scanTime ms; stopLeScan ends the scan and reports the final
 * list. Each result is filtered by an excluded address and a name prefix, then posted to a
 * main-looper Handler, so adapter changes and callbacks run on the main thread. mScanning prevents
 * overlapping scans.
 */
package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BleScanner {
    BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BleScanCallback mBleScanCallback;
    private boolean mScanning = false;
    private String mDeviceNotScan = "";
    private String mStartWith = "";
    private Context mContext;
    private Handler mHandler;
    private DeviceScanAdapter mDeviceScanAdapter;

    /**
     * Runs on the Bluetooth callback thread. It drops the excluded address first, then devices
     * reporting no name, then names lacking the prefix.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            Log.d("BleScanner", "onLeScan:" + device.getName() + " " + device.getAddress() + " " +rssi);
            if (device.getAddress().equals(mDeviceNotScan)) {
                return;
            }
            if(device.getName()==null) return;
            if (!device.getName().startsWith(mStartWith)) {
                return;
            }
            Log.d("BleScanner", "onLeScan:" + device.getAddress() + "  NotScanDevice: " + mDeviceNotScan + "  startWith:" + mStartWith);
            // notifyDataSetChanged fires only when add reports a change, but both onScanUpdated
            // callbacks fire for every accepted result. The adapter is captured before the post
            // so a late runnable cannot write into a later scan's list.
            final DeviceScanAdapter adapter = mDeviceScanAdapter;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter.add(device, rssi)) {
                        adapter.notifyDataSetChanged();
                    }
                    if (mBleScanCallback!=null) {
                        mBleScanCallback.onScanUpdated(adapter);
                        mBleScanCallback.onScanUpdated(device, rssi);
                    }
                }
            });
        }
    };


    public BleScanner(Context context,BleScanCallback bleScanCallback) {
        mBleScanCallback = bleScanCallback;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mContext = context;
        // Binding the Handler to the main looper is what moves the scan results onto the UI
        // thread.
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Replaced on every start, because a cancelled java.util.Timer cannot schedule again.
     */
    Timer stopTimer = null;
    public boolean startLeScan(final int scanTime) {
        if(mBleScanCallback==null){
            Log.d("BleScanner", "startLeScan:BleScanCallback is null");
        }
        // A second start while scanning returns false and leaves the running scan and its timer
        // untouched.
        if (mScanning) {
            Log.d("BleScanner", "startLeScan: scan aleady Started");
            return false;
        }
        Log.d("BleScanner", "startLeScan: scan BLE Start");
        mDeviceScanAdapter = new DeviceScanAdapter(mContext);
        // Cancels any earlier timer, so a stale stop cannot cut the new scan short.
        if(stopTimer != null)
        {
            try {
                stopTimer.cancel();
            } catch (Exception ex) {}
        }
        stopTimer = new Timer();
        final Timer timer = stopTimer;
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timer == stopTimer) {
                            stopLeScan();
                        }
                    }
                });
            }
        }, scanTime);
        // The flag is set before the adapter call. If startLeScan throws or refuses, the flag and
        // timer are reset and false is returned.
        mScanning = true;
        boolean started = false;
        try {
            started = mBluetoothAdapter.startLeScan(mLeScanCallback);
        }catch (Exception e) {}
        if (!started) {
            mScanning = false;
            stopTimer.cancel();
            return false;
        }

        // onScanStart always receives the empty new adapter.
        mDeviceScanAdapter.clear();
        if (mBleScanCallback!=null) {
            mBleScanCallback.onScanStart(mDeviceScanAdapter);
        }

        return true;
    }

    public boolean stopLeScan(){
        Log.d("BleScanner","stopLeScan:ScanStop");
        // stopLeScan acts only while scanning, so a timer firing after a manual stop just logs.
        // onScanEnd is therefore delivered once per scan, on the main thread when the scan times
        // out.
        if (mScanning) {

            if(stopTimer != null)
            {
                try {
                    stopTimer.cancel();
                } catch (Exception ex) {}
            }
            try {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }catch (Exception e) {}
            mScanning = false;
            if (mBleScanCallback!=null) {
                mBleScanCallback.onScanEnd(mDeviceScanAdapter);
            }
        }
        // Returns true whether or not a scan was running.
        return true;
    }
    public boolean isScanning() {
        return  mScanning ;
    }
    public void setDeviceNotScan(String deviceAdrees){
        mDeviceNotScan = deviceAdrees;
    }
    public void setStartWith(String startWith) {
        mStartWith = startWith;
    }

}
