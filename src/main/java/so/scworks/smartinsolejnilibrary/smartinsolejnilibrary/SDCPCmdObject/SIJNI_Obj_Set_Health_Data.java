/*
 * Plain holder for step and pedal counts, and nothing here checks their range.
 */
package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Set_Health_Data {
    public int mStep_Count;             // Step Count value
    public int mPedal_Count;
}
