/*
 * Command 0xA4 with seven one-byte time fields, from year through weekday; the declared length of
 * 7 matches the seven fields summed in makeDataCheckSum.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Set_Current_Time extends SIJNI_BaseObj {
	
	public int mCurr_Year;
	public int mCurr_Month;
	public int mCurr_Day;
	public int mCurr_Hour;
	public int mCurr_Min;
	public int mCurr_Sec;
	public int mCurr_Week;

	public SIJNI_Obj_Set_Current_Time() {
		super(0xA4,7);
		
	}

	public SIJNI_Obj_Set_Current_Time(int mCurr_Year, int mCurr_Month,
			int mCurr_Day, int mCurr_Hour, int mCurr_Min, int mCurr_Sec,
			int mCurr_Week) {
		super(0xA4,7);
		this.mCurr_Year = mCurr_Year;
		this.mCurr_Month = mCurr_Month;
		this.mCurr_Day = mCurr_Day;
		this.mCurr_Hour = mCurr_Hour;
		this.mCurr_Min = mCurr_Min;
		this.mCurr_Sec = mCurr_Sec;
		this.mCurr_Week = mCurr_Week;
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		// Each field is cut to its low 8 bits before it is added, and the byte sum wraps at 256,
		// so seven fields of 0x40 total 0xC0 without any error.
		_checkSum += (byte) (mCurr_Year & 0xff);
		_checkSum += (byte) (mCurr_Month & 0xff);
		_checkSum += (byte) (mCurr_Day & 0xff);
		_checkSum += (byte) (mCurr_Hour & 0xff);
		_checkSum += (byte) (mCurr_Min & 0xff);
		_checkSum += (byte) (mCurr_Sec & 0xff);
		_checkSum += (byte) (mCurr_Week & 0xff);
		return _checkSum;
	}
	
	
	

}
