package com.belvirel.BluetoothLE;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunicationManagerTest
{
    @Test
    public void replyWithWrongChecksumIsDroppedAsAnError() throws Exception
    {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        DeviceInfo info = new DeviceInfo();
        info.registerGatt(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {}));
        BluetoothGattCharacteristic shortDtoP = new BluetoothGattCharacteristic(
                UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        info.setmCharShortDtoP(shortDtoP);
        info.setmCharLongDtoP(new BluetoothGattCharacteristic(
                UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        CommunicationManager manager = new CommunicationManager(info, new CommunicationCallback()
        {
            public void onExerciseStateChanged(boolean yn)
            {
            }

            public void onError(int errorcode)
            {
                events.add("error " + errorcode);
            }

            public void onSDCPDataReceived(byte[] data)
            {
                events.add("data " + data[2]);
            }
        });

        // exercise data 0x71: steps 0x0102, pedals 0x0003; its checksum is 0x7B
        manager.receiveData(new byte[] {0x71, 4, 1, 2, 0, 3, 0x7C}, info.getmGatt(), shortDtoP);
        manager.receiveData(new byte[] {0x71, 4, 1, 2, 0, 3, 0x7B}, info.getmGatt(), shortDtoP);
        assertEquals("error 1", events.poll(5, TimeUnit.SECONDS));
        assertEquals("data 1", events.poll(5, TimeUnit.SECONDS));
    }
}
