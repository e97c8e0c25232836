package so.scworks.smartinsolejnilibrary.smartinsolejnilibrary.SDCPCmdObject;

/**
 * Holds the date of the last health data as separate fields.
 */
public class SIJNI_Obj_Health_Data_Phone_Req {
    public int mLast_Day;               // Day of last health data
    public int mLast_Month;             // Month
    public int mLast_Year;              // Year
}
