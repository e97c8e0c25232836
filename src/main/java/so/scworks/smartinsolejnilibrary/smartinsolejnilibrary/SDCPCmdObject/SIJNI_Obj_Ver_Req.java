/*
 * Field-only version request holding one option value, with no command code or checksum.
 */
package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Ver_Req {
    public int mOpt;                            // Device Opt
}
