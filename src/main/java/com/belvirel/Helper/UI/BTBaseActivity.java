/*
 * A base activity that implements both Bluetooth callback interfaces with empty bodies, so
 * subclasses override only the events they care about. There are two families of overloads: one
 * passes a `BelvirelBleService.Side`, and the other passes an int side with data first. It also
 * keeps the service binder handed in through `setBinder`.
 */
package com.belvirel.Helper.UI;

import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.BluetoothLE.BelvirelBleServiceCallback;
import com.belvirel.Helper.Callback.BluetoothCallback;

public class BTBaseActivity extends BaseActivity implements BelvirelBleServiceCallback, BluetoothCallback {
    /**
     * Null until `setBinder` is called, so subclasses must check it before using the service.
     */
    protected BelvirelBleService.LocalBinder mFGBleServiceBinder;

    public void setBinder(BelvirelBleService.LocalBinder binder) {
        mFGBleServiceBinder = binder;
    }

    @Override
    public void onCheckDeviceSuccess(boolean success) {
    }

    @Override
    public void onScanning() {
    }

    @Override
    public void onReadyingCommunication() {
    }

    @Override
    public void onReadyCommunicationSuccess(boolean success) {
    }

    @Override
    public void onConnectionStateChanged(boolean success) {

    }

    @Override
    public void onCommunicationStateChanged(boolean success) {

    }

    /**
     * The payloads arrive as raw bytes, and the base class does nothing with them.
     */
    @Override
    public void onSDCPDataReceived(BelvirelBleService.Side side, byte[] data) {

    }

    @Override
    public void onSDCPDataSent(BelvirelBleService.Side side, byte[] data) {

    }

    @Override
    public void onExerciseStateChanged(BelvirelBleService.Side side, boolean start) {

    }

    @Override
    public void onUpdateNeed() {

    }

    @Override
    public void onError(BelvirelBleService.Side side, int errorCode) {

    }

    @Override
    public void onConnectionStateChanged(int state) {

    }

    @Override
    public void onConnectionStateChanged(int side, boolean state) {

    }

    @Override
    public void onCommunicationStateChanged(int state) {

    }

    @Override
    public void onCommunicationStateChanged(int side, boolean state) {

    }

    /**
     * These mirror the `Side`-typed callbacks above but take the side as an int and put the data
     * first.
     */
    @Override
    public void onSDCPDataReceived(byte[] data, int side) {
    }

    @Override
    public void onSDCPDataSend(byte[] data, int side) {
    }

    /**
     * Unlike `onUpdateNeed`, this variant names which side needs the upgrade.
     */
    @Override
    public void onUpgradeNeed(int side) {
    }
}
