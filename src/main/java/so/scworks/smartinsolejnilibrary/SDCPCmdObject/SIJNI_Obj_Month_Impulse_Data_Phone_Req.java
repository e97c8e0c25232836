/*
 * Request under command 0xE1 whose payload is a year byte and a month byte; only their low bytes
 * are summed, so a year of 300 contributes 0x2C.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

/**
 * Request under command 0xE1 for a given year and month.
 */
public class SIJNI_Obj_Month_Impulse_Data_Phone_Req extends SIJNI_BaseObj {
	
	
	public int mYear;
	public int mMonth;
	
	public SIJNI_Obj_Month_Impulse_Data_Phone_Req() {
		super(0xe1,2);
	}

	public SIJNI_Obj_Month_Impulse_Data_Phone_Req(int y, int m) {
		super(0xe1,2);
		mYear = y;
		mMonth = m;
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		_checkSum += (byte)(mYear & 0xFF);
		_checkSum += (byte)(mMonth & 0xFF);
		return _checkSum;
	}
	
	
}
