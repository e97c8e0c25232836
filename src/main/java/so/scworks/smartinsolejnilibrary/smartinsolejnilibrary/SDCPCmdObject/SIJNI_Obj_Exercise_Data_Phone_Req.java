/*
 * Plain holder for an exercise request's mode and interval, with no behavior.
 */
package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Exercise_Data_Phone_Req {
    public int mMode;                           // Exercise Mode
    public int mInterval;                       // Exercise Interval
}
