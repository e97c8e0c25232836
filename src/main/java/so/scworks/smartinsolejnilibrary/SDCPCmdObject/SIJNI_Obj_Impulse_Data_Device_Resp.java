/*
 * Reply under command 0x72 with one 16-bit value; both of its bytes enter the checksum, so 0x0102
 * contributes 0x01 + 0x02 = 3.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Impulse_Data_Device_Resp extends SIJNI_BaseObj {
	
	public int mData;
	
	public SIJNI_Obj_Impulse_Data_Device_Resp() {
		super( 0x72 , 2);
	}

	public SIJNI_Obj_Impulse_Data_Device_Resp(int mData) {
		super( 0x72 , 2);
		this.mData = mData;
	}
	
	@Override
	protected byte makeDataCheckSum(){
		byte _checkSum = 0;
		_checkSum += (byte)((mData >> 8) & 0xFF);
		_checkSum += (byte)(mData & 0xFF);
		return _checkSum;
		
	}
	
	

}
