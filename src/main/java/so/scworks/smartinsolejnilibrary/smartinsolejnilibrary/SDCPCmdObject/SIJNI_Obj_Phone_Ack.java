package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

/**
 * Plain holder for a command and its status.
 */
public class SIJNI_Obj_Phone_Ack {
    public int mCmd;         // Command of device response
    public int mStatus;

}
