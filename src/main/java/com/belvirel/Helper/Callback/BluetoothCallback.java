/*
 * Listener for connection and communication state changes, SDCP bytes sent or received with their
 * valid length, and a needed upgrade. Each state callback has an overload carrying an isCli flag.
 */
package com.belvirel.Helper.Callback;

public interface BluetoothCallback {
    void onConnectionStateChanged(int state);
    void onConnectionStateChanged(int state, boolean isCli);
    void onCommunicationStateChanged(int state);
    void onCommunicationStateChanged(int state, boolean isCli);
    void onSDCPDataSend(byte[] bytes, int len);
    void onSDCPDataReceived(byte[] bytes, int len);
    void onUpgradeNeed(int header);
}
