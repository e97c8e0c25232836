package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

/**
 * Plain holder with no checksum or command code of its own.
 */
public class SIJNI_Obj_Device_Ack {
    public int mCmd;         // Command of device response
    public int mStatus;
}
