/*
 * Listener for connection and communication state, received data per side, step count with time,
 * scan give-up and movement changes. The STATE_* parameter names are plain ints.
 */
package com.belvirel.Helper.Callback;

public interface HealthDataCallback {
    void onConnStateChanged(int STATE_CONNECTED);
    void onConnStateChanged(int STATE_CONNECTED, boolean update);
    void onCommStateChanged(int STATE_DISCONNECTED);
    void onReceiveData(Object data, int side);
    void onStepCountChanged(int stepCount, int time);

    void giveupScan();
    void onMoveStateChange(boolean isMoving);
}
