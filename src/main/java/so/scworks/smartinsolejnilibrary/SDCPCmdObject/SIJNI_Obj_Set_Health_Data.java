/*
 * Command 0x33 carrying step and pedal counts as two 16-bit values, each clamped on construction
 * to the range 0 to 0xFFFE.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

public class SIJNI_Obj_Set_Health_Data extends SIJNI_BaseObj {
	
	public int mStep_Count;
	public int mPedal_Count;

	public SIJNI_Obj_Set_Health_Data() {
		super(0x33,4);
	}

	public SIJNI_Obj_Set_Health_Data(int mStep_Count, int mPedal_Count) {
		super(0x33,4);
		
		// Clamping keeps each count within two bytes, so 70000 becomes 0xFFFE and -5 becomes 0;
		// later writes to the public fields bypass this check.
		if(mStep_Count > 0xfffe){
			this.mStep_Count = 0xfffe;
		}
		else if(mStep_Count < 0){
			this.mStep_Count = 0;
		}
		else
		{
			this.mStep_Count = mStep_Count;
		}
		
		if(mPedal_Count > 0xfffe){
			this.mPedal_Count = 0xfffe;
		}
		else if(mPedal_Count < 0){
			this.mPedal_Count = 0;
		}
		else
		{
			this.mPedal_Count = mPedal_Count;
		}
		
		
	}
	
	@Override
	protected byte makeDataCheckSum() {
		byte _checkSum = 0;
		_checkSum += (byte) ((mStep_Count >> 8) & 0xff);
		_checkSum += (byte) ((mStep_Count) & 0xff);
		_checkSum += (byte) ((mPedal_Count >> 8) & 0xff);
		_checkSum += (byte) ((mPedal_Count) & 0xff);
		return _checkSum;
	}
	
	
	
}
