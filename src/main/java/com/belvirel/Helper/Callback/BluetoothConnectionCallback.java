/*
 * Receives per-side connection events and the raw bytes written or read, as reported by
 * BelvirelGattCallback.
 */
package com.belvirel.Helper.Callback;

public interface BluetoothConnectionCallback {
    void onBluetoothConnected(int status, int side);
    void onBluetoothDisconnected(int status, int side);
    void onDataWrite(byte[] val);
    void onDataRead(byte[] val);
}
