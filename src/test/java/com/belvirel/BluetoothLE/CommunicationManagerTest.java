/*
 * Exercises the packet framing of CommunicationManager over a shadow GATT connection taken from a
 * remote device. One test feeds raw notifications into receiveData and checks that a bad checksum
 * is reported as an error while a good packet reaches the callback. The other sends a long packet
 * and checks that it leaves in chunks, each polled after the previous one is acknowledged. A
 * packet is a command byte, a data length, the data and a one-byte sum of all earlier bytes.
 */
package com.belvirel.BluetoothLE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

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
        // The GATT connection comes from a shadow remote device, and its callback does nothing
        // here.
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
        // The first reply is off by one from the correct sum, so it must be reported as error 1
        // before the second delivers data whose byte 2 is 1. Each poll waits up to 5 s.
        manager.receiveData(new byte[] {0x71, 4, 1, 2, 0, 3, 0x7B}, info.getmGatt(), shortDtoP);
        assertEquals("error 1", events.poll(5, TimeUnit.SECONDS));
        assertEquals("data 1", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void longPacketGoesOutInChunksOfEighteenBytesEachAfterTheLastIsAcknowledged() throws Exception
    {
        final LinkedBlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
        DeviceInfo info = new DeviceInfo();
        info.registerGatt(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback()
                {
                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
                    {
                        // Each write the shadow completes is queued with its value, so the test
                        // sees the chunks in the order they went out.
                        written.add(characteristic.getValue());
                    }
                }));
        BluetoothGattCharacteristic shortDtoP = new BluetoothGattCharacteristic(
                UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        info.setmCharShortDtoP(shortDtoP);
        BluetoothGattCharacteristic longPtoD = new BluetoothGattCharacteristic(
                UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        // The write characteristic is placed inside a primary service before it is handed to
        // DeviceInfo.
        new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(longPtoD);
        info.setmCharLongPtoD(longPtoD);
        // The callback is null because this test checks only what is written.
        CommunicationManager manager = new CommunicationManager(info, null);

        // a 40-byte packet: 0x33, length 37, data 2..38, checksum
        byte[] packet = new byte[40];
        packet[0] = 0x33;
        packet[1] = 37;
        // Worked sum: 0x33 + 37 + (2 + 3 + ... + 38) = 51 + 37 + 740 = 828, which wraps in the
        // byte to 60, the value packet[39] ends with.
        for (int i = 0; i < 39; i++)
        {
            if (i >= 2)
            {
                packet[i] = (byte) i;
            }
            packet[39] += packet[i];
        }
        manager.sendData(packet);
        // [marker 1, or 0xFF for the last][up to 18 packet bytes][sum of the chunk's bytes]
        for (int[] chunk : new int[][] {{1, 0, 18}, {1, 18, 36}, {0xFF, 36, 40}})
        {
            // Each chunk is its marker, its slice and a sum over both, so the two 18-byte slices
            // give 20 bytes each and the last 4-byte slice gives 6.
            byte[] expected = new byte[chunk[2] - chunk[1] + 2];
            expected[0] = (byte) chunk[0];
            System.arraycopy(packet, chunk[1], expected, 1, chunk[2] - chunk[1]);
            for (int i = 0; i < expected.length - 1; i++)
            {
                expected[expected.length - 1] += expected[i];
            }
            assertArrayEquals(expected, written.poll(5, TimeUnit.SECONDS));
            // the insole acknowledges a moment later, as over the air: 10 02 33 00 cs
            Thread.sleep(100);
            // The acknowledgement's sum is 0x10 + 2 + 0x33 + 0 = 0x45. The next chunk is polled
            // only after this reply has been fed in.
            manager.receiveData(new byte[] {0x10, 2, 0x33, 0, 0x45}, info.getmGatt(), shortDtoP);
        }
    }
}
