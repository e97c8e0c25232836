/*
 * Bare holder for the command, length, checksum, data object and raw packet. With only the default
 * constructor, every field starts at its default value.
 */
package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_SDCP_Object {
    public int mCmd;           // Command
    public int mLength;        // Length
    public byte mChecksum;
    public Object mSDCPDataObj;     // Data Object
    public byte[] mSDCPPacket;
}
