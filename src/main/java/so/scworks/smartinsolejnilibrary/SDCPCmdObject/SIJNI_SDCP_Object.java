/*
 * Pairs one command data object with its command, length and checksum, built either from an
 * outgoing data object or by parsing a received packet.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_SDCP_Object {
    public int mCmd;           // Command
    public int mLength;        // Length
    public byte mChecksum;
    public Object mSDCPDataObj;     // Data Object
    public byte[] mSDCPPacket;

    public SIJNI_SDCP_Object(){

    }

    /**
     * Copies command, length and checksum from the data object, and mSDCPPacket stays null.
     */
    public SIJNI_SDCP_Object(SIJNI_BaseObj __SDCPDataObj){
        mSDCPDataObj = __SDCPDataObj;
        mCmd = __SDCPDataObj.getmDataCmd();
        mLength = __SDCPDataObj.getmDataLenth();
        mChecksum = __SDCPDataObj.makeCheckSum();
    }

    public SIJNI_SDCP_Object(byte[] packet){
        // The first byte is read as an unsigned command. Only 0xF1 creates a data object, so any
        // other value leaves mSDCPDataObj null and the length lookup below throws
        // NullPointerException.
        mCmd = (int) (packet[0] & 0xFF);
        switch (mCmd){
            case 0xF1:              // Month impulse data response
                mSDCPDataObj = new SIJNI_Obj_Month_Impulse_Data_Device_Resp(packet);
                break;
        }

        mLength = ((SIJNI_BaseObj)mSDCPDataObj).getmDataLenth();
        mSDCPPacket = packet;
        mChecksum = ((SIJNI_BaseObj)mSDCPDataObj).makeCheckSum();

    }
}
