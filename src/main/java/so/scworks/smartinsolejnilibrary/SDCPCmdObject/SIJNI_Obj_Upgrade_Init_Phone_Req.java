/*
 * Phone request for command 0x02 with one data byte, mOpt. The payload checksum is only mOpt's low
 * eight bits, so 0x105 yields 0x05.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Upgrade_Init_Phone_Req extends SIJNI_BaseObj{
    public int mOpt;                            // Device Opt

    public SIJNI_Obj_Upgrade_Init_Phone_Req(){
        super(0x02, 1);             // Command, data length
    }

    public SIJNI_Obj_Upgrade_Init_Phone_Req(int __mOpt)
    {
        super(0x02, 1);
        mOpt = __mOpt;
    }

    @Override
    protected byte makeDataCheckSum() {
        byte ret_checksum = 0;
        ret_checksum += (byte) (0xFF & mOpt);
        return ret_checksum;
    }
}
