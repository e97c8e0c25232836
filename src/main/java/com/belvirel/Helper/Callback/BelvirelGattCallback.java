/*
 * Turns GATT events for one device, tagged with a side, into BluetoothConnectionCallback calls. On
 * connect it starts service discovery. Once discovery finishes, it finds the two short
 * characteristics, enables notifications and starts polling reads every second. It also schedules
 * a single 11-byte command write. Each notification is forwarded and may be answered with a fixed
 * five-byte reply. Each completed write is stored in StateHelper under the side and then
 * forwarded. The characteristic fields and sentCount are shared between the binder callbacks and
 * the Timer threads.
 */
package com.belvirel.Helper.Callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.belvirel.Helper.State.StateHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BelvirelGattCallback extends BluetoothGattCallback {
    private BluetoothConnectionCallback bluetoothCallback;
    private int side;
    /**
     * The 11-byte command filled in during discovery. Its last byte is the byte-wrapped sum of the
     * first ten.
     */
    private byte[] command = new byte[11];
    /**
     * Gates the one-off command write. The timer fires once, and the write happens only while
     * this is 0.
     */
    private int sentCount = 0;
    private Timer pollTimer;

    /**
     * Service and characteristic UUIDs looked up in onServicesDiscovered.
     */
    public UUID serviceUUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public UUID shortPtoD = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public UUID shortDtoP = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public UUID longPtoD = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
    public UUID longDtoP = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");

    public BluetoothGattCharacteristic dddChar = null;
    public BluetoothGattCharacteristic charShortPtoD = null;
    public BluetoothGattCharacteristic charShortDtoP = null;

    BluetoothGattService dddService = null;
    private BluetoothGattService mService;
    List<BluetoothGattDescriptor> descriptors;

    /**
     * The side is passed back on every listener call and used as the StateHelper key.
     */
    public BelvirelGattCallback(BluetoothConnectionCallback bluetoothCallback, int side) {
        this.bluetoothCallback = bluetoothCallback;
        this.side = side;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // discoverServices only starts discovery, and onServicesDiscovered runs later. Listeners
        // are told about the connection before any characteristic is available.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.d("Connected", "dd");
            gatt.discoverServices();
            bluetoothCallback.onBluetoothConnected(BluetoothProfile.STATE_CONNECTED, side);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            bluetoothCallback.onBluetoothDisconnected(BluetoothProfile.STATE_DISCONNECTED, side);
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        // A failed discovery does nothing, so no characteristic is set up and no command is sent.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            mService = gatt.getService(serviceUUID);
            if (mService != null) {
                charShortDtoP = mService.getCharacteristic(shortDtoP);
                charShortPtoD = mService.getCharacteristic(shortPtoD);
                if (charShortDtoP != null) {
                    gatt.setCharacteristicNotification(charShortDtoP, true);
                    // Notifications need both the local flag and a write to the characteristic's
                    // first descriptor. Calling get(0) assumes at least one descriptor exists.
                    charShortDtoP.getDescriptors().get(0).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(charShortDtoP.getDescriptors().get(0));
                }
                if (charShortPtoD != null) {
                    gatt.setCharacteristicNotification(charShortPtoD, true);
                }
                if (charShortDtoP != null) {
                    gatt.setCharacteristicNotification(charShortDtoP, true);

                    // poll the device-to-phone characteristic every second
                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }
                    Timer timer = new Timer();
                    pollTimer = timer;
                    TimerTask tt = new TimerTask() {
                        @Override
                        public void run() {
                            gatt.readCharacteristic(charShortDtoP);
                        }
                    };
                    // Starts a new Timer on each discovery. Its first read comes after 1000 ms and
                    // later reads follow every 1000 ms, each arriving in onCharacteristicRead.
                    timer.schedule(tt, 1000, 1000);
                } else {
                    Log.d("charShortDtoP_null", "null");
                }
            }
            if (charShortPtoD != null) {
                gatt.setCharacteristicNotification(charShortPtoD, true);

                command[0] = 0x01;
                command[1] = 0x08;
                command[2] = 0x0F;
                command[3] = 0x07;
                command[4] = 0x0A;
                command[5] = 0x0D;
                command[6] = 0x26;
                command[7] = 0x24;
                command[8] = 0x06;
                command[9] = 0x00;
                // last byte is the checksum of the preceding bytes
                command[10] = (byte) (command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6] + command[7] + command[8] + command[9]);

                // send the command once, after one second
                final Timer timer2 = new Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread. It writes only while sentCount is 0, so a
                        // later discovery finds sentCount at 1 and does nothing.
                        if (sentCount == 0) {
                            charShortPtoD.setValue(command);
                            gatt.writeCharacteristic(charShortPtoD);
                            sentCount++;
                        }
                        timer2.cancel();
                    }
                };
                timer2.schedule(tt, 1000);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d("CharRead", "UUID:" + characteristic.getUuid().toString() + "    Value:" + characteristic.getValue());
        // Logs each byte of the value on its own line.
        for (int dd = 0; dd < characteristic.getValue().length; dd++) {
            Log.d("CharRead" + dd, " " + characteristic.getValue()[dd]);
        }
        // Polled reads and notifications both reach listeners through onDataRead, so the listener
        // cannot tell which one produced a value.
        bluetoothCallback.onDataRead(characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.d("CharChanged", characteristic.getUuid().toString() + "");
        byte[] dd = characteristic.getValue();
        // Data is forwarded before any reply is written, and the checks below index dd[0] and
        // dd[2], so they need at least three bytes.
        bluetoothCallback.onDataRead(dd);
        for(int i =0; i < dd.length; i ++) {
            Log.d("CharChanged", "val : " + dd[i]);
        }
        StateHelper.getLastSendedData(side);

        // The last reply byte is the sum of the earlier ones (0+2+1+0 = 3), the same rule the
        // command checksum uses. If both conditions hold, two replies are written back to back.
        if(dd[2] == 1) {
            byte[] kk = {0, 2, 1, 0, 3};
            charShortPtoD.setValue(kk);
            gatt.writeCharacteristic(charShortPtoD);
        }
        if(dd[0] == 0x11) {
            // Again the last byte is the sum, since 0x02 + 0x11 = 0x13.
            byte[] kk = {0x00, 0x02, 0x11, 0x00, 0x13 };
            charShortPtoD.setValue(kk);
            gatt.writeCharacteristic(charShortPtoD);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The write status is not checked, so the value is stored and forwarded even when the
        // write failed. It is stored first, so anything called from onDataWrite already sees the
        // new last-sent data.
        int len1 = characteristic.getValue().length;

        for (int q = 0; q < len1; q++) {
            Log.d("val" + q, characteristic.getValue()[q] + "");
        }
        StateHelper.setLastSendedData(characteristic.getValue(), side);
        bluetoothCallback.onDataWrite(characteristic.getValue());
    }
}
