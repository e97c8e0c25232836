/*
 * Scan listener that receives the adapter at start, update and end. An update overload also
 * reports each scanned device with its RSSI.
 */
package com.belvirel.Helper.Callback;

import android.bluetooth.BluetoothDevice;

import com.belvirel.Helper.Adapters.DeviceScanAdapter;

public interface ScanBluetoothCallback {
    void onScanUpdated(DeviceScanAdapter adapter);

    void onScanStart(DeviceScanAdapter adapter);

    void onScanEnd(DeviceScanAdapter adapter);

    void onScanUpdated(BluetoothDevice scannedDevice, int rssi);
}
