package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

/**
 * Single-field holder with no behaviour.
 */
public class SIJNI_Obj_Set_Band_Bt_Spd {
    public int mSpeed_Val;              // BT Band Connect / Disconnect speed
}
