/*
 * Command 0xBF with a one-byte speed value; a value above 255 keeps only its low byte in the
 * checksum, so 0x1C8 counts as 0xC8.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Set_Band_Bt_Spd extends SIJNI_BaseObj {
	
	
	public int mSpeed_Val;
	
	
	public SIJNI_Obj_Set_Band_Bt_Spd() {
		super(0xBF,1);
	}

	public SIJNI_Obj_Set_Band_Bt_Spd(int speed_Val) {
		super(0xBF,1);
		mSpeed_Val = speed_Val;
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		_checkSum += (byte) (mSpeed_Val & 0xff);
		return _checkSum;
		
	}
	
	
}
