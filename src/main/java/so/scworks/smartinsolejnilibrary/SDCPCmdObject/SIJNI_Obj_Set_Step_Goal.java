/*
 * Command 0x34 with one 16-bit step goal; both of its bytes are summed, so a goal of 10000
 * (0x2710) adds 0x27 + 0x10 = 0x37.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Set_Step_Goal extends SIJNI_BaseObj {
	
	
	public int mStep_Goal;
	
	public SIJNI_Obj_Set_Step_Goal() {
		super(0x34,2);
	}

	public SIJNI_Obj_Set_Step_Goal(int mStep_Goal) {
		super(0x34,2);
		this.mStep_Goal = mStep_Goal;
	}

	@Override
	protected byte makeDataCheckSum() {
		byte checkSum = 0;
		checkSum += (byte)((mStep_Goal >> 8) & 0xff);
		checkSum += (byte)(mStep_Goal & 0xff);
		return checkSum;
	}

	public int getmStep_Goal() {
		return mStep_Goal;
	}

	public void setmStep_Goal(int mStep_Goal) {
		this.mStep_Goal = mStep_Goal;
	}
	
	
}
