/*
 * Holds one connection's GATT state: the BluetoothGatt and its device, the discovered service,
 * four characteristics (short and long variants of PtoD and DtoP), and a descriptor progress
 * value. registerGatt fills the gatt and device; clear resets every field to null and the state to
 * STATE_DESCRIPTOR_NON, and the constructor calls clear.
 */
package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class DeviceInfo {

    private BluetoothGatt mGatt;
    private BluetoothDevice mDevice;
    private BluetoothGattService mService;


    /**
     * Values for mDescriptorState. The setter accepts any int, so keeping the state within 0 to 3
     * is left to callers.
     */
    public  static final int STATE_DESCRIPTOR_NON = 0;
    public static final int STATE_DESCRIPTOR_WRITTEN_SHORT = 1;
    public static final int STATE_DESCRIPTOR_WRITTEN_LONG = 2;
    public static final int STATE_DESCRIPTOR_WRITTEN_ALL = 3;

    // Status of descriptor
    private int mDescriptorState;

    private BluetoothGattCharacteristic mCharShortPtoD;
    private BluetoothGattCharacteristic mCharShortDtoP;
    private BluetoothGattCharacteristic mCharLongPtoD;
    private BluetoothGattCharacteristic mCharLongDtoP;


    public DeviceInfo() {
        clear();
    }

    // Register GATT from onConnect callback

    public  void registerGatt(BluetoothGatt gatt) {
        // The device is taken from the gatt and overwrites any earlier setmDevice value; gatt must
        // be non-null or getDevice throws.
        mGatt = gatt;
        mDevice = gatt.getDevice();
    }

    // Clear all saved GATT and device info.
    public void clear() {
        // Only references are dropped; the BluetoothGatt is not disconnected or closed here.
        mGatt = null;
        mDevice = null;
        mService = null;

        mCharShortPtoD = null;
        mCharShortDtoP = null;
        mCharLongPtoD = null;
        mCharLongDtoP = null;

        mDescriptorState = STATE_DESCRIPTOR_NON;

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
     * Can set a device without any gatt, so getmDevice may be non-null while getmGatt is null.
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
