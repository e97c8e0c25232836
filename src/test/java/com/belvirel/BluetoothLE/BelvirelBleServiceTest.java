/*
 * Drives the BLE service through its local binder against two stub insoles installed in place of
 * the adapter, and records what comes back through a callback object. Each test calls a binder
 * method, then polls the recorded fields with StubInsole.await until a callback sets them or the
 * wait runs out. Setup installs a fresh left and right stub and registers the callback before each
 * test. ready() performs the pairing step that the exercise and health-data tests need first.
 */
package com.belvirel.BluetoothLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.belvirel.BluetoothLE.BelvirelBleService.Side;
import com.belvirel.host.StubInsole;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Health_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SmartInsoleLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class BelvirelBleServiceTest
{
    private StubInsole left;
    private StubInsole right;
    private BelvirelBleService.LocalBinder binder;
    private final Events events = new Events();

    @Before
    public void setUp()
    {
        left = new StubInsole("FG00L01", "C0:11:22:33:44:01");
        right = new StubInsole("FG00R01", "C0:11:22:33:44:02");
        StubInsole.install(left, right);
        // onBind is given null, and the test uses the returned binder directly instead of a real
        // bind.
        binder = (BelvirelBleService.LocalBinder) Robolectric.setupService(BelvirelBleService.class).onBind(null);
        binder.registerCallback(events);
    }

    @Test
    public void checkDeviceSyncsWithBothInsoles() throws Exception
    {
        binder.checkDevice(left.device(), right.device(), 20000);
        // The await only checks that the callback fired at all; the next line checks its value, so
        // a false result is told apart from no result.
        assertTrue(StubInsole.await(() -> events.checked != null, 15000));
        assertTrue(events.checked);
    }

    @Test
    public void checkDeviceFailsForAPairThatDoesNotAnswer() throws Exception
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // These two addresses belong to no installed stub, so nothing answers, yet a result of
        // false must still arrive within the 10 s wait.
        binder.checkDevice(adapter.getRemoteDevice("C0:11:22:33:44:03"), adapter.getRemoteDevice("C0:11:22:33:44:04"), 3000);
        assertTrue(StubInsole.await(() -> events.checked != null, 10000));
        assertEquals(false, events.checked);
    }

    @Test
    public void readiedPairStreamsExerciseData() throws Exception
    {
        ready();
        // The stub reports this step count, which should come back in bytes 2 and 3 of the first
        // left packet whose command byte is 0x71.
        left.step = 0x1234;
        binder.startExercise(true);
        assertTrue(StubInsole.await(() -> events.received(Side.LEFT_SIDE, 0x71) != null, 5000));
        byte[] data = events.received(Side.LEFT_SIDE, 0x71);
        // Bytes 2 and 3 are read big-endian: 0x12 << 8 | 0x34 gives 0x1234. Masking with 0xFF
        // keeps a byte such as 0x84 from turning negative.
        assertEquals(0x1234, (data[2] & 0xFF) << 8 | (data[3] & 0xFF));
    }

    @Test
    public void readiedPairReturnsTheInsolesDays() throws Exception
    {
        // The stub holds yesterday's record, so the request must reach into yesterday's month,
        // which differs from today's on the first of a month.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        left.days.put(yesterday, new int[] {4321, 12, 300});
        ready();
        // The year is sent as an offset from 2000, so year 2000 + n goes out as n, together with a
        // month from 1 to 12.
        assertTrue(binder.requestHealthData(yesterday.getYear() - 2000, yesterday.getMonthValue()));
        // The right reply is awaited first with the longer limit; the left one then gets only one
        // more second.
        assertTrue(StubInsole.await(() -> events.received(Side.RIGHT_SIDE, 0xF0) != null, 10000));
        assertTrue(StubInsole.await(() -> events.received(Side.LEFT_SIDE, 0xF0) != null, 1000));
        byte[] packet = events.received(Side.LEFT_SIDE, 0xF0);
        // The reply is parsed with the insole library. Its day list is indexed from zero, so day
        // of month d sits at d - 1.
        SIJNI_Obj_Health_Data_Device_Resp.HealthData day = ((SIJNI_Obj_Health_Data_Device_Resp) SmartInsoleLibrary
                .SIJNI_parseSDCP(packet, packet.length).mSDCPDataObj).HealthDataList.get(yesterday.getDayOfMonth() - 1);
        assertEquals(4321, day.getmStep_Count());
        assertEquals(12, day.getmPedal_Count());
    }

    @Test
    public void registeredInsoleInUpgradeModeAsksForAnUpdate() throws Exception
    {
        // With the left stub in upgrade mode, readying communication should end in onUpdateNeed
        // rather than in a readied result.
        left.upgrading = true;
        binder.readyCommunication(left.address, right.address, 5000);
        assertTrue(StubInsole.await(() -> events.updateNeed, 5000));
    }

    /**
     * Readies the pair and fails unless onReadyCommunicationSuccess reports true and the binder
     * also says communication is readied.
     */
    private void ready() throws InterruptedException
    {
        binder.readyCommunication(left.address, right.address, 20000);
        assertTrue(StubInsole.await(() -> events.readied != null, 15000));
        assertTrue(events.readied && binder.isCommunicationReadied());
    }

    /**
     * Records callbacks for the polling test thread. A null Boolean field means that callback has
     * not fired, and volatile makes a write from another thread visible to the waiting loop. The
     * copy-on-write list lets received() iterate while packets are still being added.
     */
    static class Events implements BelvirelBleServiceCallback
    {
        volatile Boolean checked;
        volatile Boolean readied;
        volatile boolean updateNeed;
        final List<Object[]> received = new CopyOnWriteArrayList<>();

        /**
         * Returns the first packet recorded for that side whose first byte, read unsigned, equals
         * cmd, or null if there is none. Without & 0xFF, a command such as 0xF0 would read as -16
         * and never match.
         */
        byte[] received(Side side, int cmd)
        {
            for (Object[] r : received)
            {
                if (r[0] == side && (((byte[]) r[1])[0] & 0xFF) == cmd)
                {
                    return (byte[]) r[1];
                }
            }
            return null;
        }

        @Override
        public void onCheckDeviceSuccess(boolean state)
        {
            checked = state;
        }

        @Override
        public void onReadyCommunicationSuccess(boolean state)
        {
            readied = state;
        }

        @Override
        public void onSDCPDataReceived(Side side, byte[] packet)
        {
            // Each packet is kept with its side, in arrival order, and is never removed, so a
            // later packet of the same command is not returned.
            received.add(new Object[] {side, packet});
        }

        @Override
        public void onUpdateNeed()
        {
            updateNeed = true;
        }

        @Override
        public void onConnectionStateChanged(boolean state)
        {
        }

        @Override
        public void onError(Side side, int num)
        {
        }

        @Override
        public void onCommunicationStateChanged(boolean state)
        {
        }

        @Override
        public void onExerciseStateChanged(Side side, boolean state)
        {
        }

        @Override
        public void onSDCPDataSent(Side side, byte[] packet)
        {
        }

        @Override
        public void onReadyingCommunication()
        {
        }

        @Override
        public void onScanning()
        {
        }
    }
}
