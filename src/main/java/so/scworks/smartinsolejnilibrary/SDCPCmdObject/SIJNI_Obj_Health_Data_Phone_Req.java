/*
 * Request under command 0xE0 with a last year and a last month, one byte each, whose low bytes
 * form the data part of the checksum.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Health_Data_Phone_Req extends SIJNI_BaseObj {
	
	
	public int mLast_Year;
	public int mLast_Month;
	
	public SIJNI_Obj_Health_Data_Phone_Req() {
		super(0xe0,2);
	}

	public SIJNI_Obj_Health_Data_Phone_Req(int mLast_Year, int mLast_Month) {
		super(0xe0,2);
		this.mLast_Year = mLast_Year;
		this.mLast_Month = mLast_Month;
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		_checkSum += (byte)(mLast_Year & 0xFF);
		_checkSum += (byte)(mLast_Month & 0xFF);
		return _checkSum;
	}
	
	
}
