/*
 * Plain holder for one option value, with no behavior or checksum.
 */
package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Impulse_Data_Phone_Req {
    public int mOpt;                // Device Opt
}
