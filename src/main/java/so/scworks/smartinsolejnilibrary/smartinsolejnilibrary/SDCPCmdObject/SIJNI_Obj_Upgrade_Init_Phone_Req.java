/*
 * Field-only upgrade-initialize request holding one option value, with no command code or
 * checksum.
 */
package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Upgrade_Init_Phone_Req {
    public int mOpt;                            // Device Opt
}
