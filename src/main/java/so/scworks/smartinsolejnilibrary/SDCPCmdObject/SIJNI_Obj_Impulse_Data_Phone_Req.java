/*
 * Request under command 0x32 with a single one-byte option, so the declared length is 1 and only
 * the low byte of mOpt is summed.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Impulse_Data_Phone_Req extends SIJNI_BaseObj {
	
	public int mOpt;

	public SIJNI_Obj_Impulse_Data_Phone_Req() {
		super( 0x32, 1);
	}

	public SIJNI_Obj_Impulse_Data_Phone_Req(int mOpt) {
		super( 0x32 ,1);
		this.mOpt = mOpt;
	}
	
	@Override
	protected byte makeDataCheckSum(){
		byte _checkSum = 0;
		_checkSum += (byte)(mOpt & 0xFF);
		return _checkSum;
	}
}
