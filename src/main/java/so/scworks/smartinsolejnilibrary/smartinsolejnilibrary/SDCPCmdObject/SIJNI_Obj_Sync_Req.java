package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

/**
 * Foot side plus the current time, held as separate ints with no range checks.
 */
public class SIJNI_Obj_Sync_Req {
    public int mFoot_Side;         // Foot side(Right / Left)
    public int mCurr_Year;         // Current Year
    public int mCurr_Month;        // Current Month
    public int mCurr_Day;          // Current Day
    public int mCurr_Hour;         // Current Hour
    public int mCurr_Min;          // Current Min
    public int mCurr_Sec;          // Current Sec
    public int mCurr_Week;         // Current Week
}
