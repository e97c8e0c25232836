/*
 * Callback contract for exercise state, error codes and received SDCP data.
 */
package com.belvirel.BluetoothLE;

public interface CommunicationCallback {
    public void onExerciseStateChanged(boolean yn);
    public void onError(int errorcode);
    public void onSDCPDataReceived(byte[] data);
}
