/*
 * A stand-in for the insole device (one object per foot), played through Robolectric's Bluetooth
 * shadows. It advertises to the app's legacy LE scan callbacks as its 7-character "FG..." name,
 * or in upgrade mode as name + "-UPGRADE" at "FF:FF:" + the rest of its address; on connectGatt
 * it offers the 6e400001 service with its four characteristics and their notification
 * descriptors, delivers every GATT callback on one "radio" thread, in order, and answers each
 * packet the app writes with the device's ack and reply, built with the project's codec from its
 * own state. Attach it with @Config(shadows = StubInsole.Adapter.class) and install(left, right).
 */
package com.belvirel.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_BaseObj;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Device_Ack;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Exercise_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Health_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Impulse_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Month_Impulse_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Sync_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_SDCP_Object;
import so.scworks.smartinsolejnilibrary.SmartInsoleLibrary;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class StubInsole
{
    static final UUID SERVICE = uuid(1), SHORT_PTOD = uuid(2), SHORT_DTOP = uuid(3), LONG_DTOP = uuid(4), LONG_PTOD = uuid(5);
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int AIR_MS = 15;
    private static ScheduledExecutorService radio;
    private static Adapter air;
    private static final List<StubInsole> insoles = new CopyOnWriteArrayList<>();

    public final String name;
    public final String address;
    public volatile int fwVer = 110, batt = 80, hwVer = 1, step, pedal, goal = 10000, impulse = 300;
    public volatile String serial = "1600001";
    /** Past days the device remembers: {step, pedal, impulse}; today is the live counters. */
    public final Map<LocalDate, int[]> days = new ConcurrentHashMap<>();
    public volatile boolean upgrading, exercising;
    private final BluetoothDevice normal, upgrade;
    private volatile Link link;

    /** The adapter's shadow, which tells the stand-ins who is scanning. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter
    {
        final Set<BluetoothAdapter.LeScanCallback> scanners = new CopyOnWriteArraySet<>();

        @Implementation
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback)
        {
            boolean started = super.startLeScan(serviceUuids, callback);
            if (started)
            {
                scanners.add(callback);
            }
            return started;
        }

        @Implementation
        protected void stopLeScan(BluetoothAdapter.LeScanCallback callback)
        {
            scanners.remove(callback);
            super.stopLeScan(callback);
        }
    }

    public StubInsole(String name, String address)
    {
        this.name = name;
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        normal = adapter.getRemoteDevice(address);
        shadowOf(normal).setName(name);
        shadowOf(normal).setGattConnectionInterceptor(this::attach);
        upgrade = adapter.getRemoteDevice("FF:FF:" + address.substring(6));
        shadowOf(upgrade).setName(name + "-UPGRADE");
    }

    /** The device as the app sees it now. */
    public BluetoothDevice device()
    {
        return upgrading ? upgrade : normal;
    }

    /** Turns Bluetooth on and brings these insoles in reach (advertising, answering); replaces any earlier ones. */
    public static void install(StubInsole... devices)
    {
        if (radio != null)
        {
            radio.shutdownNow();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!(Shadow.extract(adapter) instanceof Adapter))
        {
            throw new IllegalStateException("needs @Config(shadows = StubInsole.Adapter.class)");
        }
        air = Shadow.extract(adapter);
        air.setEnabled(true);
        insoles.clear();
        insoles.addAll(Arrays.asList(devices));
        ScheduledExecutorService own = radio = Executors.newSingleThreadScheduledExecutor(r ->
        {
            Thread t = new Thread(r, "insole-radio");
            t.setDaemon(true);
            return t;
        });
        Object app = RuntimeEnvironment.getApplication();
        own.scheduleWithFixedDelay(() ->
        {
            if (RuntimeEnvironment.getApplication() != app)
            {
                own.shutdownNow();
                return;
            }
            try
            {
                for (BluetoothAdapter.LeScanCallback scanner : air.scanners)
                {
                    for (StubInsole insole : insoles)
                    {
                        // Each scan report carries a fixed RSSI of -60 and an empty scan record,
                        // whereas Android passes onLeScan the measured signal strength and the
                        // advertisement's raw bytes.
                        scanner.onLeScan(insole.device(), -60, new byte[0]);
                    }
                }
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
        own.scheduleWithFixedDelay(() ->
        {
            for (StubInsole insole : insoles)
            {
                if (insole.exercising && insole.link != null)
                {
                    insole.link.notify(SHORT_DTOP, pack(new SIJNI_Obj_Exercise_Data_Device_Resp(insole.step, insole.pedal)));
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper in step with real time (the app also uses threads and Timers) until done. */
    public static boolean await(BooleanSupplier done, long millis) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); Thread.sleep(20))
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    private void attach(BluetoothGatt gatt)
    {
        if (!insoles.contains(this))
        {
            return; // not installed: out of reach
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[] {SHORT_PTOD, SHORT_DTOP, LONG_DTOP, LONG_PTOD})
        {
            boolean toPhone = uuid == SHORT_DTOP || uuid == LONG_DTOP;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    toPhone ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (toPhone)
            {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
        link = new Link(gatt, service, shadowOf(gatt).getGattCallback());
        shadowOf(gatt).setGattCallback(link);
        radio.schedule(gatt::connect, AIR_MS, TimeUnit.MILLISECONDS);
    }

    /** What the insole does with one packet the app wrote. */
    private void answer(Link link, byte[] p)
    {
        int cmd = p[0] & 0xFF;
        byte[] reply = null;
        switch (cmd)
        {
        case 0x00:
            return;
        case 0x01:
            reply = pack(new SIJNI_Obj_Sync_Resp(fwVer, batt, hwVer, serial, step, pedal, goal));
            break;
        case 0x02:
            link.later(() ->
            {
                upgrading = true;
                link.gatt.disconnect();
            }, 300);
            break;
        case 0x31:
            exercising = p[2] == 1;
            break;
        case 0x32:
            reply = pack(new SIJNI_Obj_Impulse_Data_Device_Resp(impulse));
            break;
        case 0x33:
            // the insole takes 0x33's counts low byte first, as BTBaseFragment.makeSetHealthDataPacket swaps them
            step = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
            pedal = (p[4] & 0xFF) | (p[5] & 0xFF) << 8;
            break;
        case 0xE0:
        case 0xE1:
            reply = month(cmd | 0x10, p[2], p[3]);
            break;
        default:
            break;
        }
        // the command takes effect before its ack
        link.notify(SHORT_DTOP, pack(new SIJNI_Obj_Device_Ack(cmd, 0)));
        if (reply != null && reply.length > 20)
        {
            link.fragments(reply);
        }
        else if (reply != null)
        {
            link.notify(SHORT_DTOP, reply);
        }
    }

    private int[] day(LocalDate date)
    {
        if (date.equals(LocalDate.now()))
        {
            return new int[] {step, pedal, impulse};
        }
        int[] day = days.get(date);
        return day != null ? day : new int[] {65535, 65535, 65535};
    }

    private byte[] month(int cmd, int year, int month)
    {
        LocalDate first = LocalDate.of(2000 + year, month, 1);
        SIJNI_Obj_Health_Data_Device_Resp health = new SIJNI_Obj_Health_Data_Device_Resp(year, month);
        SIJNI_Obj_Month_Impulse_Data_Device_Resp impulses = new SIJNI_Obj_Month_Impulse_Data_Device_Resp(year, month);
        for (int i = 0; i < first.lengthOfMonth(); i++)
        {
            int[] d = day(first.plusDays(i));
            health.HealthDataList.add(health.new HealthData(d[0], d[1]));
            impulses.mImpulseDataList.add(impulses.new ImpulseData(d[2]));
        }
        return pack(cmd == 0xF0 ? health : impulses);
    }

    /** The packet as the project's codec builds it. */
    private static byte[] pack(SIJNI_BaseObj data)
    {
        SIJNI_SDCP_Object packet = new SIJNI_SDCP_Object(data);
        SmartInsoleLibrary.SIJNI_makeSDCPPacket(packet);
        return packet.mSDCPPacket;
    }

    private static UUID uuid(int n)
    {
        return UUID.fromString("6e40000" + n + "-b5a3-f393-e0a9-e50e24dcca9e");
    }

    /** The app's callback, fed on the radio thread; the writes it sees are what the insole hears. */
    private class Link extends BluetoothGattCallback
    {
        final BluetoothGatt gatt;
        final BluetoothGattService service;
        final BluetoothGattCallback app;
        /** This test's radio: once the next test installs its own, the link falls silent. */
        final ScheduledExecutorService own = radio;

        Link(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCallback app)
        {
            this.gatt = gatt;
            this.service = service;
            this.app = app;
        }

        void later(Runnable r, long millis)
        {
            if (!own.isShutdown())
            {
                own.schedule(r, millis, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
        {
            later(() -> app.onConnectionStateChange(g, status, newState), AIR_MS);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            later(() -> app.onServicesDiscovered(g, status), AIR_MS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status)
        {
            later(() -> app.onDescriptorWrite(g, d, status), AIR_MS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            byte[] value = c.getValue().clone();
            later(() ->
            {
                // The app receives a fresh characteristic that holds only the UUID, the properties
                // and the written value, with no service or descriptors attached, whereas Android
                // gives onCharacteristicWrite the characteristic object from the connection's own
                // service.
                BluetoothGattCharacteristic sent = new BluetoothGattCharacteristic(c.getUuid(), c.getProperties(), 0);
                sent.setValue(value);
                app.onCharacteristicWrite(g, sent, status);
                answer(this, value);
            }, AIR_MS);
        }

        void notify(UUID uuid, byte[] value)
        {
            if (shadowOf(gatt).isConnected())
            {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                c.setValue(value);
                // Notifications reach the app whether or not it has enabled them by writing the
                // CCCD descriptor, whereas a BLE peripheral sends them only after the client
                // enables them through that descriptor.
                app.onCharacteristicChanged(gatt, c);
            }
        }

        /** A long packet on 6e400004: [00 | k | FF][up to 18 bytes][sum of the fragment]. */
        void fragments(byte[] p)
        {
            int count = Math.max(2, (p.length + 17) / 18);
            for (int k = 0; k < count; k++)
            {
                int from = Math.min(p.length, 18 * k), to = Math.min(p.length, from + 18);
                byte[] f = new byte[to - from + 2];
                f[0] = (byte) (k == 0 ? 0 : k == count - 1 ? 0xFF : k);
                System.arraycopy(p, from, f, 1, to - from);
                for (int i = 0; i < f.length - 1; i++)
                {
                    f[f.length - 1] += f[i];
                }
                notify(LONG_DTOP, f);
            }
        }
    }
}
