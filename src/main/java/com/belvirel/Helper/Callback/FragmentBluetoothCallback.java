/*
 * Operations a fragment uses to query, connect, disconnect and send data over Bluetooth. Most have
 * an overload that takes a side to target one device, using the same side value as the GATT
 * callbacks.
 */
package com.belvirel.Helper.Callback;

import android.bluetooth.BluetoothDevice;

public interface FragmentBluetoothCallback {
    boolean isConnected();
    boolean isConnected(int side);
    boolean isCommReady();
    boolean isCommReady(int side);

    void connDevice(BluetoothDevice mDevice, int side);
    void resetConnection(int side);
    void disconnDevice(int side);
    void reconnect();
    void sendUpgradeInitReq(int code);

    void sendData(byte[] data);
    void sendData(byte[] data, int side);

    void startExerData();
    void stopExerData();
    BluetoothDevice getBLEDevice(int side);
}
