/*
 * Command 0xC0 carrying one byte of battery information, so its length is 1 and the data checksum
 * is just that byte.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Set_Batt_Status extends SIJNI_BaseObj {
	
	public int mBatt_Info;
	
	
	public SIJNI_Obj_Set_Batt_Status() {
		super(0xC0,1);
	}
	
	public SIJNI_Obj_Set_Batt_Status(int batt_Info) {
		super(0xC0,1);
		mBatt_Info = batt_Info;
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		_checkSum += (byte) (mBatt_Info & 0xff);
		return _checkSum;
	}
	
	
	
}
