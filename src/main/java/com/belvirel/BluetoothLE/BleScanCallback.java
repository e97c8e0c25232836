/*
 * Receives scan start and end events plus per-device scan results.
 */
package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
    void onScanEnd(DeviceScanAdapter deviceList);
    void onScanStart(DeviceScanAdapter deviceList);
    void onScanUpdated(DeviceScanAdapter deviceList);
    void onScanUpdated(BluetoothDevice device, int rssi);
}
