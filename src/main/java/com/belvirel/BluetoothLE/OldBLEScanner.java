/*
 * Runs a timed Bluetooth LE scan through the legacy LeScanCallback API and reports filtered
 * results to a ScanBluetoothCallback on the main thread. startLeScan makes a fresh
 * DeviceScanAdapter, schedules a java.util.Timer that calls stopLeScan after scanTime, and starts
 * the radio. Each result that passes the address and name-prefix filters is posted to the
 * main-thread handler, added to that adapter, and forwarded as an update. stopLeScan cancels the
 * timer, stops the radio, clears mScanning and hands the finished adapter to onScanEnd. The
 * filters are read on every result, so changing them mid-scan affects only later results.
 */
package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvirel.Helper.Adapters.DeviceScanAdapter;
import com.belvirel.Helper.Callback.ScanBluetoothCallback;

import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class OldBLEScanner {

    BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    private ScanBluetoothCallback mScanBluetoothCallback;

    private Context mContext;

    /**
     * True from just before the radio start until stopLeScan runs; while it is true, startLeScan
     * refuses to begin a second scan.
     */
    private boolean mScanning = false;

    private DeviceScanAdapter mDeviceScanAdapter;

    /**
     * Results whose address equals this string are dropped.
     */
    private String mDeviceNotScan = "";
    /**
     * Reported devices must have a name starting with this prefix; devices with a null name are
     * always dropped.
     */
    private String mStartWith = "";

    /**
     * Bound to the main looper, so adapter changes and callback calls made through it run on the
     * UI thread.
     */
    private Handler mHandler;

    public OldBLEScanner(Context context, ScanBluetoothCallback callback) {
        mScanBluetoothCallback = callback;
        mBluetoothManager = (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
        mBluetoothAdapter  = mBluetoothManager.getAdapter();
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * scanTime is in milliseconds, as Timer.schedule takes it. Returns false if a scan is already
     * running or the radio start throws. A null callback is only logged, and the scan still runs.
     */
    public boolean startLeScan(int scanTime) {
        if(mScanBluetoothCallback == null){
            Log.d("BLEScanner","startLeScan:ScanBluetoothCallback is null");
        }

        if(mScanning) {
            Log.d("BLEScanner","startLeScan: scan aleady Started");
            return false;
        }
        Log.d("BLEScanner","startLeScan: scan BLE Start");

        // A new adapter for each scan, so the adapter handed to the previous onScanEnd is not
        // refilled by this scan.
        mDeviceScanAdapter = new DeviceScanAdapter(mContext);

        // The previous scan's timer is cancelled first so it cannot stop this new scan early; any
        // exception from cancel is ignored.
        if(stopTimer != null )
            try {
                stopTimer.cancel();
            }catch (Exception e){}

        stopTimer = new Timer();
        // The timer fires on its own background thread, which is why stopLeScan has to route
        // onScanEnd to the main thread.
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopLeScan();
            }
        }, scanTime);

        // Set before the radio call and reset, with the stop timer cancelled, if startLeScan
        // throws.
        mScanning = true;

        try {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }catch(Exception e) {
            mScanning = false;
            stopTimer.cancel();
            return false;
        };
        mDeviceScanAdapter.clear();
        if(mScanBluetoothCallback != null){
            mScanBluetoothCallback.onScanStart(mDeviceScanAdapter);
        }
        return true;
    }

    /**
     * Synchronized so the timer thread and an explicit call cannot both pass the mScanning check.
     * Always returns true, even when no scan was running.
     */
    public synchronized boolean stopLeScan(){
        Log.d("BLEScanner","stopLeScan:ScanStop");
        if(mScanning) {
            if(stopTimer != null )
                try {
                    stopTimer.cancel();
                }catch (Exception e){}
            try {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }catch(Exception e){};

            mScanning = false;
            if(mScanBluetoothCallback != null){
                // Captured here so onScanEnd reports this scan's adapter even if a new scan
                // replaces mDeviceScanAdapter before the runnable runs.
                final DeviceScanAdapter adapter = mDeviceScanAdapter;
                Runnable end = new Runnable() {
                    @Override
                    public void run() {
                        mScanBluetoothCallback.onScanEnd(adapter);
                    }
                };
                // On the main thread the end callback runs at once; from the timer thread it is
                // posted to the handler.
                if(Looper.myLooper() == Looper.getMainLooper())
                    end.run();
                else
                    mHandler.post(end);
            }
        }
        return true;
    }

    public boolean isScanning(){
        return mScanning;
    }

    public void setDeviceNotScan(String deviceAdrees){
        mDeviceNotScan = deviceAdrees;
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Log.d("BLEScanner","onLeScan:"+device.getName()+" "+device.getAddress()+" "+rssi);
            // The adapter is captured before the post so a late runnable cannot write into a later
            // scan's list.
            final DeviceScanAdapter adapter = mDeviceScanAdapter;

            // Example: with mStartWith "BV", a device named "BV-01" at a different address passes,
            // while a device with a null name is skipped.
            if(!device.getAddress().equals(mDeviceNotScan)&& device.getName() != null && device.getName().startsWith(mStartWith)) {
                Log.d("BLEScanner",
                        "onLeScan:"+device.getAddress()+"  NotScanDevice: "+mDeviceNotScan+"  startWith:"+mStartWith);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The size is compared before and after the add, so the list is refreshed
                        // only when the add actually grew it. onScanUpdated is still called for
                        // every result.
                        int len = adapter.size();
                        adapter.add(device, rssi);

                        if(len < adapter.size())
                            adapter.notifyDataSetChanged();

                        if(mScanBluetoothCallback != null) {
                            mScanBluetoothCallback.onScanUpdated(adapter);
                            mScanBluetoothCallback.onScanUpdated(device, rssi);
                        }
                    }
                });

            }

        }
    };

    /**
     * Replaced on every start, because a cancelled java.util.Timer cannot schedule again.
     */
    Timer stopTimer = null;

    public void setStartWith(String startWith) {
        mStartWith = startWith;
    }
}
