package com.belvirel.BluetoothLE;

/**
 * Events from one BelvirelBle; a state of true means success or connected, and the calls may
 * come from binder or timer threads.
 */
public interface BelvirelBleCallback {
	void onConnectionStateChanged(boolean state);

	void onError(int num);

	void onCheckDeviceSuccess(boolean state);

	void onReadyCommunicationSuccess(boolean state);

	void onCommunicationStateChanged(boolean state);

	void onExerciseStateChanged(boolean state);

	void onSDCPDataReceived(byte[] packet);

	void onSDCPDataSent(byte[] packet);

}
