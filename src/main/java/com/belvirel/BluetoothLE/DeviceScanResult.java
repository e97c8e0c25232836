/*
 * Holds one device and one RSSI value; the constructor sets both, the getters return them
 * unchanged, and either field can be replaced separately with no checks.
 */
package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothDevice;

/**
 * Bundles a {@link BluetoothDevice} and its rssi.
 */
public class DeviceScanResult {

	private BluetoothDevice mDevice;
	private int mRssi;

	public DeviceScanResult(final BluetoothDevice device, final int rssi) {
		this.mDevice = device;
		this.mRssi = rssi;
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	public void setDevice(final BluetoothDevice device) {
		this.mDevice = device;
	}

	public int getRssi() {
		return mRssi;
	}

	public void setRssi(final int rssi) {
		this.mRssi = rssi;
	}
}
