/*
 * Command 0x01 carrying the current time as seven one-byte fields plus a foot-side byte, eight in
 * all, which matches the declared length of 8.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Sync_Req extends SIJNI_BaseObj {
	
	public int mCurr_Year;
	public int mCurr_Month;
	public int mCurr_Day;

	public int mCurr_Hour;
	public int mCurr_Min;
	public int mCurr_Sec;
	public int mCurr_Week;
	
	/**
	 * Sent as a single byte after the weekday, so only its low 8 bits count.
	 */
	public int mFoot_Side;
	
	public SIJNI_Obj_Sync_Req() {
		super(0x01, 8);
	}
	
	public SIJNI_Obj_Sync_Req(int mCurr_Year, int mCurr_Month, int mCurr_Day,
	int mCurr_Hour, int mCurr_Min, int mCurr_Sec,
	int mCurr_Week, int mFoot_Side) {
		super(0x01, 8);
		this.mCurr_Year = mCurr_Year;
		this.mCurr_Month = mCurr_Month;
		this.mCurr_Day = mCurr_Day;
		this.mCurr_Hour = mCurr_Hour;
		this.mCurr_Min = mCurr_Min;
		this.mCurr_Sec = mCurr_Sec;
		this.mCurr_Week = mCurr_Week;
		this.mFoot_Side = mFoot_Side;
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		// Every field counts only its low byte, and the running byte sum wraps at 256, so the
		// order of the additions does not change the result.
		_checkSum += (byte)(mCurr_Year & 0xFF);
		_checkSum += (byte)(mCurr_Month & 0xFF);
		_checkSum += (byte)(mCurr_Day & 0xFF);
		_checkSum += (byte)(mCurr_Hour & 0xFF);
		_checkSum += (byte)(mCurr_Min & 0xFF);
		_checkSum += (byte)(mCurr_Sec & 0xFF);
		_checkSum += (byte)(mCurr_Week & 0xFF);
		
		_checkSum += (byte)(mFoot_Side & 0xFF);
		
		return _checkSum;
	}
	

}
