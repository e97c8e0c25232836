/*
 * Events delivered to a service-level listener: handshake and connection results, a Side argument
 * on error, exercise and data events, plus readying, scanning and update-needed notices.
 */
package com.belvirel.BluetoothLE;

import com.belvirel.BluetoothLE.BelvirelBleService.Side;

public interface BelvirelBleServiceCallback {
	void onConnectionStateChanged(boolean state);

	void onError(Side side, int num);

	void onCheckDeviceSuccess(boolean state);

	void onReadyCommunicationSuccess(boolean state);

	void onCommunicationStateChanged(boolean state);

	void onExerciseStateChanged(Side side, boolean state);

	void onSDCPDataReceived(Side side, byte[] packet);

	void onSDCPDataSent(Side side, byte[] packet);

	void onReadyingCommunication();

	void onScanning();
	
	void onUpdateNeed();
}
