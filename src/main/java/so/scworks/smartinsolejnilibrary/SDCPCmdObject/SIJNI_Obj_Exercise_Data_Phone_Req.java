/*
 * Request under command 0x31 with two one-byte payload fields, mode and interval, whose low bytes
 * make up the data checksum.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Exercise_Data_Phone_Req extends SIJNI_BaseObj {
	
	public int mMode;
	public int mInterval;
	
	public SIJNI_Obj_Exercise_Data_Phone_Req() {
		
		super(0x31,2);
	}
	
	public SIJNI_Obj_Exercise_Data_Phone_Req(int mMode, int mInterval) {
		super(0x31,2);
		this.mMode = mMode;
		this.mInterval = mInterval;
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		// An input of 0x1FF counts here as 0xFF.
		_checkSum += (byte)(mMode & 0xff);
		_checkSum += (byte)(mInterval & 0xff);
		return _checkSum;
	}
	
	
}
