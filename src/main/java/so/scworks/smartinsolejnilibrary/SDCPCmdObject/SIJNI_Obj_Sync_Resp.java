/*
 * Holds the device's sync reply for command 0x11 with a declared data length of 16, and supplies
 * the payload checksum through makeDataCheckSum. The fields are public, so they can be set
 * directly or through the full constructor.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Sync_Resp extends SIJNI_BaseObj{
    public int mFw_Ver;            // Version of device
    public int mBatt_Info;         // Battery info
    public int mHw_Ver;            // Device HW version
    public String mSerialNo;            // Device serial number
    public int mStep_Count;        // Step Count value
    public int mPedal_Count;       // Pedal Count
    public int mStep_Goal;         // Step Goal

    public SIJNI_Obj_Sync_Resp(){
        super(0x11, 16);            // Command, data length
    }

    public SIJNI_Obj_Sync_Resp(
            int __mFw_Ver,
            int __mBatt_Info,
            int __mHw_Ver,
            String __mSerialNo,
            int __mStep_Count,
            int __mPedal_Count,
            int __mStep_Goal)
    {
        super(0x11, 16);
        mFw_Ver = __mFw_Ver;
        mBatt_Info = __mBatt_Info;
        mHw_Ver = __mHw_Ver;
        mSerialNo = __mSerialNo;
        mStep_Count = __mStep_Count;
        mPedal_Count = __mPedal_Count;
        mStep_Goal = __mStep_Goal;
    }

    @Override
    protected byte makeDataCheckSum() {
        // The sum is kept in a byte, so each addition wraps modulo 256: 0xF0 plus 0x20 gives 0x10.
        // Single-byte fields add only their low eight bits.
        byte ret_checksum = 0;
        ret_checksum += (byte) (0xFF & mFw_Ver);
        ret_checksum += (byte) (0xFF & mBatt_Info);
        ret_checksum += (byte) (0xFF & mHw_Ver);

        // Each serial character adds its low eight bits. A null mSerialNo, which the no-argument
        // constructor leaves in place, throws NullPointerException here.
        for (int i = 0; i < mSerialNo.length(); i++) {
            ret_checksum += (byte) mSerialNo.charAt(i);
        }

        // Each count adds its high byte and then its low byte, so only its low 16 bits count:
        // 0x1234 adds 0x12 plus 0x34, giving 0x46.
        ret_checksum += (byte) (0xFF & (mStep_Count >> 8));
        ret_checksum += (byte) (0xFF & mStep_Count);

        ret_checksum += (byte) (0xFF & (mPedal_Count >> 8));
        ret_checksum += (byte) (0xFF & mPedal_Count);

        ret_checksum += (byte) (0xFF & (mStep_Goal >> 8));
        ret_checksum += (byte) (0xFF & mStep_Goal);

        return ret_checksum;
    }
}
