/*
 * Reply under command 0x71 that carries a step count and a pedal count as two 16-bit values, four
 * payload bytes in all.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Exercise_Data_Device_Resp extends SIJNI_BaseObj {
	
	public int mStep_Count;
	public int mPedal_Count;
	
	public SIJNI_Obj_Exercise_Data_Device_Resp() {
		super(0x71,4);
	}

	public SIJNI_Obj_Exercise_Data_Device_Resp(int mStep_Count, int mPedal_Count) {
		super(0x71,4);
		this.mStep_Count = mStep_Count;
		this.mPedal_Count = mPedal_Count;
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		// Only bits 8-15 and 0-7 count, so a step count of 0x1234 adds 0x12 and 0x34 and any
		// higher bits are dropped.
		_checkSum += (byte)((mStep_Count >> 8) & 0xFF);
		_checkSum += (byte)(mStep_Count & 0xFF);
		_checkSum += (byte)((mPedal_Count >> 8) & 0xFF);
		_checkSum += (byte)(mPedal_Count & 0xFF);
		return _checkSum;
	}
	
	
	
	

}
