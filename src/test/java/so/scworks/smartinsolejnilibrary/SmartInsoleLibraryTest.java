package so.scworks.smartinsolejnilibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.*;

/**
 * The native codec, driven the way BTBaseFragment, BelvirelBle and the fragments drive it
 * (BTBaseFragment is not in the build yet, so its builders' steps are repeated here). Under
 * Robolectric because a JVM binds the library to one class loader: every test that loads it must
 * share Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartInsoleLibraryTest
{
    /** The bytes given, followed by their checksum. */
    private static byte[] packet(int... bytes)
    {
        byte[] p = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++)
        {
            p[i] = (byte) bytes[i];
            p[bytes.length] += (byte) bytes[i];
        }
        return p;
    }

    private static byte[] make(SIJNI_SDCP_Object obj)
    {
        SmartInsoleLibrary.SIJNI_makeSDCPPacket(obj);
        return obj.mSDCPPacket;
    }

    /** Parses a device reply and checks that making it again gives the same bytes. */
    private static Object parse(byte[] reply)
    {
        SIJNI_SDCP_Object obj = SmartInsoleLibrary.SIJNI_parseSDCP(reply, reply.length);
        assertEquals(reply[0] & 0xFF, obj.mCmd);
        assertEquals(reply[reply.length - 1], obj.mChecksum);
        assertArrayEquals(reply, make(new SIJNI_SDCP_Object((SIJNI_BaseObj) obj.mSDCPDataObj)));
        return obj.mSDCPDataObj;
    }

    @Test
    public void requestsAreMadeIntoTheBytesTheDeviceExpects()
    {
        // makeSyncReqPacket: 2024-03-15 13:45:30, Friday, right foot
        assertArrayEquals(packet(0x01, 8, 24, 3, 15, 13, 45, 30, 6, 1),
                make(new SIJNI_SDCP_Object(new SIJNI_Obj_Sync_Req(24, 3, 15, 13, 45, 30, 6, 1))));
        // makeImpulseDataReqPacket fills the object by hand and leaves mChecksum at 0
        SIJNI_SDCP_Object impulse = new SIJNI_SDCP_Object();
        impulse.mCmd = (byte) 0x32;
        impulse.mLength = 0x01;
        impulse.mSDCPDataObj = new SIJNI_Obj_Impulse_Data_Phone_Req();
        assertArrayEquals(new byte[] {0x32, 0x01, 0x00, 0x33}, make(impulse));
        // Set_Health_Data(walk 300, cycle 0x1234): high byte first, before makeSetHealthDataPacket swaps each count
        assertArrayEquals(packet(0x33, 4, 0x01, 0x2C, 0x12, 0x34),
                make(new SIJNI_SDCP_Object(new SIJNI_Obj_Set_Health_Data(300, 0x1234))));
    }

    @Test
    public void repliesParseIntoTheFieldsTheAppReads()
    {
        SIJNI_Obj_Sync_Resp sync = (SIJNI_Obj_Sync_Resp) parse(packet(0x11, 16, 110, 70, 1,
                'F', 'G', '1', '6', '0', '0', '1', 0x01, 0x2C, 0x00, 0x05, 0x27, 0x10));
        assertEquals("110 70 1 FG16001 300 5 10000", sync.mFw_Ver + " " + sync.mBatt_Info + " " + sync.mHw_Ver
                + " " + sync.mSerialNo + " " + sync.mStep_Count + " " + sync.mPedal_Count + " " + sync.mStep_Goal);

        SIJNI_Obj_Exercise_Data_Device_Resp exercise =
                (SIJNI_Obj_Exercise_Data_Device_Resp) parse(packet(0x71, 4, 0xC3, 0x50, 0x00, 0x07));
        assertEquals(50000, exercise.mStep_Count);
        assertEquals(7, exercise.mPedal_Count);

        // three days from 2024-02-01: step then pedal per day, 0xFFFF where the day has no data
        SIJNI_Obj_Health_Data_Device_Resp health = (SIJNI_Obj_Health_Data_Device_Resp) parse(packet(0xF0, 0x00, 14,
                24, 2, 0x00, 0x64, 0x00, 0x01, 0xFF, 0xFF, 0xFF, 0xFF, 0x12, 0x34, 0x00, 0x00));
        assertEquals(24, health.mStart_Year);
        assertEquals(2, health.mStart_Month);
        assertEquals(3, health.HealthDataList.size());
        assertEquals(100, health.HealthDataList.get(0).mStep_Count);
        assertEquals(1, health.HealthDataList.get(0).mPedal_Count);
        assertEquals(65535, health.HealthDataList.get(1).mPedal_Count);
        assertEquals(0x1234, health.HealthDataList.get(2).mStep_Count);

        assertEquals(65535, ((SIJNI_Obj_Impulse_Data_Device_Resp) parse(packet(0x72, 2, 0xFF, 0xFF))).mData);

        byte[] month = packet(0xF1, 0x00, 8, 24, 2, 0x00, 0x0A, 0x01, 0x00, 0xFF, 0xFF);
        SIJNI_Obj_Month_Impulse_Data_Device_Resp impulses = (SIJNI_Obj_Month_Impulse_Data_Device_Resp) parse(month);
        assertEquals(24, impulses.mYear);
        assertEquals(256, impulses.mImpulseDataList.get(1).getImpulse());
        assertEquals(65535, impulses.mImpulseDataList.get(2).getImpulse());
        // BalanceFragment reads 0xF1 with the Java parser
        assertEquals(month[month.length - 1], new SIJNI_SDCP_Object(month).mChecksum);

        SIJNI_Obj_Device_Ack ack = (SIJNI_Obj_Device_Ack) parse(packet(0x10, 2, 0x33, 0x00));
        assertEquals(0x33, ack.mCmd);
        assertEquals(0, ack.mStatus);

        // an unknown command still gives an object, without data
        SIJNI_SDCP_Object unknown = SmartInsoleLibrary.SIJNI_parseSDCP(packet(0x55, 0), 3);
        assertEquals(0x55, unknown.mCmd);
        assertNull(unknown.mSDCPDataObj);
    }
}
