package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

/**
 * This class has the same fields as the Sync_Resp in the other package, but no checksum logic.
 */
public class SIJNI_Obj_Sync_Resp {
    public int mFw_Ver;            // Version of device
    public int mBatt_Info;         // Battery info
    public int mHw_Ver;            // Device HW version
    public String mSerialNo;            // Device serial number
    public int mStep_Count;        // Step Count value
    public int mPedal_Count;       // Pedal Count
    public int mStep_Goal;         // Step Goal
}
