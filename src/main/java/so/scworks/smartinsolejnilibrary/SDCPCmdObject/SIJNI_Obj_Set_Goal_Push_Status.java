/*
 * Command 0xC4 carrying the current step count and the step goal as 16-bit values; the no-argument
 * constructor is package-private, so callers outside the package must supply both.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Set_Goal_Push_Status extends SIJNI_BaseObj {

	
	public int mStep_Count;
	
	public int mStep_Goal;
	
	
	SIJNI_Obj_Set_Goal_Push_Status() {
		super(0xC4,4);
	}
	
	public SIJNI_Obj_Set_Goal_Push_Status(int mStep_Count,int mStep_Goal) {
		super(0xC4,4);
		this.mStep_Count = mStep_Count;
		this.mStep_Goal = mStep_Goal;
	}

	@Override
	protected byte makeDataCheckSum() {
		byte checkSum = 0;
		// A step count of 0x0100 adds 0x01 and then 0x00.
		checkSum += (byte)((mStep_Count >> 8) & 0xff);
		checkSum += (byte)(mStep_Count & 0xff);
		checkSum += (byte)((mStep_Goal >> 8) & 0xff);
		checkSum += (byte)(mStep_Goal & 0xff);
		return checkSum;
	}
	
	
	
}
