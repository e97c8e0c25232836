/*
 * Version request for command 0x20 with a single data byte from mOpt, whose low eight bits alone
 * form the payload checksum.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Ver_Req extends SIJNI_BaseObj {
    public int mOpt;                            // Device Opt

    public SIJNI_Obj_Ver_Req(){
        super(0x20, 1);             // Command, data length
    }

    public SIJNI_Obj_Ver_Req(int __mOpt)
    {
        super(0x20, 1);
        mOpt = __mOpt;
    }

    @Override
    protected byte makeDataCheckSum() {
        byte ret_checksum = 0;
        ret_checksum += (byte) (0xFF & mOpt);
        return ret_checksum;
    }
}
