/*
 * Version reply for command 0x80 carrying one byte, mDev_Ver, whose checksum keeps only the low
 * eight bits.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Ver_Resp extends SIJNI_BaseObj {
    public int mDev_Ver;                            // Device version

    /**
     * Package-private, so empty replies can be made only inside this package.
     */
    SIJNI_Obj_Ver_Resp(){
        super(0x80, 1);             // Command, data length
    }

    public SIJNI_Obj_Ver_Resp(int __mDev_Ver)
    {
        super(0x80, 1);
        mDev_Ver = __mDev_Ver;
    }

    @Override
    protected byte makeDataCheckSum() {
        byte ret_checksum = 0;
        ret_checksum += (byte) (0xFF & mDev_Ver);
        return ret_checksum;
    }
}
