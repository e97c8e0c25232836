package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

/**
 * Each time part is held as a separate int, and nothing here checks the ranges.
 */
public class SIJNI_Obj_Set_Current_Time {
    public int mCurr_Year;               // Current Year
    public int mCurr_Month;              // Current Month
    public int mCurr_Day;                // Current day
    public int mCurr_Hour;               // Current Hour
    public int mCurr_Min;                // Current Min
    public int mCurr_Sec;                // Current Sec
    public int mCurr_Week;               // Current Week
}
