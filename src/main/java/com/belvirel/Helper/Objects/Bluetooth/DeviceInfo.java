/*
 * Groups one GATT connection with its service, four characteristics and a descriptor state, so
 * other code can keep them together per device. The constructor takes the device from the gatt
 * handle and leaves every other reference null. Callers then fill the service and characteristics
 * through the setters. No setter checks its input, so each getter returns null until its field is
 * set.
 */
package com.belvirel.Helper.Objects.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class DeviceInfo {
	private BluetoothGatt mGatt;
	private BluetoothDevice mDevice;

	private BluetoothGattService mService;
	/**
	 * The Short and Long groups each have a PtoD and a DtoP characteristic, and each one is set on
	 * its own.
	 */
	private BluetoothGattCharacteristic mCharShortPtoD, mCharShortDtoP, mCharLongPtoD, mCharLongDtoP;

	private int mDescriptorState;

	/**
	 * gatt must not be null, because getDevice is called on it at once.
	 */
	public DeviceInfo(BluetoothGatt gatt){
		mGatt = gatt;
		mDevice = mGatt.getDevice();

		// At first, set all of thing as null for reset
		mService = null;
		mCharShortPtoD = null;
		mCharShortDtoP = null;
		mCharLongPtoD = null;
		mCharLongDtoP = null;

		// The descriptor state starts at 0x00 and changes only through setmDescriptorState.
		mDescriptorState = 0x00;
	}

	public int getmDescriptorState() {
		return mDescriptorState;
	}
	public void setmDescriptorState(int mDescriptorState) {
		this.mDescriptorState = mDescriptorState;
	}
	public BluetoothGatt getmGatt() {
		return mGatt;
	}
	public BluetoothDevice getmDevice() {
		return mDevice;
	}
	/**
	 * Setting the device here leaves mGatt unchanged, so the two can then refer to different
	 * devices.
	 */
	public void setmDevice(BluetoothDevice mDevice) {
		this.mDevice = mDevice;
	}
	public BluetoothGattService getmService() {
		return mService;
	}
	public void setmService(BluetoothGattService mService) {
		this.mService = mService;
	}
	public BluetoothGattCharacteristic getmCharShortPtoD() {
		return mCharShortPtoD;
	}
	public void setmCharShortPtoD(BluetoothGattCharacteristic mCharShortPtoD) {
		this.mCharShortPtoD = mCharShortPtoD;
	}
	public BluetoothGattCharacteristic getmCharShortDtoP() {
		return mCharShortDtoP;
	}
	public void setmCharShortDtoP(BluetoothGattCharacteristic mCharShortDtoP) {
		this.mCharShortDtoP = mCharShortDtoP;
	}
	public BluetoothGattCharacteristic getmCharLongPtoD() {
		return mCharLongPtoD;
	}
	public void setmCharLongPtoD(BluetoothGattCharacteristic mCharLongPtoD) {
		this.mCharLongPtoD = mCharLongPtoD;
	}
	public BluetoothGattCharacteristic getmCharLongDtoP() {
		return mCharLongDtoP;
	}
	public void setmCharLongDtoP(BluetoothGattCharacteristic mCharLongDtoP) {
		this.mCharLongDtoP = mCharLongDtoP;
	}
}
