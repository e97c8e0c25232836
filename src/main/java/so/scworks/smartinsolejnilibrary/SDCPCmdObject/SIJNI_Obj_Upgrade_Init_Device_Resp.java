/*
 * Carries the one-byte result of upgrade initialization for command 0x12, and its checksum is the
 * low eight bits of mInit_Result.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Upgrade_Init_Device_Resp extends SIJNI_BaseObj{
    public int mInit_Result;            // Result of upgrade initialize

    /**
     * Package-private, so only code in this package can build an empty reply.
     */
    SIJNI_Obj_Upgrade_Init_Device_Resp(){
        super(0x12, 1);             // Command, data length
    }

    public SIJNI_Obj_Upgrade_Init_Device_Resp(int __mInit_Result)
    {
        super(0x12, 1);
        mInit_Result = __mInit_Result;
    }

    @Override
    protected byte makeDataCheckSum() {
        byte ret_checksum = 0;
        ret_checksum += (byte) (0xFF & mInit_Result);
        return ret_checksum;
    }
}
